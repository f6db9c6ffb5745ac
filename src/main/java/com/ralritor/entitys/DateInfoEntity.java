/*
 * Holds a timestamp together with a day string and week label.
 */
package com.ralritor.entitys;

public class DateInfoEntity {
    public long time;
    public String todayStr;
    public String week  ;
}
