/*
 * Makes one random token on first use and caches it statically; console messages must contain it
 * before they are acted on.
 */
package com.qihoo.haosou.jump;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 打开原生APP工具类
 */
public class NativeAppUtil {
	
	/**
	 * 获取安全token<br>
	 * 通过js与app交互时，js需要把这个token通过console传回给app
	 * 防止经js发回app的链接不安全
	 * @return 安全token
	 */
	private static String mse_token;
	public static String getMseToken(){
		if(mse_token == null){
			Random random = new SecureRandom();
			mse_token = String.valueOf(Math.abs(random.nextLong()));
			// Pads on the right with zeros to 19 characters, e.g. "12345" gets fourteen zeros.
			while(mse_token.length() < 19){
				mse_token += "0";
			}
		}
		return mse_token;
	}

}
