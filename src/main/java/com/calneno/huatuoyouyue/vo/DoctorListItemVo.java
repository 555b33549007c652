/*
 * Pairs a list title with a DoctorInfo.
 */
package com.calneno.huatuoyouyue.vo;

public class DoctorListItemVo {

	public String title;
	public DoctorInfo doctorInfo;
	
	public DoctorListItemVo(){
		
		
	}
}
