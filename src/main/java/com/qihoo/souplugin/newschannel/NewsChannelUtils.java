/*
 * Keeps the news channel list as a JSON array under one preference key, seeded on first read from
 * the bundled asset conf/news_channels sorted by sequence. getChannelData and getOtherChannelData
 * both go through getAllChannelData and then filter by is_show: 1 for the user's shown channels, 0
 * for the rest. resetChannelData moves one channel within that cached list, saves it back, sets a
 * change flag and posts an update event. updateChannel and findChannel merge a fresh channel list
 * into the user's list by key, and equalLists compares two lists field by field.
 * requestChannelData only hands the raw response to the caller's listener.
 */
package com.qihoo.souplugin.newschannel;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.SharePreferenceHelper;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.common.http.MSearchStringRequest;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin.json.ChannelEntity;
import com.qihoo.souplugin.properties.UrlConfig;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NewsChannelUtils {

    /**
     * Preference key under which the full ordered channel list is stored as JSON; every read and
     * write of the list in this class goes through it.
     */
    public final String NEWS_CHANNEL_CACHE = "newschannelcache";

    public final String GET_NEWSDATA_DATE = "newschanneltime";
    /**
     * Preference key that resetChannelData sets to true whenever it rearranges the list.
     */
    public final String IS_CHANGE_CHANNEL = "ischangechannel";
    public final String CHANNEL_KEY = "c_key";
    public static NewsChannelUtils mNewsChannelUtils;

    /**
     * Created on the first call and reused afterwards; the field is public and static, so it can
     * also be replaced directly.
     */
    public static NewsChannelUtils getInstance() {
        if (mNewsChannelUtils == null) {
            mNewsChannelUtils = new NewsChannelUtils();
        }
        return mNewsChannelUtils;
    }

    /**
     * Issues a GET for the channel list URL built with an empty sqid and queues it on the shared
     * HttpManager queue. The response string goes to the caller's listener without being parsed or
     * cached, and a failure is only printed.
     */
    public void requestChannelData(final Response.Listener<String> listener) {
        String sqid = "";
        String url = UrlConfig.getChannelListData(sqid);
        Log.d("channel", "defaultChannels url :" + url);
        MSearchStringRequest stringRequest = new MSearchStringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        HttpManager.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 获取全部频道
     */
    public ArrayList<ChannelEntity> getAllChannelData() {
        ArrayList<ChannelEntity> channelEntities = new ArrayList<ChannelEntity>();
        try {
            Gson gson = new Gson();
            // A non-empty cached value wins and is parsed as is, without sorting, so the stored
            // order, including any user reordering, is kept.
            if (!TextUtils.isEmpty(SharePreferenceHelper.load(NEWS_CHANNEL_CACHE, ""))) {
                String channelJson = SharePreferenceHelper.load(NEWS_CHANNEL_CACHE, "");
                if (!TextUtils.isEmpty(channelJson)) {
                    channelEntities = gson.fromJson(channelJson,
                            new TypeToken<ArrayList<ChannelEntity>>() {
                            }.getType());
                }
            } else {
                // First read: the bundled asset is parsed, sorted by sequence and written to the
                // cache, so later calls take the branch above. An empty asset leaves the list
                // empty, which is saved as "[]".
                String channelJson = new FileSaver(AppGlobal.getBaseApplication()).loadStringFromAssets("conf/news_channels");
                if (!TextUtils.isEmpty(channelJson)) {
                    channelEntities = gson.fromJson(channelJson,
                            new TypeToken<ArrayList<ChannelEntity>>() {
                            }.getType());
                }
                sort(channelEntities);
                channelJson = gson.toJson(channelEntities);
                SharePreferenceHelper.save(NEWS_CHANNEL_CACHE, channelJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelEntities;
    }

    /**
     * 获取我的频道数据
     */
    public ArrayList<ChannelEntity> getChannelData() {
        // Keeps only entries with is_show equal to 1, in cache order; getOtherChannelData takes
        // those equal to 0, so any other value lands in neither list.
        ArrayList<ChannelEntity> channelEntities = getAllChannelData();
        ArrayList<ChannelEntity> myChannelEntities = new ArrayList<ChannelEntity>();

        try {
            for (int i = 0; i < channelEntities.size(); i++) {
                ChannelEntity entity = channelEntities.get(i);
                if (entity.getIs_show() == 1) {
                    myChannelEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myChannelEntities;
    }

    /**
     * 修改APP频道数据
     * @param fromEntity 你要保存的频道
     *                   fromEntity是你要保存的频道
     *                   toEntity是你要保存到的位置
     */
    public void resetChannelData(ChannelEntity fromEntity, ChannelEntity toEntity, boolean addfoot) {
        // A null fromEntity does nothing at all: no flag, no save and no event.
        if (fromEntity != null) {

            SharePreferenceHelper.save(IS_CHANGE_CHANNEL, true);
            ArrayList<ChannelEntity> channelEntities = getAllChannelData();
            try {
                // Defaults to the list size so that, if fromEntity's key is not in the list, the
                // fallback insert below appends it. Only the first entry with that key is removed.
                int removedAt = channelEntities.size();
                for (int j = 0; j < channelEntities.size(); j++) {
                    if (channelEntities.get(j).getC().equals(fromEntity.getC())) {
                        removedAt = j;
                        channelEntities.remove(channelEntities.get(j));
                        Log.d("channel", "defaultChannels .remove:");
                        break;
                    }
                }
                if (toEntity == null) {
                    Log.d("channel", "defaultChannels nukk:");
                    channelEntities.add(channelEntities.size(), fromEntity);
                } else {
                    // The loop does not break, so i ends at the last entry whose key matches the
                    // target. Example: for [A,B,C,D], moving A onto C leaves [B,C,D] after removal
                    // with i = 1, giving [B,A,C,D], or [B,C,A,D] with addfoot.
                    int i = -1;
                    for (int j = 0; j < channelEntities.size(); j++) {
                        if (toEntity.getC().equals(channelEntities.get(j).getC())) {
                            i = j;
                        }
                    }
                    Log.d("channel", "defaultChannels toEntity:" + toEntity.getName() + i);
                    // If the target is not found, fromEntity goes back where it was removed
                    // from. addfoot puts it after the target; i +
                    // 1 can equal size, which add() accepts.
                    if (i > -1 && i <= channelEntities.size()) {
                        if(addfoot){
                            i++;
                        }
                        // The passed fromEntity object is what gets stored, so its own field
                        // values, such as is_show, replace those of the removed cached entry.
                        channelEntities.add(i, fromEntity);
                    } else {
                        channelEntities.add(removedAt, fromEntity);
                    }
                }
                Gson gson = new Gson();
                String otherChannelsString = gson.toJson(channelEntities);
                SharePreferenceHelper.save(NEWS_CHANNEL_CACHE, otherChannelsString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted outside the try, so listeners are notified even if the rearrangement threw.
            QEventBus.getEventBus().post(
                    new ApplicationEvents.UpdateNewsChannel());
        }
    }

    /**
     * 获取除去我的频道以外的数据
     */
    public ArrayList<ChannelEntity> getOtherChannelData() {
        ArrayList<ChannelEntity> channelEntities = getAllChannelData();
        ArrayList<ChannelEntity> otherChannelEntities = new ArrayList<ChannelEntity>();
        try {
            for (int i = 0; i < channelEntities.size(); i++) {
                ChannelEntity entity = channelEntities.get(i);
                if (entity.getIs_show() == 0) {
                    otherChannelEntities.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otherChannelEntities;
    }


    /**
     * Merges by key into userChannel in place and returns it; when userChannel is null, newChannel
     * is returned untouched. In the first pass, a new channel that is already present renames the
     * user entry, otherwise it is inserted at the same index it has in newChannel. In the second
     * pass, user entries whose key is absent from newChannel are dropped. Example: user [a,b,x]
     * and new [a,c,b] give [a,c,b,x] after the first pass and [a,c,b] after the second.
     */
    public ArrayList<ChannelEntity> updateChannel(ArrayList<ChannelEntity> userChannel, ArrayList<ChannelEntity> newChannel) {
        if (userChannel != null) {
            try {
                for (int i = 0; i < newChannel.size(); i++) {
                    if (newChannel.get(i) == null) {
                        continue;
                    }
                    if (!findChannel(newChannel.get(i), userChannel, true)) {
                        userChannel.add(i, newChannel.get(i));
                    }
                }

                for (int i = 0; i < userChannel.size(); i++) {
                    if (userChannel.get(i) == null) {
                        continue;
                    }
                    if (!findChannel(userChannel.get(i), newChannel, false)) {
                        userChannel.remove(i);
                        // 删除后下一个元素移到当前位置，需重新检查
                        i--;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return userChannel;
        }
        return newChannel;
    }

    /**
     * Searches channelList for srcChannel's key, ignoring case and skipping null entries; with
     * update true, the matching list entry takes srcChannel's name. An empty or null key counts as
     * found, so updateChannel never inserts or removes such channels. Any exception yields false.
     */
    public boolean findChannel(ChannelEntity srcChannel, ArrayList<ChannelEntity> channelList, boolean update) {
        try {
            if (TextUtils.isEmpty(srcChannel.getC())) {
                return true;
            }
            for (int j = 0; j < channelList.size(); j++) {
                ChannelEntity channel = channelList.get(j);
                if (channel == null) {
                    continue;
                }
                if (srcChannel.getC().equalsIgnoreCase(channel.getC())) {
                    if (update) {
                        channel.setName(srcChannel.getName());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 对频道进行重新排序
     */
    public void sort(ArrayList<ChannelEntity> targetList) {
        try {
            // Sorts in place by ascending sequence; Collections.sort is stable, so entries with
            // equal sequences keep their previous relative order.
            Collections.sort(targetList, new Comparator<ChannelEntity>() {
                @Override
                public int compare(ChannelEntity o1, ChannelEntity o2) {
                    Collator instance = Collator.getInstance(Locale.CHINA);
                    long sequence1 = o1.getSequence();
                    long sequence2 = o2.getSequence();
                    return (int) (sequence1 - sequence2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equal when both lists are null, or when their sizes match and every position has the same
     * key, name, is_show and is_fix. Order matters, two empty lists compare equal, and one null
     * list or differing sizes give false.
     */
    public boolean equalLists(ArrayList<ChannelEntity> one, ArrayList<ChannelEntity> two) {
        boolean same = true;
        if (one == null && two == null) {
            same = true;
        } else if ((one == null && two != null) || (one != null && two == null)
                || (one.size() != two.size())) {
            same = false;
        } else if (one.size() == two.size()) {
            // The checks chain through same, so a mismatch in any field fails that position, and
            // the loop stops at the first failing position.
            for (int i = 0; i < one.size(); i++) {
                same = one.get(i).getC().equals(two.get(i).getC());
                if (same && one.get(i).getName().equals(two.get(i).getName())) {
                    same = true;
                } else {
                    same = false;
                }
                if (same && (one.get(i).getIs_show() == two.get(i).getIs_show())) {
                    same = true;
                } else {
                    same = false;
                }
                if (same && (one.get(i).getIs_fix() == two.get(i).getIs_fix())) {
                    same = true;
                } else {
                    same = false;
                }
                if (!same) {
                    break;
                }
            }
        }
        return same;
    }
}
