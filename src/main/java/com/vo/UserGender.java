/*
 * Integer gender codes: male is 1, female is 0.
 */
package com.vo;

public class UserGender {
	public static int MALE = 1;
	public static int FEMALE = 0;
}
