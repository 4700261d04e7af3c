/*
 * Holds the channel settings behind the vertical-search tabs and derives, once per instance, a
 * list of (host, query parameter name) pairs with one entry per channel in channel order. Each
 * channel's search_url supplies the host and its search_url_rex supplies the parameter name.
 * VerticalUrlUtil walks this list, so an entry's position is the matching tab index. The list is
 * cached on first request, and later changes to channels do not rebuild it.
 */
package com.qihoo.souplugin.view.verticalsearch;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTypeModel {
    public String channelTextColor;
    public String channelSelectedTextColor;
    public String textSize;
    public String version;
    public List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<KeyMappingItem> getHostnameSearchKeyMappingList()
    {

        // If channels is null or empty on the first call, the cached list stays empty for the life
        // of this instance.
        if (sHostnameSearchKeyMappingList==null) {

            sHostnameSearchKeyMappingList = new ArrayList<KeyMappingItem>();
            if (channels != null && channels.size() > 0) {
                for (Channel channelTemp : channels) {

                    String url = channelTemp.getSearch_url();
                    Uri urlUri = null;
                    // Channels with no URL or no key name get an entry with no host, which never
                    // matches, so positions in the returned list stay the channel positions.
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(channelTemp.getSearch_url_rex())) {
                        urlUri = Uri.parse(url);
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(channelTemp.getSearch_url_rex()))
                        {
                            // The host can be null when the URL has no authority part; such an
                            // entry never matches a non-empty host.
                            sHostnameSearchKeyMappingList.add(createKeyItem(urlUri.getHost(), channelTemp.getSearch_url_rex()));
                        }
                    } else {
                        sHostnameSearchKeyMappingList.add(createKeyItem(null, null));
                    }


                }
            }
        }


        return sHostnameSearchKeyMappingList;
    }

    /**
     * Pairs a host name with the name of the query parameter that carries the search word on that
     * host.
     */
    public static class  KeyMappingItem
    {
        private String hostname;
        private String searchkeyname;

        public String getHostname() {
            return hostname;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public String getSearchkeyname() {
            return searchkeyname;
        }

        public void setSearchkeyname(String searchkeyname) {
            this.searchkeyname = searchkeyname;
        }
    }

    private List<KeyMappingItem> sHostnameSearchKeyMappingList;
    private KeyMappingItem createKeyItem(String hostName,String key){
        KeyMappingItem item = new KeyMappingItem();

        item.setHostname(hostName);
        item.setSearchkeyname(key);
        return item;
    }

    /**
     * A single channel: its tab label plus the search URL and parameter name that feed the key
     * mapping.
     */
    public  class Channel{
        public String channel_name;
        public String channel_key;
        public String search_url;
        public String search_url_rex;

        public String getChannel_name() {
            return channel_name;
        }

        public String getChannel_key() {
            return channel_key;
        }

        public String getSearch_url() {
            return search_url;
        }

        public String getSearch_url_rex() {
            return search_url_rex;
        }
    }
}
