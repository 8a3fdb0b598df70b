/*
 * Subclass with no overrides, so rich-text comments reuse BigWorldMovieCommentAdapter's row
 * layout, fields and millisecond time formatting unchanged.
 */
package com.op.one.adapter;

import android.content.Context;

import com.op.one.entity.UniverseCommentListInfo;

import java.util.List;

/**
 * 大千世界图文的评论列表，与影视的评论列表同样：头像、昵称、时间、内容。
 */
public class BigWorldRichTextCommentAdapter extends BigWorldMovieCommentAdapter {

	public BigWorldRichTextCommentAdapter(Context context, List<UniverseCommentListInfo> items) {
		super(context, items);
	}
}
