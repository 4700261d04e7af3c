/*
 * Turns matched location fixes into transit guidance: it matches each fix to the route, derives
 * the distances, station counts and names for the matched walk, transit or driving leg, and sends
 * them and spoken prompts to a listener. startNavigation must run first; onLocationChanged then
 * drives a small state machine that routes, counts off-route fixes, and ends on arrival. The last
 * matched segment index is fed back as a hint to the next match. Per-leg prompt markers ensure
 * each prompt plays once for a given segment, item and kind.
 */
package com.norbelix.mobile.lbs.navi;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

final class QHTransitNavigation {
	/**
	 * Starts as kEnd, so onLocationChanged does nothing useful until startNavigation sets kStart
	 * and a route.
	 */
	private GuideState  state = GuideState.kEnd;
	/**
	 * Counts consecutive unmatched fixes while in kYawing; it is reset to 0 on each entry into
	 * that state.
	 */
	private int         yawCount = 0;

	private QHNavi         navi = null;
	private QHTransitRoute route = null;

	private IQTransitGuideListener guideListener = null;

	/**
	 * Last matched segment index, passed to the matcher as a hint; -1 means none yet, and it only
	 * changes when a match succeeds.
	 */
	private int         matchedSegPos = -1;
	/**
	 * Smallest distance to destination already reported to the listener; -1 means nothing
	 * reported, so the first guide info always goes out.
	 */
	private int         minDistToDestination = -1;

	/**
	 * Last-prompt markers compared with isSameAs so a prompt is not repeated for the same segment,
	 * item and kind; only transitPromptPos is cleared by startNavigation and stopNavigation.
	 */
	private PromptPos   walkPromptPos = new PromptPos();
	private PromptPos   walkEndPromptPos = new PromptPos();
	private PromptPos   transitPromptPos = new PromptPos();
	
	QHTransitNavigation(QHNavi _navi) {
		this.navi = _navi;
	}

	public final void setGuideListener(IQTransitGuideListener _listener) {
		this.guideListener = _listener;
	}
	
	public final void startNavigation(QHTransitRoute _route) {
		
		if (QHAppFactory.debug && _route == null) {
			Log.d("QHTransitNavigation", "route == null");
		}
		
		// All per-run state is reset before the first match so hints and prompt markers from an
		// earlier route do not leak in.
		this.route = _route;
		this.state = GuideState.kStart;
		this.yawCount = 0;
		this.matchedSegPos = -1;
		this.minDistToDestination = -1;
		this.transitPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);
		
		// The first fix is synthetic: the first point of the first walk polyline, else the first
		// transit item's departure station, else the route's own start.
		LatLng start = null;
		
		if(this.route == null){
			start = null;
		} else {
			List<QHTransitSegment> list = this.route.getSegmentList();
			if(list.size() > 0) {
				QHTransitSegment seg = list.get(0);
				QHTransitSegment.QHWalkItem walk = seg.getWalk();
				List<QHWalkSegment> wlist;
				List<LatLng> polyline;
				if (walk != null && (wlist = walk.getWalkRoute().getSegmentList()).size() > 0
						&& (polyline = wlist.get(0).getPolyline()).size() > 0) {
					start = polyline.get(0);
				} else {
					List<QHTransitItem> items = seg.getTransit();
					if (items.size() != 0) {
						QHTransitItem item = items.get(0);
						start = item.getDepartureStation().getStationPoint();
					} else {
						start = this.route.getStart();
					}
			    }
			} else {
				start = this.route.getStart();
			}
		}

		// Matched with azimuth and speed 0 and the -1 hint; unlike onLocationChanged, the
		// resulting segment index is not stored in matchedSegPos.
		QHTransitRouteMatch$QHMatchedResult result = QHNaviHelper.matchToTransitRoute(start, 0, 0, this.route, matchedSegPos);
		
		if (QHAppFactory.debug) {
			Log.d("QHTransitNavigation", "startNavigation");
		}
		
		// Runs the routing step at once, so the state can already move to kYawing or kArrival
		// before the first real fix arrives.
		onRouting(result);	
		
	}
	
	

	/**
	 * minDistToDestination and matchedSegPos are left as they are here; startNavigation resets
	 * them.
	 */
	public final void stopNavigation() {
		this.route = null;
		this.state = GuideState.kEnd;
		this.yawCount = 0;
		this.transitPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);
	}

	public final void onLocationChanged(LatLng point, float rawAzimuth, float speed){
		if (route == null) return;
		
		QHTransitRouteMatch$QHMatchedResult result = QHNaviHelper.matchToTransitRoute(point, rawAzimuth, speed, route, matchedSegPos);
		
		// A failed match keeps the previous hint rather than clearing it.
		if (result != null) {
			matchedSegPos = result.segPos;
		}
		
		switch (state) {
		case kEnd:
			break;
			
		// The transitions out of kStart, kYawing and kYawed only change state; guide info for the
		// matched fix is computed on the next update.
		case kStart:
			if (result != null) {
				state = GuideState.kRouting;
			} else {
				state = GuideState.kYawing;
				yawCount = 0;
			}
			break;
			
		case kRouting:
			onRouting(result);
			break;
			
		case kYawing:
			if (result != null) {
				state = GuideState.kRouting;
			} else {
				// Post-increment: with yawCount at 0 on entry, the comparison first holds on the
				// 32nd consecutive unmatched fix, which moves the state to kYawed.
				if (yawCount++ > 30) {
					state = GuideState.kYawed;
				}
				if (guideListener != null) {
					guideListener.onTransitYawing(point, rawAzimuth);
				}
			}
			break;
			
		case kYawed:
			if (result != null) {
				state = GuideState.kRouting;
			} else {
				if (guideListener != null) {
					guideListener.onTransitYawing(point, rawAzimuth);
				}
			}
			break;
			
		// kArrival is set inside onRouting, so the arrival prompt and callback fire on the fix
		// after the one that came within 35 m.
		case kArrival:
			playText("到达目的地");
			state = GuideState.kEnd;
			if (guideListener != null) {
				guideListener.onTransitArrivedDest();
			}
			break;
		}
	
	}

	enum GuideState {
		kStart,
		kRouting,
		kYawing,
		kYawed,
		kArrival,
		kEnd
	}

	/**
	 * Identifies one prompt occurrence by segment index, item index and prompt kind.
	 */
	static final class PromptPos {
		public enum PromptType {
			kUnkown,
			kWalkStart,
			kWalkEnd,
			kTransitNear,
			kTransitArrival
		}
		
		private int       segPos = -1;
		private int       segItem = -1;
		private PromptType type = PromptType.kUnkown;

		public PromptPos() {
			super();
		}

		public PromptPos(int _segPos, int _segItem, PromptType _type) {
			super();
			set(_segPos, _segItem, _type);
		} 
		
		public final void set(int _segPos, int _segItem, PromptType _type) {
			this.segPos = _segPos;
			this.segItem = _segItem;
			this.type = _type;
		}
		
		/**
		 * Equal only when all three fields match; a different item or kind on the same segment
		 * counts as a new prompt.
		 */
		public final boolean isSameAs(PromptPos _another) {
			return (this.segPos == _another.segPos &&
					this.segItem == _another.segItem &&
					this.type == _another.type);
		}

	}
	
	/**
	 * A null match switches to kYawing; otherwise it fills a guide info for the matched leg type,
	 * may play prompts, checks arrival, and reports the info only when the destination is not
	 * farther than the best distance reported so far.
	 */
	private void onRouting(QHTransitRouteMatch$QHMatchedResult result){
		if (QHAppFactory.debug) {
			Log.d("QHTransitNavigation", "onRouting");
		}
		
		if (result == null) {
			state = GuideState.kYawing;
			yawCount = 0;
			if (QHAppFactory.debug) {
				Log.d("QHTransitNavigation", "matchedResult == null");
			}
		} else {
            
            QHTransitGuideInfo guideInfo = new QHTransitGuideInfo();
			
			guideInfo.longitude = result.longitude;
			guideInfo.latitude = result.latitude;
			guideInfo.azimuth = result.azimuth;
			
			if(result.segType == QHTransitRouteMatch$QHMatchedResult.kStepTypeWalk){
				guideInfo.segmentType = QHTransitRouteMatch$QHMatchedResult.kStepTypeWalk;
				
				// For walk legs the item index selects a sub-segment of this segment's walk route.
				QHTransitSegment seg = route.getSegmentList().get(result.segPos);
				if (seg != null) {
					List<QHWalkSegment> segList = seg.getWalk().getWalkRoute().getSegmentList();
					List<LatLng> lineStr = segList.get(result.segItem).getPolyline();
					
					Double[] fromLon = new Double[]{0.0};
					Double[] fromLat = new Double[]{0.0};
					calcProjectedDistances(result, lineStr, fromLon, fromLat);
					
					// Remaining length of the current walk sub-segment, then the full lengths of
					// the later sub-segments: together the walk still to go.
					guideInfo.distToAction = (int)(double)fromLat[0];
						
					for(int i = result.segItem + 1; i < segList.size(); i++){
						QHWalkSegment sgm = segList.get(i);
						guideInfo.distToAction = (int)(guideInfo.distToAction + sgm.getDistance());
					}
					
					guideInfo.distToDestination = guideInfo.distToAction;
					
					// Only the first transit item of the segment is counted: its distance, plus
					// one station for its arrival and one for each pass station.
					if (seg.getTransit().size() > 0) {
						QHTransitItem trans = seg.getTransit().get(0);
						guideInfo.distToDestination = (int)(guideInfo.distToDestination + trans.getDistance());
						guideInfo.stationsToDestination = guideInfo.stationsToDestination + 1 + trans.getPassStations().size();
					}
					
					guideInfo.distToDestination += distanceFrom(result.segPos + 1);
					guideInfo.stationsToDestination += stationsFrom(result.segPos + 1);
					

					if (seg.getTransit().size() > 0) {
						QHTransitItem trans = seg.getTransit().get(0);
						// While walking, the place being walked to is the departure station of the
						// boarding item, even though the variable is named arrivalStation.
						QHTransitStation arrivalStation = trans.getDepartureStation();
						guideInfo.arrivalName = arrivalStation.getStationName();
						guideInfo.arrivalPos = arrivalStation.getStationPoint();
						
						guideInfo.transitName = buildTransitName(seg);
						
						// Within 30 m of the boarding station the boarding prompt plays once per
						// segment and item.
						if (guideInfo.distToAction < 30) {
							if (!walkEndPromptPos.isSameAs(new PromptPos(result.segPos, 
									result.segItem, PromptPos.PromptType.kWalkEnd))) {
								StringBuilder builder = new StringBuilder("乘坐");
								builder.append(buildTransitName(seg))
								.append("到")
								.append(trans.getArrivalStation().getStationName())
								.append(",请准备上车");
								playText(builder.toString());
								walkEndPromptPos.set(result.segPos, result.segItem, PromptPos.PromptType.kWalkEnd);
							}
						}
					} else if (result.segPos == (route.getSegmentList().size() - 1)) {
						guideInfo.arrivalName = "目的地";
					}
					
					
					// Fires near the start of the walk: walk route length minus the distance still
					// to walk is the part already walked, e.g. 400 - 380 = 20 m, which is under
					// 30.
					if ((seg.getWalk().getWalkRoute().getDistance() - guideInfo.distToAction) < 30) {
						if (!walkPromptPos.isSameAs(new PromptPos(result.segPos, 
								result.segItem, PromptPos.PromptType.kWalkStart))) {
							
							int length = guideInfo.distToAction;
							String dist = "";
							// Under 1000 m the distance is spoken in metres; otherwise kilometres
							// with one truncated decimal, dropped when zero: 2350 gives 2.3, 2050
							// gives 2.
							if (length < 1000) {
								dist = length + "米";
							} else {
								if((length % 1000 / 100) != 0){
									dist = (length / 1000) + "." + (length % 1000 / 100) + "公里";
								} else {
									dist = (length / 1000) + "公里";
								}
							}
							
							
							StringBuilder builder = new StringBuilder("步行");
							builder.append(dist)
							.append("到达")
							.append(guideInfo.arrivalName);
							playText(builder.toString());
							walkPromptPos.set(result.segPos, result.segItem, PromptPos.PromptType.kWalkStart);
						}
					}
					
					
				}
			} else if(result.segType == QHTransitRouteMatch$QHMatchedResult.kStepTypeTransit){
				guideInfo.segmentType = QHTransitRouteMatch$QHMatchedResult.kStepTypeTransit;
				
				QHTransitSegment seg = route.getSegmentList().get(result.segPos);
				if (seg != null) {
					// For transit legs the item index selects the transit item within the segment.
					QHTransitItem trans = seg.getTransit().get(result.segItem);
					QHTransitStation arrivalStation = trans.getArrivalStation();
					
					List<LatLng> lineStr = trans.getPolyline();
					Double[] fromLon = new Double[]{0.0};
					Double[] fromLat = new Double[]{0.0};
					
					calcProjectedDistances(result, lineStr, fromLon, fromLat);
					
					guideInfo.distToAction = (int)(double)fromLat[0];
				
					guideInfo.distToDestination = guideInfo.distToAction;
					// Only later segments are added, so other transit items of this segment are
					// not counted here.
					guideInfo.distToDestination += distanceFrom(result.segPos + 1);
					
					
					// findNextStation also caches pass-station distances that countStationsAhead
					// reads, so it must run first.
					QHTransitStation nextStation = findNextStation(guideInfo.distToAction, trans);
					if (nextStation != null) {
						guideInfo.nextStation = nextStation.getStationName();
						guideInfo.nextStationPos = nextStation.getStationPoint();
					} else if (guideInfo.distToAction < 100) {
						guideInfo.nextStation = arrivalStation.getStationName();
						guideInfo.nextStationPos = arrivalStation.getStationPoint();
					}
					
					guideInfo.stationsToAction = countStationsAhead(guideInfo.distToAction, trans);
					guideInfo.stationsToDestination = guideInfo.stationsToAction + stationsFrom(result.segPos + 1);
			
					guideInfo.transitName = buildTransitName(seg);
					guideInfo.arrivalName = arrivalStation.getStationName();
					guideInfo.arrivalPos = arrivalStation.getStationPoint();
					
					
					// Two bands under 500 m, each with its own prompt kind, so the same text can
					// play once on entering each band.
					if (guideInfo.distToAction < 100) {
						if (!transitPromptPos.isSameAs(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kTransitArrival))) {
							StringBuilder builder = new StringBuilder("即将到达");
							builder.append(guideInfo.arrivalName)
							.append("，请准备下车");
							playText(builder.toString());
							transitPromptPos.set(result.segPos, result.segItem, PromptPos.PromptType.kTransitArrival);
						}
					} else if (guideInfo.distToAction < 500) {
						if (!transitPromptPos.isSameAs(new PromptPos(result.segPos, result.segItem, PromptPos.PromptType.kTransitNear))) {
							StringBuilder builder = new StringBuilder("即将到达");
							builder.append(guideInfo.arrivalName)
							.append("，请准备下车");
							playText(builder.toString());
							transitPromptPos.set(result.segPos, result.segItem, PromptPos.PromptType.kTransitNear);
						}
					}

				}
			} else if(result.segType == QHTransitRouteMatch$QHMatchedResult.kStepTypeDrive){
				fillDrivingGuideInfo(result, guideInfo);
			}
			
			// Checked for every leg type; under 35 m to the destination the next fix is treated as
			// arrival.
			if (guideInfo.distToDestination < 35) {
				state = GuideState.kArrival;
			}

			// Non-increasing distances are reported, including equal ones; a fix farther than the
			// best so far is silently dropped.
			if (guideInfo.distToDestination <= minDistToDestination || minDistToDestination == -1) {
				minDistToDestination = guideInfo.distToDestination;
				if (guideListener != null) {
					if (QHAppFactory.debug) {
						Log.d("QHTransitNavigation", "onTransitGuideInfoChanged");
					}
					guideListener.onTransitGuideInfoChanged(guideInfo);
				}
			}
		}
	}

	/**
	 * Driving counterpart of the walk branch: the distance left on the driving sub-segments, plus
	 * the segment's first transit item and later segments, with no station counts and no prompts.
	 */
	private void fillDrivingGuideInfo(QHTransitRouteMatch$QHMatchedResult _result, QHTransitGuideInfo _guideInfo) {
		_guideInfo.segmentType = QHTransitRouteMatch$QHMatchedResult.kStepTypeDrive;
		
		QHTransitSegment seg = route.getSegmentList().get(_result.segPos);
		if (seg != null) {
			List<QHDrivingSegment> segList = seg.getDrivingItem().getDrivingRoute().getSegmentList();
			List<LatLng> lineStr = segList.get(_result.segItem).getPolyline();
			Double[] fromLon = new Double[]{0.0};
			Double[] fromLat = new Double[]{0.0};
			
			calcProjectedDistances(_result, lineStr, fromLon, fromLat);
			
			_guideInfo.distToAction = (int) fromLat[0].doubleValue();
				
			for(int i = _result.segItem + 1; i < segList.size(); i++){
				QHDrivingSegment sgm = segList.get(i);
				 _guideInfo.distToAction = (int)(_guideInfo.distToAction + sgm.getDistance());
			}
				
			_guideInfo.distToDestination = _guideInfo.distToAction;
			if (seg.getTransit().size() > 0) {
				QHTransitItem trans = seg.getTransit().get(0);
				_guideInfo.distToDestination = (int)(_guideInfo.distToDestination + trans.getDistance());
			}
			
			_guideInfo.distToDestination += distanceFrom(_result.segPos + 1);
			
			if (seg.getTransit().size() > 0) {
				QHTransitItem trans = seg.getTransit().get(0);
				_guideInfo.arrivalName = trans.getDepartureStation().getStationName();
			} else if (_result.segPos == (route.getSegmentList().size() - 1)) {
				_guideInfo.arrivalName = "目的地";
			}
		}
	}
	
	private void playText(String _string) {
		// Nothing is spoken without both a navi and a listener.
		if (navi == null || guideListener == null) return;
		
		guideListener.onTransitPlayText(_string);
	}
	
	private QHTransitStation findNextStation(int _distToAction, QHTransitItem _transItem) {
		QHTransitStation departStat = _transItem.getDepartureStation();
		// The departure station is given the whole item distance as its distance to the stop.
		departStat.setDistanceToArrival(_transItem.getDistance());
		
		List<QHTransitStation> stations = _transItem.getPassStations();
		// Lazily compute each pass station's remaining distance by projecting it onto the line
		for (QHTransitStation station : stations) {
			// A stored distance of 0 means not yet computed, so each pass station is projected on
			// the item's polyline until it gets a non-zero value.
			if (station.getDistanceToArrival() == 0) {
				List<LatLng> lineStr = _transItem.getPolyline();
				Double[] fromLon = new Double[]{0.0};
				Double[] fromLat = new Double[]{0.0};
				Integer[] prjPos = new Integer[]{0};
				Double[] prjParam = new Double[]{0.0};
				Double[] azimuth = new Double[]{0.0};

				double dist = QHNaviHelper.projectToPolyline(lineStr, station.getStationPoint().longitude, station.getStationPoint().latitude,
						fromLon, fromLat, prjPos, prjParam, azimuth);
				// Only stations within 30 m of the line get a distance; farther ones keep 0 and
				// are skipped by both station searches.
				if (dist < 30) {
					QHTransitRouteMatch$QHMatchedResult result = new QHTransitRouteMatch$QHMatchedResult();
					result.longitude = fromLon[0];
					result.latitude = fromLat[0];
					result.azimuth = azimuth[0];
					result.prjPos = prjPos[0];
					result.prjParam = prjParam[0];
					fromLon = new Double[]{0.0};
					fromLat = new Double[]{0.0};
					calcProjectedDistances(result, lineStr, fromLon, fromLat);
					station.setDistanceToArrival((int)(double)fromLat[0]);
				}
			}
		}
		
		// Returns the first station in list order whose distance to the stop is less than the
		// distance left, e.g. with 1500 left and stations at 2000, 1200 and 400 it returns the
		// 1200 one.
		for (QHTransitStation station : stations) {
			double dist = station.getDistanceToArrival();
			if (dist != 0 && _distToAction > dist) {
				return station;
			}
		}
		
		// When no pass station qualifies, the arrival station is next as long as the last pass
		// station's distance is at least the distance left and that distance is positive.
		if (stations.size() > 0) {
			QHTransitStation station = stations.get(stations.size() - 1);
			if (_distToAction > 0 && _distToAction <= station.getDistanceToArrival()) {
				return _transItem.getArrivalStation();
			}
		}
		return null;
	}
	
	/**
	 * Counts pass stations still ahead by the cached distances, plus one for the stop itself; with
	 * 1500 left and stations at 2000, 1200 and 400 the result is 3.
	 */
	private static int countStationsAhead(int _distToAction, QHTransitItem _transItem) {
		int counter = 0;
		List<QHTransitStation> stations = _transItem.getPassStations();
		for (QHTransitStation station : stations) {
			double dist = station.getDistanceToArrival();
			if (dist != 0 && _distToAction > dist) {
				counter++;
			}
		}
		return counter + 1;
	}
	
	/**
	 * Each segment from the given index adds its first transit item's pass stations plus one for
	 * its stop; an index past the end gives 0.
	 */
	private int stationsFrom(int _segPos) {
		int counter = 0;	
		
		for (int i = _segPos; i < route.getSegmentList().size(); i++) {
			QHTransitSegment seg = route.getSegmentList().get(i);
			if (seg.getTransit().size() > 0) {
				counter += seg.getTransit().get(0).getPassStations().size() + 1;
			}
		}
		
		return counter;	
	}

	private static String buildTransitName(QHTransitSegment _seg) {
		String string = "";
		for (QHTransitItem trans : _seg.getTransit()) {
			String name = trans.getName();
			int rightBrkt = name.indexOf('(');
			if (rightBrkt != -1) {
				name = name.substring(0, rightBrkt);
			}

			if (!string.isEmpty()) {
				string += "/";
			}
			string += name;
		}

		return string;	
	}
	
	/**
	 * Sums, for each segment from the given index, the driving route, the walk route and the first
	 * transit item; an index past the end gives 0.
	 */
	private int distanceFrom(int _segPos) {
		int distance = 0;

		for (int i = _segPos; i < route.getSegmentList().size(); i++) {
			QHTransitSegment seg = route.getSegmentList().get(i);

			if (seg.getDrivingItem() != null) {
				distance += seg.getDrivingItem().getDrivingRoute().getDistance();
			}
			if (seg.getWalk() != null) {
				distance += seg.getWalk().getWalkRoute().getDistance();
			}

			if (seg.getTransit().size() > 0) {
				QHTransitItem trans = seg.getTransit().get(0);
				distance += trans.getDistance();
			}
		}

		return distance;
	}
	
	
	// Splits the line length at the projected point: [0] travelled so far, [1] remaining.
	private static void calcProjectedDistances(QHTransitRouteMatch$QHMatchedResult result, List<LatLng> lineStr, Double[] fromLon, Double[] fromLat){
		double total = 0.0;
		double part = 0.0;
		for (int i = 0; i < lineStr.size() - 1; ++i) {
			LatLng slp = lineStr.get(i);
			LatLng elp = lineStr.get(i + 1);

			double distance = QHNaviHelper.distanceAndAzimuth(slp.longitude, slp.latitude,
					elp.longitude, elp.latitude, null);

			// Segments before prjPos count in full and segment prjPos counts by the fraction
			// prjParam: lengths 100, 200 and 50 with prjPos 1 and prjParam 0.25 give 150 travelled
			// and 200 remaining.
			if (i < result.prjPos) {
				part += distance;
			} else if (i == result.prjPos) {
				part += result.prjParam * distance;
			}

			total += distance;
		}
		
		// When the travelled part reaches the total, everything counts as travelled and 0 remains;
		// a line with fewer than two points gives 0 for both.
		if (total > part) {
			fromLon[0] = part;
			fromLat[0] = total - part;
		} else {
			fromLon[0] = total;
			fromLat[0] = 0.0;
		}
	}
}
