/*
 * Feeds an expandable list of record groups, where each group's children list holds its rows.
 * Groups show a title and a "+" or "-" mark for their expansion state. Children always show a
 * title; when subTitle is non-empty they also show a price and a sales line and become clickable.
 * A click looks up the commodity by the id stored on the row and opens EditCommodityActivity for
 * result with request code 1001, so the context passed in must be an Activity.
 */
package com.ralritor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralritor.DiandiApplication;
import com.ralritor.R;
import com.ralritor.entitys.MemberRecordEntity;
import com.ralritor.ui.EditCommodityActivity;

import java.util.ArrayList;
import java.util.List;

public class MyDiandiListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {
	private LayoutInflater mInflater;
	private List<MemberRecordEntity> data;
	private Context mContext;

	class GroupViewHolder {
		TextView name;
		TextView expandMark;
	}

	class ChildViewHolder {
		TextView name;
		TextView price;
		TextView saleTimes;
	}

	public MyDiandiListAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to any existing data; clear does not notify, so a clear followed by setData
	 * refreshes the list once.
	 */
	public void setData(List<MemberRecordEntity> data) {
		if (this.data == null)
			this.data = new ArrayList<MemberRecordEntity>();
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when the children list is absent, shorter than
		// childPosition, or holds a null entry; the group index itself is not range-checked.
		return data != null && data.get(groupPosition).children != null
				&& data.get(groupPosition).children.size() > childPosition
				&& data.get(groupPosition).children.get(childPosition) != null ? data
				.get(groupPosition).children.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mydiandi_list_child_item,
					parent, false);
			holder = new ChildViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.saleTimes = (TextView) convertView
					.findViewById(R.id.saleTimes);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		MemberRecordEntity entity = data.get(groupPosition).children
				.get(childPosition);
		holder.name.setText(entity.title);
		// Rows without a subTitle hide the price and sales views and drop the listener, so a
		// recycled row that was clickable does not open a stale id.
		if (!TextUtils.isEmpty(entity.subTitle)) {
			holder.price.setVisibility(View.VISIBLE);
			holder.saleTimes.setVisibility(View.VISIBLE);
			holder.price.setText("￥ " + entity.subTitle);
			holder.saleTimes.setText("当月销量:" + entity.orderTag.toString());
			// The id goes under a keyed tag because the plain tag already holds the view holder.
			convertView.setTag(R.id.tag_value, entity.id);
			convertView.setOnClickListener(this);
		} else {
			holder.price.setVisibility(View.GONE);
			holder.saleTimes.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		}
		return convertView;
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
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mydiandi_list_group_item,
					parent, false);
			holder = new GroupViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.expandMark = (TextView) convertView
					.findViewById(R.id.expandMark);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		MemberRecordEntity entity = data.get(groupPosition);
		holder.name.setText(entity.title);
		if (isExpanded) {
			holder.expandMark.setText("-");
		} else {
			holder.expandMark.setText("+");
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps the list from handling child clicks; clickable children use this
		// adapter's own listener.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag(R.id.tag_value) != null) {
			int id = Integer.parseInt(v.getTag(R.id.tag_value).toString());
			Log.d("Test", "tag:" + id);
			Intent intent = new Intent(mContext, EditCommodityActivity.class);
			// The commodity is fetched through the application's product helper and passed as an
			// extra; the cast requires mContext to be an Activity.
			intent.putExtra("commodity", DiandiApplication.getDataHelper().getProductHelper().getCommodityById(id));
			((Activity)mContext).startActivityForResult(intent, 1001);
		}
	}

}
