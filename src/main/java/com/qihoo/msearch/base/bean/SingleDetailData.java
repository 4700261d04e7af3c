package com.qihoo.msearch.base.bean;

/**
 * 单点信息缓存默认数据
 *
 */
public class SingleDetailData {
    /**
     * 默认数据
     */
    public String defaultData;

    /**
     * 缓存中的网络数据
     */
    public String cachedNetData;
}
