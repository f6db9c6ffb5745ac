package com.ralritor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.SaleRankEntity;
import com.ralritor.utils.Tools;

import java.util.List;

/**
 * Ranked products, numbered from 1 in list order.
 */
public class SaleRankAdapter extends BaseListAdapter<SaleRankEntity> {

	class ViewHolder {
		TextView noMark;
		TextView name;
		TextView value;
	}

	public SaleRankAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the rows, since each call is a new period's ranking.
	 */
	@Override
	public void setData(List<SaleRankEntity> data) {
		clear();
		super.setData(data);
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
