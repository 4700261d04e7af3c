/*
 * Fetches related words for a query and hands at most ten of them to a listener, in two QEventBus
 * steps. loadSugs posts a private GetRelateSug event. onEventAsync handles it with a blocking
 * fetch through _NewSugHelper, trims the list and posts GetRelateSugDone. onEventMainThread then
 * passes that list and its query to the listener, so the fetch and the listener call can run on
 * different threads, as the handler names indicate. register must run before loadSugs or no
 * handler sees the event, and unRegister stops both steps.
 */
package com.qihoo.souplugin.view.sugess;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin.bean.SearchFloatBean;
import com.qihoo.souplugin.view.sugess.adapter._NewSugHelper;

import java.util.ArrayList;
import java.util.List;

public class SuggessLoader {
    /**
     * Upper bound on forwarded items: 14 fetched words yield the first 10, while 3 yield all 3.
     */
    private final int MAX_SUGESSTION_LIST_NUM = 10;
    private OnSugResponseListener mListener;

    public void register(){
        QEventBus.getEventBus().register(this);
    }

    public void unRegister(){
        QEventBus.getEventBus().unregister(this);
    }

    public void loadSugs(String query){
        QEventBus.getEventBus().post(new GetRelateSug(query));
    }

    /**
     * The fetch waits on the network through getSync. An empty result still posts GetRelateSugDone
     * with an empty list, so the listener hears back for each handled query.
     */
    public void onEventAsync(GetRelateSug event){
        if(event != null){
            List<SugessItem> sugessItems = new ArrayList<SugessItem>();
            String mQuery = event.query;
            List<SugessItem> sugessItemList = new _NewSugHelper().getSearchSugesstion(mQuery);
            if(!sugessItemList.isEmpty()){
                int sugSize = MAX_SUGESSTION_LIST_NUM;
                if(sugessItemList.size() < MAX_SUGESSTION_LIST_NUM){
                    sugSize = sugessItemList.size();
                }

                for(int i = 0; i < sugSize; i++){
                    // The cast holds because _NewSugHelper builds only RelateSugessItem entries.
                    RelateSugessItem item = ((RelateSugessItem)sugessItemList.get(i));
                    sugessItems.add(item);
                }
            }

            QEventBus.getEventBus().post(new GetRelateSugDone(sugessItems, mQuery));
        }
    }

    /**
     * Results are dropped if no listener is set when this event arrives.
     */
    public void onEventMainThread(GetRelateSugDone event){
        if(event != null){
            if(mListener != null){
                mListener.onResponse(event.query, event.sugessItems);
            }
        }
    }

    /**
     * Maps each item to a SearchFloatBean with its title and fixed type and src values. The list
     * must be non-null and every element a RelateSugessItem, or the loop or cast throws; an empty
     * list gives an empty result.
     */
    public List<SearchFloatBean> convertSugData(List<SugessItem> sugessItems) {
        List<SearchFloatBean> list = new ArrayList<>();
        for(SugessItem item : sugessItems) {
            RelateSugessItem rsItem = (RelateSugessItem) item;
            SearchFloatBean sb = new SearchFloatBean();
            sb.title = rsItem.titleString;
            sb.type = 4;
            sb.src = "_sug";
            list.add(sb);
        }
        return list;
    }

    public void setOnSugResponseListener(OnSugResponseListener listener){
        mListener = listener;
    }

    public interface OnSugResponseListener{
        void onResponse(String query, List<SugessItem> sugessItems);
    }

    /**
     * Private, so only this class can post or subscribe to this event type.
     */
    private class GetRelateSug{
        public String query;
        public GetRelateSug(String query){
            this.query = query;
        }
    }

    /**
     * Carries the query beside the items, so the listener gets the query this list was fetched
     * for.
     */
    private class GetRelateSugDone{
        public List<SugessItem> sugessItems;
        public String query;
        public GetRelateSugDone(List<SugessItem> sugessItems, String query){
            this.sugessItems = sugessItems;
            this.query = query;
        }
    }
}
