/*
 * Searches members by keyword, pages through the results and lists them with letter header rows so
 * a WordSelector can jump to a letter. The handleFlag extra picks the title and what a row tap
 * does: either return the member as the result or open its detail screen. getData drives every
 * load. The search button, pull-to-refresh and returns from the add or detail screens reload page
 * 0, while load-more requests page + 1. The callback groups each page with sortData and passes it
 * to the adapter.
 */
package com.ralritor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.UserMemberAdapter;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.views.PullDownListView;
import com.ralritor.views.WordSelector;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberActivity extends BaseActivity implements View.OnClickListener, WordSelector.OnWordSelectedListener, AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner {

	private ProgressDialog progress;
	private EditText key;
	/**
	 * A null or unknown value keeps the generic title and makes row taps do nothing.
	 */
	private String handleFlag; // 标记负责处理
	private View searchBtn, toAddMember;
	private WordSelector selector;
	private ListView list;
	private PullDownListView reflesh;
	/**
	 * Holds the page of the latest request, so onLoadMore can ask for the next one.
	 */
	private int page;
	private UserMemberAdapter adapter;
	public static final String FLAG_MEMBER_SELECTOR = "member_select";
	public static final String FLAG_MEMBER_MANAGER = "member_manager";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_member_activity);
		setTitle("会员列表");
		setBack();

		handleFlag = getIntent().getStringExtra("handleFlag");
		if (handleFlag != null) {
			if (handleFlag.equals(FLAG_MEMBER_SELECTOR)) {
				setTitle("选择会员");
			} else if (handleFlag.equals(FLAG_MEMBER_MANAGER)) {
				setTitle("会员管理");
			}
		}

		key = (EditText) findViewById(R.id.key);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		toAddMember = findViewById(R.id.toAddMember);
		toAddMember.setOnClickListener(this);

		selector = (WordSelector) findViewById(R.id.selector);
		selector.setOnWordSelectedListener(this);
		selector.setVisibility(View.GONE);
		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);

		adapter = new UserMemberAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		getData(0);
	}

	/**
	 * 将数据进行加工, 追加会员字母分类数据
	 */
	private List<UserMemberDetail> sortData(List<UserMemberDetail> list) {
		List<UserMemberDetail> data = new ArrayList<UserMemberDetail>();
		UserMemberDetail temp = null;
		for (int i = 0; i < list.size(); i++) {
			UserMemberDetail um = list.get(i);
			// A header row is inserted before the first member and again whenever a member's
			// pinyin no longer starts with the current header letter, lowercased for the
			// comparison. For "li", "liu", "wang" the output is L, li, liu, W, wang.
			if (temp == null || (temp.namepinyin != null && (!um.namepinyin.startsWith(temp.namepinyin.toLowerCase())))) {
				temp = new UserMemberDetail();
				// Header rows carry id -2 and an upper-case initial in namepinyin.
				temp.id = -2;
				if (um.namepinyin.length() >= 1) {
					temp.namepinyin = um.namepinyin.substring(0, 1).toUpperCase();
				}
				data.add(temp);
			}
			data.add(um);
		}
		return data;
	}

	private void getData(final int page) {
		this.page = page;
		// The dialog is shown only while the list is empty, so refreshing or loading more on a
		// filled list relies on the pull-down indicators instead.
		if (adapter.getCount() == 0) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中");
			progress.show();
		}
		String keyword = key.getText().toString().trim();
		DiandiApplication.getDataHelper().getMemberHelper().searchMember(keyword, page, new OnDataLoadListener<List<UserMemberDetail>>() {

			@Override
			public void onDataCallback(List<UserMemberDetail> data) {
				if (progress != null) {
					progress.dismiss();
				}
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				// Page 0 replaces the rows; later pages are appended.
				if (page == 0) {
					adapter.clear();
				}
				if (data != null) {
					List<UserMemberDetail> details = sortData(data);
					if (page == 0) {
						// On page 0, the entry from createARetail is placed ahead of the first
						// header.
						details.add(0, UserMemberDetail.createARetail());
					}
					adapter.setData(details);
					// A raw page of 20 or more members turns load-more on, and a shorter page
					// turns it off.
					reflesh.setMore(data.size() >= 20);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the add-member screen: on success the keyword is cleared so the full list
		// reloads. Request 2 is the detail screen, and its success reloads page 0 with the current
		// keyword.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				key.setText("");
				getData(0);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				getData(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchBtn) {
			getData(0);
		} else if (v == toAddMember) {
			Intent intent = new Intent(this, AddMemberActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onWordSelected(String word) {
		int index = adapter.getWordIndex(word);
		// getWordIndex returns -1 when no row matches the letter, and the list then stays where it
		// is.
		if (index != -1) {
			list.setSelection(index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (handleFlag != null) {
			if (handleFlag.equals(FLAG_MEMBER_SELECTOR)) {
				// The list position counts header views, so they are subtracted to get the adapter
				// index.
				UserMemberDetail member = (UserMemberDetail) adapter.getItem(position - list.getHeaderViewsCount());
				Intent data = new Intent();
				data.putExtra("member", member);
				setResult(RESULT_OK, data);
				finish();
			} else if (handleFlag.equals(FLAG_MEMBER_MANAGER)) {
				UserMemberDetail member = (UserMemberDetail) adapter.getItem(position - list.getHeaderViewsCount());
				Intent intent = new Intent(this, MemberDetailActivity.class);
				intent.putExtra("member", member);
				startActivityForResult(intent, 2);
			}
		}
	}

	@Override
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onLoadMore() {
		getData(page + 1);
	}

}
