/*
 * States of loading the next page of a paged list.
 */
package com.qihoo.msearch.base.bean;

/**
 * pagelist 是否加载下一页
 * */
public enum PageMore {
    STATE_LOADING,
    STATE_FINISHED,
    STATE_FAILURE
}
