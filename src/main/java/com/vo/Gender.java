/*
 * Integer gender codes, 1 for male and 0 for female, held in non-final static fields.
 */
package com.vo;

public class Gender {
  public static int MALE = 1;
  public static int FEMALE = 0;
}
