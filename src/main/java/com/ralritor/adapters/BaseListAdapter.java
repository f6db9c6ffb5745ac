package com.ralritor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list screen: the adapters below keep their rows here and only bind them in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<T> data;

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the current rows. Call clear first to replace them.
	 */
	public void setData(List<T> data) {
		if (this.data == null)
			this.data = new ArrayList<T>();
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
}
