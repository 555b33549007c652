/*
 * Holds one circle's details parsed from JSON as strings. isFollowed reads the followed flag, so
 * it needs initWithJson to have reached that key.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class CircleInfo {
	public String groupId;
	public String categoryId;
	public String name;
	public String logo;
	public String skill;
	public String fansnum;
	public String topicsnum;
	public String followed;

	public Boolean isFollowed() {
		// True only for the exact string "1"; throws NullPointerException if followed was never
		// set.
		return this.followed.equals("1");
	}

	public void initWithJson(JSONObject json) {
		try {
			this.groupId = json.getString("groupId");
			this.categoryId = json.getString("categoryId");
			this.name = json.getString("name");
			this.logo = json.getString("logo");
			this.skill = json.getString("skill");
			this.fansnum = json.getString("fansnum");
			this.topicsnum = json.getString("topicsnum");
			// followed is read last, so any earlier missing key leaves it null.
			this.followed = json.getString("followed");
		} catch (Exception ex) {

		}
	}


}
