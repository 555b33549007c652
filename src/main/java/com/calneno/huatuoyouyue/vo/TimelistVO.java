/*
 * Plain holder pairing a time slot with an integer ticket count.
 */
package com.calneno.huatuoyouyue.vo;

public class TimelistVO {
    public String time;
    public int    ticket;

    public TimelistVO(){}

}
