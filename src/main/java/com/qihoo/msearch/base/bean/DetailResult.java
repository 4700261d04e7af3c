/*
 * Wraps one Poi object from DefaultListBean in a public field.
 */
package com.qihoo.msearch.base.bean;

public class DetailResult {

        public com.qihoo.shenbian.bean.DefaultListBean.Poi poi;
}
