/*
 * Empty class with no fields or methods.
 */
package com.calneno.huatuoyouyue.vo;

public class HelpVO {
}
