/*
 * Holds one time period and its per-slot ticket status strings, parsed from JSON in the shape
 * shown in the sample below.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTicketVO {

    public String time;
    public ArrayList<String> tickets;
    
    public void initWithJson(JSONObject jObject){
        try {
            time=jObject.getString("time");
            JSONArray arr=jObject.getJSONArray("tickets");
            int len=arr.length();
            // The list is created only after the "tickets" array is found, so a missing key leaves
            // tickets null or at its earlier value.
            tickets=new ArrayList<String>();
            for(int i=0;i<len;i++){
                tickets.add(arr.getString(i));
            }
        } catch (Exception e) {

        }
    }
    /*
    {
        "time": "AM",
        "tickets": [
        "已满",
        "已满",
        "已满",
        "可预约"
        ]
    }
     */
}
