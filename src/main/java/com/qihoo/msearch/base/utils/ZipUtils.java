package com.qihoo.msearch.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/** Gzip of request bodies (the favourites sync). */
public class ZipUtils {

    /** The UTF-8 bytes of the text, gzipped; an empty array for null or on failure. */
    public static byte[] compressGzip(String text) {
        if (text == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
