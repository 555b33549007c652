/*
 * Holds a date and a three-slot time array.
 */
package com.calneno.huatuoyouyue.vo;

/**
 * 日期
 */
public class DoctorDateVO {
    public String date;
    public String[] timelist;

    public DoctorDateVO() {
        timelist = new String[3];
    }

}
