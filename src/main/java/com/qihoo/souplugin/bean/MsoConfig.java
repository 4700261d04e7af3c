/*
 * Remote configuration model: getters and setters for nested sections covering video, search
 * result patterns, night mode, injected scripts, ad blocking, data saving and APM, plus a few
 * upload timing numbers. A few helpers read through the nested sections on the caller's behalf:
 * the day and night script getters return an empty string whenever a level is missing, and the
 * night-mode and script white lists match URLs against regular expressions. The InjectJs section
 * must have BuildPatter() called after its list is set before UrlIsInWhiteList() can match
 * anything.
 */
package com.qihoo.souplugin.bean;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MsoConfig {

	private QihooVideo qihoo_video;
	private searchpattern search_reault_pattern;
	private Wantu wantu;
	private DayNightMode day_night_mode;
	private InjectJs indectjs;
	private NonPluginVideoSite[] nonplugin_video_sites;
	private VideoWebsite[] video_websites;
	private String[] image_block_white_list;
	private String[] ignore_hit_website_list;

	public int getTimeOutForUpload() {
		return timeOutForUpload;
	}

	public void setTimeOutForUpload(int timeOutForUpload) {
		this.timeOutForUpload = timeOutForUpload;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	private int timeOutForUpload;
	private int timeInterval;
	private int timePeriod;

	private AdBlock adblock;
	private SaveFlow save_flow;
	private Apm apm;

	public QihooVideo getQihoo_video() {
		return qihoo_video;
	}

	public SaveFlow getSave_flow() {
		return save_flow;
	}

	public void setSave_flow(SaveFlow save_flow) {
		this.save_flow = save_flow;
	}

	public void setQihoo_video(QihooVideo qihoo_video) {
		this.qihoo_video = qihoo_video;
	}

	public searchpattern getSearch_reault_pattern() {
		return search_reault_pattern;
	}

	public void setSearch_reault_pattern(searchpattern search_reault_pattern) {
		this.search_reault_pattern = search_reault_pattern;
	}

	public Wantu getWantu() {
		return wantu;
	}

	public void setWantu(Wantu wantu) {
		this.wantu = wantu;
	}

	public InjectJs getIndectjs() {
		return indectjs;
	}

	public void setIndectjs(InjectJs indectjs) {
		this.indectjs = indectjs;
	}

	public VideoWebsite[] getVideo_websites() {
		return video_websites;
	}

	public void setVideo_websites(VideoWebsite[] video_websites) {
		this.video_websites = video_websites;
	}

	public String[] getImage_block_white_list() {
		return image_block_white_list;
	}

	public void setImage_block_white_list(String[] image_block_white_list) {
		this.image_block_white_list = image_block_white_list;
	}

	public NonPluginVideoSite[] getNonplugin_video_sites() {
		return nonplugin_video_sites;
	}

	public String[] getIgnore_hit_website_list() {
		return ignore_hit_website_list;
	}

	public void setIgnore_hit_website_list(String[] ignore_hit_website_list) {
		this.ignore_hit_website_list = ignore_hit_website_list;
	}

	public AdBlock getAdblock() {
		return adblock;
	}

	public void setAdblock(AdBlock adblock) {
		this.adblock = adblock;
	}

	public DayNightMode getDay_night_mode() {
		return day_night_mode;
	}

	/**
	 * Walks day_night_mode, then inject_js, then night_mode, returning "" as soon as any level is
	 * null, so callers never see null.
	 */
	public String getNight_mode() {
		DayNightMode d = getDay_night_mode();
		if (d == null) {
			return "";
		}
		DayNightInjectJs js = d.getInject_js();
		if (js == null) {
			return "";
		}
		String str = js.getNight_mode();
		return str == null ? "" : str;
	}

	/**
	 * Same null-safe walk as the night getter, ending at the day-mode script.
	 */
	public String getDay_mode() {
		DayNightMode d = getDay_night_mode();
		if (d == null) {
			return "";
		}
		DayNightInjectJs js = d.getInject_js();
		if (js == null) {
			return "";
		}
		String str = js.getDay_mode();
		return str == null ? "" : str;
	}

	public void setDay_night_mode(DayNightMode day_night_mode) {
		this.day_night_mode = day_night_mode;
	}

	public void setNonplugin_video_sites(
			NonPluginVideoSite[] nonplugin_video_sites) {
		this.nonplugin_video_sites = nonplugin_video_sites;
	}

	/**
	 * Each white-list entry must match the whole URL, because matches() is used rather than
	 * find(); the first entry that matches returns true.
	 */
	public boolean isInWhiteListForNightMode(String url) {
		boolean ret = false;
		try {
			if (TextUtils.isEmpty(url) || getDay_night_mode() == null) {
				return ret;
			}
			String[] patterns = getDay_night_mode().getWhite_lists();
			if (patterns == null) {
				return ret;
			}
			// Patterns are compiled again on every call rather than cached, so each check costs
			// one compile per entry until a match is found.
			for (String r : patterns) {
				Pattern pt = Pattern.compile(r);
				ret = pt.matcher(url).matches();
				if (ret) {
					return ret;
				}
			}
		} catch (Exception e) {
			// Any failure, including an invalid regular expression in the list, is logged and
			// reported as no match.
			LogUtils.e(e);
			return false;
		}
		return ret;

	}

	public boolean isApmEnable() {
		// A missing APM section means APM is disabled.
		return apm == null ? false : apm.isEnable;
	}

	/**
	 * One pattern section per search result category, each read through its own getter and setter.
	 */
	public static class searchpattern {
		private pattern WebPage;
		private pattern News;
		private pattern Movie;
		private pattern Novel;
		private pattern Image;
		private pattern Music;
		private pattern Map;
		private pattern Ask;
		private pattern Doctor;

		public pattern getWebPage() {
			return WebPage;
		}

		public void setWebPage(pattern webPage) {
			WebPage = webPage;
		}

		public pattern getNews() {
			return News;
		}

		public void setNews(pattern news) {
			News = news;
		}

		public pattern getMovie() {
			return Movie;
		}

		public void setMovie(pattern movie) {
			Movie = movie;
		}

		public pattern getNovel() {
			return Novel;
		}

		public void setNovel(pattern novel) {
			Novel = novel;
		}

		public pattern getImage() {
			return Image;
		}

		public void setImage(pattern image) {
			Image = image;
		}

		public pattern getMusic() {
			return Music;
		}

		public void setMusic(pattern music) {
			Music = music;
		}

		public pattern getMap() {
			return Map;
		}

		public void setMap(pattern map) {
			Map = map;
		}

		public pattern getAsk() {
			return Ask;
		}

		public void setAsk(pattern ask) {
			Ask = ask;
		}

		public pattern getDoctor() {
			return Doctor;
		}

		public void setDoctor(pattern doctor) {
			Doctor = doctor;
		}

		/**
		 * Holds a category's keyword, query and type, its pattern strings, and a separate list for
		 * compiled patterns.
		 */
		public static class pattern {

			private String keyword;
			private String query;
			private String type;
			private List<Pattern> patternCompiled;
			private List<String> pattern;

			public List<String> getPattern() {
				return pattern;
			}

			public void setPattern(List<String> pattern) {
				this.pattern = pattern;
			}

			/**
			 * Creates an empty list on first access, so callers can add compiled patterns to the
			 * result and never get null.
			 */
			public List<Pattern> getPatternCompiled() {
				if (patternCompiled == null) {
					patternCompiled = new ArrayList<Pattern>();
				}
				return patternCompiled;
			}

			public void setPatternCompiled(List<Pattern> pattern) {
				this.patternCompiled = pattern;
			}

			public String getQuery() {
				return query;
			}

			public void setQuery(String query) {
				this.query = query;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getKeyword() {
				return keyword;
			}

			public void setKeyword(String keyword) {
				this.keyword = keyword;
			}

		}
	}

	public static class Wantu {
		private boolean wantu_lottery;

		public boolean isWantu_lottery() {
			return wantu_lottery;
		}

		public void setWantu_lottery(boolean wantu_lottery) {
			this.wantu_lottery = wantu_lottery;
		}

	}

	/**
	 * Public fields with accessors: regular expressions for URLs eligible for night mode, and the
	 * day and night scripts to inject.
	 */
	public static class DayNightMode {
		public String[] white_lists;
		public DayNightInjectJs inject_js;

		public String[] getWhite_lists() {
			return white_lists;
		}

		public void setWhite_lists(String[] white_lists) {
			this.white_lists = white_lists;
		}

		public DayNightInjectJs getInject_js() {
			return inject_js;
		}

		public void setInject_js(DayNightInjectJs inject_js) {
			this.inject_js = inject_js;
		}
	}

	public static class DayNightInjectJs {
		public String day_mode;
		public String night_mode;

		public String getDay_mode() {
			return day_mode;
		}

		public void setDay_mode(String day_mode) {
			this.day_mode = day_mode;
		}

		public String getNight_mode() {
			return night_mode;
		}

		public void setNight_mode(String night_mode) {
			this.night_mode = night_mode;
		}
	}

	/**
	 * URL white list for script injection: the whiteList strings are compiled into mWhitePatterns
	 * by BuildPatter(), and UrlIsInWhiteList() matches against that compiled list only.
	 */
	public static class InjectJs {
		private List<String> whiteList;
		private List<String> videoWhiteList;

		public List<String> getWhiteList() {
			return whiteList;
		}

		public void setWhiteList(List<String> whiteList) {
			this.whiteList = whiteList;
		}

		public List<String> getWhiteVideoList() {
			return videoWhiteList;
		}

		public void setWhiteVideoList(List<String> videoWhiteList) {
			this.videoWhiteList = videoWhiteList;
		}

		/**
		 * Compiled form of whiteList; it stays null until BuildPatter() runs, and the stored
		 * strings are never consulted directly.
		 */
		private List<Pattern> mWhitePatterns;

		/**
		 * Returns false before BuildPatter() has run or for an empty URL; otherwise true on the
		 * first pattern that matches the whole URL, skipping null entries.
		 */
		public boolean UrlIsInWhiteList(String url) {
			boolean bIsOk = false;
			if (mWhitePatterns == null || TextUtils.isEmpty(url)) {
				return bIsOk;
			}

			for (Pattern mPattern : mWhitePatterns) {
				if (mPattern == null) {
					continue;
				}
				bIsOk = mPattern.matcher(url).matches();
				if (bIsOk) {
					return bIsOk;
				}
			}
			return bIsOk;
		}

		/**
		 * Returns true on every path that completes; an invalid expression throws out of this
		 * method from Pattern.compile.
		 */
		public boolean BuildPatter() {
			if (mWhitePatterns == null) {
				mWhitePatterns = new ArrayList<Pattern>();
			}
			if (whiteList != null && whiteList.size() > 0) {
				mWhitePatterns.clear();
			}
			// With no list, the existing (possibly empty) compiled list is kept, so later checks
			// return false.
			if (whiteList == null) {
				return true;
			}
			for (String item : whiteList) {
				if (TextUtils.isEmpty(item)) {
					continue;
				}
				// Empty strings are skipped above, so each compiled entry comes from a non-empty
				// expression.
				Pattern mPattern = Pattern.compile(item);
				mWhitePatterns.add(mPattern);
			}
			return true;
		}

	}

	/**
	 * Per-site settings for video sites not handled by a plugin; this class offers getters only.
	 */
	public static class NonPluginVideoSite {
		private String website;
		private int minSdkVer;
		private String urlStart;
		private String urlPattern;
		private String injectJs;

		public String getWebsite() {
			return website;
		}

		public int getMinSdkVer() {
			return minSdkVer;
		}

		public String getUrlStart() {
			return urlStart;
		}

		public String getUrlPattern() {
			return urlPattern;
		}

		public String getInjectJs() {
			return injectJs;
		}
	}

	public static class VideoWebsite {
		private String website;
		private String injectJs;
		private String pattern;

		public String getWebsite() {
			return website;
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		public String getInjectJs() {
			return injectJs;
		}

		public void setInjectJs(String injectJs) {
			this.injectJs = injectJs;
		}
	}

	public static class AdBlock {
		private boolean isblock;

		public boolean isIsblock() {
			return isblock;
		}

		public void setIsblock(boolean isblock) {
			this.isblock = isblock;
		}

		public boolean isFilterEngineOn() {
			return isfilterengineon;
		}

		public void setIsFilterEngineOn(boolean isfilterengineon) {
			this.isfilterengineon = isfilterengineon;
		}

		private boolean isfilterengineon;

	}

	/**
	 * Package-private flag, read through isApmEnable() on the outer class.
	 */
	public static class Apm {
		boolean isEnable;
	}

	/**
	 * Video pre-play settings: whether to prepare playback in advance, whether to intercept
	 * requests, and the pattern string used for interception.
	 */
	public static class QihooVideoPrePlay {
		private boolean isNeedPreCrack;
		private boolean shouldIntercept;
		private String intercept_pattern;

		public boolean isNeedPreCrack() {
			return isNeedPreCrack;
		}

		public void setNeedPreCrack(boolean needPreCrack) {
			this.isNeedPreCrack = needPreCrack;
		}

		public boolean isShouldIntercept() {
			return shouldIntercept;
		}

		public void setShouldIntercept(boolean shouldIntercept) {
			this.shouldIntercept = shouldIntercept;
		}

		public String getIntercept_pattern() {
			return intercept_pattern;
		}

		public void setIntercept_pattern(String intercept_pattern) {
			this.intercept_pattern = intercept_pattern;
		}

	}

	/**
	 * Data-saving settings: an indicator switch and a black list of strings.
	 */
	public static class SaveFlow {
		private boolean indicator;

		public boolean isIndicatorOn() {
			return indicator;
		}

		public void setIndicatorOn(boolean indicator) {
			this.indicator = indicator;
		}

		public String[] getBlackList() {
			return black_list;
		}

		public void setBlackList(String[] black_list) {
			this.black_list = black_list;
		}

		private String[] black_list;

	}

	public static class QihooVideo {
		private QihooVideoPrePlay pre_play;

		public QihooVideoPrePlay getPre_play() {
			return pre_play;
		}

		public void setPre_play(QihooVideoPrePlay pre_play) {
			this.pre_play = pre_play;
		}

	}
}
