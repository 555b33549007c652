/*
 * Holds one time slot string and its integer ticket count.
 */
package com.vo;

public class TimelistVO {
    public int ticket;
    public String time;
}
