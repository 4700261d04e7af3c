/*
 * Collects display options for the my-location indicator: the follow mode, direction, custom and
 * compass images, the accuracy circle, a guide arc and a guide line toward a target point. Setters
 * return this, so calls can be chained, for example new
 * MyLocationConfiguration(LocationMode.COMPASS).setShowCompass(true).setGuideLine(true). The
 * fields are package-private, and the guide arc and guide line have no getters, so other code in
 * this package reads them directly.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationConfiguration {
    public static enum LocationMode {
        NORMAL,
        COMPASS,
		FOLLOWING
    }

    /**
     * Stays NORMAL when a constructor receives null.
     */
    LocationMode locationMode = LocationMode.NORMAL;

    boolean showCompass = false;
    /**
     * setCompassImage and setNorthImage both write this field, so whichever is called last wins.
     */
    BitmapDescriptor compassImage;

    boolean showAccuracy = true;

    int accuracyStrokeColor = 0xFFCCCCCC;
    float accuracyStrokeWidth = 1.0f;
	int accuracyFillColor = 0x1A1A80FF;

    boolean enableDirection = true;
    BitmapDescriptor locationImage;

    boolean showGuideArc = false;
    int guideArcRadius = 43;
    int guideArcStrokeWidth = 2;
    int guideArcStrokeColor = 0xE500FF00;
    int guideArcFillColor = 0xE5FF0000;

    boolean guideLine = false;
    int guideLineColor = 0xFFB24C4C;
    /**
     * The guide line target stays at 0,0 until setGuideLineTarget is called, whatever guideLine is
     * set to.
     */
    double guideTargetLat=0;
    double guideTargetLng=0;

    public MyLocationConfiguration(LocationMode inLocationMode) {
        if (inLocationMode != null)
            locationMode = inLocationMode;
        // Sets direction to enabled and the image to none, the same as the field defaults.
        enableDirection = true;
        locationImage = null;
    }

    public MyLocationConfiguration(LocationMode inLocationMode,
                                   boolean inEnableDirection, BitmapDescriptor customImage) {
        if (inLocationMode != null)
            locationMode = inLocationMode;
        enableDirection = inEnableDirection;
        locationImage = customImage;
    }

    public MyLocationConfiguration setLocationMode(int locationMode) {
        // The int is an ordinal: 0 gives NORMAL, 1 COMPASS and 2 FOLLOWING. Any other value throws
        // ArrayIndexOutOfBoundsException here, before the null check is reached.
        LocationMode mode = LocationMode.values()[locationMode];
        if (mode != null)
            this.locationMode = mode;
        return this;
    }

    /**
     * 设置允许显示精度
     *
     * @param showAccuracyCircles
     *            允许显示精度
     */
    public MyLocationConfiguration setShowAccuracy(boolean showAccuracyCircles) {
        showAccuracy = showAccuracyCircles;
        return this;
    }
    /**
     * 判断是否允许显示精度圈
     *
     * @return 允许显示精度。
     */
    public boolean isShowAccuracy() {
        return showAccuracy;
    }

    /**
     * 设置精度圈
     *
     * @param strokeColor
     *            精度圈线条颜色
     * @param strokeWidth
     *            精度圈线条宽度
     * @param fillColor
     *            精度圈填充颜色
     */
    public MyLocationConfiguration setAccuracyCircle(int fillColor, float strokeWidth, int strokeColor) {
    	// The argument order is fill color first, then stroke width, then stroke color.
    	accuracyStrokeColor = strokeColor;
    	accuracyStrokeWidth = strokeWidth;
    	accuracyFillColor = fillColor;
        return this;
    }

    /**
     * 返回精度圈线条宽度
     *
     * @return 精度圈线条宽度
     */
    public float getAccuracyCircleStrokeWidth() {
        return accuracyStrokeWidth;
    }

    /**
     * 返回精度圈线条颜色
     *
     * @return 精度圈线条颜色
     */
    public int getAccuracyCircleStrokeColor() {
        return accuracyStrokeColor;
    }

    /**
     * 返回精度圈填充颜色
     *
     * @return 精度圈填充颜色
     */
    public int getAccuracyCircleFillColor() {
        return accuracyFillColor;
    }

    /**
     * 设置允许方向信息
     *
     * @param enableDirection
     *            允许方向信息
     */
    public MyLocationConfiguration setEnableDirection(boolean enableDirection) {
        this.enableDirection = enableDirection;
        return this;
    }

    /**
     * 判断是否允许方向信息。
     *
     * @return 允许方向信息。
     */
    public boolean isEnableDirection() {
        return enableDirection;
    }

    /**
     * 设置自定义定位图标
     *
     * @param customImage
     *            自定义定位图标，例如汽车样式
     */
    public MyLocationConfiguration setMyLocationImage(BitmapDescriptor customImage) {
        locationImage = customImage;
        return this;
    }

	/**
	 * 设置自定义定位图标
	 *
	 * @param carImage
	 *            自定义定位图标，例如汽车样式
	 */
    @Deprecated
	public MyLocationConfiguration setCarImage(BitmapDescriptor carImage) {
		// Delegates to setMyLocationImage, so both write locationImage.
		return setMyLocationImage(carImage);
	}

    /**
     * 设置定位罗盘自定义图标
     *
     * @param arrowImage
     *            图标
     */
    public MyLocationConfiguration setCompassImage(BitmapDescriptor arrowImage) {
        this.compassImage = arrowImage;
        return this;
    }

    /**
     * 是否显示定位罗盘，默认不显示
     */
    public MyLocationConfiguration setShowCompass(boolean isShow) {
        this.showCompass = isShow;
        return this;
    }

    /**
     * 是否显示定位罗盘，默认不显示
     *
     * @return 是否显示定位罗盘
     */
    public boolean isShowCompass() {
        return showCompass;
    }

    public MyLocationConfiguration setShowGuideArc(boolean isShow) {
        this.showGuideArc = isShow;
        return this;
    }

    /**
     * 是否显示导航扇形，默认不显示
     *
     * @return 是否显示导航扇形
     */
    public boolean isShowGuideArc() {
        return showGuideArc;
    }


    /**
     * 导航扇形半径
     * @param radius 导航扇形半径
     */
    public MyLocationConfiguration setShowGuideArcRadius(int radius) {
        // Stores only the radius (default 43); showGuideArc must be turned on separately with
        // setShowGuideArc.
        this.guideArcRadius = radius;
        return this;
    }

	/**
	 * 设置定位朝北图标自定义图标
	 *
	 * @param arrowImage
	 *            图标
	 */
	@Deprecated
	public MyLocationConfiguration setNorthImage(BitmapDescriptor arrowImage) {
		this.compassImage = arrowImage;
		return this;
	}

    public MyLocationConfiguration setGuideLine(boolean isShow) {
        guideLine = isShow;
        return this;
    }

    public MyLocationConfiguration setGuideLineColor(int color) {
        guideLineColor = color;
        return this;
    }

    /**
     * Takes latitude first, then longitude.
     */
    public MyLocationConfiguration setGuideLineTarget(double tgtLat, double tgtLng) {
        guideTargetLat = tgtLat;
        guideTargetLng = tgtLng;
        return this;
    }
}
