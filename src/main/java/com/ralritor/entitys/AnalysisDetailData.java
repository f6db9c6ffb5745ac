/*
 * One point of income paired with its time label.
 */
package com.ralritor.entitys;

public class AnalysisDetailData {
    public float income;
    public String time;
}
