/*
 * Display data for one item in the search float list, with a type code from the constants below,
 * source and title text, and left and right icon values.
 */
package com.qihoo.souplugin.bean;

public class SearchFloatBean {

	/**
	 * Type codes for the type field.
	 */
	public static final int TYPE_CLIP = 1;
	public static final int TYPE_REC_INPUT = 2;
	public static final int TYPE_HOT_SEARCH = 3;
	public static final int TYPE_SUG = 4;
	public static final int TYPE_RECOMMAND = 5;

	public int type;
	public String src;
	public String title;
	public int iconLeft;
	public int iconRight;

}
