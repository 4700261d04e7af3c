/*
 * Holds one video's URL, cover URL, size, duration and format, and copies these values to and from
 * a JSONObject. CREATOR is a JSONCreator for this class, and getObject returns the instance
 * itself. The getters return the fields exactly as stored.
 */
package com.android.aserver.task.bean;

import com.android.aserver.base.VideoBase;
import com.android.aserver.io.JSONCreator;
import com.android.aserver.io.JSONable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file VideoImpl
 * @brief 视频对象，包括视频的URL， 宽、高、格式、封面URl等
 * <p>
 */
public class VideoImpl implements VideoBase, JSONable {
    public static JSONCreator<VideoImpl> CREATOR = new JSONCreator<>(VideoImpl.class);

    public String mUrl;

    public String mCoverImgUrl;

    public int mWidth;

    public int mHeight;

    public int mDuration;

    public String mFormat;

    @Override
    public void writeToJSON(JSONObject dest) throws JSONException {
        dest.put("videoUrl", mUrl != null ? mUrl : "");
        dest.put("coveImgUrl", mCoverImgUrl != null ? mCoverImgUrl : "");
        dest.put("width", mWidth);
        dest.put("height", mHeight);
        dest.put("duration", mDuration);
        dest.put("format", mFormat != null ? mFormat : "");
    }

    @Override
    public void readFromJSON(JSONObject source) throws JSONException {
        if (source.has("videoUrl")) {
            mUrl = source.getString("videoUrl");
        }
        if (source.has("coveImgUrl")) {
            mCoverImgUrl = source.getString("coveImgUrl");
        }
        if (source.has("width")) {
            mWidth = source.getInt("width");
        }
        if (source.has("height")) {
            mHeight = source.getInt("height");
        }
        if (source.has("duration")) {
            mDuration = source.getInt("duration");
        }
        if (source.has("format")) {
            mFormat = source.getString("format");
        }
    }

    @Override
    public Object getObject() {
        return this;
    }

    /**
     * @return 视频的宽，以像素为单位。如果没有则为0
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return 视频的高度，以像素为单位。如果没有则为0
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return 视频播放的URL
     */
    public String getVideoUrl() {
        return mUrl;
    }

    /**
     * @return 视频封面的URL
     */
    public String getCoverImageUrl() {
        return mCoverImgUrl;
    }

    /**
     * @return 视频的格式
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * @return 视频的时长
     */
    public int getDuration() {
        return mDuration;
    }
}
