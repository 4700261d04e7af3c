package com.galmerel.module.share;

import android.app.Activity;

import com.galmerel.module.share.info.ShareEntity;
import com.galmerel.module.share.way.BaseShareWay;
import com.galmerel.module.share.way.CopylinkShareImpl;
import com.galmerel.module.share.way.MoreShareImpl;
import com.galmerel.module.share.way.SinaShareImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share ways of the dialog, one per medium of Setting and in its order, so that the
 * dialog's i-th way matches the i-th payload of AbsWarpTemplateShare.getListInfo.
 */
public class ShareManager {

    public static List<BaseShareWay> getShareWay(Activity activity) {
        List<BaseShareWay> ways = new ArrayList<>();
        for (ShareEntity.SHARE_MEDIA media : Setting.getInstance().getShareMedia()) {
            BaseShareWay way = createWay(activity, media);
            if (way != null) {
                ways.add(way);
            }
        }
        return ways;
    }

    /** An image has no link to copy: the copy-link way is left out. */
    public static List<BaseShareWay> getImageWay(Activity activity) {
        List<BaseShareWay> ways = new ArrayList<>();
        for (BaseShareWay way : getShareWay(activity)) {
            if (!(way instanceof CopylinkShareImpl)) {
                ways.add(way);
            }
        }
        return ways;
    }

    private static BaseShareWay createWay(Activity activity, ShareEntity.SHARE_MEDIA media) {
        switch (media) {
            case SINA:
                return new SinaShareImpl(activity, R.drawable.share_sina, activity.getString(R.string.title_share_sina));
            case COPYLINK:
                return new CopylinkShareImpl(activity, R.drawable.share_copylink, activity.getString(R.string.title_share_copylink));
            case MORE:
                return new MoreShareImpl(activity, R.drawable.share_more, activity.getString(R.string.title_share_more));
            default:
                return null;
        }
    }
}
