/*
 * A callback with two no-argument hooks: one for when a cell is selected and one for a search.
 */
package com.qihoo.souplugin.view.wordbreaks;

public interface BigBangListener {
	/**选中某个单元格*/
	void onSelected();
	void onSearch();
}
