/*
 * Shows commodities grouped under series headers, with a per-row selection count that toggleState
 * raises and that the row's minute view or unchecking its checkbox lowers. setData mixes header
 * entries (id -1) into the flat list. Headers use view type 0, are disabled and show only a name.
 * Items use type 1 and show name, price, count, checkbox and minute view. Counts are keyed by row
 * position, so they only hold for the current list: setSelecteds seeds them from saved entities
 * and getSelectedData reads them back.
 */
package com.ralritor.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.entitys.CommodityEntity;

import java.util.ArrayList;
import java.util.List;

public class CommodityListAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private LayoutInflater mInflater;

	class ViewHolder {
		TextView name;
		TextView price;
		CheckBox checkbox;
		View minute;
	}

	/**
	 * Maps row position to selected count; a missing key reads as 0, meaning unselected.
	 */
	private SparseIntArray states;
	private List<CommodityEntity> data;

	public CommodityListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		states = new SparseIntArray();
	}

	/**
	 * Appends rather than replaces, so call clear first to reload. lastTag restarts at null on
	 * each call, so the first element always gets a header, and a new header is added whenever the
	 * series name differs from the previous element: series A, A, B gives header A, A, A, header
	 * B, B. Input must be ordered by series to get one header per series.
	 */
	public void setData(List<CommodityEntity> data) {
		if (this.data == null)
			this.data = new ArrayList<CommodityEntity>();
		if (data != null) {
			String lastTag = null;
			CommodityEntity element = null;
			for (int i = 0; i < data.size(); i++) {
				element = data.get(i);
				if (lastTag == null
						|| !lastTag.equals(element.serieses.name)) {
					CommodityEntity header = new CommodityEntity();
					header.id = -1;
					header.name = element.serieses.name;
					this.data.add(header);
					lastTag = element.serieses.name;
				}
				this.data.add(element);
			}
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
		// the counts are keyed by row position, so they go with the rows
		states.clear();
	}

	public void toggleState(int position) {
		// Each call adds one: two calls on position 3 take it from 0 to 2, and the row then shows
		// "x2" with its minute view visible.
		int count = states.get(position);
		states.put(position, count+1);
		notifyDataSetChanged();
	}

	/**
	 * Matches by id against the rows already loaded, so it must follow setData; entities not in
	 * the list are skipped.
	 */
	public void setSelecteds(List<CommodityEntity> data) {
		if (this.data != null && data != null) {
			for (int i = 0; i < data.size(); i++) {
				int position = isCommodityExists(data.get(i));
				if (position != -1) {
					states.put(position, data.get(i).count);
				}
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the index of the first row whose id matches, or -1.
	 */
	private int isCommodityExists(CommodityEntity element) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).id == element.id) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Writes each row's count into its entity object as a side effect, and returns null rather
	 * than an empty list when nothing is selected.
	 */
	public List<CommodityEntity> getSelectedData() {
		if (data != null) {
			List<CommodityEntity> selected = new ArrayList<CommodityEntity>();
			for (int i = 0; i < data.size(); i++) {
				if (states.get(i) > 0) {
					CommodityEntity entity = data.get(i);
					entity.count = states.get(i);
					selected.add(entity);
				}
			}
			if (selected.size()>0) {
				return selected;
			}
		}
		return null;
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled so the list does not treat them as clickable.
		return data.get(position).id != -1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled views with rows of the same kind, which getView relies on when
		// it casts the stored holder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).id == -1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == 0) {
				convertView = mInflater.inflate(
						R.layout.commodity_title_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
			} else {
				convertView = mInflater.inflate(R.layout.commodity_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.price = (TextView) convertView
						.findViewById(R.id.price);
				holder.checkbox.setOnCheckedChangeListener(this);
				holder.minute = convertView.findViewById(R.id.minute);
				holder.minute.setOnClickListener(this);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommodityEntity entity = data.get(position);
		if (type == 0) {
			holder.name.setText(entity.name);
		} else {
			// Position tags are reset on every bind because recycled views move between rows, and
			// both listeners parse them back.
			holder.minute.setTag(position);
			holder.name.setText(entity.name);
			holder.price.setText("￥" + entity.price);
			int count = states.get(position);
			holder.name.append("  x" +  count);
			// The checkbox tag is set before setChecked, so any listener call fired while binding
			// reads this row's position.
			holder.checkbox.setTag(position);
			if (count>0) {
				holder.minute.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(true);
			} else {
				holder.minute.setVisibility(View.INVISIBLE);
				holder.checkbox.setChecked(false);
			}
		}
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only unchecking changes state, by zeroing the count; checking a box leaves the count as
		// it was.
		int position = Integer.parseInt(buttonView.getTag().toString());
		if (!isChecked)
			states.put(position, 0);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			int position = Integer.parseInt(v.getTag().toString());
			// Decrements only above zero, so the count never goes negative.
			if (states.get(position) > 0) {
				states.put(position, states.get(position)-1);
				notifyDataSetChanged();
			}
		}
	}

}
