/*
 * Holds integer codes for male (1) and female (0).
 */
package com.calneno.huatuoyouyue.vo;

public class Gender {
	//男
	static public int MALE = 1;
	//女
	static public int FEMALE = 0;
}
