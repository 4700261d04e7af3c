/*
 * Builds the per-media list of share payloads from the media configured in Setting. Subclasses
 * supply the four warp methods; getListInfo calls them in the configured order, so positions in
 * the list line up with the configured media. The generic data source and context are only stored
 * here for subclasses to use.
 */
package com.galmerel.module.share.templet;

import android.content.Context;

import com.galmerel.module.share.Setting;
import com.galmerel.module.share.info.IShareInfo;
import com.galmerel.module.share.info.ShareEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsWarpTemplateShare<T> implements IWarpTemplateShare{

    protected T mDataSource;



    /**
     * Filled only by getListInfo and never cleared in this class.
     */
    protected List<IShareInfo> dataList;


    protected Context mContext;


    public AbsWarpTemplateShare() {
        dataList = new ArrayList<>();
    }

    public AbsWarpTemplateShare(Context mContext) {
        this.mContext = mContext;
        dataList = new ArrayList<>();
    }

    public AbsWarpTemplateShare(Context mContext, T dataSource) {
        this(mContext);
        this.mDataSource= dataSource;
    }



    /**
     * Each configured medium adds one entry, so the list is as long as the media list. WEICHAT and
     * WEICHATCIRCLE share the WeChat payload, QQ and QQZONE share the QQ payload, and MESSAGE,
     * COPYLINK and MORE share the message payload. For example, media [QQ, SINA] give
     * [warpQQInfo(), warpSinaInfo()]. Each call appends to the same list, so a second call returns
     * the earlier entries followed by a new set.
     */
    public List<IShareInfo> getListInfo() {
       if(Setting.getInstance().getShareMedia().size() == 0)
            return dataList;
        else{
            for(ShareEntity.SHARE_MEDIA item: Setting.getInstance().getShareMedia()){
                switch (item){
                    case WEICHATCIRCLE:
                        dataList.add(warpWechatInfo());
                        break;
                    case WEICHAT:
                        dataList.add(warpWechatInfo());
                        break;
                    case QQ:
                        dataList.add(warpQQInfo());
                        break;
                    case QQZONE:
                        dataList.add(warpQQInfo());
                        break;
                    case SINA:
                        dataList.add(warpSinaInfo());
                        break;
                    case MESSAGE:
                        dataList.add(warpMessageInfo());
                        break;
                    case COPYLINK:
                        dataList.add(warpMessageInfo());
                        break;
                    case MORE:
                        dataList.add(warpMessageInfo());
                        break;
                }

            }
            return dataList;
        }

    }

  
}
