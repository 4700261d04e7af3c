package com.qihoo.sdk.report.social;

/**
 * One social-account record for QHStatAgent.onSocialEvent: the platform, the user's ids there,
 * name and gender, and when it happened.
 */
public class PlatformData {
    public enum Platform {
        SINA_WEIBO, TENCENT_WEIBO, QQ, WEIXIN, RENREN, OTHER
    }

    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    private final Platform platform;
    private final String userId;
    private final String weiboId;
    private final String name;
    private final Gender gender;
    private final long time;

    public PlatformData(Platform platform, String userId, String weiboId, String name, Gender gender) {
        this.platform = platform;
        this.userId = userId;
        this.weiboId = weiboId;
        this.name = name;
        this.gender = gender;
        this.time = System.currentTimeMillis();
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getName() {
        return name;
    }

    public Gender getGender() {
        return gender;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return platform + ":" + userId;
    }
}
