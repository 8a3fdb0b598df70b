/*
 * Sits between SwipeMenuListView and the caller's adapter. Counts, items, ids, view types and
 * observers pass straight to the wrapped adapter, while getView puts each row view in a
 * SwipeMenuLayout with a menu filled by the list's SwipeMenuCreator. A recycled row keeps its
 * layout and menu, so the creator runs only when a new layout is made. Menu button clicks come
 * back through onItemClick, which asks the list's OnMenuItemClickListener and closes the row
 * unless that returns true.
 */
package com.op.one.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter given to a {@link SwipeMenuListView}: each row view it makes is put in a
 * {@link SwipeMenuLayout} together with the menu the list's creator fills.
 */
class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

	private ListAdapter mAdapter;
	private Context mContext;
	private SwipeMenuListView mListView;

	SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
		mContext = context;
		mAdapter = adapter;
		mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			// Closing at once keeps a row reused for another position from showing the old
			// position's open menu.
			layout.closeImmediately();
			View old = layout.getContentView();
			// The old content goes to the wrapped adapter as its convertView; the layout swaps
			// views only when the adapter made a new one.
			View content = mAdapter.getView(position, old, parent);
			if (content != old) {
				layout.setContentView(content);
			}
		} else {
			View content = mAdapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(mContext);
			SwipeMenuCreator creator = mListView.getMenuCreator();
			if (creator != null) {
				creator.create(menu);
			}
			layout = new SwipeMenuLayout(mContext, content, new SwipeMenuView(menu, this));
		}
		// The position is refreshed on every bind, so onItemClick reports the row's current
		// position.
		layout.setPosition(position);
		// 与行视图同一个 tag，按 getChildAt(..).getTag() 取 holder 的代码照常工作
		layout.setTag(layout.getContentView().getTag());
		return layout;
	}

	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		SwipeMenuLayout layout = view.getLayout();
		boolean keepOpen = false;
		SwipeMenuListView.OnMenuItemClickListener listener = mListView.getOnMenuItemClickListener();
		if (listener != null) {
			// The listener returns true to keep the menu open after the click.
			keepOpen = listener.onMenuItemClick(layout.getPosition(), menu, index);
		}
		if (!keepOpen) {
			layout.smoothClose();
		}
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
		// directly.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}
}
