package com.android.aserver.task.bean;

import com.android.aserver.io.JSONCreator;
import com.android.aserver.io.JSONable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the SDK shows it: its kind (mAdType 0 image, 1 HTML, 2 video) and what a click does
 * (mInteractionType 0 open mIntent, 1 download the app mDwldApkPkg, 2 play), its texts and images,
 * and the tracking URLs reported on show, click, open, download, install and activation.
 */
public class NativeAdInfo implements JSONable, Serializable {
    public static final JSONCreator<NativeAdInfo> CREATOR = new JSONCreator<NativeAdInfo>(NativeAdInfo.class);

    /** The URLs to call when the ad has been shown for mShowTime seconds. */
    public static class ShowEvent implements Serializable {
        public int mShowTime;
        public List<String> mShowPollingUrls = new ArrayList<String>();
    }

    public String mAdId;
    public long mExpirationTime;
    public int mAdType;
    public int mInteractionType;
    public String mDwldApkPkg;
    public String mIntent;
    public String mHtmlUrl;
    public String mAdTitle;
    public String mAdBody;
    public String buttonTxt;
    public String sourceTxt;
    public int style;
    public int mAdDuration;
    public ImageImpl mAdIcon;
    public ImageImpl mAdCoverImage;
    public VideoImpl mVideo;
    public List<ShowEvent> mShowEventUrls = new ArrayList<ShowEvent>();
    public ArrayList<String> mExposureEventUrls = new ArrayList<String>();
    public ArrayList<String> mClickEventUrls = new ArrayList<String>();
    public ArrayList<String> mOpenEventUrls;
    public ArrayList<String> mDownloadEventUrls;
    public ArrayList<String> mInstallEventUrls;
    public ArrayList<String> mActiveEventUrls;

    private static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    private static ArrayList<String> fromArray(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public void writeToJSON(JSONObject dest) throws JSONException {
        dest.put("id", mAdId);
        dest.put("expiration", mExpirationTime);
        dest.put("type", mAdType);
        dest.put("interaction", mInteractionType);
        dest.put("pkg", mDwldApkPkg);
        dest.put("intent", mIntent);
        dest.put("html", mHtmlUrl);
        dest.put("title", mAdTitle);
        dest.put("body", mAdBody);
        dest.put("button", buttonTxt);
        dest.put("source", sourceTxt);
        dest.put("style", style);
        dest.put("duration", mAdDuration);
        if (mAdIcon != null) {
            JSONObject icon = new JSONObject();
            mAdIcon.writeToJSON(icon);
            dest.put("icon", icon);
        }
        if (mAdCoverImage != null) {
            JSONObject cover = new JSONObject();
            mAdCoverImage.writeToJSON(cover);
            dest.put("cover", cover);
        }
        if (mVideo != null) {
            JSONObject video = new JSONObject();
            mVideo.writeToJSON(video);
            dest.put("video", video);
        }
        JSONArray shows = new JSONArray();
        for (ShowEvent se : mShowEventUrls) {
            shows.put(new JSONObject().put("time", se.mShowTime).put("urls", toArray(se.mShowPollingUrls)));
        }
        dest.put("show", shows);
        dest.put("exposure", toArray(mExposureEventUrls));
        dest.put("click", toArray(mClickEventUrls));
        dest.putOpt("open", mOpenEventUrls == null ? null : toArray(mOpenEventUrls));
        dest.putOpt("download", mDownloadEventUrls == null ? null : toArray(mDownloadEventUrls));
        dest.putOpt("install", mInstallEventUrls == null ? null : toArray(mInstallEventUrls));
        dest.putOpt("active", mActiveEventUrls == null ? null : toArray(mActiveEventUrls));
    }

    @Override
    public void readFromJSON(JSONObject source) throws JSONException {
        mAdId = source.optString("id", null);
        mExpirationTime = source.optLong("expiration");
        mAdType = source.optInt("type");
        mInteractionType = source.optInt("interaction");
        mDwldApkPkg = source.optString("pkg", null);
        mIntent = source.optString("intent", null);
        mHtmlUrl = source.optString("html", null);
        mAdTitle = source.optString("title", null);
        mAdBody = source.optString("body", null);
        buttonTxt = source.optString("button", null);
        sourceTxt = source.optString("source", null);
        style = source.optInt("style");
        mAdDuration = source.optInt("duration");
        if (source.has("icon")) {
            mAdIcon = new ImageImpl();
            mAdIcon.readFromJSON(source.getJSONObject("icon"));
        }
        if (source.has("cover")) {
            mAdCoverImage = new ImageImpl();
            mAdCoverImage.readFromJSON(source.getJSONObject("cover"));
        }
        if (source.has("video")) {
            mVideo = VideoImpl.CREATOR.createFromJSON(source.getJSONObject("video"));
        }
        mShowEventUrls = new ArrayList<ShowEvent>();
        JSONArray shows = source.optJSONArray("show");
        for (int i = 0; shows != null && i < shows.length(); i++) {
            ShowEvent se = new ShowEvent();
            se.mShowTime = shows.getJSONObject(i).optInt("time");
            se.mShowPollingUrls = fromArray(shows.getJSONObject(i).optJSONArray("urls"));
            mShowEventUrls.add(se);
        }
        ArrayList<String> exposure = fromArray(source.optJSONArray("exposure"));
        mExposureEventUrls = exposure != null ? exposure : new ArrayList<String>();
        ArrayList<String> click = fromArray(source.optJSONArray("click"));
        mClickEventUrls = click != null ? click : new ArrayList<String>();
        mOpenEventUrls = fromArray(source.optJSONArray("open"));
        mDownloadEventUrls = fromArray(source.optJSONArray("download"));
        mInstallEventUrls = fromArray(source.optJSONArray("install"));
        mActiveEventUrls = fromArray(source.optJSONArray("active"));
    }
}
