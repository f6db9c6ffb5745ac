package com.ralritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.CommditySeriesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per commodity series, showing its name.
 */
public class CommditySeriesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CommditySeriesEntity> data;

	class ViewHolder {
		TextView name;
	}

	public CommditySeriesAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the current rows. Call clear first to replace them.
	 */
	public void setData(List<CommditySeriesEntity> data) {
		if (this.data == null)
			this.data = new ArrayList<CommditySeriesEntity>();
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
			convertView = mInflater.inflate(R.layout.commodity_series_item,
					parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.get(position).name);
		return convertView;
	}

}
