/*
 * Callback interface that receives an OAuth access token as a single string.
 */
package com.qihoo.shenbian._public._interface;

public interface _IOAuthLoginListener
{
    /***
     *
     * oAuth登陆回调函数
     *
     * @param tokenObject
     */
    void onAccessToken(String tokenObject);
}
