/*
 * Contract for one entry that Reports gathers into a JSON array.
 */
package com.qihoo360.accounts.sso.cli.m;

import org.json.JSONObject;

public interface ReportItem {

    JSONObject toJsonObject();
}
