/*
 * Holds a list of query strings in one public field, which starts out null.
 */
package com.qihoo.msearch.base.bean;

import java.util.ArrayList;

public class FullImageRules {

    public ArrayList<String> query;

}
