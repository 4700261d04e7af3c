/*
 * Lists running app processes. When the platform declares the REAL_GET_TASKS permission, it runs
 * "ps" through ShellUtils and parses each output line into a RunningAppProcessInfo, using UidUtils
 * to map the user column to a uid and a package list. Otherwise it asks ActivityManager directly.
 * Parsed entries get a fixed importance of 200.
 */
package com.norbelix.alliance.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessHelper {

    private static final String TAG = ProcessHelper.class.getSimpleName();

    /**
     * Returns false when Manifest.permission has a REAL_GET_TASKS field, and true when that lookup
     * fails for any reason.
     */
    public static boolean isAmAvailable() {
	try {
	    Manifest.permission.class.getDeclaredField("REAL_GET_TASKS");
	    return false;
	} catch (NoSuchFieldException e) {

	} catch (Throwable t) {

	}
	return true;
    }

    public static final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
	List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
	if (!isAmAvailable()) {
	    try {
		appProcesses = getRunningAppProcessesEx(context);
	    } catch (Throwable t) {

	    }
	} else {
	    ActivityManager sAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    appProcesses = sAM.getRunningAppProcesses();
	}
	return appProcesses;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesEx(Context mContext) {
	List<ActivityManager.RunningAppProcessInfo> appProcs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	ShellUtils.Result result = ShellUtils.execCommand("ps");
	// The first line of ps output is the column header and is dropped. Output with fewer than two
	// lines gives an empty list.
	if (result.returnCode >= 0) {
	    List<String> psLines = result.getLines();
	    if (psLines.size() >= 2) {
		psLines.remove(0);
		for (String line : psLines) {
		    ActivityManager.RunningAppProcessInfo pInfo = makeInfoByLine(mContext, line);
		    if (pInfo != null) {
			appProcs.add(pInfo);
		    }
		}
	    }
	}
	return appProcs;
    }

    private static ActivityManager.RunningAppProcessInfo makeInfoByLine(Context mContext, String line) {
	ActivityManager.RunningAppProcessInfo pInfo = null;
	// pos[1] ends the user column and starts the PID, pos[2] ends the PID, and pos[8] starts the
	// ninth column, which is taken as the process name through the end of the line. For "u0_a12
	// 1234 ...", the user is "u0_a12" and the PID is 1234. A line with fewer than nine columns
	// leaves pos[8] at 0, so the whole line becomes the name.
	int[] pos = getPsLinePos(line);
	String user = line.substring(0, pos[1]).trim();
	String processName = line.substring(pos[8]);
	if (isValid(user, processName)) {
	    int uid = UidUtils.getUidByName(user);
	    // Users that UidUtils cannot map (it returns -1) are dropped.
	    if (uid != -1) {
		pInfo = new ActivityManager.RunningAppProcessInfo();
		pInfo.uid = uid;
		pInfo.pid = Integer.parseInt(line.substring(pos[1], pos[2]).trim());
		try {
		    pInfo.pkgList = UidUtils.getPkgByUid(mContext, uid);
		} catch (Throwable t) {

		}
		pInfo.processName = processName;
		int importance = 200;
		pInfo.importance = importance;
	    }
	}
	return pInfo;
    }

    private static boolean isValid(String user, String processName) {
	boolean valid = false;
	// Users starting with u0_, u1_ or app_ are always accepted. Any other user, including
	// "system", needs a process name that has a '.' and no '/'. For "system", a name containing
	// "system_" is also rejected.
	if (user.startsWith("u0_") || user.startsWith("u1_") || user.startsWith("app_")) {
	    valid = true;
	} else if (TextUtils.equals(user, "system")) {
	    if (!(processName.contains("/") || processName.contains("system_"))) {
		valid = processName.contains(".");
	    }
	} else {
	    if (!processName.contains("/")) {
		valid = processName.contains(".");
	    }
	}
	return valid;
    }

    private static int[] getPsLinePos(String info) {
	// Records where each of the first nine columns starts: pos[0] is 0, and each later entry is an
	// index where a non-space character follows a space (char 32). Scanning stops once nine starts
	// are found.
	int[] pos = new int[9];
	int k = 0;
	pos[k++] = 0;
	int size = info.length();
	char last = 20;
	char curr;
	for (int i = 1; i < size; i++) {
	    last = info.charAt(i - 1);
	    curr = info.charAt(i);
	    if (k >= pos.length)
		break;
	    if (last == 32 && curr != 32) {
		pos[k++] = i;
	    }
	}
	return pos;
    }

    private static int getImportance(int oomScoreAdj) {
	int importance = 200;
	return importance;
    }
}
