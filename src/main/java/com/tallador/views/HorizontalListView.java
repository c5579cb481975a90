/*
 * Shows every adapter view in one row that scrolls by drag. setAdapter and each data change
 * rebuild all children, onLayout places them end to end shifted left by the scroll offset, and
 * onTouchEvent moves that offset and requests a new layout.
 */
package com.tallador.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A plain list that lays the adapter's views out side by side, left to right,
 * and scrolls them horizontally by dragging.
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	private int mOffset = 0;
	private float mLastX;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOffset = 0;
		fillViews();
	}

	private void fillViews() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// A null convertView means the adapter makes a fresh view for each item, and layout
			// requests are held back until one requestLayout after the loop.
			addViewInLayout(mAdapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft() - mOffset;
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width is unbounded so that each child takes its own width, while the height is
			// forced to the content height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: with no padding, three children 100 wide in a 200-wide view give a content
			// width of 300 and a max of 100; dragging from x 150 to x 120 adds 30 to the offset.
			int width = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffset;
			int max = Math.max(0, width + getPaddingRight() - getWidth());
			mOffset = Math.max(0, Math.min(max, mOffset + (int) (mLastX - event.getX())));
			requestLayout();
		}
		mLastX = event.getX();
		// Storing x on every event, including the down event, makes the first move count from the
		// touch point.
		return true;
	}
}
