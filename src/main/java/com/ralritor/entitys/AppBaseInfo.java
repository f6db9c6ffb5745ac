/*
 * Holds one app-wide constant, the lowest year, fixed at 2014.
 */
package com.ralritor.entitys;

public class AppBaseInfo {
    
    public static final int MIN_YEAR = 2014;

}
