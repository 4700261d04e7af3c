/*
 * Stores a map app's per-user lists (search history, route history, home and company shortcuts,
 * favorites, parking records, frequent places and panel places) as Gson JSON strings under
 * separate keys of one private SharedPreferences file. Every mutating method follows the same
 * cycle: read and deserialize the whole list from its key, change it in memory, serialize it back
 * and apply(). init(Context) must run before getHistoryManager() returns a usable instance,
 * because the preferences and the shared editor are only created there. When LoginUtils reports a
 * non-empty lastAccountName, search, route and shortcut changes are also sent through FavoriteSyn,
 * and the 20-entry caps on search and route history are skipped.
 */
package com.qihoo.msearch.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.utils.BoundedLinkedList;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.quc.LoginUtils;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HistoryManager {

    /**
     * Cap applied only while lastAccountName is empty: to the whole search list, and to each route
     * type separately.
     */
    private static final int MAX_SIZE = 20;
    private static final String KEY_PREF = "map_plugin_history";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_ROUTINE_HISTORY = "routine_history";
    private static final String KEY_BUS_HOME_ITEMS = "bus_home_items";
    private static final String KEY_BUS_COMPANY_ITEMS = "bus_company_items";
    private static final String KEY_SHORT_CUT_ITEMS = "short_cut_items";
    /**
     * Stored data is looked up by this exact string, so changing it would leave favorites already
     * written under it unread.
     */
    private static final String KEY_FAVORITES_ITEMS = "fovorites_items";
    private static final String KEY_PARKING_HISTORY_ITEMS = "parking_history_items";
    private static final String KEY_OFTEN_ITEMS = "often_items";
    private static final String KEY_PANEL_OFTEN_ITEMS = "home_often_items";

    /**
     * Both are set only in initInternal; every write in this class goes through the one shared
     * editor and is applied immediately, so there are no pending batched edits.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Replaced by each init call; stays null until the first one.
     */
    private static HistoryManager historyManager;

    /**
     * Each call builds a fresh instance, so any reference kept from an earlier getHistoryManager()
     * still points at the old object.
     */
    public static void init(Context context) {
        historyManager = new HistoryManager();
        historyManager.initInternal(context);
    }

    /**
     * Returns null if init has not run yet.
     */
    public static HistoryManager getHistoryManager() {
        return historyManager;
    }

    public void initInternal(Context context) {
        sharedPreferences = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Missing key and cleared key both hold an empty string, which Gson parses to null, so both
     * cases return an empty list rather than null. The result is always a BoundedLinkedList, and
     * several callers below cast it to that type, so the concrete class must not change.
     */
    public List<SearchHistoryItem> getSearchHistorItems() {
        List<SearchHistoryItem> list = new BoundedLinkedList<SearchHistoryItem>(1000);
        String json = sharedPreferences.getString(KEY_SEARCH_HISTORY, "");
        List<SearchHistoryItem> itemlist = new Gson().fromJson(json, new TypeToken<ArrayList<SearchHistoryItem>>() {
        }.getType());
        if (itemlist != null) {
            list.addAll(itemlist);
        }
        return list;
    }

    /**
     * Appends to the end with no duplicate check, no cap, no timestamp and no sync; entries named
     * with the fixed label literal are skipped. The passed item's name is edited in place before
     * being stored.
     */
    public void saveSearchHistoryOnly(SearchHistoryItem item) {
        if (!item.poiInfo.name.equals("我的位置") && !item.poiInfo.name.equals("我的位置")) {
            item.poiInfo.name = item.poiInfo.name.replaceAll("\n", "");
            List<SearchHistoryItem> list =  getSearchHistorItems();
            list.add(item);
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_SEARCH_HISTORY, oldjson).apply();
        }
    }

    /**
     * Adds a search entry at the front, or moves an existing equal entry to the front, then
     * reports it to the server when logged in.
     */
    public void saveSearchHistory(SearchHistoryItem item) {
        if (item.poiInfo.name.equals("我的位置") || item.poiInfo.name.equals("我的位置")) {
            return;
        }
        // Newlines are stripped from the caller's object itself, so the caller sees the changed
        // name too.
        item.poiInfo.name = item.poiInfo.name.replaceAll("\n", "");
        item.time = StringUtils.getCurrentTime() + "";
        BoundedLinkedList<SearchHistoryItem> list = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
        // Matching relies on SearchHistoryItem's equals, which decides what counts as a repeat.
        int iExist = list.indexOf(item);
        if (iExist != -1) {
            // The stored match is replaced by the new item, which carries the fresh time; no cap
            // is applied on this path because the list size does not grow.
            updateSearchHistory(iExist, item);
        }else {
            list.addFirst(item);
            // Example: a logged-out user with 20 stored entries adds a new one, the list reaches
            // 21, and removeRange(20, 21) drops the single oldest entry at the tail.
            if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)&& list.size() > MAX_SIZE) {
                list.removeRange(MAX_SIZE, list.size());
            }
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_SEARCH_HISTORY, oldjson).apply();
        }
        //上报查询历史
        if(!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
            // Runs for both new and repeated items, so the server receives an "add" each time the
            // user searches.
            List<MyFavorite.QueryInfo> infolist = MyFavorite.SearchItem_2_QueryInfoList(item);
            String json = new Gson().toJson(infolist);
            // The local write has already been applied, so a failed request leaves local and
            // remote history out of step; failures are only printed.
            FavoriteSyn.Instance().setQueryHistory("add", "poi", json, "", "", new HttpXUtils3.OnCallback(){
                @Override public void onSuccess(String json){
                }

                @Override public void onFailure(String errmsg){
                    System.out.print(errmsg);
                }
            });
        }
    }

    /**
     * Deletes locally first, then sends a matching "delete" when logged in. Only indices below the
     * list size are acted on; larger ones do nothing.
     */
    public void removeSearchHistory(int index) {
        List<SearchHistoryItem> list = getSearchHistorItems();
        if( list.size() > index ){
            // The item is taken before removal because the sync payload is built from it.
            SearchHistoryItem item = list.get( index );
            list.remove( index );

            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_SEARCH_HISTORY, oldjson).apply();
            if(!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
                List<MyFavorite.QueryInfo> infolist = MyFavorite.SearchItem_2_QueryInfoList(item);
                String json = new Gson().toJson(infolist);
                FavoriteSyn.Instance().setQueryHistory("delete", "poi", json, "", "", new HttpXUtils3.OnCallback(){
                    @Override public void onSuccess(String json){
                    }

                    @Override public void onFailure(String errmsg){
                        System.out.print(errmsg);
                    }
                });
            }
        }
    }

    /**
     * Reloads the list rather than reusing the caller's, and puts the passed item, not the stored
     * one, at the front at the given index's expense.
     */
    private void updateSearchHistory(int index, SearchHistoryItem item) {
        BoundedLinkedList<SearchHistoryItem> list = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
        if ( list.size() > index ){
            list.remove( index );
            list.addFirst(item);
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_SEARCH_HISTORY, oldjson).apply();
        }
    }

    /**
     * Unlike the private overload, keeps the stored copy, stamps it with the current time and
     * moves it to the front; nothing is written or sent if no equal entry exists.
     */
    public void updateSearchHistory(SearchHistoryItem item){
        BoundedLinkedList<SearchHistoryItem> list = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
        int iExist = list.indexOf(item);
        if (iExist != -1) {
            SearchHistoryItem find = list.get(iExist);
            find.time = StringUtils.getCurrentTime() + "";
            list.remove(iExist);
            list.addFirst(find);
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_SEARCH_HISTORY, oldjson).apply();
            if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                List<MyFavorite.QueryInfo> infolist = MyFavorite.SearchItem_2_QueryInfoList(find);
                String json = new Gson().toJson(infolist);
                FavoriteSyn.Instance().setQueryHistory("add", "poi", json, "", "", new HttpXUtils3.OnCallback() {
                    @Override
                    public void onSuccess(String json) {
                    }

                    @Override
                    public void onFailure(String errmsg) {
                        System.out.print(errmsg);
                    }
                });
            }
        }
    }

    /**
     * Storing an empty string makes the next read return an empty list.
     */
    public void clearSearchHistory() {
        editor.putString(KEY_SEARCH_HISTORY, "").apply();
    }


    /**
     * Loads route history, normalizing the names of the qidian and zhongdian endpoints that match
     * the fixed label literal. Each stored item is expected to have both endpoints, since their
     * names are read without null checks.
     */
    public List<RoutineHistoryItem> getRoutineHistoryItem() {
        List<RoutineHistoryItem> list = new BoundedLinkedList<RoutineHistoryItem>(1000);
        String json = sharedPreferences.getString(KEY_ROUTINE_HISTORY, "");
        List<RoutineHistoryItem> itemlist = new Gson().fromJson(json, new TypeToken<ArrayList<RoutineHistoryItem>>() {
        }.getType());
        if (itemlist != null) {
            for (RoutineHistoryItem item : itemlist) {
                SearchResult.PoiInfo qidian = item.qidian;
                if ("我的位置".equals(qidian.name) || "我的位置".equals(qidian.name)) {
                    qidian.name = "我的位置";
                }

                SearchResult.PoiInfo zhongdian = item.zhongdian;
                if ("我的位置".equals(zhongdian.name) || "我的位置".equals(zhongdian.name)) {
                    zhongdian.name = "我的位置";
                }
            }
            // The normalized names are only in memory; they reach storage only if a later write
            // serializes this list.
            list.addAll(itemlist);
        }
        return list;
    }

    /**
     * Moves the entry at index to the front unchanged, keeping its stored time; indices at or past
     * the size do nothing.
     */
    public void updateRoutineHistory(int index) {
        BoundedLinkedList<RoutineHistoryItem> list = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();
        if ( list.size() > index ){
            RoutineHistoryItem item = list.get(index);
            list.remove( index);
            list.addFirst(item);

            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_ROUTINE_HISTORY, oldjson).apply();
        }
    }

    /**
     * Appends to the end with no duplicate check, cap or sync; items lacking either endpoint are
     * dropped silently.
     */
    public void saveRoutineHistoryOnly(RoutineHistoryItem item) {
        if (item == null) return;
        if (item.qidian == null || item.zhongdian == null) {
            return;
        }

        item.qidian.name = item.qidian.name.replaceAll("\n", "");
        item.zhongdian.name = item.zhongdian.name.replaceAll("\n", "");

        List<RoutineHistoryItem> list =  getRoutineHistoryItem();
        list.add( item );
        String oldjson = new Gson().toJson(list);
        editor.putString(KEY_ROUTINE_HISTORY, oldjson).apply();
    }

    /**
     * Keeps the first MAX_SIZE entries of the given type in list order and removes every later one
     * of that type; entries of other types are never removed. Example: after addFirst, a list
     * holding 21 items of type 1 reaches num 21 at the last of them, which is removed and num
     * drops back to 20.
     */
    private void removeOverflowRoutineHistory(List<RoutineHistoryItem> list, int type) {
        int num = 0;
        int i = 0;
        while (i < list.size()) {
            RoutineHistoryItem each = list.get(i);
            if (each.type == type) {
                num++;
            }
            // num only passes MAX_SIZE right after a matching item is counted, and is reduced
            // again after each removal, so non-matching items never reach this removal.
            if (num > MAX_SIZE) {
                // the next element moves into slot i, so i stays
                list.remove(i);
                num--;
                continue;
            }
            i++;
        }
    }

    /**
     * Adds a route at the front, or when an equal route is already stored, only moves that stored
     * copy to the front and returns.
     */
    public void saveRoutineHistory(RoutineHistoryItem item) {
        if (item == null) return;
        if (item.qidian == null || item.zhongdian == null) {
            return;
        }

        item.qidian.name = item.qidian.name.replaceAll("\n", "");
        item.zhongdian.name = item.zhongdian.name.replaceAll("\n", "");
        // Route times use milliseconds, while search history uses StringUtils.getCurrentTime.
        item.time = StringUtils.getCurrentTimeMillis() + "";
        BoundedLinkedList<RoutineHistoryItem> list = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();
        int i = 0;
        // The early return on a match skips both the per-type cap and the server report, and the
        // fresh time set above is discarded because updateRoutineHistory keeps the stored item.
        for(RoutineHistoryItem each : list) {
            if (each.equals(item)) {
                updateRoutineHistory(i);
                return;
            }
            i++;
        }
        list.addFirst(item);
        // Only the type of the new item is trimmed, because only that type's count can have grown.
        if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName) ) {
            removeOverflowRoutineHistory(list, item.type);
        }
        String oldjson = new Gson().toJson(list);
        editor.putString(KEY_ROUTINE_HISTORY, oldjson).apply();

        if( !TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
            // Sent with category "route", unlike search history which uses "poi".
            List<MyFavorite.RouteInfo> infolist = MyFavorite.RoutineItem_2_RouteInfoList(item);
            String json = new Gson().toJson(infolist);
            FavoriteSyn.Instance().setQueryHistory("add", "route", json, "", "", new HttpXUtils3.OnCallback() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.p(json);
                }

                @Override
                public void onFailure(String errmsg) {
                    LogUtils.p(errmsg);
                }
            });
        }
    }

    /**
     * Same delete-then-report pattern as removeSearchHistory, applied to route history.
     */
    public void removeRoutineHistory(int index) {
        List<RoutineHistoryItem> list = getRoutineHistoryItem();
        if( list.size() > index ){
            RoutineHistoryItem item = list.get(index);
            list.remove( index );

            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_ROUTINE_HISTORY, oldjson).apply();

            //删除上报
            if( !TextUtils.isEmpty( LoginUtils.Instance().lastAccountName)) {
                List<MyFavorite.RouteInfo> infolist = MyFavorite.RoutineItem_2_RouteInfoList(item);
                String json = new Gson().toJson(infolist);
                FavoriteSyn.Instance().setQueryHistory("delete", "route", json, "", "", new HttpXUtils3.OnCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtils.p(json);
                    }

                    @Override
                    public void onFailure(String errmsg) {
                        LogUtils.p(errmsg);
                    }
                });
            }
        }
    }

    public void clearRoutineHistory() {
        editor.putString(KEY_ROUTINE_HISTORY, "").apply();
    }

    /**
     * Stored as given with no parsing; the matching getter returns an empty string when nothing
     * was saved.
     */
    public void saveBusHomeRoutine(String item) {
        editor.putString(KEY_BUS_HOME_ITEMS, item).apply();
    }

    public String getBusHomeRoutine() {
        return sharedPreferences.getString(KEY_BUS_HOME_ITEMS, "");
    }

    public void saveBusCompanyRoutine(String item) {
        editor.putString(KEY_BUS_COMPANY_ITEMS, item).apply();
    }

    public String getBusCompanyRoutine() {
        return sharedPreferences.getString(KEY_BUS_COMPANY_ITEMS, "");
    }


    public void clearShortCutItem() {
        editor.putString(KEY_SHORT_CUT_ITEMS, "").apply();
    }


    /**
     * Unlike the list getters, returns null when nothing is stored or parsing fails, so callers
     * must check for null.
     */
    public HashMap<String, SearchHistoryItem> getShortCutItems() {
        HashMap<String, SearchHistoryItem> itemlist = null;
        try {
            String json = sharedPreferences.getString(KEY_SHORT_CUT_ITEMS, "");
            itemlist = new Gson().fromJson(json, new TypeToken<HashMap<String, SearchHistoryItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemlist;
    }

    /**
     * Keys are the caller's tags; an unknown tag or an empty store both give null.
     */
    public SearchHistoryItem getShortCutItem(String tag) {
        HashMap<String, SearchHistoryItem> map = getShortCutItems();
        return map == null ? null : map.get(tag);
    }


    /**
     * Stores the item under the tag without any server report; an existing entry for the tag is
     * overwritten.
     */
    public void saveShortCutItemOnly(String tag, SearchHistoryItem item) {
        HashMap<String, SearchHistoryItem> map = getShortCutItems();
        if (map == null) {
            map = new HashMap<String, SearchHistoryItem>();
        }
        map.put(tag, item);
        String oldjson = new Gson().toJson(map);
        editor.putString(KEY_SHORT_CUT_ITEMS, oldjson).apply();
    }

    /**
     * Same local write as saveShortCutItemOnly, then when logged in sends "modify" with the item's
     * JSON, or "delete" when the item is null, and shows a toast with the outcome.
     */
    public void saveShortCutItem(String tag, SearchHistoryItem item) {
        HashMap<String, SearchHistoryItem> map = getShortCutItems();
        if (map == null) {
            map = new HashMap<String, SearchHistoryItem>();
        }
        map.put(tag, item);
        String oldjson = new Gson().toJson(map);
        editor.putString(KEY_SHORT_CUT_ITEMS, oldjson).apply();

        //修改家或公司--自动向云端上报
        if(!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
            if( item != null ) {
                String json = MyFavorite.toJson_OftenInfo(item);
                FavoriteSyn.Instance().setOftenHomeCompany("modify", tag, json, new HttpXUtils3.OnCallback() {
                    @Override
                    public void onSuccess(String json) {
                        ToastLogs.show("已修改！");
                    }

                    @Override
                    public void onFailure(String errmsg) {
                        ToastLogs.show(errmsg);
                    }
                });
            }else{
                FavoriteSyn.Instance().setOftenHomeCompany("delete", tag, "", new HttpXUtils3.OnCallback() {
                    @Override
                    public void onSuccess(String json) {
                        ToastLogs.show("已删除！");
                    }

                    @Override
                    public void onFailure(String errmsg) {
                        ToastLogs.show(errmsg);
                    }
                });
            }
        }
    }


    public void clearFavoritesItem() {
        editor.putString(KEY_FAVORITES_ITEMS, "").apply();
    }

    /**
     * Never returns null: an empty store or a parse failure both yield an empty list, and the next
     * write through this class then replaces the stored value with that list plus the change.
     */
    public LinkedList<FavoritesItem> getFavoritesItems() {
        LinkedList<FavoritesItem> itemlist = null;
        try {
            String json = sharedPreferences.getString(KEY_FAVORITES_ITEMS, "");
            itemlist = new Gson().fromJson(json, new TypeToken<LinkedList<FavoritesItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (itemlist == null) {
            itemlist = new LinkedList<FavoritesItem>();
        }

        return itemlist;
    }


    /**
     * Each id removes at most its first match; ids not found are skipped. The list is written back
     * even when nothing was removed.
     */
    public void removeFavoritesItems(List<String> ids) {
        LinkedList<FavoritesItem> list = getFavoritesItems();
        for(int i = 0; i < ids.size(); i++){
            String each = ids.get(i);
            int iExist = indexOfFavorite(list, each);
            if ( iExist != -1){
                list.remove( iExist );
            }
        }
        String oldjson = new Gson().toJson(list);
        editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
    }

    public void removeFavoritesItem(String id) {
        LinkedList<FavoritesItem> list = getFavoritesItems();
        int iExist = indexOfFavorite(list, id);
        if (iExist != -1) {
            list.remove(iExist);
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
        }
    }

    /**
     * Adds at the front only when no stored favorite has the same id; an existing one is left as
     * it is, not replaced.
     */
    public void saveFavoritesItem(FavoritesItem item) {
        LinkedList<FavoritesItem> list =  getFavoritesItems();
        int iExist = indexOfFavorite(list, item.id);
        if ( iExist == -1){
            list.addFirst( item );
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
        }
    }

    /**
     * Same id check as saveFavoritesItem but appends to the end, so bulk loading keeps the source
     * order.
     */
    public void saveFavoritesItemOnly(FavoritesItem item) {
        LinkedList<FavoritesItem> list =  getFavoritesItems();
        int iExist = indexOfFavorite(list, item.id);
        if ( iExist == -1){
            list.add( item );
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
        }
    }

    /**
     * Replaces the favorite with the same id in place; returns true whether or not one was found.
     */
    public boolean updateFavoritesItemOnly(FavoritesItem item) {
        LinkedList<FavoritesItem> list = getFavoritesItems();
        int iExist = indexOfFavorite(list, item.id);
        if (iExist != -1) {
            list.set(iExist, item);

            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
        }
        return true;
    }

    /**
     * Returns false only when the id is found at a position other than index; when the id is
     * absent nothing is stored and true is still returned. On a match the item moves to the front.
     */
    public boolean updateFavoritesItem(int index, FavoritesItem item) {
        LinkedList<FavoritesItem> list = getFavoritesItems();
        int iExist = indexOfFavorite(list, item.id);
        if (iExist != -1) {
            if (index != iExist) {
                System.out.printf("数据不匹配.");
                return false;
            }

            list.remove(iExist);
            list.addFirst(item);
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_FAVORITES_ITEMS, oldjson).apply();
        }
        return true;
    }

    /**
     * Compares with each stored entry's own id via equals, so stored favorites are expected to
     * carry an id.
     */
    private int indexOfFavorite(LinkedList<FavoritesItem> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            FavoritesItem each = list.get(i);
            if (each.id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null pguid matches the first favorite whose
     * pguid() is also null.
     */
    public FavoritesItem getFavoritesItem(String pguid) {
        LinkedList<FavoritesItem> items = getFavoritesItems();
        for (int i = 0; i < items.size(); i++) {
            FavoritesItem item = items.get(i);
            if (TextUtils.equals(item.poiInfo.pguid(), pguid)) {
                return item;
            }
        }
        return null;
    }

    public FavoritesItem getFavoritesHashItem(String hash_id) {
        LinkedList<FavoritesItem> items = getFavoritesItems();
        for (int i = 0; i < items.size(); i++) {
            FavoritesItem item = items.get(i);
            if (TextUtils.equals(item.hash_id, hash_id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the POI's pguid when it has one, otherwise a hash of its address and coordinates.
     */
    public String getFavoritesHashKey(SearchResult.PoiInfo poiInfo) {
        String hash_key = poiInfo.pguid();
        if (TextUtils.isEmpty(hash_key)) {
            hash_key = getFavoritesHashCode(poiInfo);
        }
        return hash_key;
    }


    //用于计算hash_id
    private String getFavoritesHashCode(SearchResult.PoiInfo poiInfo) {
        // Example: if address is "A" and the two formatted coordinates are "1" and "2", the joined
        // string is "A12", whose String.hashCode is 64034, returned as "64034"; results can also
        // be negative.
        String poi_name = poiInfo.address;
        String x = StringUtils.Decimal2Str(poiInfo.x, 5);
        String y = StringUtils.Decimal2Str(poiInfo.y, 5);
        String pt_x_y = poi_name + x + y;
        int hashCode = pt_x_y.hashCode();
        return String.valueOf(hashCode);
    }

    //获取停车位历史记录
    public void clearParkingItem() {
        editor.putString(KEY_PARKING_HISTORY_ITEMS, "").apply();
    }

    /**
     * Same empty-list fallback as getFavoritesItems, but catches Throwable.
     */
    public LinkedList<FavoritesItem> getParkingItems() {
        LinkedList<FavoritesItem> itemlist = null;
        try {
            String json = sharedPreferences.getString(KEY_PARKING_HISTORY_ITEMS, "");
            itemlist = new Gson().fromJson(json, new TypeToken<LinkedList<FavoritesItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (itemlist == null) {
            itemlist = new LinkedList<FavoritesItem>();
        }
        return itemlist;
    }

    //找出未上传的本地收藏
    public LinkedList<FavoritesItem> getUnloadParkingItems() {

        LinkedList<FavoritesItem> favoritesItems = new LinkedList<FavoritesItem>();
        try {
            LinkedList<FavoritesItem> temp = getParkingItems();
            for (FavoritesItem item : temp) {
                if (TextUtils.isEmpty(item.id))
                    favoritesItems.add(item);
                else
                    return favoritesItems;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return favoritesItems;
    }
    /**
     * Orders by hash_id parsed with StringUtils.toLong, larger value first.
     */
    Comparator myHashIdComparator = new Comparator<FavoritesItem>() {
        public int compare(FavoritesItem arg0, FavoritesItem arg1) {
            long x_time = StringUtils.toLong(arg0.hash_id);
            long y_time = StringUtils.toLong(arg1.hash_id);
            return x_time < y_time ? 1 : -1;
        }
    };

    //再次对停车位进行排序
    public void reSortParkingItems() {
        try {
            LinkedList<FavoritesItem> parkingItems = getParkingItems();
            Collections.sort(parkingItems, myHashIdComparator);    //时间点排序,已由新到旧
            for(FavoritesItem item: parkingItems){
                item.id = null;
            }
            String oldjson = new Gson().toJson(parkingItems);
            editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads the store on each call and compares poiDate with equals, so every stored entry is
     * expected to have one.
     */
    public int indexOfParkingByDate(String poiDate){
        LinkedList<FavoritesItem> list = getParkingItems();
        for (int i = 0; i < list.size(); i++) {
            FavoritesItem each = list.get(i);
            if (each.poiDate.equals(poiDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses each stored entry's hash_id equals, so entries are expected to carry a hash_id.
     */
    private int indexOfParking(LinkedList<FavoritesItem> list, String hash_id) {
        for (int i = 0; i < list.size(); i++) {
            FavoritesItem each = list.get(i);
            if (each.hash_id.equals(hash_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * As removeFavoritesItems but keyed by hash_id; errors are caught and printed, so a failure
     * leaves the store unchanged.
     */
    public void removeParkingItems(List<String> ids) {
        try {
            LinkedList<FavoritesItem> list = getParkingItems();
            for (int i = 0; i < ids.size(); i++) {
                String each = ids.get(i);
                int iExist = indexOfParking(list, each);
                if (iExist != -1) {
                    list.remove(iExist);
                }
            }
            String oldjson = new Gson().toJson(list);
            editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void removeParkingItem(String hash_id) {
        try {
            LinkedList<FavoritesItem> list = getParkingItems();
            int iExist = indexOfParking(list, hash_id);
            if (iExist != -1) {
                list.remove(iExist);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored copy, or null when no entry has this hash_id.
     */
    public FavoritesItem getParkingItem(String hash_id) {
        LinkedList<FavoritesItem> list = getParkingItems();
        int iExist = indexOfParking(list, hash_id);
        if (iExist != -1) {
            return list.get(iExist);
        }
        return null;
    }

    /**
     * A new hash_id goes to the front; an existing one is replaced and also moved to the front.
     */
    public void saveParkingItem(FavoritesItem item) {
        try {
            LinkedList<FavoritesItem> list = getParkingItems();
            int iExist = indexOfParking(list, item.hash_id);
            if (iExist == -1) {
                list.addFirst(item);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
            } else {
                list.remove(iExist);
                list.addFirst(item);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Adds only unknown hash_ids. With desc true the whole list is re-sorted by hash_id, so the
     * item's place depends on its value, not on insertion; otherwise it is appended.
     */
    public void saveParkingItemOnly(FavoritesItem item, boolean desc) {
        try {
            LinkedList<FavoritesItem> list = getParkingItems();
            int iExist = indexOfParking(list, item.hash_id);
            if (iExist == -1) {
                if( desc == true) {
                    list.addFirst(item);
                    Collections.sort(list, myHashIdComparator);    //时间点排序,已由新到旧
                }else{
                    list.add(item);
                }
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces in place without reordering; unknown hash_ids are ignored.
     */
    public void updateParkingItemOnly(FavoritesItem item) {
        try {
            LinkedList<FavoritesItem> list = getParkingItems();
            int iExist = indexOfParking(list, item.hash_id);
            if (iExist != -1) {
                list.set(iExist, item);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PARKING_HISTORY_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    //获取常用地址
    public void clearOftenItem() {
        editor.putString(KEY_OFTEN_ITEMS, "").apply();
    }

    /**
     * Falls back to an empty ArrayList, so callers always get a list they can change.
     */
    public List<MapMediator.OftenItem> getOftenItems() {
        List<MapMediator.OftenItem> itemlist = null;
        try {
            String json = sharedPreferences.getString(KEY_OFTEN_ITEMS, "");
            itemlist = new Gson().fromJson(json, new TypeToken<List<MapMediator.OftenItem>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (itemlist == null) {
            itemlist = new ArrayList<MapMediator.OftenItem>();
        }
        return itemlist;
    }

    /**
     * Overwrites the stored list wholesale and returns the same list that was passed in.
     */
    public List<MapMediator.OftenItem> setOftenItems(List<MapMediator.OftenItem> itemlist) {
        try {
            String oldjson = new Gson().toJson(itemlist);
            editor.putString(KEY_OFTEN_ITEMS, oldjson).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return itemlist;
    }


    /**
     * Frequent places are matched by address text only, so two places with the same address are
     * treated as one.
     */
    private int indexOfOften(List<MapMediator.OftenItem> list, String address) {
        for (int i = 0; i < list.size(); i++) {
            MapMediator.OftenItem each = list.get(i);
            if (each.address.equals(address)) {
                return i;
            }
        }
        return -1;
    }

    public void updateOftenItem(MapMediator.OftenItem oftenItem) {
        try {
            List<MapMediator.OftenItem> list = getOftenItems();
            int iExist = indexOfOften(list, oftenItem.address);
            if (iExist != -1) {
                list.set(iExist, oftenItem);

                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_OFTEN_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns visible places whose type equals displayMarker. For home and office types the result
     * stops after three; other types have no limit. Example: four visible home entries give the
     * first three in stored order.
     */
    public List<MapMediator.OftenItem> getOftenItems(int displayMarker) {
        List<MapMediator.OftenItem> itemlist = getOftenItems();
        List<MapMediator.OftenItem> infos = new ArrayList<MapMediator.OftenItem>();
        int count = 0;
        for(MapMediator.OftenItem oftenItem : itemlist) {
            if( oftenItem.visible && oftenItem.type == displayMarker) {
                if(oftenItem.type == QUserPlace.kPlaceHome ||
                        oftenItem.type == QUserPlace.kPlaceOffice) {
                    if (count >= 3) {
                        //用户地址不超过三条
                        break;
                    }
                    ++count;
                }
                infos.add(oftenItem);
            }
        }
        return infos;
    }

    /**
     * The stored time works as the item's identifier here: the first entry with exactly this time
     * gets the current time and the list is saved, returning true; no match returns false.
     */
    public boolean updateOftenTime(long time) {
        try {
            List<MapMediator.OftenItem> itemlist = getOftenItems();
            for (MapMediator.OftenItem each : itemlist) {
                if (each.time == time) {
                    each.time = StringUtils.getCurrentTime();
                    String oldjson = new Gson().toJson(itemlist);
                    editor.putString(KEY_OFTEN_ITEMS, oldjson).apply();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds the entry by time as updateOftenTime does and sets its visibility; only the first
     * match is changed.
     */
    public boolean updateOftenVisisble(boolean visible, long time) {
        try {
            List<MapMediator.OftenItem> itemlist = getOftenItems();
            for (MapMediator.OftenItem each : itemlist) {
                if (each.time == time) {
                    each.visible = visible;
                    String oldjson = new Gson().toJson(itemlist);
                    editor.putString(KEY_OFTEN_ITEMS, oldjson).apply();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the same visibility on every frequent place and saves, even when the list is empty.
     */
    public void resetOftenVisisble(boolean visible) {
        try {
            List<MapMediator.OftenItem> itemlist = getOftenItems();
            for (MapMediator.OftenItem each : itemlist) {
                each.visible = visible;
            }
            String oldjson = new Gson().toJson(itemlist);
            editor.putString(KEY_OFTEN_ITEMS, oldjson).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearPanelOftenItem() {
        editor.putString(KEY_PANEL_OFTEN_ITEMS, "").apply();
    }

    public List<SearchResult.PoiInfo> getPanelOftenItems() {
        List<SearchResult.PoiInfo> itemlist = null;
        try {
            String json = sharedPreferences.getString(KEY_PANEL_OFTEN_ITEMS, "");
            itemlist = new Gson().fromJson(json, new TypeToken<List<SearchResult.PoiInfo>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (itemlist == null) {
            itemlist = new ArrayList<SearchResult.PoiInfo>();
        }
        return itemlist;
    }

    /**
     * Appends only when no stored place has the same name; returns true only when something was
     * added.
     */
    public boolean addPanelOftenItem(SearchResult.PoiInfo item) {
        try {
            List<SearchResult.PoiInfo> list = getPanelOftenItems();
            int index = indexOfPanelOften(list, item);
            if (index == -1) {
                list.add(item);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PANEL_OFTEN_ITEMS, oldjson).apply();
                return true;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    public void removePanelOftenItem(SearchResult.PoiInfo item) {
        try {
            List<SearchResult.PoiInfo> list = getPanelOftenItems();
            int iExist = indexOfPanelOften(list, item);
            if (iExist != -1) {
                list.remove(iExist);
                String oldjson = new Gson().toJson(list);
                editor.putString(KEY_PANEL_OFTEN_ITEMS, oldjson).apply();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Matches on name alone with TextUtils.equals, so null names match each other and coordinates
     * are ignored.
     */
    private int indexOfPanelOften(List<SearchResult.PoiInfo> list, SearchResult.PoiInfo item) {
        for (int i = 0; i < list.size(); i++) {
            SearchResult.PoiInfo each = list.get(i);
            if (TextUtils.equals(item.name, each.name)) {
                return i;
            }
        }
        return -1;
    }
}
