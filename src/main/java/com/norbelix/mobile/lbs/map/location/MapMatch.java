/*
 * Asks a map-matching web service to snap a device Location to a matched point and reports the
 * result through a listener. Each match call starts a new thread. That thread builds the query
 * URL, fetches the body with QHAppFactory.readEntireBinary, parses the JSON and calls onCompleted
 * from the same background thread. The error code is 1 if the request threw, 2 if there was no
 * usable response, 3 if parsing or the success callback threw, and 0 otherwise.
 */
package com.norbelix.mobile.lbs.map.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMatch {
	
	private MapMatchListener listener;
	/**
	 * Public and static, so it can be replaced process-wide; it ends in "?" because request
	 * appends the parameters directly after QHAppFactory.onServer(host).
	 */
	public static String host = "https://testapi.maps.example/map_matching?";
    private static String logTag = "MapMatch";

	public MapMatch(Context context, MapMatchListener listener) {
		context.getApplicationContext();
		this.listener = listener;
	}
	
	public void match(final Location location){
		// -1 means no range, because request adds &range only for values above 0.
		match(location, -1);
	}

	public void match(final Location location, final int max_range){
		// Callbacks run on this worker thread, not on the caller's thread; callers that update UI
		// must switch threads themselves.
		new Thread(){
            @Override
			public void run(){
                String response;
                try{
                    response = request(location, max_range);
                } catch (Throwable throwable){
                    try{
                    	throwable.printStackTrace();
                    	listener.onCompleted(null, 1);
                    } catch(Throwable throwable1){
                    	throwable1.printStackTrace();
                    }
                    return;
                }
                if(response == null){
                    try{
                		// Code 2 covers both a null body and a status other than 200.
                		listener.onCompleted(null, 2);
                    } catch(Throwable throwable){
                    	throwable.printStackTrace();
                    }
                }else{
                    try{
                    	LatLng latLng = parse(response);
                        // parse returns null on a bad status, a bad format or a JSON error, so
                        // code 0 can arrive with a null point. If onCompleted itself throws, the
                        // catch below reports again with code 3.
                        listener.onCompleted(latLng, 0);
                    } catch (Throwable throwable){
                        try{
                        	throwable.printStackTrace();
                        	listener.onCompleted(null, 3);
                        } catch(Throwable throwable1){
                        	throwable1.printStackTrace();
                        }
                    }
                }
            }
        }.start();
	}
	
	private String request(Location location, int range){
		String response = null;
		StringBuilder builder = new StringBuilder(QHAppFactory.onServer(host));
		// Longitude comes first, then latitude, e.g. "position=116.4,39.9".
		builder.append("position=").append(location.getLongitude()).append(",").append(location.getLatitude());
		// Location time is in milliseconds and is sent as whole seconds, e.g. 12345678 becomes
		// 12345.
		builder.append("&time_stamp=").append(location.getTime()/1000);
		builder.append("&ud=").append(QHAppFactory.getUserId());
		if(range > 0){
			builder.append("&range=").append(range);
		}
		if(location.hasBearing()){
			builder.append("&direction=").append(location.getBearing());
		}
		if(location.hasSpeed()){
			builder.append("&velocity=").append(location.getSpeed());
		}
		String url = builder.toString();
		// A one-element array lets readEntireBinary pass back the HTTP status code.
		int[] responseCode = new int[1];
        byte[] data = QHAppFactory.readEntireBinary(responseCode, url, true);
        if(data==null){
            Log.d(logTag,"response data is null");
        }else{
        	if (responseCode[0] != 200){
        		Log.d(logTag,"status is " + responseCode[0]);
            }else{
            	// Decoded with the platform default charset.
            	response = new String(data);
            }
        }
        return response;
	}
	
	private LatLng parse(String jsonStr){
		LatLng matched = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optInt gives 0 when the key is missing, so a missing status counts as failure.
			int status = jsonObject.optInt("status");
			if (status != 1){
				Log.d(logTag,"status is " + status);
			}else{
				// optString gives an empty string for a missing key; splitting that yields one
				// part, which fails the two-part check below.
				String match_point = jsonObject.optString("match_point");
				if(match_point == null){
					Log.d(logTag,"match_point is null");
				}else{
					String[] match_points = match_point.split(",");
					if(match_points.length != 2){
						Log.d(logTag,"match_point format error");
					}else{
						// Example: "116.40,39.91" gives LatLng(39.91, 116.40). A
						// NumberFormatException is not caught here, so it reaches match and
						// becomes code 3.
						double lon = Double.valueOf(match_points[0]);
						double lat = Double.valueOf(match_points[1]);
						matched = new LatLng(lat, lon);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return matched;
	}

	public static interface MapMatchListener {

		public abstract void onCompleted(LatLng latLng, int errorCode);
	}
}
