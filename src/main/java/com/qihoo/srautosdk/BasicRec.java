/*
 * Turns raw accelerometer samples and location-tagged detection results into higher-level facts
 * about the user. The instance side keeps a ring buffer of acceleration magnitudes, turns it into
 * summary statistics, and classifies movement from them, smoothing the result over recent calls.
 * The static side compares locations and addresses, collapses a list of motion activities into
 * enter and exit place records, and then groups long stays into favorite places labelled home or
 * office. A separate static helper sends a GET or POST request and follows redirects itself.
 */
package com.qihoo.srautosdk;

import android.location.Location;
import android.os.Build;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Instance methods share the sample window and estimation history, so calls on one instance need
 * external ordering: addSample, then updateStats, then estimateStatus. The static methods use no
 * fields.
 */
class BasicRec {
    /**
     * Statistics for one array, recomputed from scratch on each count call; estimateStatus reads
     * the public fields directly.
     */
    public static class Counter {
        public double average;
        public double stdDeviation;
        public int count;
        public int crestCount;

        /**
         * Uses the population deviation (divides by count, not count minus one). A crest is a
         * sample more than half a deviation and more than 1 above the mean; for {0,0,4,4} the
         * average is 2, the deviation 2, and both 4s are crests.
         */
        void count(float[] values) {
            // Empty input resets every field, so statistics from an earlier array never linger.
            if (values.length == 0) {
                average = 0;
                stdDeviation = 0;
                count = 0;
                crestCount = 0;
            } else {
                count = values.length;
                double sum = 0;
                for (float f: values) {
                    sum += f;
                }
                average = (sum / values.length);

                sum = 0;
                for (float f: values) {
                    double dif = f - average;
                    sum += dif * dif;
                }
                stdDeviation = Math.sqrt(sum / count);

                crestCount = 0;
                for (float f: values) {
                    // Only the loop copy changes here; the caller's array keeps its values.
                    f -= (float) average;
                    if ((f > stdDeviation / 2) && (f > 1)) {
                        crestCount++;
                    }
                }
            }
        }

        @Override
        public String toString() {
            return String.format("ave:%.3f,dev:%.3f,crest:%d, count:%d",
                    average, stdDeviation, crestCount, count
            );
        }
    }

    /**
     * Confidence stays within 0 to 1, whether it comes from a clamped score or from one minus the
     * mean score.
     */
    static public class StatusEstimation {
        StatusManager.ActionStatus status;
        double confidence;

        @Override
        public String toString() {
            return "" + status + ",c=" + confidence;
        }
    }

    /**
     * Five samples per second; the window below is sized once from this value, 25 samples covering
     * 5 s, so changing it later rescales the intervals from findIntervals but not the window
     * length.
     */
    public int sampleIntervalMs = 1000 / 5;
    private final int windowSize = (5*1000) / sampleIntervalMs;
    /**
     * Ring buffer: writeIndex is the next slot to overwrite, and filledCount stops growing at
     * windowSize.
     */
    private float[] magnitudes = new float[windowSize];
    private int writeIndex = 0;
    private int filledCount = 0;
    Counter amplitudeStats = new Counter();
    Counter intervalStats = new Counter();
    /**
     * The last three raw estimations, held in a ring so that a new status must repeat before it is
     * reported.
     */
    private StatusEstimation[] recentEstimations = new StatusEstimation[3];
    private int recentIndex = 0;

    /**
     * The last status that all stored estimations agreed on; estimateStatus boosts its score and
     * returns it while newer results disagree.
     */
    private StatusEstimation lastEstimation;

    public BasicRec() {
    }

    public final boolean isWindowFull() {
        return filledCount >= windowSize;
    }

    /**
     * Nothing happens until windowSize samples have arrived. The buffer is passed in storage
     * order, not in arrival order.
     */
    public final void updateStats() {
        if (isWindowFull()) {
            amplitudeStats.count(magnitudes);
            intervalStats.count(findIntervals(magnitudes));
        }
    }

    // Returns the time in ms between consecutive peaks of the magnitude window
    private float[] findIntervals(float[] values) {
        // With fewer than three values no sample has a neighbour on both sides.
        int len = values.length;
        if (len < 3) return new float[0];

        List<Float> intervals = new ArrayList<Float>();
        int lastPk = -1;

        // A peak must stand more than 0.5 above both neighbours, so flat tops and small ripples do
        // not count.
        float deadband = 0.5f;

        for (int i = 1; i < (len - 1); i++) {
            float v0 = values[i-1];
            float v1 = values[i];
            float v2 = values[i+1];

            // For 1,3,1,1,4,1 the peaks are at indices 1 and 4, giving one interval of (4-1)*200 =
            // 600 ms. The first peak only sets lastPk, and the end samples can never be peaks.
            if (((v1 - deadband) > v0) && ((v1 - deadband) > v2)) {
                if (lastPk != -1) {
                    intervals.add((float) ((i - lastPk) * sampleIntervalMs));
                }
                lastPk = i;
            }
        }

        float[] result = new float[intervals.size()];
        for (int i = 0; i < intervals.size(); i++) {
            result[i] = intervals.get(i);
        }

        return result;
    }

    /**
     * Stores and returns the length of the acceleration vector, for example 5 for (3,4,0). Once
     * the window is full, each call overwrites the oldest sample.
     */
    public final double addSample(float x, float y, float z) {
        double vector = Math.sqrt(x * x + y * y + z * z);
        magnitudes[writeIndex] = (float) vector;
        writeIndex = (writeIndex + 1) % windowSize;
        if (filledCount < windowSize) {
            filledCount++;
        }

        return vector;
    }

    /**
     * Only the amplitude deviation is scored against each status's expected value; intervalStats
     * is not read here. Each score is 1 - |d - ave| / (2*dev), clamped to 0..1. The arrays are
     * indexed by ActionStatus ordinal, so they must follow that enum's declaration order.
     */
    public final StatusEstimation estimateStatus() {
        StatusEstimation se = new StatusEstimation();

        double[] ave = {0.01, 2, 5, 0.7};
        double[] dev = {0.1, 1, 1, 0.4};
        double[] possibilities = new double[4];
        double total = 0;

        for (int i = 0; i < possibilities.length; i++) {
            double deviation = amplitudeStats.stdDeviation;
            // For d = 2 the scores are 0, 1, 0 and 0 (index 2 gives 1 - 3/2, clamped to 0), so
            // index 1 wins with 1.0 and total becomes 1.
            possibilities[i] = 1.0 - Math.abs(deviation - ave[i]) / (2 * dev[i]);

            // The previous agreed status gets a 1.2 boost before clamping, which makes it harder
            // to leave.
            if ((lastEstimation != null) && (i == lastEstimation.status.ordinal())) {
                possibilities[i] *= 1.2;
            }

            if (possibilities[i] > 1.0) {
                possibilities[i] = 1.0;
            } else if (possibilities[i] < 0.0) {
                possibilities[i] = 0.0;
            }

            total += possibilities[i];
        }

        // Starting far below zero lets index 0 win when every score is 0. The strict comparison
        // keeps the lowest index on a tie.
        double mostLikelyStatus = Integer.MIN_VALUE;
        int mostLikelyIndex = 0;

        for (int i = 0; i < possibilities.length; i++) {
            if (possibilities[i] > mostLikelyStatus) {
                mostLikelyStatus = possibilities[i];
                mostLikelyIndex = i;
            }
        }

        // A best score under 0.5 becomes Other, with confidence one minus the mean score; a total
        // of 1 gives 0.75.
        if (mostLikelyStatus < 0.5) {
            mostLikelyIndex = StatusManager.ActionStatus.Other.ordinal();
            mostLikelyStatus = 1 - total / possibilities.length;
        }

        if ((mostLikelyIndex == StatusManager.ActionStatus.Run.ordinal())
                || (mostLikelyIndex == StatusManager.ActionStatus.Walk.ordinal())) {
            // Run and Walk also need at least one crest for every five samples in the window; for
            // example, 25 samples need 5 crests.
            double crestRate = ((double) amplitudeStats.crestCount) / amplitudeStats.count;
            if (crestRate < 0.2) {
                mostLikelyIndex = StatusManager.ActionStatus.Other.ordinal();
                mostLikelyStatus = 1 - total / possibilities.length;
            }
        }

        // Drive is never reported from accelerometer data alone; it falls back to Other.
        if (mostLikelyIndex == StatusManager.ActionStatus.Drive.ordinal()) {
            mostLikelyIndex = StatusManager.ActionStatus.Other.ordinal();
            mostLikelyStatus = 1 - total / possibilities.length;
        }

        se.status = StatusManager.ActionStatus.values()[mostLikelyIndex];
        se.confidence = mostLikelyStatus;

        // Every raw result enters the history, including one that disagrees.
        recentEstimations[recentIndex] = se;
        recentIndex = (recentIndex + 1) % recentEstimations.length;

        // The check passes only if every filled slot holds the new status. The first call always
        // passes, so lastEstimation is set before any result could be rejected, and the return
        // value is never null. After Walk, Walk, Run, the Walk result is returned again, and Run
        // is reported only after three Runs in a row.
        boolean isMatched = true;
        for (int i = 0; i < recentEstimations.length; i++) {
            if ((recentEstimations[i] != null)
                    && (recentEstimations[i].status != se.status)) {
                isMatched = false;
                break;
            }
        }

        if (isMatched) {
            lastEstimation = se;
        } else {
            se = lastEstimation;
        }

        return se;
    }

    /**
     * Flat-earth (equirectangular) approximation with a 6371 km radius, suited to short distances.
     * A latitude change of 0.001 degrees gives about 111 m.
     */
    public static double distanceMeters(Location origin, Location dest) {
        double lat1 = Math.toRadians(origin.getLatitude());
        double long1 = Math.toRadians(origin.getLongitude());
        double lat2 = Math.toRadians(dest.getLatitude());
        double long2 = Math.toRadians(dest.getLongitude());

        double y = lat2 - lat1;
        // The longitude difference is scaled by the cosine of the mean latitude, because east-west
        // degrees shrink toward the poles.
        double x = (long2 - long1) * Math.cos((lat1 + lat2) / 2);
        double r = 6371000;  //meter

        return r * Math.sqrt(x * x + y * y);
    }

    /**
     * A null location on either side gives false. The comparison is strict, so a point exactly on
     * the radius is outside.
     */
    public static boolean isWithinDistance(Location center, double radiusInMeters, Location testLocation) {
        if ((center == null) || (testLocation == null)) {
            return false;
        } else {
            return distanceMeters(testLocation, center) < radiusInMeters;
        }
    }

    public static boolean isSamePlace(QDetectedResult r1, QDetectedResult r2) {
        if ((r1 == null) || (r2 == null)
                || (r1.getAddress() == null) || (r2.getAddress() == null)) {
            return false;
        }

        // Every branch below needs a distance check, so a result without a location never matches,
        // even when its address is identical.
        boolean isSamePlace = false;
        LocAddress addr1 = r1.getAddress();
        LocAddress addr2 = r2.getAddress();

        if ((addr1 == null) || (addr2 == null)) {
            return false;
        }

        // Three ways to match: within 300 m with the same non-empty description; within 300 m with
        // every address field equal; or within 150 m with the same non-empty AOI. The
        // field-by-field branch calls equals on addr1's fields; a null AOI there does not match.
        boolean isWithinDist = BasicRec.isWithinDistance(r1.getLocation(), 300, r2.getLocation());
        boolean sameAddrDesc = (addr1.getAddrDesc() != null)
                && !addr1.getAddrDesc().isEmpty()
                && addr1.getAddrDesc().equals(addr2.getAddrDesc());

        if (isWithinDist && sameAddrDesc) {
            isSamePlace = true;
        } else if (isWithinDist
                && (addr1.getCountry().equals(addr2.getCountry()))
                && (addr1.getProvince().equals(addr2.getProvince()))
                && (addr1.getCity().equals(addr2.getCity()))
                && (addr1.getDistrict().equals(addr2.getDistrict()))
                && (addr1.getTownship().equals(addr2.getTownship()))
                && (addr1.getVillage().equals(addr2.getVillage()))
                && (addr1.getStreet().equals(addr2.getStreet()))
                && (addr1.getAoi() != null) && (addr1.getAoi().equals(addr2.getAoi()))) {
            isSamePlace = true;
        } else
        if ((addr1.getAoi() != null)
                && (!addr1.getAoi().isEmpty())
                && (addr1.getAoi().equals(addr2.getAoi()))
                && isWithinDistance(r1.getLocation(), 150, r2.getLocation())) {
            isSamePlace = true;
        }
        return isSamePlace;
    }

    /**
     * Most categories compare code/10000, the leading four digits of an eight-digit code, while
     * hotel and scenic compare code/1000000, the leading two. For example, 15100000 gives 1510, a
     * school, and 12345678 gives 12, a hotel. The first true test in the chain below wins, and any
     * other code is unknown.
     */
    public static int placeTypeFromCode(int code) {
        boolean isSchool = (((code/10000) == 1509) || ((code/10000) == 1510)
                || ((code/10000) == 1511) || ((code/10000) == 1512));
        boolean isMall = ((code/10000) == 1401) || ((code/10000) == 1402) || ((code/10000) == 1403);
        boolean isHospital = ((code/10000) == 1701) || ((code/10000) == 1710);
        boolean isRailwayStation = ((code/10000) == 1902);
        boolean isAirport = ((code/10000) == 1901);
        boolean isHotel = ((code/1000000) == 12);
        boolean isParking = ((code/10000) == 2004);
        boolean isSports = ((code/10000) == 1301) || ((code/10000) == 1302);
        boolean isScenic = ((code/1000000) == 16);

        int type = QUserPlace.kPlaceUnknown;
        if (isSchool) {
            type = QUserPlace.kPlaceSchool;
        } else if (isMall) {
            type = QUserPlace.kPlaceShopping;
        } else if (isHospital) {
            type = QUserPlace.kPlaceHospital;
        } else if (isRailwayStation) {
            type = QUserPlace.kPlaceRailwayStation;
        } else if (isAirport) {
            type = QUserPlace.kPlaceAirport;
        } else if (isHotel) {
            type = QUserPlace.kPlaceHotel;
        } else if (isParking) {
            type = QUserPlace.kPlaceParkingLot;
        } else if (isSports) {
            type = QUserPlace.kPlaceSports;
        } else if (isScenic) {
            type = QUserPlace.kPlaceAttraction;
        }

        return type;
    }

    /**
     * Walks the input from its last element to its first and prepends each record, so the output
     * keeps the input's order. Consecutive motion activities at the same place form one stay: an
     * enter record, plus an exit record when the stay ends. When a stay closes, its exit is
     * prepended and the next stay's enter goes in front of it, so each closed stay's enter sits
     * directly after its exit. buildFavoritePlaces depends on that layout.
     */
    public static List<QDetectedResult> buildMotionPlaces(List<QDetectedResult> detectedResults) {
        if (detectedResults == null)
            return null;

        List<QDetectedResult> places = new ArrayList<>();
        List<QDetectedResult> sameActs = new ArrayList<>();

        for (int i = detectedResults.size() -1 ; i >= 0; i--) {
            QDetectedResult act = detectedResults.get(i);

            // category 0: motion activity
            if (act.getCategory() != 0) {
                continue;
            }

            QMotionActivity curPthAct = (QMotionActivity)act;
            Location curPthLoc = curPthAct.getLocation();

            // A zero latitude or longitude is treated as no position.
            if (curPthLoc == null ||
                    (curPthLoc.getLatitude() == 0 || curPthLoc.getLongitude() == 0))
            {
                continue;
            }

            if (places.size() == 0) {
                QUserPlace curUserPlace = new QUserPlace(QUserPlace.kPlaceUnknown,
                        curPthAct.getConfidence(),
                        curPthAct.getTime(),
                        curPthAct.getLocation());
                curUserPlace.setStatus(QUserPlace.kStatusEnter);
                curUserPlace.setAddress(curPthAct.getAddrJSONString());
                curUserPlace.setIndoorLocation(curPthAct.getIndoorLocation());
                curUserPlace.setIndoorPOI(curPthAct.getIndoorPOI());
                places.add(0, curUserPlace);
                sameActs.clear();
                sameActs.add(curPthAct);
            } else {
                // places.get(0) is always the enter record of the stay in progress, because each
                // exit is immediately covered by a new enter.
                QDetectedResult lastPlace = places.get(0);
                if (BasicRec.isSamePlace(curPthAct, lastPlace)) {
                    sameActs.add(curPthAct);
                } else {
                    // category 1: user place
                    if ((lastPlace.getCategory() == 1) && (sameActs.size() == 1)) {
                        places.remove(0);
                    } else if ((lastPlace.getCategory() == 1) && (sameActs.size() > 1)) {
                        QUserPlace lastStay = (QUserPlace) lastPlace;
                        Location newLoc = lastPlace.getLocation();
                        String indoor = "";
                        String indoorPOI = "";
                        // Takes the first activity of type 1 that has a non-empty indoor location.
                        // Otherwise the last type-1 activity wins. With none, the enter keeps its
                        // location but its indoor fields become empty strings.
                        for (QDetectedResult tmpDR: sameActs) {
                            if (tmpDR.getType() == 1) {
                                newLoc = tmpDR.getLocation();
                                indoor = tmpDR.getIndoorLocation();
                                indoorPOI = tmpDR.getIndoorPOI();
                                if (indoor != null && !indoor.isEmpty()) {
                                    break;
                                }
                            }
                        }
                        lastStay.setLocation(newLoc);
                        lastStay.setIndoorLocation(indoor);
                        lastStay.setIndoorPOI(indoorPOI);

                        // The last activity collected for the stay supplies the exit's time and
                        // location.
                        QDetectedResult stayRef = sameActs.get(sameActs.size() - 1);
                        QUserPlace stayEnd = new QUserPlace(QUserPlace.kPlaceUnknown,
                                stayRef.getConfidence(),
                                stayRef.getTime(),
                                stayRef.getLocation());
                        stayEnd.setStatus(QUserPlace.kStatusExit);
                        if (stayRef.getAddress() != null) {
                            stayEnd.setAddress(stayRef.getAddress().toJson().toString());
                        }
                        places.add(0, stayEnd);
                    }

                    QUserPlace curUserPlace = new QUserPlace(QUserPlace.kPlaceUnknown,
                            curPthAct.getConfidence(),
                            curPthAct.getTime(),
                            curPthAct.getLocation());
                    curUserPlace.setStatus(QUserPlace.kStatusEnter);
                    curUserPlace.setAddress(curPthAct.getAddrJSONString());
                    curUserPlace.setIndoorLocation(curPthAct.getIndoorLocation());
                    curUserPlace.setIndoorPOI(curPthAct.getIndoorPOI());
                    places.add(0, curUserPlace);
                    sameActs.clear();
                    sameActs.add(curPthAct);
                }
            }
        }

        return places;
    }

    /**
     * Expects the enter/exit layout from buildMotionPlaces. It merges stays of 30 minutes or more
     * into favorite places by isSamePlace, labels each favorite as home or office from when the
     * stays happened, scores a confidence, and then copies that label onto matching user places in
     * the input that still have an unknown type.
     */
    public static List<QFavoritePlace> buildFavoritePlaces(List<QDetectedResult> detectedResults) {
        if (detectedResults == null)
            return null;

        List<QFavoritePlace> favoritePlaces = new ArrayList<>();

        for (int i=0; i<detectedResults.size(); i++) {
            QDetectedResult uPlaceIn = detectedResults.get(i);
            // category 1: user place
            if (uPlaceIn.getCategory() != 1) {
                continue;
            }

            QUserPlace uPlaceInS = (QUserPlace)uPlaceIn;
            if (uPlaceInS.getStatus() != QUserPlace.kStatusEnter) {
                continue;
            }

            QDetectedResult uPlaceOut = null;
            int idx = 1;
            // The exit that closes this enter is looked for only in the entry just before it.
            if (((i - idx) > 0) && (detectedResults.get(i - idx).getStatus() == QUserPlace.kStatusExit)) {
                uPlaceOut = detectedResults.get(i - idx);
            }

            if (uPlaceOut == null) {
                continue;
            }

            QUserPlace uPlaceOutS = (QUserPlace)uPlaceOut;
            long duration = uPlaceOutS.getTime() - uPlaceInS.getTime();
            // The exit time minus the enter time must reach 30 minutes; enter 10:00 and exit 10:45
            // gives 45 minutes, which is kept. A negative duration is skipped as well.
            if (duration < 30*60*1000) {
                continue;
            }

            // Found 1 staying place

            if (favoritePlaces.size() == 0) {
                QFavoritePlace newPlace = new QFavoritePlace(uPlaceInS);
                newPlace.addStayedTime(uPlaceInS.getTime(), duration);

                favoritePlaces.add(newPlace);
            } else {
                boolean samePlaceFound = false;
                // A stay joins the first favorite that matches it. The favorite's representative
                // place is swapped for this one only when this one has an indoor location and the
                // current one does not.
                for (int j = 0; j < favoritePlaces.size(); j++) {
                    QFavoritePlace favorite = favoritePlaces.get(j);
                    if (BasicRec.isSamePlace(favorite.getPlace(), uPlaceInS)) {
                        samePlaceFound = true;
                        favorite.addStayedTime(uPlaceInS.getTime(), duration);

                        if (hasIndoorLocation(uPlaceInS) && !hasIndoorLocation(favorite.getPlace())) {
                            favorite.setPlace(uPlaceInS);
                        }
                        break;
                    }
                }

                if (!samePlaceFound) {
                    QFavoritePlace newPlace = new QFavoritePlace(uPlaceInS);
                    newPlace.addStayedTime(uPlaceInS.getTime(), duration);
                    favoritePlaces.add(newPlace);
                }
            }
        }

        // Calculate place type and confidence
        long syncTimestamp = System.currentTimeMillis();

        for (QFavoritePlace fp: favoritePlaces) {
            // These count stays, not hours: a stay adds one if isNightRange or isWorkHoursRange
            // holds for it.
            int nightHours = 0;
            int workHours = 0;
            long msToday = 0;

            for (QFavoritePlace.QTimeRange range: (List<QFavoritePlace.QTimeRange>) fp.getStayedTime()) {
                if (isNightRange(range)) {
                    nightHours++;
                }

                if (isWorkHoursRange(range)) {
                    workHours++;
                }

                msToday += range.duration;
            }

            int confidence = 0;
            // Three night stays and no work stays give home with 50+15 = 65. Four night stays and
            // one work stay give home, because 4 > 3, with 50+20-10 = 60.
            if ((nightHours > 1) && (workHours == 0)) {
                fp.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + nightHours * 5;
            } else if ((workHours > 1) && (nightHours == 0)) {
                fp.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + workHours * 5;
            } else if ((nightHours > 1) && (nightHours > workHours * 3)) {
                fp.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + nightHours * 5 - workHours * 10;
            } else if ((workHours > 1) && (workHours > nightHours * 3)) {
                fp.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + workHours * 5 - nightHours * 10;
            } else {
                // An unlabelled place scores from whole hours stayed; 10.5 hours in total gives 50
                // + 10*0.5 = 55.
                confidence = (int) (50 + (int)(msToday / (60*60*1000)) * 0.5);
            }

            if (confidence > 95) confidence = 95;

            // aging factor: -3 for each day
            int diffInDays = (int)((syncTimestamp - fp.getPlace().getTime()) / (24 * 3600 * 1000) - 1);
            confidence -= (diffInDays * 3);
            if (confidence < 30) confidence = 30;

            fp.getPlace().setConfidence(confidence);
        }

        // Each unknown-typed user place takes the type of the first favorite it matches.
        for (QDetectedResult activity: detectedResults) {
            for (int i=0; i<favoritePlaces.size(); i++) {
                QFavoritePlace place = favoritePlaces.get(i);
                if ((activity.getCategory() == 1) && isSamePlace(place.getPlace(), activity)) {
                    // isSamePlace only returns true when both results have addresses. Only user
                    // places (category 1) are cast to QUserPlace here.
                    QUserPlace uPlace = (QUserPlace)activity;
                    if (uPlace.getType() == QUserPlace.kPlaceUnknown) {
                        uPlace.setType(place.getPlace().getType());
                        break;
                    }
                }
            }
        }

        return favoritePlaces;
    }

    /**
     * Steps hourly from the start of the stay to its end in the default time zone, counting steps
     * whose hour is 23 through 6. A stay from 22:30 to 06:30 has 7 such steps, which is more than
     * 5, so it counts as night.
     */
    private static boolean isNightRange(QFavoritePlace.QTimeRange range) {
        Calendar calStart= Calendar.getInstance();
        calStart.setTimeInMillis(range.startTime);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(range.startTime + range.duration);

        int nightHours = 0;
        int nightLen = 8;
        int nightStart = 23;
        int morningTime = 7;
        while (calStart.before(calNow)) {
            int hour = calStart.get(Calendar.HOUR_OF_DAY);
            if ((hour >= nightStart) || (hour < morningTime)) {
                nightHours++;
            }
            calStart.add(Calendar.HOUR_OF_DAY, 1);
        }
        return (nightHours > (nightLen - 3));
    }

    /**
     * Counts hourly steps on weekdays whose hour is 10 through 17; more than three are needed.
     * Monday 09:00 to 13:00 gives 3 steps, which is false, and extending the stay to 14:00 makes
     * it true.
     */
    private static boolean isWorkHoursRange(QFavoritePlace.QTimeRange range) {
        Calendar calStart= Calendar.getInstance();
        calStart.setTimeInMillis(range.startTime);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(range.startTime + range.duration);

        int officeHours = 0;
        while (calStart.before(calNow)) {
            int day = calStart.get(Calendar.DAY_OF_WEEK);
            int hour = calStart.get(Calendar.HOUR_OF_DAY);
            if ((hour > 9) && (hour < 18) && (day != Calendar.SATURDAY) && (day != Calendar.SUNDAY)) {
                officeHours++;
            }
            calStart.add(Calendar.HOUR_OF_DAY, 1);
        }

        return (officeHours > 3);
    }

    private static boolean hasIndoorLocation(QUserPlace place) {
        return (place != null && place.getIndoorLocation() != null && !place.getIndoorLocation().isEmpty());
    }

    /**
     * Sends one request and returns the HttpResponse2 built from the connection, or null on any
     * failure. Automatic redirects are turned off and handled by recursion, resending the same
     * method and body each time. The times argument is the number of redirects allowed: with 2, up
     * to two are followed.
     */
    public static HttpResponse2 sendHttpRequest(String urlStr, boolean isPost, byte[] post,
                                               String headerInfo, int timeout,
                                               int[] statusCode, StringBuffer location,
                                               int times, String encoding) {

        URL url;
        HttpURLConnection conn = null;

        // A negative timeout becomes 0, which HttpURLConnection treats as no limit. Zero selects
        // 30 seconds.
        if (timeout < 0) {
            timeout = 0;
        } else if (timeout == 0) {
            timeout = 1000 * 30;    // default timeout is 30 seconds
        }

        // Headers come as CRLF-separated lines. Only a line with exactly one colon is applied, so
        // a value that contains a colon is dropped, and any space after the colon stays in the
        // value.
        String[] headers = headerInfo.split("\r\n");

        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                return null;
            }

            if (headers != null) {
                if (headers.length > 0) {
                    for (String header : headers) {
                        if ((header == null) || (header.length() <= 0)) {
                            continue;
                        }
                        String[] tmpFields = header.split(":");
                        if ((tmpFields != null) && (tmpFields.length == 2)) {
                            conn.setRequestProperty(tmpFields[0], tmpFields[1]);
                        }
                    }
                }
            }

            // Connection: Close is forced only on API levels 14 through 18.
            if ((Build.VERSION.SDK_INT > 13) && (Build.VERSION.SDK_INT < 19)) {
                conn.setRequestProperty("Connection", "Close");
            }
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // The HTTP method follows isPost; a POST writes its body before the response is read.
            conn.setRequestMethod(isPost ? "POST" : "GET");
            if (isPost && (post != null)) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(post);
                os.close();
            }

            HttpResponse2 ret = new HttpResponse2(conn, statusCode, location);

            // statusCode[0] and location are read after HttpResponse2 is built. The redirect step
            // needs them to hold the status and text containing a Location: line.
            times--;
            if (times >= 0 &&
                    (statusCode[0] == 301 || statusCode[0] == 302 || statusCode[0] == 303 ||
                            statusCode[0] == 307)) // redirect
            {
                int start = location.indexOf("Location:");
                // Skips the nine characters of Location: plus the character after them.
                start += 10;
                int end = location.indexOf("\n", start);

                if (end > start) {
                    String newUrl = location.substring(start, end);
                    URL _url = new URL(urlStr);
                    // A relative Location value is resolved against the current URL.
                    URL newURL = new URL(_url, newUrl);
                    newUrl = newURL.toString();
                    if (newUrl != urlStr) {
                        // The buffer is emptied so that the next hop can refill it.
                        location.delete(0, location.length());
                        return sendHttpRequest(newUrl, isPost, post, headerInfo, timeout,
                                statusCode, location, times, encoding);
                    }
                }
            }
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
    }
}
