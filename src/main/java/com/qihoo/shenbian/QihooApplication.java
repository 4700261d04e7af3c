/*
 * Application subclass that keeps itself as a process-wide singleton, sets up the shared context,
 * version, channel and networking at startup, and holds app-wide data such as the sort, filtration
 * and life-service beans. Startup runs in two stages. onCreate registers this object on the
 * default and "UserCenter" event buses, installs a main-queue idle handler and posts an idle task.
 * When the main queue goes idle, that task schedules initLocalInfo, which posts events this same
 * object handles off the main thread to load sort.json and the query histories. Handlers are
 * picked by event class, so the empty nested classes act only as event types.
 */
package com.qihoo.shenbian;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian._public.context.MAroundContext;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.AccountEvents;
import com.qihoo.shenbian._public.eventdefs.GlobalEvents;
import com.qihoo.shenbian.bean.BannerTypeCard;
import com.qihoo.shenbian.bean.LifeServiceBean;
import com.qihoo.shenbian.bean.OrderConfig;
import com.qihoo.shenbian.bean.filtration.FiltrationBarBean;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.db.ResidenceQueryHIstoryMgr;
import com.qihoo.shenbian.db.StoreQueryHIstoryMgr;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.manager.NetConfigMgr;
import com.qihoo.shenbian.manager.StartActivityCommandCenter;
import com.qihoo.shenbian.properties.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QihooApplication extends Application
{

	private List<FiltrationBarBean> filtrationBeans;

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	static private QihooApplication s_application = null;

	/**
	 * Becomes true as soon as initLocalInfo starts, before the background loading it triggers has
	 * finished.
	 */
	private boolean mHasLocalInit = false;

	public static QihooApplication getInstance()
	{
		return s_application;
	}

	/**
	 * Filled by onEventMainThread(QueueIdleTask) and drained oldest first by the idle handler
	 * installed in onCreate.
	 */
	private ArrayList<Runnable> idleTaskList = new ArrayList<Runnable>();

	private StartActivityCommandCenter mStartActivityCommandCenter = null;


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned first so getInstance works for everything below, including the idle task that
		// later calls initLocalInfo.
		s_application = this;
		/***
		 * 
		 * 初始化底层框架
		 * 
		 */
		LogUtils.SetDebugEnable(s_application);
		MAroundContext.setApplicationContext(s_application);
		MAroundContext.setVersion(getString(R.string.app_version_name),
				getVersionCode());
		MAroundContext.setChannel(Config.MAROUND_CHANNEL);
		// The request queue and image loader of every screen of this part.
		HttpManager.initRequest(s_application);

		// 给命令中心设置应用级的上下文
		setStartActivityCommandCenter(this);

		// 创建加载筛选配置的线程（未启动）
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.FunctionTracer functionTracer = LogUtils.FunctionTracer
						.enter();
				NetConfigMgr netconfig = new NetConfigMgr(s_application);
				functionTracer.kick();
				
				netconfig.LoadFiltrationConfig();
				functionTracer.kick();
			}
		});
		
		/**
		 * 初始化路径有关环境
		 */
		initPath();
	
		/***
		 * 
		 * 注册事件响应
		 * 
		 */
		QEventBus.getEventBus().register(this);
		// Registered on two buses; onTerminate unregisters from both.
		QEventBus.getEventBus("UserCenter").register(this);

		/***
		 * 
		 * 处理在QueueIdleHandler中执行的任务
		 * 
		 */
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
		{

			@Override
			public boolean queueIdle()
			{
				// Each task runs before it is removed from the head, so a task added while the
				// loop is running is still executed in this pass.
				while (idleTaskList.size() > 0)
				{
					Runnable runnable = idleTaskList.get(0);
					runnable.run();
					idleTaskList.remove(0);
				}
				// Returning true keeps the handler installed for every later idle period.
				return true;
			}
		});

		/***
		 * 
		 * 二阶段初始化应用
		 * 
		 */
		laterInit();
	}
		
	private void laterInit()
	{
		// The runnable reaches idleTaskList through onEventMainThread. When the idle handler runs
		// it on the main thread, the new Handler binds to the main looper, so initLocalInfo runs
		// as a normal message after the idle pass rather than inside it.
		QEventBus.getEventBus().post(
				new ApplicationEvents.QueueIdleTask(new Runnable()
				{
					@Override
					public void run()
					{
						Handler handler = new Handler();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								QihooApplication.getInstance().initLocalInfo();
							}
						});
						
					}
				}));
	}

	// 允许webview调试
	public void enableWebContentsDebugging()
	{

		// 开启webview页面调试权限
		if (LogUtils.isDebug() && Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				// Looked up by reflection; any failure, such as a missing method, is silently
				// ignored.
				Method setWebContentsDebuggingEnabled = WebView.class
						.getDeclaredMethod("setWebContentsDebuggingEnabled",
								Boolean.TYPE);
				if (setWebContentsDebuggingEnabled != null)
				{
					// The method is static, so the receiver argument is ignored.
					setWebContentsDebuggingEnabled.invoke(WebView.class, true);
				}
			} catch (Exception e)
			{
			}
		}
	}

	public void setStartActivityCommandCenter(Context $context)
	{
		// Created once with the first context; later calls only swap the context in.
		if (mStartActivityCommandCenter == null)
		{
			mStartActivityCommandCenter = new StartActivityCommandCenter(
					$context);
		}

		mStartActivityCommandCenter.setContext($context);

	}

	public void onEventMainThread(AccountEvents.UpdateLoginState event)
	{
	}

	private void initPath()
	{
		File fi = new File(Config.SAVE_FILE_PATH);
		if (!fi.exists())
		{
			// mkdir creates only the last directory, so it fails quietly if a parent is missing.
			fi.mkdir();
		}
	}

	@Override
	public void onTerminate()
	{
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus("UserCenter").unregister(this);
		// Relies on onCreate having created the command center.
		mStartActivityCommandCenter.onDestroy();
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 生活服务的一些方法
	 */

	private LifeServiceBean mLifeServiceBean = null;

	public void setLifeServiceBean(LifeServiceBean lifeServiceBean)
    {
        this.mLifeServiceBean = lifeServiceBean;
    }

    public LifeServiceBean getLifeServiceBean()
    {
        return this.mLifeServiceBean;
    }

    public static class InitLocalInfoDone
    {
		public static class FiltrationData
		{
		}

		public static class SortData
		{
		}

        public static class LifeService{}
    }

	public static class InitLocalInfo
	{
		public static class FiltrationConfig
		{
		}

		public static class SortData
		{
		}

        public static class LifeService{}
	}

	private class InitOthers
	{
	}

	private BannerTypeCard mLifeServiceBanner = null;

	public BannerTypeCard getLifeServiceBanner()
	{
		return mLifeServiceBanner;
	}

	public void setLifeServiceBanner(BannerTypeCard $mLifeServiceBanner)
	{
		mLifeServiceBanner = $mLifeServiceBanner;
	}

	/**
	 * 门店筛选部分
	 * 
	 * @param bean
	 */
	public void setFiltrationBean(List<FiltrationBarBean> bean)
	{
		this.filtrationBeans = bean;
	}

	public List<FiltrationBarBean> getFiltrationBean()
	{
		return this.filtrationBeans;
	}

	/**
	 * 获取当前进程名
	 * 
	 * @param context
	 * @return 进程名
	 */
	public static String getCurProcessName(Context context)
	{
		if (context != null)
		{

			// Scans the running processes for this pid; returns an empty string when the context
			// is null or no entry matches.
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses())
			{
				if (appProcess.pid == pid)
				{
					return appProcess.processName;
				}
			}
		}
		return "";
	}


	private final String method = "CommonAccount.getSecurityInfo";


	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private int getVersionCode()
	{
		// Stays 0 if the package manager is missing or the lookup throws.
		int verCode = 0;

		PackageManager pm = this.getPackageManager();
		if (pm != null)
		{
			try
			{

				PackageInfo pkgInfo = pm.getPackageInfo(this.getPackageName(),
						0);
				verCode = pkgInfo.versionCode;

			} catch (Exception e)
			{
				LogUtils.e(e);
			}
		}

		return verCode;
	}
	

	public boolean getLocalInit()
	{
		return mHasLocalInit;
	}

	public void initLocalInfo()
	{
		mHasLocalInit = true;
		// Handled by onEventBackgroundThread(InitLocalInfo), which loads sort.json. InitOthers
		// goes to onEventAsync, which loads the store and residence query histories.
		QEventBus.getEventBus().post(new InitLocalInfo());

		/**
		 * 其他本地化
		 */
		QEventBus.getEventBus().post(new InitOthers());

		LogUtils.FunctionTracer functionTracer = LogUtils.FunctionTracer
				.enter();
		// Takes effect only in debug builds on API 19 or higher.
		enableWebContentsDebugging();
		functionTracer.kick();

	}

	public void onEventBackgroundThread(InitLocalInfo event)
	{
		if (event != null)
		{
			NetConfigMgr netconfig = new NetConfigMgr(this);
			LogUtils.FunctionTracer functionTracer;
			functionTracer = LogUtils.FunctionTracer
					.enter();
			functionTracer.kick();
			netconfig.loadDataFromJSON("sort.json");

			// Posted after loading returns, so listeners know the sort data is ready.
			QEventBus.getEventBus().post(new InitLocalInfoDone.SortData());
	

		}
	}
	

	/***
	 * 
	 * 加载筛选条件事件
	 * 
	 */
	public void onEventBackgroundThread(InitLocalInfo.FiltrationConfig event)
	{
		if (event != null)
		{
			NetConfigMgr netconfig = new NetConfigMgr(this);
			// Runs only when an InitLocalInfo.FiltrationConfig event is posted; initLocalInfo does
			// not post this event.
			netconfig.LoadFiltrationConfig();
			QEventBus.getEventBus().post(new InitLocalInfoDone.FiltrationData());
		}
	}

	public void onEventAsync(InitOthers event)
	{
		StoreQueryHIstoryMgr
				.LoadFromFile(QihooApplication.getInstance());
		ResidenceQueryHIstoryMgr
				.LoadFromFile(QihooApplication.getInstance());
	}


	private SortBean mSortBean = null;
	private SortBean mOriginSortBean = null;    //使用原始SortBean，便于保持原始数据结果

	/**
	 * 还原筛选条件事件
	 */
	public void onEventBackgroundThread(GlobalEvents.ModifySortData event)
	{
		if (event != null)
		{
			NetConfigMgr netconfig = new NetConfigMgr(this);

			try
			{
				if (mOriginSortBean != null)
				{
					// A clone is installed so later edits to the current sort bean leave the
					// original untouched, and it can be restored again. If no original was set,
					// nothing changes.
					SortBean sb = (SortBean) mOriginSortBean.clone();
					QihooApplication.getInstance().setSortBean(sb);
				}

			}catch (CloneNotSupportedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/***
	 * 
	 * 执行空闲队列上的任务
	 * 
	 */
	public void onEventMainThread(ApplicationEvents.QueueIdleTask event)
	{
		// Only queues the task; it runs the next time the main message queue becomes idle.
		idleTaskList.add(event.runnable);
	}

	public void setSortBean(SortBean sortBean)
	{
		this.mSortBean = sortBean;
	}

	public void setOriginSortBean(SortBean sortBean)
	{
		this.mOriginSortBean = sortBean;
	}

	public SortBean getSortBean()
	{
		return this.mSortBean;
	}

	/**
	 * 返回一个空数据
	 */
	public OrderConfig getOrderConfig() {
		return null;
	}
}
