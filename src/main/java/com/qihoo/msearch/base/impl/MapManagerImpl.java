/*
 * Routes the app's screen changes through the host activity's support FragmentManager. Most go2
 * methods build a fragment, usually through a static factory that receives the caller's arguments,
 * and hand it to switchContentWithBack. That method swaps the fragment into R.id.main_container
 * and records a back stack entry named after its tag. back and back2Tag pop that stack and raise
 * the isBacking flag, which stays raised until a caller invokes clearBackState. A few methods
 * instead look up a visible fragment by tag and forward an event to it, and the progress methods
 * delegate to the host activity, which must be a NavigationActivity.
 */
package com.qihoo.msearch.base.impl;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.control.CarDetailShrinkViewController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.AboutMapFragment;
import com.qihoo.msearch.fragment.BluetoothVoiceFragment;
import com.qihoo.msearch.fragment.BrowserFragment;
import com.qihoo.msearch.fragment.BusFenduanFragment;
import com.qihoo.msearch.fragment.BusLineCollapsedFragment;
import com.qihoo.msearch.fragment.BusLineDetailFragment;
import com.qihoo.msearch.fragment.BusLineListFragment;
import com.qihoo.msearch.fragment.BusLineMapFragment;
import com.qihoo.msearch.fragment.BusNaviFragment;
import com.qihoo.msearch.fragment.BusRoutineResultDetailFragment;
import com.qihoo.msearch.fragment.BusRoutineResultFragment;
import com.qihoo.msearch.fragment.CarFenduanFragment;
import com.qihoo.msearch.fragment.CityListChooserFragment;
import com.qihoo.msearch.fragment.CityToCityBusFragment;
import com.qihoo.msearch.fragment.CityToCityCarFragment;
import com.qihoo.msearch.fragment.ClassifyFilterFragment;
import com.qihoo.msearch.fragment.ClickAndDetailFragment;
import com.qihoo.msearch.fragment.DetailFragment4Bus;
import com.qihoo.msearch.fragment.DetailFragment4Car;
import com.qihoo.msearch.fragment.DetailFragment4Walk;
import com.qihoo.msearch.fragment.DetailFragmentForCityCross;
import com.qihoo.msearch.fragment.FavoritesFragment;
import com.qihoo.msearch.fragment.FlyNavigateFragment;
import com.qihoo.msearch.fragment.FunctionInnerBusnaviFragment;
import com.qihoo.msearch.fragment.FunctionInnerParkingFragment;
import com.qihoo.msearch.fragment.FunctionInnerRecommendFragment;
import com.qihoo.msearch.fragment.FunctionInnerTrafficScreenFragment;
import com.qihoo.msearch.fragment.FunctionInnerVoiceFragment;
import com.qihoo.msearch.fragment.FunctionIntroductionFragment;
import com.qihoo.msearch.fragment.FunctionRepairFragment;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.MapPoiListFragment;
import com.qihoo.msearch.fragment.NaviProtocolFragment;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.fragment.OftenAddressFragment;
import com.qihoo.msearch.fragment.OftenPlaceFragment;
import com.qihoo.msearch.fragment.ParkingHistoryFragment;
import com.qihoo.msearch.fragment.PlainPoiListFragment;
import com.qihoo.msearch.fragment.PoiListChooserFragment;
import com.qihoo.msearch.fragment.PoiListChooserFragment4SearchEnd;
import com.qihoo.msearch.fragment.PoiListChooserFragment4SearchStart;
import com.qihoo.msearch.fragment.PoiListSearchFragment;
import com.qihoo.msearch.fragment.PoiOnMapFragment;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.fragment.SearchOftenFragment;
import com.qihoo.msearch.fragment.SearchResultFragment;
import com.qihoo.msearch.fragment.SettingDownloadConditionFragment;
import com.qihoo.msearch.fragment.SettingDownloadFragment;
import com.qihoo.msearch.fragment.SettingFragment;
import com.qihoo.msearch.fragment.SettingInnerFragment;
import com.qihoo.msearch.fragment.SettingMapFragment;
import com.qihoo.msearch.fragment.SettingMessagePushFragment;
import com.qihoo.msearch.fragment.SettingNavigateFragment;
import com.qihoo.msearch.fragment.TestMapFragment;
import com.qihoo.msearch.fragment.TrafficQuickOnlineFragment;
import com.qihoo.msearch.fragment.UserExperiencePlanFragment;
import com.qihoo.msearch.fragment.WebFragment;
import com.qihoo.msearch.fragment.ZhoubianFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements MapManager on top of one FragmentActivity. It keeps no fragment list of its own and
 * asks the activity's support FragmentManager whenever it needs the current stack or a fragment by
 * tag.
 */
public class MapManagerImpl implements MapManager {
	
	/**
	 * Host activity. Its support FragmentManager runs every transaction and tag lookup here, and
	 * the progress methods cast it to NavigationActivity.
	 */
	private FragmentActivity fragmentActivity;
	
	/**
	 * Mediator supplied by the caller and otherwise only returned. go2quicknavigate writes the
	 * travel mode into its navi data before opening the navigation screen.
	 */
	private MapMediator mapMediator;
	
	/**
	 * Last fragment passed through switchContentWithBack. Only that method writes it, so after a
	 * pop, or after go2map or go2testbusstation, it still refers to the last pushed fragment
	 * rather than to what is on screen.
	 */
	private Fragment mContent;
	
	/**
	 * Raised by back and back2Tag before they pop. Only clearBackState lowers it, so whoever reads
	 * isBacking has to clear it once the return has been handled, or later ordinary navigation
	 * will still look like a return.
	 */
	private boolean isBacking;
	
	/**
	 * Reentrant lock that serializes the body of back; back2Tag and the go2 methods run without
	 * it.
	 */
	private Lock lock;
	
	/**
	 * elapsedRealtime of the last back press that passed the debounce. It is seeded at
	 * construction so the 200 ms window also covers the very first press.
	 */
	private long lastBackTime;
	
	
	/**
	 * Stores the collaborators and starts the debounce clock, so a back request within 200 ms of
	 * construction is dropped.
	 */
	public MapManagerImpl(MapMediator mapMediator, FragmentActivity fragmentActivity) {
		this.mapMediator = mapMediator;
		this.fragmentActivity = fragmentActivity;
		this.lock = new ReentrantLock();
		lastBackTime = SystemClock.elapsedRealtime();
	}
	
	/**
	 * Exposes the mediator passed to the constructor; go2quicknavigate reads its navi data through
	 * this accessor.
	 */
	@Override
	public MapMediator getMapMediator() {
		return mapMediator;
	}
	
	
	private Fragment getCurFragment(){
		Fragment fm = null;
		int count = fragmentActivity.getSupportFragmentManager().getBackStackEntryCount();
		if(count>0){
			List<Fragment> list = fragmentActivity.getSupportFragmentManager().getFragments();
			if(list!=null && list.size()>0){
				fm =list.get(list.size()-1);
			}
		}
		return fm;
	}

	/**
	 * Replaces whatever occupies R.id.main_container with the given fragment. It registers the
	 * fragment under tag and also names the back stack entry with that tag, which is what back2Tag
	 * later matches. commitAllowingStateLoss lets the change go through even after the activity
	 * has saved its state, at the cost that the change may be lost on restore.
	 */
	public void switchContentWithBack(Fragment to, String tag) {
	    // Identity comparison, not equals: two separate instances of the same fragment class are
	    // both pushed. Because the go2 methods create a new instance on each call, this only skips
	    // a caller re-pushing the exact object it just pushed.
	    if (mContent != to) {
	        mContent = to;
	        fragmentActivity.getSupportFragmentManager()
	        		.beginTransaction()
	        		.replace(R.id.main_container, to, tag)
	        		.addToBackStack(tag)
	        		.commitAllowingStateLoss();
	    }
	}
	
	
	/**
	 * Reports the flag set by back or back2Tag; it stays true until clearBackState runs.
	 */
	@Override
	public boolean isBacking() {
		return isBacking;
	}
	
	@Override
	public void clearBackState() {
		isBacking = false;
	}
	
	/**
	 * Handles a back request in three steps: drop it if it comes too soon after the last accepted
	 * one, record the new time, then either pop one entry or hand off to back2Tag when a single
	 * entry remains.
	 */
	@Override
	public void back() {
		//距上次返回不足200毫秒的返回操作忽略
		long currentTime = SystemClock.elapsedRealtime();
		
		// Debounce. A press closer than 200 ms to the last accepted one returns without updating
		// lastBackTime. For example, with a press accepted at 1000, a press at 1150 gives 150 <
		// 200 and is dropped. A press at 1210 gives 210 and goes through, because the gap is still
		// measured from 1000.
		if(currentTime - lastBackTime < 200){
			return;
		}
		
		// Recorded before the pop is attempted, so presses in the next 200 ms are rejected even if
		// this pop fails below.
		lastBackTime = currentTime;
		
		lock.lock();
		try {
			// Entry count at the moment of the call. popBackStack only enqueues its work, so a pop
			// queued by an earlier call may not be reflected in this number yet.
			int FragmentCount = fragmentActivity.getSupportFragmentManager().getBackStackEntryCount();
			// Raised before either kind of pop so the screens reacting to the change can consult
			// isBacking. It stays raised even if the pop throws.
			isBacking = true;
			// With exactly one entry left, it asks back2Tag for the entry named MapFragment
			// instead of issuing a plain pop that would remove that last entry.
			if (FragmentCount == 1) {
				back2Tag("MapFragment");
			} else {
				fragmentActivity.getSupportFragmentManager().popBackStack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * Pops back to the back stack entry whose name equals tag, using the names given by
	 * switchContentWithBack. Flag 0 keeps the matching entry itself and removes only those above
	 * it. For example, passing "RoutineFragment" returns to a routine screen while leaving that
	 * screen on the stack.
	 */
	@Override
	public void back2Tag(String tag) {
		try {
			// Sets the same flag as back, even if no entry carries that name. Any Throwable from
			// the manager is printed and swallowed.
			isBacking = true;
			fragmentActivity.getSupportFragmentManager().popBackStack(tag, 0);
		} catch (Throwable e) {
            e.printStackTrace();
        }
		
	}

	
	/**
	 * Opens the search result screen, passing the search text, origin tag and action to the
	 * fragment factory unchanged.
	 */
	@Override
	public void go2Search(String searchText, String fromTag, int action) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstance(searchText, fromTag, action);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}
	
	/**
	 * The settings and help screens below take no arguments. Each builds a fresh fragment with its
	 * no-argument constructor and pushes it through switchContentWithBack with the tag given
	 * beside it.
	 */
	@Override
    public void go2setting(){
    	SettingFragment settingFragment = new SettingFragment();
    	switchContentWithBack(settingFragment , "SettingFragment");
    }

    @Override
    public void go2settingDownload(){
    	SettingDownloadFragment sttingDownloadFragment = new SettingDownloadFragment();
    	switchContentWithBack(sttingDownloadFragment , "SettingDownloadFragment");
    }
    
    @Override
    public void go2settingDownloadCondition(){
    	SettingDownloadConditionFragment sttingDownloadConditionFragment = new SettingDownloadConditionFragment();
    	switchContentWithBack(sttingDownloadConditionFragment, "SettingDownloadConditionFragment");
    }
    
    @Override
    public void go2settingNavigate(){
    	SettingNavigateFragment settingNavigateFragment = new SettingNavigateFragment();
    	switchContentWithBack(settingNavigateFragment, "SettingNavigateFragment");
    }
    
    @Override
    public void go2SettingMap() {
    	SettingMapFragment settingMapFragment = new SettingMapFragment();
    	switchContentWithBack(settingMapFragment, "SettingNavigateFragment");
    }
    
    @Override
    public void go2SettingInner() {
    	SettingInnerFragment innerFragment = new SettingInnerFragment();
    	switchContentWithBack(innerFragment, "SettingInnerFragment");
    }
    
    @Override
    public void go2FunctionIntroduciton() {
    	FunctionIntroductionFragment functionFragment = new FunctionIntroductionFragment();
    	switchContentWithBack(functionFragment, "FunctionIntroductionFragment");
    }
    
    @Override
    public void go2FunctionRepair() {
    	FunctionRepairFragment functionFragment = new FunctionRepairFragment();
    	switchContentWithBack(functionFragment, "FunctionRepairFragment");
    }
    
    @Override
    public void go2FunctionInnerParking() {
    	FunctionInnerParkingFragment innerParkingFragment = new FunctionInnerParkingFragment();
    	switchContentWithBack(innerParkingFragment, "FunctionIntroductionFragment");
    }
    
    @Override
    public void go2FunctionInnerRecommend() {
    	FunctionInnerRecommendFragment recommendFragment = new FunctionInnerRecommendFragment();
    	switchContentWithBack(recommendFragment, "FunctionInnerRecommendFragment");
    }
    
    @Override
    public void go2FunctionInnerVoice() {
    	FunctionInnerVoiceFragment voiceFragment = new FunctionInnerVoiceFragment();
    	switchContentWithBack(voiceFragment, "FunctionInnerVoiceFragment");
    }
    
    @Override
    public void go2FunctionInnerBusnavi() {
    	FunctionInnerBusnaviFragment busnaviFragment = new FunctionInnerBusnaviFragment();
    	switchContentWithBack(busnaviFragment, "FunctionInnerBusnaviFragment");
    }
    
    @Override
    public void go2FunctionInnerTrafficScreen() {
    	FunctionInnerTrafficScreenFragment trafficScreenFragment = new FunctionInnerTrafficScreenFragment();
    	switchContentWithBack(trafficScreenFragment, "FunctionInnerTrafficScreenFragment");
    }

    @Override
    public void go2OftenAddress(){
    	OftenAddressFragment oftenAddressFragment = new OftenAddressFragment();
    	switchContentWithBack(oftenAddressFragment, "OftenAddressFragment");
    }
    
    
    @Override
    public void go2OftenPlace(){
    	OftenPlaceFragment oftenPlaceFragment = new OftenPlaceFragment();
    	switchContentWithBack(oftenPlaceFragment, "OftenPlaceFragment");
    }

    @Override
    public void go2Favorites(){
    	FavoritesFragment favoritesFragment = new FavoritesFragment();
    	switchContentWithBack(favoritesFragment, "FavoritesFragment");
    }
    
    @Override
    public void go2ParkingHistory() {
    	ParkingHistoryFragment parkingHistoryFragment = new ParkingHistoryFragment();
    	switchContentWithBack(parkingHistoryFragment, "ParkingHistoryFragment");
    }
    
    @Override
    public void go2AboutMap(){
    	AboutMapFragment aboutFragment = new AboutMapFragment();
    	switchContentWithBack(aboutFragment, "AboutMapFragment");
    }
    
    @Override
    public void go2UserExperience() {
		UserExperiencePlanFragment experFragment = new UserExperiencePlanFragment();
		switchContentWithBack(experFragment, "UserExperiencePlanFragment");
	}

	
	
	/**
	 * Passes -1 as the move mode; go2routineH5 uses the same factory but passes the caller's
	 * movemode. Both push under the shared RoutineFragment tag.
	 */
	@Override
    public void go2routine(String fromtag) {
        RoutineFragment routineFragment = RoutineFragment.newInstance(fromtag, -1);
        switchContentWithBack(routineFragment, "RoutineFragment");
    }

	 @Override
	  public void go2routineH5(String fromtag, int movemode) {
	        RoutineFragment routineFragment = RoutineFragment.newInstance(fromtag, movemode);
	        switchContentWithBack(routineFragment, "RoutineFragment");
	    }
	 
    /**
     * Casts the host to NavigationActivity. This class must therefore be constructed with that
     * activity, or the cast throws ClassCastException here and in hideProgress.
     */
    @Override
	public void showProgress() {
		NavigationActivity navigationActivity = (NavigationActivity) fragmentActivity;
		navigationActivity.showProgress();
	}
	
	@Override
	public void hideProgress() {
		NavigationActivity navigationActivity = (NavigationActivity) fragmentActivity;
		navigationActivity.hideProgress();
	}
    
    
    /**
     * Short form that passes true for oldLoc, so it behaves like go2routineResult(fromtag, true).
     */
    @Override
    public void go2routineResult(String fromtag) {
        RoutineResultFragment routineResultFragment = RoutineResultFragment.newInstance(fromtag, true);
        switchContentWithBack(routineResultFragment, "RoutineResultFragment");
    }
    
    @Override
    public void go2routineResult(String fromtag,boolean oldLoc) {
        RoutineResultFragment routineResultFragment = RoutineResultFragment.newInstance(fromtag, oldLoc);
        switchContentWithBack(routineResultFragment, "RoutineResultFragment");
    }
    
    /**
     * Hands an already fetched transit result object to the fragment instead of a flag.
     */
    @Override
    public void go2routineResult(String fromtag,QHTransitRouteResult vQhr) {
        RoutineResultFragment routineResultFragment = RoutineResultFragment.newInstance(fromtag,vQhr);
        switchContentWithBack(routineResultFragment, "RoutineResultFragment");
    }
    
    /**
     * Same as the previous form, with the city-to-city type string passed through to the factory.
     */
    @Override
    public void go2routineResult(String fromtag,QHTransitRouteResult vQhr,String vCityTocityType) {
        RoutineResultFragment routineResultFragment = RoutineResultFragment.newInstance(fromtag,vQhr,vCityTocityType);
        switchContentWithBack(routineResultFragment, "RoutineResultFragment");
    }
    
      
    /**
     * Navigation goes through NaviProtocolFragment with only the origin tag; go2navigate1 opens
     * NavigateFragment directly instead.
     */
    @Override
    public void go2navigate(String from){
    	NaviProtocolFragment navigateFragment = NaviProtocolFragment.newInstance(from);
    	switchContentWithBack(navigateFragment, "NaviProtocolFragment");
    }
    
    /**
     * Same fragment class and tag as go2navigate, with 4 passed as the factory's second argument.
     */
    @Override
    public void go2flynavigate(String from){
    	NaviProtocolFragment navigateFragment = NaviProtocolFragment.newInstance(from,4);
    	switchContentWithBack(navigateFragment, "NaviProtocolFragment");
    }
    
    
    /**
     * Opens bus navigation for the given route object, pushed under its own BusNaviFragment tag.
     */
    @Override
    public void go2busNavigate(String from, QHTransitRoute mQQHTransitRoute) {
    	BusNaviFragment busNaviFragment = BusNaviFragment.newInstance(from, mQQHTransitRoute);
    	switchContentWithBack(busNaviFragment, "BusNaviFragment");
    }
    
    @Override
    public void go2navigate1(String from){
    	NavigateFragment navFragment = NavigateFragment.newInstance(from);
    	switchContentWithBack(navFragment, "NavigateFragment");
    }
    
    /**
     * The two traffic overloads differ only in whether isRebacking is passed to the factory; both
     * share one tag.
     */
    @Override
	public void go2TrafficQuickOnline(String from) {
		TrafficQuickOnlineFragment navFragment = TrafficQuickOnlineFragment.newInstance(from);
    	switchContentWithBack(navFragment, "TrafficQuickOnlineFragment");
	}
    
    @Override
	public void go2TrafficQuickOnline(String from, boolean isRebacking) {
		TrafficQuickOnlineFragment navFragment = TrafficQuickOnlineFragment.newInstance(from, isRebacking);
    	switchContentWithBack(navFragment, "TrafficQuickOnlineFragment");
	}

    /**
     * 进入飞行导航
     */
    @Override
    public void go2navigatefly(String from){
    	// FlyNavigateFragment gets its own tag, separate from the NaviProtocolFragment entry that
    	// go2flynavigate pushes.
    	FlyNavigateFragment navFragment = FlyNavigateFragment.newInstance(from);
    	switchContentWithBack(navFragment, "FlyNavigateFragment");
    }
    
    /**
     * Routine screen from one JSON string, with 2 passed as the factory's mode argument.
     */
    @Override
    public void go2routine(String from, String json) {
    	RoutineFragment routineFragment = RoutineFragment.newInstance(from, json, 2);
    	switchContentWithBack(routineFragment, "RoutineFragment");
    }

    /**
     * Replaces the container without addToBackStack and without touching mContent. back therefore
     * cannot return to the screen it covered, and the next switchContentWithBack still compares
     * against the fragment pushed before this one.
     */
    @Override
	    public void go2testbusstation(String from) {
	    	TestMapFragment mapFragment = new TestMapFragment();
	    	FragmentTransaction mFTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
	        mFTransaction.replace(R.id.main_container, mapFragment, "TestMapFragment");
	        mFTransaction.commitAllowingStateLoss();
	    }
    
    /**
     * Routine screen prefilled from start and end JSON strings plus the caller's routine type.
     */
    @Override
	public void go2routine(String fromtag, String start_json, String end_json,
			int routineType) {
		RoutineFragment routineFragment = RoutineFragment.newInstance(fromtag, start_json, end_json, routineType);
        switchContentWithBack(routineFragment, "RoutineFragment");
	}
    
    /**
     * Plain POI list built from the raw result JSON passed by the caller.
     */
    @Override
    public void go2plainPoiList(String result_json){
    	PlainPoiListFragment plainPoiListFragment = PlainPoiListFragment.newInstance(result_json);
    	switchContentWithBack(plainPoiListFragment, "PlainPoiListFragment");
    }

    @Override
    public void go2poiDetail(String from, SearchResult.PoiInfo poiInfo) {

    }


	/**
	 * Builds the detail page URL from the info through MapUtil first, then gives both the info and
	 * the finished URL to the fragment.
	 */
	@Override
	public void go2SingleAndDetail(String from, SingleAndDetailInfo vSadInfo) {
		String url = MapUtil.buildDetailUrl(vSadInfo);
		ClickAndDetailFragment baseDetailFragment = ClickAndDetailFragment.newInstance(from, vSadInfo, url);
		switchContentWithBack(baseDetailFragment, "ClickAndDetailFragment");
	}
		
	/**
	 * The two bus result methods use the same fragment and tag; the second also passes the origin
	 * tag.
	 */
	@Override
	public void go2busResult(QHTransitRouteResult vQhr) {		
		BusRoutineResultFragment busroutresultFragment = BusRoutineResultFragment.newInstance(vQhr);
        switchContentWithBack(busroutresultFragment, "BusRoutineResultFragment");
		
	}
	
	@Override
	public void go2busResult1(String vFromTag, QHTransitRouteResult vQhr) {
		BusRoutineResultFragment busroutresultFragment = BusRoutineResultFragment.newInstance(vFromTag, vQhr);
        switchContentWithBack(busroutresultFragment, "BusRoutineResultFragment");	
	}
	
	
	/**
	 * Detail screens for bus, car and walk routes take the route data directly; car and walk also
	 * pass the caller's type.
	 */
	@Override
	public void go2BusRoutineDetail(QHTransitRoute vQtr) {
		DetailFragment4Bus detailBusResult = DetailFragment4Bus.newInstance(vQtr);
		switchContentWithBack(detailBusResult, "DetailFragment4Bus");
	}

	@Override
	public void go2CarRoutineDetail(ArrayList<QHRouteSegment> vAlQr, int type) {
		DetailFragment4Car detailCarResult = DetailFragment4Car.newInstance(vAlQr, type);
		switchContentWithBack(detailCarResult, "DetailFragment4Car");
		 
	}

	@Override
	public void go2WalkRoutineDetail(ArrayList<QHRouteSegment> vAlQr, int type) {

		DetailFragment4Walk detailWalkResult = DetailFragment4Walk.newInstance(vAlQr, type);
		switchContentWithBack(detailWalkResult, "DetailFragment4Walk");
	}
	
	/**
	 * Short form of the car segment screen that passes 0 as the type.
	 */
	@Override
	public void go2CarFenduan(ArrayList<QHRouteSegment> alQr) {
		CarFenduanFragment carFenduanResult = CarFenduanFragment.newInstance(alQr, 0);
		switchContentWithBack(carFenduanResult, "CarFenduanFragment");
	}

	@Override
    public void go2CarFenduan(ArrayList<QHRouteSegment> vAlQr, int type) {
        CarFenduanFragment carFenduanResult = CarFenduanFragment.newInstance(vAlQr, type);
        switchContentWithBack(carFenduanResult, "CarFenduanFragment");
    }
	
	/**
	 * Car segment screen opened with precomputed detail segments and the index to select, instead
	 * of a type.
	 */
	@Override
    public void go2CarFenduan(ArrayList<QHRouteSegment> vAlQr, ArrayList<CarDetailShrinkViewController.DetailSegment> arrDetailSegments, int selectedIndex) {
        CarFenduanFragment carFenduanResult = CarFenduanFragment.newInstance(vAlQr, arrDetailSegments, selectedIndex);
        switchContentWithBack(carFenduanResult, "CarFenduanFragment");
    }

    /**
     * Short form that passes -1 as the detail index; the next overload passes the caller's index.
     */
    @Override
    public void go2BusFenduan(QHTransitRoute vQqr) {
        BusFenduanFragment busFenduanResult = BusFenduanFragment.newInstance(vQqr,-1);
        switchContentWithBack(busFenduanResult, "BusFenduanFragment");  
    }
    
    @Override
    public void go2BusFenduan(QHTransitRoute vQqr,int detailIndex) {
        BusFenduanFragment busFenduanResult = BusFenduanFragment.newInstance(vQqr,detailIndex);
        switchContentWithBack(busFenduanResult, "BusFenduanFragment");  
    }
   
   /**
    * Converts the wrapper into SingleAndDetailInfo and reuses go2SingleAndDetail, so map POI taps
    * and detail requests share one fragment type, URL building and tag.
    */
   @Override
    public void go2MapPoi(String from, MapPoiWrapper vMapPoiWrapper) {  	
        	SingleAndDetailInfo vSad = SingleAndDetailInfo.buildWithMapPoiWrapper(vMapPoiWrapper);
    		go2SingleAndDetail(from,vSad);
		
    }

	/**
	 * The bus line collapsed, list and detail screens each take JSON strings prepared by the
	 * caller.
	 */
	@Override
	public void go2BusLineCollapsed(String json) {
		BusLineCollapsedFragment fragment = BusLineCollapsedFragment.newInstance(json);
		switchContentWithBack(fragment, "BusLineCollapsedFragment");
	}
	
	@Override
	public void go2BusLineList(String json) {
		BusLineListFragment fragment = BusLineListFragment.newInstance(json);
		switchContentWithBack(fragment, "BusLineListFragment");
	}
	
	@Override
	public void go2BusLineDetail(String json) {
		BusLineDetailFragment fragment = BusLineDetailFragment.newInstance(json);
		switchContentWithBack(fragment, "BusLineDetailFragment");
	}
	
	@Override
	public void go2BusLineDetail(String busLineList,String site_index) {
		BusLineDetailFragment fragment = BusLineDetailFragment.newInstance(busLineList,site_index);
		switchContentWithBack(fragment, "BusLineDetailFragment");
	}

	/**
	 * Serializes busline with an explicit TypeToken, so the fragment receives a JSON String it can
	 * parse back into SearchResult.Busline rather than the object itself.
	 */
	@Override
	public void go2BusLine(String keyword, SearchResult.Busline busline, int selectIndex) {
		String strBusline = new Gson().toJson(busline, new TypeToken<SearchResult.Busline>() {}.getType());
		BusLineMapFragment busLineMapFragment = BusLineMapFragment.newInstance(keyword, strBusline, selectIndex);
		switchContentWithBack(busLineMapFragment, "BusLineMapFragment");
	}
	
	/**
	 * Variant that hands origin, destination and type to the same map screen without any
	 * serialization.
	 */
	@Override
	public void go2BusLine(String keyword, String busOrigin, String busDest, int type) {

		BusLineMapFragment mBusLineMapFragment = BusLineMapFragment.newInstance(
				keyword, busOrigin, busDest, type);
		switchContentWithBack(mBusLineMapFragment, "BusLineMapFragment");
	}
	
	/**
	 * Installs a fresh MapFragment under the MapFragment tag, with no back stack entry and no
	 * update to mContent. removeXiaoShuiDis finds the map screen through that tag.
	 */
	@Override
	public void go2map(){
    	FragmentTransaction mFTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
		MapFragment mapFragment = new MapFragment();
        mFTransaction.replace(R.id.main_container, mapFragment, "MapFragment");
        mFTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onLocationClick(MyLocationConfiguration.LocationMode mode) {
		
	}

	/**
	 * Delegates with a null search text, leaving the fragment to start with an empty query.
	 */
	@Override
	public void go2Search(String fromTag, int action) {
		go2Search(null, fromTag, action);
	}

	@Override
	public void go2routine(String fromtag, String json_start, int action) {
        RoutineFragment routineFragment = RoutineFragment.newInstance(fromtag, json_start, action);
        switchContentWithBack(routineFragment, "RoutineFragment");
	}

	
	@Override
	public void go2routineResult(String fromtag, String json, int action) {
		 RoutineResultFragment routineResultFragment = RoutineResultFragment.newInstance(fromtag, json, action);
	        switchContentWithBack(routineResultFragment, "RoutineResultFragment");		
	}

	/**
	 * Same cast as showProgress; the cancel listener is passed through so the activity can report
	 * when the dialog is cancelled.
	 */
	@Override
	public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
		NavigationActivity navigationActivity = (NavigationActivity)fragmentActivity;
		navigationActivity.showProgress(onCancelListener);
	}

	/**
	 * The four PoiOnMap overloads share one tag and differ only in the extra POI JSON, history
	 * flag or parking id passed to the factory.
	 */
	@Override
	public void go2PoiOnMap(String from, int start_end_action) {
		PoiOnMapFragment poiOnMapFragment = PoiOnMapFragment.newInstance(from, start_end_action);
		switchContentWithBack(poiOnMapFragment,"PoiOnMapFragment");
	}

	@Override
	public void go2PoiOnMap(String from, int start_end_action, final String poiJson) {
		PoiOnMapFragment poiOnMapFragment = PoiOnMapFragment.newInstance(from, start_end_action, poiJson);
		switchContentWithBack(poiOnMapFragment,"PoiOnMapFragment");
	}

	@Override
	public void go2PoiOnMap(String from, int start_end_action, String poiJson, boolean saveToHistory) {
		 PoiOnMapFragment poiOnMapFragment = PoiOnMapFragment.newInstance(from, start_end_action, poiJson,saveToHistory);
	        switchContentWithBack(poiOnMapFragment, "PoiOnMapFragment");
		
	}

	@Override
	public void go2PoiOnMap(String from, int start_end_action, String poiJson, String parkingId) {
		 PoiOnMapFragment poiOnMapFragment = PoiOnMapFragment.newInstance(from, start_end_action, poiJson,parkingId);
	        switchContentWithBack(poiOnMapFragment, "PoiOnMapFragment");
		
	}
	
	
	/**
	 * Returns without navigating when either endpoint is null. Otherwise it forces car travel on
	 * the mediator's navi data, serializes both POIs with Gson and opens NaviProtocolFragment in
	 * its quick mode.
	 */
	@Override
	public void go2quicknavigate(String from, SearchResult.PoiInfo startPoi, SearchResult.PoiInfo endPoi){
		if(startPoi == null || endPoi == null){
			return;
		}
		try {
			// Written before the fragment is built and pushed, so the mode is already in the
			// shared navi data when the new screen starts.
			getMapMediator().getNaviData().travelMode = QHNavi.kTravelByCar;
			NaviProtocolFragment navigateFragment = NaviProtocolFragment.newInstanceForQuicks(from, new Gson().toJson(startPoi), new Gson().toJson(endPoi));
	    	switchContentWithBack(navigateFragment, "NaviProtocolFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Throwable tr){
			tr.printStackTrace();
		}
	}

	/**
	 * City-to-city bus screen fed with the transit response and the caller's city-to-city type.
	 */
	@Override
	public void go2CityToCity(String from, QHTransitRouteResult response, int cityToCityType) {
		 CityToCityBusFragment cityToCityBusFragment = CityToCityBusFragment.newInstance(from, response, cityToCityType);
	     switchContentWithBack(cityToCityBusFragment, "CityToCityBusFragment");	 
	}

	@Override
	public void go2BusRoutineResultDetail(String from, QHTransitRouteResult response){
		BusRoutineResultDetailFragment cityToCityBusFragment = BusRoutineResultDetailFragment.newInstance(from, response);
        switchContentWithBack(cityToCityBusFragment, "CityToCityPlanFragment");
	}

	/**
	 * City-to-city car screen; the CityToCityCarFragment tag used here is the one onRoutineClicked
	 * looks up.
	 */
	@Override
	public void go2CityToCityCar(String from, boolean oldLoc) {
		CityToCityCarFragment cityToCityCarFragment = CityToCityCarFragment.newInstance(from,oldLoc);
	     switchContentWithBack(cityToCityCarFragment, "CityToCityCarFragment");	
		
	}

	@Override
	public void go2cityCrossDetail(QHTransitRoute routeResult) {
		DetailFragmentForCityCross detailBusResult = DetailFragmentForCityCross.newInstance(routeResult);
		switchContentWithBack(detailBusResult, "DetailFragmentForCityCross");

	}
	
	/**
	 * Surroundings screen with only an origin tag; the overloads below also pass a serialized
	 * centre POI.
	 */
	@Override
	public void go2zhoubian(String from) {
	    ZhoubianFragment zhoubianFragment = ZhoubianFragment.newInstance(from);
	    switchContentWithBack(zhoubianFragment, "ZhoubianFragment");
	}
	
	@Override
	public void go2zhoubian(String from, SearchResult.PoiInfo vCenterPoi) {
		// Serializes the centre POI with an explicit TypeToken. Any exception during serialization
		// or fragment creation is printed, and no screen is pushed.
		try {
            String strCenterPoi = new Gson().toJson(vCenterPoi, new TypeToken<SearchResult.PoiInfo>(){}.getType());
            ZhoubianFragment zhoubianFragment = ZhoubianFragment.newInstance(from, strCenterPoi);
            switchContentWithBack(zhoubianFragment, "ZhoubianFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void go2zhoubian(String from, SearchResult.PoiInfo vCenterPoi, String search) {
		try {
            String strCenterPoi = new Gson().toJson(vCenterPoi, new TypeToken<SearchResult.PoiInfo>(){}.getType());
            ZhoubianFragment zhoubianFragment = ZhoubianFragment.newInstance(from, strCenterPoi, search);
            switchContentWithBack(zhoubianFragment, "ZhoubianFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * Forwards a tapped route to whichever of two screens is visible. RoutineResultFragment takes
	 * priority; CityToCityCarFragment is tried only when the first is absent or hidden, and if
	 * neither is visible the tap is dropped. The casts rely on these tags only ever holding those
	 * classes, as go2routineResult and go2CityToCityCar ensure.
	 */
	@Override
	public void onRoutineClicked(RouteLine routeLine) {
		RoutineResultFragment routineResultFragment = (RoutineResultFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");

        if (routineResultFragment != null && routineResultFragment.isVisible()) {
            routineResultFragment.onRoutineClicked(routeLine);
        } else {
        	CityToCityCarFragment cityToCityCarFragment = (CityToCityCarFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("CityToCityCarFragment");
            if (cityToCityCarFragment != null && cityToCityCarFragment.isVisible()) {
            	cityToCityCarFragment.onRoutineClicked(routeLine);
            }
        }
		
	}
	
	/**
	 * Acts only on a MapFragment that is registered under that tag and currently visible; in every
	 * other case it does nothing.
	 */
	@Override
	public void removeXiaoShuiDis() {
		MapFragment mapFragment = (MapFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("MapFragment");
		 if (mapFragment != null && mapFragment.isVisible()) {
			 mapFragment.onRemoveXiaoShuiDis();
        }
		
	}
	
	/**
	 * The three map POI list methods share one tag. This one uses the factory that also takes the
	 * surrounding data.
	 */
	@Override
	public void go2mapPoiListWithAroundData(String keyword, String result_json, String around_data) {
		MapPoiListFragment fragment = MapPoiListFragment.newInstanceWithShenBianData(keyword, result_json, around_data);
		switchContentWithBack(fragment, "MapPoiListFragment");
	}

	@Override
	public void go2mapPoiList(String keyword, String result_json) {
		MapPoiListFragment fragment = MapPoiListFragment.newInstance(keyword, result_json);
		switchContentWithBack(fragment, "MapPoiListFragment");
	}

	@Override
	public void go2mapPoiList(String keyword, String result_json, String cityName) {
		MapPoiListFragment fragment = MapPoiListFragment.newInstance(keyword, result_json, cityName);
		switchContentWithBack(fragment, "MapPoiListFragment");
	}

	/**
	 * POI list search scoped to a city name supplied by the caller.
	 */
	@Override
	public void go2poiListSearch(String searchText, String fromTag,
			String cityName) {
		PoiListSearchFragment poiListSearchFragment =PoiListSearchFragment.newIntance(searchText, fromTag, cityName);
		switchContentWithBack(poiListSearchFragment, "PoiListSearchFragment");
	}

	/**
	 * The chooser screens take the origin tag and search text; the generic one also takes a type.
	 */
	@Override
	public void go2poiListChooser(String _fromTag, String searchText, int type) {
		PoiListChooserFragment poiListChooserFragment = PoiListChooserFragment.newIntance(_fromTag, searchText, type);
		switchContentWithBack(poiListChooserFragment, "PoiListChooserFragment");
	}

	@Override
	public void go2poiListChooser4SearchStart(String _fromTag, String searchText) {
		PoiListChooserFragment4SearchStart poiListChooserFragment = PoiListChooserFragment4SearchStart.newIntance(_fromTag, searchText);
		switchContentWithBack(poiListChooserFragment, "PoiListChooserFragment4SearchStart");
	}

	/**
	 * Serializes the already chosen start POI so the end chooser receives it as JSON.
	 */
	@Override
	public void go2poiListChooser4SearchEnd(String _fromTag, String searchText, SearchResult.PoiInfo startPoiInfo) {
		String strStartPoi = new Gson().toJson(startPoiInfo, new TypeToken<SearchResult.PoiInfo>(){}.getType());
		PoiListChooserFragment4SearchEnd poiListChooserFragGment = PoiListChooserFragment4SearchEnd.newIntance(_fromTag, searchText, strStartPoi);
		switchContentWithBack(poiListChooserFragGment, "PoiListChooserFragment4SearchEnd");
	}
	
	/**
	 * City chooser with the caller's info string, optionally with the start or end action.
	 */
	@Override
	public void go2cityListChooser(String from,String facrotyInfoStr){
		CityListChooserFragment frag = CityListChooserFragment.newIntance(from,facrotyInfoStr);
		switchContentWithBack(frag, "CityListChooserFragment");
	}
	
	@Override
	public void go2cityListChooser(String from,String facrotyInfoStr, int start_end_action){
		CityListChooserFragment frag = CityListChooserFragment.newIntance(from,facrotyInfoStr,start_end_action);
		switchContentWithBack(frag, "CityListChooserFragment");
	}


	/**
	 * The four hint-based search overloads all push under SearchResultFragment. Each forwards its
	 * arguments to the matching newInstanceWithHint factory.
	 */
	@Override
	public void go2SearchWithHint(String hintStr, String searchText,
			String fromTag, int action) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstanceWithHint(hintStr, searchText, fromTag, action);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}
	
	@Override
	public void go2SearchWithHint(String hintStr, String searchText,
			String fromTag, int action, int searchType) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstanceWithHint(hintStr, searchText, fromTag, action, searchType);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}
	
	@Override
	public void go2SearchWithHint(String hintStr, String searchText, String fromTag, int searchType, LatLng center) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstanceWithHint(hintStr, searchText, fromTag, searchType, center);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}
	
	@Override
	public void go2SearchWithHint(String hintStr, String fromTag, String cityname, LatLng center) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstanceWithHint(hintStr, fromTag, cityname, center);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}

	/**
	 * Frequent-search screen; the two WithHint variants below add a hint and optionally a search
	 * type.
	 */
	@Override
    public void go2SearchOften(String searchText, String fromTag, int action) {
		SearchOftenFragment searchOftenFragment = SearchOftenFragment.newInstance(searchText, fromTag, action);
		switchContentWithBack(searchOftenFragment, "SearchOftenFragment");
    }

	@Override
    public void go2SearchOftenWithHint(String hintStr, String searchText, String fromTag, int action){
		SearchOftenFragment searchOftenFragment = SearchOftenFragment.newInstanceWithHint(hintStr, searchText, fromTag, action);
		switchContentWithBack(searchOftenFragment, "SearchOftenFragment");
	}

	@Override
    public void go2SearchOftenWithHint(String hintStr, String searchText, String fromTag, int action, int searchType){
		SearchOftenFragment searchOftenFragment = SearchOftenFragment.newInstanceWithHint(hintStr, searchText, fromTag, action, searchType);
		switchContentWithBack(searchOftenFragment, "SearchOftenFragment");
	}

	/**
	 * Identical to go2navigate1: both push NavigateFragment.newInstance(from) under the
	 * NavigateFragment tag.
	 */
	@Override
	public void go2EmulateNavi(String from) {
		NavigateFragment navFragment = NavigateFragment.newInstance(from);
    	switchContentWithBack(navFragment, "NavigateFragment");
	}

	/**
	 * Same flow as the three-argument go2quicknavigate, but with the caller's travel mode and
	 * without the null guard or catch, so a failure here reaches the caller.
	 */
	@Override
	public void go2quicknavigate(String from, SearchResult.PoiInfo startPoi, SearchResult.PoiInfo endPoi, int travelMode) {
		getMapMediator().getNaviData().travelMode = travelMode;
		NaviProtocolFragment navigateFragment = NaviProtocolFragment.newInstanceForQuicks(from, new Gson().toJson(startPoi), new Gson().toJson(endPoi));
    	switchContentWithBack(navigateFragment, "NaviProtocolFragment");
	}
	
	/**
	 * Takes start and end already as strings and hands them to NavigateFragment without
	 * serializing.
	 */
	@Override
	public void go2quicknavigate1(String from, String startPoi, String endPoi) {
		NavigateFragment navFragment = NavigateFragment.newInstanceForQuicks(from, startPoi, endPoi);
    	switchContentWithBack(navFragment, "NavigateFragment");
	}
	
	/**
	 * Navigation screen prefilled with only a destination JSON.
	 */
	@Override
	 public void go2setupNavigate(String to_json) {
	        NavigateFragment navFragment = NavigateFragment.newInstanceWithEnd(to_json);
	        switchContentWithBack(navFragment, "NavigateFragment");
	    }
	
	/**
	 * Web page screen with origin, keyword and URL passed through.
	 */
	@Override
	public void go2Web(String from, String keyword, String pUrl) {
		WebFragment frag = WebFragment.newInstance(from, keyword, pUrl);
		switchContentWithBack(frag, "WebFragment");
	}
	
	/**
	 * Defaults are an empty fromTag, no back key, a null title and no pop window.
	 */
	@Override
	public void go2Webview(String url) {
	    go2Webview("",url,false,null,false);
	}
	
	/**
	 * Keeps the caller's fromTag and uses the same defaults as the one-argument form.
	 */
	@Override
	public void go2Webview(String fromTag, String url) {
	    go2Webview(fromTag,url,false,null,false);
	}
	
	/**
	 * Full form used by both shorter overloads. The Boolean wrappers and the title go to
	 * BrowserFragment unchanged.
	 */
	@Override
	public void go2Webview(String fromTag, String pUrl, Boolean pShowBackKey, String webTitle, Boolean isShowPopWindow) {
		BrowserFragment frag = BrowserFragment.newInstance(fromTag, pUrl,pShowBackKey,webTitle,isShowPopWindow);
		switchContentWithBack(frag, "BrowserFragment");
	}

	/**
	 * Reuses the search result screen in bus-id mode, sharing its tag with the other search
	 * entries.
	 */
	@Override
	public void go2SearchBusDetail(String fromTag, String busID) {
		SearchResultFragment searchFragment = SearchResultFragment.newInstanceWithBusID(fromTag, busID);
        switchContentWithBack(searchFragment, "SearchResultFragment");
	}

	/**
	 * Category filter screen for a key, a parent id and a city.
	 */
	@Override
	public void go2ClassifyFilter(String key, String pguid, String cityName) {
		ClassifyFilterFragment frag = ClassifyFilterFragment.newInstance(key, pguid, cityName);
		switchContentWithBack(frag, "ClassifyFilterFragment");
	}

	/**
	 * Opens the Bluetooth voice choice screen, a no-argument fragment pushed like the settings
	 * screens.
	 */
	@Override
	public void go2BluetoothVoiceChoose() {
		BluetoothVoiceFragment frag = new BluetoothVoiceFragment();
		switchContentWithBack(frag, "BluetoothVoiceFragment");
	}
	
	@Override
    public void go2SettingMessagePush(){
		SettingMessagePushFragment frag = new SettingMessagePushFragment();
		switchContentWithBack(frag, "SettingMessagePushFragment");
    }
}
