/*
 * Parses an area JSON object into its id, name and a list of HospitalVO entries, each linked back
 * to this area.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaVO {
    public String areaId="";
    public String areaName="";
    
    public ArrayList<HospitalVO> hospitalList;
    
    public void initWithJson(JSONObject jObject){
        try {
            areaId=jObject.getString("areaId");
            areaName=jObject.getString("areaName");
            
            JSONArray arr=jObject.getJSONArray("hospitals");
            // The list is built only after the "hospitals" array is found, so a missing key leaves
            // hospitalList null or at its earlier value.
            hospitalList=new ArrayList<HospitalVO>();
            for(int i=0,len=arr.length();i<len;i++){
                HospitalVO vo=new HospitalVO();
                vo.initWithJson(arr.getJSONObject(i));
                hospitalList.add(vo);
                // The back-reference lets a hospital reach its area; it is set after the hospital
                // has parsed itself.
                vo.area=this;
            }
        } catch (Exception e) {
        }
    }
}
