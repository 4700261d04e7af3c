/*
 * Maps a search service's JSON response onto plain Java objects by reflection, keyed by field
 * names. SearchResult.parse stores the root object, stops early on an error code, then passes
 * itself to setAll, which walks every field of the target class and its superclasses, reads the
 * matching key, and recurses through parseObj and parseList for nested objects and arrays, using
 * the lazily built typeMapping table to choose the class for each key. Each nested entity runs the
 * same setAll in its own parse, and some then derive extra fields such as coordinates or shape
 * arrays. FieldAnnot lets a field be skipped or read from another key, and toStr renders any of
 * these objects by a similar field walk.
 */
package com.norbelix.mobile.lbs.search;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchResult {

	private static final String tag = "SearchResult";

	/**
	 * Read at runtime by setAll: ignore keeps a field out of JSON binding, and a non-empty alias
	 * names the key tried first, falling back to the field name when the payload lacks that key.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface FieldAnnot {
		boolean ignore() default false;

		String alias() default "";
	}

	/**
	 * Base for the bound types: parse fills the public fields by reflection and then keeps the raw
	 * object, so accessors can read keys that have no field. Mapped subclasses need a no-argument
	 * constructor because parseObj and parseList create them with newInstance.
	 */
	static class JsonEntity {
		public JSONObject json;

		/**
		 * src is passed unchanged down to every nested entity; among the classes here only SubPoi
		 * and its subclass PoiInfo branch on it.
		 */
		public void parse(JSONObject json, int src) {
			SearchResult.setAll(this, json, src);
			this.json = json;
		}

		/**
		 * Returns null before parse or when parse got a null object; otherwise a missing key gives
		 * the empty string, as optString does.
		 */
		public String get(String key) {
			return json == null ? null : json.optString(key);
		}

		public String toString() {
			return SearchResult.toStr(this);
		}
	}

	public static class TypeChild extends JsonEntity {
		public String name = "";
		public List<SubPoi> children;
	}

	public static class QueryParse extends JsonEntity {
		public boolean single;
		public String engine_type_path = "";
		public String movie_id = "";
		public String mode = "";
		public int engine_type;
		public int query_type;
		public String brand = "";
		public String sortDefaultType = "";
		public String keyword = "";
		public int isNewCat;
		public int near;
		public String type = "";

		public QueryParse() {
		}
	}

	/**
	 * Bound from the top-level "content" key; SearchResult.parse also reads its query_parse object
	 * directly to decide is_rich.
	 */
	public static class Content extends JsonEntity {
		public int fold;
		public QueryParse query_parse;
		public int zoom;
		public String bounds = "";
		public String region_id = "";

		public Content() {
		}
	}

	public static class UserReviewTags extends JsonEntity {
		public String tag = "";
		public int count;

		public UserReviewTags() {
		}
	}

	public static class UserReview extends JsonEntity {
		public String content = "";
		/**
		 * Stays -1 when the payload has no usable rate key, since setAll skips absent and
		 * JSON-null keys.
		 */
		public int rate = -1;
		public String user = "";
		public String time = "";

		public UserReview() {
		}
	}

	public static class ESFInfo extends JsonEntity {
		public int rooms_count;
		/**
		 * Bound as strings because "prices" has no typeMapping entry: parseList stores each
		 * element through optString, so an array element arrives as its JSON text, which
		 * getLatestPrice parses again.
		 */
		public List<String> prices;

		/**
		 * Only the last entry counts, and only when it parses as a three-element array; for
		 * example a last entry "[1,250,3]" yields 250. An empty or null list, a malformed entry or
		 * any other length gives 0.
		 */
		public int getLatestPrice() {
			if (prices != null && prices.size() > 0) {
				String p = prices.get(prices.size() - 1);
				try {
					JSONArray priceJson = new JSONArray(p);
					if (priceJson.length() == 3)
						return priceJson.getInt(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
	}

	public static class Cond extends JsonEntity {
		public int widely = 0;
		public String rich_type = "";
		/**
		 * Bound from the "class" key, which cannot be a Java field name.
		 */
		@FieldAnnot(alias = "class")
		public String clazz = "";

		public Cond() {
		}
	}

	public static class Detail extends JsonEntity {
		public String id = "";
		public String has_deal = "";
		public String photo_url = "";
		public String s_photo_url = "";
		public List<UserReviewTags> review_tags;
		public List<UserReview> reviews;
		public String review_count = "";
		public String has_nowait = "";
		public String level = "";
		public String guide_url = "";
		public String book_list_url = "";
		public List<String> card_offers;
		public List<String> category;
		public ESFInfo esf;
		public String online_seat = "";
		public String hotel_star = "";
		public String rooms_can_book = "";
		public String hospital_register_url = "";

		/**
		 * Reads the raw object, so parse must have run first; before that json is null and this
		 * call throws.
		 */
		public boolean hasBusInfo() {
			JSONArray infos = json.optJSONArray("bus_info");
			return infos != null && infos.length() != 0;
		}

		/**
		 * First tries a movies value that is a Map holding a "values" list whose first element
		 * wraps a "nameValuePairs" map; a Double seat count is truncated, and any cast or lookup
		 * failure is swallowed so control falls through. The second path reads online_seat from
		 * the first object of a movies array, and every other shape gives 0. Like hasBusInfo, it
		 * needs parse to have run.
		 */
		public int movies_online_seat() {
			Object movieInfo = json.opt("movies");
			if (movieInfo != null && movieInfo instanceof Map) {
				try {
					Map<?, ?> map = (Map<?, ?>) movieInfo;
					List<?> values = (List<?>) map.get("values");
					Map<?, ?> nmap = (Map<?, ?>) values.get(0);
					nmap = (Map<?, ?>) nmap.get("nameValuePairs");
					Object ols = nmap.get("online_seat");
					if (ols instanceof Double) {
						return (int) ((Double) ols).doubleValue();
					} else {
						return ((Integer) ols).intValue();
					}
				} catch (Exception e) {
				}
			}
			JSONArray movies = json.optJSONArray("movies");
			if (movies != null && movies.length() != 0) {
				JSONObject mo = movies.optJSONObject(0);
				if (mo != null && mo.length() != 0) {
					return mo.optInt("online_seat");
				}
			}
			return 0;
		}

		@Override
		public void parse(JSONObject json, int src) {
			super.parse(json, src);
		}

		public Detail() {
		}
	}

	public static class SubPoi extends JsonEntity {
		/**
		 * With the alias, a payload carrying both pguid and pid binds pguid; the pid key is read
		 * only when pguid is absent.
		 */
		@FieldAnnot(alias = "pguid")
		public String pid = "";
		public String name = "";
		public double x = 0;
		public double y = 0;
		public String address = "";
		@FieldAnnot(alias = "adcode")
		public int adminCode = 0;
		@FieldAnnot(alias = "citycode")
		public int cityCode = 0;
		@FieldAnnot(alias = "tel")
		public String telephone = "";
		public String type = "";
		public String cat_new = "";
		public String cat_new_name = "";
		public float rank = 0;

		public String pguid() {
			return pid;
		}

		public int adcode() {
			return adminCode;
		}

		public String tel() {
			return telephone;
		}

		/**
		 * src 1 selects another payload layout: setAll first binds the common keys, then this
		 * block fills the id, position and category from that layout's own key names.
		 */
		@Override
		public void parse(JSONObject json, int src) {
			super.parse(json, src);
			if (src == 1) {
				// pid starts as "" and setAll never assigns null, so this md5 fallback runs
				// when no pguid or pid was bound.
				if (pid == null || pid.length() == 0) {
					pid = json.optString("md5");
				}
				if (json.has("posx")) {
					// For example posx 300000000 and posy 120000000 give x = 300 - 180 = 120 and y
					// = 120 - 90 = 30. posy has no has check of its own, so when it is absent
					// optDouble makes y NaN.
					double posx = json.optDouble("posx");
					double posy = json.optDouble("posy");
					// coordinates arrive scaled by 1e6 and shifted to non-negative values
					x = posx / 1E06 - 180.0;
					y = posy / 1E06 - 90.0;
				}
				if (json.has("main_cat_new")) {
					cat_new = json.optString("main_cat_new");
				}
				if (json.has("type_name")) {
					cat_new_name = json.optString("type_name");
				}
			}
		}

		public SubPoi() {
		}

		/**
		 * Builds a SubPoi without JSON, so json stays null and get returns null on the result.
		 */
		public static SubPoi make(String pid, String name, double x, double y,
								  int adcode, float rank, String type, String address) {
			SubPoi poi = new SubPoi();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = pid;
			poi.adminCode = adcode;
			poi.rank = rank;
			poi.type = type;
			poi.address = address;
			return poi;
		}
	}

	public static class ExtInfo extends JsonEntity {
		public int	suspicious = -1;
	}

	/**
	 * Extends SubPoi so one setAll pass binds the keys of both levels; fields marked ignore are
	 * either derived in parse or set only through the factory methods.
	 */
	public static class PoiInfo extends SubPoi implements Cloneable {
		@FieldAnnot(ignore = true)
		public double naviPointX = 0;
		@FieldAnnot(ignore = true)
		public double naviPointY = 0;
		public String district = "";
		public double distance = 0.0;

		public String province = "";
		public String city = "";
		public String area = "";

		@FieldAnnot(ignore = true)
		@Deprecated
		public String detail_id;

		public String b_area_name = "";

		@FieldAnnot(alias = "child")
		public List<SubPoi> children;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> exiting;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> parking;
		@FieldAnnot(ignore = true)
		@Deprecated
		public List<SubPoi> subwayEntrance;
		/**
		 * Filled by parse from the "bounds" string rather than by setAll, as flat x, y pairs.
		 */
		@FieldAnnot(ignore = true)
		public double[] shape;
		public List<Busline> busline;
		public List<TypeChild> typeChildren;
		@FieldAnnot(ignore = true)
		@Deprecated
		public String partingtype;

		public Detail detail;

		public String merger_icon = "";
		public String merger_icon_hover = "";

		public int suspend = -1;

		public String cityid = "";
		public String avg_rating = "";
		public String avg_price = "";
		public String cat_new_path = "";
		public String category = "";

		public ExtInfo ext;

		/**
		 * Linear scan returning the children of the first TypeChild whose name matches exactly;
		 * null when typeChildren was never bound or no name matches. name must not be null, since
		 * equals is called on it.
		 */
		public List<SubPoi> getTypeChildren(String name) {
			if (typeChildren == null) {
				return null;
			}
			for (TypeChild tc : typeChildren) {
				if (name.equals(tc.name)) {
					return tc.children;
				}
			}
			return null;
		}

		/**
		 * Object.clone copies fields shallowly, so the clone shares its lists, shape array and
		 * detail with the original.
		 */
		public Object clone() {
			PoiInfo o = null;
			try {
				o = (PoiInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return o;
		}

		public static PoiInfo makePoi(String pid, String name, double x,
									  double y, String address, int adminCode, int cityCode,
									  String telephone, String type, double[] shape, double naviPointX,
									  double naviPointY, String province, String city, String area,
									  String partingtype, String detail_id) {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.x = x;
			poi.y = y;
			poi.pid = pid;
			poi.address = address;
			poi.adminCode = adminCode;
			poi.cityCode = cityCode;
			poi.telephone = telephone;
			poi.type = type;
			poi.shape = shape;
			poi.naviPointX = naviPointX;
			poi.naviPointY = naviPointY;
			poi.province = province;
			poi.city = city;
			poi.area = area;
			poi.partingtype = partingtype;
			poi.detail_id = detail_id;
			return poi;
		}

		public void parse(JSONObject json, int src) {
			super.parse(json, src);
			//shape str
			String shape_str = json.optString("bounds", null);
			// For example "116.3,39.9;116.4,40.0" splits into two parts and gives shape {116.3,
			// 39.9, 116.4, 40.0}. A part without a comma or with a non-number throws; the throw is
			// caught and printed after shape was already assigned, leaving the remaining slots at
			// 0.
			if (shape_str != null && shape_str.length() > 0) {
				try {
					String[] parts = shape_str.split(";");
					shape = new double[parts.length << 1];
					for (int i = 0; i < parts.length; i++) {
						String pp = parts[i];
						String[] xy = pp.split(",");
						double xs = Double.valueOf(xy[0]);
						double ys = Double.valueOf(xy[1]);
						shape[i << 1] = xs;
						shape[(i << 1) + 1] = ys;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// These fields then point at the same list objects held inside typeChildren, so
			// addExiting and its siblings append to those lists when a match was found and create
			// a separate list otherwise.
			this.exiting = getTypeChildren("出入口");
			this.parking = getTypeChildren("停车场");
			this.subwayEntrance = getTypeChildren("");

			// Copies the id only when a detail object was bound; otherwise detail_id keeps its
			// previous value, null on a fresh instance.
			if (detail != null) {
				detail_id = detail.id;
			}
		}

		/**
		 * Reads typeChildren on each call rather than the exiting field, so entries added through
		 * addExiting to a newly created list do not appear here.
		 */
		public List<SubPoi> getExiting() {
			return getTypeChildren("出入口");
		}

		public List<SubPoi> getParking() {
			return getTypeChildren("停车场");
		}

		public List<SubPoi> getSubEntrance() {
			return getTypeChildren("");
		}

		/**
		 * Creates the list on first use; there is no duplicate check, so adding the same SubPoi
		 * twice stores it twice, and the sibling add methods behave the same way.
		 */
		public void addExiting(SubPoi bs) {
			if (exiting == null) {
				exiting = new ArrayList<SubPoi>();
			}
			exiting.add(bs);
		}

		public void addParking(SubPoi bs) {
			if (parking == null) {
				parking = new ArrayList<SubPoi>();
			}
			parking.add(bs);
		}

		public void addSubwayEntrance(SubPoi bs) {
			if (subwayEntrance == null) {
				subwayEntrance = new ArrayList<SubPoi>();
			}
			subwayEntrance.add(bs);
		}

		public void addChildren(SubPoi sp) {
			if (children == null) {
				children = new ArrayList<SubPoi>();
			}
			children.add(sp);
		}

		public void addBusline(Busline bs) {
			if (busline == null) {
				busline = new ArrayList<Busline>();
			}
			busline.add(bs);
		}

		public static PoiInfo makeName(String pid, String name, double x,
									   double y, int adcode, String district) {
			PoiInfo p = new PoiInfo();
			p.name = name;
			p.pid = pid;
			p.x = x;
			p.y = y;
			p.adminCode = adcode;
			p.district = district;
			return p;
		}

		// 0: no pid, 1: pid with coordinates, 2: pid without coordinates
		int getSuggestType() {
			// Zero in both coordinates counts as having no position: a pid "a1" at (0, 0) gives 2,
			// at (120, 30) gives 1, and a null or empty pid gives 0 whatever the coordinates.
			if (pid != null && pid.length() > 0) {
				if (x == 0 && y == 0) {
					return 2;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}
	}

	/**
	 * Holds the start and end candidates of a route query; SearchResult.getRouteInfo fills one
	 * from its own top-level route fields when none was supplied.
	 */
	public static class RouteInfo extends JsonEntity {

		public List<PoiInfo> endpoi;

		public List<PoiInfo> startpoi;

		public int pagesize = 0;
		public int startcount = 0;
		public String startkey = "";
		public String starttype = "";
		public int endcount = 0;
		public String endkey = "";
		public String endtype = "";

		public String type = "";

		public RouteInfo() {
		}

		public RouteInfo(int pagesize, int startcount, String startkey,
						 String starttype, List<PoiInfo> startpoi, int endcount,
						 String endkey, String endtype, List<PoiInfo> endpoi) {
			super();
			this.pagesize = pagesize;
			this.startcount = startcount;
			this.startkey = startkey;
			this.starttype = starttype;
			this.startpoi = startpoi;
			this.endcount = endcount;
			this.endkey = endkey;
			this.endtype = endtype;
			this.endpoi = endpoi;
		}
	}

	public static class AddressAggregation extends JsonEntity {

		public String province = "";

		public String city = "";

		public String area = "";

		public String address = "";

		public double x = 0;
		public double y = 0;
		public int type;

		public AddressAggregation() {
		}
	}

	public static class BusStation extends JsonEntity {
		public String station_no = "";
		public String name = "";
		public double x = 0;
		public double y = 0;
		public int code = 0;
		public String pguid = "";
		public List<SubBusline> subwaylineNames;

		public BusStation() {
		}

		public BusStation(String pointno, String name, double x, double y,
						  int code) {
			super();
			this.station_no = pointno;
			this.name = name;
			this.x = x;
			this.y = y;
			this.code = code;
		}
	}

	public static class SubLineTime extends JsonEntity {
		public String to = "";
		public String start = "";
		public String end = "";
	}

	public static class SubBusline extends JsonEntity {
		public String lineName = "";
		public List<SubLineTime> times;
	}

	public static class CitySuggestion extends JsonEntity {
		public String citycode = "";

		public String name = "";

		public String ename = "";

		public int adcode = 0;

		public String province = "";

		public String resultnum = "";

		public int sortnum = 0;

		public CitySuggestion() {
		}

		public CitySuggestion(String citycode, String name, String ename,
							  int adcode, String resultnum, int sortnum) {
			this.citycode = citycode;
			this.name = name;
			this.ename = ename;
			this.adcode = adcode;
			this.resultnum = resultnum;
			this.sortnum = sortnum;
		}
	}

	public static class Busline extends JsonEntity {
		public String id = "";
		public String name = "";
		public String starttime = "";
		public String endtime = "";
		public String startname = "";
		public String endname = "";
		public String totalprice = "";
		public String loop = "";
		public String cityname = "";
		@Deprecated
		public String bounds = "";
		@FieldAnnot(alias = "stations")
		public List<BusStation> buslineStation;
		@FieldAnnot(ignore = true)
		public double[] shape;

		public Busline() {
		}

		public Busline(String id, String name, String starttime, String endtime,
					   String startname, String endname, String totalprice,
					   String loop, String cityname, List<BusStation> buslineStation,
					   String bounds, double[] shape) {
			super();
			this.id = id;
			this.name = name;
			this.starttime = starttime;
			this.endtime = endtime;
			this.startname = startname;
			this.endname = endname;
			this.totalprice = totalprice;
			this.loop = loop;
			this.cityname = cityname;
			this.buslineStation = buslineStation;
			this.bounds = bounds;
			this.shape = shape;
		}

		public List<BusStation> stations() {
			return this.buslineStation;
		}

		/**
		 * "xs" and "ys" are parallel coordinate arrays interleaved into shape; for example xs
		 * [1,2] and ys [5,6] give {1, 5, 2, 6}. The length follows xs, so a shorter ys leaves NaN
		 * in the missing y slots, as optDouble returns for an absent index.
		 */
		public void parse(JSONObject json, int src) {
			super.parse(json, src);
			try {
				JSONArray xsa = json.optJSONArray("xs");
				JSONArray ysa = json.optJSONArray("ys");
				if (xsa != null && ysa != null) {
					shape = new double[xsa.length() << 1];
					for (int i = 0; i < xsa.length(); i++) {
						double xs = xsa.optDouble(i);
						double ys = ysa.optDouble(i);
						shape[i << 1] = xs;
						shape[(i << 1) + 1] = ys;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Not a JsonEntity and absent from typeMapping: SearchResult.parse builds these by hand from
	 * the "business" object.
	 */
	public static class Business {
		public String name = "";
		public List<String> list;

		public String toString() {
			return SearchResult.toStr(this);
		}
	}

	/**
	 * Key-to-class table shared by parseObj and parseList; setAll builds it on first call, and
	 * those two helpers are reached only through setAll, so it is non-null whenever they read it.
	 */
	private static Map<String, Class> typeMapping;

	/**
	 * The ignored fields hold status and request state set by parse, make or the setters, and are
	 * never read from the payload.
	 */
	@FieldAnnot(ignore = true)
	private int error = 0;
	@FieldAnnot(ignore = true)
	private int responseCode = 0;
	@FieldAnnot(ignore = true)
	String keyword = "";
	@FieldAnnot(ignore = true)
	String pid = "";
	@FieldAnnot(ignore = true)
	public int searchType = 0;

	/** search result */
	@FieldAnnot(alias = "list")
	private List<PoiInfo> poi;//搜索结果
	private List<Busline> busline;//线路poi
	private AddressAggregation address_aggregation;//地址聚合词
	public Cond cond;
	public Content content;

	public int fold = 0;

	/** suggestion search result */
	private List<CitySuggestion> citysuggestion;//城市建议结果
	private List<Business> business;

	private int totalcount = 0;
	public int pagesize = 0;
	public int page = 0;

	/** routeline search result */
	private int startcount = 0;
	private String startkey = "";
	private String starttype = "";
	private List<PoiInfo> startpoi;
	private int endcount = 0;
	private String endkey = "";
	private String endtype = "";
	private List<PoiInfo> endpoi;

	public String type = "";

	@FieldAnnot(ignore = true)
	private RouteInfo routeInfo;

	private JSONTokener token;

	public JSONObject json;

	/**
	 * Returns a new instance of the mapped class parsed from the named object, or null when the
	 * key is missing, is not an object, or has no mapping; the null cases log only when
	 * SignatureManager.debug is set.
	 */
	private static JsonEntity parseObj(JSONObject json, String name, int src)
			throws IllegalAccessException, IllegalArgumentException,
			InstantiationException, JSONException {
		JSONObject obj = json.optJSONObject(name);
		if (obj != null) {
			Class<?> clazz = typeMapping.get(name);
			if (clazz != null) {
				JsonEntity ent = (JsonEntity) clazz.newInstance();
				ent.parse(obj, src);
				return ent;
			} else if (SignatureManager.debug) {
				Log.i(tag, "W: unknow obj: " + name + ", of ");
			}
		} else {
			if (SignatureManager.debug) {
				Log.i(tag, "W: skip unknow: " + name + ", of ");
			}
		}
		return null;
	}

	/**
	 * Accepts either shape: an array yields one element per entry, a lone object yields a
	 * one-element list, or an empty list when that object has no keys, and any other value yields
	 * null so setAll leaves the field unchanged.
	 */
	private static ArrayList parseList(JSONObject json, String name, int src)
			throws IllegalAccessException, IllegalArgumentException,
			InstantiationException, JSONException {
		ArrayList<Object> result;
		JSONArray aobj = json.optJSONArray(name);
		if (aobj != null) {
			result = new ArrayList<Object>();
			for (int i = 0; i < aobj.length(); i++) {
				// Unmapped names such as "prices" or "category" produce strings through optString,
				// so the same loop serves both string lists and entity lists.
				Class<?> clazz = typeMapping.get(name);
				if (clazz != null) {
					Object ent = clazz.newInstance();
					// A non-object element gives optJSONObject null, and setAll returns at once
					// for a null object, leaving an entity with default values in the list.
					if (ent instanceof JsonEntity) {
						((JsonEntity) ent).parse(aobj.optJSONObject(i), src);
					} else {
						Log.e(tag, "W: unknow type: " + clazz);
					}
					result.add(ent);
				} else {
					result.add(aobj.optString(i));
				}
			}
		} else {
			JSONObject obj = json.optJSONObject(name);
			if (obj != null) {
				result = new ArrayList<Object>();
				if (obj.length() > 0) {
					// parseObj looks the key up again on the parent object, so it receives the
					// parent json rather than obj.
					JsonEntity ent = parseObj(json, name, src);
					if (ent != null) {
						result.add(ent);
					}
				}
			} else {
				if (SignatureManager.debug
						&& !"".equals(json.optString(name))) {
					Log.i(tag, "W: miss match: " + name + ", of ");
				}
				result = null;
			}
		}
		return result;
	}

	/**
	 * Binds each field of obj and its superclasses from json by name; every field is handled
	 * inside its own try, so one failing field is printed and skipped while the rest still bind.
	 * Absent and JSON-null keys are skipped, so such fields keep their initial values, which is
	 * why most String fields start as "".
	 */
	private static void setAll(Object obj, JSONObject json, int src) {
		if (typeMapping == null) {
			typeMapping = new HashMap<String, Class>(){{
				put("poi", PoiInfo.class);
				put("list", PoiInfo.class);
				put("startpoi", PoiInfo.class);
				put("endpoi", PoiInfo.class);
				put("citysuggestion", CitySuggestion.class);
				put("busline", Busline.class);
				put("stations", BusStation.class);
				put("typeChildren", TypeChild.class);
				put("children", SubPoi.class);
				put("child", SubPoi.class);
				put("detail", Detail.class);
				put("subwaylineNames", SubBusline.class);
				put("times", SubLineTime.class);
				put("cond", Cond.class);
				put("ext", ExtInfo.class);
				put("reviews", UserReview.class);
				put("review_tags", UserReviewTags.class);
				put("esf", ESFInfo.class);
				put("address_aggregation", AddressAggregation.class);
				put("content", Content.class);
				put("query_parse", QueryParse.class);

			}};
		}
		// The table is built before this null check, so it exists even when a caller passes null.
		if (obj == null || json == null)
			return;
		List<Field> allFields = new ArrayList<Field>();
		getAllFeilds(obj.getClass(), allFields);
		for (Field field : allFields) {
			try {
				String name = field.getName();
				if (field.isAnnotationPresent(FieldAnnot.class)) {
					FieldAnnot annot = field.getAnnotation(FieldAnnot.class);
					if (annot.ignore()) {
						continue;
					}
					if (annot.alias() != null && annot.alias().length() > 0
							&& json.has(annot.alias())) {
						name = annot.alias();
					}
				}
				// For example, for SubPoi.pid with payload {"pid":"p7"}, the alias pguid is
				// missing, name stays "pid" and the field receives "p7".
				if (!json.has(name) || json.isNull(name)) {
					continue;
				}
				// Scalars use org.json's coercing opt getters, so a string "12" bound to an int
				// field gives 12, and a non-numeric value gives 0.
				if (field.getType() == String.class) {
					field.set(obj, json.optString(name));
				} else if (field.getType() == int.class) {
					field.set(obj, json.optInt(name));
				} else if (field.getType() == float.class) {
					field.set(obj, (float)json.optDouble(name));
				} else if (field.getType() == double.class) {
					field.set(obj, json.optDouble(name));
				} else if (field.getType() == long.class) {
					field.set(obj, json.optLong(name));
				} else if (field.getType() == boolean.class) {
					field.set(obj, json.optBoolean(name));
				} else if (field.getType() == List.class
						|| field.getType() == ArrayList.class) {
					ArrayList list = parseList(json, name, src);
					if (list != null) {
						field.set(obj, list);
					}
				} else {
					// Any other field type is treated as a nested entity, including JSONObject
					// fields such as json, which stay untouched because typeMapping holds no class
					// for them.
					JsonEntity ent = parseObj(json, name, src);
					if (ent != null) {
						field.set(obj, ent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects declared fields from the class upward, so for PoiInfo the list holds PoiInfo's
	 * fields, then SubPoi's, then JsonEntity's; static fields are included too.
	 */
	private static void getAllFeilds(Class<?> clazz, List<Field> list) {
		if (clazz == Object.class)
			return;
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			list.add(field);
		}
		getAllFeilds(clazz.getSuperclass(), list);
	}

	/**
	 * Appends name=value, for each instance field declared directly on clazz, skipping the raw
	 * json field; values pass through string concatenation, so nested entities and lists print
	 * through their own toString.
	 */
	private static void objToStr(Object obj, Class<?> clazz, StringBuilder sb) {
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if ("json".equals(field.getName())) {
				continue;
			}
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			sb.append(field.getName()).append("=");
			try {
				Object fval = field.get(obj);
				sb.append("" + fval).append(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks from the runtime class up to Object, giving output of the form
	 * "UserReviewTags:tag=a,count=2," with a trailing comma, though getDeclaredFields fixes no
	 * field order.
	 */
	private static String toStr(Object obj) {
		if (obj == null)
			return "null";
		StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName());
		sb.append(":");
		Class<?> clazz = obj.getClass();
		while (clazz != Object.class) {
			objToStr(obj, clazz, sb);
			clazz = clazz.getSuperclass();
		}
		return sb.toString();
	}

	/**
	 * Builds a result without JSON; values not passed keep their defaults and json stays null.
	 */
	public static SearchResult make(int status, List<PoiInfo> poi,
									String keyword, List<Busline> busline, String pid, int code,
									int searchType, List<CitySuggestion> cs, int totalPoiCount,
									RouteInfo routeInfo) {
		SearchResult sc = new SearchResult();
		sc.error = status;
		sc.poi = poi;
		sc.keyword = keyword;
		sc.busline = busline;
		sc.pid = pid;
		sc.responseCode = code;
		sc.searchType = searchType;
		sc.citysuggestion = cs;
		sc.totalcount = totalPoiCount;
		sc.routeInfo = routeInfo;
		return sc;
	}

	/**
	 * error starts as the caller's serverStatus and is replaced by any payload code above 10000,
	 * in which case nothing is bound; for example code 10001 leaves getStatus at 10001 and getList
	 * null. A null jobj stores only the status, the tokener and the null object.
	 */
	public void parse(JSONTokener json, int serverStatus, JSONObject jobj,
					  int src) throws JSONException {
		this.error = serverStatus;
		this.json = jobj;
		this.token = json;
		if (jobj != null) {
			int ecode = jobj.optInt("code");
			if (ecode > 10000) {
				this.error = ecode;
				return;
			}
			setAll(this, jobj, src);
			// "business" is an object mapping names to string arrays; each key becomes one
			// Business in the order names() returns. A value that is not an array throws inside
			// the try, leaving that Business with an empty list.
			if (jobj.has("business")) {
				business = new ArrayList<Business>();
				JSONObject bobjs = jobj.optJSONObject("business");
				if (bobjs != null) {
					JSONArray arr = bobjs.names();
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							String name = arr.optString(i);
							Business b = new Business();
							b.name = name;
							b.list = new ArrayList<String>();
							business.add(b);
							try {
								JSONArray ss = bobjs.getJSONArray(name);
								for (int j = 0; j < ss.length(); j++) {
									b.list.add(ss.optString(j));
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
			// This branch runs when is_rich is still null or empty. A missing query_parse
			// throws, and the exception is swallowed.
			if (jobj.has("content") && (is_rich == null || is_rich.length() == 0)) {
				try {
					JSONObject co = jobj.optJSONObject("content");
					if ("景点".equals(co.optJSONObject("query_parse").optString("sortDefaultType"))) {
						is_rich = "spot";
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Built once from the top-level route fields when either the start or end list is set, then
	 * cached, so later changes to those fields are not seen. A routeInfo passed to make is
	 * returned as it is only while startpoi or endpoi is non-null.
	 */
	public RouteInfo getRouteInfo() {
		if (startpoi != null || endpoi != null) {
			if (routeInfo == null) {
				routeInfo = new RouteInfo();
				routeInfo.startcount = startcount;
				routeInfo.startkey = startkey;
				routeInfo.starttype = starttype;
				routeInfo.startpoi = startpoi;
				routeInfo.endcount = endcount;
				routeInfo.endkey = endkey;
				routeInfo.endtype = endtype;
				routeInfo.endpoi = endpoi;
				routeInfo.type = type;
			}
			return routeInfo;
		}
		return null;
	}

	@SuppressWarnings({ "unchecked" })
	public List<CitySuggestion> getCitySuggestion() {
		return citysuggestion;
	}

	@SuppressWarnings({ "unchecked" })
	public AddressAggregation getAddrAggregation() {
		return address_aggregation;
	}

	public void setAddrAggregation(AddressAggregation aa) {
		this.address_aggregation = aa;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String kw) {
		this.keyword = kw;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid2) {
		this.pid = pid2;

	}

	public List<Busline> getBuslineList() {
		return busline;
	}

	public void setBuslineList(List<Busline> buslineList) {
		this.busline = buslineList;

	}

	public String toString() {
		return SearchResult.toStr(this);
	}

	/** search status. */
	public int getStatus() {
		// Holds either the server status passed to parse, a payload code above 10000, or the
		// status given to make.
		return error;
	}

	/** totalcount. */
	public int getTotalPoiCount() {
		return totalcount;
	}

	/** search result. */
	@SuppressWarnings({ "unchecked" })
	public List<PoiInfo> getList() {
		// getList and getPoi return the same list, bound from "list" or "poi".
		return poi;
	}

	public void setList(List<PoiInfo> listInfo) {
		this.poi = listInfo;
	}

	@SuppressWarnings("unchecked")
	public List<PoiInfo> getPoi() {
		return poi;
	}

	public List<Business> getBusiness() {
		return business;
	}

	public void setBusiness(List<Business> business) {
		this.business = business;
	}

	/**
	 * Bound by setAll from the "is_rich" key, then possibly set to "spot" by parse's content
	 * check.
	 */
	public String is_rich = "";
}
