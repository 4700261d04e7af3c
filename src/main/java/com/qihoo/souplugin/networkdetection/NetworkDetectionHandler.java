/*
 * Stores detection reports as private app files and later uploads them. saveDetectionResultToFile
 * writes one report string to a new file whose name ends in ".nd".
 * sendPreviousDetectionResultsToServer lists every such file on a background thread, reads each,
 * posts it to an upload endpoint and deletes it only when the upload succeeds, so failed uploads
 * stay on disk for a later attempt. Each upload is a Volley request whose thread blocks on a latch
 * until a response or an error arrives.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkDetectionHandler {
    private static final String LOG_TAG = "NetworkDetectionHandler";
    private static final String NETWORK_DETECTION_EXTENSION = ".nd";
    /**
     * Lazily created with double-checked locking; the context from the first call is kept for the
     * object's lifetime.
     */
    private static NetworkDetectionHandler mInstance;
    private Context mContext;
    
    private NetworkDetectionHandler(Context context) {
        mContext = context;
    }
    
    public static NetworkDetectionHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetworkDetectionHandler.class) {
                if (mInstance == null) {
                    mInstance = new NetworkDetectionHandler(context);
                }
            }
        }
        return mInstance;
    }
    
    public synchronized String saveDetectionResultToFile(String detectResult) {
        // The millisecond timestamp keeps successive reports in separate files, and the name ends
        // with the suffix that getDetectionResultFiles filters on.
        String fileName = "netdetect-" + System.currentTimeMillis() + "-msearch.nd";
        BufferedWriter bw = null;
        try {
            // Written to the app's private files directory, the same directory
            // getDetectionResultFiles lists.
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(detectResult);
            bw.flush();
            Log.i(LOG_TAG, "Save " + fileName + " successfully");
            // Returns the file name on success and null on any exception; the writer is closed in
            // both cases.
            return fileName;
        } catch (Exception e) {
            return null;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void sendPreviousDetectionResultsToServer() {
        // Runs on its own thread because each upload blocks until its request completes.
        new Thread(new Runnable(){
            public void run() {
                File[] ndFiles = getDetectionResultFiles();
                // listFiles returns null when the directory cannot be listed, and that case is
                // skipped.
                if ((ndFiles != null) && (ndFiles.length > 0)) {
                    for (File file : ndFiles) {
                        // Files are uploaded one after another, each waiting for the previous
                        // request to finish.
                        sendJsonDataToServer(file);
                    }
                }
            }
        }).start();
    }
    
    private File[] getDetectionResultFiles() {
        File filesDir = mContext.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matching is by suffix only, so any file in the directory ending in ".nd" is
                // uploaded.
                return name.endsWith(NETWORK_DETECTION_EXTENSION);
            }
        };
        return filesDir.listFiles(filter);
    }
    
    private void sendJsonDataToServer(File file) {
        String detectResult = getDetectResultFromFile(file);
        // A file whose upload fails is left in place and is sent again on the next call.
        if (sendDetectResultToServer(detectResult)) {
            file.delete();
        }
    }
    
    private String getDetectResultFromFile(File file) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line endings, so each line gets "\n" back; the text gains a
                // trailing newline and CRLF endings become LF.
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread until Volley calls back; Volley delivers callbacks on the main
     * thread by default, so calling this there would never release the latch.
     */
    boolean sendDetectResultToServer(final String detectResult) {
        // Starts false, so the result stays false unless the success callback runs.
        final AtomicBoolean uploadSucceed = new AtomicBoolean(); 
        final CountDownLatch latch = new CountDownLatch(1);
        String url = "http://upload.example/api/detect/upload?wid=" + DeviceUtils.getVerifyId(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                uploadSucceed.set(true);
                latch.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uploadSucceed.set(false);
                latch.countDown();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String> ();
                // Sent as a form body with the whole report in a single field.
                map.put("detectionResult", detectResult);
                return map;
            }
        };
        // 3000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 3000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        HttpManager.getInstance().addToRequestQueue(stringRequest);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(uploadSucceed.get()) {
        }
        return uploadSucceed.get();
    }
}
