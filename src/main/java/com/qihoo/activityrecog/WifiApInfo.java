/*
 * Holds a Wi-Fi access point identifier with a coarse category, plus static helpers around it.
 * parseApList builds instances from a JSON array, mapping category codes to types 1 to 3, while
 * findMatchedType and hasKnownType compare and inspect such lists. httpRequest performs a GET, or
 * a POST of a byte body gzip-compressed from 8 bytes up, decodes gzip responses and returns the
 * body text or null; readStream and gzip serve it.
 */
package com.qihoo.activityrecog;

import android.os.Build;

import com.norbelix.mobile.lbs.location.cell.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiApInfo {

    /**
     * Compared with equals in findMatchedType; parseApList stores "" when the "ap" key is missing.
     */
    private String apId;

    // Ap category
    private int type;


    /**
     * Scans lastApList in order and returns the type of the first entry whose apId appears
     * anywhere in currentApList; null, empty or non-overlapping lists give 0.
     */
    public static int findMatchedType(ArrayList lastApList, ArrayList currentApList) {
        if(lastApList != null && currentApList != null && !lastApList.isEmpty() && !currentApList.isEmpty()) {
            Iterator lastApIt = lastApList.iterator();

            while(lastApIt.hasNext()) {
                WifiApInfo lastAp = (WifiApInfo)lastApIt.next();
                Iterator currentApIt = currentApList.iterator();

                while(currentApIt.hasNext()) {
                    WifiApInfo currentAp = (WifiApInfo)currentApIt.next();
                    if(lastAp.apId.equals(currentAp.apId)) {
                        return lastAp.type;
                    }
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Joins lines with no separator, so "a\nb" becomes "ab"; reads with the platform default
     * charset, closes the stream in every case and returns null on a read error.
     */
    public static String readStream(InputStream stream) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(streamReader);

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * timeout is in milliseconds and applies to both connect and read. Any throwable, including a
     * malformed URL, is logged and yields null; non-200 responses log the error body and also give
     * null.
     */
    public static String httpRequest(String urlString, byte[] body, HashMap headers, boolean flag, int timeout) {
        HttpURLConnection connection = null;
        String result = null;



        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            // Asks the server to close the connection on API levels 14 to 18.
            if(Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 19) {
                connection.setRequestProperty("Connection", "Close");
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int responseCode;
            // Without a body no method is set, so HttpURLConnection sends a GET and no
            // Accept-Encoding header is added.
            if(body != null) {
                connection.setRequestMethod("POST");
                connection.addRequestProperty("Accept-Encoding", "gzip");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream output = null;

                try {
                    // Small bodies are sent uncompressed
                    if(body.length < 8) {
                        output = connection.getOutputStream();
                        output.write(body);
                    } else {
                        try {
                            // The Content-Encoding header is set before the output stream is
                            // opened, since request headers cannot change once it is; the debug
                            // log reports compressed/original sizes.
                            byte[] compressed = gzip(body);
                            connection.setRequestProperty("Content-Encoding", "gzip");
                            output = connection.getOutputStream();
                            output.write(compressed);
                            StringBuilder message = new StringBuilder("gzip:");
                            if(Logger.isDebugEnabled()) {
                                Logger.debug(message.append(compressed.length).append("/").append(body.length).toString());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            responseCode = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
            if(responseCode == 200) {
                InputStream input = connection.getInputStream();
                // Response streams are unwrapped with GZIPInputStream only when the server's
                // Content-Encoding is gzip, compared case-insensitively.
                if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    input = new GZIPInputStream(input);
                }

                result = readStream(input);
            } else {
                InputStream errorStream = connection.getErrorStream();
                if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    errorStream = new GZIPInputStream(errorStream);
                }

                String errorBody = readStream(errorStream);
                Logger.error("request rejected:"+responseCode+", "+errorBody);
            }
        } catch (Throwable e) {
            Logger.error("net work request error:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if(connection != null) {
                // Runs on every path once openConnection has succeeded.
                connection.disconnect();
            }

        }

        return result;
    }

    /**
     * Codes 10 and 30 map to 1, 20 and 40 to 2, 50 and 60 to 3, and any other or missing code
     * leaves 0; e.g. {"ap":"x","c":40} gives type 2. A JSONException ends the loop and returns the
     * entries already added.
     */
    public static ArrayList parseApList(JSONArray apArray) {
        ArrayList list = new ArrayList();

        try {
            for(int index = 0; index < apArray.length(); ++index) {
                JSONObject apObject = (JSONObject)apArray.get(index);
                WifiApInfo info = new WifiApInfo();
                info.apId = apObject.optString("ap");
                int category = apObject.optInt("c");
                if(category != 10 && category != 30) {
                    if(category != 20 && category != 40) {
                        if(category == 50 || category == 60) {
                            info.type = 3;
                        }
                    } else {
                        info.type = 2;
                    }
                } else {
                    info.type = 1;
                }

                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static boolean isKnownType(int type) {
        // 0, the type left for unmapped codes, is not known.
        return type == 1 || type == 2 || type == 3;
    }


    public static boolean hasKnownType(ArrayList apList) {
        // True if any entry has type 1, 2 or 3; null or empty lists give false.
        if(apList != null && !apList.isEmpty()) {
            Iterator iterator = apList.iterator();

            while(iterator.hasNext()) {
                WifiApInfo info = (WifiApInfo)iterator.next();
                if(isKnownType(info.type)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        byte[] compressed;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(output);
            gzipStream.write(data);
            // finish() writes the gzip trailer before the bytes are copied out; without it the
            // array would lack the stream's end.
            gzipStream.finish();
            compressed = output.toByteArray();
        } finally {
            output.close();
            if (gzipStream != null) {
                gzipStream.close();
            }
        }

        return compressed;
    }
}
