/*
 * Implements the empty delegate interface and adds no members or behavior itself.
 */
package com.qihoo.souplugin.browser.multitab;

public class MultitabHomePage implements MultitabDelegate {
}
