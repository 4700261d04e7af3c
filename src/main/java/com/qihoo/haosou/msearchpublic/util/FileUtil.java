package com.qihoo.haosou.msearchpublic.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** File types and sizes for downloads and installs. */
public class FileUtil {
    private static final String[] KNOWN_EXTENSIONS = {"apk", "zip", "rar", "7z", "gz", "exe", "pdf", "doc", "docx",
            "xls", "xlsx", "ppt", "pptx", "txt", "mp3", "mp4", "avi", "rmvb", "mkv", "flv", "3gp", "wma", "wav"};

    private static String extension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The MIME type for the file's extension; any type when unknown. */
    public static String getMIMEType(File file) {
        String ext = extension(file.getName());
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /** A size in bytes as text with B, KB, MB or GB. */
    public static String getReadableSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Whether the page name ends in the extension of a file to download rather than a web page. */
    public static boolean isKnownFile(String page) {
        String ext = extension(page);
        for (String known : KNOWN_EXTENSIONS) {
            if (known.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
