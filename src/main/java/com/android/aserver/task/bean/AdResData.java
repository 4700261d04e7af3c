/*
 * Serializable bean that holds one ad's text, cover image, tracking URL lists and behavior
 * settings. All of these are public fields with no validation.
 */
package com.android.aserver.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * banner广告资源bean
 */
@SuppressWarnings("serial")
public class AdResData implements Serializable {
    public String adId;//广告ID
    public int adType;// 广告类型 0 : adxbanner 1：原生banner广告
    public List<String> showUrlList;// 展示上传url
    public List<String> clickUrlList;// 点击上传url
    public String titleTxt;// 标题，原生banner广告用
    public String descTxt;// 描述内容文字，原生banner广告用
    /**
     * 开屏样式
     */
    public static final int OPENSCREEN_DEF = 1;
    /**
     * 锁屏样式
     */
    public static final int LOCKSCREEN_DEF = 21;

    /**
     * Style code; the named constants OPENSCREEN_DEF and LOCKSCREEN_DEF give the values 1 and 21.
     */
    public int style;//样式
    public String intent;//广告跳转
    public String buttonTxt;//按钮， 原生banner用
    public String sourceTxt;// 来源，原生banner广告用
    public String bodyTxt;//内容标题
    public String mResUrl;
    public String saveFilePath;

    public ImageImpl adCoverImage;//封面图片
    //ad属性
    public long expirationTime;//过期时间
    public int adDuration;// 用于视频类型广告的播放时长

    public int interactionType; //互动类型（1：点击详情页，2：点击直接下载，3：点击选择性下载，4，5，6为电话，短信等Deeplink）


    public int mBgColor;
}
