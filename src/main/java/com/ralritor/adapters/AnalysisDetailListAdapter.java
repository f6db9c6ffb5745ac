/*
 * Binds each AnalysisDetailData row of the inherited list into an analysis_detail_item view,
 * showing its time and its income after a ￥ sign, and reuses recycled views through a ViewHolder
 * kept in the view's tag.
 */
package com.ralritor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.AnalysisDetailData;
import com.ralritor.utils.Tools;

import java.util.List;

/**
 * One row per period of the analysis: its time and income.
 */
public class AnalysisDetailListAdapter extends BaseListAdapter<AnalysisDetailData> {

	class ViewHolder {
		TextView time;
		TextView income;
	}

	public AnalysisDetailListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.analysis_detail_item,
					parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.income = (TextView) convertView.findViewById(R.id.income);
			// The holder is stored as the tag so that a recycled view skips the findViewById
			// lookups on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnalysisDetailData entity = data.get(position);
		holder.time.setText(entity.time);
		holder.income.setText("￥" + Tools.getMoneyFloat(entity.income));
		return convertView;
	}

}
