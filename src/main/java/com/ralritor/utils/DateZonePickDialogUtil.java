/*
 * Shows a dialog with two date pickers for a start and an end day and reports the chosen range to
 * a listener. show seeds the pickers from the given calendars; the confirm button turns the picks
 * into a range from the start day's 00:00:00 to the end day's 23:59:59 and passes it on only when
 * the start is not after the end, otherwise it shows a short message.
 */
package com.ralritor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.ralritor.R;

import java.util.Calendar;

public class DateZonePickDialogUtil {
	private Context context;
	private LayoutInflater mInflater;

	public interface OnDateZoneSelectedListener {
		public void onDateZoneSelected(Calendar startDate, Calendar endDate);
	}

	private DatePicker startPicker;
	private DatePicker endPicker;
	private OnDateZoneSelectedListener listener;

	public DateZonePickDialogUtil(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnDateZoneSelectedListener(
			OnDateZoneSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows nothing when either calendar is null.
	 */
	public void show(final Calendar start, final Calendar end) {
		if (start == null || end == null) {
			return;
		}
		View view = mInflater.inflate(R.layout.datezone_selector_layout, null);
		startPicker = (DatePicker) view.findViewById(R.id.startDate);
		endPicker = (DatePicker) view.findViewById(R.id.endDate);
		// Calendar months and DatePicker months are both zero-based, so the month passes through
		// unchanged.
		startPicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), null);
		endPicker.init(end.get(Calendar.YEAR), 
				end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH), null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// copies, so that a refused range leaves the caller's days as they were
				Calendar from = (Calendar) start.clone();
				Calendar to = (Calendar) end.clone();
				from.set(startPicker.getYear(), startPicker.getMonth(),
						startPicker.getDayOfMonth(), 0, 0, 0);
				to.set(endPicker.getYear(), endPicker.getMonth(),
						endPicker.getDayOfMonth(), 23, 59, 59);
				// A single day is accepted, since 00:00:00 is not after 23:59:59 on the same date.
				if (from.after(to)) {
					Toast.makeText(context, "开始时间必须早于结束时间",
							Toast.LENGTH_SHORT).show();
				} else {
					if (listener != null) {
						listener.onDateZoneSelected(from, to);
					}
				}
			}
		});
		builder.show();
	}

}
