package com.ralritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.SaleRankEntity;
import com.ralritor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranked products, numbered from 1 in list order.
 */
public class SaleRankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SaleRankEntity> data;

	class ViewHolder {
		TextView noMark;
		TextView name;
		TextView value;
	}

	public SaleRankAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows, since each call is a new period's ranking.
	 */
	public void setData(List<SaleRankEntity> data) {
		this.data = new ArrayList<SaleRankEntity>();
		if (data != null)
			this.data.addAll(data);
		this.notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.sale_rank_item, parent,
					false);
			holder = new ViewHolder();
			holder.noMark = (TextView) convertView.findViewById(R.id.noMark);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SaleRankEntity entity = data.get(position);
		holder.noMark.setText(String.valueOf(position + 1));
		holder.name.setText(entity.name);
		// Amounts are floats and are rounded to two decimals, e.g. "￥30.5"; counts show as they
		// are, e.g. "#12".
		String value = entity.value instanceof Float ? Tools
				.getMoneyFloat((Float) entity.value) : String
				.valueOf(entity.value);
		holder.value.setText(entity.valuePrefix + value);
		return convertView;
	}

}
