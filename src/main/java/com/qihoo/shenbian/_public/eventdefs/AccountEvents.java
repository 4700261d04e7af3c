package com.qihoo.shenbian._public.eventdefs;

/** Account events of the nearby-services part. */
public class AccountEvents {
    /** The user signed in or out. */
    public static class UpdateLoginState {
    }
}
