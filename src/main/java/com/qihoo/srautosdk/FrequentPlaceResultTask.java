/*
 * Runnable posted to the handler by FrequentPlaceFetchThread that hands the parsed places and
 * profile to the thread's FavoritePlaceSaver, printing anything it throws instead of letting it
 * reach the handler's looper.
 */
package com.qihoo.srautosdk;

import java.util.List;

final class FrequentPlaceResultTask implements Runnable {
    private FrequentPlaceFetchThread fetchThread;
    private List mPlaces;
    private String mProfile;

    FrequentPlaceResultTask(FrequentPlaceFetchThread fetchThread, List places, String profile) {
        this.fetchThread = fetchThread;
        this.mPlaces = places;
        this.mProfile = profile;
    }

    @Override
    public final void run() {
        try {
            this.fetchThread.callback.saveFavoritePlaces(this.mPlaces, this.mProfile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
