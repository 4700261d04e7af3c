package com.qihoo.activityrecog;

/**
 * The native motion classifier: init loads its model (recognizer.dat, recognizer.ver) from a
 * directory, recognize classifies one window of accelerometer samples
 * ("timestamp, type, x, y, z" lines) into a QMotionActivity type.
 */
final class ActivityRecogLib {

    static {
        try {
            System.loadLibrary("activityrecog");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ActivityRecogLib() {
    }

    static native int init(String modelDir);

    static native int recognize(String samples);
}
