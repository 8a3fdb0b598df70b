/*
 * Shows the user's own article cards: a cover, a title, a line with time and view count, a
 * recommend badge, and a lock area whose selected state follows the article status. The card
 * height is fixed at inflation from the screen width, and rows are reused through a ViewHolder in
 * the tag. The constructor also stores an OnDeleteListener.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.Util;

import java.util.List;

public class MeditationJourneyWithMeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<MeditationJourneyInfo> meditationJourneyInfos;
	private OnDeleteListener onDeleteListener;

	public interface OnDeleteListener {
		/**
		 * The listener receives a list position, not an article id.
		 */
		void delete(int pos);
	}

	public MeditationJourneyWithMeAdapter(Context context, List<MeditationJourneyInfo> meditationJourneyInfos,OnDeleteListener onDeleteListener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.meditationJourneyInfos = meditationJourneyInfos;
		this.onDeleteListener = onDeleteListener;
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
		ImageView recommendIv;
		LinearLayout lockLayout;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_meditation_journey_with_me, null);
			holder.layout = (FrameLayout) convertView.findViewById(R.id.layout);
			// Height = (screen width - 10dp in pixels) / 2. A 720 px screen with 20 px for 10dp
			// gives 350 px. It is set only here, at inflation.
			holder.layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (Util.getScreenWidth(context) - Util.dip2px(context, 10)) / 2));

			holder.meditationJourneyIv = (ImageView) convertView.findViewById(R.id.meditationJourneyIv);
			holder.meditationJourneyNameTv = (TextView) convertView.findViewById(R.id.meditationJourneyNameTv);
			holder.meditationJourneyInfoTv = (TextView) convertView.findViewById(R.id.meditationJourneyInfoTv);
			holder.recommendIv = (ImageView) convertView.findViewById(R.id.recommendIv);
			holder.lockLayout = (LinearLayout) convertView.findViewById(R.id.lockLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MeditationJourneyInfo meditationJourneyInfo = meditationJourneyInfos.get(position);
		BitmapHelp.display(holder.meditationJourneyIv, meditationJourneyInfo.getArtCover());

		holder.meditationJourneyNameTv.setText(meditationJourneyInfo.getArtTitle());
		holder.meditationJourneyInfoTv.setText(meditationJourneyInfo.getArtTimeStr() + " " + meditationJourneyInfo.getArtBrowseNum() + "次浏览");
		// Only the exact string "0" hides the badge, and any other value shows it. equals is
		// called on the getter's result, so a null value throws. INVISIBLE keeps the badge's space
		// in the layout.
		if(meditationJourneyInfo.getArtIsRecommend().equals("0")){
			holder.recommendIv.setVisibility(View.INVISIBLE);
		}else{
			holder.recommendIv.setVisibility(View.VISIBLE);
		}
		// Status "0" clears the selected state and any other value sets it. Both cases are applied
		// on every bind because a recycled row may still be selected from a locked article.
		if(meditationJourneyInfo.getArtStatus().equals("0")){
			holder.lockLayout.setSelected(false);
		}else{
			holder.lockLayout.setSelected(true);
		}
		return convertView;
	}

}
