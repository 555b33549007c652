/*
 * Declares an empty class with no fields or methods.
 */
package com.vo;

public class HelpVO {
    
}
