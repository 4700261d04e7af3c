/*
 * Holds one segment of the reply: its display text and its word, read from JSON fields with the
 * same names.
 */
package com.qihoo.souplugin.view.wordbreaks;

public class SegmentBean{
	public String display;
	public String word;	
}
