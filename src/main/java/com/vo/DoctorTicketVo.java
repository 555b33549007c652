/*
 * Holds a time string and its integer ticket count.
 */
package com.vo;

public class DoctorTicketVo {
    public String time;
    public int ticket;
}
