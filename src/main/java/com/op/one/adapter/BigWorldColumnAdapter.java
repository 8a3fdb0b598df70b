/*
 * Adds nothing to BigWorldAdapter, so column items use exactly the same row layout and binding.
 */
package com.op.one.adapter;

import android.content.Context;

import com.op.one.entity.DiscoveryColumnItem;

import java.util.List;

/**
 * 栏目下的条目列表，与大千世界的条目列表同样：封面、标题、简介。
 */
public class BigWorldColumnAdapter extends BigWorldAdapter {

	public BigWorldColumnAdapter(Context context, List<DiscoveryColumnItem> items) {
		super(context, items);
	}
}
