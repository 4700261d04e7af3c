package com.qihoo.sdk.report;

/**
 * Which side of an app-defined A/B test case the reported data belongs to.
 */
public enum AbTestTag {
    A, B
}
