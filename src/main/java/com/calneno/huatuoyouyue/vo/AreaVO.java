/*
 * Parses one area and its hospitals from JSON, and links each HospitalVO back to this area. Any
 * exception ends parsing silently, leaving the fields reached so far set.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaVO {
    public String areaId = "";
    public String areaName = "";
    public ArrayList<HospitalVO> hospitalList;

    public void initWithJson(JSONObject json) {

        try {
            this.areaId = json.getString("areaId");
            this.areaName = json.getString("areaName");
            JSONArray hosJSONArray = json.getJSONArray("hospitals");

            // A new list is built on each call, so parsing twice does not append duplicates; if
            // "hospitals" is missing, the exception skips this line and hospitalList keeps its
            // earlier value.
            hospitalList = new ArrayList<HospitalVO>();

            for (int i = 0, l = hosJSONArray.length(); i < l; i++) {
                HospitalVO hosVO = new HospitalVO();
                hosVO.initWithJson(hosJSONArray.getJSONObject(i));
                hospitalList.add(hosVO);
                // Back-reference from hospital to area; it is set after HospitalVO parsing, so it
                // is present even when that hospital's own parsing stopped early.
                hosVO.area = this;
            }
        } catch (Exception ex) {

        }
    }
}
