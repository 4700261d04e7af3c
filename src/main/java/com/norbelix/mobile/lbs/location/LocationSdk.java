/*
 * Signs request URLs for the location service and holds the credentials used to sign them. An init
 * method must run first: it stores an API key, taken from the argument or the manifest meta-data,
 * and a secret, taken from the argument or built from the app's signing-certificate SHA-1 and
 * package name. buildSignedUrl then adds the package name, key and time in seconds to a URL and
 * appends an MD5 signature over path, query, key, time and secret. The initialized flag is static,
 * so all instances share it, while key, secret and package name belong to each instance.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.cell.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * 定位sdk通用工具类
 */
public class LocationSdk {
    private String apiKey;
    private String appSecret;
    private String packageName;
    /**
     * When non-empty, buildSignedUrl uses this value for the pkg parameter instead of the package
     * name recorded by init.
     */
    public String packageOverride = "";
    private boolean devMode = false;
    /**
     * Shared by all callers of md5Hex, which lock on it because a MessageDigest keeps state
     * between calls.
     */
    private final static MessageDigest md5Digest;
    private static boolean initialized = false;
    static {
        MessageDigest d = null;
        try {
            d = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        md5Digest = d;
    }

    /**
     * Formats bytes as upper-case hex pairs joined by colons, e.g. {0x0A, 0xFF} gives "0A:FF"; an
     * empty array gives "".
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            String hex = Integer.toHexString(c);
            int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }

            sb.append(hex.toUpperCase(Locale.US));
            if (i < b.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the SHA-1 of the app's first signing certificate in the colon-separated form of
     * toHexString; an exception in the final digest step is printed and leaves the result null.
     */
    private static String sha1OfSignature(Context context) {
        String sha1 = null;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            sha1 = toHexString(publicKey);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lower-case hex
     * digits without separators.
     */
    public static String md5Hex(String source) {
        StringBuilder sb = new StringBuilder(40);
        try {
            byte[] array;
            synchronized (md5Digest) {
                array = md5Digest.digest(source.getBytes());
            }
            for (int i = 0; i < array.length; ++i) {
                // A zero high nibble means toHexString gives one digit, so a 0 is prepended, e.g.
                // 0x0A becomes "0a".
                if ((array[i] & 0xFF) >> 4 == 0) {
                    sb.append("0").append(Integer.toHexString(array[i] & 0xFF));
                } else
                    sb.append(Integer.toHexString(array[i] & 0xFF));
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            System.out.println("md5 degest error:" + source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public final String buildSignedUrl(String url) {
        String apiKey = this.apiKey;
        String apiSecret = this.appSecret;
        // Seconds since the epoch; the same value is signed and sent as active_time, so the two
        // match.
        long cuService = (long) (System.currentTimeMillis() / 1000);
        String packageName = this.packageName;

        // an explicitly set package name replaces the detected one
        if (packageOverride != null && packageOverride.length() > 0) {
            packageName = packageOverride;
        }

        String urlHasPkg;
        if (url.contains("?")) {
            int qIdx = url.indexOf('?');
            urlHasPkg = url.substring(0, qIdx) + "?pkg=" + packageName + "&"
                    + url.substring(qIdx + 1);
        } else
            urlHasPkg = url + "?pkg=" + packageName;

        String service = "";
        int idx = 0;
        String server = urlHasPkg;
        // Everything up to and including "//" is the scheme prefix; without "//" the prefix stays
        // empty and the text starts with the host.
        if ((idx = server.indexOf("//")) != -1) {
            service = server.substring(0, idx + 2);
            server = server.substring(idx + 2);
        }
        String path = "/";
        if ((idx = server.indexOf('/')) != -1) {
            path = server.substring(idx);
            server = server.substring(0, idx);
        }

        String queryString = "";
        // A trailing "?" gives an empty query; the query is split off the path here and re-added
        // after "?" in both the signed text and the result.
        if ((idx = path.indexOf('?')) != -1) {
            if (idx == path.length() - 1) {
                queryString = "";
            } else {
                queryString = path.substring(idx + 1);
            }

            path = path.substring(0, idx);
        }
        String cPath = path + "?" + queryString;

        String tmp = cPath + "#" + apiKey + "#" + cuService + "#" + apiSecret;
        String sn = md5Hex(tmp);
        String s = service + server + path + "?" + queryString + "&apikey="
                + apiKey + "&active_time=" + cuService + "&sn=" + sn;

        if (Logger.isDebugEnabled())
            Logger.debug("signature: uri  ====  " + s);
        return s;
    }

    public final void init(Context ctx) {
        init(ctx, null, null);
    }

    public final void init(Context ctx, String apiKey) {
        init(ctx, apiKey, null);
    }

    /**
     * Returns without storing anything when no key is found or the lookup throws; the secret, the
     * static flag and the package name are set only after a key is stored.
     */
    public final void init(Context ctx, String apiKey, String appSecret) {
        QHAppFactory.readServer(ctx);
        // A later init is ignored while the static flag is set and this instance holds a non-empty
        // key and secret, so new arguments take effect only after the flag is cleared.
        if (initialized && (this.apiKey != null && this.apiKey.length() > 0)
                && (this.appSecret != null && this.appSecret.length() > 0)) {
            if (Logger.isDebugEnabled())
                Logger.debug("signature *reinit*: appSecret:" + this.appSecret
                        + ",key:" + this.apiKey);
            return;
        }
        try {
            // Without a key argument the key comes from the application meta-data entry named
            // below; a missing bundle or entry ends init here.
            if (apiKey == null || apiKey.length() == 0) {
                ApplicationInfo ai = ctx.getPackageManager()
                        .getApplicationInfo(ctx.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    apiKey = bundle.getString("com.qihoo.lbs.KEY");
                }
                if (apiKey == null || apiKey.length() == 0) {
                    if (Logger.isDebugEnabled())
                        Logger.debug("signature *fail*: apiKey null");
                    return;
                }
            }
            this.apiKey = apiKey;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        // Without a secret argument it becomes the signing SHA-1, ";" and the package name, e.g.
        // "AB:CD:...;com.x".
        if (appSecret == null || appSecret.length() == 0) {
            String SHA1 = sha1OfSignature(ctx);
            String packageName = ctx.getPackageName();
            String signature = SHA1;
            this.appSecret = signature + ";" + packageName;
            if (Logger.isDebugEnabled())
                Logger.debug("signature: packageName:" + packageName
                        + ",SHA1:" + SHA1 + "-->appSecret:"
                        + this.appSecret);
        } else {
            this.appSecret = appSecret;
            if (Logger.isDebugEnabled())
                Logger.debug("signature: appSecret:" + this.appSecret);
        }
        initialized = true;
        this.packageName = ctx.getPackageName();

    }

    public final void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    public final boolean isDevMode() {
        return devMode;
    }

    /**
     * Reads the resource dev.cer beside this class, decodes it as URL-safe Base64 and returns it
     * as default-charset text; returns null when the resource is absent or reading throws.
     */
    private static String readDevCertificate() {
        InputStream inputStream = null;
        try {
            try {
                inputStream = LocationSdk.class.getResourceAsStream("dev.cer");
                if (inputStream != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        baos.write(buffer, 0, read);
                    }
                    // Closed and nulled here so the finally block does not close it again.
                    inputStream.close();
                    inputStream = null;

                    byte[] base64 = baos.toString().getBytes();
                    byte[] cer = Base64.decode(base64, Base64.NO_WRAP | Base64.URL_SAFE);
                    baos.close();
                    return new String(cer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Initializes with the given credentials; when all are empty they are
     * read from the bundled dev certificate.
     */
    public final boolean initWithCredentials(Context ctx, String apiKey,
            String sha1, String packageName) {
        // Returns true once init has been called with the resolved values, even if init returned
        // early; false when the SHA-1 or package name cannot be found or anything throws.
        QHAppFactory.readServer(ctx);
        try {
            if ((apiKey == null || apiKey.length() == 0)
                    && (sha1 == null || sha1.length() == 0)
                    && (packageName == null || packageName.length() == 0)) {
                String devCer = readDevCertificate();
                if (devCer != null && devCer.length() > 0) {
                    String segments[] = devCer.split(";");
                    // Used only when all three arguments are empty; the decoded text must split on
                    // ';' into exactly three parts, ordered SHA-1, package name, API key, or the
                    // fallbacks below fill the gaps.
                    if (segments != null && segments.length == 3) {
                        sha1 = segments[0];
                        packageName = segments[1];
                        apiKey = segments[2];
                        if (Logger.isDebugEnabled())
                            Logger.debug("location init: [*dev*]" + "\t"
                                    + "packageName-->" + packageName + ","
                                    + "SHA1-->" + sha1 + "," + "apikey-->"
                                    + apiKey);
                    }

                }
            }

            if (sha1 == null || sha1.length() == 0) {
                sha1 = sha1OfSignature(ctx);
                if (sha1 == null || sha1.length() == 0) {
                    return false;
                }
            }

            if (packageName == null || packageName.length() == 0) {
                packageName = ctx.getPackageName();
                if (packageName == null || packageName.length() == 0) {
                    return false;
                }
            }

            // Joins SHA-1 and package into the same "sha1;package" form init derives itself; an
            // empty key is still looked up in the manifest by init.
            init(ctx, apiKey, sha1 + ";" + packageName);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Replaces the key; the secret stays, or is derived again when there is none.
     */
    public final void setApiKey(Context ctx, String apiKey) {
        // Clearing the static flag lets init pass its reinit guard; passing the current secret
        // keeps it, and a null secret makes init derive one again.
        initialized = false;
        init(ctx, apiKey, appSecret);
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final String getAppSecret() {
        return appSecret;
    }
}
