/*
 * Holds the app's signing credentials and appends a signature to search request URLs. init must
 * succeed once before signUrl is used, since signUrl reads the apiKey, appSecret and packageName
 * that init stores; later init calls return true without changing anything. Each signed URL gets a
 * pkg parameter, the current time in seconds, the key and an MD5 digest over the path, query, key,
 * time and secret. SearchRequest.download applies this to every fetch when signing is on.
 */
package com.norbelix.mobile.lbs.search;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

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

class SignatureManager {

  static boolean debug = false;
  
  public static SignatureManager instance = new SignatureManager();

  private static boolean initialized = false;

  /**
   * One shared MD5 digester; md5Hex is synchronized because MessageDigest keeps state between
   * calls.
   */
  private static MessageDigest md5Digest = null;
  static {
    try{
      md5Digest = MessageDigest.getInstance("MD5");
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Only channel starts as the empty string; the other three stay null until init succeeds, and a
   * non-empty channel replaces packageName as the pkg value in signUrl.
   */
  private String packageName,apiKey,appSecret,channel = "";

  private SignatureManager() {

  }

  /**
   * 读取资源文件 dev.cer 并进行 Base64 解码
   * @return 解码后的内容，读取失败时返回 null
   */
  private static String loadDevCredentials() {
    // Reads the dev.cer resource next to this class in 4 KB chunks; init expects the decoded text
    // to hold three fields split by semicolons, in the order userId, packageName, apiKey.
    InputStream in = null;
    try{
      in = SignatureManager.class.getResourceAsStream("dev.cer");
      if(in != null){
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[4096];
        int len = 0;
        while((len = in.read(temp, 0, temp.length)) != -1) {
          buffer.write(temp, 0, len);
        } 
        in.close();
        byte[] bytes =  Base64.decode(buffer.toString(), 10);
        buffer.close();
        return new String(bytes);
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
    finally{
      if(in != null){
        try{
          in.close();
        }
        catch(IOException e){
          e.printStackTrace();
        }
      }
    }
    return null;
  }
 
  /**
   * Fills each missing value from a fallback, in order: all three from dev.cer only when every
   * argument is empty, apiKey from the manifest meta-data key read below, userId from the signing
   * certificate's SHA-1 fingerprint, and packageName from the context. Any value still empty
   * returns false and leaves initialized unset, so a later call may try again.
   */
  final boolean init(Context context,String apiKey,String userId,String packageName){
    boolean success = true;

    if (initialized) {
      return success;
    }

    try {
      //参数均未传入时，从 dev.cer 中读取凭据
      if ((apiKey == null || apiKey.length() == 0) && (userId == null || userId.length() == 0)
          && (packageName == null || packageName.length() == 0)) {
        String devCredentials = loadDevCredentials();
        if(devCredentials != null && devCredentials.length() > 0){
          String[] credentialList = devCredentials.split(";");
          if(credentialList != null && credentialList.length == 3){
            userId = credentialList[0];
            packageName = credentialList[1];
            apiKey = credentialList[2];
            if (DebugLog.isEnabled()) {
              DebugLog.debug("search init: [*dev*]\tpackageName-->" + packageName + ",SHA1-->" + userId
                      + ",apikey-->" + apiKey);
            }
          }
        }
      }
      
      //apiKey不存在，则从MetaData中读取
      if(apiKey == null || apiKey.length() == 0){
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
            PackageManager.GET_META_DATA);
        if(appInfo.metaData != null){
          apiKey = appInfo.metaData.getString("com.qihoo.lbs.KEY");
        }
        if(apiKey == null || apiKey.length() == 0){
          success = false;
          return success;
        }

      }

      //userId不存在，用签名信息
      if(userId == null || userId.length() == 0){
        userId = getSha1Fingerprint(context);
        if(userId == null || userId.length() == 0){
          success = false;
          return success;
        }
      }

      //包名不存在，则读取包的信息
      if(packageName == null || packageName.length() == 0){
        packageName = context.getPackageName();
        if(packageName == null || packageName.length() == 0){
          success = false;
          return success;
        }
      }

      // The stored package name always comes from the context, while the packageName argument or
      // its fallback only feeds appSecret, formed as userId;packageName.
      this.packageName = context.getPackageName();
      this.apiKey = apiKey;
      this.appSecret = userId + ";" + packageName;

      if (debug) {
        Log.d("search", "signature: packageName:" + this.packageName);
        Log.d("search", "signature: sha1:" + userId);
        Log.d("search", "signature: key:" + apiKey);
        Log.d("search", "signature: appSecret:" + this.appSecret + ",key:" + apiKey);
      }
      initialized = true;
    } catch (Throwable e) {
      success = false;
      e.printStackTrace();
    }
    return success;
  }

  final String signUrl(String url) {

    long tm = System.currentTimeMillis() / 1000;
 
    String key = this.apiKey;
    String ak = this.appSecret;
    String pkg = this.packageName;
    if(this.channel != null && this.channel.length() > 0){
      pkg = this.channel;
    }

    StringBuilder sBuilder = new StringBuilder();
    if (url.contains("?")) {
      // ?pkg=xxx&...
      int index = url.indexOf('?');
      sBuilder.append(url.substring(0, index));
      sBuilder.append("?");
      sBuilder.append("pkg=").append(pkg).append("&");
      sBuilder.append(url.substring(index + 1));
      url = sBuilder.toString();
    } else {
      // ?pkg=xxx
      sBuilder.append(url).append("?").append("pkg=").append(pkg);
      url = sBuilder.toString();
    }
    sBuilder.setLength(0);

    // Without // the prefix is empty and everything up to the first slash counts as host; without
    // any slash the path defaults to /.
    int startIndex = url.indexOf("//");
    String prefix = "";
    String subfix = url;
    if (startIndex != -1) {
      prefix = url.substring(0, startIndex + 2);
      subfix = url.substring(startIndex + 2);
    }
    int indexPath = subfix.indexOf('/');
    String path = "/";
    String host = subfix;
    if (indexPath != -1) {
      path = subfix.substring(indexPath);
      host = subfix.substring(0, indexPath);
    }
    String query = "";
    int indexQuery = path.indexOf('?');
    if (indexQuery != -1) {
      // A trailing ? yields an empty query, so the signed base then reads just path followed by ?.
      if (indexQuery == path.length() - 1) {
        query = "";
      } else {
        query = path.substring(indexQuery + 1);
      }
      path = path.substring(0, indexQuery);
    }
    String sigBase = path + "?" + query;
    sBuilder.append(sigBase);
    sBuilder.append("#").append(key).append("#").append(tm).append("#").append(ak);
    sigBase = sBuilder.toString();
    String sn = md5Hex(sigBase);
    sBuilder.setLength(0);
    sBuilder.append(prefix).append(host).append(path);
    sBuilder.append("?").append(query);
    sBuilder.append("&").append("apikey=").append(key);
    sBuilder.append("&").append("active_time=").append(tm);
    sBuilder.append("&").append("sn=").append(sn);
    url = sBuilder.toString();
    if (debug) {
      Log.d("search", "signature: uri =" + url);
    }
    return url;
  }

  /**
   * Returns the SHA-1 of the first signing certificate's encoded form as colon-separated uppercase
   * hex; each lookup step catches and prints its own exception.
   */
  private static String getSha1Fingerprint(Context context) {
    PackageManager pm = context.getPackageManager();
    String packageName = context.getPackageName();

    PackageInfo packageInfo = null;
    try {
      packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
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
    String hexString = null;
    try {
      byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
      hexString = bytesToHexColon(publicKey);
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (CertificateEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return hexString;
  }

  /**
   * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept: 0xAB
   * gives ffffffab and becomes AB, while 0x05 gives 5 and is padded to 05, producing AB:05.
   */
  private static String bytesToHexColon(byte[] in) {
    final StringBuilder builder = new StringBuilder(in.length << 1);
    for (int index = 0; index < in.length; index++) {
      String hex = Integer.toHexString(in[index]);
      final int length = hex.length();
      if (length == 1) {
        hex = "0" + hex;
      }
      if (length > 2) {
        hex = hex.substring(length - 2, length);
      }
      builder.append(hex.toUpperCase(Locale.US));
      if (index < in.length - 1) {
        builder.append(':');
      }
    }
    return builder.toString();
  }

  /**
   * Returns lowercase hex, zero-padding bytes whose high nibble is zero (0x0a becomes 0a), for 32
   * characters in all; the input is encoded with the platform default charset.
   */
  private static synchronized String md5Hex(String in) {
    StringBuilder sb = new StringBuilder(40);
    try {
      for (byte b : md5Digest.digest(in.getBytes())) {
        if (((int) b & 0xff) >> 4 == 0) {
          sb.append("0").append(Integer.toHexString((int) b & 0xff));
        } else {
          sb.append(Integer.toHexString((int) b & 0xff));
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("md5 degest error:" + in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }
}
