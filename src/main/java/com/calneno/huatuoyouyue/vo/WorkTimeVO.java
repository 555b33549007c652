/*
 * Holds one day of a doctor's schedule: the date, a ticket0 value, three time-slot strings and up
 * to three hospital records. The hospital records are converted from JSON with Gson. All three
 * arrays are fixed at three slots, and the parse fills slots 0 to 2 by index.
 */
package com.calneno.huatuoyouyue.vo;

import android.util.Log;

import com.google.gson.Gson;
import com.calneno.huatuoyouyue.model.HospitalOderEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkTimeVO {
    public String date = "";

    public String[] timeList = new String[3];

    public String ticket0;

    public HospitalOderEntity[] hospitalOderEntities=new HospitalOderEntity[3];

    public Gson gson = new Gson();

    public WorkTimeVO(){}

    public void initWithJson(JSONObject json){
        try{
        this.date = json.getString("date");
        this.ticket0 = json.getString("ticket0");

        JSONArray jsonArray = json.getJSONArray("tickets");
        JSONArray    hospitals    =json.getJSONArray("hospitals");

        // The JSON arrays must have at least three entries; a shorter one throws here and leaves
        // the later slots unset.
        this.timeList[0] = jsonArray.getString(0);
        this.timeList[1] = jsonArray.getString(1);
        this.timeList[2] = jsonArray.getString(2);

       // A JSON null slot is skipped and its entry stays null. org.json's JSONObject.NULL reports
       // equals(null) as true, so the check detects it. Each present object is re-serialised to a
       // string so that Gson can map it onto HospitalOderEntity.
       if (!hospitals.get(0).equals(null)){
           hospitalOderEntities[0] = gson.fromJson(hospitals.getJSONObject(0).toString(),HospitalOderEntity.class);
       }

        if (!hospitals.get(1).equals(null)){
            hospitalOderEntities[1] = gson.fromJson(hospitals.getJSONObject(1).toString(),HospitalOderEntity.class);
        }

        if (!hospitals.get(2).equals(null)){
            hospitalOderEntities[2] = gson.fromJson(hospitals.getJSONObject(2).toString(),HospitalOderEntity.class);
        }
            Log.d("医生排版===>",hospitalOderEntities[0]+"==="+hospitalOderEntities[1]+"=="+hospitalOderEntities[2]);
        }catch (Exception e){
            Log.d("医生排版异常----->",e.getMessage());
        }
    }
}
