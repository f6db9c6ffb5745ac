package com.ralritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.MemberRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are MemberRecordEntity items and their children come from each group's children list.
 * Both show title and subTitle.
 */
public class MemberRecordListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<MemberRecordEntity> data;

	class ViewHolder {
		TextView title;
		TextView subtitle;
	}

	public MemberRecordListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the groups, so a refresh can pass the whole list again.
	 */
	public void setData(List<MemberRecordEntity> data) {
		this.data = new ArrayList<MemberRecordEntity>();
		if (data != null)
			this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MemberRecordEntity entity = data.get(groupPosition).children
				.get(childPosition);
		return bindRow(R.layout.member_record_item_child, convertView, parent,
				entity.title, entity.subTitle);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data != null && data.get(groupPosition).children != null ? data
				.get(groupPosition).children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data == null ? null : data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MemberRecordEntity entity = data.get(groupPosition);
		// Analysis titles carry a "NO.%d" placeholder for the group's rank, e.g. "NO.%d饮料" shows
		// as "NO.1饮料" in the first group. replace is used rather than format, so a '%' in a
		// series name cannot break the row.
		String title = entity.title == null ? null : entity.title.replace("%d",
				String.valueOf(groupPosition + 1));
		return bindRow(R.layout.member_record_item_group, convertView, parent,
				title, entity.subTitle);
	}

	/** Groups and children both show a title and a subtitle, each in its own row layout. */
	private View bindRow(int layout, View convertView, ViewGroup parent,
			String title, String subTitle) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(title);
		holder.subtitle.setText(subTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
