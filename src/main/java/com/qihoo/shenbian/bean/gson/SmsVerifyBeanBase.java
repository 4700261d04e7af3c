/*
 * Holds the public errno, time and errmsg fields shared by subclasses such as SmsVerifyBean, each
 * also exposed through a getter and setter.
 */
package com.qihoo.shenbian.bean.gson;

public class SmsVerifyBeanBase {
    /**
     * errno and time default to 0 when never set, so an unset errno reads the same as an explicit
     * 0.
     */
    public int errno;
    public int time;
    public String errmsg;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

}
