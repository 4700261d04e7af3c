/*
 * Scans recent text messages from known bank sender numbers to find which banks sent credit-card
 * messages, and reports the result to a Handler supplied by the caller. importCreditcard runs on a
 * new thread and calls checkFromSMS once for each addressesList entry, in order. Each entry is a
 * resource array of one bank's sender numbers.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.msearch.map.R;

public class SMSUtil {
	private Context mContext = null;
	private static final String SMS_URI_INBOX = "content://sms";
	private int[] addressesList = {// 获取短信的号码数组
			R.array.around_creditvard_address_js,
			R.array.around_creditvard_address_zg,
			R.array.around_creditvard_address_gs,
			R.array.around_creditvard_address_gd,
			R.array.around_creditvard_address_gf,
			R.array.around_creditvard_address_jt,
			R.array.around_creditvard_address_ny,
			R.array.around_creditvard_address_pf,
			R.array.around_creditvard_address_zs,
			R.array.around_creditvard_address_zx,
	};
	private Handler myHandler = null;
	/**
	 * Set to 2 once any bank matches and never reset, so it stays 2 on later runs of the same
	 * instance.
	 */
	private int mHasSMS = 0;

	public SMSUtil(Context c, Handler handler) {
		mContext = c;
		myHandler = handler;
	}

	public void importCreditcard() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = Message.obtain(myHandler);
				String resultString = null;
				for (int i = 0; i < addressesList.length; i++) {
					boolean ischecked = checkFromSMS(addressesList[i]);
					if (ischecked) {
						mHasSMS = 2;

						// Matching indexes are joined with '-', so matches at 0 and 3 give '0-3';
						// with no match the string stays null.
						if (TextUtils.isEmpty(resultString))
							resultString = String.valueOf(i);
						else
							resultString += "-" + String.valueOf(i);
					}
				}

				msg.what = 65553;
				msg.arg1 = mHasSMS;
				msg.obj = resultString;

				// Delivered 2000 ms later, with what 65553, arg1 set to the match flag (0 or 2)
				// and obj set to the index string.
				myHandler.sendMessageDelayed(msg, 2000);
			}
		}.start();
	}

	/**
	 * 
	 * 根据号码筛选出该号码的短信，判断是否含有信用卡相关内容
	 * 
	 * @param addressesList
	 * @return
	 */
	private boolean checkFromSMS(int addressesList) {

		Cursor cursor = null;
		String[] addresses = mContext.getResources().getStringArray(addressesList);
		for (int i = 0; i < addresses.length; i++) {
			try {
				long endTime = System.currentTimeMillis();
				// Fourteen days in milliseconds is 1,209,600,000, which still fits in int
				// arithmetic before it is subtracted from the long.
				long startTime = endTime - 14 * 24 * 60 * 60 * 1000;// 获取14天的短信

				cursor = mContext.getContentResolver().query(Uri.parse(SMS_URI_INBOX), new String[]{"_id", "address", "body"},
						"address = " + addresses[i] + " and date >=" + startTime, null, "date asc");
				// Returns true on the first body containing '信用卡' (credit card); the finally block
				// still closes the cursor on that early return.
				if (cursor.moveToFirst()) {

					do {
						String body = cursor.getString(cursor.getColumnIndex("body"));
						if (body.contains("信用卡"))
							return true;
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				// A failed query for one number is logged, and the loop moves on to the next
				// number.
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}
		}

		return false;
	}
}
