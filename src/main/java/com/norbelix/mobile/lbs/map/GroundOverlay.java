package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * GroundOverlay（地形图(图层)）类。
 *
 * 在地图上以指定的位置或区域边界显示一张图片的覆盖物。
 *
 */

@SuppressLint("UseSparseArrays")
public class GroundOverlay extends Overlay {

	/**
	 * Starts true so a fresh overlay counts as having a new image. setImage sets it again on every
	 * call, even with the same descriptor.
	 */
	boolean imageChanged = true;

	private BitmapDescriptor image;
	private double centerLatitude;
	private double centerLongitude;
	private int width = 0; // The image width
	private int height = 0; // The image height
	private float transparency = 1.0f;
	/**
	 * Anchor values are fractions of the image size and are stored unchecked. The default 0.5, 1.0
	 * is the middle of the bottom edge, so a 100x40 image is pinned at pixel (50, 40).
	 */
	private float anchorX = 0.5f;
	private float anchorY = 1.0f;
	/**
	 * Only setPositionFromBounds writes this. setPosition moves the center but leaves any earlier
	 * bounds in place.
	 */
	private LatLngBounds bounds;

	public GroundOverlay() {
		zIndex = 64;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * 设置GroundOverlay的锚点。默认锚点在GroundOverlay的底边中点。
	 * 锚点标识或命名在GroundOverlay中的一个指定为地理坐标的点，这个点会对应于标志在GroundOverlay上的位置。
	 * @param x 锚点的横向位置，占GroundOverlay宽度的百分比
	 */
	public void setAnchorX(float x) {
		anchorX = x;
	}

	/**
	 * 设置GroundOverlay的锚点。默认锚点在GroundOverlay的底边中点。
	 * 锚点标识或命名在GroundOverlay中的一个指定为地理坐标的点，这个点会对应于标志在GroundOverlay上的位置。
	 * @param y 锚点的纵坐标位置，占GroundOverlay高度的百分比
	 */
	public void setAnchorY(float y) {
		anchorY = y;
	}
	
	/**
	 * 设置GroundOverlay的锚点。默认锚点在GroundOverlay的底边中点。
	 * 锚点标识或命名在GroundOverlay中的一个指定为地理坐标的点，这个点会对应于标志在GroundOverlay上的位置。
	 * @param x 锚点的横向位置，占GroundOverlay宽度的百分比
	 * @param y 锚点的纵向位置，占GroundOverlay高度的百分比
	 */

	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	/**
	 * 获取商圈覆盖物的图片描述信息
	 * @return 描述信息
	 */
	public BitmapDescriptor getImage() {
		return image;
	}

	/**
	 * 设置商圈覆盖物的图片描述信息
	 * @param icon 商圈覆盖物的图片描述信息
	 */
	public void setImage(BitmapDescriptor icon) {
		this.image = icon;
		imageChanged = true;
	}

	/**
	 * 使用区域边界设置覆盖物的位置，位置取边界的中心点。
	 * @param bounds 覆盖区域边界
	 */
	public void setPositionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		// minX/maxX feed the longitude and minY/maxY the latitude; e.g. minX 116.0 and maxX 117.0
		// give a center longitude of 116.5. A null argument is stored first and then throws
		// NullPointerException here, leaving the center unchanged.
		centerLongitude = (bounds.minX + bounds.maxX) / 2;
		centerLatitude = (bounds.minY + bounds.maxY) / 2;
	}

	/**
	 * 获取商圈覆盖物经纬度跨度
	 * @return 经纬度跨度
	 */
	public LatLngBounds getBounds() {
		return bounds;
	}

	/**
	 * 设置商圈覆盖物透明度
	 * @param transparency 透明度
	 */
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/**
	 * 获取商圈覆盖物透明度
	 * @return 透明度
	 */
	public float getTransparency() {
		return transparency;
	}

	/**
	 * 设置商圈覆盖物的图片尺寸
	 * @param width 尺寸的宽度
	 * @param height 尺寸的高度
	 */
	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 获取商圈覆盖物宽度
	 * @return 覆盖物宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获取商圈覆盖物高度
	 * @return 覆盖物高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 设置一个地形图的地理位置。
	 * @param position 地形图的地理位置
	 */
	public void setPosition(LatLng position) {
		this.centerLatitude = position.latitude;
		this.centerLongitude = position.longitude;
	}

    /**
     * 获取商圈覆盖物经纬度位置
     * @return 经纬度位置
     */
	public LatLng getPosition() {
		return LatLng.make(centerLatitude, centerLongitude);
	}
}
