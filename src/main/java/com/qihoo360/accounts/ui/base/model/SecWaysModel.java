package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

/**
 * The security ways of an account: its sign-in email, its security email and its security
 * mobile number.
 */
public class SecWaysModel implements Serializable {

    public String mLoginEmail;
    public String mSecEmail;
    public SecMobile mSecMobile;

    public static class SecMobile implements Serializable {
        public String mZone;
        public String mNumber;
    }
}
