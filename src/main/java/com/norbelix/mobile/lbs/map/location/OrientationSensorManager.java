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
	private float accelerometerValues[] = new float[3]; // accelerometer vector
	private float magnetometerValues[] = new float[3]; // magnetometer vector
	private float rotationMatrix[] = new float[16]; // rotation matrix
	private float orientationCache[] = null;
	private float orientationValues[] = new float[3]; // azimuth, pitch and roll
	private float smoothingFactor = 0.8f; // 滤波因子
	private float angleThreshold = 2.0f; // 角度变化阈值
	protected float lastAzimuth = 0.0f; // 上次变化的角度
	public boolean adjustDisplayRotation = true; // 是否根据屏幕方向校正方向角
	/**
	 * Sampling period in microseconds: 300,000 µs is 0.3 s.
	 */
	public int samplePeriod = 300000;
	private boolean started = false;

	public OrientationSensorManager(Context paramContext) {
		this.sensorManager = (SensorManager) paramContext.getSystemService("sensor");
		this.context = paramContext;
	}

	public void start(InnSensorListener paramInnSensorListener) {
		this.listener = paramInnSensorListener;
		// Calling start again while already started only replaces the listener.
		if (!started) {
			try {
				// Type 3 is the orientation sensor. When present it is used alone; otherwise the
				// accelerometer (1) and magnetometer (2) are fused.
				List<Sensor> localList = this.sensorManager.getSensorList(3);
				if ((localList == null) || (localList.size() <= 0)) {
					this.accelerometer = this.sensorManager.getDefaultSensor(1);
					this.magnetometer = this.sensorManager.getDefaultSensor(2);
					this.sensorManager.registerListener(this,
							this.accelerometer, this.samplePeriod);
					this.sensorManager.registerListener(this,
							this.magnetometer, this.samplePeriod);
				} else {
					this.orientationSensor = this.sensorManager
							.getDefaultSensor(3);
					this.sensorManager.registerListener(this,
							this.orientationSensor, this.samplePeriod);
				}
				started = true;
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	public void stop() {
		// Does nothing when the listener is already null. started is reset here so that start()
		// can register again.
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
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
	}

	private void fireAngleChangedEvent(float paramFloat) {
		if (this.listener != null) {
			// lastAzimuth only moves when an event fires, so the filter and the threshold both
			// measure against the last reported heading. For example, last 100 and reading 102
			// give 101.6, a 1.6° change, so nothing fires.
			float nowAzimuth = lowPassFilter(this.lastAzimuth, paramFloat);
			float azimuthDiff = nowAzimuth - this.lastAzimuth;
			if (azimuthDiff > 180) {
				azimuthDiff -= 360;
			} else if (azimuthDiff < -180) {
				azimuthDiff += 360;
			}
			if (!(Math.abs(azimuthDiff) < this.angleThreshold)) {
				OrientationSensorManager.this.lastAzimuth = nowAzimuth;
				// The listener gets the raw reading; the filtered value only decides whether an
				// event fires.
				float direction = paramFloat;
				if ((adjustDisplayRotation)&& ((this.context instanceof Activity))) {
					int i = ((Activity) this.context).getWindowManager().getDefaultDisplay().getRotation();
					// getRotation returns 0–3, adding 0, 90, 180 or 270 degrees. The sum is not
					// wrapped, so 300 at rotation 1 reports 390.
					direction += i * 90;
				}
				try {
					listener.onCompassDirectionChanged(direction);
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent paramSensorEvent) {
		int i = paramSensorEvent.sensor.getType();
		if (i == Sensor.TYPE_ORIENTATION) {
			float f = paramSensorEvent.values[0];
			fireAngleChangedEvent(f);
		} else {
			switch (i) {
			case 1:
				this.accelerometerValues[0] = paramSensorEvent.values[0];
				this.accelerometerValues[1] = paramSensorEvent.values[1];
				this.accelerometerValues[2] = paramSensorEvent.values[2];
				break;

			case 2:
				this.magnetometerValues[0] = paramSensorEvent.values[0];
				this.magnetometerValues[1] = paramSensorEvent.values[1];
				this.magnetometerValues[2] = paramSensorEvent.values[2];
				break;

			default:
				return;
			}
			// Events from the fused sensors fire only when getRotationMatrix succeeds; until both
			// sensors have reported, one vector is still zeros.
			if ((this.accelerometerValues != null) && (this.magnetometerValues != null)) {
				boolean bool = SensorManager.getRotationMatrix(
						this.rotationMatrix, null, this.accelerometerValues,
						this.magnetometerValues);
				if (bool) {
					SensorManager.getOrientation(this.rotationMatrix,
							this.orientationValues);
					// getOrientation gives the azimuth in radians within [-π, π]. For example,
					// -π/2 normalizes to 3π/2, which is 270°.
					float f = (float) Math.toDegrees(normalizeAngle(this.orientationValues[0]));
					fireAngleChangedEvent(f);
				}
			}
		}
	}

	/**
	 * 对方向传感器值进行滤波,处理360度到0度之间的突变
	 * 
	 * @param paramFloat1
	 *            先前的值
	 * @param paramFloat2
	 *            新的值
	 * @return 滤波后的值
	 */
	protected float lowPassFilter(float paramFloat1, float paramFloat2) {
		// Wraps the difference to the short way round. Last 350 and new 10 give +20, so the result
		// is (350 + 0.8 × 20) % 360 = 6.
		float f1 = paramFloat2 - paramFloat1;
		if (f1 > 180) {
			f1 -= 360;
		} else if (f1 < -180) {
			f1 += 360;
		}
		float f2 = this.smoothingFactor;
		float f3 = (paramFloat1 + f2 * f1) % 360.0f;
		// Java % keeps the sign of the dividend, so a negative result is lifted into [0, 360).
		if (f3 < 0.0f) {
			f3 += 360.0f;
		}
		return f3;
	}

	/**
	 * 正规化角度数值到[0,2π]
	 * 
	 * @param paramFloat1
	 *            角度值(单位为弧度)
	 * @return 正规化后的角度(单位为弧度)
	 */
	public static float normalizeAngle(float paramFloat1) {
		// Float % keeps the sign of the input, which is why a negative result gets 2π added.
		float f = (float) (paramFloat1 % 6.283185307179586);
		if (f < 0.0) {
			f = (float) (f + 6.283185307179586);
		}
		return f;
	}

	public static abstract interface InnSensorListener {
		public abstract void onCompassDirectionChanged(float paramFloat); // y轴指向
	}
}
