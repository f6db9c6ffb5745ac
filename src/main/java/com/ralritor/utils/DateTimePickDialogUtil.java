/*
 * Shows a dialog with a 24-hour date and time picker whose title follows the picked minute, and on
 * confirm passes the choice to a DateSelectListener as formatted text and as milliseconds.
 * dateTimePicKDialog builds the pickers and the dialog into fields that getPickedTime and
 * updateTitle then read, so each new dialog replaces the previous one's state.
 */
package com.ralritor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralritor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;

	public interface DateSelectListener {
		void onDateSelect(String dateString, long dateTime);
	}

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	/** 时间的文本，如 2015-03-08 14:05 */
	public String getCurrentDateTime(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format.format(new Date(millis));
	}

	// flag: its only caller passes false and nothing gives it a meaning, so it is unused
	public void dateTimePicKDialog(long millis, boolean flag, final DateSelectListener listener) {
		Calendar calendar = Calendar.getInstance();
		// The initial millis fill both pickers; Calendar months start at 0 just as DatePicker
		// months do, so MONTH passes through unchanged.
		calendar.setTimeInMillis(millis);
		View view = View.inflate(activity, R.layout.common_datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						updateTitle();
					}
				});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				updateTitle();
			}
		});
		dialog = new AlertDialog.Builder(activity)
				.setTitle(getCurrentDateTime(getPickedTime()))
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						// The time is read when the button is clicked, so it reflects the pickers'
						// final values; cancelling calls no listener.
						long time = getPickedTime();
						if (listener != null) {
							listener.onDateSelect(getCurrentDateTime(time), time);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** 选中的时间，秒为0 */
	private long getPickedTime() {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed, so an initial 14:05:37.250 comes back as
		// 14:05:00.000 even if the user changes nothing.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private void updateTitle() {
		// dialog is null until the builder has shown the first dialog, so a change reported before
		// then updates nothing.
		if (dialog != null) {
			dialog.setTitle(getCurrentDateTime(getPickedTime()));
		}
	}
}
