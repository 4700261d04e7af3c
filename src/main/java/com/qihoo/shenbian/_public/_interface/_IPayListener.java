/*
 * Callback interface notified of a payment, with its parameters passed as one string.
 */
package com.qihoo.shenbian._public._interface;

public interface _IPayListener
{
    /***
     *
     * 支付回调函数
     *
     * @param params
     */
    void onPay(String params);
}
