/*
 * Declares marker classes for browser-related events; only LoginEvent carries data, the
 * loginFromWeb flag set by its constructor.
 */
package com.qihoo.haosou.common.eventdefs;

public class BrowserEvents {

    public static class refreshWeb{

    }

    public static class WebGoBack{

    }


    public static class LoginEvent{
        public boolean loginFromWeb = false;

        public LoginEvent(boolean fromWeb){
            loginFromWeb = fromWeb;
        }

    }
    public static class RefreshUserinform{
    }

    public static class ShowAdToast
    {

    }
}
