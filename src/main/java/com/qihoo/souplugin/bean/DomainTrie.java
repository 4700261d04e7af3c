/*
 * Process-wide set of lowercase domain words, kept as a character tree and filled once from a
 * space-separated asset on first access. Get() builds the single instance and loads it; insert
 * walks or extends one child node per character and marks the last node as a word end; search
 * follows the same path and succeeds only on a marked end. Both methods lowercase their input, so
 * lookups ignore case.
 */
package com.qihoo.souplugin.bean;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.msearch.activity.AppGlobal;

import java.util.LinkedList;

public class DomainTrie {
	
	private static DomainTrie s_instance;
	private Node root;
	
	/**
	 * Lazily creates the instance and loads the asset words on the first call; later calls return
	 * the same tree.
	 */
	public static DomainTrie Get() {
		if(s_instance == null) {
			s_instance = new DomainTrie();
			s_instance.initDomainTrie();
		}
		return s_instance;
	}
	
	private DomainTrie() {
		root = new Node(' ');

	}

	/**
	 * Tree node: the root holds a blank character, and each child holds one character of a stored
	 * word.
	 */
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

		/**
		 * Scans the children one by one and returns the first whose character equals c, or null
		 * when none does.
		 */
		public Node subNode(char c) {
			if (childList != null) {
				for (Node eachNode : childList) {
					if (eachNode.content == c) {
						return eachNode;
					}
				}
			}
			return null;
		}

		/**
		 * Because duplicate words are rejected before insertion, this counts the distinct stored
		 * words that pass through the node, including any that end here.
		 */
		int count;// 以此为前缀的单词插入次数

	}

	private void initDomainTrie() {
		FileSaver saver = new FileSaver(AppGlobal.getBaseApplication());
		String domain = saver.loadStringFromAssets("domain_name");
		// Splitting on single spaces yields empty strings for runs of spaces; the emptiness check
		// below drops them.
		String[] domainList = domain.split(" ");
		for(String s: domainList) {
			if(!TextUtils.isEmpty(s)) {
				insert(s);
			}
		}		
	}
	
	/**
	 * The root is set in the constructor, so in practice this is true only when no word has been
	 * inserted.
	 */
	public boolean isEmpty() {
		return root == null || root.childList == null || root.childList.size() <= 0;
	}

	// 插入字符串
	public void insert(String word) {
		// Null and empty words are ignored, so the root itself is never marked as a word end.
		if (TextUtils.isEmpty(word)) {
			return;
		}
		word = word.toLowerCase();
		// A word already present is skipped, which keeps the per-node counts from growing on
		// repeats; a new word that is a prefix of a stored one, such as "ab" after "abc", reuses
		// the existing nodes, raises their counts and only sets the end mark.
		if (search(word)) {
			return;
		} else {
			Node current = root;
			// 如果在树中找不到这个字符串,插入
			for (int i = 0; i < word.length(); i++) {
				Node child = current.subNode(word.charAt(i));
				if (child != null) {
					current = child;
				} else {
					current.childList.add(new Node(word.charAt(i)));
					current = current.subNode(word.charAt(i));
				}
				// 累加路径上各节点的前缀计数
				current.count++;
			}
			// Marks the last character's node so search can tell a whole word from a mere prefix.
			current.isEnd = true;
		}
	}

	// 查找字符串
	public boolean search(String word) {
		// Null or empty input is never found.
		if (TextUtils.isEmpty(word)) {
			return false;
		}
		word = word.toLowerCase();
		Node current = root;
		// 开始比较
		for (int i = 0; i < word.length(); i++) {
			if (current.subNode(word.charAt(i)) == null) {
				// 退出比较
				return false;
			} else {
				// 没有比较完，接着比较
				current = current.subNode(word.charAt(i));
			}
		}
		// A path that exists but is not marked as a word end means the input is only a prefix:
		// with "abc" stored, search("ab") reaches the b node and returns false.
		if (current.isEnd == true) {
			// 找到字符串，单词结束
			return true;
		} else {
			// 找到字符串，单词没有结束
			return false;
		}
	}

}
