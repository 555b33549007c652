/*
 * Holds a date and a three-slot array of time strings, all starting null.
 */
package com.vo;

public class DoctorDateVO {
     public String date;
     public String[] timelist;
     
     public DoctorDateVO(){
         timelist=new String[3];
     }
}
