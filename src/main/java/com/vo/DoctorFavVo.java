/*
 * Wraps one DoctorBaseInfo, which starts as null.
 */
package com.vo;

public class DoctorFavVo {
    public DoctorBaseInfo doctor;
}
