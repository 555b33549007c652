/*
 * Integer gender codes: 1 for male, 0 for female.
 */
package com.calneno.huatuoyouyue.vo;

public class UserGender {
    public static int MALE    = 1;
    public static int FEMALE  = 0;
}
