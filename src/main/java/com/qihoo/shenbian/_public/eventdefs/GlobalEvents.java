/*
 * Event payloads for app-wide notices: location updates and failures, weather refreshes,
 * third-party order SMS parsing and display, order state changes, share results and sort-data
 * changes. Most classes hold only public fields that their constructor sets. The classes with no
 * body signal through their type alone. ShareResponse also defines the result codes that its code
 * field is compared against.
 */
package com.qihoo.shenbian._public.eventdefs;

import com.norbelix.mobile.lbs.location.QHLocation;

public class GlobalEvents {

	public static class UpdateLocation {
		public boolean first = false;
		public boolean _frompage = false;

		public UpdateLocation(boolean first,boolean _frompage) {
			this.first = first;
			this._frompage = _frompage;
		}
	}

	public static class OnLocationFailed {
		/**
		 * The 0 default never shows, because the only constructor always overwrites it with the
		 * given code.
		 */
		public int errorCode = 0;

		public OnLocationFailed(int errorCodeParam) {
			this.errorCode = errorCodeParam;
		}
	}
    public static class OnLocationChanged {
        /**
         * The null initializer is replaced by the argument, which can itself be null if the caller
         * passes one.
         */
        public QHLocation location = null;

        public OnLocationChanged(QHLocation locationParam) {
            this.location = locationParam;
        }
    }
	
	public static class OnWeatherUpdated {
	}

	public static class ThirdOrderParser {
		public String smsContent;

		public ThirdOrderParser(String smsContent) {
			this.smsContent = smsContent;
		}
	}

	public static class ThirdOrderParseAll {
	}

	public static class ThirdOrderShowMask {
		public boolean isNull;

		public ThirdOrderShowMask(boolean isNull) {
			this.isNull = isNull;
		}
	}

	public static class HideHorizatal {
		public boolean isShow;

		public HideHorizatal(boolean isShow) {
			this.isShow = isShow;
		}
	}

	public static class SmsContentObserver {

		public String smsContent;
		public SmsContentObserver(String smsContent) {
			this.smsContent = smsContent;
		}
	}

	public static class onOrderSmsArrived {

	}

	public static class onOrderSmsRead {
	}

	public static class onOrderNew {
		public boolean hideRedicon;
		public  onOrderNew(boolean hideRedicon){
			this.hideRedicon = hideRedicon;
		}
	}

	public static class onOrderUrlParse {
		public String urlString;

		public onOrderUrlParse(String urlString){
			this.urlString = urlString;
		}
	}

	public static class onOrderStateChange {
	}

	public static class ThirdOrder {
	}

    public static class ShareResponse {
        /**
         * Success is 0, and each failure kind has its own negative value from -1 to -5, so a test
         * of code < 0 catches every failure listed here.
         */
        public final static int ERR_COMM = -1;        //普通错误类型
        public final static int ERR_OK = 0;            //成功
        public final static int ERR_USER_CANCEL = -2;    //用户点击取消并返回
        public final static int ERR_SENT_FAILED = -3;    //发送失败
        public final static int ERR_AUTH_DENIED = -4;    //授权失败
        public final static int ERR_UNSUPPORT = -5;        //微信不支持

        /**
         * The constructor accepts any type string and any int code without checking; the ERR_*
         * constants are the only codes defined here.
         */
        public String type;
        public int code;

        public ShareResponse(String type, int code ) {
            this.type = type;
            this.code = code;
        }
    }

	public static class ModifySortData{}
}
