/*
 * An empty public class with no fields, methods or behavior.
 */
package com.qihoo.shenbian.adapter.nativedetail;

public class AbstractDataItem {
}
