/*
 * Binds MeditationJourneyInfo records to cells built from item_min_home1_meditation: cover image,
 * author avatar, title, a line joining time and browse count, and author name. Child views are
 * cached in a ViewHolder stored as the view's tag. The cell's height is fixed only when a view is
 * first inflated; recycled views keep that size. Images go through BitmapHelp.display on every
 * bind, and the text views are overwritten each time.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;
import com.op.one.view.CircleImageView;

import java.util.List;

public class MinHome1MeditationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<MeditationJourneyInfo> meditationJourneyInfos;

	public MinHome1MeditationAdapter(Context context,
			List<MeditationJourneyInfo> meditationJourneyInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.meditationJourneyInfos = meditationJourneyInfos;
	}

	@Override
	public int getCount() {
		return meditationJourneyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_min_home1_meditation, null);
			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.layout);
			// Width fills the parent. Height is half of the screen width minus a 10-unit margin
			// converted by dip2px; for example, a 1080-pixel screen with a 30-pixel margin gives
			// (1080 - 30) / 2 = 525 pixels. Setting it once per inflation keeps every reused cell
			// the same size.
			android.widget.FrameLayout.LayoutParams linearParams = new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.FILL_PARENT, (Util
							.getScreenWidth(context) - Util.dip2px(context, 10)) / 2);
			holder.layout.setLayoutParams(linearParams);
			holder.meditationJourneyIv = (ImageView) convertView
					.findViewById(R.id.meditationJourneyIv);
			holder.meditationJourneyNameTv = (TextView) convertView
					.findViewById(R.id.meditationJourneyNameTv);
			holder.meditationJourneyInfoTv = (TextView) convertView
					.findViewById(R.id.meditationJourneyInfoTv);
			holder.authorHeadIv = (CircleImageView) convertView
					.findViewById(R.id.authorHeadIv);
			holder.authorNameTv = (TextView) convertView
					.findViewById(R.id.authorNameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MeditationJourneyInfo meditationJourneyInfo = meditationJourneyInfos
				.get(position);
		// Both images are requested on every bind, so a recycled cell is pointed at the current
		// record's pictures rather than the previous one's.
		BitmapHelp.display(holder.meditationJourneyIv,
				meditationJourneyInfo.getArtCover());
		BitmapHelp.display(holder.authorHeadIv,
				meditationJourneyInfo.getArtHeadPath());
		holder.meditationJourneyNameTv.setText(meditationJourneyInfo
				.getArtTitle());
		// The browse count follows the time string and one space, then a fixed suffix. String
		// concatenation turns a null time or count object into the text "null".
		holder.meditationJourneyInfoTv.setText(meditationJourneyInfo
				.getArtTimeStr() + " " + meditationJourneyInfo.getArtBrowseNum() + "次浏览");
		holder.authorNameTv.setText(meditationJourneyInfo
				.getArtAuthorName());
		return convertView;

	}

	class ViewHolder {
		ImageView meditationJourneyIv;
		TextView meditationJourneyNameTv;
		TextView meditationJourneyInfoTv;
		CircleImageView authorHeadIv;
		TextView authorNameTv;
		FrameLayout layout;
	}
}
