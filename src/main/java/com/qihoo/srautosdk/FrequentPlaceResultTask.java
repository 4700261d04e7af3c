package com.qihoo.srautosdk;

import java.util.List;

/**
 * Delivers the fetched places on the handler's thread. Exceptions are only printed.
 */
final class FrequentPlaceResultTask implements Runnable {
    private FrequentPlaceFetchThread fetchThread;
    private List mPlaces;
    private String mProfile;

    FrequentPlaceResultTask(FrequentPlaceFetchThread frequentPlaceFetchThread, List list, String str) {
        this.fetchThread = frequentPlaceFetchThread;
        this.mPlaces = list;
        this.mProfile = str;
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
