/*
 * Empty class; it declares no fields or methods of its own.
 */
package com.qihoo.msearch.base.bean;

public class AbstractDataItem {

}
