package com.ralritor.ui;

import android.os.Bundle;

import com.ralritor.DiandiApplication;
import com.ralritor.entitys.MemberRecordEntity;
import com.ralritor.userdata.OnDataLoadListener;

import java.util.List;

/**
 * Lists the purchase records of the member whose id is passed to newInstance, in the same list as
 * the analysis tab.
 */
public class MemberDetailRecordFragment extends MemberDetailAnalysisFragment{
	
	/**
	 * The member id is stored in the arguments Bundle, which the framework keeps when it recreates
	 * the fragment.
	 */
	public static MemberDetailRecordFragment newInstance(int memberId) {
		MemberDetailRecordFragment fragment = new MemberDetailRecordFragment();
		Bundle data = new Bundle();
		data.putInt("memberId", memberId);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	protected void load(int memberId, OnDataLoadListener<List<MemberRecordEntity>> listener){
		DiandiApplication.getDataHelper().getSaleProductHelper().getMemberSaleRecords(memberId, listener);
	}
	
}
