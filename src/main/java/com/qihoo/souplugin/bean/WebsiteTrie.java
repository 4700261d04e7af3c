/*
 * Process-wide list of website strings, loaded once from an encrypted asset and queried by exact
 * match after trimming and lowercasing. Get() creates the instance and runs the load; insert() and
 * search() apply the same normalization so that stored and queried strings compare equally.
 * Despite the tree node type, storage and lookup use only the list.
 */
package com.qihoo.souplugin.bean;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.haosou.common.encryp.TextRC4Encryp;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.msearch.activity.AppGlobal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class WebsiteTrie {
	private static WebsiteTrie s_instance;
	private ArrayList<String> mList;

	/**
	 * Lazily creates the instance and loads the list on the first call; later calls return the
	 * same object.
	 */
	public static WebsiteTrie Get() {
		if (s_instance == null) {
			s_instance = new WebsiteTrie();
			s_instance.initWebsiteTrie();
		}
		return s_instance;
	}

	private Node root;

	private int nodeCount = 0;
	private int memSize = 0;

	private WebsiteTrie() {
		root = new Node(' ');
		nodeCount = 0;
		memSize = 0;
		mList = new ArrayList<String>();

	}

	class Node {
		// 树节点
		char content; // 此节点的内容
		boolean isEnd; // 是否有单词于此结束
		LinkedList<Node> childList; // 儿子节点

		public Node(char c) {
			childList = new LinkedList<Node>();
			isEnd = false;
			content = c;
			count = 0;
		}

		int count;// 以此为前缀的单词插入次数

	}

	/**
	 * Reads the asset, decrypts it with TextRC4Encryp's default key, and inserts each non-empty
	 * line; any Throwable is printed and swallowed, leaving the list with whatever was inserted
	 * before the failure, which isEmpty() then reflects.
	 */
	private void initWebsiteTrie() {
		try {
			FileSaver saver = new FileSaver(AppGlobal.getBaseApplication());
			String website = saver.loadStringFromAssets("illegal_web");
			String weebsiteStr = TextRC4Encryp.parseOrCreateRC4(website,
					TextRC4Encryp.DEFAULT_KEY);
			// One entry per line; a trailing carriage return on a line is removed later by trim()
			// in insert().
			String[] bawdryHost = weebsiteStr.split("\n");
			for (String bh : bawdryHost) {
				if (!TextUtils.isEmpty(bh)) {
					insert(bh);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Times ten searches for random strings with nanoTime and logs the total elapsed nanoseconds.
	 */
	public void startTest() {
		Random rand = new Random(System.nanoTime());
		long beginTime = System.nanoTime();
		for (int i = 0; i < 10; ++i) {
			String text = "Text" + rand.nextInt() % 100000 + "abc";
			search(text);
		}
		long endTime = System.nanoTime();
		Log.e("DebugDebug", "Search Time:" + (endTime - beginTime));
	}

	/**
	 * True when nothing was inserted, including when loading the asset failed.
	 */
	public boolean isEmpty() {
		if (mList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 插入字符串
	public void insert(String website) {
		if (TextUtils.isEmpty(website)) {
			return;
		}
		// Trimming and lowercasing here mirror search(), so " Example.COM " is stored as
		// "example.com" and found by any casing; duplicates are added again but do not change
		// search results.
		website = website.trim();
		website = website.toLowerCase();
		mList.add(website);
	}

	// 查找字符串
	public boolean search(String website) {
		if (TextUtils.isEmpty(website)) {
			return false;
		}
		website = website.trim();
		website = website.toLowerCase();

		// A linear exact match over the list, so subdomains or longer URLs containing a stored
		// host do not match.
		return mList.contains(website);
	}

}
