/*
 * Shows article cards with a cover image, a title, a line with time and view count, and the
 * author's avatar and name, with the images loaded through BitmapHelp. Each card's frame gets a
 * fixed height of half the screen width less a small gap. That height is set once, when the row is
 * inflated, and recycled rows keep it along with the ViewHolder stored in the tag.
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

public class MeditationJourneyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<MeditationJourneyInfo> meditationJourneyInfos;

	public MeditationJourneyAdapter(Context context, List<MeditationJourneyInfo> meditationJourneyInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.meditationJourneyInfos = meditationJourneyInfos;
	}

	public int getCount() {
		return this.meditationJourneyInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		FrameLayout layout;
		ImageView meditationJourneyIv;
		TextView meditationJourneyNameTv;
		TextView meditationJourneyInfoTv;
		CircleImageView authorHeadIv;
		TextView authorNameTv;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_meditation_journey, null);
			holder.layout = (FrameLayout) convertView.findViewById(R.id.layout);
			// Height = (screen width - 10dp in pixels) / 2, using integer division. With a 1080 px
			// screen and 30 px for 10dp, the card is 525 px tall, and FILL_PARENT makes it as wide
			// as its parent.
			holder.layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (Util.getScreenWidth(context) - Util.dip2px(context, 10)) / 2));

			holder.meditationJourneyIv = (ImageView) convertView.findViewById(R.id.meditationJourneyIv);
			holder.meditationJourneyNameTv = (TextView) convertView.findViewById(R.id.meditationJourneyNameTv);
			holder.meditationJourneyInfoTv = (TextView) convertView.findViewById(R.id.meditationJourneyInfoTv);
			holder.authorHeadIv = (CircleImageView) convertView.findViewById(R.id.authorHeadIv);
			holder.authorNameTv = (TextView) convertView.findViewById(R.id.authorNameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MeditationJourneyInfo meditationJourneyInfo = meditationJourneyInfos.get(position);
		BitmapHelp.display(holder.meditationJourneyIv, meditationJourneyInfo.getArtCover());
		BitmapHelp.display(holder.authorHeadIv, meditationJourneyInfo.getArtHeadPath());

		holder.meditationJourneyNameTv.setText(meditationJourneyInfo.getArtTitle());
		// The time string and browse count are joined with a space, and a fixed suffix follows the
		// count. String concatenation turns a null value from either getter into the text "null".
		holder.meditationJourneyInfoTv.setText(meditationJourneyInfo.getArtTimeStr() + " " + meditationJourneyInfo.getArtBrowseNum() + "次浏览");
		holder.authorNameTv.setText(meditationJourneyInfo.getArtAuthorName());

		return convertView;
	}

}
