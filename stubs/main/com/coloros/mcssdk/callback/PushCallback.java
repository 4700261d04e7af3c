/*
 * Stand-in for com.coloros.mcssdk.callback.PushCallback of the OPPO push SDK (not served by any
 * registry): the results the OPPO push service reports to the app.
 */
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onGetAliases(int responseCode, List<SubscribeResult> aliases);

    void onGetNotificationStatus(int responseCode, int status);

    void onGetPushStatus(int responseCode, int status);

    void onGetTags(int responseCode, List<SubscribeResult> tags);

    void onGetUserAccounts(int responseCode, List<SubscribeResult> accounts);

    void onRegister(int responseCode, String token);

    void onSetAliases(int responseCode, List<SubscribeResult> aliases);

    void onSetPushTime(int responseCode, String pushTime);

    void onSetTags(int responseCode, List<SubscribeResult> tags);

    void onSetUserAccounts(int responseCode, List<SubscribeResult> accounts);

    void onUnRegister(int responseCode);

    void onUnsetAliases(int responseCode, List<SubscribeResult> aliases);

    void onUnsetTags(int responseCode, List<SubscribeResult> tags);

    void onUnsetUserAccounts(int responseCode, List<SubscribeResult> accounts);
}
