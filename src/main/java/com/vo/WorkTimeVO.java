/*
 * Reads a date and the first three "tickets" array entries into timeList; any parse failure is
 * swallowed, keeping fields already set.
 */
package com.vo;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkTimeVO {
	public String date = "";
	public String[] timeList = new String[3];

	public void initWithJson(JSONObject jObject) {
		try {
			date = jObject.getString("date");
			JSONArray arr = jObject.getJSONArray("tickets");
			timeList[0] = arr.getString(0);
			timeList[1] = arr.getString(1);
			timeList[2] = arr.getString(2);
		} catch (Exception e) {}
	}
}
