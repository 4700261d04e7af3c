/*
 * Event payload classes for the in-app web browser: requests to load a URL, WebView callbacks
 * (page start and finish, progress, error, title), navigation signals, login and registration
 * notices, and share data. Nearly all of them keep only public fields set by the constructor. Some
 * carry nothing, and then the class itself is the message. None of the classes posts or handles
 * itself.
 */
package com.qihoo.shenbian._public.eventdefs;

import android.webkit.WebView;

public class BrowserEvents {
	/** 加载url  */
	public static class LoadUrl {
		public String url;
		public String title;
		/**
		 * Set only by the six-argument constructor, so it stays null in the other forms.
		 */
		public String tag;
		/**
		 * Boxed Boolean, so a caller may pass null; unboxing that null as a primitive throws
		 * NullPointerException.
		 */
		public Boolean forceUseMyTitle; // 是否强制使用自带的title，哪怕接口传来了title也不用
		public Boolean alwaysUseMyTitle; // 是否总是使用自带的title，哪怕接口传来了title也不用
		/**
		 * Defaults to true. Only the five- and six-argument constructors overwrite it, and a null
		 * passed there replaces the default with null.
		 */
		public Boolean addToBackStack = true; //是否加入返回栈

		/**
		 * Four-argument form: tag stays null and addToBackStack keeps its default of true.
		 */
		public LoadUrl(String urlParam, Boolean forceUseMyTitleParam, String myTitle, Boolean alwaysUseMyTitleParam) {
			this.url = urlParam;
			this.forceUseMyTitle = forceUseMyTitleParam;
			this.title = myTitle;
			this.alwaysUseMyTitle = alwaysUseMyTitleParam;
		}
		/**
		 * Four-argument form plus an explicit addToBackStack; tag stays null.
		 */
		public LoadUrl(String urlParam, Boolean forceUseMyTitleParam, String myTitle, Boolean alwaysUseMyTitleParam,Boolean addToBackStack) {
			this.url = urlParam;
			this.forceUseMyTitle = forceUseMyTitleParam;
			this.title = myTitle;
			this.alwaysUseMyTitle = alwaysUseMyTitleParam;
			this.addToBackStack = addToBackStack;
		}
		/*
		urlParam 表示请求URL
		forceUseMyTitleParam 是指是否一直用本地的标题，若是第一次传递则无此参数
		myTitle 本地设置的标题，若是第一次传递则无此参数
		alwaysUseMyTitleParam 是指是否强制用本地的标题  若是第一次传递则无此参数
		addToBackStack 是否加入返回栈
		tag 标记 判断是否是刷新的页面
		 */
		public LoadUrl(String urlParam, Boolean forceUseMyTitleParam, String myTitle, Boolean alwaysUseMyTitleParam,
					   Boolean addToBackStack,String tag) {
			this.url = urlParam;
			this.forceUseMyTitle = forceUseMyTitleParam;
			this.title = myTitle;
			this.alwaysUseMyTitle = alwaysUseMyTitleParam;
			this.addToBackStack = addToBackStack;
			this.tag = tag;
		}
	}

	/**
	 * Same four fields as LoadUrl without tag or addToBackStack, and a separate class from it, so
	 * a handler for one type does not receive the other.
	 */
	public static class loadUrl1 {
		public String url;
		public String title;
		public Boolean forceUseMyTitle; // 是否强制使用自带的title，哪怕接口传来了title也不用
		public Boolean alwaysUseMyTitle; // 是否总是使用自带的title，哪怕接口传来了title也不用

		public loadUrl1(String urlParam, Boolean forceUseMyTitleParam, String myTitle, Boolean alwaysUseMyTitleParam) {
			this.url = urlParam;
			this.forceUseMyTitle = forceUseMyTitleParam;
			this.title = myTitle;
			this.alwaysUseMyTitle = alwaysUseMyTitleParam;
		}
	}

	/** 右上角导航部分，传递过来的标题，目前主要用于分享，因为分享的标题无法从网页获取  */
	public static class onReceivedTitle {
		public WebView view;
		public String title;

		public onReceivedTitle(WebView webView, String titleParam) {
			this.view = webView;
			this.title = titleParam;
		}
	}

	/**
	 * Carries only the title, without the WebView that onReceivedTitle holds.
	 */
	public static class onReceivedWebTitle {
		public String title;

		public onReceivedWebTitle(String titleParam) {
			this.title = titleParam;
		}
	}

	/**
	 * Keeps only the view; no error code, description or URL is stored.
	 */
	public static class onReceivedError {
		public WebView view;

		public onReceivedError(WebView webView) {
			this.view = webView;
		}
	}

	public static class onProgressChanged {
		public WebView view;
		/**
		 * Stored as passed. The platform's WebChromeClient progress callback reports values from 0
		 * to 100.
		 */
		public int newProgress;

		public onProgressChanged(WebView webView, int newProgressParam) {
			this.view = webView;
			this.newProgress = newProgressParam;
		}
	}

	/** 右上角导航部分，标题初始化  */
	public static class NavClose {
	}

	public static class onPageStarted {
		public WebView view;
		public String url;

		public onPageStarted(WebView webView, String urlParam) {
			this.view = webView;
			this.url = urlParam;
		}
	}

	public static class onPageFinished {
		public WebView view;
		public String url;

		public onPageFinished(WebView webView, String urlParam) {
			this.view = webView;
			this.url = urlParam;
		}
	}

	/** 点击返回按钮，只有webViewFragment中有后台时才发送这个 */
	public static class GoBack {
	}

	/**
	 * Holds a WebView like onPageFinished, but no URL.
	 */
	public static class FakePageFinish {
		public WebView webView;

		public FakePageFinish(WebView webViewParam) {
			this.webView = webViewParam;
		}
	}

	/**
	 * Empty marker events such as this one, and the login-related ones below, carry no data;
	 * posting the type is the whole signal.
	 */
	public static class refreshWeb {
	}

	public static class LoginEvent{
		/**
		 * The initializer is overwritten every time, because the only constructor always assigns
		 * the argument.
		 */
		public boolean loginFromWeb = false;

		public  LoginEvent(boolean loginFromWeb){
			this.loginFromWeb=loginFromWeb;
		}
	}

	public static class OauthLoginEvent {
	}

	public static class RegisterEvent {
	}

	public static class RefreshUserinform {
	}

	public static class WebGoBack {}

	public static class HasReadExperienceText {
		public boolean hasRead = false;

		/**
		 * hasRead takes the isLive argument directly.
		 */
		public HasReadExperienceText(boolean isLive){
			hasRead = isLive;
		}
	}

	public static class onChangeForceUseMyTitle {
		public  boolean state = false;

		public onChangeForceUseMyTitle(boolean state){
			this.state = state;
		};
	}

	public static class isSearchListUrl {
		public boolean state = false;
		public String keyWord;

		/**
		 * state comes from the urlPame argument, and keyWord is stored even when state is false.
		 */
		public isSearchListUrl(boolean urlPame, String keyWordParam){
			this.state = urlPame;
			this.keyWord = keyWordParam;
		}
	}

	public static class goPreFragment {}

	/**
	 * Unlike the other events here, its fields are private with getters and setters, so a receiver
	 * can change title, content or url after the event is created.
	 */
	public static class ShareCharges {
		private String title;
		private String content;
		private String url;

		public ShareCharges(String titleParam,String contentParam,String urlParam) {
			this.title = titleParam;
			this.content = contentParam;
			this.url = urlParam;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
