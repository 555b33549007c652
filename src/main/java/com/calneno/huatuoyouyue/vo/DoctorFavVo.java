/*
 * Wraps the DoctorBaseInfo of a followed doctor.
 */
package com.calneno.huatuoyouyue.vo;

/**
 * 关注的医生信息
 */
public class DoctorFavVo {


    public DoctorBaseInfo doctor;


    public DoctorFavVo() {


    }
}
