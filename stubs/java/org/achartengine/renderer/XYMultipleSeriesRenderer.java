// Stand-in written for this project for the AChartEngine library, which is not served here.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the settings that BarChart reads. Unlike AChartEngine's class, it does not extend
 * DefaultRenderer. Only the series renderers, x text labels, axis bounds, margins, colours, label
 * size and bar spacing are stored here.
 */
public class XYMultipleSeriesRenderer {

	private List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	// NaN means not set: BarChart then sizes the axis from the data
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN;
	/**
	 * An unset y bound also reads as NaN. AChartEngine instead marks an unset bound with
	 * Double.MAX_VALUE, so code that compares a getter's result with that value sees a different
	 * answer here.
	 */
	private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private int[] margins = { 20, 30, 10, 20 };
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private double barSpacing;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
	public int getSeriesRendererCount() { return seriesRenderers.size(); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void clearXTextLabels() { xTextLabels.clear(); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getXAxisMax() { return xAxisMax; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public double getYAxisMax() { return yAxisMax; }
	// {top, left, bottom, right}
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }

	// Accepted but not drawn or handled here: titles, legend, y labels, label alignment and
	// per-axis label colours (x labels use the labels colour), margins colour, pan and zoom.
	public void setChartTitle(String title) { }
	public void setChartTitleTextSize(float size) { }
	public void setXTitle(String title) { }
	public void setYTitle(String title) { }
	public void setAxisTitleTextSize(float size) { }
	public void setLegendTextSize(float size) { }
	public void setLegendHeight(int height) { }
	public void setXLabels(int count) { }
	public void setYLabels(int count) { }
	public void setXLabelsAlign(Paint.Align align) { }
	public void setYLabelsAlign(Paint.Align align) { }
	public void setXLabelsColor(int color) { }
	public void setYLabelsColor(int scale, int color) { }
	public void setMarginsColor(int color) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean enabled) { }
	public void setZoomEnabled(boolean x, boolean y) { }
}
