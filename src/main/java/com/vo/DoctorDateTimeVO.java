/*
 * Holds one date string and its time slots with ticket counts, parsed from JSON.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDateTimeVO {
    public String date;
    public ArrayList<TimelistVO> timelist;
    
    public DoctorDateTimeVO(){
        timelist=new ArrayList<TimelistVO>();
    }
    
    /**
     * Needs date to have at least eight characters, so "12345678" becomes "1234-56-78"; a shorter
     * string throws StringIndexOutOfBoundsException.
     */
    public String getDateFormat(){
        String df="";
        df+=date.substring(0,4);
        df+="-";
        df+=date.substring(4,6);
        df+="-";
        df+=date.substring(6,8);
        
        return df;
    }
    
    public void initwithJson(JSONObject jObject){
        try {
            date=jObject.getString("date");
           JSONArray tarr=jObject.getJSONArray("timelist");
           // Each entry's "t" and "ticket" are appended to the list from the constructor, so
           // calling this again adds to the existing slots.
           for(int i=0;i<tarr.length();i++){
               TimelistVO vo=new TimelistVO();
               vo.time=tarr.getJSONObject(i).getString("t");
               vo.ticket=tarr.getJSONObject(i).getInt("ticket");
               
               timelist.add(vo);
           }
            
        } catch (Exception e) {
        }
    }
}
