// Stand-in written for this project for the AChartEngine library, which is not served here.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws the dataset's first series as bars inside the renderer's margins {top, left, bottom, right}.
 */
public class BarChart {

	/**
	 * AChartEngine's BarChart.Type also has a DEFAULT constant, which this stub lacks.
	 * ChartFactory in this stub ignores the type, so STACKED gives the same single-series bars as
	 * any other type would.
	 */
	public enum Type {
		STACKED
	}

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;

	/**
	 * AChartEngine's constructor also takes a Type argument. This stub takes only the dataset and
	 * the renderer, and every draw uses them.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * AChartEngine's draw also takes the x and y of the chart's corner and a Paint. This stub
	 * always starts at the canvas origin and makes its own Paint.
	 */
	public void draw(Canvas canvas, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(0, 0, width, height, paint);
		}
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = width - margins[3];
		float bottom = height - margins[2];
		if (right <= left || bottom <= top) {
			return;
		}
		XYSeries series = dataset.getSeriesCount() > 0 ? dataset.getSeriesAt(0) : null;
		int count = series == null ? 0 : series.getItemCount();

		// unset bounds fall back to the data: x from 0.5 to count + 0.5, y up to the highest value
		double minX = Double.isNaN(renderer.getXAxisMin()) ? 0.5 : renderer.getXAxisMin();
		double maxX = Double.isNaN(renderer.getXAxisMax()) ? count + 0.5 : renderer.getXAxisMax();
		double minY = Double.isNaN(renderer.getYAxisMin()) ? 0 : renderer.getYAxisMin();
		double maxY = renderer.getYAxisMax();
		if (Double.isNaN(maxY)) {
			maxY = minY;
			for (int i = 0; i < count; i++) {
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		double xScale = (right - left) / (maxX - minX);
		double yScale = (bottom - top) / (maxY - minY);

		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// the bar and the gap after it share one x unit in the ratio 1 : barSpacing
		float halfBar = (float) (xScale / (1 + renderer.getBarSpacing()) / 2);
		SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererCount() > 0
				? renderer.getSeriesRendererAt(0) : new SimpleSeriesRenderer();
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			double value = series.getY(i);
			float x = (float) (left + (series.getX(i) - minX) * xScale);
			float y = (float) (bottom - (Math.min(value, maxY) - minY) * yScale);
			y = Math.min(y, bottom);
			paint.setColor(seriesRenderer.getColor());
			canvas.drawRect(x - halfBar, y, x + halfBar, bottom, paint);
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setTextSize(seriesRenderer.getChartValuesTextSize());
				canvas.drawText(format(value), x, y - paint.getTextSize() / 3, paint);
			}
		}

		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			float cx = (float) (left + (label.getKey() - minX) * xScale);
			canvas.drawText(label.getValue(), cx, bottom + paint.getTextSize(), paint);
		}
	}

	// 120.0 shows as 120
	private static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(value);
	}
}
