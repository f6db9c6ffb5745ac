/*
 * Collects a new member's details in a form and saves them through the application's member
 * helper. Tapping the birthday text opens a date picker seeded from the shared Calendar, and
 * onDateSet writes the picked date back into that Calendar and into the birthday text as
 * yyyy-MM-dd. The confirm button first rejects a blank name, then addMember reads every field and
 * passes them, plus the name's pinyin, to the helper. The screen finishes with RESULT_OK only when
 * the helper returns 0.
 */
package com.ralritor.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.utils.PinyinUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddMemberActivity extends BaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private EditText name;
	private EditText mobile;
	private TextView birthday;
	private EditText remark;
	private RadioGroup gender;
	private RadioGroup memberType;
	private Calendar cal;
	private SimpleDateFormat dateFormat;
	private ImageView titleOk;
	private DatePickerDialog dateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member_activity);
		setTitle("添加会员");
		setBack(R.drawable.title_cancel_btn);
		findViewById(R.id.delete).setVisibility(View.GONE);
		// The pattern is forced so the birthday text saved with the member is a plain date, for
		// example 2001-03-05.
		dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
		dateFormat.applyPattern("yyyy-MM-dd");
		// cal holds the last chosen birthday; it starts at today, seeds the picker and receives
		// each picked date.
		cal = Calendar.getInstance();
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);//姓名
		mobile = (EditText) findViewById(R.id.mobile);//手机
		birthday = (TextView) findViewById(R.id.birthday);//生日
		gender = (RadioGroup) findViewById(R.id.gender);
		memberType = (RadioGroup) findViewById(R.id.memberType);
		remark = (EditText) findViewById(R.id.remark);
		birthday.setOnClickListener(this);
	}
	private void showDatePick() {
		//生日
		if(dateDialog==null){
			// The dialog is built once and reused, and updateDate below resets it to cal on every
			// opening, so it shows the last chosen date rather than whatever was scrolled to
			// before.
			dateDialog = new DatePickerDialog(this, this,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		dateDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
	private void addMember(){
		String mname = name.getText().toString().trim();
		String mmobile = mobile.getText().toString();
		String mbirthday = birthday.getText().toString();
		// Gender and member type come from the tag of the checked radio button parsed as an
		// integer, so each button in both groups needs a numeric tag.
		int mgender  = Integer.parseInt(findViewById(this.gender.getCheckedRadioButtonId()).getTag().toString());
		int mtype  = Integer.parseInt(findViewById(memberType.getCheckedRadioButtonId()).getTag().toString());
		String mremark = remark.getText().toString();
		// Any nonzero return is reported to the user as the name already being in use.
		int ret = DiandiApplication.getDataHelper().getMemberHelper().addMember(mname, mmobile, mbirthday, mgender, mtype, mremark, PinyinUtils.getInstance(this).getPinyin(mname));
		// 0 means the member was added
		if(ret==0){
			Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "这个会员名称已经被使用了，请换一个吧", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		if(v==titleOk){
			// Whitespace-only names are rejected, which matches the trimmed name that addMember
			// saves.
			if(name.getText().toString().trim().length()==0){
				Toast.makeText(this, "会员名称不能为空", Toast.LENGTH_SHORT).show();
			}else{
				addMember();
			}
		}else if(v==birthday){
			showDatePick();
		}
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// DatePicker reports zero-based months, the same as Calendar, so monthOfYear passes
		// straight through.
		cal.set(year, monthOfYear, dayOfMonth);
		birthday.setText(dateFormat.format(cal.getTime()));
	}

}
