/*
 * Carries the data of one banner ad: text fields, report and landing URLs, timing values and an
 * ImgBean describing its image. It holds no logic; each field has a plain getter and setter.
 * Nothing is validated or defaulted, so unset strings and the nested image stay null and unset
 * numbers stay zero.
 */
package com.android.aserver.ads.banner;

/**
 * 功能描述：banner广告实体类
 *
 */
public class BannerAdBean {

    /**
     * Ad and interaction types are raw ints; no constants for their values are defined in this
     * class.
     */
    private int adType;                                 // 广告类型
    private String adId;                                    // 每条广告拿个ID
    private String title;                                   //标题
    private String text;                                    //正文
    /**
     * Duration and expiration are stored exactly as given; this class fixes no units for them, so
     * producers and consumers must agree on them.
     */
    private int adDuration;                             //广告持续时间
    private long expirationTime;                            //过期时间
    private String buttonTxt;                               //按钮文字
    private String sourceTxt;                               //广告来源
    /**
     * The four URL fields are set independently: the detail page to jump to, the click and
     * impression report addresses, and the squeeze-page address.
     */
    private String clickUrl;                                // 跳转详情页地址
    private String pvClickUrl;                              //点击上报地址
    private String pvShowUrl;                               //曝光上报地址
    private String squeezePageUrl;                          //挤压页地址
    private int interactionType;                        //互动类型
    /**
     * Stays null until setImgBean is called, so readers should check it before reading image
     * fields.
     */
    private ImgBean imgBean;                            //图片信息

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getSourceTxt() {
        return sourceTxt;
    }

    public void setSourceTxt(String sourceTxt) {
        this.sourceTxt = sourceTxt;
    }

    public String getButtonTxt() {
        return buttonTxt;
    }

    public void setButtonTxt(String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String tile) {
        this.title = tile;
    }

    public ImgBean getImgBean() {
        return imgBean;
    }

    public void setImgBean(ImgBean imgBean) {
        this.imgBean = imgBean;
    }

    public String getPvShowUrl() {
        return pvShowUrl;
    }

    public void setPvShowUrl(String pvShowUrl) {
        this.pvShowUrl = pvShowUrl;
    }

    public String getPvClickUrl() {
        return pvClickUrl;
    }

    public void setPvClickUrl(String pvClickUrl) {
        this.pvClickUrl = pvClickUrl;
    }

    public String getSqueezePageUrl() {
        return squeezePageUrl;
    }

    public void setSqueezePageUrl(String squeezePageUrl) {
        this.squeezePageUrl = squeezePageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Static nested, so an instance needs no enclosing BannerAdBean and can be built first and
     * then attached with setImgBean.
     */
    public static class ImgBean {
        /**
         * md5 : 72A338DE4175D7975E136ED56DC14B7A
         * url : /72A338DE4175D7975E136ED56DC14B7A.png
         * width : 640
         * height : 320
         */

        private int height;                                 //图片高度
        /**
         * As the example above shows, the url can be a bare path starting with a slash rather than
         * a full address.
         */
        private String url;                                 //图片URL
        /**
         * Width and height are plain ints, such as 640 by 320 in the example above, and remain
         * zero when unset.
         */
        private int width;                                  //图片宽度
        /**
         * Digest text stored as given; nothing here checks it against the image.
         */
        private String md5;                                 //图片md5

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
