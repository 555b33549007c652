/*
 * Holds a hospital's id, name, address, image, payment info and coordinates. initWithJson fills it
 * from hospital JSON, and initCurrentCityWithJson fills the same id and name fields from
 * area-style keys. Both split lbs into longitude and latitude, which stay 0 when the split fails.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class HospitalVO {
    public String hosid = "";//医院的ID
    public String hosName;//医院名称
    /**
     * lbs has the form "longitude;latitude", for example "116.4;39.9".
     */
    public String lbs;//医院经纬度
    public String hospitalAddress;//医院地址
    public String hospitalImage;//医院图片
    public String payDesc;


    public double latitude = 0;
    public double longitude = 0;
    public int onlinePay;
    /**
     * Set by AreaVO when the hospital is parsed as part of an area.
     */
    public AreaVO area;//地区

    public void initCurrentCityWithJson(JSONObject json) {
        try {
            // The id and name come from the "areaId" and "areaName" keys, not the hospital keys
            // used by initWithJson.
            this.hosid = json.getString("areaId");
            this.hosName = json.getString("areaName");
            this.lbs = json.getString("lbs");
            String[] lbsArr = this.lbs.split(";");
            // Only an exact two-part split sets coordinates; a value that is not a number throws,
            // and the catch leaves both at their earlier values.
            if (lbsArr.length == 2) {
                this.longitude = Double.valueOf(lbsArr[0]);
                this.latitude = Double.valueOf(lbsArr[1]);
            }

        } catch (Exception ex) {

        }
    }

    public void initWithJson(JSONObject json) {
        try {
            this.hosid = json.getString("hosid");
            this.hosName = json.getString("hosName");
            this.lbs = json.getString("lbs");
            this.hospitalAddress = json.getString("hospitalAddress");
            this.hospitalImage = json.getString("hospitalImage");
            this.onlinePay = json.getInt("onlinePay");
            this.payDesc = json.getString("payDesc");

            String[] lbsArr = this.lbs.split(";");
            // "116.4;39.9" gives longitude 116.4 and latitude 39.9; any other number of parts
            // leaves both unchanged.
            if (lbsArr.length == 2) {
                this.longitude = Double.valueOf(lbsArr[0]);
                this.latitude = Double.valueOf(lbsArr[1]);
            }

        } catch (Exception ex) {

        }
    }
}
