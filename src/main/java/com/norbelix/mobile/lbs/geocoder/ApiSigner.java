/*
 * Builds request URLs signed with an API key, the SHA-1 fingerprint of the app's signing
 * certificate and a package name, all held in one shared instance. buildSignedUrl reads the fields
 * that init sets, so init is called first. init takes the three values from its arguments. When
 * all three arguments are empty, it reads them from a bundled Base64 resource holding
 * "sha1;package;apikey". It then fills any value still missing from the manifest meta-data, the
 * installed package's signature or the context's package name. buildSignedUrl inserts a pkg
 * parameter, splits the URL into host, path and query, and appends an MD5 signature over path,
 * query, key, timestamp and secret.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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

/**
 * 为请求URL签名：apikey + 签名证书SHA1 + 包名。
 * 三者都未传入时，尝试从资源文件dev.cer（Base64编码，格式 sha1;包名;apikey）读取。
 */
class ApiSigner {
	private String packageName; //应用自身的包名
	private String apiKey;//App-Key
	/**
	 * Example value "AB:CD:…;com.example.app"; it is only hashed into the signature and never
	 * appears in the signed URL.
	 */
	private String appSecret;//SHA1;包名
	/**
	 * The only instance, since the constructor is private; buildSignedUrl reads packageName and
	 * customPackage through it.
	 */
	public static ApiSigner instance = new ApiSigner();
	/**
	 * Static, so once any init call succeeds, every later call returns true at once and keeps the
	 * stored key, fingerprint and package.
	 */
	private static boolean initialized = false;


	private ApiSigner()
	{
	}
	/**
	 * Created once for the class and reused by md5Hex; MessageDigest is not thread-safe, which is
	 * why md5Hex locks on the class around digest().
	 */
	private static MessageDigest md5Digest = null;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole resource dev.cer, located beside this class, into memory in 4 KB chunks and
	 * returns its Base64-decoded text. It returns null when the resource is absent or any read or
	 * decode step throws; the finally block closes the stream on every path.
	 */
	private static String loadDevConfig() {
		InputStream is = null;
		try {
			is = ApiSigner.class.getResourceAsStream("dev.cer");
			if (is != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n = 0;
				while (-1 != (n = is.read(buffer, 0, 4096))) {
					output.write(buffer, 0, n);
				}
				is.close(); 
				String config =  output.toString();
				byte[] b = Base64.decode(config, 10);
				output.close();
				return new String(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	//非空时替代packageName作为请求中的pkg参数
	public String customPackage = "";


	/**
	 * Returns false when a key, fingerprint or package name cannot be found or anything throws;
	 * initialized then stays unset, so a later call tries again. An empty string counts as
	 * missing, the same as null.
	 */
	final boolean init(Context context, String key, String sha1, String customPackage) {
		boolean o_isOk = true;
		if (!initialized) {
			try {
				// The dev resource is consulted only when the caller passed none of the three
				// values; a partial set skips it and relies on the fallbacks below.
				if ((key == null || key.length() == 0)
				&& (sha1 == null || sha1.length() == 0)
				&& (customPackage == null || customPackage.length() == 0)) {
					String devConfig = loadDevConfig();
					if (devConfig != null && devConfig.length() > 0)  {
						String[] params = devConfig.split(";");
						// Any other number of parts, e.g. four fields, ignores the resource and
						// leaves all three values empty for the fallbacks.
						if (params != null && params.length == 3) {
							sha1 = params[0];
							customPackage = params[1];
							key = params[2];
							if (RemoteGeocoder.debug)
							Log.d("geocode","init: [*dev*]\t" + "packageName-->"+customPackage+",SHA1-->"+sha1+",apikey-->"+key);
						}
					}
				}
				// Fallback for the key: a string entry in the application's manifest meta-data.
				if (key == null || key.length() == 0) {
					ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
					if (appInfo.metaData != null) {//com.qihoo.lbs.KEY
						key = appInfo.metaData.getString("com.qihoo.lbs.KEY");
					}
					if (key == null || key.length() == 0) //如果key不存在，直接返回失败
						return false;
				}
				// Fallback for the fingerprint: computed from the installed package's first
				// signature, in colon-separated uppercase hex.
				if (sha1 == null || sha1.length() == 0) {
					sha1 = getSignatureSha1(context);
					if (sha1 == null || sha1.length() == 0)//如果sha1没有，则直接返回失败
						return false;
				}
				if (customPackage == null || customPackage.length() == 0) {
					customPackage = context.getPackageName();
					if (customPackage == null || customPackage.length() == 0)//如果包名没有，则直接返回失败
						return false;
				}
				// packageName always comes from the context, even when customPackage overrides the
				// package used in the secret.
				packageName = context.getPackageName();
				apiKey = key;
				appSecret = sha1 + ";" + customPackage;
				
				if (RemoteGeocoder.debug){
					Log.d("geocode", "signature: packageName:" + packageName);	 
					Log.d("geocode", "signature: sha1:" + sha1);				 
					Log.d("geocode", "signature: key:" + key);				 
					Log.d("geocode", "signature: appSecret:" + appSecret + ",key:" + key);
				}
				initialized = true;
			} catch (Throwable e) {
				e.printStackTrace();
				o_isOk = false;
			}
		}
		return o_isOk;
	}

	final String buildSignedUrl(String url) {
		String key = apiKey;
		String secret = appSecret;
		// Seconds since the epoch; the same value is both hashed and sent as active_time.
		long activeTime = System.currentTimeMillis()/1000;
		String packageName = instance.packageName;
		if(instance.customPackage!=null&&instance.customPackage.length()>0){
			packageName = instance.customPackage;
		}
		// pkg goes first in the query, so the signature covers it along with the caller's own
		// parameters.
		if (url.contains("?")) {
			int pos = url.indexOf('?');
			url = url.substring(0, pos) + "?pkg=" + packageName + "&" + url.substring(pos + 1);
		} else {
			url = url + "?pkg=" + packageName;
		}
		
		if(RemoteGeocoder.debug)
		Log.d("geocode", " url  ==  " + url);
		String host = "";
		String uri = "/";
		
		// Everything up to and including "//" is kept as the scheme prefix; without "//", host
		// stays empty and the whole string is treated as authority plus path.
		int s = url.indexOf("//");
		if (s != -1) {
			host = url.substring(0, s + 2);
			url = url.substring(s + 2);
		}
		
		int p = url.indexOf('/');
		if (p != -1) {
			uri = url.substring(p);
			url = url.substring(0, p);
		}
		
		String param = "";
		p = uri.indexOf('?');
		if(p != -1){
			// A trailing '?' with nothing after it yields an empty query.
			if(p == uri.length() -1){
				param = "";
			}else{
				param = uri.substring(p + 1);
			}
			uri = uri.substring(0,p);
		}else{
			param = "";
		}
		
		// The signed text is path, '?', query, then key, timestamp and secret joined by '#';
		// changing any separator or their order changes every sn value.
		String srcSN = uri + "?" +param;
		
		String apiSign = key+"#"+activeTime+"#"+secret;
		srcSN +=  "#"+apiSign;
		
		String md5SN = md5Hex(srcSN);
		
		String o_url =  host + url + uri + "?apikey=" + key + "&active_time="
		+ activeTime + "&sn=" + md5SN;
		if(param.length()>0){
			o_url +=  "&" + param;
		}
		
		
		if(RemoteGeocoder.debug)
		Log.d("geocode", " uri ==   "+o_url );

		return o_url;
	}


	/**
	 * Parses the first certificate reported for this package as X.509 and returns the SHA-1 of its
	 * encoding through bytesToHex. Lookup and parse errors are only printed; a digest failure
	 * returns null, which init treats as a missing fingerprint.
	 */
	private static String getSignatureSha1(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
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
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = bytesToHex(publicKey);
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
	 * Formats bytes as uppercase hex pairs joined by ':', e.g. {0x0F, 0xAB} gives "0F:AB"; an
	 * empty array gives "".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder md5str = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			// Integer.toHexString sign-extends negative bytes: -85 gives "ffffffab", so only the
			// last two digits are kept; 5 gives "5" and is padded to "05".
			String temp = Integer.toHexString(bytes[i]);
			int len = temp.length();
			if (len == 1) {
				temp = "0" + temp;
			}
			if(len > 2) {
				temp = temp.substring(len - 2, len);
			}
			md5str.append(temp.toUpperCase(Locale.US));
			if (i < bytes.length - 1) {
				md5str.append(':');
			}
		}
		return md5str.toString();
	}
	/**
	 * Returns the 32 lowercase hex digits of the MD5 of the string's bytes in the platform default
	 * charset; a byte below 0x10 gets a leading 0. If hashing throws, the result is empty.
	 */
	private static String md5Hex(String md5str) {
		StringBuilder o_sb = new StringBuilder(40);
		try {
			byte[] buffer = null;

			synchronized (ApiSigner.class) {
				buffer = md5Digest.digest(md5str.getBytes());
			}
			for (byte by : buffer) {
				if (((by & 0xFF) >> 4) == 0)
					o_sb.append("0").append(Integer.toHexString(by & 0xFF));
				else
					o_sb.append(Integer.toHexString(by & 0xFF));
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			System.out.println("md5 degest error:" + md5str); 
		}catch (Exception e) {
			System.out.println("md5 degest error:" + md5str); 
			e.printStackTrace();
		}
		return o_sb.toString();
	}

}
