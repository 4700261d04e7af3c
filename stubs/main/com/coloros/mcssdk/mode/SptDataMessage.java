/*
 * Stand-in for com.coloros.mcssdk.mode.SptDataMessage of the OPPO push SDK (not served by any registry); the
 * project's code only passes it on and reads no member of it.
 */
package com.coloros.mcssdk.mode;

public class SptDataMessage {
}
