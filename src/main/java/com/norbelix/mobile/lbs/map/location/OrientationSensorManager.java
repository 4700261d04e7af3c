/*
 * Produces a compass heading in degrees for a listener. start registers the orientation sensor if
 * the device lists one, or else the accelerometer and the magnetometer. Each event becomes an
 * azimuth, either read directly or derived from a rotation matrix. fireAngleChangedEvent low-pass
 * filters that azimuth toward lastAzimuth, the last value it accepted. It notifies the listener
 * only when the filtered value moves at least angleThreshold degrees, so lastAzimuth is the state
 * the filter and the threshold share. The reported direction is the raw azimuth, optionally
 * shifted by the display rotation.
 */
package com.norbelix.mobile.lbs.map.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class OrientationSensorManager implements SensorEventListener {

	private SensorManager sensorManager; // 传感器管理类
	private Sensor magnetometer; // 磁感应强度
	private Sensor accelerometer; // 加速度
	private Sensor orientationSensor; // 方向传感器 (DEPRECATED)
	private Context context; 
	private InnSensorListener listener = null;
	/**
	 * Filled one axis at a time by onSensorChanged; until the first event of a type arrives, its
	 * vector is still all zeros.
	 */
	private float accelerometerValues[] = new float[3]; // accelerometer vector
	private float magnetometerValues[] = new float[3]; // magnetometer vector
	/**
	 * Sixteen entries form a 4×4 matrix, which getRotationMatrix and getOrientation both accept.
	 */
	private float rotationMatrix[] = new float[16]; // rotation matrix
	private float orientationCache[] = null;
	private float orientationValues[] = new float[3]; // azimuth, pitch and roll
	/**
	 * Each accepted step moves the filtered heading 80% of the way from lastAzimuth toward the new
	 * reading.
	 */
	private float smoothingFactor = 0.8f; // 滤波因子
	private float angleThreshold = 2.0f; // 角度变化阈值
	protected float lastAzimuth = 0.0f; // 上次变化的角度
	public boolean adjustDisplayRotation = true; // 是否根据屏幕方向校正方向角
	/**
	 * Passed to registerListener as the sampling period in microseconds.
	 */
	public int samplePeriod = 300000;
	private boolean started = false;

	public OrientationSensorManager(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService("sensor");
		this.context = context;
	}

	public void start(InnSensorListener listener) {
		this.listener = listener;
		// When already started, only the listener is replaced; no second registration happens.
		if (!started) {
			try {
				List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
				// The accelerometer and magnetometer pair is used only when no orientation sensor
				// is listed.
				if ((sensors == null) || (sensors.size() <= 0)) {
					this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					this.sensorManager.registerListener(this,
							this.accelerometer, this.samplePeriod);
					this.sensorManager.registerListener(this,
							this.magnetometer, this.samplePeriod);
				} else {
					this.orientationSensor = this.sensorManager
							.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					this.sensorManager.registerListener(this,
							this.orientationSensor, this.samplePeriod);
				}
				// Set only when no registration threw, so a failed start can be retried.
				started = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		// The listener doubles as the running marker: a stop with no listener does nothing, and
		// sensor fields are kept for a later start.
		if (this.listener != null) {
			try {
				this.listener = null;
				if (this.accelerometer != null) {
					this.sensorManager.unregisterListener(this,
							this.accelerometer);
				}
				if (this.magnetometer != null) {
					this.sensorManager.unregisterListener(this,
							this.magnetometer);
				}
				if (this.orientationSensor != null) {
					this.sensorManager.unregisterListener(this,
							this.orientationSensor);
				}
				started = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void fireAngleChangedEvent(float azimuth) {
		if (this.listener != null) {
			// Filters against lastAzimuth, which changes only when a report is made, so small
			// drifts add up until they cross the threshold. Example: last 10, reading 14 gives
			// 13.2, a move of 3.2, which is reported. A next reading of 11 gives 11.44, a move of
			// -1.76, which is not reported.
			float nowAzimuth = lowPassFilter(this.lastAzimuth, azimuth);
			float azimuthDiff = nowAzimuth - this.lastAzimuth;
			// Brings the difference into [-180, 180] so that crossing north counts as a small
			// move: 359 to 1 is +2, not -358.
			if (azimuthDiff > 180) {
				azimuthDiff -= 360;
			} else if (azimuthDiff < -180) {
				azimuthDiff += 360;
			}
			if (!(Math.abs(azimuthDiff) < this.angleThreshold)) {
				OrientationSensorManager.this.lastAzimuth = nowAzimuth;
				// The listener receives the unfiltered azimuth; the filtered value only decides
				// whether to report.
				float direction = azimuth;
				if ((adjustDisplayRotation)&& ((this.context instanceof Activity))) {
					int rotation = ((Activity) this.context).getWindowManager().getDefaultDisplay().getRotation();
					// Rotation codes 0–3 add 0, 90, 180 or 270 degrees, and the sum is not
					// wrapped, e.g. 300 + 270 = 570.
					direction += rotation * 90;
				}
				try {
					listener.onCompassDirectionChanged(direction);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_ORIENTATION) {
			float azimuth = event.values[0];
			fireAngleChangedEvent(azimuth);
		} else {
			switch (type) {
			case Sensor.TYPE_ACCELEROMETER:
				this.accelerometerValues[0] = event.values[0];
				this.accelerometerValues[1] = event.values[1];
				this.accelerometerValues[2] = event.values[2];
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				this.magnetometerValues[0] = event.values[0];
				this.magnetometerValues[1] = event.values[1];
				this.magnetometerValues[2] = event.values[2];
				break;

			default:
				return;
			}
			if ((this.accelerometerValues != null) && (this.magnetometerValues != null)) {
				boolean found = SensorManager.getRotationMatrix(
						this.rotationMatrix, null, this.accelerometerValues,
						this.magnetometerValues);
				if (found) {
					SensorManager.getOrientation(this.rotationMatrix,
							this.orientationValues);
					// getOrientation gives the azimuth in radians in [-π, π]; normalizing first
					// makes -π/2 become 3π/2, i.e. 270 degrees.
					float azimuth = (float) Math.toDegrees(normalizeAngle(this.orientationValues[0]));
					fireAngleChangedEvent(azimuth);
				}
			}
		}
	}

	/**
	 * 对方向传感器值进行滤波,处理360度到0度之间的突变
	 * 
	 * @param previous
	 *            先前的值
	 * @param current
	 *            新的值
	 * @return 滤波后的值
	 */
	protected float lowPassFilter(float previous, float current) {
		float delta = current - previous;
		if (delta > 180) {
			delta -= 360;
		} else if (delta < -180) {
			delta += 360;
		}
		// Example: previous 350, current 10 gives a delta of -340, wrapped to +20, then 350 + 16 =
		// 366, which % 360 turns into 6.
		float filtered = (previous + this.smoothingFactor * delta) % 360.0f;
		if (filtered < 0.0f) {
			filtered += 360.0f;
		}
		return filtered;
	}

	/**
	 * 正规化角度数值到[0,2π]
	 * 
	 * @param angle
	 *            角度值(单位为弧度)
	 * @return 正规化后的角度(单位为弧度)
	 */
	public static float normalizeAngle(float angle) {
		// Java's % keeps the sign of the dividend, so negative results need the extra 2π to land
		// in [0, 2π).
		float normalized = (float) (angle % 6.283185307179586);
		if (normalized < 0.0) {
			normalized = (float) (normalized + 6.283185307179586);
		}
		return normalized;
	}

	public static abstract interface InnSensorListener {
		public abstract void onCompassDirectionChanged(float direction); // y轴指向
	}
}
