package com.qihoo.msearch.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseArray;
import android.app.Application;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map's prompts: one prompt of a type on screen at a time, and their buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromptDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // a new test is a new process: a notice that an earlier test's app left up goes
        ((SparseArray<?>) ReflectionHelpers.getStaticField(MainBaseDialog.class, "SHOWING")).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppGlobal.setApp(activity.getApplication());
    }

    @Test
    public void oneNoticeAtATime() {
        ShortCutDialog shortcut = new ShortCutDialog(activity);
        CallSettingDialog callSetting = new CallSettingDialog(activity);
        shortcut.show();
        callSetting.show();
        assertTrue(shortcut.isShowing());
        assertFalse(callSetting.isShowing());
        assertEquals(shortcut, MainBaseDialog.getShowingDialog(MainBaseDialog.TYPE_NOTICE_DIALOG));

        // A dialog of no type is not held back.
        final boolean[] ok = {false};
        CommonDialog common = new CommonDialog(activity, new CommonDialog.OnOkCallback() {
            @Override
            public void onClick() {
                ok[0] = true;
            }
        }, null);
        common.show();
        assertTrue(common.isShowing());
        common.findViewById(R.id.btn_ok).performClick();
        assertTrue(ok[0]);
        assertFalse(common.isShowing());

        shortcut.dismiss();
        callSetting.show();
        assertTrue(callSetting.isShowing());

        // A notice left up on a screen that is gone does not hold back the next screen's.
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        CallSettingDialog fresh = new CallSettingDialog(next);
        fresh.show();
        assertTrue(fresh.isShowing());
        fresh.dismiss();
    }

    @Test
    public void shortcutPromptRemembersTheChoice() {
        ShortCutDialog shortcut = new ShortCutDialog(activity);
        shortcut.show();
        TextView confirm = (TextView) shortcut.findViewById(R.id.notice_dialog_btn);
        shortcut.findViewById(R.id.shortcut_cbx).performClick();
        assertEquals("不再提醒", confirm.getText().toString());
        assertFalse(SpUtils.getBoolean("prefs_short_cut", "mapShortcutCbxChecked", true));
        confirm.performClick();
        assertTrue(SpUtils.getBoolean("prefs_short_cut", "isShortcutChecked", false));
        assertFalse(shortcut.isShowing());
    }
}
