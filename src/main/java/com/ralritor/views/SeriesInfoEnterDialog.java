/*
 * Centered dialog with a title, one text field and two buttons, sized to 80 percent of the screen
 * width. Callers set the texts and button handlers, show the dialog, and read the trimmed field
 * text with getName. Each button closes the dialog before it calls the caller's handler.
 */
package com.ralritor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.utils.MyLog;

public class SeriesInfoEnterDialog extends Dialog {

	private TextView title;

	private EditText name;

	private Button button1;
	private Button button2;

	public SeriesInfoEnterDialog(Context context) {
		super(context, R.style.seriesDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.series_info_enter_dialog);
		Window dialogWindow = SeriesInfoEnterDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// A screen width of 1080 px gives a dialog 864 px wide.
		lp.width = (int) (DiandiApplication.screen_width * 0.8f); // 宽度
		MyLog.debugLog("width" + ":" + lp.width);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);

		title = (TextView) findViewById(R.id.title);
		name = (EditText) findViewById(R.id.name);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
	}

	public void setTitle(String title) {
		// A null title clears the text instead of being passed on.
		if (title == null)
			title = "";
		this.title.setText(title);
	}

	public void setButton1(String title, final View.OnClickListener l) {
		button1.setText(title);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel also notifies a cancel listener if one is set; the caller's handler runs
				// only after the dialog is closed, and a null handler just closes it.
				SeriesInfoEnterDialog.this.dismiss();
				SeriesInfoEnterDialog.this.cancel();
				if (l != null)
					l.onClick(v);
			}
		};
		button1.setOnClickListener(listener);
	}

	public void setButton2(String title, final View.OnClickListener l) {
		button2.setText(title);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeriesInfoEnterDialog.this.dismiss();
				SeriesInfoEnterDialog.this.cancel();
				if (l != null)
					l.onClick(v);
			}
		};
		button2.setOnClickListener(listener);
	}

	public void setName(String name) {
		// A null name clears the field instead of being passed on.
		if (name == null)
			name = "";
		this.name.setText(name);
	}

	public String getName() {
		// Drops leading and trailing spaces, so a field holding only spaces reads as an empty
		// string.
		return this.name.getText().toString().trim();
	}

	@Override
	public void show() {
		super.show();
	}
}
