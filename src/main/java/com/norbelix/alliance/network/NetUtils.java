/*
 * Helpers for the network layer: reading a response stream that may or may not be gzip-compressed,
 * a reversible Base64-based scrambling pair (encrypt and decrypt), an MD5 hex digest used to check
 * a response prefix, splitting a decrypted '|' list, and reading a small file into a string. Most
 * failures are caught and become a null or empty result instead of being thrown; parseJSONObject
 * is the exception, since it can throw JSONException.
 */
package com.norbelix.alliance.network;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    /**
     * 返回gzip压缩的Json字符串
     */
    public static String getJsonStringFromGZIP(InputStream is) {
	String jsonString = null;
	try {
	    jsonString = getJsonStringFromGZIPInputStream(is);
	    is.close();
	} catch (Throwable ex) {
	    ex.printStackTrace();
	}
	return jsonString;
    }

    // 返回gzip压缩的Json字符串
    private static String getJsonStringFromGZIPInputStream(InputStream is) {
	String jsonString = null;
	try {
	    BufferedInputStream bis = new BufferedInputStream(is);
	    // Marks two bytes so that reset can undo the header peek, which leaves the stream at its
	    // start for either the gzip reader or the plain reader.
	    bis.mark(2);
	    // 取前两个字节
	    byte[] header = new byte[2];
	    int result = bis.read(header);
	    // reset输入流到开始位置

	    bis.reset();
	    // 判断是否是GZIP格式
	    int headerData = getShort(header);
	    InputStream resultIs = bis;
	    // Gzip 流 的前两个字节是 0x1f8b
	    if (result != -1 && headerData == 0x1f8b) {
		resultIs = new GZIPInputStream(bis);
	    }

	    InputStreamReader reader = new InputStreamReader(resultIs, "utf-8");
	    char[] data = new char[100];
	    int readSize;
	    StringBuffer sb = new StringBuffer();
	    while ((readSize = reader.read(data)) > 0) {
		sb.append(data, 0, readSize);
	    }
	    jsonString = sb.toString();

	    if (bis != null) {
		bis.close();
	    }
	    if (reader != null) {
		reader.close();
	    }
	    if (resultIs != null) {
		resultIs.close();
	    }
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	return jsonString;
    }

    private static int getShort(byte[] data) {
	// Builds a big-endian 16-bit value. data[1] is masked so a negative byte does not sign-extend
	// over the high byte, e.g. {0x1f, (byte)0x8b} gives 0x1f8b.
	return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * 将数据按照一定规则 加密
     * 
     * @param content
     *            请求内容
     * @return 返回加密的请求内容
     */
    public static String encrypt(String content) {
	String result = "";
	if (!TextUtils.isEmpty(content)) {
	    // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, so the output has no line breaks and uses
	    // no '+' or '/'.
	    String encryptingCode = Base64.encodeToString(content.getBytes(), 10);
	    StringBuilder stringBuilder = new StringBuilder(encryptingCode);
	    encryptingCode = stringBuilder.reverse().toString();
	    // After the reverse, the first two 4-character blocks swap places, e.g. "abcdefghij"
	    // becomes "efghabcdij". Strings of 7 characters or fewer skip the swap. The result is then
	    // Base64-encoded a second time.
	    if (encryptingCode.length() > 7) {
		encryptingCode = encryptingCode.substring(4, 8) + encryptingCode.substring(0, 4)
			+ encryptingCode.substring(8);
	    }
	    result = Base64.encodeToString(encryptingCode.getBytes(), 10);
	}
	return result;
    }

    /**
     * Produces lowercase hex with two digits per byte, e.g. a byte of -1 becomes 255 and prints as
     * "ff", and 10 prints as "0a". If the digest fails, the result is an empty string.
     */
    public static String MD5Encode(byte[] plainText) {
	StringBuffer buf = new StringBuffer();
	try {
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    md.update(plainText);
	    byte b[] = md.digest();

	    int i;

	    for (int offset = 0; offset < b.length; offset++) {
		i = b[offset];
		if (i < 0)
		    i += 256;
		if (i < 16)
		    buf.append("0");
		buf.append(Integer.toHexString(i));
	    }
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	return buf.toString();
    }

    /**
     * 将解密算法排列
     */
    public static String decrypt(String cryptograph) {
	// Undoes encrypt in reverse order: Base64-decode, repeat the block swap (swapping twice
	// restores the order), reverse, then Base64-decode again. Null or empty input, or any decode
	// failure, yields "".
	if (!TextUtils.isEmpty(cryptograph)) {
	    String ret = "";
	    try {
		byte[] encodeByte = Base64.decode(cryptograph, 10);
		if (encodeByte != null) {
		    String string = new String(encodeByte);
		    if (string.length() > 7) {
			string = string.substring(4, 8) + string.substring(0, 4) + string.substring(8);
		    }

		    StringBuilder strBuilder = new StringBuilder(string);
		    byte[] decodeByte = Base64.decode(strBuilder.reverse().toString(), 10);
		    if (decodeByte != null) {
			ret = new String(decodeByte);
		    }
		}
	    } catch (Throwable ex) {
		ex.printStackTrace();
	    }
	    return ret;
	}
	return "";
    }

    /**
     * 将32位MD5字符串，去除再比较判断真实内容是否被篡改
     * 
     * @throws JSONException
     */
    public static JSONObject parseJSONObject(String response) throws JSONException {
	JSONObject jsonObject = null;
	// The response must start with a 32-character MD5 hex of the rest of the string. On a
	// mismatch, or when the response is shorter than 32 characters, null is returned instead of a
	// parsed object.
	boolean valid = response != null && response.length() >= 32;
	if (valid) {

	    String ver = response.substring(0, 32);
	    String content = response.substring(32);

	    if (ver.equals(MD5Encode(content.getBytes()))) {
		jsonObject = new JSONObject(content);
	    }
	}

	return jsonObject;
    }

    /**
     * Decrypts the input and then splits it on '|', e.g. a decrypted "a|b" gives {"a","b"}. Empty
     * input or any failure yields null.
     */
    public static String[] getServicesList(String services) {
	String[] ret = null;

	try {
	    if (!TextUtils.isEmpty(services)) {
		services = decrypt(services);
		ret = services.split("\\|");
	    }
	} catch (Throwable ex) {

	}

	return ret;
    }

    public static String readConfig(File mFile) {
	String strData = "";
	if (mFile.exists()) {
	    try {
		FileInputStream fis = new FileInputStream(mFile);

		// Reads the whole file in one read call sized by available(). A missing, empty or
		// unreadable file yields "".
		int size = fis.available();
		if (size > 0) {
		    byte[] arrByte = new byte[size];
		    fis.read(arrByte);
		    strData = new String(arrByte);
		    fis.close();
		} else {
		    fis.close();
		}

	    } catch (Throwable th) {

	    }
	}
	return strData;
    }

}
