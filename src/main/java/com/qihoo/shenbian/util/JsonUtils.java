/*
 * Turns the saved credit-card selection, a JSON array of {id, isSelected} objects stored under
 * setting_creditcard_list, into bank data. getBankList pairs each id with a name and an icon from
 * two parallel resource arrays. getBankRankList collects only the names and serialises them with
 * Gson, and hasBank returns the raw stored string.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.BankBean;
import com.qihoo.shenbian.bean.BankRankBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static List<BankBean> getBankList(Context context) {
        List<BankBean> mBankList = new ArrayList<BankBean>();

        TypedArray mBankImage = context.getResources().obtainTypedArray(R.array.around_creditcard_image_items);
        String[] mBankName = context.getResources().getStringArray(R.array.around_creditcard_items);

        // An empty or missing value gives an empty list, and the typed array is still recycled
        // below.
        String temp = SharePreferenceHelper.getString("setting_creditcard_list");
        mBankList.clear();
        if (TextUtils.isEmpty(temp)) {
        } else {
            try {
                JSONArray aJsonArray = new JSONArray(temp);
                int length = aJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = aJsonArray.getJSONObject(i);
                    int id = object.getInt("id");
                    Boolean isSelected = object.getBoolean("isSelected");
                
                	// The loop stops at the first unselected entry, so only the leading run of
                	// selected entries counts. For [{id:2,true},{id:0,false},{id:5,true}], only id
                	// 2 is used.
                	if (!isSelected) {
							break;
                	}
                    BankBean bean = new BankBean();
                    bean.setId(id);
                    bean.setIsSelected(isSelected);
                    // The id indexes both resource arrays, so the arrays must keep the same length
                    // and order. An id out of range throws, the exception is caught below, and the
                    // entries added so far are kept.
                    bean.setBankName(mBankName[id]);
                    bean.setBankIcon(mBankImage.getResourceId(id, 0));

                    mBankList.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Recycling happens on every path, because any exception from the loop is caught first.
        mBankImage.recycle();

        return mBankList;
    }

    public static String getBankRankList(Context context) {
        String[] mBankName = context.getResources().getStringArray(R.array.around_creditcard_items);

        String temp = SharePreferenceHelper.getString("setting_creditcard_list");
        List<String> mBankList = new ArrayList<String>();
        BankRankBean bean = new BankRankBean();

        if (TextUtils.isEmpty(temp)) {
            return "";
        } else {
            try {
                JSONArray aJsonArray = new JSONArray(temp);
                int length = aJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = aJsonArray.getJSONObject(i);
                    int id = object.getInt("id");
                    Boolean isSelected = object.getBoolean("isSelected");
                    
                    if (!isSelected) {
							break;
                	}

                    mBankList.add(mBankName[id]);
                }

                bean.setUserbank(mBankList);
                Gson gson = new Gson();
                // Any parse error or index error returns an empty string, the same result as
                // having no stored selection.
                return gson.toJson(bean);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

    }


    public static String hasBank() {
        return SharePreferenceHelper.getString("setting_creditcard_list");

    }

}
