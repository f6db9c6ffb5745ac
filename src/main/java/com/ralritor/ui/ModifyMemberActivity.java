/*
 * Edits one member, passed in the "member" extra. setInfo fills the form from the member. Saving
 * calls modifyMember and then reads the member back with getMemberById. The read-back record goes
 * to the caller as "member" with RESULT_OK. After a confirmed delete, the screen returns RESULT_OK
 * with no data. The birthday is picked in a date dialog that shares cal with the form.
 */
package com.ralritor.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.PinyinUtils;
import com.ralritor.utils.Tools;

import java.text.ParseException;
import java.util.Calendar;

public class ModifyMemberActivity extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private TextView birthday;
	private EditText name;
	private EditText mobile;
	private RadioGroup gender;
	private EditText remark;
	private RadioGroup memberType;
	private DatePickerDialog dateDialog;
	/**
	 * Holds the birthday on the form: setInfo sets it from the member, onDateSet updates it, and
	 * showDatePick opens the dialog on it; with no birthday it holds today.
	 */
	private Calendar cal;
	private UserMemberDetail member;
	
	private ImageView titleOk;
	private View delete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member_activity);
		setTitle("修改会员信息");
		setBack();
		member = (UserMemberDetail) getIntent().getSerializableExtra("member");
		cal = Calendar.getInstance();
		
		titleOk = createTitleImageView(R.drawable.title_ok_btn);
		addRightView(titleOk);
		titleOk.setOnClickListener(this);
		
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		birthday = (TextView) findViewById(R.id.birthday);
		gender = (RadioGroup) findViewById(R.id.gender);
		memberType = (RadioGroup) findViewById(R.id.memberType);
		remark = (EditText) findViewById(R.id.remark);
		birthday.setOnClickListener(this);
		
		delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);
		setInfo();
	}
	
	private void setInfo(){
		if(member!=null){
			name.setText(member.name);
			if(member.mobile!=null){
				mobile.setText(member.mobile);
			}
			if(this.remark!=null){
				this.remark.setText(member.remark);
			}
			// Gender 0 checks male and 1 checks female; any other value leaves both buttons
			// unchecked.
			switch(member.gender){
			case 0:
				gender.check(R.id.male);
				break;
			case 1:
				gender.check(R.id.female);
				break;
			}
			if(member.birthday!=null){
				try {
					// The field shows the birthday reformatted from cal. If parsing fails, the
					// field keeps its layout text and cal stays at today.
					cal.setTime(Tools.parseYMD(member.birthday));
					birthday.setText(Tools.formatCalToYMD(cal));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			switch(member.type){
				case 0:
					memberType.check(R.id.normalMember);
					break;
				case 1:
					memberType.check(R.id.vipMember);
					break;
			}
		}
	}

	private void showDatePick(){
		if(dateDialog==null){
			dateDialog = new DatePickerDialog(this,this,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		// The dialog is built once and reused, so each opening resets it to the date held in cal.
		dateDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
	
	private void saveMember(){
		final String mname = name.getText().toString().trim();
		String mmobile = mobile.getText().toString();
		String mbirthday = birthday.getText().toString();
		// Gender and type are read from the tag of the checked radio button and parsed as int, so
		// every such button needs an integer tag.
		int mgender = Integer.parseInt(findViewById(gender.getCheckedRadioButtonId()).getTag().toString());
		int mtype = Integer.parseInt(findViewById(memberType.getCheckedRadioButtonId()).getTag().toString());
		String mremark = remark.getText().toString();
		
		// The pinyin is worked out from the trimmed name and is saved along with the other fields.
		DiandiApplication.getDataHelper().getMemberHelper().modifyMember(member.id,mname,mmobile,mbirthday,mgender,mtype,mremark,PinyinUtils.getInstance(this).getPinyin(mname));
		// The member is read back after the change so the caller gets the stored record;
		// MemberDetailActivity refills its header from this "member" extra.
		DiandiApplication.getDataHelper().getMemberHelper().getMemberById(member.id,new OnDataLoadListener<UserMemberDetail>() {
			@Override
			public void onDataCallback(UserMemberDetail data) {
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("member", data);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v==titleOk){
			// Only the name is required; a name of spaces alone counts as empty.
			if(name.getText().toString().trim().length()==0){
				Toast.makeText(this, "会员名称不能为空",Toast.LENGTH_SHORT).show();
			}else{
				saveMember();
			}
		}else if(v==birthday){
			showDatePick();
		}else if(v==delete){
			showDeleteAsk();
		}
	}
	
	private void showDeleteAsk(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage("确认删除会员"+member.name+"吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// RESULT_OK with no data tells MemberDetailActivity to close as well, since this
				// member is gone.
				DiandiApplication.getDataHelper().getMemberHelper().deteleMemberInRecycle(member.id);
				setResult(RESULT_OK);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is 0-based like Calendar's month field, so it is passed on unchanged.
		cal.set(year, monthOfYear, dayOfMonth);
		birthday.setText(Tools.formatToYMD(cal.getTime()));
	}
	
}
