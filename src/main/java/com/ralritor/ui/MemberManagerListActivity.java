/*
 * Shows the user's members as a list grouped under letter headers. onCreate first shows the cached
 * list, then requests page 0 from the server. The reply is saved as the new cache and replaces the
 * list. sortData builds the grouped list, inserting a header row with id -1 before each new
 * initial.
 */
package com.ralritor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.UserMemberAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.http.HttpRequestSession;
import com.ralritor.http.base.HttpRequestEntity;
import com.ralritor.http.base.HttpResponseEntity;
import com.ralritor.http.entity.MemberManagerListResponse;
import com.ralritor.utils.DiandiLocalDataUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerListActivity extends BaseActivity{
	private ListView list;
	private UserMemberAdapter adapter;
	private ProgressDialog progress;

	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_member_activity);
		setBack();
		setTitle("会员管理");
		list = (ListView) findViewById(R.id.list);
		adapter = new UserMemberAdapter(this);
		list.setAdapter(adapter);
		loadCache();
		getData(0);
	}
	
	private void loadCache(){
		List<UserMemberDetail> data = DiandiLocalDataUtil.readMemberCache();
		// There is no cache before the first load from the server.
		if(data!=null){
			adapter.setData(sortData(data));
		}
	}
	
	/**
	 * Expects the input ordered by namepinyin, since a header is added whenever a member's pinyin
	 * does not start with the current header letter in lower case. Trace: "li", "liu", "wang" give
	 * header "L", li, liu, header "W", wang. A member's pinyin is compared as it stands, so it
	 * must begin in lower case to join the group.
	 */
	private List<UserMemberDetail> sortData(List<UserMemberDetail> list){
		List<UserMemberDetail> data = new ArrayList<UserMemberDetail>();
		UserMemberDetail temp = null;
		for(int i=0;i<list.size();i++){
			UserMemberDetail um = list.get(i);
			if(temp==null || !um.namepinyin.startsWith(temp.namepinyin.toLowerCase())){
				temp = new UserMemberDetail();
				temp.id = -1;
				temp.namepinyin = um.namepinyin.substring(0, 1).toUpperCase();
				data.add(temp);
			}
			data.add(um);
		}
		return data;
	}
	

	
	private void getData(final int page){
		this.page = page;
		// The loading dialog appears only when the list is empty, that is, when no cache was
		// shown.
		if(adapter.getCount()==0){
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中");
			progress.show();
		}
		
		HttpRequestEntity request = new HttpRequestEntity("get_member_mamanger_list",MemberManagerListResponse.class);
		
		request.addParam("page", page);
		request.addParam("user_id", DiandiApplication.user.id);
		
		HttpRequestSession.getInstance().requestSession(request, new HttpRequestSession.OnRequestCallback() {
			@Override
			public void onSuccess(HttpResponseEntity resp) {
				// progress stays null when the cache had already filled the list.
				if(progress!=null){
					progress.dismiss();
				}
				MemberManagerListResponse mresp = (MemberManagerListResponse)resp;
				// The reply is stored before it is shown; loadCache reads this copy on the next
				// opening.
				DiandiLocalDataUtil.saveMemberList(mresp.data);
				// Page 0 clears the list, so the fresh server data replaces the cached rows.
				if(page==0){
					adapter.clear();
				}
				adapter.setData(sortData(mresp.data));
			}
			
			@Override
			public void onFailue(int statusCode,HttpResponseEntity entity) {
				if(progress!=null){
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请求失败["+statusCode+","+entity.error_code+"]", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	

}
