package com.android.aserver.base;

/**
 * The video of an ad, as the host sees it.
 */
public interface VideoBase {
    Object getObject();
}
