/*
 * Turns a coordinate pair into an address (regeocode) or an address text into candidate addresses
 * (geocode) by sending HTTP GET requests and parsing the JSON replies. Both methods build a URL
 * from buildBaseUrl plus query parameters and fetch it through fetchResponse, retrying once on an
 * empty body. They then map response fields onto QHAddress and PoiInfo objects. Outcomes go back
 * through result.code or code[0], while both methods always return null. The static useNewPath
 * flag chooses the URL layout for both methods and also whether fetchResponse signs the URL, so
 * layout and signing always change together.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.qihoo.srautosdk.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class RemoteGeocoder implements Geocoder.GeocoderCallback {
    /**
     * Request timeout in milliseconds, 10 seconds, handed to every execute call.
     */
    private static int timeoutMs = 10000;
    /**
     * One builder per instance, reused by each buildBaseUrl call; clearQuery drops leftover query
     * parameters before reuse.
     */
    private Uri.Builder uriBuilder = new Uri.Builder();

    /**
     * Package-visible and non-final, so scheme and host can be changed before a request;
     * buildBaseUrl reads them on every call.
     */
    static String scheme = "https";
    static String host = "api.map.so.com";

    /**
     * When true, requests go to the /rgeo and /geo paths and are signed; when false, they go to
     * the base URL with a sid parameter and are sent unsigned.
     */
    private static boolean useNewPath = true;
    /**
     * Turns on logging of each request URL and response body in fetchResponse.
     */
    static boolean debug = false;

    private String buildBaseUrl() {
        uriBuilder.clearQuery();
        uriBuilder.scheme(scheme);
        // encoded as given, so that a host:port setting keeps its colon
        uriBuilder.encodedAuthority(host);
        // The string returned by QHAppFactory.onServer is the base onto which callers append a
        // path and query as plain text.
        return QHAppFactory.onServer(uriBuilder.build().toString());
    }

    /**
     * Returns null rather than an empty list when pois is absent or empty, and also when any entry
     * fails, so callers get either every POI or none.
     */
    private static List<PoiInfo> parsePois(JSONObject json) {
        List<PoiInfo> list;
        try {
            JSONArray array = json.optJSONArray("pois");
            if (array == null || array.length() <= 0) {
                list = null;
            } else {
                list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for a non-object entry; the next line then throws,
                    // and the catch below discards the whole list.
                    JSONObject poi = array.optJSONObject(i);
                    String id = poi.optString("id");
                    String name = poi.optString("name");
                    String address = poi.optString("address");
                    int adcode = poi.optInt("adcode");
                    // Missing numeric fields come back as NaN from optDouble and 0 from optInt, so
                    // a POI without coordinates is still added.
                    double x = poi.optDouble("x");
                    double y = poi.optDouble("y");
                    double dis = poi.optDouble("distance");
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.pid = id;
                    poiInfo.name = name;
                    poiInfo.address = address;
                    poiInfo.adminCode = adcode;
                    poiInfo.x = x;
                    poiInfo.y = y;
                    poiInfo.distance = dis;
                    list.add(poiInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Reverse-geocodes query into result. result.code starts at 2 and is overwritten as the
     * request progresses. It ends at 0 on success, 1 when the reply holds no usable address, 3 on
     * unparseable JSON, the HTTP code when both fetches come back empty, the server code when it
     * is above 10000, or status plus 20000. Any throwable is caught, leaving the last code that
     * was set.
     */
    @Override
    public final String regeocode(RegeocodeQuery query, Geocoder.GeocoderRequest request, RegeocodeResult result) {
        try {
            String url;
            result.code = 2;
            // Uses six fixed decimals with US symbols, so the separator is always a dot regardless
            // of device locale; e.g. 116.4 becomes 116.400000 before Base64 encoding.
            DecimalFormat fmt = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
            if (useNewPath) {
                StringBuilder builder = new StringBuilder(buildBaseUrl());
                builder.append("/rgeo?");
                // Flag 2 is Base64.NO_WRAP, which keeps each encoded value on one line with no
                // trailing newline inside the URL.
                builder.append("e_x=").append(Base64.encodeToString(fmt.format(query.longitude).getBytes(), 2)).append("&e_y=").append(Base64.encodeToString(fmt.format(query.latitude).getBytes(), 2));
                builder.append("&show_addr=true&formatted=true&addr_desc=true&poi_num=").append(query.poiNumber);
                if (query.coordType != null) {
                    builder.append("&cs=").append(query.coordType);
                }
                builder.append("&bglobal=").append(query.global ? "true" : "false");
                builder.append("&language=").append(query.language);
                url = builder.toString();
            } else {
                StringBuilder builder = new StringBuilder(buildBaseUrl());
                // The older layout has no path, uses a sid of 7001 and src, sends poiNumber as
                // number, and sends neither cs nor bglobal.
                builder.append("?sid=7001");
                builder.append("&e_x=").append(Base64.encodeToString(fmt.format(query.longitude).getBytes(), 2)).append("&e_y=").append(Base64.encodeToString(fmt.format(query.latitude).getBytes(), 2));
                builder.append("&show_addr=true&formatted=true&addr_desc=true&src=map_app&number=").append(query.poiNumber);
                builder.append("&language=").append(query.language);
                url = builder.toString();
            }
            // One-element array, so the HTTP status written during execute can be read back here;
            // the second attempt overwrites what the first left.
            int[] httpCode = new int[1];
            String response = fetchResponse(url, useNewPath, httpCode);
            // An empty or null body gets one retry; if the retry is empty too, a non-zero HTTP
            // code replaces the 2, otherwise 2 stays.
            if (TextUtils.isEmpty(response)) {
                response = fetchResponse(url, useNewPath, httpCode);
                if (TextUtils.isEmpty(response)) {
                    if (httpCode[0] != 0) {
                        result.code = httpCode[0];
                    }
                    return null;
                }
            }
            JSONObject reponse;
            try {
                // A reply that does not parse, or is not a JSON object, fails here and is reported
                // as 3.
                reponse = (JSONObject) new JSONTokener(response).nextValue();
            } catch (Exception e) {
                result.code = 3;
                return null;
            }
            int code = reponse.optInt("code");
            // Codes above 10000 are copied as they are, e.g. 10001 ends with result.code 10001 and
            // nothing parsed; a missing code reads as 0 and falls through.
            if (code > 10000) {
                result.code = code;
            } else {
                int status = reponse.optInt("status");
                // A missing status reads as 0, so result.code becomes 20000; e.g. status 3 gives
                // 20003.
                if (status != 1) {
                    // status failures are reported offset by 20000
                    result.code = status + 20000;
                } else {
                    JSONObject regeocode = reponse.optJSONObject("regeocode");
                    if (regeocode == null) {
                        result.code = 1;
                    } else {
                        // The address takes the queried coordinates, not any returned by the
                        // server, along with the request locale.
                        QHAddress address = new QHAddress(request.locale);
                        address.setLongitude(query.longitude);
                        address.setLatitude(query.latitude);
                        String fn = regeocode.optString("formatted_address");
                        address.setFormatedAddress(fn);
                        address.setFeatureName(fn);
                        address.setFormatedLocation(regeocode.optString("formatted_location"));
                        JSONObject addressComponent = regeocode.optJSONObject("addressComponent");
                        if (addressComponent != null) {
                            String nation = addressComponent.optString("nation");
                            String nationcode = addressComponent.optString("nationcode");
                            String province = addressComponent.optString("province");
                            String city = addressComponent.optString("city");
                            String district = addressComponent.optString("district");
                            String adcode = addressComponent.optString("adcode");
                            String cityName = addressComponent.optString("city_name");
                            String township = addressComponent.optString("township");
                            String village = addressComponent.optString("village");
                            JSONObject street = addressComponent.optJSONObject("streetNumber");
                            String roadName = "";
                            String roadNumber = "";
                            if (street != null) {
                                roadName = street.optString("street");
                                roadNumber = street.optString("number");
                                address.setThoroughfare(roadName);
                                address.setSubThoroughfare(roadNumber);
                                address.setStreet(roadName);
                                address.setNumber(roadNumber);
                            }
                            JSONArray ba = addressComponent.optJSONArray("businessAreas");
                            address.setCountryName(nation);
                            address.setCountryCode(nationcode);
                            address.setProvince(province);
                            address.setCity(city);
                            address.setDistrict(district);
                            address.setAdcode(adcode);
                            address.setCityName(cityName);
                            address.setTownship(township);
                            address.setVillage(village);
                            // The Android-style admin fields mirror the component fields: province
                            // as admin area, city as sub-admin area, city_name as locality and
                            // district as sub-locality.
                            address.setAdminArea(province);
                            address.setSubAdminArea(city);
                            address.setLocality(cityName);
                            address.setSubLocality(district);
                            // Only the name of the first business area is kept.
                            if (ba != null && ba.length() > 0) {
                                address.setBusinessAreas(ba.getJSONObject(0).optString("name"));
                            }
                            address.setAddressLine(0, fn);
                            // Plain concatenation with no separator; e.g. township A and village B
                            // give line AB.
                            address.setAddressLine(1, township + village);
                            address.setAddressLine(2, roadName + roadNumber);
                            // The address is stored and the code set to 0 before the emptiness
                            // check below, so a code of 1 can still come with an address attached.
                            result.setAddressDetail(address);
                            result.code = 0;
                            // POIs are parsed from the regeocode object, not from the top-level
                            // reply.
                            result.setPois(parsePois(regeocode));
                            // If all seven text fields checked here are empty, the result drops to
                            // 1; nationcode, adcode and the road fields are not checked. optString
                            // returns an empty string for missing keys, so the length tests are
                            // what decide.
                            if ((nation == null || nation.length() == 0)
                                    && ((city == null || city.length() == 0)
                                    && ((cityName == null || cityName.length() == 0)
                                    && ((province == null || province.length() == 0)
                                    && ((district == null || district.length() == 0)
                                    && ((township == null || township.length() == 0)
                                    && (village == null || village.length() == 0))))))) {
                                result.code = 1;
                            }
                        } else {
                            result.code = 1;
                        }
                        // The reply is logged only when result still has no address, which happens
                        // when addressComponent was missing and no address had been set on result
                        // beforehand.
                        if (result.getAddressDetail() == null) {
                            Log.w("Geocoder", url + "=>" + response);
                        }
                    }
                }
            }
        } catch (Throwable e2) {
            // The caller sees whatever code was last set, which is 2 if the failure came before
            // any reply was parsed.
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Forward-geocodes query, adding to results one QHAddress for each returned entry that has an
     * addressComponent. code[0] follows the same scheme as regeocode: 2 at first, 3 on bad JSON,
     * the HTTP code after two empty fetches, the server code above 10000, status plus 20000, then
     * 0 or 1 by whether results holds entries.
     */
    @Override
    public final String geocode(String query, Geocoder.GeocoderRequest request, int[] code, List<QHAddress> results) {
        try {
            String url;
            code[0] = 2;
            if (useNewPath) {
                StringBuilder builder = new StringBuilder(buildBaseUrl());
                builder.append("/geo?");
                // The single-argument URLEncoder.encode uses the platform default charset.
                builder.append("address=").append(URLEncoder.encode(query));
                url = builder.append("&formatted=true").toString();
            } else {
                StringBuilder builder = new StringBuilder(buildBaseUrl());
                builder.append("?sid=7000");
                builder.append("&address=").append(URLEncoder.encode(query));
                url = builder.append("&src=map_app&formatted=true").toString();
            }
            int[] httpCode = new int[1];
            String response = fetchResponse(url, useNewPath, httpCode);
            if (TextUtils.isEmpty(response)) {
                response = fetchResponse(url, useNewPath, httpCode);
                if (TextUtils.isEmpty(response)) {
                    if (httpCode[0] != 0) {
                        code[0] = httpCode[0];
                    }
                    return null;
                }
            }

            JSONObject reponse;
            try {
                reponse = (JSONObject) new JSONTokener(response).nextValue();
            } catch (Exception e) {
                code[0] = 3;
                return null;
            }
            int c = reponse.optInt("code");
            if (c > 10000) {
                code[0] = c;
            } else {
                int status = reponse.optInt("status");
                if (status != 1) {
                    code[0] = status + 20000;
                } else {
                    // A missing geocodes array gives 1; an empty array reaches the size check
                    // below instead.
                    JSONArray geocodes = reponse.optJSONArray("geocodes");
                    if (geocodes == null) {
                        code[0] = 1;
                    } else {
                        int geocodesLen = geocodes.length();
                        for (int i = 0; i < geocodesLen; i++) {
                            // getJSONObject throws for a non-object entry; the outer catch then
                            // ends the loop, leaving code[0] at 2 while addresses already added
                            // remain in results.
                            JSONObject geocode = geocodes.getJSONObject(i);
                            String formatted_address = geocode.optString("formatted_address");
                            String location = geocode.optString("location");
                            double lng = 0.0d;
                            double lat = 0.0d;
                            // location is read as lng,lat, e.g. 116.40,39.90 gives lng 116.40 and
                            // lat 39.90. Any other count of parts leaves both at 0.0, and a
                            // non-numeric part throws into the outer catch.
                            if (location != null) {
                                String[] locs = location.split(",");
                                if (locs.length == 2) {
                                    lng = Double.parseDouble(locs[0]);
                                    lat = Double.parseDouble(locs[1]);
                                }
                            }
                            QHAddress address = new QHAddress(request.locale);
                            address.setLongitude(lng);
                            address.setLatitude(lat);
                            address.setAddressLine(0, formatted_address);
                            address.setFormatedAddress(formatted_address);
                            // Only the text of level is stored on the address.
                            JSONObject level = geocode.optJSONObject("level");
                            if (level != null) {
                                level.optString("code");
                                address.setLevel(level.optString("text"));
                            }
                            // Entries without addressComponent are built but never added to
                            // results.
                            JSONObject addressComponent = geocode.optJSONObject("addressComponent");
                            if (addressComponent != null) {
                                String nation = addressComponent.optString("nation");
                                String nationcode = addressComponent.optString("nationcode");
                                String province = addressComponent.optString("province");
                                String city = addressComponent.optString("city");
                                String district = addressComponent.optString("district");
                                String adcode = addressComponent.optString("adcode");
                                String cityName = addressComponent.optString("city_name");
                                String township = addressComponent.optString("township");
                                String village = addressComponent.optString("village");
                                JSONObject streetNumber = addressComponent.optJSONObject("streetNumber");
                                if (streetNumber != null) {
                                    String street = streetNumber.optString("street");
                                    String number = streetNumber.optString("number");
                                    address.setThoroughfare(street);
                                    address.setSubThoroughfare(number);
                                    address.setStreet(street);
                                    address.setNumber(number);
                                }
                                JSONArray ba = addressComponent.optJSONArray("businessAreas");
                                address.setCountryName(nation);
                                address.setCountryCode(nationcode);
                                address.setProvince(province);
                                address.setCity(city);
                                address.setDistrict(district);
                                address.setAdcode(adcode);
                                address.setCityName(cityName);
                                address.setTownship(township);
                                address.setVillage(village);
                                address.setAdminArea(province);
                                address.setSubAdminArea(city);
                                // Unlike in regeocode, locality and sub-locality come from
                                // township and village here.
                                address.setLocality(township);
                                address.setSubLocality(village);
                                if (ba != null && ba.length() > 0) {
                                    address.setBusinessAreas(ba.getJSONObject(0).optString("name"));
                                }
                                results.add(address);
                            }
                        }
                        // The check is on the whole list, so entries the caller put in beforehand
                        // also count toward a code of 0.
                        if (results.size() == 0) {
                            Log.w("Geocoder", url + "=>" + response);
                            code[0] = 1;
                        } else {
                            code[0] = 0;
                        }
                    }
                }
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        return null;
    }

    // Requests the URL (signed if asked) and returns the body as UTF-8, or null on failure.
    private static String fetchResponse(String url, boolean useSign, int[] httpCode) throws IOException {
        // Stays null until decoding finishes, so the catch block returns null for any failure
        // before that point.
        String result = null;
        // Signing follows the useNewPath value the callers pass, so the new URL layout is always
        // signed and the old one never is.
        String reqUrl = useSign ? ApiSigner.instance.buildSignedUrl(url) : url;
        if (debug) {
            Log.d("geocoder", "req:" + reqUrl);
        }
        HttpResponse2 response = null;
        try {
            // execute writes httpCode; the remaining arguments are fixed values for a plain GET
            // with the timeout above.
            response = Geocoder.GeocoderRequest.execute(reqUrl, false, null, "", timeoutMs, httpCode, new StringBuffer(), 3, "GET");
            if (response == null) {
                return null;
            } else if (response.isSuccess()) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    // Reads 1024-byte chunks until read reports -1, collecting bytes first so that
                    // multi-byte UTF-8 characters split across chunks still decode correctly.
                    int len = response.read(buffer, 1024);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, len);
                }
                result = outStream.toString("UTF-8");
                if (debug) {
                    Log.d("geocoder", "res:" + result);
                }
                return result;
            } else {
                return null;
            }
        } catch (Throwable e) {
            // Failures are printed and logged with the request URL instead of propagating to the
            // caller.
            e.printStackTrace();
            Log.d("Geocoder", reqUrl);
            return result;
        } finally {
            // Closes the response on every path, including early returns and exceptions.
            if (response != null) {
                response.close();
            }
        }
    }
}
