/*
 * Holds one day's bookable time slots. The constructor creates an empty list, and initwithJson
 * appends a TimelistVO for each JSON slot.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDateTimeVO {
    public String date;
    public ArrayList<TimelistVO> timelist;

    public DoctorDateTimeVO() {
        timelist = new ArrayList<TimelistVO>();
    }

    public String getDateFormat() {
        String dateStr = "";
        // Expects an eight-character compact date and inserts dashes, for example "12345678"
        // becomes "1234-56-78"; shorter strings throw StringIndexOutOfBoundsException.
        dateStr += date.substring(0, 4);
        dateStr += "-";
        dateStr += date.substring(4, 6);
        dateStr += "-";
        dateStr += date.substring(6, 8);
        return dateStr;
    }

    public void initwithJson(JSONObject json) {
        try {
            JSONArray timeListJson;
            date = json.getString("date");
            timeListJson = json.getJSONArray("timelist");
            // Slots are appended, not replaced, so calling initwithJson twice on one object
            // doubles the list; a failure mid-array keeps the slots added before it.
            for (int i = 0; i < timeListJson.length(); i++) {
                TimelistVO timelistVO = new TimelistVO();
                timelistVO.time = timeListJson.getJSONObject(i).getString("t");
                timelistVO.ticket = timeListJson.getJSONObject(i).getInt("ticket");
                timelist.add(timelistVO);
            }
        } catch (Exception ex) {

        }

    }
}
