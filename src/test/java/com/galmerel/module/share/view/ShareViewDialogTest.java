package com.galmerel.module.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.galmerel.module.share.R;
import com.galmerel.module.share.info.IShareInfo;
import com.galmerel.module.share.info.ShareEntity;
import com.galmerel.module.share.info.SimpleShare;
import com.galmerel.module.share.templet.AbsWarpTemplateShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Share dialog: lists the share ways and shares the payload through the one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareViewDialogTest {

    private static AbsWarpTemplateShare<Object> payload(Activity activity, final ShareEntity entity) {
        return new AbsWarpTemplateShare<Object>(activity) {
            @Override public IShareInfo warpSinaInfo() { return new SimpleShare(entity); }
            @Override public IShareInfo warpWechatInfo() { return new SimpleShare(entity); }
            @Override public IShareInfo warpQQInfo() { return new SimpleShare(entity); }
            @Override public IShareInfo warpMessageInfo() { return new SimpleShare(entity); }
        };
    }

    private static ShareViewDialog show(Activity activity, ShareEntity entity) {
        ShareViewDialog dialog = new ShareViewDialog(activity, "分享");
        dialog.setShareInfo(payload(activity, entity));
        dialog.setShareType(entity.mType);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareEntity entity = new ShareEntity();
        entity.mTitle = "Parking";
        entity.mShareUrl = "https://map.example/p/1";
        ShareViewDialog dialog = show(activity, entity);

        GridView grid = dialog.findViewById(R.id.gv_share);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_share_copylink),
                ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        click(grid, 1);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://map.example/p/1", clipboard.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imageHasNoLinkToCopyAndWeiboNeedsItsApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareEntity entity = new ShareEntity();
        entity.mType = ShareEntity.SHARE_TYPE.IMAGE;
        entity.mImgUrl = "https://map.example/shot.png";
        ShareViewDialog dialog = show(activity, entity);

        GridView grid = dialog.findViewById(R.id.gv_share);
        assertEquals(2, grid.getAdapter().getCount());
        click(grid, 0);
        assertEquals(activity.getString(R.string.share_weibo_not_install), ShadowToast.getTextOfLatestToast());
    }
}
