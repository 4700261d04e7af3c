/*
 * Holds a latitude/longitude box in public min/max fields, with Y for latitude and X for
 * longitude. The constructor goes through set, so each axis pair is ordered when built. scale and
 * paddingScale grow the box in place through padding, while contains and getCenter read it.
 * Builder gathers points one at a time into a box covering all of them.
 */
package com.norbelix.mobile.lbs.model;

/**
 * 经纬度矩形范围，Y为纬度，X为经度
 */
public final class LatLngBounds {

	public double maxY = 0.0; // 东北角纬度
	public double minY = 0.0; // 西南角纬度
	public double maxX = 0.0; // 东北角经度
	public double minX = 0.0; // 西南角经度

	public final LatLng northeast() {
		return LatLng.make(maxY, maxX);
	}

	public final LatLng southwest() {
		return LatLng.make(minY, minX);
	}
	
	public final double northeastLat() {
		return maxY;
	}

	public final double northeastLng() {
		return maxX;
	}

	public final double southwestLat() {
		return minY;
	}

	public final double southwestLng() {
		return minX;
	}

	/**
	 * 构造方法
	 * 
	 * @param northeastLat
	 * @param northeastLng
	 * @param southwestLat
	 * @param southwestLng
	 */
	public LatLngBounds(double northeastLat, double northeastLng, double southwestLat, double southwestLng) {

		set(northeastLat, northeastLng, southwestLat, southwestLng);

	}

	/**
	 * 设置范围，最小值大于最大值时交换
	 */
	private void set(double mxY, double mxX, double mnY, double mnX) {
		// Stores the values as given, then swaps a pair only when its minimum exceeds its maximum;
		// e.g. mxX=10 and mnX=12 give minX=10 and maxX=12.
		maxY = mxY;
		minY = mnY;
		maxX = mxX;
		minX = mnX;
		if (mnX > mxX) {
			minX = mxX;
			maxX = mnX;
		}
		if (mnY > mxY) {
			minY = mxY;
			maxY = mnY;
		}
	}

	/**
	 * 克隆当前对象
	 * 
	 * @return LatLngBounds - 克隆后的新对象
	 */
	public final LatLngBounds clone() {

		// The arguments follow the constructor's northeast-first order, so the copy keeps the same
		// four edges.
		return new LatLngBounds(maxY, maxX, minY, minX);
	}

	/**
	 * 四边按宽高的比例外扩
	 * 
	 * @param horRatio
	 *            水平缩放比例
	 * @param verRatio
	 *            垂直缩放比例
	 */
	public final void scale(double horRatio, double verRatio) {
		// Each side moves outward by the ratio times the full span: a width of 2 with horRatio 0.1
		// moves minX and maxX by 0.2 each, giving a width of 2.4; a negative ratio shrinks the
		// box.
		double hor = horRatio * (maxX - minX);
		double ver = verRatio * (maxY - minY);
		this.padding(hor, hor, ver, ver);
	}

	public final void paddingScale(double left, double right, double top, double bottom) {
		// Both spans are taken before any side moves, so all four amounts scale against the
		// original width and height.
		double hor = (maxX - minX);
		double ver = (maxY - minY);
		this.padding(hor * left, hor * right, ver * top, ver * bottom);
	}

	/**
	 * 四边外扩
	 * 
	 * @param left
	 *            左边调整量
	 * @param right
	 *            右边调整量
	 * @param top
	 *            上边调整量
	 * @param bottom
	 *            下边调整量
	 */
	private void padding(double left, double right, double top, double bottom) {
		// Positive amounts enlarge the box; top raises maxY and bottom lowers minY.
		minX -= left;
		maxX += right;
		minY -= bottom;
		maxY += top;
	}

	/**
	 * 是否包含coord点
	 * 
	 * @param coord
	 *            目标点坐标
	 * @return boolean - 是否包含
	 */
	public final boolean contains(LatLng coord) {
		if (null == coord) {
			return false;
		}

		double xMin = minX;
		double xMax = maxX;
		double yMin = minY;
		double yMax = maxY;
		double x = coord.longitude;
		double y = coord.latitude;
		// Points on an edge count as inside, and a null point is never contained.
		if ((x >= xMin) && (x <= xMax) && (y >= yMin) && (y <= yMax)) {
			return true;
		}
		return false;
	}

	/**
	 * 获得此LatLngBounds的中心点
	 * 
	 * @return LatLng - LatLng中心点
	 */
	public final LatLng getCenter() {
		return LatLng.make((maxY - minY) / 2 + minY, (maxX - minX) / 2 + minX);
	}

	/**
	 * 获得描述此LatLngBounds的字符串表示形式。
	 * 
	 * @return this 描述字符串。
	 */
	public final String toString() {
		return "southwest: " + minY + ", " + minX + "; northeast: " + maxY + ", " + maxX;
	}

	public final static class Builder {
		/**
		 * Stays true until the first non-null point; build() on an empty builder returns a
		 * zero-size box at latitude 0, longitude 0.
		 */
		private boolean empty = true;
		private double minLat = 0;
		private double maxLat = 0;
		private double minLng = 0;
		private double maxLng = 0;

		public Builder() {

			this.empty = true;
		}

		public final LatLngBounds build() {
			return new LatLngBounds((maxLat), (maxLng), (minLat), (minLng));
		}

		public final Builder include(LatLng point) {
			if (point == null) {
				return this;
			}
			
			// The first point seeds all four limits, so the comparisons below leave them unchanged
			// for that point.
			if (empty) {
				empty = false;
				minLat = point.latitude;
				maxLat = point.latitude;
				minLng = point.longitude;
				maxLng = point.longitude;
			}

			double lat = point.latitude;
			double lng = point.longitude;

			if (lat < minLat) {
				minLat = lat;
			}

			if (lat > maxLat) {
				maxLat = lat;
			}

			if (lng < minLng) {
				minLng = lng;
			}

			if (lng > maxLng) {
				maxLng = lng;
			}			
			return this;
		}
	}
}
