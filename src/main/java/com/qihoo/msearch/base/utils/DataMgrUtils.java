/*
 * Wraps the QHDataFactory singleton for offline map data and turns its native verification
 * callback into listener calls on a handler. init must run first: it creates the handler, fetches
 * the data factory and registers a callback that sets a verified flag. setVerified then polls that
 * flag every 100 ms until it is set or the timeout passes, and the handler calls the listener
 * method that matches the message code. The other members check regions for overdue offline data
 * and free space, and the static helpers run code on a new thread or on the main looper.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.datafactory.RegionData;

import java.util.LinkedList;

/**
 * 数据管理器
 */
public class DataMgrUtils
{

	public static interface OnVerifiedListener
	{
		public void onVerifiedNotify();

		public void onTimeoutNotify();
	}

	public static interface OnMainLoopListener
	{
		public void onMainLoopNotify();
	}

	/**
	 * Starts a new thread on every call; nothing keeps a reference to it or joins it.
	 */
	static public void setThreadLooper(Runnable r)
	{
		Thread thread = new Thread(r);
		thread.start();
	}

	static public void setMainLooper(Runnable r)
	{
		// A handler on the main looper runs r on the UI thread, whatever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(r);
	}

	static public void setMainDelay(Runnable r, long delayMillis)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(r, delayMillis);
	}

	// ----------------------------------------------------------------

	// 消息类型
	static private final int HANDLER_VERIFIED = 0;
	static private final int HANDLER_TIMEOUT = 1;
	static private final int HANDLER_MAINLOOP = 2;

	/**
	 * Created on the first Instance() call and shared by all later calls.
	 */
	private static DataMgrUtils instance = null;// 此类实例

	private Context mContext;// 上下文
	private Handler mHandler = null;// 消息处理句柄
	private QHDataFactory dataManager = null;// 数据管理对象

	/**
	 * Set by the native verification callback and read by the polling runnable in setVerified.
	 */
	private boolean bVerified = false;
	/**
	 * Counts polling time in 100 ms steps, not measured clock time.
	 */
	private long totalMillis = 0;

	private DataMgrUtils()
	{

	}

	/**
	 * 得到此类实例
	 * 
	 * @return
	 */
	static public DataMgrUtils Instance()
	{
		if (instance == null)
		{
			instance = new DataMgrUtils();
		}
		return instance;
	}

	/**
	 * 得到数据管理对象
	 * 
	 * @return
	 */
	public QHDataFactory GetDataMgr()
	{
		return dataManager;
	}

	/**
	 * 初始化
	 * 
	 * @param application
	 */
	@SuppressLint("HandlerLeak")
	public void init(Context application)
	{
		this.mContext = application;

		if (mHandler == null)
		{
			// A Handler built without a Looper binds to the calling thread's looper, so init must
			// run on a thread that has one; the listeners then run on that thread.
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case HANDLER_VERIFIED:
							{
								// The message code decides which listener type msg.obj is cast to
								// and which method is called; a null obj is skipped.
								OnVerifiedListener listener = (OnVerifiedListener) msg.obj;
								if (listener != null)
								{
									listener.onVerifiedNotify();
								}
							}
							break;
						case HANDLER_TIMEOUT:
							{
								OnVerifiedListener listener = (OnVerifiedListener) msg.obj;
								if (listener != null)
								{
									listener.onTimeoutNotify();
								}
							}
							break;
						case HANDLER_MAINLOOP:
							{
								OnMainLoopListener listener = (OnMainLoopListener) msg.obj;
								if (listener != null)
								{
									listener.onMainLoopNotify();
								}
							}
							break;
					}
				}
			};
		}

		dataManager = QHDataFactory.getSingletonInstance();
		// Each init call registers a new callback on the shared data factory.
		dataManager.setOnNativeDataVerifiedListener(new QHDataFactory.OnNativeDataVerifiedListener() {
			@Override
			public void onVerified(int upgradeNum) {
				ToastLogs.show(mContext, "onVerified");
				bVerified  = true;
			}
		});

	}


	/**
	 * 等待内存数据包校验完成
	 * 
	 * @param listener  校验完成回调
	 * @param timeoutMillis 超时毫秒 例如:120*1000
	 */
	public void setVerified(final OnVerifiedListener listener,final long timeoutMillis)
	{
		// Resetting the count lets a new wait run for its full timeout.
		totalMillis = 0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (bVerified)
				{
					Message msg = Message.obtain();
					msg.obj = listener;
					msg.what = HANDLER_VERIFIED;
					mHandler.sendMessage(msg);
				}
				else
				{
					// Example: a timeout of 250 polls at 100 and 200 without a result, then
					// reaches 300, which is at least 250, and sends the timeout message; a timeout
					// of 120*1000 allows up to 1200 polls.
					totalMillis += 100;
					if (totalMillis >= timeoutMillis)
					{
						Message msg = Message.obtain();
						msg.obj = listener;
						msg.what = HANDLER_TIMEOUT;
						mHandler.sendMessage(msg);
					}
					else
					{
						mHandler.postDelayed(this, 100);
					}
				}
			}
		}, 100);


	}

	public void setMainLooper(final OnMainLoopListener mListener)
	{
		// The runnable only sends a message, so the listener runs one handler turn later, after
		// messages that were already queued.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.obj = mListener;
				msg.what = HANDLER_MAINLOOP;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 加载区域数据
	 * 
	 * @param oper
	 */
	public void selectRegionData(int oper)
	{
		if (dataManager != null)
		{
		    dataManager.selectRegionData(-1, -1, oper, 1);
		}
	}

	/**
	 * 是否有足够空间更新或下载离线包
	 * 
	 * @param regionData
	 * @return
	 */
	public boolean checkSDCard(RegionData regionData)
	{
		// Free space must exceed both the region's map size in MB and a 100 MB floor: a 30 MB
		// region with 80 MB free fails because 80 is not above 100.
		long mapSize = FileUtils.getDataMB(regionData.mapDataSize);
		long allSize = 100;
		long freeSize = FileUtils.getSDFreeMem();
		if (freeSize > mapSize && freeSize > allSize)
		{
			return true;
		}

		return false;

	}

	/**
	 * 是否检查到离线数据过期
	 * 
	 * @return
	 */
	public boolean checkMapOverdue()
	{
		LinkedList<RegionData> itemList = getMapOverdueData();
		if (itemList.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查离线数据
	 */
	public void checkAndUpdate()
	{
		try
		{
			if (mContext != null)
			{

				int mNetworkState = NetworkUtils.getNetworkState(mContext);
				// 获取网络下载方式 0仅wifi下载 1所有网络下载
				int mDownloadMode = SettingManager.getInstance().getInt("downloadtype", 0);
				// State 0 stops at once. State 2 stops when the download mode is 0, which the
				// comment above marks as wifi-only. Other states go on to the space check.
				switch (mNetworkState)
				{
					case 0 :
						{
							return;
						}
					case 2 :
						{
							if (mDownloadMode == 0)
							{
								return;
							}
						}
						break;
					default :
						break;
				}
				LinkedList<RegionData> itemList = getMapOverdueData();

				// Checks free space for each overdue region and returns at the first one that
				// lacks it.
				for (int i = 0; i < itemList.size(); ++i)
				{
					RegionData regionData = itemList.get(i);
					boolean checkFlag = checkSDCard(regionData);
					if (!checkFlag)
					{
						return;
					}
				}

			}
			else
			{
				LogUtils.e("mContext is null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取失效离线地图
	 * 
	 * @return
	 */
	private LinkedList<RegionData> getMapOverdueData()
	{
		LinkedList<RegionData> itemList = new LinkedList<RegionData>();

		// One-element array that serves as an out parameter for getRegionDataStatus.
		int[] state = new int[1];
		RegionData[] rdata = dataManager.getRegionDataStatus(state);
		if (rdata != null)
		{
			for (int i = 0; i < rdata.length; ++i)
			{
				RegionData region = rdata[i];
				String reigonId = String.valueOf(region.regionID);
				// IDs shorter than six digits are skipped. An ID equal to its first two digits
				// plus "0000" is left out, so 110000 is excluded while 110100 is kept when its map
				// data is overdue.
				if (reigonId.length() >= 6)
				{

					String prefix = reigonId.substring(0, 2);
					String reigonTopNationId = prefix + "0000";

					if (!reigonTopNationId.equals(reigonId))
					{
						if (region.mapDataOverdue > 0)
						{
							itemList.add(region);
						}

					}
				}
			}
		}
		return itemList;
	}

}
