/*
 * Describes one file-transfer record and the SQLite table it is stored in. DDL and Columns give
 * the table's create, drop and clear statements and its column names; the constants define the
 * integer codes stored in the type, sender and status columns. The constructor copies a row's
 * values and builds a display line from the upload time and the sender; getSizeInfo() turns the
 * byte counts into a short label that depends on the current status.
 */
package com.qihoo.souplugin.bean;

import android.provider.BaseColumns;
import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTransferBean implements Serializable {
    /**
     * The statements use the outer TAB_NAME; the create statement adds the table only when it does
     * not already exist.
     */
    public static class DDL {
        /**
         * Column order and names here must stay in step with the names in Columns.
         */
        public static final String CREATER = "create table if not exists " + TAB_NAME + " (_id integer primary key autoincrement, " + //
                "uid text, name text not null, time integer, path text, " + //
                "type integer, sender integer, size integer, status integer, fid integer, url text, turl text, " + //
                "expiretime text, uploadtime text, expired integer)";
        public static final String DROP = "drop table if exists " + TAB_NAME;
        public static final String CLEAR = "delete from " + TAB_NAME;
    }

    /**
     * Inherits the _id column name from BaseColumns, which matches the autoincrement key in the
     * create statement.
     */
    public static class Columns implements BaseColumns {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String TIME = "time";
        public static final String PATH = "path";
        public static final String TYPE = "type";
        /**
         * The field is called FROM but maps to the "sender" column, since that is the name the
         * create statement uses.
         */
        public static final String FROM = "sender";
        public static final String SIZE = "size";
        public static final String STATUS = "status";
        public static final String FID = "fid";
        public static final String URL = "url";
        public static final String TURL = "turl";
        public static final String EXPIRETIME = "expiretime";//文件过期时间
        public static final String UPLOADTIME = "uploadtime";//文件上传时间
        public static final String EXPIRED = "expired";

    }

    public static final String TAB_NAME = "filetransfer";

    /**
     * Codes stored in the type column; the isPhoto, isFile and isText checks compare against them.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_OTHER = 3;
    /**
     * Codes stored in the sender column; any value other than FROM_PC is labelled as coming from a
     * phone in the info text.
     */
    public static final int FROM_PC = 0;
    public static final int FROM_ANDROID = 1;
    public static final int FROM_IOS = 2;
    /**
     * Codes stored in the status column; getSizeInfo() picks its format from the error,
     * downloading and uploading codes.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_UPLOADED = 3;
    public static final int STATUS_UPLOADING = 4;
    public static final int STATUS_ERROR = 5;
    public static final int STATUS_DELETE = 6;

    public int mId;
    public String mPath;
    public long mTime;
    public String mName;
    public int mType;
    public int mFrom;
    public long mSize;
    public String mUrl;
    public String mThumbnailUrl;
    public int mStatus;
    public String mInfo;
    /**
     * Bytes transferred so far; getSizeInfo() shows it only while the status is downloading or
     * uploading.
     */
    public int mCurrentSize;
    public boolean mChecked;
    public String mExpireTime;
    public String mUploadTime;
    public int mExpired; //0：没有过期，非0：已经过期

    /**
     * Copies the row values as given and derives mInfo for display.
     */
    public FileTransferBean(String name, long time, String path, int type, int from, long size, int id, String uploadTime, String expireTime, int status, String url, String thumbnailUrl, int expired) {
        mName = name;
        mTime = time;
        mPath = path;
        mType = type;
        mFrom = from;
        mSize = size;
        mId = id;
        mUploadTime = uploadTime;
        mExpireTime = expireTime;
        mStatus = status;
        mUrl = url;
        mThumbnailUrl = thumbnailUrl;
        mExpired = expired;
        // Only FROM_PC gets the PC label; Android, iOS and any unknown code get the phone label.
        String phoneType = (from == FROM_PC ? "来自PC" : "来自手机");
        // With no upload time, mInfo falls back to mTime formatted with a trailing space before
        // the sender label; otherwise the stored upload string is used as is, joined by a space.
        if (TextUtils.isEmpty(mUploadTime))
            mInfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(time)) + phoneType;
        else mInfo = uploadTime + " " + phoneType;
    }

    /**
     * Below 1024 gives bytes, below 1024*1024 gives whole kilobytes (2048 gives "2K"), and above
     * that gives megabytes with one digit taken from the remainder divided by 102400 (1572864
     * gives 1, remainder 524288, digit 5, so "1.5M").
     */
    private String getSizeInfo(long size) {
        return (size < 1024 ? Long.toString(size) + "B" : (size < 1024 * 1024 ? Long.toString(size / 1024) + "K" : Long.toString(size / (1024 * 1024)) + "." + Long.toString(size % (1024 * 1024) / (1024 * 100)) + "M"));
    }

    /**
     * Returns a styled Spanned with a red retry prefix on error, a "current/total" String while
     * transferring, and the plain total otherwise, which is why the return type is Object.
     */
    public Object getSizeInfo() {
        if (isError()) return Html.fromHtml("<font color='#FA4242'>重试</font>/" + getSizeInfo(mSize));
        else if (isDownloading() || isUploading()) return getSizeInfo(mCurrentSize) + "/" + getSizeInfo(mSize);
        return getSizeInfo(mSize);
    }

    public boolean isFromPC() {
        return mFrom == FROM_PC;
    }

    public boolean isFromPhone() {
        // Only the Android and iOS codes count; an unknown sender code is neither from the PC nor
        // from a phone.
        return (mFrom == FROM_ANDROID || mFrom == FROM_IOS);
    }

    public boolean isUploaded() {
        return mStatus == STATUS_UPLOADED;
    }

    public boolean isUploading() {
        return mStatus == STATUS_UPLOADING;
    }

    public boolean isDownloading() {
        return mStatus == STATUS_DOWNLOADING;
    }

    public boolean isDownloaded() {
        return mStatus == STATUS_DOWNLOADED;
    }

    public boolean isDeleted() {
        return mStatus == STATUS_DELETE;
    }

    public boolean isExpired() {
        return mExpired != 0;
    }

    public boolean isError() {
        return mStatus == STATUS_ERROR;
    }

    public boolean isPhoto() {
        return mType == TYPE_PHOTO;
    }

    public boolean isText() {
        return mType == TYPE_TEXT;
    }

    public boolean isFile() {
        return mType == TYPE_FILE;
    }
}
