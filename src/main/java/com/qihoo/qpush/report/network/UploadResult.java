package com.qihoo.qpush.report.network;

/** The outcome of one Uploader.upload: success, or the error that NetworkReporter keeps for the next header. */
final class UploadResult {
    private final boolean success;
    private final String error;

    UploadResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    boolean isSuccess() {
        return success;
    }

    String getError() {
        return error;
    }
}
