package com.qihoo.shenbian.eventdefs;

import android.content.Intent;

/**
 * Application-wide event payloads of the nearby-services part, posted on QEventBus: the update check,
 * the sync of login, history, favourites and parking, the banner data, the place detail and the idle tasks.
 */
public class ApplicationEvents {

    /** Result of an update check: event is one of the EVENT_* codes, intent the install intent if any. */
    public static class UpdateApk {
        public static final int EVENT_NO_UPDATE = 0;
        public static final int EVENT_TIMEOUT = 1;
        public static final int EVENT_ERROR = 2;
        public static final int EVENT_UPDATE_NOTICE = 3;
        public static final int EVENT_INSTALL_NOTICE = 4;

        public int event;
        public Intent intent;

        public UpdateApk(int event, Intent intent) {
            this.event = event;
            this.intent = intent;
        }
    }

    /** Sticky marker: the automatic update notice was shown once. */
    public static class AutoUpdateFlag {
    }

    /** Sticky marker: the automatic install notice was shown once. */
    public static class AutoUpdateInstallFlag {
    }

    public static class SynLoginSuccessEvent {
    }

    public static class SynQueryHistoryEvent {
    }

    public static class SynFavoriteHistoryEvent {
    }

    public static class SynParkingHistoryEvent {
    }

    public static class MainParkingEvent {
    }

    /** The banner data of the source named by from was reloaded. */
    public static class BannerDataReset {
        public String from;

        public BannerDataReset(String from) {
            this.from = from;
        }
    }

    public static class PoiDetailAddressOnClick {
    }

    public static class AddPoiFavor {
    }

    public static class CancelPoiFavor {
    }

    /** A task for the application's idle queue. */
    public static class QueueIdleTask {
        public Runnable runnable;

        public QueueIdleTask(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    public static class ShowLoadingView {
        public boolean show;

        public ShowLoadingView(boolean show) {
            this.show = show;
        }
    }
}
