/*
 * Pairs a small holder for one guide image request (names plus local paths, written by QHNavi)
 * with static geometry that snaps a location onto a transit route. matchToTransitRoute scores
 * every nearby shape of the route's remaining segments. projectToPolyline finds the nearest point
 * on one shape. Both measure with distanceAndAzimuth, which turns degree differences into east and
 * north metre offsets at the mean latitude. bearingBetween and angleDifference supply the angles
 * used to decide whether a projection falls inside a segment.
 */
package com.norbelix.mobile.lbs.navi;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////功能：实景图等辅助数据结构
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

class QHNaviHelper
{
    // 实景图请求的背景图和箭头
    public String bkImg = new String();
    /**
     * Both names start empty. QHNavi compares them with a new request to see whether that resource
     * is already loaded.
     */
    public String arrowImg = new String();
    
    // 请求的实景图的本地路径、和箭头本地路径
    public String bkResPath = new String();
    /**
     * Local paths set by onGuideResResult alongside the names; QHGuideInfo receives them as the
     * image paths.
     */
    public String arrowResPath = new String();
    
    /**
     * Returns null for null input or when the best score is too high. Segments before matchSegIdx
     * are skipped. Each remaining segment offers three kinds of shape: the first transit item's
     * polyline (segType 0), each walk piece (segType 1) and each driving piece (segType 2). Score
     * = projected distance in metres + weight × heading gap in degrees. The lowest score wins, and
     * on a tie the earlier shape is kept.
     */
    static QHTransitRouteMatch$QHMatchedResult matchToTransitRoute(LatLng loc, float azimuth, float speed, QHTransitRoute route, int matchSegIdx)
    {
        if (loc == null || route == null) {
            if (QHAppFactory.debug) {
                Log.d("QHTransitNavigation", "loc == null || route == null");
            }
            
            return null;
        }
        
        double pscore, headingWeight, headingDiff;
        QHRouteBound boundsRect = new QHRouteBound();
        QHTransitRouteMatch$QHMatchedResult bestMatch = null;
        
        // 约200米对应的经纬度范围
        double DIST2RECT = 0.0018181818181818182;
        List<LatLng> shape = null;
        // Shapes whose bounds miss this square around the location are skipped before any
        // projection work.
        boundsRect.setBound(loc.longitude - DIST2RECT, loc.latitude - DIST2RECT,
                            loc.longitude + DIST2RECT, loc.latitude + DIST2RECT);

        double minScore = -1;
        // One-element arrays act as out parameters for projectToPolyline. The same arrays are
        // reused for every shape tested.
        Double[] segPPlon = new Double[1];
        Double[] segPPlat = new Double[1];
        Integer[] segPPos = new Integer[1];
        Double[] segPPQian = new Double[1];
        Double[] segPAz = new Double[1];
        segPPlon[0] = loc.longitude;
        segPPlat[0] = loc.latitude;
        segPPos[0] =  0;
        segPPQian[0] = 0.0;
        // Seeds the azimuth output in radians, the unit projectToPolyline writes back.
        segPAz[0] = azimuth * Math.PI / 180;

        bestMatch = new QHTransitRouteMatch$QHMatchedResult();
        List<QHTransitSegment> segList = route.getSegmentList();
        for (int i = 0; i < segList.size(); i++) {
            // 跳过已经走过的段
            if ( i < matchSegIdx) {
                // Segments already passed cannot be matched, so the match never moves backwards
                // along the route.
                continue;
            }
            
            QHTransitSegment segment = segList.get(i);
            
            List<QHTransitSegment.QHTransitItem> transitList = segment.getTransit();
            if (transitList.size() > 0) {
                // Only the first transit item's polyline is tested for this segment.
                shape = transitList.get(0).getPolyline();
                if (boundsRect.isIntersect(QHRouteBound.getBound(shape))) {
                    pscore = QHNaviHelper.projectToPolyline(shape, loc.longitude, loc.latitude, segPPlon, segPPlat, segPPos, segPPQian, segPAz);
                    
                    // Above speed 5 the heading gap counts fully, below it one tenth. Example: 20
                    // m off with a 30° gap scores 50 at speed 8, but 23 at speed 3.
                    headingWeight = speed > 5 ? 1 : 0.1;
                    // The heading gap is in degrees and is wrapped. A location heading 350
                    // against a segment heading 10 counts as 20, not 340.
                    headingDiff = Math.abs(azimuth - segPAz[0] * 180 / Math.PI) % 360;
                    headingDiff = Math.min(headingDiff, 360 - headingDiff);
                    pscore += headingWeight * headingDiff;
                    
                    // -1 marks that no shape has been scored yet; strict > keeps the earlier shape
                    // on a tie.
                    if (minScore == -1 || minScore > pscore) {
                        bestMatch.longitude = segPPlon[0];
                        bestMatch.latitude = segPPlat[0];
                        bestMatch.azimuth = segPAz[0] * 180 / Math.PI;
                        bestMatch.segPos = i;
                        bestMatch.segType = 0;
                        bestMatch.segItem = 0;
                        bestMatch.prjPos = segPPos[0];
                        bestMatch.prjParam = segPPQian[0];
                        bestMatch.score = pscore;
                        
                        minScore = pscore;
                    }
                }
            }

            QHTransitSegment.QHWalkItem walkItem = segment.getWalk();
            List<QHWalkSegment> walkSegmentList = walkItem.getWalkRoute().getSegmentList();
            for (int j = 0; j < walkSegmentList.size(); j++) {
                QHWalkSegment walkSegment = walkSegmentList.get(j);
                shape = walkSegment.getPolyline();
                
                if (boundsRect.isIntersect(QHRouteBound.getBound(shape))) {
                    boolean walkEnd = false;
                    // 步行终点且到目标距离不超过30米
                    LatLng pos = walkItem.getEnd();
                    if (pos != null) {
                        Double[] localAzimuth = new Double[1];
                        localAzimuth[0] = (double)0;

                        if (QHNaviHelper.distanceAndAzimuth(loc.longitude, loc.latitude, pos.longitude, pos.latitude,
                                                            localAzimuth) <= 30) {
                            walkEnd = true;
                        }
                    }

                    if (walkEnd == false) {
                        pscore = QHNaviHelper.projectToPolyline(shape, loc.longitude, loc.latitude, segPPlon, segPPlat,
                                                                         segPPos, segPPQian, segPAz);

                        headingWeight = speed > 5 ? 1 : 0.1;
                        headingDiff = Math.abs(azimuth - segPAz[0] * 180 / Math.PI) % 360;
                        headingDiff = Math.min(headingDiff, 360 - headingDiff);

                        pscore += headingWeight * headingDiff;

                        if (minScore == -1 || minScore > pscore) {
                            bestMatch.longitude = segPPlon[0];
                            bestMatch.latitude = segPPlat[0];
                            bestMatch.azimuth = segPAz[0] * 180 / Math.PI;
                            bestMatch.segPos = i;
                            bestMatch.segType = 1;
                            bestMatch.segItem = j;
                            bestMatch.prjPos = segPPos[0];
                            bestMatch.prjParam = segPPQian[0];
                            bestMatch.score = pscore;

                            minScore = pscore;
                        }
                    }

                }
            }
            
            // Driving pieces are tested last for each segment, with the same scoring.
            List<QHDrivingSegment> drivingSegmentList = segment.getDrivingItem().getDrivingRoute().getSegmentList();
            for (int j = 0; j < drivingSegmentList.size(); j++) {
                QHDrivingSegment drivingSegment = drivingSegmentList.get(j);
                shape = drivingSegment.getPolyline();
                
                if (boundsRect.isIntersect(QHRouteBound.getBound(shape))) {
                    pscore = QHNaviHelper.projectToPolyline(shape, loc.longitude, loc.latitude, segPPlon, segPPlat, segPPos, segPPQian, segPAz);
                    
                    headingWeight = speed > 5 ? 1 : 0.1;
                    headingDiff = Math.abs(azimuth - segPAz[0] * 180 / Math.PI) % 360;
                    headingDiff = Math.min(headingDiff, 360 - headingDiff);
                    
                    pscore += headingWeight * headingDiff;
                    
                    if (minScore == -1 || minScore > pscore) {
                        bestMatch.longitude = segPPlon[0];
                        bestMatch.latitude = segPPlat[0];
                        bestMatch.azimuth = segPAz[0] * 180 / Math.PI;
                        bestMatch.segPos = i;
                        bestMatch.segType = 2;
                        bestMatch.segItem = j;
                        bestMatch.prjPos = segPPos[0];
                        bestMatch.prjParam = segPPQian[0];
                        bestMatch.score = pscore;
                        
                        minScore = pscore;
                    }
                }
            }
            
        }
        
        // Scores above 150 are rejected as no usable match, and null is returned.
        if (bestMatch.score > 150 || bestMatch.score == -1) {
            if (QHAppFactory.debug) {
                Log.d("QHTransitNavigation", "invalid score:" + bestMatch.score);
            }
            
            return null;
        }

        return bestMatch;
    }
    
   /**
    * Returns the distance in metres. If res_azimuth is given, it also writes the bearing in
    * radians, clockwise from north. Bearings under 1e-10 are shifted up by 2π, so due north gives
    * 2π, while identical points give 0. Example: 0.001° due north at the equator is about 6335439
    * × 0.00001745 ≈ 110.6 m.
    */
   static double distanceAndAzimuth(double longitude1, double latitude1, double longitude2, double latitude2, Double[] res_azimuth)
    {
        double PI = 3.14159265358979323846;
        double RADIANEQUATOR = 6378137; // 赤道半径(米)
        double DEGREETORADIAN = 0.017453292519943295;    // 1.0/180.0*PI, degree to radian
        double ECCENTRICITY = 0.0066943799;

        
        double tmpd = 0;
        double dLongitude1, dLatitude1, dLongitude2, dLatitude2;
        double dCe=tmpd, dnm=tmpd, lC0e=tmpd, lCe=tmpd, Lud=tmpd, Lgq=tmpd, r2=tmpd;
        double adis = 0,ddistance=0;
        
        tmpd = DEGREETORADIAN;//PI / 180.0;
        dLongitude1 = tmpd * longitude1;
        dLatitude1 = tmpd * latitude1;
        dLongitude2 = tmpd * longitude2;
        dLatitude2 = tmpd * latitude2;
        
        // Taking the absolute value does not change the result, since only the cosine and the
        // squared sine of the mean latitude are used.
        dCe = (dLatitude1 + dLatitude2) / 2.0;
        dCe = dCe < 0 ? -dCe : dCe;
        lC0e = Math.sin(dCe);
        // Shared factor sqrt(1 - e² sin²φ) at the mean latitude; its cube scales the north
        // distance below.
        r2 = Math.sqrt(1.0 - ECCENTRICITY * lC0e * lC0e);
        
        tmpd = Math.cos(dCe);
        
        lCe = RADIANEQUATOR * tmpd;
        lC0e = Math.sin(dCe);
        // East metres per radian of longitude at the mean latitude.
        dnm = (lCe / Math.sqrt(1 - lC0e * (ECCENTRICITY * lC0e)));
        lC0e = 6.335439327867754E06; // RADIANEQUATOR * (1 - ECCENTRICITY)
        // North metres per radian of latitude at the mean latitude.
        Lgq = lC0e / (r2 * r2 * r2);
        
        Lud = dnm;
        
        Lud = Lud * (dLongitude2 - dLongitude1);
        
        Lgq = Lgq * (dLatitude2 - dLatitude1);
        
        if (res_azimuth != null)
        {
            if (Math.abs(dLongitude1 - dLongitude2) < 1e-10 && Math.abs(dLatitude2 - dLatitude1) < 1e-10)
            {
                res_azimuth[0] = 0.0;
            }
            else
            {
                // atan2(east, north) measures clockwise from north, giving map bearings, not
                // mathematical angles.
                res_azimuth[0] = Math.atan2(Lud, Lgq);
                if (res_azimuth[0] < 1e-10)
                {
                    res_azimuth[0] = 2 * PI + res_azimuth[0];
                }
            }
        }
        
        adis = Lud * Lud + Lgq * Lgq;
        adis = Math.sqrt(adis);
        
        ddistance = adis;
        
        return ddistance;
    }
   
    // 方位角
    static double bearingBetween(double longitude1, double latitude1, double longitude2, double latitude2)
    {
        // Repeats distanceAndAzimuth's local offsets but returns only the bearing in radians;
        // identical points give 0 and due north gives 2π.
        double PI = 3.14159265358979323846;
        double RADIANEQUATOR = 6378137; // 赤道半径(米)
        double DEGREETORADIAN = 0.017453292519943295;    // 1.0/180.0*PI, degree to radian
        double ECCENTRICITY = 0.0066943799;
        
        
        double tmpd = 0;
        double dLongitude1, dLatitude1, dLongitude2, dLatitude2;
        double dCe=tmpd, dnm=tmpd, lC0e=tmpd, lCe=tmpd, Lud=tmpd, Lgq=tmpd, r2=tmpd;
        
        tmpd = DEGREETORADIAN;//PI / 180.0;
        dLongitude1 = tmpd * longitude1;
        dLatitude1 = tmpd * latitude1;
        dLongitude2 = tmpd * longitude2;
        dLatitude2 = tmpd * latitude2;
        
        dCe = (dLatitude1 + dLatitude2) / 2.0;
        dCe = dCe < 0 ? -dCe : dCe;
        lC0e = Math.sin(dCe);
        r2 = Math.sqrt(1.0 - ECCENTRICITY * lC0e * lC0e);
        
        tmpd = Math.cos(dCe);
        
        lCe = RADIANEQUATOR * tmpd;
        lC0e = Math.sin(dCe);
        dnm = (lCe / Math.sqrt(1 - lC0e * (ECCENTRICITY * lC0e)));
        lC0e = 6.335439327867754E06; // RADIANEQUATOR * (1 - ECCENTRICITY)
        Lgq = lC0e / (r2 * r2 * r2);
        
        Lud = dnm;
        
        Lud = Lud * (dLongitude2 - dLongitude1);
        
        Lgq = Lgq * (dLatitude2 - dLatitude1);
        
        double res_azimuth;
        if (Math.abs(dLongitude1 - dLongitude2) < 1e-10 && Math.abs(dLatitude2 - dLatitude1) < 1e-10)
        {
            res_azimuth = 0.0;
        }
        else
        {
            res_azimuth = Math.atan2(Lud, Lgq);
            if (res_azimuth < 1e-10)
            {
                res_azimuth = 2 * PI + res_azimuth;
            }
        }
        
        return res_azimuth;
    }
   
   // 以origin为顶点，指向两个目标点的方位角之差
    static double angleDifference(double distLongitude1, double distLatitude1, double originLongitude, double originLatitude,
                                  double distLongitude2, double distLatitude2)
    {
        // The origin is the middle pair of arguments. The result is bearing to the first target
        // minus bearing to the second, lifted into (0, 2π]. Example: east (π/2) minus south (π)
        // gives 3π/2, and equal bearings give 2π.
        double b1 = bearingBetween(originLongitude, originLatitude, distLongitude1, distLatitude1);
        double b2 = bearingBetween(originLongitude, originLatitude, distLongitude2, distLatitude2);
        double diff;
        
        diff = b1 - b2;
        if (diff < 1e-10)
            diff += 2 * 3.14159265358979323846;

        return diff;
    }
    
    
    /**
     * Returns the distance in metres from the point to the nearest part of the polyline. It writes
     * the nearest point, the index of that segment's start vertex, the fraction along that segment
     * and the segment bearing in radians. The polyline needs at least one point.
     */
    public static double projectToPolyline(List<LatLng> polyline, double pplon, double pplat, Double[] segPPlon, Double[] segPPlat,
                            Integer[] segPPos, Double[] segPPQian, Double[] segPAz)
    {
        double distPt2PreRoad = 0, distPt2MidVertical = 0;
        int iMinDex = -1;
        
        // Large starting value, so the first tested segment always replaces it. If every segment
        // has zero length, it is returned unchanged and only the point outputs are written.
        double mindist = Integer.MAX_VALUE;
        
        boolean anglePreLess90 = false; //角a是否为锐角
        boolean angleNextLess90 = false;//角b是否为锐角

        Double[] result = new Double[1];
        Double[] result2 = new Double[1];
        Double[] result3 = new Double[1];
        
        result[0] = 0d;
        result2[0] = 0d;
        result3[0] = 0d;
        // Exact equality with the first vertex returns 0 at once; the index, fraction and point
        // are set, but the azimuth output is not written.
        if (polyline.get(0).longitude == pplon && polyline.get(0).latitude == pplat) {
            segPPlon[0] = pplon;
            segPPlat[0] = pplat;
            segPPos[0] = 0;
            segPPQian[0] = 0d;
            
            return 0;
        }
        double plon = pplon;
        double plat = pplat;
        double p2lon = polyline.get(0).longitude;
        double p2lat = polyline.get(0).latitude;
        double segLon, segLat, e1lon, e1lat, e2lon, e2lat;
        for (int i = 1; i < polyline.size(); i++) {
            e1lon = p2lon;
            e1lat = p2lat;
            e2lon = polyline.get(i).longitude;
            e2lat = polyline.get(i).latitude;

            
            double Re2=0,Re1=0;
            
            // 跳过长度为0的线段
            double ddistLineSegment = distanceAndAzimuth(e1lon, e1lat, e2lon, e2lat, result3);
            // Zero-length segments are skipped, since they have no direction and would divide by
            // zero below.
            if (ddistLineSegment <= 1e-10) {
                p2lon = e2lon;
                p2lat = e2lat;
                continue;
            }
            
            Re1 = distanceAndAzimuth(plon, plat, e1lon, e1lat, result);
            Re2 = distanceAndAzimuth(plon, plat, e2lon, e2lat, result2);
            
            // Angle at e2 between the directions to the point and to e1, folded into [0, π]. The
            // second call measures the angle at e1 the same way.
            double rPoint2Angle = angleDifference(plon, plat, e2lon, e2lat, e1lon, e1lat);
            if (rPoint2Angle > Math.PI) {
                rPoint2Angle = (2 * Math.PI) - rPoint2Angle;
            }
            // A right angle counts as acute, so a point exactly opposite an end vertex still
            // projects inside.
            anglePreLess90 = rPoint2Angle > (Math.PI / 2.0) ? false : true;
            
            rPoint2Angle = angleDifference(plon, plat, e1lon,  e1lat, e2lon, e2lat);
            if (rPoint2Angle > Math.PI) {
                rPoint2Angle = (2 * Math.PI) - rPoint2Angle;
            }
            angleNextLess90 = rPoint2Angle > (Math.PI / 2.0) ? false : true;
            
            //待处理的点的夹角在左右夹角都是锐角的情况
            if (anglePreLess90 && angleNextLess90) {
                // Heron's formula: the triangle's height over the segment is 2 × area / base.
                // Example: sides 3, 4 and base 5 give s = 6, area 6, height 2.4, and a foot 1.8
                // from e1, i.e. fraction 0.36.
                double triangle_half_circ = (Re2 + Re1 + ddistLineSegment) / 2; //周长的一半
                double s2 = triangle_half_circ*(triangle_half_circ-Re1) *
                (triangle_half_circ-Re2)*(triangle_half_circ-ddistLineSegment);
                
                // Rounding can make s2 zero or negative for a point on the segment's line; that
                // counts as distance 0.
                distPt2MidVertical = (double)((s2 > 0) ? ((double)(2 * Math.sqrt(s2) / ddistLineSegment)) : 0);
                if (distPt2MidVertical < mindist) {
                    distPt2PreRoad = (float)Math.sqrt(Re1*Re1 - distPt2MidVertical*distPt2MidVertical);
                    
                    // Interpolates the foot point linearly in degrees, using the metre fraction
                    // along the segment.
                    segLon = e1lon + (e2lon - e1lon) * (distPt2PreRoad / ddistLineSegment);
                    segLat = e1lat + (e2lat - e1lat) * (distPt2PreRoad / ddistLineSegment);
                    
                    mindist = distPt2MidVertical;
                    pplon = segLon;
                    pplat = segLat;
                    iMinDex = i - 1;
                }
            }
            else if (Re1 <= Re2) {
                //顶点更近
                if (Re1 < mindist) {
                    mindist = Re1;
                    distPt2PreRoad = 0;
                    
                    pplon = e1lon;
                    pplat = e1lat;
                    iMinDex = i - 1;
                }
            }
            else {
                //顶点更近
                if (Re2 < mindist) {
                    mindist = Re2;
                    distPt2PreRoad = ddistLineSegment;
                    
                    pplon = e2lon;
                    pplat = e2lat;
                    iMinDex = i - 1;
                }
            }
            
            // The next segment starts at this vertex, including after a skipped zero-length
            // segment.
            p2lon = polyline.get(i).longitude;
            p2lat = polyline.get(i).latitude;
        }
        
        double azimuth;
        double rDist;
        
        // 更新最近线段的方位角、索引以及投影点在线段上的比例
        if (iMinDex >= 0)
        {
            double lon1 = polyline.get(iMinDex).longitude;
            double lat1 = polyline.get(iMinDex).latitude;
            double lon2 = polyline.get(iMinDex + 1).longitude;
            double lat2 = polyline.get(iMinDex + 1).latitude;
            rDist = distanceAndAzimuth(lon1, lat1, lon2, lat2, null);
            if (Math.abs(lon1 - lon2) < 1e-10 && Math.abs(lat1 - lat2) < 1e-10) {
                azimuth = 0.0;
            } else {
                // The bearing here comes from raw degree differences, not from the metre-scaled
                // offsets that distanceAndAzimuth uses.
                azimuth = Math.atan2(lon2 - lon1, lat2 - lat1);
                if (azimuth < 1e-10) {
                    azimuth = 2 * Math.PI + azimuth;
                }
            }
            segPAz[0] = azimuth;
            segPPos[0] = iMinDex;
            // The fraction along the segment is 0 when the start vertex was nearest and 1 when the
            // end vertex was nearest.
            segPPQian[0] = (double)((double)(distPt2PreRoad) / rDist);
        }
        segPPlon[0] = pplon;
        segPPlat[0] = pplat;
        return mindist;
    }
    
    /**
     * Accepts the owning QHNavi but keeps no reference to it.
     */
    QHNaviHelper(QHNavi navi) {}
}
