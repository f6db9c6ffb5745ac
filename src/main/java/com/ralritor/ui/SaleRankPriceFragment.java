/*
 * Lists products ranked by price since the start of a period, using the same steps as the number
 * ranking but requesting getPriceRankInTime. onCreateView makes the list view and adapter, then
 * loads the 7-day ranking. Later tag changes from the activity call getData, which derives a start
 * date and lets the helper's callback hand the ranking to the adapter.
 */
package com.ralritor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.adapters.SaleRankAdapter;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.entitys.SaleRankEntity;
import com.ralritor.userdata.OnDataLoadListener;
import com.ralritor.utils.Tools;

import java.util.Calendar;
import java.util.List;

public class SaleRankPriceFragment extends Fragment {

	private ListView list;
	private SaleRankAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.sale_rank_fragment, container, false);
		list = (ListView) content.findViewById(R.id.list);

		adapter = new SaleRankAdapter(getActivity());
		list.setAdapter(adapter);

		getData(AnalysisDetailTags.ANALYSIS_TAG_7DAY);
		return content;
	}

	public void getData(String tag) {
		String timeStr = null;
		Calendar cal = null;
		int currentMonth = 0;
		int quarterStartMonth = 0;
		// Hours, minutes and seconds are zeroed in every branch, so the start is midnight of the
		// first day. That day is 7 days back for the week view, the 1st for the month, the 1st of
		// the quarter's first month, or January 1. Unknown tags send a null time string.
		if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_7DAY)) {
			cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -7);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			timeStr = Tools.formatCalToYMD(cal);
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INMONTH)) {
			cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			timeStr = Tools.formatCalToYMD(cal);
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INSQUARTER)) {
			cal = Calendar.getInstance();
			currentMonth = cal.get(Calendar.MONTH);
			quarterStartMonth = Tools.getQuarterInMonth(currentMonth, true);
			cal.set(Calendar.MONTH, quarterStartMonth);
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			timeStr = Tools.formatCalToYMD(cal);
		} else if (tag.equals(AnalysisDetailTags.ANALYSIS_TAG_INYEAR)) {
			cal = Calendar.getInstance();
			// January 1 of the current year at midnight.
			cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
			timeStr = Tools.formatCalToYMD(cal);
		}

		// The callback updates the adapter only when data arrives, so a null result leaves the
		// current ranking in place.
		DiandiApplication.getDataHelper().getSaleProductHelper().getPriceRankInTime(timeStr, new OnDataLoadListener<List<SaleRankEntity>>() {

			@Override
			public void onDataCallback(List<SaleRankEntity> data) {
				if (data != null) {
					adapter.setData(data);
				}
			}
		});
	}
}
