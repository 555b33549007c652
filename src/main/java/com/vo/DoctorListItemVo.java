/*
 * Pairs a DoctorInfo with a title string for one list row.
 */
package com.vo;

public class DoctorListItemVo {
    public DoctorInfo doctorInfo;
    public String title;
}
