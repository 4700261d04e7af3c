/*
 * Public facade for geofencing that forwards every call to a GeoFenceManagerBase built from the
 * given Context. Most methods wrap the forward in try/catch, print any exception and return a
 * fallback (null, false or an empty list), so a client whose manager was never built fails
 * quietly. setActivateAction, setGeoFenceAble and setLocation forward without a guard, so their
 * exceptions reach the caller. Creation results arrive later through the GeoFenceListener set with
 * setGeoFenceListener.
 */
package com.norbelix.mobile.lbs.fence;

import android.app.PendingIntent;
import android.content.Context;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;

/**
 * 提供GeoFence的创建功能(圆、多边形、POI、行政区域),结果通过回调查询
 * 
 */
public class GeoFenceClient
{

    /**
     * Stays null when the context is null or building the manager throws; every later call then
     * hits a null reference.
     */
    private GeoFenceManagerBase manager = null;

    /**
     * 构造方法
     * @param context
     * @see {@link Context}
     */
    public GeoFenceClient(Context context)
    {
        // A null context leaves the client without a manager instead of throwing here.
        if (context != null)
        {
            try
            {
                context.getApplicationContext();
                manager = new GeoFenceConfig(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建用于接收地理围栏广播的PendingIntent
     * 
     * @param action
     */
    public PendingIntent createPendingIntent(String action)
    {
        PendingIntent intent = null;
        try
        {
            intent = manager.createPendingIntent(action);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null when the manager is absent or throws.
        return intent;
    }

    /**
     * 设置GeoFence的回调监听
     * 
     * @param listener
     */
    public void setGeoFenceListener(GeoFenceListener listener)
    {
        try
        {
            manager.setGeoFenceListener(listener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加一个中心点坐标为centerPoint，半径为radius(米)的圆形地理围栏
     * 
     * @param centerPoint
     * @param radius
     */
    public void AddGeoFence(LatLng centerPoint, float radius, String customid)
    {
        // A failure while adding is only printed and nothing is returned, so the result shows up
        // through the listener's errorCode.
        try
        {
            manager.addCircleGeoFence(centerPoint, radius, customid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加一个以 latLngs 为多边形顶点的地理围栏
     * 
     * @param latLngs
     */
    public void AddGeoFence(ArrayList<LatLng> latLngs, String customid)
    {
        try
        {
            manager.addPolygonGeoFence(latLngs, customid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加POI类型的地理围栏
     * 
     * @param keyword
     * @param poicity
     * @param customid
     * @param radius
     */
    public void AddGeoFence(String keyword, String  poicity, String customid, float radius)
    {
        // This four-argument overload adds a POI fence, while the three-string overload below adds
        // a district fence; with all-string arguments the argument count alone picks which one
        // runs.
        try
        {
            manager.addPOIGeoFence(keyword, poicity, customid, radius);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 通过 districtName 和 cityName 查找地理围栏（行政区域）
     * 
     * @param districtname
     * @param cityname
     * @param customid
     */
    public void AddGeoFence(String districtname, String cityname, String customid)
    {
        try
        {
            manager.addDistrictGeoFence(districtname, cityname, customid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 移除当前所有地理围栏
     */
    public void RemoveAllFence()
    {
        try
        {
            manager.removeAllGeoFence();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 移除一个地理围栏
     * 
     * @param geoFence
     */
    public boolean RemoveGeoFence(Geo_Fence geoFence)
    {
        boolean ret = false;
        try
        {
            // Stays false if the manager throws, which reads the same as a fence that was not
            // removed.
            ret = manager.removeGeoFence(geoFence);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取当前所有的GeoFence
     * 
     * @return
     */
    public ArrayList<Geo_Fence> GetAllGeoFence()
    {
        ArrayList<Geo_Fence> geoFenceList = new ArrayList<Geo_Fence>();
        try
        {
            // The cast requires the manager to return an ArrayList; any other List type, or an
            // absent manager, throws here and the fresh empty list is returned instead.
            geoFenceList = (ArrayList<Geo_Fence>) manager.getAllGeoFence();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return geoFenceList;
    }

    /**
     * 暂停地理围栏服务
     */
    public void pauseGeoFence()
    {
        try
        {
            manager.pauseGeoFence();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是暂停状态
     * 
     * @return
     */
    public boolean isPause()
    {
        boolean flag = false;
        try
        {
            flag = manager.isPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // False on failure, so a client without a working manager reports not paused.
        return flag;
    }

    /**
     * 恢复服务
     */
    public void resumeGeoFence()
    {
        try
        {
            manager.resumeGeoFence();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置触发地理围栏的动作 取值为： Geo_Fence.GEOFEN_IN, GEOFEN_OUT,
     * GEOFEN_IN|GEOFEN_OUT, GEOFEN_STAY
     * 
     * @param activateAction
     */
    public void setActivateAction(int activateAction)
    {
        // Takes GEOFEN_ bit flags, e.g. GEOFEN_IN | GEOFEN_OUT = 3 for both entering and leaving;
        // there is no guard, so an absent manager throws NullPointerException to the caller.
        manager.setActivateAction(activateAction);
    }

    /**
     * 对 customID为 customID 的地理围栏设置是否触发状态(true触发 false不触发)
     * 
     * @param customID
     * @param enable
     */
    public void setGeoFenceAble(String customID, boolean enable)
    {
        manager.setGeoFenceAble(customID, enable);
    }

    /**
     * 手动定位触发
     * <br> 如果需要手动触发,需要在location成功后调用
     * 
     * @param qhLocation
     */
    public void setLocation(QHLocation qhLocation)
    {
        // Not guarded like the methods above; per its doc it is to be called after a location fix
        // succeeds.
        manager.setLocation(qhLocation);
    }
    
    /**
     * 设置是否开启Debug模式
     */
    public void setDebug(boolean flag)
    {
        // Switches FenceLogger through a static call, so the setting is not tied to this client's
        // manager; the fence classes log inside/outside results through it.
        FenceLogger.setEnabled(flag);
    }
    
   
    /**
     * 测试
     * @param args
     */
    public static void main(String[] args) {
    }

}
