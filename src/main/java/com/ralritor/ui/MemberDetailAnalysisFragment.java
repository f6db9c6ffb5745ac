/*
 * Lists a member's sale analysis rows in an expandable list as one pager page. newInstance keeps
 * the member id in the arguments. onCreateView builds the list and adapter once and keeps the
 * view. Both onActivityCreated and the hosting activity call refresh, which loads through load and
 * gives non-null results to the adapter.
 */
package com.ralritor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.MemberRecordListAdapter;
import com.ralritor.entitys.MemberRecordEntity;
import com.ralritor.userdata.OnDataLoadListener;

import java.util.List;

public class MemberDetailAnalysisFragment extends Fragment{
	private ExpandableListView list;
	private MemberRecordListAdapter adapter;
	private View content;
	
	/**
	 * The id goes into the arguments, where refresh reads it under the same "memberId" key;
	 * arguments stay with the fragment when the system recreates it.
	 */
	public static MemberDetailAnalysisFragment newInstance(int memberId) {
		MemberDetailAnalysisFragment instance = new MemberDetailAnalysisFragment();
		Bundle data = new Bundle();
		data.putInt("memberId", memberId);
		instance.setArguments(data);
		return instance;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}
	
	public void refresh(){
		Bundle args = getArguments();
		load(args.getInt("memberId"), new OnDataLoadListener<List<MemberRecordEntity>>() {
			@Override
			public void onDataCallback(List<MemberRecordEntity> datas) {
				// A null result keeps the rows already shown.
				if(datas!=null){
					adapter.setData(datas);
				}
			}
		});
	}
	
	/** Loads this tab's rows of the member; MemberDetailRecordFragment lists the records instead. */
	protected void load(int memberId, OnDataLoadListener<List<MemberRecordEntity>> listener){
		DiandiApplication.getDataHelper().getSaleProductHelper().getMemberSaleAnalysis(memberId, listener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view, list and adapter are built only once, so the rows loaded earlier stay when the
		// pager asks for the view again.
		if(content==null){
			content = inflater.inflate(R.layout.member_detail_record_list,container,false);
			list = (ExpandableListView) content.findViewById(R.id.list);
			adapter = new MemberRecordListAdapter(getActivity());
			list.setAdapter(adapter);
		}
		return content;
	}
	
}
