package com.qihoo.srautosdk;

import android.content.Intent;

/**
 * Answers a favorite-place query once the frequent places had time to arrive.
 */
final class FavoritePlaceQueryTask implements Runnable {
    private final QSRAutoService service;
    private final Intent intent;

    FavoritePlaceQueryTask(QSRAutoService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        QSRAutoService.onFavoritePlacesReady(service, intent);
    }
}
