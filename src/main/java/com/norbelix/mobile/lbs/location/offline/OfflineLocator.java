/*
 * Offline location provider that connects one shared ApStore, an ApUpdater that learns key
 * positions from known locations, and an ApEstimator that computes a location from keys. init must
 * run first to create these and share the store. save and locate open the database when needed,
 * and every public method except init is synchronized. After release, save and locate do nothing,
 * and init does not rebuild them because initialized stays true.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

public final class OfflineLocator implements LocationProvider {
    /**
     * Static, so the 25-second save interval and the hourly close are shared by all instances.
     */
    private static long lastSaveTime;
    private static long lastCleanTime;
    private Context context;
    private boolean initialized = false;
    private ApEstimator estimator;
    private ApUpdater updater;
    private ApStore store;

    public OfflineLocator(final Context context) {
        this.context = context;
    }

    @Override
    public final void init() {
        if (!this.initialized) {
            this.updater = new ApUpdater();
            this.estimator = new ApEstimator();
            
            this.store = new ApStore();
            this.updater.store = this.store;
            this.estimator.store = this.store;
            this.initialized = true;
        }
    }

    @Override
    public final synchronized void save(final List wifiKeys, final List cellKeys, final QHLocation qhLocation) {
        if (this.store != null && qhLocation != null) {
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // Saves at most once every 25 seconds, and calls in between are dropped. The time is
            // recorded before the attempt, so a failed save also waits the full interval.
            if (elapsedRealtime - lastSaveTime >= 25000L) {
                lastSaveTime = elapsedRealtime;
                
                try {
                    this.store.open(this.context);
                    // All merges run in one transaction. On failure it ends without being marked
                    // successful, so it rolls back, and the database is closed so the next call
                    // reopens it.
                    this.store.db.beginTransaction();
                    this.updater.updateAll(wifiKeys, cellKeys, qhLocation);
                    this.store.db.setTransactionSuccessful();
                    this.store.db.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    
                    try {
                        this.store.db.endTransaction();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } 
                    
                    this.store.close();
                } 
                
                // Once an hour the database is closed after a save; the next save or locate
                // reopens it.
                if (elapsedRealtime - lastCleanTime > 3600000L) {
                    this.store.close();
                    lastCleanTime = elapsedRealtime;
                } 
            } 
        } 
    }

    @Override
    public final synchronized boolean locate(final List wifiKeys, final List cellKeys, final QHLocation qhLocation, final boolean needAddress) {
        boolean located = false;
        
        if (this.store != null) {
            try {
                this.store.open(this.context);
                boolean found = this.estimator.estimate(wifiKeys, cellKeys, qhLocation, needAddress);
                if (found) {
                    // Sets type 6 only when the estimate succeeds; a failed estimate leaves the
                    // type unchanged.
                    qhLocation.setType(6);
                }
                located = found;
            } catch (Exception e) {
                e.printStackTrace();
                // Closing after an error makes the next call reopen the database.
                this.store.close();
            } 
        } 
        
        return located;
    }

    @Override
    public final synchronized void release() {
        if (this.store != null) {
            this.store.close();
            this.store = null;
        }
    }
}
