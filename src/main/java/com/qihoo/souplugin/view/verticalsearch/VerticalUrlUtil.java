/*
 * Maps a loaded URL to a vertical-search tab by comparing its host with each entry of the model's
 * host and parameter list. It returns the first entry whose host matches and whose URL has a
 * non-empty value for that entry's parameter, as (tab index, search word), or (-1, "") when
 * nothing matches.
 */
package com.qihoo.souplugin.view.verticalsearch;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.List;

public class VerticalUrlUtil {


    /**
     * @return Pair键值对 Integer-->位置 String --》搜索词
     */
    public static Pair<Integer,String> findMatchedVerticalUrl(SearchTypeModel verticalList, String urlString) {


        Uri uri;
        // A null model, an empty URL or a model without channels all give the no-match result (-1,
        // "").
        if (verticalList== null || TextUtils.isEmpty(urlString)||verticalList.getChannels()==null)
            return new Pair<Integer, String>(-1,"");
        List<SearchTypeModel.KeyMappingItem> list = verticalList.getHostnameSearchKeyMappingList();

        if (list == null || list.size() <= 0)
            return new Pair<Integer, String>(-1,"");
        uri = Uri.parse(urlString);
        String host = uri.getHost();
        // A URL with no host, such as a relative path, cannot match any entry.
        if(TextUtils.isEmpty(host)){
            return new Pair<Integer, String>(-1,"");
        }

        Log.e("webview","VerticalUrlUtil host="+host );
        // An entry whose host matches but whose parameter is absent or empty is passed over and
        // the search goes on: if entry 2 has host H and key q, a URL on host H with q=cats returns
        // (2, "cats").
        for (int j =0 ; j<list.size();j++) {

            if (host.equals(list.get(j).getHostname())) {
                String retKeyWord = uri.getQueryParameter(list.get(j).getSearchkeyname());

                if (!TextUtils.isEmpty(retKeyWord)){

                    Log.e("webview","VerticalUrlUtil retKeyWord="+retKeyWord );
                    // j is the position in the mapping list, which is the channel's tab index.
                    return new Pair<Integer, String>(j,retKeyWord);
                }

            }
        }
        return new Pair<Integer, String>(-1,"");
    }
}
