/*
 * Stand-in for the Unisound speech recognizer (an engine with its servers, not served by any
 * registry and not rebuilt here). It hears what the host's microphone hears: the words of the host
 * setting (system property) "voice", none when it is not set. It keeps its options and reports to
 * its listener: init is done at once (event 1129); a started recognition records (1101); after a
 * second the speech starts (1104) and the recording ends (1102), then the words come as the full
 * result (1201, net_asr) and the recognition ends (1119); with no words the recording ends (1102)
 * and it reports that no speech was heard (an error without message).
 */
package com.unisound.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechUnderstander {
    private static final int EVENT_INIT_DONE = 1129;
    private static final int EVENT_RECORDING_START = 1101;
    private static final int EVENT_RECORDING_STOP = 1102;
    private static final int EVENT_SPEECH_START = 1104;
    private static final int EVENT_RECOGNITION_END = 1119;
    private static final int RESULT_ASR = 1201;
    private static final int OPTION_VOLUME = 1045;
    private final Map<Integer, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechUnderstanderListener listener;
    private boolean running;

    public SpeechUnderstander(Context context, String appKey, String secret) {
        options.put(OPTION_VOLUME, 0);
    }

    public void setOption(int key, Object value) {
        options.put(key, value);
    }

    public Object getOption(int key) {
        return options.get(key);
    }

    public void setListener(SpeechUnderstanderListener listener) {
        this.listener = listener;
    }

    public int init(String config) {
        if (listener != null) {
            listener.onEvent(EVENT_INIT_DONE, 0);
        }
        return 0;
    }

    public void start() {
        running = true;
        if (listener != null) {
            listener.onEvent(EVENT_RECORDING_START, 0);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running && listener != null) {
                    running = false;
                    String words = System.getProperty("voice", "").trim();
                    if (words.isEmpty()) {
                        listener.onEvent(EVENT_RECORDING_STOP, 0);
                        listener.onError(-1, null);
                        return;
                    }
                    listener.onEvent(EVENT_SPEECH_START, 0);
                    listener.onEvent(EVENT_RECORDING_STOP, 0);
                    listener.onResult(RESULT_ASR, "{\"net_asr\":[{\"result_type\":\"full\",\"recognition_result\":"
                            + JSONObject.quote(words) + "}]}");
                    listener.onEvent(EVENT_RECOGNITION_END, 0);
                }
            }
        }, 1000);
    }

    public void stop() {
        running = false;
    }

    public void cancel() {
        running = false;
    }

    public void release(int type, String data) {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }
}
