/*
 * Binds each CommditySeriesEntity of the inherited list into a commodity_series_item view that
 * shows only its name, and reuses recycled views through a ViewHolder stored in their tag.
 */
package com.ralritor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.CommditySeriesEntity;

import java.util.List;

/**
 * One row per commodity series, showing its name.
 */
public class CommditySeriesAdapter extends BaseListAdapter<CommditySeriesEntity> {

	class ViewHolder {
		TextView name;
	}

	public CommditySeriesAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no view to recycle, so a row is inflated and its
		// holder is built once.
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
