/*
 * Runs in the background as an Android service that drives an activity recognizer, keeps its
 * options in default shared preferences and answers query intents with broadcasts limited to the
 * app's own package. Each onStartCommand or onBind passes its intent to applySettings, which for
 * every option takes the extra if present or else the stored preference, pushes the value into the
 * recognizer or a local field, and writes it back. onCreate must run first, because those setters
 * and the static helpers use the recognizer and history it obtains. The static helpers take the
 * service explicitly and read or change its package-private fields: the awake flags, the favorite
 * places and the estimated destination. They also synthesize asleep and awake records and guess a
 * weekday destination from past stays.
 */
package com.qihoo.srautosdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QSRAutoService extends Service {

    /**
     * Extra keys carried by outgoing broadcasts; ACTIVITY_STATE holds one QMotionActivity, while
     * the debug key holds an array of them.
     */
    public static final String ACTIVITY_STATE = "com.qihoo.srautosdk.activity_state";
    public static final String ACTIVITY_STATE_DEBUG = "com.qihoo.srautosdk.activity_state.debug";
    public static final String CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.current_place_type";
    public static final String ESTIMATED_DESTINATION = "com.qihoo.srautosdk.estimated_destination";
    public static final String USER_PROFILE = "com.qihoo.srautosdk.user_profile";
    public static final String USER_PLACE = "com.qihoo.srautosdk.user_place";
    public static final String FAVORITE_PLACE = "com.qihoo.srautosdk.favorite_place";
    
    /**
     * Used both as the preference key that makes a detected car permanent and as the boolean extra
     * on the favorite-place response.
     */
    public static final String VALUE_HAS_CAR = "com.qihoo.srautosdk.has_car";
    /**
     * Same string as USER_PROFILE, but used here as the preference key under which saveUserProfile
     * stores the raw profile text.
     */
    public static final String VALUE_USER_PROFILE = "com.qihoo.srautosdk.user_profile" ;

    //config
    public static final String CONFIG_ALARM = "com.qihoo.srautosdk.is_alarm";
    /**
     * Each config and option key serves both as an intent extra name and as the
     * default-preferences key its value is persisted under, so a value passed once is reused on
     * later starts.
     */
    public static final String CONFIG_APP_SECRET = "com.qihoo.srautosdk.api_secret";
    /**
     * Read as a long and clamped to at least 1000 before it reaches the recognizer.
     */
    public static final String CONFIG_APP_DELAYTIME = "com.qihoo.srautosdk.stepsnum_delaytime";
    public static final String CONFIG_BEACON = "com.qihoo.srautosdk.need_beacon";
    public static final String CONFIG_DEBUG = "com.qihoo.srautosdk.is_debug";
    public static final String CONFIG_API_KEY = "com.qihoo.srautosdk.api_key";
    public static final String CONFIG_FOREGROUND = "com.qihoo.srautosdk.is_foreground";
    public static final String CONFIG_MIN_ALLOWED_CONFIDENCE = "com.qihoo.srautosdk.min_allowed_confidence";
    public static final String OPTION_PLACE = "com.qihoo.srautosdk.need_place";
    public static final String OPTION_BUS = "com.qihoo.srautosdk.need_bus";
    public static final String OPTION_PARKING = "com.qihoo.srautosdk.need_parking";
    public static final String OPTION_GPS = "com.qihoo.srautosdk.need_gps";
    public static final String OPTION_COLLECT_LOG = "com.qihoo.srautosdk.need_collect_log";
    public static final String OPTION_COARSE_LOCATION = "com.qihoo.srautosdk.need_coarse_location";
    public static final String OPTION_STEPS = "com.qihoo.srautosdk.need_steps";
    /**
     * Only read from an incoming intent and never persisted; setStepsEnabled clears it after one
     * use.
     */
    public static final String ALARM_SETUP = "com.qihoo.srautosdk.alarm_setup";

    //cmd
    public static final String STEPS_UPDATE = "com.qihoo.srautosdk.intent.STEPS_UPDATE";
    /**
     * Request actions handled in onStartCommand, each answered by the matching *_RESPONSE
     * broadcast.
     */
    public static final String REQUEST_FAVORITE_PLACE = "com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE";
    public static final String REQUEST_CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.intent.QUERY_CURRENT_PLACE_TYPE";
    public static final String REQUEST_ESTIMATED_DESTINATION = "com.qihoo.srautosdk.intent.GET_ESTIMATED_DESTINATION";
    public static final String REQUEST_USER_PROFILE = "com.qihoo.srautosdk.intent.QUERY_USER_PROFILE";
    public static final String FAVORITE_PLACE_RESPONSE = "com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT";
    public static final String ESTIMATED_DESTINATION_RESPONSE = "com.qihoo.srautosdk.intent.ESTIMATED_DESTINATION_RESULT";
    public static final String CURRENT_PLACE_TYPE_RESPONSE = "com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE";
    public static final String USER_PROFILE_RESPONSE = "com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE";
    public static final String ACTIVITY_UPDATE = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE";
    public static final String ACTIVITY_UPDATE_DEBUG = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG";
    public static final String USER_PLACE_UPDATE = "com.qihoo.srautosdk.intent.USER_PLACE_UPDATE";
    /**
     * Simulation actions rebroadcast the supplied activity or place as if it had been detected.
     */
    public static final String SIMULATE_ACTIVITY = "com.qihoo.srautosdk.intent.SIMULATE_ACTIVITY";
    public static final String SIMULATE_PLACE = "com.qihoo.srautosdk.intent.SIMULATE_PLACE";
    /**
     * Angle extras added only by broadcastActivityAngles on top of a normal activity update.
     */
    public static final String ROLL_ANGLE = "com.qihoo.srautosdk.roll_angle";
    public static final String PITCH_ANGLE = "com.qihoo.srautosdk.pitch_angle";
    public static final String STEPS_NUM = "com.qihoo.srautosdk.steps";

    /**
     * True while the eight-minute repeating service alarm is scheduled; ServiceStopper also reads
     * it to decide whether to stop the service.
     */
    private boolean alarmOn = false;
    /**
     * Kept so cancelAlarm can cancel the same PendingIntent; stays null until scheduleAlarm runs
     * in this instance.
     */
    private PendingIntent alarmIntent;
    /**
     * Gates showForegroundNotification; it changes only through setForegroundMode.
     */
    private boolean foreground = false;

    /**
     * These field defaults matter because the setters write preferences only when the new value
     * differs from the field, so the first applySettings call persists any value that differs from
     * them.
     */
    private boolean beaconEnabled = true;
    boolean placeEnabled = true;
    private boolean busEnabled = true;
    private boolean parkingEnabled = true;
    boolean collectLog = true;
    /**
     * Starts false while getStepsEnabled defaults to true, so with nothing stored the first
     * applySettings flips it and writes true.
     */
    private boolean stepsEnabled = false;
    private boolean alarmSetup = false;
    /**
     * Assigned in onCreate from the history singleton; checkAwake reads and appends records
     * through it.
     */
    QSRAutoHistory history = null;
    /**
     * Per-day cache for checkAwake; lastAwakeCheckTime lets it notice when the calendar day has
     * changed.
     */
    boolean awakeToday = false;
    long lastAwakeCheckTime = 0;

    /**
     * Created lazily. applySettings creates it with the API key and secret; onStartCommand creates
     * it without them only if applySettings did not, which is the case for a null intent.
     */
    private PlaceRequester apiClient = null;
    /**
     * Its emptiness decides whether onStartCommand fetches frequent places and whether a
     * favorite-place query is answered now or after a delay.
     */
    List favoritePlaces = new ArrayList();
    /**
     * True until the end of the first onStartCommand of this instance; it triggers the start
     * notification and the initial unknown activity.
     */
    private boolean firstStart = true;
    /**
     * Returned for REQUEST_ESTIMATED_DESTINATION; while null that request gets no response.
     */
    QFavoritePlace estimatedDestination = null;
    /**
     * Both listeners capture this service at construction, so they can reach its package-private
     * state.
     */
    private PlaceRequester.FavoritePlaceSaver placeListener = new PlaceRequester.FavoritePlaceSaver(this);
    private ActivityRecognizer.Listener activityListener = new ActivityRecognizer.Listener(this);
    ActivityRecognizer recognizer;
    /**
     * One static SDK instance is shared by every service instance; applySettings re-initializes it
     * each time and setDebug toggles its dev mode.
     */
    public static com.norbelix.mobile.lbs.location.LocationSdk instanceSign = new
            com.norbelix.mobile.lbs.location.LocationSdk();

    public QSRAutoService() {
    }

    /**
     * Maps place categories to QUserPlace constants; any category other than Home, Office or
     * School becomes kPlaceUnknown.
     */
    static int toUserPlaceType(QSRAutoService service, PlaceModel.PlaceType category) {
        return category == PlaceModel.PlaceType.Home ? QUserPlace.kPlaceHome
                : category == PlaceModel.PlaceType.Office ? QUserPlace.kPlaceOffice
                : category == PlaceModel.PlaceType.School ? QUserPlace.kPlaceSchool : QUserPlace.kPlaceUnknown;
    }

    // Guesses where the user is heading on a weekday: the favorite place most often visited
    // on the same day right after leaving the favorite place nearest to the given location.
    static QFavoritePlace estimateDestination(QSRAutoService service, Location location) {
        // With no location there is no nearest place to start from.
        if (location == null) {
            return null;
        }
        // A favorite place must lie strictly under 3000 m away to count; for example, with places
        // at 3500 m and 2800 m, the one at 2800 m becomes nearest.
        double minDistance = 3000.0;
        QFavoritePlace nearest = null;
        List places = service.recognizer.getFavoritePlaces();
        for (QFavoritePlace place : (List<QFavoritePlace>) places) {
            double distance = PlaceDetector.distanceMeters(place.getPlace().getLocation(), location);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = place;
            }
        }
        // Also covers an empty favorite list, where nearest stays null.
        if (minDistance >= 3000.0 || nearest == null) {
            return null;
        }
        // Without an expected leave time for the nearest place, no timing check is possible.
        QFavoritePlace.QTimeRange estimatedTimeRange = nearest.getEstimatedTimeRange();
        if (estimatedTimeRange == null) {
            return null;
        }
        // Keeps the time of day at which the estimated range ends but moves it to today's date; a
        // range ending at 18:00 on some earlier day becomes 18:00 today.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(estimatedTimeRange.startTime + estimatedTimeRange.duration);
        calendar.set(year, month, day);
        // The day of week is therefore today's, so no destination is guessed on Saturday or
        // Sunday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return null;
        }
        long now = System.currentTimeMillis();
        // 7.2E06 ms is two hours, so now must fall within two hours of today's expected leave
        // time; with leave at 18:00, 15:30 returns null while 16:30 continues.
        if (calendar.getTimeInMillis() - 7.2E06 > now || now > calendar.getTimeInMillis() + 7.2E06) {
            return null;
        }
        // maxCount starts at 0, so a place with no matching transitions can never be chosen and
        // the result can be null.
        QFavoritePlace destination = null;
        int maxCount = 0;
        Calendar leaveTime = Calendar.getInstance();
        Calendar arriveTime = Calendar.getInstance();
        for (QFavoritePlace place : (List<QFavoritePlace>) places) {
            // A candidate must be a different place, at least 500 m from the nearest one, and have
            // at least one recorded stay.
            if (!PlaceDetector.isSamePlace(place.getPlace(), nearest.getPlace())
                    && !PlaceDetector.isWithinDistance(place.getPlace().getLocation(), 500.0, nearest.getPlace().getLocation())
                    && !place.getStayedTime().isEmpty()) {
                int count = 0;
                // For each stay at the nearest place, the leave time is its end; every stay at the
                // candidate that starts later on the same DAY_OF_YEAR counts as one trip.
                for (QFavoritePlace.QTimeRange stay : (List<QFavoritePlace.QTimeRange>) nearest.getStayedTime()) {
                    leaveTime.setTimeInMillis(stay.startTime + stay.duration);
                    for (QFavoritePlace.QTimeRange visit : (List<QFavoritePlace.QTimeRange>) place.getStayedTime()) {
                        arriveTime.setTimeInMillis(visit.startTime);
                        // Calendar.compareTo returns -1 only when leaveTime is strictly earlier,
                        // so an arrival at the exact leave instant does not count.
                        if (leaveTime.compareTo(arriveTime) == -1
                                && leaveTime.get(Calendar.DAY_OF_YEAR) == arriveTime.get(Calendar.DAY_OF_YEAR)) {
                            count++;
                        }
                    }
                }
                // Strictly greater means a tie keeps the place that came first in the list; for
                // example, counts of 3, 5 and 5 select the second place.
                if (count > maxCount) {
                    maxCount = count;
                    destination = place;
                }
            }
        }
        return destination;
    }

    static void startForegroundNotification(QSRAutoService service, int id, String message) {
        // Shows nothing unless foreground mode is on.
        service.showForegroundNotification(id, message);
    }

    static void broadcastSteps(QSRAutoService service, long steps) {
        // setPackage limits delivery to receivers in this app.
        Intent stepsIntent = new Intent(QSRAutoService.STEPS_UPDATE).putExtra(QSRAutoService.STEPS_NUM, steps);
        stepsIntent.setPackage(service.getPackageName());
        service.sendBroadcast(stepsIntent);
        if (service.isDebug()) {
            service.recognizer.log("Steps:" + steps);
        }
    }

    static void onFavoritePlacesReady(QSRAutoService service, Intent intent) {
        // Rebuilds the full list from the recognizer rather than using the intent.
        service.broadcastFavoritePlaces();
    }

    // On the first qualifying activity of the morning, records when the user fell asleep and woke up.
    static void checkAwake(QSRAutoService service, QMotionActivity activity) {
        // Still activities never count as waking up.
        if (activity.getType() != QMotionActivity.kActivityStill) {
            Calendar now = Calendar.getInstance();
            // Only activities observed between 05:00 and 09:59 local time can mark the user awake.
            if (now.get(Calendar.HOUR_OF_DAY) >= 5 && now.get(Calendar.HOUR_OF_DAY) < 10) {
                // While not yet awake, history is queried on every qualifying activity; once
                // awake, it is queried again only after the calendar day changes, which resets the
                // flag for a new morning.
                if (!service.awakeToday) {
                    service.awakeToday = service.history.isUserAwakeToday();
                    service.lastAwakeCheckTime = now.getTimeInMillis();
                } else {
                    Calendar lastCheck = Calendar.getInstance();
                    lastCheck.setTimeInMillis(service.lastAwakeCheckTime);
                    if (lastCheck.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                        service.awakeToday = service.history.isUserAwakeToday();
                        service.lastAwakeCheckTime = now.getTimeInMillis();
                    }
                }
                if (!service.awakeToday) {
                    boolean debug = service.isDebug();
                    QMotionActivity lastActivity = service.history.getLastActivity();
                    // 10800000 ms is three hours; if the last record is more recent than that, the
                    // history is asked for getLastActivity(true) instead.
                    if (lastActivity != null && activity.getTime() - lastActivity.getTime() < 10800000L) {
                        lastActivity = service.history.getLastActivity(true);
                    }
                    // A gap of more than three hours inserts an asleep record 30 s after that
                    // activity; for a last activity at 23:10 and current one at 06:40, the gap is
                    // 7.5 h and asleep is stamped 23:10:30.
                    if (lastActivity != null && activity.getTime() - lastActivity.getTime() > 10800000L) {
                        // Location, address and step count are copied from the last activity so
                        // the record sits where the user stopped.
                        QMotionActivity asleep = new QMotionActivity(QMotionActivity.kActivityAsleep, 80, lastActivity.getTime() + 30000L,
                                lastActivity.getLocation());
                        asleep.setAddress(lastActivity.getAddrJSONString());
                        asleep.setStepsNum(lastActivity.getStepsNum());
                        service.history.addRecord(asleep);
                        service.broadcastActivityState(asleep);
                        // The record is stored, broadcast and reported in that order, and asleep
                        // is always handled before awake so history stays in time order.
                        service.recognizer.reportActivity(asleep);
                        if (debug || service.collectLog) {
                            service.recognizer.log("Activity:asleep, t:" + asleep.getTime());
                        }
                    }
                    // Set before the awake record is built so later activities this morning skip
                    // the whole block.
                    service.awakeToday = true;
                    service.lastAwakeCheckTime = now.getTimeInMillis();
                    // Awake is stamped 30 s before the triggering activity, keeping it ahead of
                    // that activity in history.
                    QMotionActivity awake = new QMotionActivity(QMotionActivity.kActivityAwake, 80, activity.getTime() - 30000L,
                            activity.getLocation());
                    awake.setAddress(activity.getAddrJSONString());
                    awake.setStepsNum(activity.getStepsNum());
                    service.history.addRecord(awake);
                    service.broadcastActivityState(awake);
                    service.recognizer.reportActivity(awake);
                    if (debug || service.collectLog) {
                        service.recognizer.log("Activity:awake, t:" + awake.getTime());
                    }
                }
            }
        }
    }

    static void broadcastActivityAngles(QSRAutoService service, QMotionActivity activity, int pitch, int roll) {
        // Same action and state extra as broadcastActivityState, with both angles added.
        Intent stateIntent = new Intent(QSRAutoService.ACTIVITY_UPDATE).putExtra(QSRAutoService.ACTIVITY_STATE, activity);
        stateIntent.putExtra(QSRAutoService.PITCH_ANGLE, pitch);
        stateIntent.putExtra(QSRAutoService.ROLL_ANGLE, roll);
        stateIntent.setPackage(service.getPackageName());
        service.sendBroadcast(stateIntent);
    }

    static void notifyUserPlace(QSRAutoService service, QUserPlace place, boolean isScene) {
        // isScene is sent as the IS_SCENE extra.
        service.broadcastUserPlace(place, isScene);
    }

    static void saveUserProfile(QSRAutoService service, String profile) {
        // A null or empty profile is ignored, so an earlier stored profile is kept.
        if (profile != null && !profile.isEmpty()) {
            try {
                PreferenceManager.getDefaultSharedPreferences(service).edit()
                        .putString(QSRAutoService.VALUE_USER_PROFILE, profile).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void broadcastDebugActivities(QSRAutoService service, List activities) {
        // Copies the raw list into a typed array so it can go into the intent as a parcelable
        // array extra.
        QMotionActivity[] activityArray = new QMotionActivity[activities.size()];
        activities.toArray(activityArray);
        Intent debugIntent = new Intent(QSRAutoService.ACTIVITY_UPDATE_DEBUG)
                .putExtra(QSRAutoService.ACTIVITY_STATE_DEBUG, activityArray);
        debugIntent.setPackage(service.getPackageName());
        service.sendBroadcast(debugIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Settings arrive through bind intents as well; returning null means clients get no binder
        // interface.
        applySettings(intent);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The recognizer and history are singletons obtained here; the setters in applySettings
        // depend on them, so this must run before any start command.
        recognizer = ActivityRecognizer.getInstance(this);
        recognizer.addListener(this.activityListener);
        this.history = QSRAutoHistory.getInstance(this);
        if (this.alarmOn) {
            this.scheduleAlarm(480000);
        }

        // Both daily alarms target QAlarmManagerReceiver with the same intent. They use different
        // request codes, so PendingIntent keeps them as separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( this, 0, new Intent(this, QAlarmManagerReceiver.class), 0);
        // Today at 23:30; if that time has already passed, AlarmManager fires the alarm at once
        // and then daily.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        // Request code 1 keeps this alarm distinct from the 23:30 one; today's 00:30 is normally
        // already past, so it fires soon after creation.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast( this, 1, new Intent(this, QAlarmManagerReceiver.class), 0);
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 30);
        c2.set(Calendar.SECOND, 0);
        AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
        am2.setRepeating(AlarmManager.RTC_WAKEUP, c2.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent2);

        if (this.collectLog) {
            this.recognizer.log("create srauto service");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps the recognizer singleton from calling back into this
        // destroyed service.
        if (recognizer != null && this.activityListener != null) {
            recognizer.removeListener(this.activityListener);
        }
        if (this.alarmOn)
            this.cancelAlarm();

        // Removes the notification that showForegroundNotification may have posted.
        if (this.foreground)
            stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Settings go first so the API client gets the key and secret before any place request is
        // made.
        applySettings(intent);

        // Frequent places are requested whenever the list is empty, on first start or on any later
        // start.
        if ((this.firstStart || this.favoritePlaces.isEmpty()) && this.favoritePlaces.isEmpty()) {
            // Created on the thread running onStartCommand, the main thread, so results are posted
            // back there.
            Handler handler = new Handler();
            if (apiClient == null) {
                apiClient = new PlaceRequester(this);
            }
            apiClient.requestFrequentPlaces(handler, placeListener);
        }

        if (intent != null && QSRAutoService.REQUEST_FAVORITE_PLACE.equals(intent.getAction())) {
            if (this.favoritePlaces.isEmpty()) {
                // With nothing loaded yet, FavoritePlaceQueryTask is posted to run one second
                // later, giving the request time to finish.
                new Handler().postDelayed(new FavoritePlaceQueryTask(this, intent), 1000);
            } else {
                this.broadcastFavoritePlaces();
            }
        } else if (intent != null && QSRAutoService.REQUEST_USER_PROFILE.equals(intent.getAction())) {
            // Is an empty string when no profile has been saved; it is passed to fromJson
            // unchanged.
            String profile = this.getUserProfile();
            Intent responseIntentOut = new Intent(USER_PROFILE_RESPONSE).putExtra(QSRAutoService.USER_PROFILE, QUserProfile.fromJson(profile));
            responseIntentOut.setPackage(this.getPackageName());
            this.sendBroadcast(responseIntentOut);
        } else if ((intent != null && QSRAutoService.REQUEST_ESTIMATED_DESTINATION.equals(intent.getAction())) && this.estimatedDestination != null) {
            Intent responseIntentOut = new Intent(ESTIMATED_DESTINATION_RESPONSE).putExtra(QSRAutoService.ESTIMATED_DESTINATION, this.estimatedDestination);
            responseIntentOut.setPackage(this.getPackageName());
            this.sendBroadcast(responseIntentOut);
        } else if (intent != null && QSRAutoService.REQUEST_CURRENT_PLACE_TYPE.equals(intent.getAction())) {
            // No response is sent if the recognizer is missing.
            if (recognizer != null) {
                int currentPlaceType = recognizer.getCurrentPlaceType();
                Intent responseIntentOut = new Intent(CURRENT_PLACE_TYPE_RESPONSE).putExtra(QSRAutoService.CURRENT_PLACE_TYPE, currentPlaceType);
                responseIntentOut.setPackage(this.getPackageName());
                this.sendBroadcast(responseIntentOut);
            }
        } else if ((intent != null && QSRAutoService.SIMULATE_ACTIVITY.equals(intent.getAction())) && intent.hasExtra(QSRAutoService.ACTIVITY_STATE))
            this.broadcastActivityState((QMotionActivity) intent.getParcelableExtra(QSRAutoService.ACTIVITY_STATE));
        else if ((intent != null && QSRAutoService.SIMULATE_PLACE.equals(intent.getAction())) && intent.hasExtra(QSRAutoService.USER_PLACE))
            this.broadcastUserPlace((QUserPlace) intent.getParcelableExtra(QSRAutoService.USER_PLACE), false);

        boolean alarmStarted = this.alarmOn;
        if (this.firstStart) {
            // The notification with id 20480 appears only if foreground mode is on by now.
            this.showForegroundNotification(20480, "Service started.");
            QMotionActivity activity = new QMotionActivity(QMotionActivity.kActivityUnknown, 80, System.currentTimeMillis());
            // An unknown activity is reported at start, with confidence 80 and the current time.
            this.recognizer.reportActivity(activity);
        }
        this.firstStart = false;
        // After a sticky restart the system may pass a null intent, in which case applySettings
        // changes nothing.
        return START_STICKY;
    }

    void broadcastFavoritePlaces() {
        if (recognizer != null) {
            List places = recognizer.getFavoritePlaces();
            // Converted to a typed array for the parcelable array extra.
            QFavoritePlace[] placeArray = new QFavoritePlace[places.size()];
            places.toArray(placeArray);
            Intent responseIntentOut = new Intent(QSRAutoService.FAVORITE_PLACE_RESPONSE)
                    .putExtra(QSRAutoService.FAVORITE_PLACE, placeArray);
            // hasCar may persist a newly detected car while this response is built.
            responseIntentOut.putExtra(QSRAutoService.VALUE_HAS_CAR, this.hasCar());
            responseIntentOut.setPackage(this.getPackageName());
            this.sendBroadcast(responseIntentOut);
        }
    }

    private void broadcastActivityState(QMotionActivity activity) {
        Intent stateIntent2 = new Intent(QSRAutoService.ACTIVITY_UPDATE).putExtra(QSRAutoService.ACTIVITY_STATE, activity);
        stateIntent2.setPackage(this.getPackageName());
        this.sendBroadcast(stateIntent2);
    }

    private void broadcastUserPlace(QUserPlace place, boolean isMonitoring) {
        Intent placeIntent = new Intent(QSRAutoService.USER_PLACE_UPDATE).putExtra(QSRAutoService.USER_PLACE, place);
        // The extra key is the literal IS_SCENE, which is not one of the class constants.
        placeIntent.putExtra("IS_SCENE", isMonitoring);
        placeIntent.setPackage(this.getPackageName());
        this.sendBroadcast(placeIntent);
    }

    private void showForegroundNotification(int id, String message) {
        // Nothing is shown unless foreground mode is on; any failure is printed and swallowed so
        // the service keeps running.
        if (this.foreground) {
            try {
                long when = System.currentTimeMillis();
                Context context = this;
                Intent notificationIntent = new Intent("");
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                android.app.Notification notification = new Notification.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle("Activity Recognition")
                        .setContentText(message)
                        .setContentIntent(pIntent)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setWhen(when)
                        .build();
                // Calling this again with the same id replaces the notification text.
                this.startForeground(id, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses elapsed realtime, so clock changes do not shift the schedule; with the 480000 argument
     * used here, the service is restarted every eight minutes.
     */
    private void scheduleAlarm(long interval) {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction("com.qihoo.srautosdk.QSRAutoService");
        intent.setClassName(getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
        // Request code 0 with the same explicit component returns a matching PendingIntent, so
        // scheduling again replaces the previous alarm.
        this.alarmIntent = PendingIntent.getService( this, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, this.alarmIntent);
    }

    /**
     * Once true is stored, the recognizer is no longer consulted; false is never written, so the
     * answer can only move from false to true.
     */
    private boolean hasCar() {
        boolean has = false;
        try {
            has = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.VALUE_HAS_CAR, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!has && recognizer != null) {
            has = recognizer.hasCar();

            if (has) {
                try {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean(QSRAutoService.VALUE_HAS_CAR, has).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return has;
    }

    private String getUserProfile() {
        // Each getter reads the default preferences and returns its fallback if the key is absent
        // or reading throws.
        String profile = "";
        try {
            profile = PreferenceManager.getDefaultSharedPreferences(this).getString(this.VALUE_USER_PROFILE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    private String getApiKey() {
        String appId = "";
        try {
            appId = PreferenceManager.getDefaultSharedPreferences(this).getString(this.CONFIG_API_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    private String getApiSecret() {
        String appSecret = "";
        try {
            appSecret = PreferenceManager.getDefaultSharedPreferences(this).getString(this.CONFIG_APP_SECRET, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appSecret;
    }

    private int getMinConfidence() {
        // The fallback is 60 here, while an extra of the wrong type makes applySettings use 80.
        int minConfidence = 60;
        try {
            minConfidence = PreferenceManager.getDefaultSharedPreferences(this).getInt(this.CONFIG_MIN_ALLOWED_CONFIDENCE, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minConfidence;
    }

    private boolean isCollectLog() {
        boolean collect = true;
        try {
            collect = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_COLLECT_LOG, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collect;
    }

    private boolean isCoarseLocation() {
        boolean collect = true;
        try {
            collect = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_COARSE_LOCATION, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collect;
    }

    private boolean isGpsEnabled() {
        boolean gps = false;
        try {
            gps = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_GPS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gps;
    }

    private boolean isBusEnabled() {
        boolean need = false;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_BUS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return need;
    }

    private boolean isPlaceEnabled() {
        boolean need = false;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_PLACE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return need;
    }

    /**
     * Reads preferences on every call, so the static helpers see changes made by setDebug at once.
     */
    boolean isDebug() {
        boolean need = false;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.CONFIG_DEBUG, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return need;
    }

    private boolean isForeground() {
        boolean need = false;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.CONFIG_FOREGROUND, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return need;
    }

    private boolean isParkingEnabled() {
        boolean need = false;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_PARKING, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return need;
    }

    private boolean getStepsEnabled() {
        // Falls back to true, meaning steps stay enabled unless turned off.
        boolean need = true;
        try {
            need = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.OPTION_STEPS, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return need;
    }

    private void setStepsEnabled(boolean enabled) {
        // Preferences are written only on a real change, but the recognizer is reconfigured every
        // time.
        if (this.stepsEnabled != enabled) {
            this.stepsEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.OPTION_STEPS, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (recognizer != null) {
                // Enabled steps clear the stopper. When disabled with the ALARM_SETUP flag, a
                // ServiceStopper is handed over to stop the service later; otherwise recognition
                // stops now.
                if(stepsEnabled)
                    recognizer.setServiceStopper((ServiceStopper)null);
                else if(this.alarmSetup){
                    recognizer.setServiceStopper(new ServiceStopper(this));
                } else {
                    recognizer.stop();
                }
            }
            // Clearing the flag makes ALARM_SETUP apply only to the intent that carried it;
            // applySettings reads it just before calling this method.
            this.alarmSetup = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes its value on every call, without a change check, and passes it to the recognizer, the
     * history and the SDK's dev mode.
     */
    private void setDebug(boolean enabled) {
        if (recognizer != null)
            recognizer.setDebug(enabled);

        if (this.history != null)
            this.history.setDebug(enabled);

        this.instanceSign.setDevMode(enabled);
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(this.CONFIG_DEBUG, enabled).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setParkingEnabled(boolean enabled) {
        if (this.parkingEnabled != enabled) {
            this.parkingEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.OPTION_PARKING, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setForegroundMode(boolean enabled) {
        // Disabling removes the notification at once; enabling takes effect only at the next
        // showForegroundNotification.
        if (this.foreground != enabled) {
            if (!enabled) {
                this.stopForeground(true);
            }
            this.foreground = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.CONFIG_FOREGROUND, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPlaceEnabled(boolean enabled) {
        // As with bus, the recognizer is told every time, but the preference is written only when
        // the field changes.
        if (recognizer != null)
            recognizer.setPlaceEnabled(enabled);

        if (this.placeEnabled != enabled) {
            this.placeEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.OPTION_PLACE, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBusEnabled(boolean enabled) {
        if (recognizer != null)
            recognizer.setBusEnabled(enabled);

        if (this.busEnabled != enabled) {
            this.busEnabled = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.OPTION_BUS, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written to the recognizer and to preferences every time, because no field tracks it.
     */
    private void setGpsEnabled(boolean enabled) {
        if (recognizer != null)
            recognizer.setGpsEnabled(enabled);

        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(this.OPTION_GPS, enabled).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like GPS, it is always pushed and persisted.
     */
    private void setCoarseLocation(boolean enabled) {
        if (recognizer != null)
            recognizer.setCoarseLocation(enabled);

        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(this.OPTION_COARSE_LOCATION, enabled).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCollectLog(boolean enabled) {
        // Only the field and the preference change; checkAwake and onCreate read the field to
        // decide whether to log.
        if (this.collectLog != enabled) {
            this.collectLog = enabled;

            try {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(this.OPTION_COLLECT_LOG, enabled).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is passed through unchecked and persisted every time.
     */
    private void setMinConfidence(int confidence) {
        if (recognizer != null)
            recognizer.setMinConfidence(confidence);

        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(this.CONFIG_MIN_ALLOWED_CONFIDENCE, confidence).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // If scheduleAlarm never ran in this instance, alarmIntent is null and nothing is
        // cancelled.
        if (alarmManager != null) {
            if (this.alarmIntent != null)
                alarmManager.cancel(this.alarmIntent);
        }
    }

    // Stops recognition and, unless the repeating alarm is on, the service itself.
    static public class ServiceStopper {
        /**
         * The service whose recognizer and alarm flag stop() reads.
         */
        final QSRAutoService owner;
        ServiceStopper(QSRAutoService owner) { this.owner = owner; }
        /**
         * Recognition always stops; the service is also stopped only if no repeating alarm is
         * scheduled, since that alarm would restart it.
         */
        public void stop() {
            this.owner.recognizer.stop();
            if (!this.owner.alarmOn) {
                Intent stopIntent = new Intent();
                stopIntent.setAction("com.qihoo.srautosdk.QSRAutoService");
                // Targets the same explicit component that scheduleAlarm uses.
                stopIntent.setClassName(owner.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
                owner.stopService(stopIntent);
            }
        }
    }

    /**
     * Settings change only for a non-null intent; most options fall back to their stored
     * preference so the recognizer is resynced on every start.
     */
    private void applySettings(Intent intent) {
        // handle app settings from intent
        if (intent != null) {
            // Must be read before setStepsEnabled, which consumes and clears it.
            if (intent.hasExtra(this.ALARM_SETUP))
                this.alarmSetup = intent.getBooleanExtra(this.ALARM_SETUP, false);

            if (intent.hasExtra(this.OPTION_STEPS)) {
                this.setStepsEnabled(intent.getBooleanExtra(this.OPTION_STEPS, this.stepsEnabled));
            } else {
                this.setStepsEnabled(this.getStepsEnabled());
            }

            if (intent.hasExtra(this.CONFIG_DEBUG)) {
                this.setDebug(intent.getBooleanExtra(this.CONFIG_DEBUG, false));
            } else {
                this.setDebug(this.isDebug());
            }

            if (intent.hasExtra(this.CONFIG_FOREGROUND)) {
                this.setForegroundMode(intent.getBooleanExtra(this.CONFIG_FOREGROUND, false));
            } else {
                this.setForegroundMode(this.isForeground());
            }

            // The alarm is changed only by an explicit extra and is never reloaded from
            // preferences, so a new instance starts with it off.
            if (intent.hasExtra(this.CONFIG_ALARM)) {
                boolean alarm = intent.getBooleanExtra(this.CONFIG_ALARM, false);
                if (this.alarmOn != alarm) {
                    if (alarm)
                        this.scheduleAlarm(480000);
                    else
                        this.cancelAlarm();

                    this.alarmOn = alarm;
                    try {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean(this.CONFIG_ALARM, alarm).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Beacon support is only recorded here; nothing else shown uses it.
            if (intent.hasExtra(this.CONFIG_BEACON)) {
                boolean beacon = intent.getBooleanExtra(this.CONFIG_BEACON, false);
                if (this.beaconEnabled != beacon) {
                    this.beaconEnabled = beacon;
                    try {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean(this.CONFIG_BEACON, beacon).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (intent.hasExtra(this.OPTION_PARKING)) {
                this.setParkingEnabled(intent.getBooleanExtra(this.OPTION_PARKING, false));
            } else {
                this.setParkingEnabled(this.isParkingEnabled());
            }

            if (intent.hasExtra(this.OPTION_PLACE)) {
                this.setPlaceEnabled(intent.getBooleanExtra(this.OPTION_PLACE, false));
            } else {
                this.setPlaceEnabled(this.isPlaceEnabled());
            }

            if (intent.hasExtra(this.OPTION_BUS)) {
                // The fallback true applies only if the extra is present but of the wrong type.
                this.setBusEnabled(intent.getBooleanExtra(this.OPTION_BUS, true));
            } else {
                this.setBusEnabled(this.isBusEnabled());
            }

            if (intent.hasExtra(this.OPTION_GPS)) {
                this.setGpsEnabled(intent.getBooleanExtra(this.OPTION_GPS, false));
            } else {
                this.setGpsEnabled(this.isGpsEnabled());
            }

            if (intent.hasExtra(this.OPTION_COARSE_LOCATION)) {
                this.setCoarseLocation(intent.getBooleanExtra(this.OPTION_COARSE_LOCATION, true));
            } else {
                this.setCoarseLocation(this.isCoarseLocation());
            }

            if (intent.hasExtra(this.OPTION_COLLECT_LOG)) {
                this.setCollectLog(intent.getBooleanExtra(this.OPTION_COLLECT_LOG, true));
            } else {
                this.setCollectLog(this.isCollectLog());
            }

            if (intent.hasExtra(this.CONFIG_MIN_ALLOWED_CONFIDENCE)) {
                // The fallback 80 differs from the stored default of 60 and applies only when the
                // extra has the wrong type.
                this.setMinConfidence(intent.getIntExtra(this.CONFIG_MIN_ALLOWED_CONFIDENCE, 80));
            } else {
                this.setMinConfidence(this.getMinConfidence());
            }

            String appSecret = "";
            String appId = "";
            // If only the key is supplied, the secret is reloaded from preferences. If only the
            // secret is supplied, both values are reloaded from
            // preferences and the supplied secret is ignored.
            if (intent.hasExtra(this.CONFIG_API_KEY) && intent.hasExtra(this.CONFIG_APP_SECRET)) {
                // Both supplied values are used and stored below.
                appId = intent.getStringExtra(this.CONFIG_API_KEY);
                appSecret = intent.getStringExtra(this.CONFIG_APP_SECRET);
            } else if (intent.hasExtra(this.CONFIG_API_KEY)) {
                appId = intent.getStringExtra(this.CONFIG_API_KEY);
                appSecret = this.getApiSecret();
            } else {
                appId = this.getApiKey();
                appSecret = this.getApiSecret();
            }

            if (this.isDebug()) {
                // Only the key is logged, and only in debug mode.
                Log.d("QSRAutoService", "[onStartCommand] apikey:" + appId);
            }
            // Runs every time, possibly with empty strings when nothing was ever supplied.
            this.instanceSign.init(this, appId, appSecret);

            try {
                // Both values are written back, so a key given alone replaces the stored key while
                // the stored secret stays.
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
                preference.edit().putString(this.CONFIG_API_KEY, appId).commit();
                preference.edit().putString(this.CONFIG_APP_SECRET, appSecret).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The client is built once per instance, so credentials supplied later do not reach an
            // existing client.
            if (this.apiClient == null)
                this.apiClient = new PlaceRequester(this, appId, appSecret);
            if (intent.hasExtra(this.CONFIG_APP_DELAYTIME)) {
                long delayTime = intent.getLongExtra(this.CONFIG_APP_DELAYTIME, 2000);
                // Delays below one second are raised to 1000; for example 500 becomes 1000, while
                // 2500 passes unchanged.
                if(delayTime < 1000)delayTime=1000;
                recognizer.setStepsDelayTime(delayTime);
            }
        }
    }

}
