// Stand-in written for this project for the AChartEngine library, which is not served here.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static View getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// only the first series is drawn, so every type draws the same bars
		final BarChart chart = new BarChart(dataset, renderer);
		return new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				chart.draw(canvas, getWidth(), getHeight());
			}
		};
	}
}
