/*
 * Holds a department's name, id and thumbnail, each defaulting to an empty string.
 */
package com.vo;

public class DoctorDepartmentVo {
    public String sname = "";
    public String sid = "";
    public String thumb = "";
}
