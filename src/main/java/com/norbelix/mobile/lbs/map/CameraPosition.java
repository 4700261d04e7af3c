/*
 * Snapshot of the map camera: target latitude and longitude, overlook, rotate and zoom, plus
 * targetRotate and targetZoom. Builder collects values, defaulting to the same numbers as the
 * fields, and each build() fills a new instance through set(). writeToParcel and the Parcel
 * constructor move five values in one fixed order; targetRotate and targetZoom are not parcelled,
 * so a copy made from a Parcel has them at 0.
 */
package com.norbelix.mobile.lbs.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 地图状态快照
 * 
 */
public class CameraPosition implements Parcelable {
	
	/**
	 * A single shared instance. Builder.build() does not use it; each build returns a new
	 * CameraPosition, so earlier results keep their values.
	 */
	static CameraPosition instance = new CameraPosition();

	/**
	 * double 经纬度中心点纬度
	 */
	public double targetLat = 39.90763;

	/**
	 * double 经纬度中心点经度
	 */
	public double targetLng = 116.39749;

	/**
	 * float 俯视角度
	 */
	public float overlook = 90.0F;

	/**
	 * float 地图旋转角度
	 */
	public float rotate = 0.0F;

	/** 
	 * 在旋转动画设置里设置的目标角度
	 */
	public float targetRotate = 0.0F;

	/**
	 * float 地图缩放级别
	 */
	public float zoom = 16.0F;
	
	/** 
	 * 在缩放动画设置里设置的缩放级别
	 */
	public float targetZoom = 0.0F;

	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {

		@Override
		public final CameraPosition createFromParcel(Parcel source) {
			return new CameraPosition(source);
		}

		@Override
		public final CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};

	private CameraPosition() {
	}

	
	/**
	 * Reads in exactly the order writeToParcel writes (targetLat, targetLng, overlook, rotate,
	 * zoom); changing one side without the other shifts every value.
	 */
	protected CameraPosition(Parcel in) {
		this.targetLat = in.readDouble();
		this.targetLng = in.readDouble();
		this.overlook = in.readFloat();
		this.rotate = in.readFloat();
		this.zoom = in.readFloat();
	}

	/**
	 * Builder to facilitate the construction of new {@link CameraPosition}
	 * objects.
	 *
	 * @see CameraPosition
	 */
	public static class Builder {
		private float overlook = 90.0F;
		private float rotate = 0.0F;
		private LatLng target = LatLng.make(39.90763, 116.39749);
		private float zoom = 16.0F;

		public Builder() {
		}

		/**
		 * Copies overlook, rotate, zoom and the target coordinates from previous, writing the
		 * coordinates into the builder's own target object; targetRotate and targetZoom are not
		 * carried over.
		 */
		public Builder(CameraPosition previous) {
			this.overlook = previous.overlook;
			this.rotate = previous.rotate;
			this.target.longitude = previous.targetLng;
			this.target.latitude = previous.targetLat;
			this.zoom = previous.zoom;
		}

		public Builder rotate(float bearing) {
			this.rotate = bearing;
			return this;
		}

		/**
		 * Keeps the given reference; build() reads its latitude and longitude only then, so the
		 * location must be non-null by build time and changes made to it before build() are picked
		 * up.
		 */
		public Builder target(LatLng location) {
			this.target = location;
			return this;
		}

		public Builder overlook(float degree) {
			this.overlook = degree;
			return this;
		}
		
		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			CameraPosition position = new CameraPosition();
			position.set(this.overlook, this.rotate, this.target,this.zoom);
			return position;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CameraPosition [");
		builder.append("overlook=").append(this.overlook).append(", ");
		builder.append("rotate=").append(this.rotate).append(", ");
		builder.append("tarRotate=").append(this.targetRotate).append(", ");
		builder.append("target=[").append(this.targetLat).append(",")
				.append(this.targetLng).append("], ");
		builder.append("zoom=").append(this.zoom).append(" ");
		builder.append("tarZoom=").append(this.targetZoom).append("]");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.targetLat);
		dest.writeDouble(this.targetLng);
		dest.writeFloat(this.overlook);
		dest.writeFloat(this.rotate);
		dest.writeFloat(this.zoom);
	}

	private void set(float overlook, float rotate, LatLng location, float zoom) {
		this.targetLat = location.latitude;
		this.targetLng = location.longitude;
		this.overlook = overlook;
		this.rotate = rotate;
		this.zoom = zoom;
	}
	
	/**
	 * 
	 * @deprecated 请使用targetLat/targetLng
	 */
	@Deprecated
	public LatLng target() {
		// Returns null when either coordinate is infinite; NaN values are not checked and pass
		// into LatLng.make.
		if( Double.isInfinite(this.targetLat) || Double.isInfinite(this.targetLng))
			return null;
		return LatLng.make(targetLat, targetLng);
	}

}
