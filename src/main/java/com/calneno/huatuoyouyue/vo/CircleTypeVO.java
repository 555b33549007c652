/*
 * Holds one circle category's id, name, description and icon read from JSON.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class CircleTypeVO {
	public String categoryId;
	public String name;
	public String desc;
	public String icon;
	
	public void initWithJson(JSONObject json){
		try {
			this.categoryId = json.getString("categoryId");
			this.name = json.getString("name");
			this.desc = json.getString("desc");
			this.icon = json.getString("icon");
		}catch (Exception ex){

		}
	}

}
