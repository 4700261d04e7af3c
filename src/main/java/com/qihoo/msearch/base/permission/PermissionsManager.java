/*
 * Keeps one shared AuthGuider behind a process-wide singleton, so initAuthGuider must run with a
 * Context before requestPermission or needOpenPermmisionDlg do anything. When AuthGuider reports
 * an item as supported, requestPermission asks through the ROM call. Otherwise it queries the
 * item's status and opens the guide page only for statuses other than 0, 1, 4 and 6.
 * needOpenPermmisionDlg applies the same status checks to tell callers whether to show a dialog.
 * releaseAuthGuider drops the instance, so a later initAuthGuider builds a new one.
 */
package com.qihoo.msearch.base.permission;

import android.content.Context;
import android.util.Log;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;

import java.util.List;

public class PermissionsManager {

    private static final int MY_PERMISSIONS_REQUEST = 201;
    private static final int MY_PERMISSIONS_MULTIPLE_REQUEST = 202;
    private AuthGuider authGuider;

    private static volatile PermissionsManager mPermissionsManager;

    /**
     * Synchronized, so two threads making the first call cannot each create an instance.
     */
    public static synchronized PermissionsManager getInstance() {
        if (mPermissionsManager == null) {
            mPermissionsManager = new PermissionsManager();
        }
        return mPermissionsManager;
    }
    /**
     * Builds the guider only once, so later calls keep the first Context even if a different one
     * is passed. If the constructor throws, the trace is printed and authGuider stays null, so
     * requests then do nothing.
     */
    public void initAuthGuider(Context activity) {
        try {
            if (authGuider == null) {

                /**
                 *
                 * 引导页面加载的弹窗，这里全部写null
                 */
                authGuider = new AuthGuider(activity, false, null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseAuthGuider() {
        if (authGuider != null) {
            authGuider = null;
        }
    }

    public AuthGuider getAuthGuider() {
        try {
            return authGuider;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param authItem
     */
    public void requestPermission(int authItem) {
        try {

            // If initAuthGuider has not run, this only prints a message and no request is made.
            if (authGuider != null) {
                boolean isSupport = AuthGuider.isRequestAuthSupported(authItem);
                if (isSupport) {
                    // Both request paths set the item's status to true before asking.
                    authGuider.setAuthStatus(authItem, true);
                    // 调用ROM接口
                    authGuider.requestAuthForUI(authItem);
                } else {
                    int status = authGuider.queryAuthStatus(authItem);
                    // Example: status 6 is skipped here, matching the -1 that
                    // needOpenPermmisionDlg returns for it; status 2 sets the flag and opens the
                    // guide page.
                    if (status != 0 && status != 1 && status != 4 && status != 6) {
                        authGuider.setAuthStatus(authItem, true);
                        // 如果不支持function call请求授权，再跳到授权里面
                        authGuider.startAuthGuide(authItem);
                    }
                }
            } else {
                System.out.println("authGuider is null!");
            }

        } catch (Exception e) {
            // Exceptions from AuthGuider are logged and swallowed, so the caller gets no failure
            // signal.
            Log.e("TAG", e.getMessage(), e);
        }
    }

    /**
     * @param authItem
     * @return 0没有权限弹窗 1有权限弹窗 -1不再询问就不要弹了
     */
    public int needOpenPermmisionDlg(int authItem) {
        // With no guider this returns 0, the same answer as a status that needs no dialog.
        if (authGuider != null) {
            boolean isSupport = AuthGuider.isRequestAuthSupported(authItem);
            if (isSupport) {
                return 1;
            } else {
                int status = authGuider.queryAuthStatus(authItem);
                if (status == 0 || status == 1 || status == 4) {
                    return 0;
                } else if (status == 6) {
                    return -1;
                } else {
                    return 1;
                }

            }
        }
        return 0;
    }

    /**
     * 有多个权限申请，需要注意一起的场景.
     */
    public interface OnGrantedMulListener{
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

    public interface OnGrantedListener{
        void onGranted(String permission);

        void onDenied(String permission);
    }

}
