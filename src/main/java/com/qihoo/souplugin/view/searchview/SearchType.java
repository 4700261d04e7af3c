/*
 * Classifies search URLs and channel names into search categories, and each constant carries a
 * lookup name, a display title and two flags. SetResultPattern must run first. It reads one
 * pattern entry per constant from the config object by reflection, compiles that entry's regexes
 * into it, and stores it on the enum constant, where it is shared app-wide. PatterUrlWithAllType
 * then tests a URL against those compiled patterns, and GetQueryValue pulls the search term out of
 * the URL. Until patterns are loaded, every URL classifies as Others.
 */
package com.qihoo.souplugin.view.searchview;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.bean.MsoConfig;
import com.qihoo.haosou.msearchpublic.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public enum SearchType {
    WebPage("WebPage", "网页", true, false),
    News("News", "新闻", true, false),
    App("App", "应用", true, false),
    Movie("Movie", "视频", true, false),
    Image("Image", "图片", true, false),
    Theme("Theme", "主题", true, false),
    Wallpaper("Wallpaper", "壁纸", true, false),
    Music("Music", "音乐", true, false),
    Map("Map", "地图", true, false),
    Ask("Ask", "问答", true, false),
    Game("Game", "游戏", true, true),
    Tickets("Train", "网页", true, true),
    Doctor("Doctor", "良医", true, false),
    Others("Others", "其他", false, false),
    Website("Website", "网址", false, false),
    Nearby("Nearby", "身边", true, false),
    Novel("Novel", "小说", true, false);

    /**
     * Only SetResultPattern sets this. It stays null for Game and Tickets, and for any type whose
     * getter is missing or returns null. In that case PatternUrl is false and GetQueryValue
     * returns empty.
     */
    private MsoConfig.searchpattern.pattern resultpattern;
    private String name;// 通过 "get" + name 反射读取 MsoConfig.searchpattern 中的配置
    private String title;
    private boolean isChannel;
    private boolean isDuplicated;

    private SearchType(String name, String title, boolean isChannel, boolean isDuplicated) {
        this.name = name;
        this.title = title;
        this.isChannel = isChannel;
        this.isDuplicated = isDuplicated;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    public MsoConfig.searchpattern.pattern GetSearchPattern() {
        return resultpattern;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Renaming changes which config getter SetResultPattern calls and which string ValueOfString
     * accepts, for every user of this constant.
     */
    public void setName(String name) {
        this.name = name;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChannel() {
        return isChannel;
    }

    @SuppressWarnings("unused")
    public void setChannel(boolean isChannel) {
        this.isChannel = isChannel;
    }

    @SuppressWarnings("unused")
    public boolean isDuplicated() {
        return isDuplicated;
    }

    @SuppressWarnings("unused")
    public void setDuplicated(boolean isDuplicated) {
        this.isDuplicated = isDuplicated;
    }

    /**
     * Matches on name, ignoring case, not on the constant identifier, so "train" returns Tickets.
     * An unmatched or null argument yields Others.
     */
    public static SearchType ValueOfString(String typeName) {
        for (SearchType type : SearchType.values()) {
            if (type.name.equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return Others;
    }

    //根据位置返回对应的Type, 游戏按应用查询, 车票按网页查询
    public static SearchType getSearchType(int position) {
        // Positions follow declaration order: 10 (Game) gives App and 11 (Tickets) gives WebPage.
        // Any other position in 0..16 returns the constant at that ordinal, and anything outside
        // that range returns null.
        if (position == Game.ordinal()) {
            return App;
        } else if (position == Tickets.ordinal()) {
            return WebPage;
        } else {
            for (SearchType type : SearchType.values()) {
                if (type.ordinal() == position) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Each type is reset to null before its lookup, so reloading drops patterns a type no longer
     * has. Game and Tickets are skipped and keep null.
     */
    public static void SetResultPattern(MsoConfig.searchpattern patters) {
        if (patters != null) {
            for (SearchType type : SearchType.values()) {
                type.resultpattern = null;
                String strmethod = "get" + type.getName();
                if (type == Game || type == Tickets) {

                } else {
                    try {
                        // getMethod throws NoSuchMethodException when the getter is absent; the
                        // catch logs it and the type keeps a null pattern.
                        Method pattmethod = patters.getClass().getMethod(strmethod);
                        if (pattmethod == null) {
                            continue;
                        } else {
                            MsoConfig.searchpattern.pattern item = (MsoConfig.searchpattern.pattern) pattmethod.invoke(patters);
                            if (item != null) {
                                // The entry is stored before its regexes compile, so a
                                // PatternSyntaxException leaves the type with only the patterns
                                // compiled before the bad one.
                                type.resultpattern = item;
                                for (String stringPattern : type.resultpattern.getPattern()) {
                                    type.resultpattern.getPatternCompiled().add(Pattern.compile(stringPattern));
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }

    /**
     * The first match in declaration order wins, so a URL that fits both WebPage and a later type
     * is WebPage. The URL is trimmed here but not in PatternUrl.
     */
    public static SearchType PatterUrlWithAllType(String url) {
        if (!TextUtils.isEmpty(url)) {
            String trimmed = url.trim();
            for (SearchType type : SearchType.values()) {
                if (type.PatternUrl(trimmed)) {
                    return type;
                }
            }
        }
        return Others;
    }

    public boolean PatternUrl(String url) {
        boolean gbRet = false;
        if (resultpattern != null) {
            List<Pattern> listPattern = resultpattern.getPatternCompiled();
            if (listPattern != null) {
                for (Pattern pattern1 : listPattern) {
                    if (pattern1 != null) {
                        // matches() needs the whole URL to fit the regex, not a substring.
                        gbRet = pattern1.matcher(url).matches();
                        if (gbRet) {
                            return gbRet;
                        }
                    }
                }
            }
        }
        return gbRet;
    }

    public String GetQueryValue(String url) {
        if (resultpattern == null) {
            return "";
        }
        // The configured value is the key of the URL parameter holding the search term. For
        // example, "q" on ...?q=a%20b yields "a b".
        String strq = resultpattern.getQuery();
        if (!TextUtils.isEmpty(strq)) {
            String decodeUrl = url;
            try {
                Map<String, String> kvmap = UrlUtils.getUrlKvMap(decodeUrl);
                if (kvmap.containsKey(strq)) {
                    String strRet = kvmap.get(strq);
                    // For Map, the value is split on '|' before decoding and the last segment is
                    // kept, so "x|y|z" gives "z". An encoded %7C is not split.
                    if (this == SearchType.Map&& !TextUtils.isEmpty(strRet)) {
                        String[] args = strRet.split("\\|");
                        if (args.length > 1) {
                            strRet = args[args.length - 1];
                        }
                    }
                    return URLDecoder.decode(strRet, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(e);
            } catch (IllegalArgumentException e) {
                // Malformed percent escapes make URLDecoder throw this, and the method then
                // returns empty.
                LogUtils.e(e);
            }
        }
        return "";
    }

    public static String GetQueryValueEx(String url) {
        SearchType type = PatterUrlWithAllType(url);
        if (type == Others) {
            return "";
        } else {
            return type.GetQueryValue(url);
        }
    }

    /**
     * Null or unknown names give Others; no channel name maps to Game, Tickets or Website.
     */
    public static SearchType getSearchType(String channelName) {
        if("mso".equals(channelName)) return SearchType.WebPage;
        if("news".equals(channelName)) return SearchType.News;
        if("video".equals(channelName)) return SearchType.Movie;
        if("images".equals(channelName)) return SearchType.Image;
        if("novel".equals(channelName)) return SearchType.Novel;
        if("map".equals(channelName)) return SearchType.Map;
        if("doctor".equals(channelName)) return SearchType.Doctor;
        if("theme".equals(channelName)) return SearchType.Theme;
        if("wallpaper".equals(channelName)) return SearchType.Wallpaper;
        if("music".equals(channelName)) return SearchType.Music;
        if("quora".equals(channelName)) return SearchType.Ask;
        if("nearby".equals(channelName)) return SearchType.Nearby;
        if("app".equals(channelName)) return SearchType.App;
        return SearchType.Others;
    }
}
