/*
 * Groups a community POI's nearby service contacts (property management, street office, police
 * station, schools) into a map from category label to a list of entries. parse builds one
 * ServiceInfos per organisation with buildServiceInfo, then merges it with constuctServiceInfoMap,
 * threading the same map through every call. An organisation without a usable name is dropped with
 * all its details, and each kept detail becomes one formatted "label：value" line.
 */
package com.qihoo.msearch.base.detail;

import android.text.TextUtils;

import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小区详情页
 */
public class CommunityServiceParser {
	private static final String HEADLINE ="%s——%s";
	private static final String EXTRA = "%s：%s";

	private ArrayList<ServiceInfos> serviceInfos;

	/**
	 * Returns null only when poi or its detail is null; otherwise the map exists even if every
	 * organisation was dropped, because constuctServiceInfoMap creates it on the first call.
	 */
	public HashMap parse(DefaultListBean.Poi poi){
		HashMap serviceInfoMap = null;
		if(poi != null && poi.getDetail() != null){
			DefaultListBean.Poi.Detail detail = poi.getDetail();
			//物业
			String[] extraPrefixes = {"电话","地址","物业费"};
			String[] extras = {detail.estate_corp_phone,detail.estate_corp_addr,detail.estate_fee};
			ServiceInfos serviceInfo = buildServiceInfo("物业",detail.estate_corp,extraPrefixes,extras);
			serviceInfoMap = constuctServiceInfoMap(serviceInfoMap, serviceInfo);
			//街道办
			extraPrefixes = new String[]{"电话","地址"};
			extras = new String[]{detail.stroffice_phone,detail.stroffice_addr};
			serviceInfo = buildServiceInfo("街道办",detail.stroffice_name,extraPrefixes,extras);
			serviceInfoMap = constuctServiceInfoMap(serviceInfoMap, serviceInfo);
			//派出所
			extras = new String[]{detail.police_phone,detail.police_addr};
			// The police station reuses the street office's prefix array, so its phone and address
			// keep the same 电话 and 地址 labels.
			serviceInfo = buildServiceInfo("派出所",detail.police_name,extraPrefixes,extras);
			serviceInfoMap = constuctServiceInfoMap(serviceInfoMap, serviceInfo);
			//学校
			if(detail.schools != null) {
				for (DefaultListBean.SchoolInfo school : detail.schools) {
					extraPrefixes = new String[]{"对口楼栋"};
					extras = new String[]{school.counterpart_building};
					// Every school goes under the same 学校 key, so several schools collect in one
					// list, in the order of detail.schools.
					serviceInfo = buildServiceInfo("学校",school.name,extraPrefixes,extras);
					serviceInfoMap = constuctServiceInfoMap(serviceInfoMap, serviceInfo);
				}
			}
		}
		return serviceInfoMap;
	}

	private ServiceInfos buildServiceInfo(String headPrefix, String headline, String[] extraPrefixes, String[] extras) {
		ServiceInfos serviceInfo = null;
		// The name check matches "null" in exact case only, while details below ignore case.
		// Example: estate_corp "A", phone "123", empty address, fee "2元" gives headLine A with
		// extras 电话：123 and 物业费：2元.
		if(TextUtils.isEmpty(headline) != true && ("null".equals(headline) != true)){
			serviceInfo = new ServiceInfos();
			serviceInfo.headLine = headline;
			serviceInfo.headTitle = headPrefix;
			for(int i = 0; i< extras.length; i++){
				String extra = extras[i];
				if(TextUtils.isEmpty(extra) != true && ("null".equalsIgnoreCase(extra) != true)){
					String prefix = extraPrefixes[i];
					String extraInfo = String.format(EXTRA, prefix,extra);
					serviceInfo.extras.add(extraInfo);
				}
			}
		}
		return serviceInfo;
	}


	public ArrayList<ServiceInfos> getServiceInfos() {
		return serviceInfos;
	}

	public void setServiceInfos(ArrayList<ServiceInfos> serviceInfos) {
		this.serviceInfos = serviceInfos;
	}

	public static class ServiceInfos{
		public String headTitle;
		public String headLine;
		public ArrayList<String> extras = new ArrayList<String>();
	}

	/**
	 * The map is created here when null. A null serviceInfo adds nothing, and put also stores
	 * lists that were just created.
	 */
	public HashMap constuctServiceInfoMap(HashMap<String,ArrayList<ServiceInfos>> serviceInfoMap,ServiceInfos serviceInfo){
		if(serviceInfoMap == null){
			serviceInfoMap = new HashMap<String,ArrayList<ServiceInfos>>();
		}
		if(serviceInfo != null) {
			String key = serviceInfo.headTitle;
			ArrayList<ServiceInfos> serviceInfos = serviceInfoMap.get(key);
			if(serviceInfos == null){
				serviceInfos = new ArrayList<ServiceInfos>();
			}
			serviceInfos.add(serviceInfo);
			serviceInfoMap.put(key, serviceInfos);
		}
		return serviceInfoMap;
	}
}
