package com.ralritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.AnalysisDetailData;
import com.ralritor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per period of the analysis: its time and income.
 */
public class AnalysisDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AnalysisDetailData> data;

	class ViewHolder {
		TextView time;
		TextView income;
	}

	public AnalysisDetailListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the current rows. Call clear first to replace them.
	 */
	public void setData(List<AnalysisDetailData> data) {
		if (this.data == null)
			this.data = new ArrayList<AnalysisDetailData>();
		if (data != null)
			this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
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
