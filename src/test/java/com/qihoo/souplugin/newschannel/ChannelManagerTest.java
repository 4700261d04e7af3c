package com.qihoo.souplugin.newschannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.ThisMachine;
import com.qihoo.souplugin.json.ChannelEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The channel manager: the user's channels and the others, adding one, moving one, opening one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelManagerTest {
    @Before
    public void setUp() throws Exception {
        ThisMachine.pointServersHere();
        AppGlobal.setApp(RuntimeEnvironment.getApplication());
    }

    private static List<String> keys(List<ChannelEntity> channels) {
        List<String> keys = new ArrayList<>();
        for (ChannelEntity channel : channels) {
            keys.add(channel.getC());
        }
        return keys;
    }

    private static List<String> myChannels() {
        return keys(NewsChannelUtils.getInstance().getChannelData());
    }

    @Test
    public void aTappedChannelIsAddedAndAMyChannelOpensAsTheResult() {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recy);
        assertEquals("[youlike, local, video, ent, tech]", myChannels().toString());
        assertEquals("[sports, finance, auto]", keys(NewsChannelUtils.getInstance().getOtherChannelData()).toString());
        assertEquals(10, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[youlike, local, video, ent, tech, sports]", myChannels().toString());
        assertEquals("[finance, auto]", keys(NewsChannelUtils.getInstance().getOtherChannelData()).toString());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(0x19, shadowOf(activity).getResultCode());
        assertEquals("video", shadowOf(activity).getResultIntent().getStringExtra("c_key"));
    }

    @Test
    public void aDragMovesTheChannelButNotAFixedOne() {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        ChannelAdapter adapter = (ChannelAdapter) ((RecyclerView) activity.findViewById(R.id.recy)).getAdapter();

        adapter.onItemMove(1, 2);
        assertEquals("[youlike, local, video, ent, tech]", myChannels().toString());

        adapter.onItemMove(2, 4);
        assertEquals("[youlike, video, ent, local, tech]", myChannels().toString());
    }
}
