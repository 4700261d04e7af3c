package com.qihoo.qpush.report.network;

import android.content.Context;

/**
 * One upload protocol of NetworkReporter; its id is a digit of the report config's protocol list
 * (GlobalConfig.getReportProtocol).
 */
interface Uploader {
    int getId();

    UploadResult upload(Context context, String postData);
}
