/*
 * Plain holder for one location fix: accuracy, direction, latitude and longitude, all public and
 * mutable. The constructor is package-private, so code outside this package creates instances
 * through Builder, whose setters chain and whose build() copies the current values.
 */
package com.norbelix.mobile.lbs.map;

public class MyLocationData {
	public float accuracy;
	public float direction;
	public double latitude;
	public double longitude;

	MyLocationData(float accuracy, float direction, double latitude,
			double longitude) {
		super();
		this.accuracy = accuracy;
		this.direction = direction;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {
		/**
		 * Any value not set before build() stays 0.
		 */
		private float accuracy;
		private float direction;
		private double latitude;
		private double longitude;

		public MyLocationData build() {
			return new MyLocationData(accuracy, direction, latitude, longitude);
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}
	}
}
