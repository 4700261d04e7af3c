/*
 * Public flags for a page's scroll state: both axes start as not scrollable, and every edge starts
 * flagged as over-scrolled.
 */
package com.qihoo.souplugin.view.webview;

public class PageScrollState {
	public boolean isHorizontalScrollable = false;
	public boolean isOverScrollLeft = true;
	public boolean isOverScrollRight = true;
	public boolean isVerticalScrollable = false;
	public boolean isOverScrollTop = true;
	public boolean isOverScrollBottom = true;

}
