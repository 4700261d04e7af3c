/*
 * Turns raw motion-recognition updates into activity and place events for registered
 * QSRAutoListener callbacks. The recognition engine calls activityListener. Each change of
 * activity type, a walk that follows a car segment, or a periodic moving check is sent through
 * QRequest with recent beacon data. The reply arrives in locationListener or
 * movingLocationListener, which attach a location and confidence and notify listeners. Activities
 * that carry a location then feed detectUserPlace, an enter/exit state machine over currentPlace,
 * favourite places and the last stored place. registerListener must run first, because it wires
 * the engine and creates the requester.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.location.Location;

import com.qihoo.activityrecog.QActivityRecognition;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class QSRAutoManager {

    /**
     * Callbacks fan out to every registered listener. Activity changes carry the pitch and roll in
     * whole degrees, taken when the triggering update arrived.
     */
    public interface QSRAutoListener {
        void onUserActivityChanged(QMotionActivity userActivity, int orientationPitch, int orientationRoll);
        void onUserActivityUpdated(List<QMotionActivity> userActivities);
        void onUserPlaceChanged(QUserPlace userPlace);
    }

    /**
     * Process-wide singleton. Only the first Context passed to getInstance is kept.
     */
    private static QSRAutoManager instance = null;
    private Context context;

    private QActivityRecognition activityRecognition;

    /**
     * Activity history, newest first. This class only ever inserts at index 0 and never removes
     * entries, so index 0 is the activity currently in effect.
     */
    private List<QMotionActivity> activities = new ArrayList<>();
    private QUserPlace currentPlace = null;

    /**
     * Refreshed by getOrientation on every non-empty recognition update, then reported with each
     * activity-change callback.
     */
    private int pitch = 0; // degrees
    private int roll = 0;  // degrees
    /**
     * Wall-clock time of the last outgoing request. onMoving compares against it to throttle
     * repeat requests.
     */
    private long lastUpdateTime = 0;

    private QRequest requester;
    /**
     * Set semantics, so registering the same listener twice keeps one entry. Its emptiness decides
     * when the engine and requester are started and stopped.
     */
    private Set<QSRAutoListener> listeners = new HashSet<>();

    /**
     * Last beacon scan pushed by the engine. beaconInfoTime lets getBeaconInfo drop it once it is
     * stale.
     */
    private JSONArray beaconInfo = new JSONArray();
    private long beaconInfoTime = 0;

    /**
     * Threshold applied only to place results in locationListener. Activity results and places
     * found by detectUserPlace are not filtered by it.
     */
    private int allowedMinConfidence = 60;
    /**
     * Read only by onMoving. Turning it off stops the periodic moving requests, but not requests
     * made on activity changes.
     */
    private boolean placeEnabled = true;

    private QSRAutoManager(Context context) {
        // Any exception here is swallowed and activityRecognition stays null. setDebug and
        // unregisterListener check for that; the other methods do not.
        try {
            this.context = context;
            this.activityRecognition = QActivityRecognition.getInstance(context);
        } catch (Exception e) {}
    }

    /**
     * Lazy creation without locking. Concurrent first calls could each construct an instance, and
     * the last assignment wins.
     */
    public static QSRAutoManager getInstance(Context context) {
        if (instance == null) {
            instance = new QSRAutoManager(context);
        }
        return instance;
    }

    /**
     * A null listener is ignored. The first listener to arrive hooks activityListener into the
     * engine and starts a fresh QRequest. Later listeners are only added to the set.
     */
    public void registerListener(QSRAutoListener sraListener) {
        if (sraListener != null) {
            try {
                // The check runs before the add, so wiring happens only on the transition from
                // zero listeners to one. That includes re-registering after everyone has
                // unregistered.
                if (listeners.isEmpty()) {
                    activityRecognition.setListener(activityListener);
                    requester = new QRequest();
                    try {
                        requester.start();
                    } catch (Exception e) {}
                }

                // Reached only if the wiring above did not throw. A failure in setListener
                // therefore leaves the listener unregistered.
                listeners.add(sraListener);
            } catch (Exception e) {}
        }
    }

    /**
     * When the last listener leaves, the engine is released and the requester stopped. A later
     * registerListener builds a new requester.
     */
    public void unregisterListener(QSRAutoListener sraListener) {
        try {
            listeners.remove(sraListener);
            if (listeners.isEmpty()) {
                if (activityRecognition != null) {
                    activityRecognition.release();
                }
                if (requester != null) {
                    requester.stop();
                }
            }
        } catch (Exception e) {}
    }

    public int getAllowedMinConfidence() {
        return allowedMinConfidence;
    }

    /**
     * No range check. A value above 80 suppresses every place result that locationListener derives
     * from a GPS fix, since that path scores at most 80.
     */
    public void setAllowedMinConfidence(int allowedMinConfidence) {
        this.allowedMinConfidence = allowedMinConfidence;
    }

    /**
     * Gates only the moving path in onMoving.
     */
    public void setPlaceOption(boolean needPlace)
    {
        placeEnabled = needPlace;
    }


    public void setDebug(boolean isDebug) {
        if (activityRecognition != null) {
            activityRecognition.setDebug(isDebug);
        }
    }

    /**
     * Delegates directly. Throws if the engine failed to initialise in the constructor.
     */
    public boolean hasPairedCarBluetooth()
    {
        return activityRecognition.hasPairedCarBluetooth();
    }

    /**
     * Entry point for engine callbacks. An activity update drives orientation, parked-car
     * detection, history and requests. A beacon update only refreshes the beacon cache.
     */
    private QActivityRecognition.QActivityResultListener activityListener = new QActivityRecognition.QActivityResultListener() {
        @Override
        public final void onRecognitionUpdate(List<QMotionActivity> userActivities) {
            // An empty update is dropped entirely, including the forwarding to
            // onUserActivityUpdated.
            if (!userActivities.isEmpty()) {
                try
                {
                    // Only the first element is treated as the current activity. The whole list is
                    // still forwarded below.
                    QMotionActivity userActivity = userActivities.get(0);
                    // Orientation is sampled before any request, so the pitch and roll reported
                    // later belong to this update.
                    getOrientation();
                    // Runs before addUserActivity, so history[0] is still the previous activity
                    // while the parked-car pattern is searched.
                    detectParkedCar(userActivity);

                    // A type change, or the first known activity, triggers a full request. A
                    // repeat of the same moving type goes to onMoving.
                    if (addUserActivity(userActivity)) {
                        onUserActivityChanged(userActivity);
                    } else if (isMoving(userActivity) && !activities.isEmpty()) {
                        userActivity = activities.get(0);
                        onMoving(userActivity);
                    }
                }
                catch (Exception e) {e.printStackTrace();}
                // Outside the try, so listeners get the raw list even if the processing above
                // threw.
                onUserActivityUpdated(userActivities);
            }
        }

        @Override
        public final void onBeaconInfoUpdate(JSONArray beaconInfo) {
            // The array is stored by reference and stamped with the current time.
            setBeaconInfo(beaconInfo);
        }
    };

    /**
     * The engine fills values[1] and values[2] in radians. For example 0.5 rad becomes 0.5 × 180 /
     * π ≈ 28.6, and the int cast truncates that to 28 degrees.
     */
    private void getOrientation() {
        float[] values = new float[3];
        activityRecognition.getOrientation(values);
        pitch = (int) (values[1] * 180 / Math.PI);
        roll = (int) (values[2] * 180 / Math.PI);
    }

    /**
     * Returns whether the history head changed. Unknown activities are never recorded. A repeat of
     * the current type is also skipped, so history holds only transitions.
     */
    private boolean addUserActivity(QMotionActivity userActivity) {
        if (userActivity.getType() == QMotionActivity.kActivityUnknown)
            return false;
        boolean isChanged = false;
        if (activities.isEmpty()) {
            activities.add(0, userActivity);
            isChanged = true;
        }
        else {
            int activityType = activities.get(0).getType();
            if (userActivity.getType() != activityType) {
                activities.add(0, userActivity);
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Any known type other than still counts as moving, so this also covers the driving type.
     */
    private boolean isMoving(QMotionActivity userActivity) {
        return userActivity.getType() != QMotionActivity.kActivityUnknown && userActivity.getType() != QMotionActivity.kActivityStill;
    }

    /**
     * Acts only when the new activity is walking. It scans history from newest to oldest for a
     * driving entry and emits a parked-car place at the walking activity's location. Still entries
     * are skipped, and other and unknown entries are tallied as penalties. Any other type stops
     * the scan, as does the first driving entry.
     */
    private void detectParkedCar(QMotionActivity userActivity) {
        if (userActivity.getType() != QMotionActivity.kActivityWalking)
            return;
        List<QMotionActivity> driving = new ArrayList<>();
        List<QMotionActivity> walking = new ArrayList<>();

        // walk back through the history until the last car segment; any other activity stops the search
        for (int i = 0; i < activities.size(); i++) {
            QMotionActivity activity = activities.get(i);
            int activityType = activity.getType();
            if (activityType == QMotionActivity.kActivityDriving) {
                int placeType = QUserPlace.kPlaceParkedCar;
                // If either confidence is below 80 the score is fixed at 75. Otherwise it is their
                // mean, for example driving 86 and walking 94 give 90.
                int confidence = (activity.getConfidence() < 80 || userActivity.getConfidence() < 80) ? 75 : (activity.getConfidence() + userActivity.getConfidence()) / 2;

                // Each intervening entry of the other type costs 10 points, unless the walking
                // confidence is at least 90. Two such entries take a 75 down to 55.
                if (driving.size() > 0 && userActivity.getConfidence() < 90) {
                    int mark = driving.size() * 10;
                    confidence -= mark;
                }

                // Any number of intervening unknown entries costs a flat 5 points, under the same
                // 90 exemption.
                if (walking.size() > 0 && userActivity.getConfidence() < 90) {
                    confidence -= 5;
                }

                // Checked only when the driving entry is at index 2 or deeper. It compares the
                // walk's start with the entry just newer than the car segment, and a gap over one
                // hour (3,600,000 ms) forces 50.
                if (i - 1 > 0) {
                    long preTime = activities.get(i - 1).getTime();
                    if (userActivity.getTime() - preTime > 3600000L) {
                        confidence = 50;
                        activityRecognition.writeLog("Exception: The time from driving end to walking begin is too long.");
                    }
                }

                // Without a location the parked car cannot be placed, so the score is forced to 50
                // regardless of the adjustments above.
                if (userActivity.getLocation() == null) {
                    confidence = 50;
                }

                QUserPlace parkedCar = new QUserPlace(
                        placeType,
                        confidence,
                        userActivity.getTime(),
                        userActivity.getLocation()
                );

                // This goes through request rather than straight to listeners. locationListener
                // may add a location, recompute confidence and drop the place if it scores below
                // allowedMinConfidence.
                onUserPlaceChanged(parkedCar);
                break;
            }
            else if (activityType == QMotionActivity.kActivityStill) {
                continue;
            }
            else if (activityType == QMotionActivity.kActivityOther) {
                driving.add(activity);
                continue;
            }
            else if (activityType == QMotionActivity.kActivityUnknown) {
                walking.add(activity);
                continue;
            }
            // Any other activity type ends the search without emitting a place.
            break;
        }
    }

    /**
     * Called on every type change. Its reply goes to locationListener, which notifies listeners
     * and runs place detection.
     */
    private void onUserActivityChanged(QMotionActivity userActivity) {
        request(userActivity, getBeaconInfo(), this.locationListener);
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Applies only when place detection is on, and the head is walking or currentPlace has not
     * been exited. Requests are then limited to one per 5 minutes of quiet since the last request.
     */
    private void onMoving(QMotionActivity userActivity) {
        // only while driving or while still inside a place
        if (placeEnabled && (userActivity.getType() == QMotionActivity.kActivityWalking || (currentPlace != null && currentPlace.getStatus() != QUserPlace.kStatusExit))) {
            long time = System.currentTimeMillis();

            // Within 60 s of any request nothing happens. Between 60 s and 5 min the check below
            // also fails, so the effective interval is 5 minutes.
            if (time - lastUpdateTime < 60000) {
                return;
            }

            // Only walking, running and other qualify. Driving and still heads never trigger a
            // moving request.
            if ((userActivity.getType() == QMotionActivity.kActivityWalking
                    || userActivity.getType() == QMotionActivity.kActivityRunning
                    || userActivity.getType() == QMotionActivity.kActivityOther
            )
                && time - lastUpdateTime >= 300000) {
                request(userActivity, getBeaconInfo(), this.movingLocationListener);
                lastUpdateTime = time;
            }
        }
    }

    /**
     * Handles replies to change requests. Category 1 replies are treated as places and category 0
     * replies as activities. Both get a location from the indoor string first, then from the GPS
     * fix, before listeners are told.
     */
    private QRequest.QReqLocListener locationListener = new QRequest.QReqLocListener() {
        @Override
        public final void onLocationResponse(QDetectedResult activity, com.norbelix.mobile.lbs.location.QHLocation loc, int pPOITypes, String indoorLocaton, String indoorPOI) {
            if (activity.getCategory() == 1) {
                QUserPlace userPlace = (QUserPlace) activity;
                // A confidence of 50 is set first. The branches below overwrite it if they manage
                // to supply a location.
                if (userPlace.getLocation() == null) {
                    userPlace.setConfidence(50);
                }
                // The indoor string may fail to parse and yield null. In that case the GPS branch
                // below still gets a chance.
                if (userPlace.getLocation() == null && indoorLocaton != null && !indoorLocaton.isEmpty()) {
                    userPlace.setLocation(getLocationInfo(indoorLocaton));
                    userPlace.setConfidence(76);
                }
                // Base score 50 for a parked car and 70 otherwise, plus 10 for accuracy strictly
                // between 0 and 60. For example, an office fix at 30 m scores 80, and a parked car
                // at 100 m scores 50.
                if (userPlace.getLocation() == null && loc != null) {
                    Location location = getLocationInfo(loc);
                    userPlace.setLocation(location);

                    int accuracyLevel = userPlace.getType() == QUserPlace.kPlaceParkedCar ? 50 : 70;
                    if (location.getAccuracy() > 0 && location.getAccuracy() < 60) {
                        accuracyLevel += 10;
                    }
                    userPlace.setConfidence(accuracyLevel);
                }
                // Only this place path is filtered by the threshold. With the default of 60, a
                // parked car located by a coarse GPS fix (50) is dropped silently.
                if (userPlace.getConfidence() >= allowedMinConfidence) {
                    if (loc != null && loc.getAddress() != null) {
                        userPlace.setAddress(loc.getAddress().toJson().toString());
                    }
                    if ((indoorLocaton != null) && !indoorLocaton.isEmpty()) {
                        userPlace.setIndoorLocation(indoorLocaton);
                    }
                    if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
                        userPlace.setIndoorPOI(indoorPOI);
                    }

                    // Listeners are notified only after address and indoor fields are filled in.
                    for (QSRAutoListener sraListener : QSRAutoManager.this.listeners) {
                        sraListener.onUserPlaceChanged(userPlace);
                    }

                    if (activityRecognition.isDebug() && userPlace.getLocation() != null) {
                        Location location = userPlace.getLocation();
                        activityRecognition.writeLog("Place Changed, longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude() + ", accuracy: " + location.getAccuracy());
                    }
                }
            }
            else if (activity.getCategory() == 0) {
                // Activity replies are never filtered by confidence. A coarse fix only lowers the
                // score, down to a floor of 50.
                QMotionActivity userActivity = (QMotionActivity) activity;

                if (userActivity.getLocation() == null && indoorLocaton != null && !indoorLocaton.isEmpty()) {
                    userActivity.setLocation(getLocationInfo(indoorLocaton));
                }

                if (userActivity.getLocation() == null && loc != null) {
                    Location location = getLocationInfo(loc);
                    userActivity.setLocation(location);

                    // Over 300 m costs 30 points and over 100 m costs 10. For example, 70 at 350 m
                    // gives 40, which is raised to 50, while 70 at 150 m gives 60.
                    int confidence = userActivity.getConfidence();
                    if (location.getAccuracy() > 300) {
                        confidence -= 30;
                    }
                    else if (location.getAccuracy() > 100) {
                        confidence -= 10;
                    }
                    userActivity.setConfidence(confidence < 50 ? 50 : confidence);
                }

                if (loc != null && loc.getAddress() != null) {
                    userActivity.setAddress(loc.getAddress().toJson().toString());
                }
                if ((indoorLocaton != null) && !indoorLocaton.isEmpty()) {
                    userActivity.setIndoorLocation(indoorLocaton);
                }
                if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
                    userActivity.setIndoorPOI(indoorPOI);
                }

                // Listeners hear about the activity before place detection runs. Any place events
                // therefore follow the activity event.
                for (QSRAutoListener sraListener : QSRAutoManager.this.listeners) {
                    sraListener.onUserActivityChanged(userActivity, pitch, roll);
                }

                // Place-detection failures are contained here so they cannot break the listener
                // callback.
                try {
                    detectUserPlace(userActivity, pPOITypes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (activityRecognition.isDebug() && userActivity.getLocation() != null) {
                    Location location = userActivity.getLocation();
                    activityRecognition.writeLog("Activity Changed, longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude() + ", accuracy: " + location.getAccuracy());
                }
            }
        }
    };

    /**
     * Handles replies to the periodic moving requests. Only category 0 is handled. Listeners
     * receive no activity event here, and the location only feeds place detection.
     */
    private QRequest.QReqLocListener movingLocationListener = new QRequest.QReqLocListener() {
        @Override
        public final void onLocationResponse(QDetectedResult activity, com.norbelix.mobile.lbs.location.QHLocation loc, int pPOITypes, String indoorLocaton, String indoorPOI) {
            if (activity.getCategory() == 0) {
                QMotionActivity userActivity = (QMotionActivity) activity;

                // Unlike the change path, an indoor string here replaces any location the activity
                // already had.
                if (indoorLocaton != null && !indoorLocaton.isEmpty()) {
                    userActivity.setLocation(getLocationInfo(indoorLocaton));
                }
                else if (loc != null) {
                    userActivity.setLocation(getLocationInfo(loc));
                }

                if (loc != null && loc.getAddress() != null) {
                    userActivity.setAddress(loc.getAddress().toJson().toString());
                }
                if ((indoorLocaton != null) && !indoorLocaton.isEmpty()) {
                    userActivity.setIndoorLocation(indoorLocaton);
                }
                if ((indoorPOI != null) && !indoorPOI.isEmpty()) {
                    userActivity.setIndoorPOI(indoorPOI);
                }

                try {
                    detectUserPlace(userActivity, pPOITypes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (activityRecognition.isDebug() && userActivity.getLocation() != null) {
                    Location location = userActivity.getLocation();
                    activityRecognition.writeLog("Moving, longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude() + ", accuracy: " + location.getAccuracy());
                }
            }
        }
    };

    /**
     * Passes the same list instance on to every listener.
     */
    private void onUserActivityUpdated(List<QMotionActivity> userActivities) {
        for (QSRAutoListener sraListener : QSRAutoManager.this.listeners) {
            sraListener.onUserActivityUpdated(userActivities);
        }
    }

    /**
     * Used for the parked-car candidate. It also resets the onMoving throttle, just as an activity
     * change does.
     */
    private void onUserPlaceChanged(QUserPlace userPlace) {
        request(userPlace, getBeaconInfo(), locationListener);
        lastUpdateTime = System.currentTimeMillis();
    }

    // Sends the result with the beacons seen as one scan record, keyed by the device's verify id.
    private void request(QDetectedResult result, JSONArray beacons, QRequest.QReqLocListener listener) {
        QRequest.ScanRecord record = new QRequest.ScanRecord();
        // Activities send their type as the action. Places send status × 1000 + type, so status 2
        // with type 3 becomes 2003.
        record.action = result.getCategory() == 0 ? result.getType() : result.getStatus() * 1000 + result.getType();
        record.type = result.getCategory() == 0 ? 0 : 1;
        record.time = result.getTime();
        record.bluetooth = beacons;
        String key = com.norbelix.mobile.lbs.location.cell.DeviceIdUtils.getVerifyId(context);
        requester.request(result, Collections.singletonList(record), key, listener);
    }

    /**
     * Beacons older than 120,000 ms (2 minutes) are replaced by a new empty array. The cached
     * array itself is kept until the next scan.
     */
    public JSONArray getBeaconInfo() {
        return System.currentTimeMillis() - beaconInfoTime > 120000L ? new JSONArray() : beaconInfo;
    }

    /**
     * Also called from the engine's beacon callback.
     */
    public void setBeaconInfo(JSONArray beaconInfo) {
        this.beaconInfo = beaconInfo;
        this.beaconInfoTime = System.currentTimeMillis();
    }

    /**
     * Expects a JSON object with numeric latitude and longitude. It returns null if either key is
     * missing or parsing fails.
     */
    private Location getLocationInfo(String indoorLoc) {
        try {
            JSONObject jsonObject = new JSONObject(indoorLoc);
            if(jsonObject.has("latitude") && jsonObject.has("longitude")) {
                Location location = new Location("");
                location.setLatitude(jsonObject.getDouble("latitude"));
                location.setLongitude(jsonObject.getDouble("longitude"));
                // Indoor positions get a fixed 10 m accuracy. That always passes the 100 m gate in
                // detectUserPlace and counts as precise in locationListener.
                location.setAccuracy(10);
                return location;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only coordinates and accuracy. A null input gives null.
     */
    private Location getLocationInfo(QHLocation location) {
        Location loc = null;
        if (location != null) {
            loc = new Location("");
            loc.setLongitude(location.getLongitude());
            loc.setLatitude(location.getLatitude());
            loc.setAccuracy(location.getAccuracy());
        }
        return loc;
    }

    /**
     * Decides whether the user entered or left a place, and emits place events directly to
     * listeners without another request. When both apply, the exit is processed and announced
     * before the enter.
     */
    private void detectUserPlace(QMotionActivity userActivity, int pPOITypes) {
        // There is no location
        if (userActivity.getLocation() == null) {
            return;
        }
        // The accuracy of the location is too bad
        if (userActivity.getType() != QMotionActivity.kActivityDriving && userActivity.getLocation().getAccuracy() > 100) {
            return;
        }
        // After a start-up, currentPlace is restored from the last stored place, but only if the
        // user is still within 90 of it.
        if (currentPlace == null) {
            QUserPlace prePlace = QSRAutoHistory.getInstance(this.context).getLastPlace();
            if (prePlace != null) {
                if (BasicRec.isWithinDistance(prePlace.getLocation(), 90, userActivity.getLocation())) {
                    currentPlace = prePlace;
                    if (activityRecognition.isDebug())
                        activityRecognition.writeLog("Load last place, type: " + prePlace.getType());
                }
            }
        }

        boolean needEnter = false;
        boolean needExit = false;

        // No state is in the place
        // is in the place(home, office)
        // is in the place(other)
        if (currentPlace == null && userActivity.getType() != QMotionActivity.kActivityDriving) {
            // With no known place, any usable non-driving fix is a candidate to enter one.
            needEnter = true;
        }
        else if (BasicRec.isSamePlace(currentPlace, userActivity) || userActivity.getType() == QMotionActivity.kActivityDriving) {
            // a car activity while inside a place means leaving it
            if (userActivity.getType() == QMotionActivity.kActivityDriving && currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                needExit = true;
            }
        }
        else if (currentPlace.getType() == QUserPlace.kPlaceHome ||
                currentPlace.getType() == QUserPlace.kPlaceOffice) {
            // While inside home or office, a fix near a matching favourite keeps the user there.
            // The radius is 90 plus half the fix accuracy; for 40 m accuracy it is 110, and each
            // further match adds another 20.
            if (currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                double uncertainty = 90;
                List<QFavoritePlace> favoritePlaces = QSRAutoHistory.getInstance(this.context).queryFavoritePlaces();
                for (QFavoritePlace placeInDB : favoritePlaces) {
                    QUserPlace userPlaceInDB = placeInDB.getPlace();
                    if (BasicRec.isSamePlace(currentPlace, userPlaceInDB)) {
                        uncertainty += (userActivity.getLocation().getAccuracy() / 2);
                        if (BasicRec.isWithinDistance(userPlaceInDB.getLocation(), uncertainty, userActivity.getLocation())) {
                            return;
                        }
                    }
                }
            }

            // An address is required to enter a new place. Without one, the user can only be taken
            // out of the current place.
            if (userActivity.getAddress() != null) {
                needEnter = true;
            }
            if (currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                needExit = true;
            }
        }
        else {
            if (currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                int placeType = BasicRec.placeTypeFromCode(pPOITypes);
                // Inside other places, the user stays within 90. The radius widens to 180 when the
                // POI type of the reply matches the current place's type.
                if (BasicRec.isWithinDistance(currentPlace.getLocation(), 90, userActivity.getLocation()) ||
                        (placeType == currentPlace.getType() && BasicRec.isWithinDistance(currentPlace.getLocation(), 180, userActivity.getLocation()))) {
                    return;
                }
            }
            // Same rule as the home/office branch: an address allows entering, and being inside
            // forces an exit.
            needEnter = userActivity.getAddress() == null ? false : true;
            needExit = currentPlace.getStatus() == QUserPlace.kStatusEnter ? true : false;
        }

        // Both exit and enter events are stamped with the device clock, not with the activity's
        // time.
        long eventTime = System.currentTimeMillis();
        if (needExit) {
            // When the exit fix is more than 5,000 m from the place, the exit is still recorded
            // but not announced. The same holds for places of unknown type.
            boolean isFarAway = BasicRec.distanceMeters(currentPlace.getLocation(), userActivity.getLocation()) > 5000 ? true : false;
            if (isFarAway) {
                activityRecognition.writeLog("Far away from last Place");
            }
            // The exit record keeps the place's type and confidence, but takes location, address
            // and indoor data from the activity that caused the exit.
            currentPlace = new QUserPlace(currentPlace.getType(), currentPlace.getConfidence(), eventTime, userActivity.getLocation(),
                userActivity.getAddrJSONString(), userActivity.getIndoorLocation(), userActivity.getIndoorPOI());
            currentPlace.setStatus(QUserPlace.kStatusExit);

            if (currentPlace.getType() != QUserPlace.kPlaceUnknown && !isFarAway) {
                for (QSRAutoListener sraListener : QSRAutoManager.this.listeners) {
                    sraListener.onUserPlaceChanged(currentPlace);
                }
            }

            // Leaving home or office switches the engine's place-frequency state off.
            if (currentPlace.getType() == QUserPlace.kPlaceOffice || currentPlace.getType() == QUserPlace.kPlaceHome) {
                activityRecognition.setFrequencyPlaceState(false);
            }

            if (activityRecognition.isDebug() && userActivity.getLocation() != null) {
                Location location = userActivity.getLocation();
                activityRecognition.writeLog("Exit Place, longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude() + ", accuracy: " + location.getAccuracy());
            }
        }

        if (needEnter) {
            // The type comes from the POI code of the reply and is then refined by the first
            // matching favourite within 90. A home favourite overrides a known type, and any
            // favourite fills in an unknown one.
            int userPlaceType = BasicRec.placeTypeFromCode(pPOITypes);

            List<QFavoritePlace> favoritePlaces = QSRAutoHistory.getInstance(this.context).queryFavoritePlaces();
            for (QFavoritePlace placeInDB : favoritePlaces) {
                QUserPlace userPlaceInDB = placeInDB.getPlace();
                if (BasicRec.isSamePlace(userActivity, userPlaceInDB)) {
                    if (BasicRec.isWithinDistance(userPlaceInDB.getLocation(), 90, userActivity.getLocation())) {
                        if (userPlaceType == QUserPlace.kPlaceUnknown) {
                            userPlaceType = userPlaceInDB.getType();
                        }
                        else if (userPlaceInDB.getType() == QUserPlace.kPlaceHome) {
                            userPlaceType = QUserPlace.kPlaceHome;
                        }
                        break;
                    }
                }
            }

            // Base 60, home 85, office 80. An indoor location forces 80 even for home, so indoor
            // home scores 80 rather than 85.
            int userPlaceConfidence = 60;
            if (userPlaceType == QUserPlace.kPlaceHome) {
                userPlaceConfidence =  85;
            }
            else if (userPlaceType == QUserPlace.kPlaceOffice) {
                userPlaceConfidence =  80;
            }
            if (userActivity.getIndoorLocation() != null && !userActivity.getIndoorLocation().isEmpty()) {
                userPlaceConfidence =  80;
            }

            // An unknown type enters nothing. currentPlace then stays as it was, which may be the
            // exit record just created.
            if (userPlaceType != QUserPlace.kPlaceUnknown) {
                currentPlace = new QUserPlace(userPlaceType, userPlaceConfidence, eventTime, userActivity.getLocation(),
                        userActivity.getAddrJSONString(), userActivity.getIndoorLocation(), userActivity.getIndoorPOI());
                currentPlace.setStatus(QUserPlace.kStatusEnter);

                for (QSRAutoListener sraListener : QSRAutoManager.this.listeners) {
                    sraListener.onUserPlaceChanged(currentPlace);
                }

                if (activityRecognition.isDebug() && userActivity.getLocation() != null) {
                    Location location = userActivity.getLocation();
                    activityRecognition.writeLog("Enter Place, longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude() + ", accuracy: " + location.getAccuracy());
                }
            }

            // Set on every enter attempt: on for home or office, off for any other type, even when
            // no place was entered.
            if (userPlaceType == QUserPlace.kPlaceOffice || userPlaceType == QUserPlace.kPlaceHome) {
                activityRecognition.setFrequencyPlaceState(true);
            }
            else {
                activityRecognition.setFrequencyPlaceState(false);
            }
        }
    }
}
