/*
 * Holds a time slot and its ticket count.
 */
package com.calneno.huatuoyouyue.vo;

public class DoctorTicketVo {

	public String time;
	public int ticket;
	
	public DoctorTicketVo(){
		
		
	}
}
