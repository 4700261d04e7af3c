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

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonTxt() {
        return buttonTxt;
    }

    public void setButtonTxt(String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }

    public String getSourceTxt() {
        return sourceTxt;
    }

    public void setSourceTxt(String sourceTxt) {
        this.sourceTxt = sourceTxt;
    }

    public String getSqueezePageUrl() {
        return squeezePageUrl;
    }

    public void setSqueezePageUrl(String squeezePageUrl) {
        this.squeezePageUrl = squeezePageUrl;
    }

    public List<ImgListBean> getImgList() {
        return imgList;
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

        public String getText() {
            return text;
        }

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

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
