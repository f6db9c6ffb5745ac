package com.ralritor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.SaleAccountData;
import com.ralritor.utils.Tools;

import java.util.List;

/**
 * Sale lines under day title rows. A title is a row of type 1 holding the date and that day's
 * total income.
 */
public class SaleAccountListAdapter extends BaseListAdapter<SaleAccountData> {

	class ViewHolder {
		TextView time;
		TextView income;
		TextView commodityName;
		TextView memberName;
	}

	public SaleAccountListAdapter(Context context) {
		super(context);
	}

	/**
	 * Sums the sale lines only; the titles already hold sums of their day.
	 */
	public float getTotalIncome() {
		float total = 0;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).type != 1) {
					total += data.get(i).income;
				}
			}
		}
		return total;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return data.get(position).type != 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).type == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = mInflater.inflate(
						R.layout.sale_account_title_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.sale_account_item,
						parent, false);
				holder.commodityName = (TextView) convertView
						.findViewById(R.id.commodityName);
				holder.memberName = (TextView) convertView
						.findViewById(R.id.memberName);
			}
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.income = (TextView) convertView.findViewById(R.id.income);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SaleAccountData entity = data.get(position);
		holder.income.setText("￥" + Tools.getMoneyFloat(entity.income));
		if (type == 0) {
			holder.time.setText(entity.timeString);
		} else {
			// The title above already shows the date, so a line shows the time part only, e.g.
			// "2015-03-08 18:30:00" shows "18:30:00".
			String time = entity.timeString;
			if (time != null && time.indexOf(' ') != -1) {
				time = time.substring(time.indexOf(' ') + 1);
			}
			holder.time.setText(time);
			holder.commodityName.setText(entity.commodityName);
			holder.memberName.setText(entity.memberName);
		}
		return convertView;
	}

}
