package com.ralritor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritor.R;
import com.ralritor.utils.Tools;

/**
 * Wraps the list declared inside it in the layout. Pulling the list down from its top shows a bar
 * above it and releasing past the threshold calls onRefresh; a "more" footer calls onLoadMore.
 */
public class PullDownListView extends LinearLayout implements
		AbsListView.OnScrollListener, View.OnClickListener {

	public interface OnRefreshListioner {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_LOADING = 3;

	private OnRefreshListioner listener;
	private AbsListView list;
	private TextView bar;
	private TextView footer;
	private int state = STATE_IDLE;
	private boolean hasMore, footerAdded, loadingMore;
	private float downY;
	private int threshold, touchSlop;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = Tools.dip2px(context, 60);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				list = (AbsListView) getChildAt(i);
				list.setOnScrollListener(this);
				break;
			}
		}
		// The bar sits above the list and stays hidden until a pull starts.
		bar = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_bar, this, false);
		bar.setVisibility(View.GONE);
		addView(bar, 0);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.listener = listener;
	}

	/**
	 * The list is at its top when it is empty or its first item is fully shown.
	 */
	private boolean isListAtTop() {
		if (list == null)
			return false;
		if (list.getChildCount() == 0)
			return true;
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_LOADING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move that starts with the list at its top is taken from the list.
			if (ev.getY() - downY > touchSlop && isListAtTop()) {
				state = STATE_PULL;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_LOADING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the list did not take the touch; a pull still needs the list at
			// its top.
			downY = ev.getY();
			return isListAtTop();
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's travel, so the bar lags behind the finger.
			int height = (int) ((ev.getY() - downY) / 2);
			if (height <= 0) {
				hideBar();
			} else {
				state = height >= threshold ? STATE_RELEASE : STATE_PULL;
				bar.setText(state == STATE_RELEASE ? R.string.release_update
						: R.string.drop_dowm);
				showBar(height);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_RELEASE) {
				startRefresh(true);
			} else {
				hideBar();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void showBar(int height) {
		LayoutParams params = (LayoutParams) bar.getLayoutParams();
		params.height = height;
		bar.setLayoutParams(params);
		bar.setVisibility(View.VISIBLE);
	}

	private void hideBar() {
		state = STATE_IDLE;
		bar.setVisibility(View.GONE);
	}

	private void startRefresh(boolean notify) {
		state = STATE_LOADING;
		bar.setText(R.string.loading);
		showBar(threshold);
		if (notify && listener != null)
			listener.onRefresh();
	}

	/**
	 * Shows the bar in its loading state; with update true, onRefresh is called too.
	 */
	public void scrollToUpdate(boolean update) {
		startRefresh(update);
	}

	public void onRefreshComplete() {
		hideBar();
	}

	public void setMore(boolean more) {
		hasMore = more;
		if (!(list instanceof ListView))
			return;
		ListView listView = (ListView) list;
		if (more && !footerAdded) {
			if (footer == null) {
				footer = new TextView(getContext());
				int padding = Tools.dip2px(getContext(), 12);
				footer.setPadding(padding, padding, padding, padding);
				footer.setGravity(Gravity.CENTER);
				footer.setText(R.string.seen_more);
				footer.setOnClickListener(this);
			}
			listView.addFooterView(footer, null, false);
			footerAdded = true;
		} else if (!more && footerAdded) {
			// Removed rather than hidden, since a hidden footer row still takes its height.
			listView.removeFooterView(footer);
			footerAdded = false;
		}
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		if (footer != null)
			footer.setText(R.string.seen_more);
	}

	private void loadMore() {
		if (!hasMore || loadingMore)
			return;
		loadingMore = true;
		footer.setText(R.string.loading);
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		if (v == footer)
			loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer is the last row, so it is in view when the last visible row is the last one.
		if (footerAdded && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

}
