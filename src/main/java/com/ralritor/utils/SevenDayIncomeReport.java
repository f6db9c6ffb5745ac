/*
 * Builds a white bar chart view with achartengine showing one bar per AnalysisDetailData entry,
 * its income as height and its time as the x label. execute prepares the renderer, fills a single
 * category series through setValues, converts it to an XY series and wraps both in a chart view;
 * setValues depends on the renderer and series that execute creates, so it works only after them.
 * The x range 0.5 to 7.5 frames seven bars at positions 1 to 7.
 */
package com.ralritor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ralritor.R;
import com.ralritor.entitys.AnalysisDetailData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SevenDayIncomeReport {
	
	private List<AnalysisDetailData> data;
	private XYMultipleSeriesRenderer renderer; 
	private XYMultipleSeriesDataset dataset; 
	private CategorySeries series;
	
	/**
	 * Shared by every instance; execute overwrites the second entry, the left margin in the
	 * library's top, left, bottom, right order, with 25 dp converted to pixels.
	 */
	private static int[] margins={10,70,10,10};
	
	public SevenDayIncomeReport(List<AnalysisDetailData> data){
		this.data=data;
	}
	
	public View execute(Context context){
		
		margins[1]=Tools.dip2px(context, 25);
		renderer=buildCategoryRenderer(context);

		dataset=new XYMultipleSeriesDataset();
		series =new CategorySeries("");
		
		setValues();
		dataset.addSeries(series.toXYSeries());
		View view=ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}
	
	/**
	 * Orders by income, highest first; the difference is cast to int.
	 */
	Comparator<AnalysisDetailData> comp=new Comparator<AnalysisDetailData>(){
		@Override
		public int compare(AnalysisDetailData lhs, AnalysisDetailData rhs) {
			return (int)(rhs.income-lhs.income);
		}
	};
	
	public void setValues() {
		if(data!=null){
			
			int index=1;
			// Walks the list backwards, so with seven entries the last one becomes bar 1 and the
			// first becomes bar 7; income is truncated to int.
			for(int i=data.size()-1;i>=0;i--){
				AnalysisDetailData d=data.get(i);
				series.add((int)d.income);
				renderer.addXTextLabel(index++, d.time);
			}
			
			// highest income first in a copy, so the Y axis can be sized from it
			List<AnalysisDetailData> sorted=new ArrayList<AnalysisDetailData>(data);
			Collections.sort(sorted, comp);
			
			if(!data.isEmpty()){
				// Leaves 50 units of headroom above the tallest bar, e.g. a top income of 300
				// gives a Y maximum of 350.
				renderer.setYAxisMax(sorted.get(0).income+50);
			}
		}
	}

	/**
	 * Returns a renderer holding exactly one series renderer, which buildCategoryRenderer then
	 * reaches at index 0.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(Context context) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(Tools.sp2px(context,16));
		renderer.setChartTitleTextSize(Tools.sp2px(context,20));
		renderer.setLabelsTextSize(Tools.sp2px(context, 7));
		renderer.setLegendTextSize(Tools.sp2px(context, 7));
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(context.getResources().getColor(R.color.default_blue));
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(7.5);
		renderer.setYAxisMin(0);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.clearXTextLabels();
	}

	protected XYMultipleSeriesRenderer buildCategoryRenderer(Context context) {
		XYMultipleSeriesRenderer renderer = buildBarRenderer(context);
		setChartSettings(renderer, "", "", "", context.getResources().getColor(R.color.default_blue), context.getResources().getColor(R.color.default_blue));
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer.getSeriesRendererAt(0).setChartValuesTextSize(Tools.sp2px(context, 7));
		renderer.getSeriesRendererAt(0).setShowLegendItem(false);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		// Zero numeric x labels, so only the text labels added in setValues appear under the bars.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabels(10);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsColor(0, context.getResources().getColor(R.color.default_blue));
		renderer.setXLabelsColor(context.getResources().getColor(R.color.default_blue));
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setMargins(margins);
		renderer.setLegendHeight(Tools.dip2px(context, 15));
		renderer.setBarSpacing(1);
		renderer.clearXTextLabels();
		return renderer;
	}

}
