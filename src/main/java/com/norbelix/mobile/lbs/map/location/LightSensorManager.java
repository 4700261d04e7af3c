/*
 * Picks a day or night map style and reports each change to a listener on a handler's thread. A
 * timer task runs every five minutes on a background thread. It waits for the static
 * lastLat/lastLng to become nonzero, then judges daytime from a sunrise/sunset calculation, or
 * from the local hour if no position arrives. At night, or when ignoreLightSensor is set, that
 * verdict sets the style directly. By day the light sensor stays registered, and its readings
 * choose the style, but only after a change holds steady for five seconds. The style, the daytime
 * flag and the pending delayed task are changed only while this object's lock is held.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 光传感器模块,检测亮度，提供日间夜间事件
 *
 */
public class LightSensorManager implements SensorEventListener {

    /**
     * Only read here, by the timer task; both being exactly 0.0 counts as "no position yet", so a
     * fix at 0,0 is handled like no fix.
     */
    public static double lastLat = 0.0;
    public static double lastLng = 0.0;
	/**
	 * Passed to registerListener as the sampling period in microseconds.
	 */
	private int sensorDelay = 10000000; // 10s
    private SensorManager sensorManager; // 传感器管理器
    /**
     * Stays 0 until the first setStyleMode call; getDarkType uses 0 to choose a single split point
     * instead of holding the current mode.
     */
    private int styleMode = 0; // 样式模式，0:未知 1:日间 2:夜间
    private boolean started = false; // 是否启动
    /**
     * Starts true so that the first start() registers the light sensor before the timer has given
     * any verdict.
     */
    private boolean daytime = true; // 是否为日间模式
    public boolean ignoreLightSensor = false; // 是否忽略光传感器模块
    private Handler handler; // UI线程handler对象
    private LightSensorListener listener; // 传感器监听器(获取切换日间夜间时的事件)
    private Sensor lightSensor; // 光传感器对象
    private TimerTask timerTask; // 查询时间定时器任务
    private Timer timer; // 定时器
    private DelayedStyleTask pendingStyleTask; // 延时风格
    public boolean debug = false; // debug

    public LightSensorManager(Context context, LightSensorListener listener) {
		this.sensorManager = (SensorManager) context.getSystemService("sensor");
		// A Handler built without a Looper binds to the calling thread's looper, so this
		// constructor must run on a looper thread, and listener callbacks are posted back to it.
		this.handler = new Handler();
		this.listener = listener;
	}

	public LightSensorManager(Context context, LightSensorListener listener, Looper looper) {
        this.sensorManager = (SensorManager) context.getSystemService("sensor");
		this.handler = new Handler(looper);
		this.listener = listener;
	}
	
	/**
	 * 设置日间夜间 切换回调接口
	 * @param listener 回调接口
	 */
	public void setListener(LightSensorListener listener) {
		this.listener = listener;
	}

	/**
	 * 启动光传感器模块
	 */
	private void startLightSensor() {
		// The sensor is registered only by day and when not ignored, because a night verdict sets
		// the dark style without any readings.
		if ((!this.ignoreLightSensor) && (this.daytime)) {
			try {
                this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (this.lightSensor != null) {
                    this.sensorManager.registerListener(this, this.lightSensor, this.sensorDelay);
                }
			} catch (Exception e) {
				e.printStackTrace();
				// If registration failed, any half-registered listener is removed and lightSensor
				// is cleared, so stopLightSensor has nothing left to unregister.
				try {
					if (this.lightSensor != null) {
						this.sensorManager.unregisterListener(this, this.lightSensor);
						this.lightSensor = null;
					}
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * 启动传感器和定时器
	 */
	public void start() {
		// started is set last; swichLightSensor re-registers the sensor only when started is true.
		startLightSensor();
		startTimer();
		this.started = true;
	}

	/**
	 * 启动定时器，获取定位
	 */
	private void startTimer() {
		try {
			if (this.timer == null) {
				// stop() cancels only the task, so the same Timer and its thread are reused by
				// later start() calls.
				this.timer = new Timer();
			}
			if (this.timerTask != null) {
				// Cancelling the old task keeps a repeated start() from running two periodic
				// checks at once.
				this.timerTask.cancel();
			}
			this.timerTask = new TimerTask() {
				public final void run() {
                    LightSensorManager.this.getTimeByLocation();
				}
			};
			// The first check runs immediately and then every 300000 ms, on the Timer's own
			// thread; a check can block there for about 22 seconds while it waits for a position.
			this.timer.scheduleAtFixedRate(this.timerTask, 0L, 300000L); // 5分钟
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopLightSensor() {
		try {
			if (this.lightSensor != null) {
					this.sensorManager.unregisterListener(this, this.lightSensor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止定时器和传感器
	 */
	public void stop() {
		// Cleared first so that a timer check already in progress will not re-register the sensor
		// through swichLightSensor.
		this.started = false;
		try {
			if (this.timerTask != null) {
				this.timerTask.cancel();
				this.timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopLightSensor();
	}

	/**
	 * 切换传感器状态
	 * @param isDaytime 是否为日间模式，true为日间
	 * false为夜间
	 */
	private synchronized void swichLightSensor(boolean isDaytime) {
		// A night verdict drops any pending sensor-driven change, because the dark style is about
		// to be forced anyway.
		if ((this.pendingStyleTask != null) && (!isDaytime)) {
			this.pendingStyleTask.cancel();
			this.pendingStyleTask = null;
		}
		// While ignoreLightSensor is set, the daytime flag and the sensor registration are left
		// untouched.
		if (!this.ignoreLightSensor) {
			boolean wasDaytime = this.daytime;
			this.daytime = isDaytime;
			if (this.daytime != wasDaytime) {
				if (!this.daytime) {
					stopLightSensor();
				} else if (this.started) {
					startLightSensor();
				}
			}
		}
		// Example: a day verdict with the sensor in use leaves the style to the sensor; a night
		// verdict gives mode 2; with ignore set, the result is 1 for day or 2 for night.
		if ((!isDaytime) || (this.ignoreLightSensor)) {
			setStyleMode(isDaytime ? 1 : 2);
		}
	}

	/**
	 * 获取定位,根据经纬度获取当前是否为日间，该方法调用在子线程
	 */
	private void getTimeByLocation() {
		int i = 0;
		// 尝试获取定位,等待20秒
		while ((lastLat == 0) && (lastLng == 0)) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (i > 20) {
				break;
			}
			i++;
		}
		// 如果获取不到定位,使用本地时间判定,6:00-18:00为白天
		if ((lastLat == 0) && (lastLng == 0)) {
			// Example: an hour of 17 counts as day, and 18 counts as night.
			i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			swichLightSensor((i >= 6) && (i < 18));
		} else {
			// 获取到定位，按照UTC时间计算日出日落时间
			SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(lastLat, lastLng, new Date(), 0.0);
			// Must run before isDaytime: it widens the daytime window by moving the stored sunrise
			// and sunset Dates.
			calculator.applyMargin();
			Log.d("SunriseSunset", "adjust Sunrise:" + calculator.getSunrise() + ",Sunset:" + calculator.getSunset());
			swichLightSensor(calculator.isDaytime());
		}
	}

    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

	/**
	 * 设置地图样式
	 * @param mode 样式id
	 */
	private void setStyleMode(int mode) {
		// When the mode is unchanged, nothing is posted, so the listener hears only real changes.
		if (this.styleMode != mode) {
			this.styleMode = mode;
			final boolean isDark = this.styleMode == 2;
			if (this.listener != null) {
				this.handler.post(new Runnable() {
                    @Override
					public final void run() {
						try {
							// Runs later, on the handler's thread, and reads the listener field at
							// that moment.
							listener.onLightChanged(isDark);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * 获取是否为黑暗环境
	 * @param value 传感器采样值
	 * @return 1为日间,2为夜间
	 */
	private int getDarkType(float value) {
		// The 20–25 band gives hysteresis. Above 25 is day, below 20 is night, and in between the
		// current mode is kept. Example: 23 with mode 2 stays 2; with mode 0 it splits at 22.5 and
		// gives 1.
		int darkType = 1;
		if (value > 25.0D) {
			darkType = 1;
		} else if (value < 20.0D) {
			darkType = 2;
		} else if (this.styleMode == 0) {
			if (value > 22.5D) {
				darkType = 1;
			} else {
				darkType = 2;
			}
		} else {
			darkType = this.styleMode;
		}
		return darkType;
	}

	/**
	 * 光传感器值变化,触发该方法,状态发生变化
	 * @param values 光传感器的值
	 */
	private synchronized void onLightChanged(float[] values) {
		if ((values != null) && (values.length > 0)) {
			float value = values[0];
			try {
					// Every raw reading, including -1, goes to the listener on the sensor callback
					// thread before any filtering.
					this.listener.onLightSensorChanged(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (value != -1.0F) {
				if (this.debug) {
					Log.d("mapView", "light:" + Arrays.toString(values) + ",filter:" + value);
				}
				// The delay debounces changes. The first reading that differs from the current
				// mode schedules a task to apply it in 5 s. A later reading that disagrees with
				// the pending target cancels it. The reading after that may schedule a new task.
				int darkType = getDarkType(value);
				if (this.pendingStyleTask == null) {
					if (this.styleMode != darkType) {
						this.pendingStyleTask = new DelayedStyleTask(darkType);
						this.handler.postDelayed(this.pendingStyleTask, 5000L);
					}
				} else if (this.pendingStyleTask.getDarkType() != darkType) {
					this.pendingStyleTask.cancel();
					this.pendingStyleTask = null;
				}
			}
		}
	}

    @Override
	public void onSensorChanged(SensorEvent event) {
		// Only light sensor events are handled; any exception from processing one is caught here
		// so it cannot escape the callback.
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			try {
                onLightChanged(event.values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies a debounced style change. run re-checks the cancelled flag and the outer daytime
	 * flag under the outer object's lock, so a task that fires after a night verdict changes
	 * nothing. It clears pendingStyleTask afterwards so that later readings can schedule again.
	 */
	final class DelayedStyleTask implements Runnable {
		private boolean cancelled = false;
		private int darkType;
		private LightSensorManager outer = LightSensorManager.this;

		public DelayedStyleTask(int darkType) {
			this.darkType = darkType;
		}

		public final int getDarkType() {
			return this.darkType;
		}

        @Override
		public final void run() {
			try {
				synchronized (this.outer) {
					if (!this.cancelled) {
						if (this.outer.daytime) {
							this.outer.setStyleMode(this.darkType);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.outer.pendingStyleTask = null;
		}

		public final void cancel() {
			this.cancelled = true;
		}
	}

	/**
	 * onLightChanged is called on the handler's thread with true for the night mode;
	 * onLightSensorChanged is called from the sensor callback with each raw value.
	 */
	public static abstract interface LightSensorListener {
		public abstract void onLightChanged(boolean isDark);
		public abstract void onLightSensorChanged(float value);
	}
}
