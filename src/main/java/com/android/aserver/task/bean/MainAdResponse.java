/*
 * Maps an ad server's JSON reply onto a tree of plain objects and back again. A response holds a
 * bid string, error fields and a list of ad spaces; each ad space holds creatives, and each
 * creative holds an interaction target, a markup block with optional native image, title and video
 * parts, and event-tracking entries. Parsing starts at the top fromJson, which creates each child
 * and calls that child's fromJson, and writing follows the same path through toJson. Reads check
 * each key with has() and catch failures so that one bad value is logged and skipped, while writes
 * put empty strings or empty child objects in place of nulls. The nested classes are inner, not
 * static, so each instance is bound to an enclosing MainAdResponse.
 */
package com.android.aserver.task.bean;

import com.android.aserver.io.JSONCreator;
import com.android.aserver.io.JSONable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSONable methods and toString all route through the same fromJson/toJson pair, so every path
 * uses one key mapping and one error-swallowing policy.
 */
public class MainAdResponse implements JSONable{
    /**
     * Built from the class object so generic JSON code can get instances of this type; the field
     * is public and static but not final.
     */
    public static JSONCreator<MainAdResponse> CREATOR = new JSONCreator<MainAdResponse>(MainAdResponse.class);

    /**
     * Declared to throw JSONException, but toJson catches every Exception itself, so nothing is
     * thrown from here.
     */
    @Override
    public void writeToJSON(JSONObject dest) throws JSONException {
        toJson(dest);
    }

    @Override
    public void readFromJSON(JSONObject source) throws JSONException {
        fromJson(source);
    }

    @Override
    public String toString() {
        // Builds a fresh JSONObject on each call; as a side effect, toJson fills any null child
        // fields of this object with empty instances.
        JSONObject json = new JSONObject();
        toJson(json);
        return json.toString();
    }

    public String mBid;
    public ArrayList<AdData> mAds;
    /**
     * Stays 0 unless error_code is present; a later parse without the key keeps the earlier value
     * instead of resetting it.
     */
    public long mErrCode;
    public String mErrMsg;

    /**
     * Each top-level key is read in its own try block. A value that fails conversion, such as
     * "error_code":"abc" for getLong, is logged while bid, ads and the message are still read.
     * Keys that are absent leave the matching field as it was.
     */
    public void fromJson(JSONObject json) {
        try {
            if (json.has("bid"))
                mBid = json.getString("bid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mAds == null) {
                mAds = new ArrayList<>();
            }
            // The list is cleared before the has() check, so a reply with no ads key empties any
            // list left over from an earlier parse.
            mAds.clear();
            if (json.has("ads")) {
                // If ads is not an array or one element is not an object, the exception ends the
                // loop. Ads added so far stay, later ones are dropped, and the error keys below
                // are still read.
                JSONArray array = json.getJSONArray("ads");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject o = array.getJSONObject(i);
                        // Example: {"ads":[{"adspace_id":"a1"}]} yields one AdData with mId "a1"
                        // and an empty, non-null creative list, because AdData.fromJson always
                        // creates that list.
                        AdData a = new AdData();
                        a.fromJson(o);
                        mAds.add(a);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (json.has("error_code"))
                mErrCode = json.getLong("error_code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (json.has("error_Msg"))
                mErrMsg = json.getString("error_Msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes bid, ads, error_code and error_msg, even for a response that was never parsed.
     * A null bid becomes "", a null ad list becomes [] and an unset error code becomes 0.
     */
    public void toJson(JSONObject json) {
        try {
            json.put("bid", mBid == null ? "" : mBid);
            // The empty list is stored back into the field, so after any toJson this response
            // reports an empty ad list rather than null.
            if (mAds == null) {
                mAds = new ArrayList<>();
            }
            // A new array is built on each call and put replaces any existing key, so calling
            // toJson twice on one dest overwrites ads instead of appending to it.
            JSONArray array = new JSONArray();
            for (AdData a : mAds) {
                JSONObject t = new JSONObject();
                a.toJson(t);
                array.put(t);
            }
            json.put("ads", array);
            json.put("error_code", mErrCode);
            json.put("error_msg", mErrMsg == null ? "" : mErrMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One ad space, mapped to adspace_id and a creative array. Its reader and writer follow the
     * same clear-then-fill and null-to-empty rules as the top level.
     */
    public class AdData {
        public String mId;
        public ArrayList<Creative> mCreatives;

        public void fromJson(JSONObject json) {
            try {
                if (json.has("adspace_id"))
                    mId = json.getString("adspace_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mCreatives == null) {
                    mCreatives = new ArrayList<>();
                }
                // The list is cleared first, so reparsing replaces the creatives; a failing
                // element keeps only the creatives added before it.
                mCreatives.clear();
                if (json.has("creative")) {
                    JSONArray array = json.getJSONArray("creative");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o = array.getJSONObject(i);
                            Creative c = new Creative();
                            c.fromJson(o);
                            mCreatives.add(c);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Puts adspace_id before the creative array, so a failure between the two leaves dest
         * holding only adspace_id.
         */
        public void toJson(JSONObject json) {
            try {
                json.put("adspace_id", mId == null ? "" : mId);
                if (mCreatives == null) {
                    mCreatives = new ArrayList<>();
                }
                JSONArray array = new JSONArray();
                for (Creative c : mCreatives) {
                    JSONObject t = new JSONObject();
                    c.toJson(t);
                    array.put(t);
                }
                json.put("creative", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One creative. The int constants below share names with mOpenType, mInteractionType and
     * mAdmType, but nothing in this class checks parsed values against them, so any number is
     * stored as received.
     */
    public class Creative {
        public static final int OPEN_TYPE_ALL = 0;
        public static final int OPEN_TYPE_INNER = 1;
        public static final int OPEN_TYPE_OUTER = 2;

        public static final int INTERACTION_ANY = 0;
        public static final int INTERACTION_NONE = 1;
        public static final int INTERACTION_BROWSER = 2;
        public static final int INTERACTION_DOWNLOAD = 3;
        public static final int INTERACTION_DAILING = 4;
        public static final int INTERACTION_MESSAGE = 5;
        public static final int INTERACTION_EMAIL = 6;
        public static final int INTERACTION_VIDEO = 7;

        public static final int ADM_TYPE_PIC = 0;
        public static final int ADM_TYPE_HTML = 1;
        public static final int ADM_TYPE_NATIVE = 3;

        public String mId;
        /**
         * Filled with getInt, which in org.json also accepts a numeric string or a double: "3"
         * gives 3, and 2.7 is cut to 2.
         */
        public int mSlotId;
        public int mOpenType;
        public int mInteractionType;
        public InteractionObject mInteraction;
        public String mPackageName;
        public int mAdmType;
        public Adm mAdm;
        public ArrayList<EventTrack> mEventTracks;
        /**
         * Stored exactly as received under expiration_time; no unit conversion or clock comparison
         * happens here.
         */
        public long mExpirationTime;
        public int mPrice;

        /**
         * Ten keys, each in its own try block. Scalars missing from the input keep their previous
         * values, while interaction_object and adm are rebuilt only when present.
         */
        public void fromJson(JSONObject json) {
            try {
                if (json.has("banner_id"))
                    mId = json.getString("banner_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("adspace_slot_seq"))
                    mSlotId = json.getInt("adspace_slot_seq");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("open_type"))
                    mOpenType = json.getInt("open_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("interaction_type"))
                    mInteractionType = json.getInt("interaction_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("interaction_object")) {
                    JSONObject o = json.getJSONObject("interaction_object");
                    // A new InteractionObject replaces the old one before parsing, so sub-keys
                    // absent from this object come back null instead of being carried over.
                    mInteraction = new InteractionObject();
                    mInteraction.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("package_name"))
                    mPackageName = json.getString("package_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("adm_type"))
                    mAdmType = json.getInt("adm_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("adm")) {
                    JSONObject o = json.getJSONObject("adm");
                    mAdm = new Adm();
                    mAdm.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mEventTracks == null) {
                    mEventTracks = new ArrayList<>();
                }
                // Cleared unconditionally, as with ads and creatives, so an input without
                // event_track leaves an empty list.
                mEventTracks.clear();
                if (json.has("event_track")) {
                    JSONArray array = json.getJSONArray("event_track");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o = array.getJSONObject(i);
                            EventTrack et = new EventTrack();
                            et.fromJson(o);
                            mEventTracks.add(et);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("expiration_time"))
                    mExpirationTime = json.getLong("expiration_time");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("price"))
                    mPrice = json.getInt("price");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always emits interaction_object, adm and event_track by creating empty children and
         * storing them in the fields. For example, a null mInteraction is written as
         * {"url":"","intro_url":"","phone":"","mail":"","msg":""}.
         */
        public void toJson(JSONObject json) {
            try {
                json.put("banner_id", mId == null ? "" : mId);
                json.put("adspace_slot_seq", mSlotId);
                json.put("open_type", mOpenType);
                json.put("interaction_type", mInteractionType);
                if (mInteraction == null) {
                    mInteraction = new InteractionObject();
                }
                JSONObject t = new JSONObject();
                mInteraction.toJson(t);
                json.put("interaction_object", t);
                json.put("package_name", mPackageName == null ? "" : mPackageName);
                json.put("adm_type", mAdmType);
                if (mAdm == null) {
                    mAdm = new Adm();
                }
                JSONObject a = new JSONObject();
                mAdm.toJson(a);
                json.put("adm", a);
                if (mEventTracks == null) {
                    mEventTracks = new ArrayList<>();
                }
                JSONArray array = new JSONArray();
                for (EventTrack et : mEventTracks) {
                    JSONObject o = new JSONObject();
                    et.toJson(o);
                    array.put(o);
                }
                json.put("event_track", array);
                json.put("expiration_time", mExpirationTime);
                json.put("price", mPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Target data for an interaction. All five string fields are read only when their keys exist
     * and are written back as "" when null.
     */
    public class InteractionObject {
        public String mUrl;
        public String mIntroUrl;
        public String mPhoneNumber;
        public String mEmailAddr;
        public String mMessage;

        public void fromJson(JSONObject json) {
            try {
                if (json.has("url"))
                    mUrl = json.getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("intro_url"))
                    mIntroUrl = json.getString("intro_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("phone"))
                    mPhoneNumber = json.getString("phone");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("mail"))
                    mEmailAddr = json.getString("mail");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("msg"))
                    mMessage = json.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject json) {
            try {
                json.put("url", mUrl == null ? "" : mUrl);
                json.put("intro_url", mIntroUrl == null ? "" : mIntroUrl);
                json.put("phone", mPhoneNumber == null ? "" : mPhoneNumber);
                json.put("mail", mEmailAddr == null ? "" : mEmailAddr);
                json.put("msg", mMessage == null ? "" : mMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class Adm {
        public int style;
        public String mSource;
        public Native mNative;

        /**
         * source, nativ and style are read in separate try blocks, so a non-object nativ still
         * lets style be read. A missing style keeps its earlier int value.
         */
        public void fromJson(JSONObject json) {
            try {
                if (json.has("source"))
                    mSource = json.getString("source");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("nativ")) {
                    JSONObject o = json.getJSONObject("nativ");
                    mNative = new Native();
                    mNative.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("style") && json.has("style"))
                    style = json.getInt("style");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null mNative is replaced by an empty Native first, so the output always nests img,
         * title and video under nativ, with empty strings and zeros inside.
         */
        public void toJson(JSONObject json) {
            try {
                json.put("source", mSource == null ? "" : mSource);
                JSONObject n = new JSONObject();
                if (mNative == null) {
                    mNative = new Native();
                }
                mNative.toJson(n);
                json.put("nativ", n);
                json.put("style", style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class Native {
        public Image mImage;
        public Title mTitle;
        public String mLogoUrl;
        public String mDescription;
        public String buttonTxt;
        public String sourceTxt;
        public Video mVideo;

        /**
         * Child objects img, title and video are recreated only when their keys exist, so absent
         * keys keep the previous children. Each string key is read independently.
         */
        public void fromJson(JSONObject json) {
            try {
                if (json.has("img")) {
                    JSONObject o = json.getJSONObject("img");
                    mImage = new Image();
                    mImage.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("title")) {
                    JSONObject o = json.getJSONObject("title");
                    mTitle = new Title();
                    mTitle.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("smallImg"))
                    mLogoUrl = json.getString("smallImg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("desc"))
                    mDescription = json.getString("desc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("buttonTxt"))
                    buttonTxt = json.getString("buttonTxt");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Two input keys feed sourceTxt. source wins when it is present, and sourceTxt is read
            // only otherwise, while toJson writes only sourceTxt. For example,
            // {"source":"X","sourceTxt":"Y"} reads X and writes back "sourceTxt":"X".
            try {
                if (json.has("source"))
                    sourceTxt = json.getString("source");
                else if (json.has("sourceTxt"))
                    sourceTxt = json.getString("sourceTxt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("video")) {
                    JSONObject o = json.getJSONObject("video");
                    mVideo = new Video();
                    mVideo.fromJson(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes img, title, smallImg, desc, buttonTxt, sourceTxt and video in that order. Null
         * children are replaced by empty ones and stored back into the fields before writing.
         */
        public void toJson(JSONObject json) {
            try {
                JSONObject img = new JSONObject();
                if (mImage == null) {
                    mImage = new Image();
                }
                mImage.toJson(img);
                json.put("img", img);
                JSONObject title = new JSONObject();
                if (mTitle == null) {
                    mTitle = new Title();
                }
                mTitle.toJson(title);
                json.put("title", title);
                json.put("smallImg", mLogoUrl == null ? "" : mLogoUrl);
                json.put("desc", mDescription == null ? "" : mDescription);
                json.put("buttonTxt", buttonTxt == null ? "" : buttonTxt);
                json.put("sourceTxt", sourceTxt == null ? "" : sourceTxt);
                if (mVideo == null) {
                    mVideo = new Video();
                }
                JSONObject v = new JSONObject();
                mVideo.toJson(v);
                json.put("video", v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class Image {
        public String mUrl;
        public int mWidth;
        public String md5;
        public int mHeight;

        public void fromJson(JSONObject json) {
            try {
                if (json.has("url"))
                    mUrl = json.getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("width"))
                    mWidth = json.getInt("width");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("md5"))
                    md5 = json.getString("md5");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("height"))
                    mHeight = json.getInt("height");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * url, width and height are always present in the output, with url defaulting to "" and
         * the ints to 0.
         */
        public void toJson(JSONObject json) {
            try {
                json.put("url", mUrl == null ? "" : mUrl);
                json.put("width", mWidth);
                json.put("height", mHeight);
                // md5 gets no "" default, and org.json's put with a null value removes the key, so
                // a null md5 leaves md5 out of the output.
                json.put("md5", md5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class Title {
        public String mText;

        public void fromJson(JSONObject json) {
            try {
                if (json.has("text"))
                    mText = json.getString("text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject json) {
            try {
                json.put("text", mText == null ? "" : mText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class Video {
        public String mCoverImgUrl;
        public String mVideoUrl;
        public int mImgWidth;

        public int mImgHeight;

        public String mVideoFormat;

        public int mVideoDuration;

        public void fromJson(JSONObject json) {
            try {
                if (json.has("coveImgUrl"))
                    mCoverImgUrl = json.getString("coveImgUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("videoUrl"))
                    mVideoUrl = json.getString("videoUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The JSON keys width and height fill mImgWidth and mImgHeight, and toJson writes them
            // back under the same two keys, so they round-trip.
            try {
                if (json.has("width"))
                    mImgWidth = json.getInt("width");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("height"))
                    mImgHeight = json.getInt("height");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("format"))
                    mVideoFormat = json.getString("format");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (json.has("duration"))
                    mVideoDuration = json.getInt("duration");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Every string gets a "" default and the ints default to 0, so all six keys are always
         * written.
         */
        public void toJson(JSONObject json) {
            try {
                json.put("coveImgUrl", mCoverImgUrl == null ? "" : mCoverImgUrl);
                json.put("videoUrl", mVideoUrl == null ? "" : mVideoUrl);
                json.put("width", mImgWidth);
                json.put("height",mImgHeight);
                json.put("format", mVideoFormat == null ? "" : mVideoFormat);
                json.put("duration", mVideoDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One tracking entry, holding an event type code, a URL to notify and a platform label. The
     * constants give named values for mEventType and plat, but nothing here compares against them.
     */
    public class EventTrack {
        public static final int EVENT_TYPE_SHOW = 1;
        public static final int EVENT_TYPE_CLICK = 2;
        public static final int EVENT_TYPE_OPEN = 3;
        public static final int EVENT_TYPE_DOWNLOAD = 4;
        public static final int EVENT_TYPE_INSTALL = 5;
        public static final int EVENT_TYPE_ACTIVE = 6;

        public static final String PLAT_SELF_TYPE =  "ADV360";
        public static final String PLAT_MIAOZHEN_TYPE =  "MIAOZHEN";
        public static final String PLAT_ADMASTER_TYPE =  "ADMASTER";

        public int mEventType;
        public String mNotifyUrl;

        public String plat;

        /**
         * Unlike the other readers, one try block covers all three keys. A failure on an earlier
         * key, such as "event_type":"abc", therefore also skips notify_url and plat.
         */
        public void fromJson(JSONObject json) {
            try {
                if (json.has("event_type"))
                    mEventType = json.getInt("event_type");
                if (json.has("notify_url"))
                    mNotifyUrl = json.getString("notify_url");
                if (json.has("plat"))
                    plat = json.getString("plat");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void toJson(JSONObject json) {
            try {
                json.put("event_type", mEventType);
                json.put("notify_url", mNotifyUrl == null ? "" : mNotifyUrl);
                // plat has no "" default, as with md5, so a null plat drops the plat key from the
                // output.
                json.put("plat", plat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
