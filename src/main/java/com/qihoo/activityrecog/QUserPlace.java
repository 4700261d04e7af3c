/*
 * Holds one detected user place: a place-type code, enter/exit status, confidence, timestamp,
 * optional Location and step count. Address, indoor scene and access-point data are stored as JSON
 * text, which the getters parse on each call, returning null when the text is empty or malformed.
 * It carries the same fields and parcel layout as QMotionActivity, but it adds setters for status
 * and time and getCategory returns kUserPlace. QFavoritePlace wraps it: addStayedTime moves its
 * time forward, and the time-range estimate depends on its type.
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

public class QUserPlace implements Parcelable, QDetectedResult {
    
    /**
     * Place and status codes are public static but not final, so they are not compile-time
     * constants and cannot serve as switch case labels; getPlaceTypeName takes their values when
     * it first builds its table.
     */
    public static int kPlaceUnknown = 0;
    
    public static int kPlaceParkedCar = 10;
    
    public static int kPlaceHome = 101;
    
    public static int kPlaceOffice = 102;

    public static int kPlaceSchool = 103;
    
    public static int kPlaceShopping = 104;

    public static int kPlaceHospital = 105;
    
    public static int kPlaceRailwayStation = 106;
    
    public static int kPlaceAirport = 107;
    
    public static int kPlaceHotel = 108;
    
    public static int kPlaceParkingLot = 109;
    
    public static int kPlaceSports = 110;
    
    public static int kPlaceAttraction = 111;
    
    public static int kPlaceRestaurant = 112;
    
    public static int kPlaceBusStation = 113;
    
    public static int kPlaceSubwayStation = 114;
    
    public static int kPlaceGasStation = 115;
    
    public static int kPlaceEntertainment = 116;
    
    public static int kPlaceMuseum = 117;
    
    public static int kPlaceGovernment = 118;
    
    public static int kPlaceSPA = 119;
    
    public static int kPlaceCarService = 120;
    
    public static int kPlaceBuilding = 121;
    
    public static int kPlaceBank = 122;
    
    public static int kPlaceAgency = 123;
    
    public static int kPlaceLogistics = 124;
    
    public static int kPlaceTelecom = 125;
    
    public static int kPlaceBus = 150;
    
    public static int kPlaceSubway = 151;
    
    public static int kPlaceTrain = 152;
    
    /**
     * Status codes; constructors leave kStatusUnkown, and only setStatus or unparceling changes
     * it.
     */
    public static int kStatusUnkown = 0;
    
    public static int kStatusEnter = 1;
    
    public static int kStatusExit = 2;
    
    private static  HashMap placeTypeNames;
    
    public static final Creator CREATOR = new UserPlaceCreator(); 

    private int type = kPlaceUnknown;
    
    private int confidence = 0;

    private int status = kStatusUnkown;

    private long time = 0;
    
    private Location location = null;
    
    private String addrJson;
    
    private String indoorLocation;
    
    private String indoorPoi;

    private String indoorSceneJson;
    
    private String categorizedAp;

    private long stepsNum = 0;
    
    /**
     * Text fields start empty so the parsing getters return null without parsing; status stays
     * unknown and stepsNum stays 0.
     */
    public QUserPlace(final int placeType, final int confidenceValue, final long timems, Location loc) {
        
        this.type = placeType;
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
     * The address and indoor strings are stored as given; the getters handle null the same way as
     * empty.
     */
    public QUserPlace(final int placeType, final int confidenceValue, final long timems, Location loc, 
            final String addrJSON, final String indoorLoc, final String indoorPoi) {
        
        this.type = placeType;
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
     * Reads in the exact order writeToParcel writes; categorizedAp is not in the parcel, so it is
     * null afterwards and getCategorizedAp returns null.
     */
    private QUserPlace(final Parcel parcel) {
        this.type = parcel.readInt();
        this.confidence = parcel.readInt();
        this.status = parcel.readInt();
        this.time = parcel.readLong();
        this.location = ((Location)parcel.readParcelable(Location.class.getClassLoader()));
        this.addrJson = parcel.readString();
        this.indoorLocation = parcel.readString();
        this.indoorPoi = parcel.readString();
        this.indoorSceneJson = parcel.readString();
        this.stepsNum = parcel.readLong();
    }

    /* Used by the parcel creator, which cannot reach the private constructor */
    QUserPlace(final Parcel parcel, final byte unused) {
        this(parcel);
    }
    
    /**
     * Lazily fills a shared table and reuses it. kPlaceUnknown has no entry, so 0 gives the
     * fallback Place, as does any unlisted code such as 999, while 102 gives Office.
     * kPlaceParkedCar maps to Parking, distinct from ParkingLot for kPlaceParkingLot.
     */
    public static String getPlaceTypeName(int type)
    {
        if (placeTypeNames == null)
        {
            placeTypeNames = new HashMap();
        }
        
        if (placeTypeNames.isEmpty())
        {
            placeTypeNames.put(kPlaceParkedCar, "Parking");
            placeTypeNames.put(kPlaceHome, "Home");
            placeTypeNames.put(kPlaceOffice, "Office");
            placeTypeNames.put(kPlaceSchool, "School");
            placeTypeNames.put(kPlaceShopping, "Shopping");
            placeTypeNames.put(kPlaceHospital, "Hospital");
            placeTypeNames.put(kPlaceRailwayStation, "RailwayStation");
            placeTypeNames.put(kPlaceAirport, "Airport");
            placeTypeNames.put(kPlaceHotel, "Hotel");
            placeTypeNames.put(kPlaceParkingLot, "ParkingLot");
            placeTypeNames.put(kPlaceSports, "Sports");
            placeTypeNames.put(kPlaceAttraction, "Attraction");
            placeTypeNames.put(kPlaceRestaurant, "Restaurant");
            placeTypeNames.put(kPlaceBusStation, "BusStation");
            placeTypeNames.put(kPlaceSubwayStation, "SubwayStation");
            placeTypeNames.put(kPlaceGasStation, "GasStation");
            placeTypeNames.put(kPlaceEntertainment, "Entertainment");
            placeTypeNames.put(kPlaceMuseum, "Museum");
            placeTypeNames.put(kPlaceGovernment, "Government");
            placeTypeNames.put(kPlaceSPA, "SPA");
            placeTypeNames.put(kPlaceCarService, "CarService");
            placeTypeNames.put(kPlaceBuilding, "Building");
            placeTypeNames.put(kPlaceBank, "Bank");
            placeTypeNames.put(kPlaceAgency, "Agency");
            placeTypeNames.put(kPlaceLogistics, "Logistics");
            placeTypeNames.put(kPlaceTelecom, "Telecom");
            placeTypeNames.put(kPlaceBus, "Bus");
            placeTypeNames.put(kPlaceSubway, "Subway");
            placeTypeNames.put(kPlaceTrain, "Train");
        }
        
        // The int type is autoboxed to Integer to match the stored keys.
        if (placeTypeNames.containsKey(type))
            return (String)placeTypeNames.get(type);

        return "Place";
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public String getAddrJSONString() {
        return addrJson;
    }
    
    /**
     * Parsed on every call; null or empty addrJson, or a JSONException that is printed and
     * swallowed, yields null, which QFavoritePlace.getName treats as having no address.
     */
    @Override
    public LocAddress getAddress() {
        LocAddress loc_addr = null;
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
     * Expects JSON array text; null, empty or malformed input gives null, not an empty list.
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
    public int getCategory() {
        return QDetectedResult.kUserPlace;
    }

    /**
     * QFavoritePlace.QPlaceComparator sorts favorites by this value.
     */
    @Override
    public int getConfidence()
    {
      return this.confidence;
    }


    @Override
    public String getIndoorLocation()
    {
      return this.indoorLocation;
    }

    @Override
    public String getIndoorPOI()
    {
      return this.indoorPoi;
    }
    
    /**
     * Same parse-on-call handling, reading indoorSceneJson as a JSON object.
     */
    @Override
    public IndoorScene getIndoorScene()
    {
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
    public Location getLocation()
    {
      return this.location;
    }
    
    @Override
    public int getStatus()
    {
      return this.status;
    }
    
    @Override
    public long getStepsNum()
    {
      return this.stepsNum;
    }

    @Override
    public long getTime()
    {
      return this.time;
    }

    @Override
    public int getType()
    {
        return this.type;
    }

    /**
     * Stores raw JSON text; it is only parsed, and parse failures only show up, when getAddress
     * runs.
     */
    public void setAddress(String str) {
        this.addrJson = str;
    }

    public void setCategorizedAp(String categorizedAps) {
        this.categorizedAp = categorizedAps;
    }
    
    public void setConfidence(final int confidenceValue) {
        this.confidence = confidenceValue;
    }

    public void setIndoorLocation(String indoorLOC) {
        this.indoorLocation = indoorLOC;
    }
    
    public void setIndoorPOI(String indoorPOI) {
        this.indoorPoi = indoorPOI;
    }
    
    public void setIndoorScene(String scene) {
        this.indoorSceneJson = scene;
    }
   
    public void setLocation(final Location loc) {
        this.location = loc;
    }
    
    /**
     * Meant for the kStatus codes, but any int is accepted and parceled.
     */
    public void setStatus(final int placeStatus) {
        this.status = placeStatus;
    }

    public void setStepsNum(final long steps) {
        this.stepsNum = steps;
    }

    /**
     * QFavoritePlace.addStayedTime calls this only with a later stay start, so through that path
     * the time only grows.
     */
    public void setTime(final long timems) {
        this.time = timems;
    }
    
    /**
     * The type changes how QFavoritePlace estimates times: kPlaceOffice merges stays on the same
     * day, and kPlaceHome moves the end of repeated overnight stays to the next day.
     */
    public void setType(final int placeType) {
        this.type = placeType;
    }

    /**
     * Wire order matches the private Parcel constructor and QMotionActivity's layout;
     * categorizedAp is left out, and a null location is written as a null entry that
     * readParcelable returns as null.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags)
    {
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
