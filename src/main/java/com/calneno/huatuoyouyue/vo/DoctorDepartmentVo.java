/*
 * Holds a department's name, id and thumbnail, all defaulting to "".
 */
package com.calneno.huatuoyouyue.vo;

public class DoctorDepartmentVo {
    public String sname = "";
    public String sid = "";
    public String thumb = "";
}
