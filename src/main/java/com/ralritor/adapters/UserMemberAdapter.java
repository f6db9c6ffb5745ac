/*
 * Binds a mixed list of letter headers and members. getItemViewType splits rows by whether name is
 * null, getView inflates and fills a divider or a member layout to match, and isEnabled keeps
 * headers from being clicked. getWordIndex scans the same list for a header's position. Both kinds
 * share one ViewHolder class, whose member-only fields stay null for headers.
 */
package com.ralritor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.utils.Tools;

import java.util.List;

/**
 * Members under letter header rows. A header is an entry without a name, holding its letter in
 * namepinyin (the callers use id -1 or -2 for it, so the name is what tells them apart).
 */
public class UserMemberAdapter extends BaseListAdapter<UserMemberDetail> {

	class ViewHolder {
		TextView name;
		TextView mobile;
		ImageView vipMark;
		TextView spending;
		TextView spendTimes;
	}

	public UserMemberAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the position of the header row for the letter, or -1 if there is none.
	 */
	public int getWordIndex(String letter) {
		// A linear scan returns the first header whose namepinyin equals the letter, ignoring
		// case, so "a" finds a header holding "A"; a null letter, null data or no match gives -1.
		if (data != null && letter != null) {
			for (int i = 0; i < data.size(); i++) {
				UserMemberDetail entity = data.get(i);
				if (entity.name == null && letter.equalsIgnoreCase(entity.namepinyin)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked.
		return data.get(position).name != null;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types the list recycles a view only into a row of the same type, so a
		// reused header view never reaches the member branch with null mobile or vipMark fields.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).name == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = mInflater.inflate(
						R.layout.member_list_item_divider, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
			} else {
				convertView = mInflater.inflate(R.layout.member_list_item,
						parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mobile = (TextView) convertView
						.findViewById(R.id.mobile);
				holder.vipMark = (ImageView) convertView
						.findViewById(R.id.vipMark);
				holder.spending = (TextView) convertView
						.findViewById(R.id.spending);
				holder.spendTimes = (TextView) convertView
						.findViewById(R.id.spendTimes);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserMemberDetail entity = data.get(position);
		if (type == 0) {
			holder.name.setText(entity.namepinyin);
		} else {
			holder.name.setText(entity.name);
			holder.mobile.setText(entity.mobile);
			// Member type 1 shows the VIP mark, and any other type shows the plain mark.
			holder.vipMark.setImageResource(entity.type == 1 ? R.drawable.vip_mark
					: R.drawable.not_vip_mark);
			holder.spending.setText("￥" + Tools.getMoneyFloat(entity.spending));
			holder.spendTimes.setText("消费 " + entity.spendTimes + " 次");
		}
		return convertView;
	}

}
