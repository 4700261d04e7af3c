/*
 * Adds nothing to ExitDialog; it gives the same behaviour a separate type name.
 */
package com.qihoo.msearch.base.dialog;

public class ShortExitDialog extends ExitDialog {
}
