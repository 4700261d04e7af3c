/*
 * Adds a data payload of type MData, holding a boolean and a string, to the errno, time and errmsg
 * fields inherited from SmsVerifyBeanBase.
 */
package com.qihoo.shenbian.bean.gson;

/**
 * @see SmsVerifyBeanBase
 */
public class SmsVerifyBean extends SmsVerifyBeanBase {
    /**
     * Public and also behind getData and setData; null until set, so check it before reading phone
     * or phone_data.
     */
    public MData data;

    public MData getData() {
        return data;
    }

    public void setData(MData data) {
        this.data = data;
    }

    /**
     * Inner class, so creating one from outside needs an SmsVerifyBean instance, as in bean.new
     * MData().
     */
    public class MData {
        public boolean phone;
        public String phone_data;

        public boolean isPhone() {
            return phone;
        }

        public void setPhone(boolean phone) {
            this.phone = phone;
        }

        public String getPhone_data() {
            return phone_data;
        }

        public void setPhone_data(String phone_data) {
            this.phone_data = phone_data;
        }

    }
}
