/*
 * Declares event classes for app-wide changes such as theme, privacy mode, image blocking, text
 * size, weather and DNS hijack detection. The empty classes carry no data, so only their type
 * tells them apart. The others expose public mutable fields that their constructors fill.
 */
package com.qihoo.haosou.common.eventdefs;

public class GlobalEvents {
    public static final String EVENT_THEME = "theme_event";
    public static class checkLoadCard{
    }

    public static class deleteSeekingword
    {
        /**
         * Boxed Boolean, so it holds null when the constructor is given null.
         */
        public Boolean isShow;
        public deleteSeekingword(Boolean flag)
        {
            this.isShow = flag;
        }
    }

    public static class HaosouHasBeenHijackedByDns {
        public String haosouIp;

        public HaosouHasBeenHijackedByDns(String ip) {
            haosouIp = ip;
        }
    }

    public static class CheckHostRedirect {
        public String url;

        /**
         * The constructor argument, named ip, is stored into url.
         */
        public CheckHostRedirect(String ip) {
            url = ip;
        }
    }

    public static class SmsContentObserver {
        public String smsContent;

        public SmsContentObserver(String smsContent) {
            this.smsContent = smsContent;
        }
    }



    public static class LocalAppInject{

    }

    public static class ImageBlockMode
    {
        public boolean isImageBlockMode;

        public ImageBlockMode(boolean isImageBlockMode)
        {
            this.isImageBlockMode = isImageBlockMode;
        }
    }

    public static class WebTextSize
    {
        /**
         * No range check is made; any int passed in is stored as the size.
         */
        public int size;

        public WebTextSize(int size)
        {
            this.size = size;
        }
    }

    public static class UpdateWeather {
    }

    public static class OnLocationChanged {
    }
    public static class OnWeatherUpdated {
    }

    public static class NightTheme{
        public int themeId;

        public NightTheme(int themeId){
            this.themeId = themeId;
        }
    }

    public static class OnNightTheme{}

    public static class AdBlock
    {

    }

    public static class AdUsed
    {

    }

    public static class OnPrivacyTheme {
        public static final int FROM_SEARCH_FLOAT = 1;
        public static final int FROM_TAB_MYSELF = 2;
        public boolean isPrivacyMode;
        /**
         * Stays 0 when the one-argument constructor is used, which matches neither
         * FROM_SEARCH_FLOAT nor FROM_TAB_MYSELF.
         */
        public int from;

        public OnPrivacyTheme(boolean isPrivacyMode) {
            this.isPrivacyMode = isPrivacyMode;
        }

        public OnPrivacyTheme(boolean isPrivacyMode, int from) {
            this.isPrivacyMode = isPrivacyMode;
            this.from = from;
        }
    }

    public static class OnNighttatusBar {}

}
