/*
 * Holds a hospital parsed from JSON and splits its location string into coordinates.
 */
package com.vo;

import org.json.JSONObject;

public class HospitalVO {
    public String hosid="";
    public String hosName;
    public String lbs;
    
    public double latitude=0;
    public double longitude=0;
    
    public AreaVO area;
    
    public void initWithJson(JSONObject jObject){
        try {
            hosid=jObject.getString("hosid");
            hosName=jObject.getString("hosName");
            lbs=jObject.getString("lbs");
            // lbs is read as "longitude;latitude", so "1.5;2.5" sets longitude 1.5 and latitude
            // 2.5. Any other part count leaves both at 0.
            String[] d=lbs.split(";");
            if(d.length==2){
                double lon=Double.valueOf(d[0]);
                latitude=Double.valueOf(d[1]);
                longitude=lon;
            }
        } catch (Exception e) {
        }
    }
    
}
