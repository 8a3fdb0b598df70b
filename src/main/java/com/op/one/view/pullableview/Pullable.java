package com.op.one.view.pullableview;

/**
 * Content of a {@link PullToRefreshLayout}: tells the layout when a pull may start.
 */
public interface Pullable {

	/**
	 * @return true when the content is scrolled to its top, so pulling down may start a refresh
	 */
	boolean canPullDown();

	/**
	 * @return true when the content is scrolled to its end, so pulling up may start a load-more
	 */
	boolean canPullUp();
}
