package com.qihoo360.sso.extra;

import android.content.Context;

import com.qihoo360.sso.utils.CertUtils;

import java.util.Arrays;

/**
 * Checks an app's signature for SSO: an app signed with the same keys as this app is one of the
 * family that shares accounts and gets every right; any other app gets none.
 */
public class SignatureParser {

    private final String mPackageName;
    private AppPermissionInfo mPermission;

    public SignatureParser(String packageName) {
        mPackageName = packageName;
    }

    public boolean verify(Context context) {
        String[] own = CertUtils.getPublicKeys(context, context.getPackageName());
        String[] other = CertUtils.getPublicKeys(context, mPackageName);
        boolean verified = own != null && other != null && own.length > 0
                && Arrays.asList(own).containsAll(Arrays.asList(other))
                && Arrays.asList(other).containsAll(Arrays.asList(own));
        mPermission = verified
                ? new AppPermissionInfo(mPackageName.hashCode(), AppPermissionInfo.FLAGS_ALL, 0, null)
                : AppPermissionInfo.createInvalidPermission(mPackageName);
        return verified;
    }

    /** The rights found by verify(); none before it. */
    public AppPermissionInfo getAppPermissionInfo() {
        return mPermission == null ? AppPermissionInfo.createInvalidPermission(mPackageName) : mPermission;
    }
}
