/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.qihoo.souplugin.browser.multitab;

public interface MultitabDelegate {
}
