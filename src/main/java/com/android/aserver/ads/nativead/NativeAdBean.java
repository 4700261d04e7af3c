package com.android.aserver.ads.nativead;

import java.util.List;

/**
 * One native ad as the host shows it: style, title, description, button and source texts, images,
 * the landing page, and the show and click tracking URLs the host reports.
 */
public class NativeAdBean {
    private int adType;
    private TitleBean title;
    private String desc;
    private String buttonTxt;
    private String sourceTxt;
    private String squeezePageUrl;
    private List<ImgListBean> imgList;
    private List<String> showUrlList;
    private List<String> clickUrlList;

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setButtonTxt(String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }

    public void setSourceTxt(String sourceTxt) {
        this.sourceTxt = sourceTxt;
    }

    public void setSqueezePageUrl(String squeezePageUrl) {
        this.squeezePageUrl = squeezePageUrl;
    }

    public void setImgList(List<ImgListBean> imgList) {
        this.imgList = imgList;
    }

    public void setShowUrlList(List<String> showUrlList) {
        this.showUrlList = showUrlList;
    }

    public void setClickUrlList(List<String> clickUrlList) {
        this.clickUrlList = clickUrlList;
    }

    public static class TitleBean {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class ImgListBean {
        private String url;
        private int width;
        private int height;
        private String md5;
        private int type;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
