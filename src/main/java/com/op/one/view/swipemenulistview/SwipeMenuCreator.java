package com.op.one.view.swipemenulistview;

/**
 * Fills the menu of a {@link SwipeMenuListView} row; called once for each row view created.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
