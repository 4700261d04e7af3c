/*
 * Converts a parsed server ad reply into a list of NativeAdInfo entries and moves that list to and
 * from JSON. transFromMainAdResponse uses only the first creative of each ad. It maps that
 * creative's type codes, images, video and tracking URLs onto a new NativeAdInfo, drops ads it
 * cannot map, and then sets count from the list size. writeToJSON and readFromJSON store count and
 * the entries under the keys "count" and "nativeAdInfos", and toString prints that JSON form.
 */
package com.android.aserver.task.bean;

import com.android.aserver.util.MacroReplaceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file NativeAdResponse
 * @brief 信息流广告数据解析后的实体类
 * <p>
 */
public class NativeAdResponse {

    /**
     * Number of entries; a conversion sets it to nativeAdInfos.size(), but readFromJSON takes it
     * from the JSON as given, so after loading it can differ from the list size.
     */
    public int count;

    /**
     * Entries in server order, without the dropped ads; transFromMainAdResponse appends here
     * without clearing, so a second call adds to the entries from the first.
     */
    public ArrayList<NativeAdInfo> nativeAdInfos = new ArrayList<>();

    /**
     * @brief 从服务器返回的数据中解析出NativeAdResponse
     *
     * @param resp 服务器返回的原始的数据
     */
    public void transFromMainAdResponse(MainAdResponse resp) {
        // A null reply leaves both the list and count unchanged.
        if (resp != null) {
            NativeAdInfo.ShowEvent se;
            int cnt = resp.mAds.size();
            for (int i = 0; i < cnt; i++) {
                MainAdResponse.AdData addata = resp.mAds.get(i);
                NativeAdInfo info = new NativeAdInfo();
                info.mAdId = addata.mId;
                // An ad without creatives is dropped with no entry; otherwise only the creative at
                // index 0 is read, even when several are present.
                if (addata.mCreatives == null || addata.mCreatives.size() <= 0) {
                    continue;
                } else {
                    MainAdResponse.Creative creative = addata.mCreatives.get(0);
                    info.mExpirationTime = creative.mExpirationTime;
                    // mAdmType 0 or 3 gives mAdType 0, or 2 when mInteractionType is 7; mAdmType 1
                    // gives mAdType 1 with mHtmlUrl from mAdm.mSource; any other mAdmType drops
                    // the ad. For example, mAdmType 3 with mInteractionType 3 yields mAdType 0,
                    // mInteractionType 1 and mDwldApkPkg set from the package name.
                    if (creative.mAdmType == 3 ||
                            creative.mAdmType == 0) {
                        if (creative.mInteractionType == 7) {
                            info.mAdType = 2;
                            info.mInteractionType = 2;
                        } else {
                            info.mAdType = 0;

                            if (creative.mInteractionType == 3) {
                                info.mInteractionType = 1;
                                info.mDwldApkPkg = creative.mPackageName;
                            } else {
                                info.mInteractionType = 0;
                            }
                        }

                        // In every kept branch the target URL is copied from the creative's
                        // interaction.
                        info.mIntent = creative.mInteraction.mUrl;
                    } else if (creative.mAdmType == 1) {
                        info.mAdType = 1;
                        if (creative.mInteractionType == 3) {
                            info.mInteractionType = 1;
                            info.mDwldApkPkg = creative.mPackageName;
                        } else {
                            info.mInteractionType = 0;
                        }

                        info.mHtmlUrl = creative.mAdm.mSource;
                        info.mIntent = creative.mInteraction.mUrl;
                    } else {
                        continue;
                    }

                    // For mAdmType 0, a non-empty mAdm.mSource becomes the cover image with width,
                    // height and md5 left at their defaults. The native image below is used only
                    // while the cover is still null, so this source takes precedence over
                    // mNative.mImage.
                    if (creative.mAdm != null) {
                        if (creative.mAdmType == 0
                                && creative.mAdm.mSource != null
                                && creative.mAdm.mSource.length() > 0) {
                            info.mAdCoverImage = new ImageImpl();
                            info.mAdCoverImage.url = creative.mAdm.mSource;
                        }
                        if (creative.mAdm.mNative != null) {
                            // A missing title object gives an empty title rather than null.
                            info.mAdTitle = creative.mAdm.mNative.mTitle != null ? creative.mAdm.mNative.mTitle.mText : "";
                            info.mAdBody = creative.mAdm.mNative.mDescription;
                            info.buttonTxt = creative.mAdm.mNative.buttonTxt;
                            info.sourceTxt = creative.mAdm.mNative.sourceTxt;
                            info.style = creative.mAdm.style;

                            // Once mNative exists the icon always gets a new ImageImpl with size 0
                            // and an empty md5, even when mLogoUrl is null.
                            info.mAdIcon = new ImageImpl();
                            info.mAdIcon.url = creative.mAdm.mNative.mLogoUrl;
                            info.mAdIcon.width = 0;
                            info.mAdIcon.height = 0;
                            info.mAdIcon.md5 = "";

                            if (creative.mAdm.mNative.mImage != null
                                    && info.mAdCoverImage == null) {
                                info.mAdCoverImage = new ImageImpl();
                                info.mAdCoverImage.url = creative.mAdm.mNative.mImage.mUrl;
                                info.mAdCoverImage.width = creative.mAdm.mNative.mImage.mWidth;
                                info.mAdCoverImage.height = creative.mAdm.mNative.mImage.mHeight;
                                info.mAdCoverImage.md5 = creative.mAdm.mNative.mImage.md5;
                            }

                            // Video fields are copied one to one; mVideo stays unset when the
                            // native part has no video.
                            if (creative.mAdm.mNative.mVideo != null) {
                                info.mVideo = new VideoImpl();
                                info.mVideo.mUrl = creative.mAdm.mNative.mVideo.mVideoUrl;
                                info.mVideo.mCoverImgUrl = creative.mAdm.mNative.mVideo.mCoverImgUrl;
                                info.mVideo.mWidth = creative.mAdm.mNative.mVideo.mImgWidth;
                                info.mVideo.mHeight = creative.mAdm.mNative.mVideo.mImgHeight;
                                info.mVideo.mFormat = creative.mAdm.mNative.mVideo.mVideoFormat;
                                info.mVideo.mDuration = creative.mAdm.mNative.mVideo.mVideoDuration;
                            }
                        }
                    }

                    // Each tracking entry with a null or empty URL is skipped; event types 1 to 6
                    // go to separate lists, and any other type is ignored.
                    if (creative.mEventTracks != null && creative.mEventTracks.size() > 0) {
                        for (MainAdResponse.EventTrack et : creative.mEventTracks) {
                            if (et.mNotifyUrl == null || et.mNotifyUrl.length() == 0) {
                                continue;
                            }
                            switch (et.mEventType) {
                                case 1: // 展示
                                    // Each show URL becomes its own ShowEvent with time 0 and a
                                    // single polling URL, and the same URL is also added to
                                    // mExposureEventUrls.
                                    if (info.mShowEventUrls != null) {
                                        se = new NativeAdInfo.ShowEvent();
                                        se.mShowTime = 0;
                                        se.mShowPollingUrls = new ArrayList<String>();
                                        String showUrl = et.mNotifyUrl;
                                        // For show and click URLs, a plat of "ADMASTER" or
                                        // "MIAOZHEN" selects the matching macro replacement before
                                        // the URL is stored; any other plat keeps the URL as sent.
                                        if ("ADMASTER".equals(et.plat)) {
                                            showUrl = MacroReplaceUtils.adMasterMacroReplace(showUrl);
                                        } else if ("MIAOZHEN".equals(et.plat)) {
                                            showUrl = MacroReplaceUtils.miaoZhenMacroReplace(showUrl);
                                        }
                                        se.mShowPollingUrls.add(showUrl);
                                        info.mShowEventUrls.add(se);
                                        info.mExposureEventUrls.add(showUrl);
                                    }
                                    break;
                                case 2: // 点击
                                    if(info.mClickEventUrls != null) {
                                        String clickUrl = et.mNotifyUrl;
                                        if ("ADMASTER".equals(et.plat)) {
                                            clickUrl = MacroReplaceUtils.adMasterMacroReplace(clickUrl);
                                        } else if ("MIAOZHEN".equals(et.plat)) {
                                            clickUrl = MacroReplaceUtils.miaoZhenMacroReplace(clickUrl);
                                        }
                                        info.mClickEventUrls.add(clickUrl);
                                    }

                                    break;
                                case 3: // 打开
                                    // The open, download, install and activate lists are created
                                    // on first use and receive the URL unchanged, without macro
                                    // replacement.
                                    if (info.mOpenEventUrls == null) {
                                        info.mOpenEventUrls = new ArrayList<String>();
                                    }
                                    info.mOpenEventUrls.add(et.mNotifyUrl);
                                    break;
                                case 4: // 下载
                                    if (info.mDownloadEventUrls == null) {
                                        info.mDownloadEventUrls = new ArrayList<String>();
                                    }
                                    info.mDownloadEventUrls.add(et.mNotifyUrl);
                                    break;
                                case 5: // 安装
                                    if (info.mInstallEventUrls == null) {
                                        info.mInstallEventUrls = new ArrayList<String>();
                                    }
                                    info.mInstallEventUrls.add(et.mNotifyUrl);
                                    break;
                                case 6: // 激活
                                    if (info.mActiveEventUrls == null) {
                                        info.mActiveEventUrls = new ArrayList<String>();
                                    }
                                    info.mActiveEventUrls.add(et.mNotifyUrl);
                                    break;
                            }
                        }
                    }
                    nativeAdInfos.add(info);
                }
            }
            // count matches the list size, which includes entries left from any earlier call.
            this.count = nativeAdInfos.size();
            // 广告遍历结束
        }
    }

    public void writeToJSON(JSONObject dest) throws JSONException {
        dest.put("count", count);
        JSONArray jsonArray = new JSONArray();
        JSONObject obj;
        // Each entry writes itself into its own object in list order, so readFromJSON rebuilds the
        // same order.
        for (NativeAdInfo info : nativeAdInfos) {
            obj = new JSONObject();
            info.writeToJSON(obj);
            jsonArray.put(obj);
        }
        dest.put("nativeAdInfos", jsonArray);
    }

    public void readFromJSON(JSONObject source) throws JSONException {
        if(source.has("count")) {
            count =  source.getInt("count");
        }
        // The list is cleared even when "nativeAdInfos" is absent, while count keeps its old value
        // unless "count" is present.
        nativeAdInfos.clear();
        if(source.has("nativeAdInfos")) {
            JSONArray jsonArray = source.getJSONArray("nativeAdInfos");
            JSONObject obj;
            for (int i = 0; i < jsonArray.length(); i++) {
                obj = jsonArray.getJSONObject(i);
                // Each element is built from its JSON object through NativeAdInfo's CREATOR.
                NativeAdInfo action = NativeAdInfo.CREATOR.createFromJSON(obj);
                nativeAdInfos.add(action);
            }
        }
    }

    @Override
    public String toString() {
        String s;
        try {
            JSONObject json = new JSONObject();
            writeToJSON(json);
            s = json.toString();
        } catch (Exception e) {
            // If writing the JSON throws, the default Object text is returned instead, so toString
            // itself does not throw.
            s = super.toString();
        }
        return s;
    }
}
