/*
 * Collects ReportItem entries and serializes them as one JSON array, in the order they were added.
 * The list is created lazily on the first add, and hasData reports whether at least one entry
 * exists.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;

import java.util.ArrayList;

import org.json.JSONArray;

public class Reports<T extends ReportItem> implements AccountReport {
    private ArrayList<T> mData = null;
    
    private void createData(){
        if(mData == null){
            mData = new ArrayList<T>();
        }
    }
    
    public void add(T report){
        createData();
        mData.add(report);
    }
    
    public boolean hasData(){
        return mData != null && mData.size() > 0;
    }
    
    /**
     * Callers should check hasData first, because mData stays null until the first add.
     */
    @Override
    public String toJson() {
        JSONArray jsonArray = new JSONArray();
        for(ReportItem data : mData){
            jsonArray.put(data.toJsonObject());
        }
        return jsonArray.toString();
    }

   
}
