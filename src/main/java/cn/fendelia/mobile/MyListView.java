/*
 * Extends ListView with a text header that shows the pull state and asks an OnRefreshListener for
 * data. Touch events follow a downward drag that starts with the header visible. If the finger
 * lifts more than PULL_DISTANCE below where it went down, refresh(0) fires. A scroll that comes to
 * rest on the last row fires refresh(1). refresh sets the shared refreshing flag, which blocks
 * further requests until the caller invokes onRefreshComplete. onRefreshComplete also notifies the
 * adapter kept by setAdapter.
 */
package cn.fendelia.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one pull-to-refresh header row, so item positions are one past the data index.
 * A pull down at the top asks for newer items (onRefresh(0)); scrolling to the last row asks for
 * older ones (onRefresh(1)).
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh(int updown);
	}

	/**
	 * Pull distance in touch-event pixels, compared against the raw difference in y.
	 */
	private static final int PULL_DISTANCE = 60;

	private OnRefreshListener refreshListener;
	private BaseAdapter adapter;
	private TextView headView;
	private boolean refreshing = false;
	/**
	 * -1 means the current gesture did not start with the first row visible, so moves and lifts
	 * ignore it.
	 */
	private float startY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, 10, 0, 10);
		headView.setText(R.string.pull_to_refresh_pull_label);
		// Passing false keeps the header from being selectable or clickable as a list item.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Callers must pass a BaseAdapter, because it is cast here and kept for onRefreshComplete
		// to notify.
		this.adapter = (BaseAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag only counts when position 0, the header, is the first visible row at
			// touch-down.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				headView.setText(event.getY() - startY > PULL_DISTANCE
						? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=20 and up at y=90 gives 70 > 60, so newer items are requested; up
			// at y=80 gives 60 and nothing happens.
			if (startY >= 0 && event.getY() - startY > PULL_DISTANCE) {
				refresh(0);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count check skips a list that holds only the header, so an empty list never asks for
		// older items.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			refresh(1);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void refresh(int updown) {
		// While a request is outstanding, or when no listener is set, the call is ignored and the
		// header text is left unchanged.
		if (refreshing || refreshListener == null) {
			return;
		}
		refreshing = true;
		headView.setText(R.string.pull_to_refresh_refreshing_label);
		refreshListener.onRefresh(updown);
	}

	/**
	 * Ends the refresh and redraws the list; -1 means nothing new came.
	 */
	public void onRefreshComplete(int updown) {
		refreshing = false;
		headView.setText(R.string.pull_to_refresh_pull_label);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
