/*
 * Holds one circle category's id, name, description and icon read from JSON. A missing key stops
 * parsing and leaves the later fields null.
 */
package com.vo;

import org.json.JSONObject;

public class CircleTypeVO {
    public String categoryId;
    public String name;
    public String desc;
    public String icon;
    
    public void initWithJson(JSONObject jObject){
        try {
            categoryId=jObject.getString("categoryId");
            name=jObject.getString("name");
            desc=jObject.getString("desc");
            icon=jObject.getString("icon");
        } catch (Exception e) {
        }
    }
}
