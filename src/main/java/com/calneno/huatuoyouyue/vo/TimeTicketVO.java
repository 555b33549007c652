/*
 * Holds one time slot and the ticket strings listed for it, parsed from JSON.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTicketVO {
    public String time;
    public ArrayList<String> tickets;

    public  void initWithJson(JSONObject json){
        try{
            this.time   = json.getString("time");
            JSONArray jsonArray = json.getJSONArray("tickets");
            int size = jsonArray.length();
            // The list is created only after "tickets" is found as an array, so a missing array
            // leaves tickets null while time is already set.
            this.tickets = new ArrayList<String>();
            for(int i = 0 ; i<  size ; i++) {
                this.tickets.add(jsonArray.getString(i));
            }
        }catch (Exception e){

        }
    }
}
