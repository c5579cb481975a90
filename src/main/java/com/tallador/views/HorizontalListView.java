package com.tallador.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A plain list that lays the adapter's views out side by side, left to right,
 * and scrolls them horizontally by dragging. Only the visible views are attached.
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	private int mFirstPosition = 0;		// adapter position of the leftmost child
	private int mFirstLeft = 0;			// left edge of that child, from the left padding (<= 0)
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mDataChanged = false;
	private LinkedList<View> mRecycled = new LinkedList<View>();

	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mSelectedPosition = INVALID_POSITION;
		mDataChanged = false;

		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		if (mSelectedPosition == INVALID_POSITION || index < 0 || index >= getChildCount())
			return null;
		return getChildAt(index);
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount())
			return;
		mSelectedPosition = position;
		mFirstPosition = position;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY || mAdapter == null || mAdapter.getCount() == 0)
			return;

		// wrap the height around the first item
		View child = obtainView(0);
		ViewGroup.LayoutParams lp = getItemLayoutParams(child);
		int childHeightSpec = lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
		recycle(child);

		int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	private void layoutChildren() {
		// the children laid out last time, by adapter position
		List<View> detached = new ArrayList<View>();
		SparseArray<View> active = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			detached.add(child);
			if (!mDataChanged)
				active.put(mFirstPosition + i, child);
		}
		detachAllViewsFromParent();
		mDataChanged = false;

		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> row = new ArrayList<View>();
		if (count > 0) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			if (mFirstPosition >= count) {
				mFirstPosition = count - 1;
				mFirstLeft = 0;
			}

			row.add(getItemView(mFirstPosition, active));

			// drop the items that scrolled out on the left
			while (mFirstLeft + row.get(0).getMeasuredWidth() <= 0 && mFirstPosition < count - 1) {
				View gone = row.remove(0);
				mFirstLeft += gone.getMeasuredWidth();
				mFirstPosition++;
				release(gone, detached);
				row.add(getItemView(mFirstPosition, active));
			}

			fillLeft(row, active, detached, width);
			int right = fillRight(row, active, count, width);

			// do not scroll past the last item
			if (mFirstPosition + row.size() == count && right < width) {
				mFirstLeft += width - right;
				fillLeft(row, active, detached, width);
			}
		} else {
			mFirstPosition = 0;
			mFirstLeft = 0;
		}

		int x = getPaddingLeft() + mFirstLeft;
		int y = getPaddingTop();
		for (View child : row) {
			ViewGroup.LayoutParams lp = getItemLayoutParams(child);
			if (detached.remove(child))
				attachViewToParent(child, -1, lp);
			else
				addViewInLayout(child, -1, lp, true);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}

		for (View child : detached) {
			removeDetachedView(child, false);
			recycle(child);
		}
	}

	/** Adds items in front while there is room on the left, dropping those pushed out on the right. */
	private void fillLeft(List<View> row, SparseArray<View> active, List<View> detached, int width) {
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = getItemView(mFirstPosition, active);
			row.add(0, child);
			mFirstLeft -= child.getMeasuredWidth();

			int x = mFirstLeft;
			for (int i = 0; i < row.size(); i++) {
				if (i > 0 && x >= width) {
					while (row.size() > i)
						release(row.remove(i), detached);
					break;
				}
				x += row.get(i).getMeasuredWidth();
			}
		}
		if (mFirstPosition == 0 && mFirstLeft > 0)
			mFirstLeft = 0;
	}

	/** Adds items at the end while there is room on the right; returns the right edge. */
	private int fillRight(List<View> row, SparseArray<View> active, int count, int width) {
		int right = mFirstLeft;
		for (View child : row)
			right += child.getMeasuredWidth();

		int position = mFirstPosition + row.size();
		while (right < width && position < count) {
			View child = getItemView(position, active);
			row.add(child);
			right += child.getMeasuredWidth();
			position++;
		}
		return right;
	}

	private View getItemView(int position, SparseArray<View> active) {
		View child = active.get(position);
		if (child != null)
			active.remove(position);
		else
			child = obtainView(position);
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = getItemLayoutParams(child);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();

		int childWidthSpec;
		if (lp.width >= 0)
			childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
			childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
		else
			childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY), 0, lp.height);
		child.measure(childWidthSpec, childHeightSpec);
	}

	private ViewGroup.LayoutParams getItemLayoutParams(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		return lp;
	}

	private View obtainView(int position) {
		View convertView = mAdapter.getViewTypeCount() == 1 ? mRecycled.poll() : null;
		return mAdapter.getView(position, convertView, this);
	}

	/** A view that left the row: still detached ones are recycled at the end of the layout. */
	private void release(View child, List<View> detached) {
		if (!detached.contains(child))
			recycle(child);
	}

	private void recycle(View child) {
		if (mAdapter != null && mAdapter.getViewTypeCount() == 1 && !mRecycled.contains(child))
			mRecycled.add(child);
	}

	private void moveBy(int dx) {
		if (dx == 0 || getChildCount() == 0)
			return;
		mFirstLeft -= dx;
		layoutChildren();
		invalidate();
	}

	private void startDrag() {
		mDragging = true;
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag();
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0)
			return super.onTouchEvent(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag();
			}
			if (mDragging) {
				int dx = (int) (mLastX - ev.getX());
				if (dx != 0) {
					moveBy(dx);
					mLastX -= dx;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				clickItemAt((int) ev.getX(), (int) ev.getY());
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	private void clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}
