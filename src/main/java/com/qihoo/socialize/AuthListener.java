package com.qihoo.socialize;

import java.util.Map;

/**
 * Receives what a sign-in platform (a social app or the carrier) answers to an authorisation
 * request: its grant data, an error, or the user's cancel.
 */
public abstract class AuthListener {

    public abstract void onComplete(String platform, Map<String, String> data);

    public abstract void onError(String platform, int errCode, String errMsg);

    public abstract void onCancel(String platform);
}
