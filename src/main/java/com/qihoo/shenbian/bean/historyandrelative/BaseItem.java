/*
 * Empty abstract base shared by the list item beans in this package.
 */
package com.qihoo.shenbian.bean.historyandrelative;

public abstract class BaseItem {
}
