/*
 * Holds one recognized motion activity: a type code, confidence, status, timestamp, optional
 * Location and step count. It also keeps address, indoor scene and access-point data as JSON text,
 * which the getters parse on each call into LocAddress, IndoorScene or an access-point list,
 * returning null on empty or malformed text. Constructors start unset text fields as empty
 * strings. Instances cross processes through writeToParcel and the private Parcel constructor,
 * which must list the same fields in the same order, and getCategory tags every instance as
 * kMotionActivity.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QMotionActivity implements Parcelable, QDetectedResult {

	/*
	 * Int used to indicate the type of the activity for an unknown activity.
	 */
	public static final int kActivityUnknown = 0;

	/*
	 * Int used to indicate that a user is still.
	 */
	public static final int kActivityStill = 1;

	/*
	 * Int used to indicate that a user is walking.
	 */
	public static final int kActivityWalking = 3;

	/*
	 * Int used to indicate that a user is running.
	 */
	public static final int kActivityRunning = 4;

	/*
	 * Int used to indicate that a user is bicycling.
	 */
	public static final int kActivityCycling = 5;

	/*
	 * Int used to indicate that a user is in an automobile.
	 */
	public static final int kActivityDriving = 6;
	
	public static final int kActivityAutoMotive = 7;

	/*
	 * Int used to indicate that a user in an un-determined activity.
	 */
	public static final int kActivityOther = 15;
	
	public static final int kActivityAsleep = 20;

	public static final int kActivityAwake = 21;
	
	/* Constant for Activities Name */
	private static HashMap activityNames;

	public static final Creator CREATOR = new MotionActivityCreator();

	/* type of the activity */
	private int type = kActivityUnknown;

	/* confidence of the activity */
	private int confidence = 0;

	/* status of the activity */
	private int status = 0;

	/* time of the activity, absolute time */
	private long time = 0;

	/* location of the activity */
	private Location location = null;
	
	/* Address describes the location*/
	private String addrJson;
	
	/* Indoor Location in the current scene */
	private String indoorLocation;
	
	/* Indoor POI in the current scene. */
	private String indoorPoi;

	/* Indoor scene information */
	private String indoorSceneJson;
	
	/* AP Categories Location in the current scene. */
	private String categorizedAp;
	
	/* Number of the steps */
	private long stepsNum = 0;
	

	/**
	 * Type stays kActivityUnknown, confidence 0 and location null, while time is read from the
	 * system clock at construction.
	 */
	public QMotionActivity() {
		this.addrJson = "";
		this.indoorLocation = "";
		this.indoorPoi = "";
		this.indoorSceneJson = "";
		this.categorizedAp = "";

		this.time = System.currentTimeMillis();
	}

	/**
	 * Location stays null and status stays 0.
	 */
	public QMotionActivity(final int activityType,
			final int confidenceValue, final long timems) {
		this.type = activityType;
		this.confidence = confidenceValue;
		this.time = timems;

		this.addrJson = "";
		this.indoorLocation = "";
		this.indoorPoi = "";
		this.indoorSceneJson = "";
		this.categorizedAp = "";
	}

	public QMotionActivity(final int activityType,
			final int confidenceValue, final long timems, final Location loc) {
		this.type = activityType;
		this.confidence = confidenceValue;
		this.time = timems;
		this.location = loc;

		this.addrJson = "";
		this.indoorLocation = "";
		this.indoorPoi = "";
		this.indoorSceneJson = "";
		this.categorizedAp = "";
	}

	/**
	 * The three strings are stored as given and may be null; the parsing getters treat null like
	 * empty.
	 */
	public QMotionActivity(final int activityType,
			final int confidenceValue, final long timems, final Location loc,
			final String addrJSON, final String indoorLoc,
			final String indoorPoi) {

		this.type = activityType;
		this.confidence = confidenceValue;
		this.time = timems;
		this.location = loc;
		this.addrJson = addrJSON;
		this.indoorLocation = indoorLoc;
		this.indoorPoi = indoorPoi;
		this.indoorSceneJson = "";
		this.categorizedAp = "";
	}

	/**
	 * Reads exactly what writeToParcel writes, in that order. categorizedAp is not in the parcel,
	 * so after unparceling it is null and getCategorizedAp returns null; readParcelable yields
	 * null when a null Location was written.
	 */
	private QMotionActivity(final Parcel parcel) {
		this.type = parcel.readInt();
		this.confidence = parcel.readInt();
		this.status = parcel.readInt();
		this.time = parcel.readLong();
		this.location = ((Location) parcel.readParcelable(Location.class
				.getClassLoader()));
		this.addrJson = parcel.readString();
		this.indoorLocation = parcel.readString();
		this.indoorPoi = parcel.readString();
		this.indoorSceneJson = parcel.readString();
		this.stepsNum = parcel.readLong();
	}

	/* Used by the parcel creator, which cannot reach the private constructor */
	QMotionActivity(final Parcel parcel, final byte unused) {
		this(parcel);
	}

	/**
	 * Copy Constructor
	 */
	public QMotionActivity(QMotionActivity activity) {
		type = activity.type;
		confidence = activity.confidence;
		status = activity.status;
		time = activity.time;
		location = activity.location;
		addrJson = activity.addrJson;
		indoorLocation = activity.indoorLocation;
		indoorPoi = activity.indoorPoi;
		indoorSceneJson = activity.indoorSceneJson;
		categorizedAp = activity.categorizedAp;
		stepsNum = activity.stepsNum;
	}

	/**
	 * @param activityType
	 * @return name of the user motion activity; "Unknown" for an unknown
	 *         activity type
	 */
	public static String getActivityName(int activityType) {

		// Builds the shared name table on first use and refills it if it is empty; later calls
		// reuse it. Codes without an entry, such as 2, fall through to Unknown.
		if (activityNames == null) {
			activityNames = new HashMap();
		}

		if (activityNames.isEmpty()) {
			activityNames.put(kActivityUnknown, "Unknown");
			activityNames.put(kActivityStill, "Still");
			activityNames.put(kActivityWalking, "Walking");
			activityNames.put(kActivityRunning, "Running");
			activityNames.put(kActivityCycling, "Cycling");
			activityNames.put(kActivityDriving, "Driving");
			activityNames.put(kActivityAutoMotive, "AutoMotive");
			activityNames.put(kActivityOther, "Other");
			activityNames.put(kActivityAsleep, "Asleep");
			activityNames.put(kActivityAwake, "Awake");
		}

		// The int key is autoboxed to Integer, matching the boxed keys stored above.
		if (activityNames.containsKey(activityType)) {
			return (String) activityNames.get(activityType);
		}

		return "Unknown";
	}
	
    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public int getCategory() {
        return QDetectedResult.kMotionActivity;
    }

	/**
	 * Instance form of the static lookup using the current type, e.g. type 5 gives Cycling.
	 */
	public String getActivityName() {

	    return getActivityName(this.type);
	}

	public String getAddrJSONString() {
		return addrJson;
	}

    @Override
	public LocAddress getAddress() {
		LocAddress loc_addr = null;
		// Parses addrJson on every call; null or empty text, or a JSONException (printed and
		// swallowed), gives null.
		if (addrJson != null && !addrJson.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(addrJson);
				loc_addr = LocAddress.parseJosn(jsonObject);
				
			} catch (JSONException e) {
				e.printStackTrace();						
			}
		}
		return loc_addr;
	}

	/**
	 * categorizedAp is expected to hold a JSON array; null, empty or malformed text gives null
	 * rather than an empty list.
	 */
	public ArrayList getCategorizedAp() {
		
		ArrayList aps = null;
		
		if (categorizedAp != null && !categorizedAp.isEmpty())
		{
			try {
				JSONArray jsonArray = new JSONArray(categorizedAp);
				aps = WifiApInfo.parseApList(jsonArray);
				
			} catch (JSONException e) {
				e.printStackTrace();						
			}
		}
		
		return aps;
	}

    @Override
	public int getConfidence() {
		return confidence;
	}

    @Override
	public String getIndoorLocation() {
		return indoorLocation;
	}

    @Override
	public String getIndoorPOI() {
		return indoorPoi;
	}

    /**
     * Same parse-on-call handling, with indoorSceneJson read as a JSON object.
     */
    @Override
	public IndoorScene getIndoorScene() {
		
		IndoorScene scene = null;
		
		if (indoorSceneJson != null && !indoorSceneJson.isEmpty())
		{
			try {
				JSONObject jsonObject = new JSONObject(indoorSceneJson);
				scene = IndoorScene.fromJson(jsonObject);
				
			} catch (JSONException e) {
				e.printStackTrace();						
			}
		}
		
		return scene;
	}

    @Override
	public Location getLocation() {
		return location;
	}

    @Override
	public int getStatus() {
		return status;
	}

    @Override
	public long getStepsNum() {
		return stepsNum;
	}

    @Override
	public long getTime() {
		return time;
	}

    @Override
	public int getType() {
		return type;
	}

	/**
	 * Takes raw JSON text that getAddress parses later; it is not validated here.
	 */
	public void setAddress(String str) {
		this.addrJson = str;
	}

	/**
	 * JSON array text, read later by getCategorizedAp.
	 */
	public void setCategorizedAp(String categorizedAps) {
		this.categorizedAp = categorizedAps;
	}

	public void setConfidence(int i) {
		this.confidence = i;
	}

	public void setIndoorLocation(String indoorLOC) {
		this.indoorLocation = indoorLOC;
	}

	public void setIndoorPOI(String indoorPOI) {
		this.indoorPoi = indoorPOI;
	}
	
	/**
	 * JSON object text, read later by getIndoorScene.
	 */
	public void setIndoorScene(String scene) {
		this.indoorSceneJson = scene;
	}

	public void setLocation(Location loc) {
		this.location = loc;
	}

	public void setStepsNum(long nums) {
		this.stepsNum = nums;
	}

	/**
	 * Any int is accepted; getActivityName maps codes that have no name to Unknown.
	 */
	public void setType(int activityType) {
		this.type = activityType;
	}

	/**
	 * Field order here is the wire format read by the private constructor, so adding a field means
	 * changing both together; categorizedAp is not written.
	 */
	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeInt(this.type);
		parcel.writeInt(this.confidence);
		parcel.writeInt(this.status);
		parcel.writeLong(this.time);
		parcel.writeParcelable(this.location, 0);
		parcel.writeString(this.addrJson);
		parcel.writeString(this.indoorLocation);
		parcel.writeString(this.indoorPoi);
		parcel.writeString(this.indoorSceneJson);
		parcel.writeLong(this.stepsNum);
	}
}
