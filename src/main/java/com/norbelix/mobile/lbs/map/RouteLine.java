/*
 * Route overlay identified by a sender and a route ID fixed at construction. It carries
 * per-traffic-state line styles, an optional guide line, the current segment index and location,
 * and a bound computed elsewhere. Unlike Polygon and Polyline it holds no points: getBound returns
 * whatever setBound stored. The nested styles reuse Polyline.LineStyle and set its package-private
 * width and color fields directly.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public final class RouteLine extends Overlay {
	public static class RouteLineStyle extends OverlayStyle {
		/**
		 * Each state style is null until it is set.
		 */
		private Polyline.LineStyle unknownStyle = null;
		private Polyline.LineStyle unblockedStyle = null;
		private Polyline.LineStyle slowStyle = null;
		private Polyline.LineStyle blockedStyle = null;


		public Polyline.LineStyle getUnknownStyle() {
			return unknownStyle;
		}

		public void setUnknownStyle(Polyline.LineStyle unknownStyle) {
			this.unknownStyle = unknownStyle;
		}

		public Polyline.LineStyle getUnblockedStyle() {
			return unblockedStyle;
		}

		public void setUnblockedStyle(Polyline.LineStyle unblockedStyle) {
			this.unblockedStyle = unblockedStyle;
		}

		public Polyline.LineStyle getSlowStyle() {
			return slowStyle;
		}

		public void setSlowStyle(Polyline.LineStyle slowStyle) {
			this.slowStyle = slowStyle;
		}

		public Polyline.LineStyle getBlockedStyle() {
			return blockedStyle;
		}

		public void setBlockedStyle(Polyline.LineStyle blockedStyle) {
			this.blockedStyle = blockedStyle;
		}
		
	}

	/**
	 * Builds a center style from width and color, plus two new edge styles: left from lwidth and
	 * lcolor, right from rwidth and rcolor.
	 */
	public static class HighLightLineStyle extends Polyline.LineStyle {
		public Polyline.LineStyle left;
		public Polyline.LineStyle right;
		public HighLightLineStyle(int width, int color, int lwidth, int lcolor, int rwidth, int rcolor) {
			this.width = width;
			this.color = color;
			left = new Polyline.LineStyle();
			right = new Polyline.LineStyle();
			left.width = lwidth;
			left.color = lcolor;
			right.width = rwidth;
			right.color = rcolor;
		}
	}
	
	public static class GuideLineStyle {
		public boolean isShowGuideline = false;
		
		public double lon1;
		public double lat1;
		public double lon2;
		public double lat2;
		/**
		 * Holds two endpoints, each given longitude before latitude.
		 */
		public GuideLineStyle(boolean isShowGuideline, double lon1, double lat1, double lon2, double lat2) {
			this.isShowGuideline = isShowGuideline;
			this.lon1 = lon1;
			this.lat1 = lat1;
			this.lon2 = lon2;
			this.lat2 = lat2;
		}
	}
	
	private long sender;
	private String routeID;
	private RouteLineStyle style;
	private GuideLineStyle guideLineStyle;
	private boolean active = false;
	private LatLngBounds bound;
	/**
	 * Stays -1 until setCurSegPos is called; values are not checked against the route.
	 */
	private int curSegPos = -1;

	/**
	 * Starts at 0,0; setCurLocation stores the given reference as is, including null.
	 */
	private LatLng curLocation = new LatLng(0.0, 0.0);
	private boolean showGuideArrow;
	private boolean showLabel = false;


	public RouteLine(long sender, String id) {
		this.sender = sender;
		this.routeID = id;
		// Drawn at LineZIndex (32), with the guide arrow on by default.
		zIndex = LineZIndex;
		showGuideArrow = true;
	}


	public final long getSender() {
		return sender;
	}
	
	public final String getRouteID() {
		return routeID;
	}


	public final boolean isActive() {
		return this.active;
	}
	public final void setActive(boolean active) {

		this.active = active;
	}


	public final RouteLineStyle getStyle() {
		return style;
	}

	public final void setStyle(RouteLineStyle style) {
		this.style = style;
	}
	
	public final void setGuideLineStyle(GuideLineStyle style) {
		this.guideLineStyle = style;
	}
	
	public final GuideLineStyle getGuideLineStyle() {
		return guideLineStyle;
	}


	public final void setBound(LatLngBounds inBound) {
		this.bound = inBound;
	}


	public final void setBound(double left, double top, double right, double bottom) {
		// The arguments arrive as left, top, right, bottom and are passed to LatLngBounds in the
		// order top, right, bottom, left.
		bound = new LatLngBounds(top, right, bottom, left);
	}

	@Override
	public final LatLngBounds getBound(){
		return bound;
	}

	public final int getCurSegPos() {
		return curSegPos;
	}


	public final void setCurSegPos(int curSegPos) {
		this.curSegPos = curSegPos;
	}

	public final LatLng getCurLocation() {
		return curLocation;
	}

	public final void setCurLocation(LatLng pos) {
		this.curLocation = pos;
	}
	

	public final boolean getShowGuideArrow() {
		return showGuideArrow;
	}

	public final void setShowGuideArrow(boolean flag) {
		showGuideArrow = flag;
	}


	public final boolean isShowLabel() {
		return showLabel;
	}


	public final void setShowLabel(boolean show) {
		this.showLabel = show;
	}

}
