/*
 * Draws the level ladder as rows that alternate sides: odd levels fill the left text block and
 * even levels the right, each with its own pair of badge drawables. The row for the user's current
 * level shows the stored user's avatar and replaces the level name with a fixed label. The current
 * level comes only from notifyDataSetChanged(String), which stores the id and then asks the list
 * to redraw. That method must therefore run before any row is bound.
 */
package com.op.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.LevelDefInfo;
import com.op.one.entity.UserInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.SPUtil;
import com.op.one.view.CircleImageView;

import java.util.List;

/**
 * 
 * @Description 等级列表的adapter
 */
public class LevelAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	private List<LevelDefInfo> levelDefInfos;
	/**
	 * Read once, when the adapter is created. Its head picture is shown on the current level's
	 * row.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	/**
	 * This stays null until notifyDataSetChanged(String) runs. getView calls equals on it, so
	 * binding rows before then throws.
	 */
	private String levelId;

	public LevelAdapter(Context context, List<LevelDefInfo> levelDefInfos) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.levelDefInfos = levelDefInfos;
	}

	public int getCount() {
		return this.levelDefInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView levelIv;
		CircleImageView headIv;
		RelativeLayout leftLayout;
		TextView levelLTv;
		ImageView levelLIv;
		TextView descLTv;
		RelativeLayout rightLayout;
		TextView levelRTv;
		ImageView levelRIv;
		TextView descRTv;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_level, null);
			holder.levelIv = (ImageView) convertView.findViewById(R.id.levelIv);
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.headIv);
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.leftLayout);
			holder.levelLTv = (TextView) convertView.findViewById(R.id.levelLTv);
			holder.levelLIv = (ImageView) convertView.findViewById(R.id.levelLIv);
			holder.descLTv = (TextView) convertView.findViewById(R.id.descLTv);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rightLayout);
			holder.levelRTv = (TextView) convertView.findViewById(R.id.levelRTv);
			holder.levelRIv = (ImageView) convertView.findViewById(R.id.levelRIv);
			holder.descRTv = (TextView) convertView.findViewById(R.id.descRTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LevelDefInfo levelDefInfo = levelDefInfos.get(position);
		// The level string must parse as an integer, and a non-numeric value throws
		// NumberFormatException. Values outside 1 to 9 fall to the default branch, which changes
		// nothing, so a recycled row keeps the previous level's images, side and texts.
		switch (Integer.parseInt(levelDefInfo.getLevel())) {
		case 1:
			holder.levelIv.setImageResource(R.drawable.ic_level1);
			// INVISIBLE, unlike GONE, keeps the hidden side's space in the layout.
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.leftLayout.setVisibility(View.VISIBLE);

			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelLIv.setImageResource(R.drawable.ic_level_1);
			// Level 1 has a fixed description, while levels 2 to 9 put getPointsLimit into their
			// text.
			holder.descLTv.setText("人生修行由此开始");
			break;
		case 2:
			holder.levelIv.setImageResource(R.drawable.ic_level2);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.leftLayout.setVisibility(View.INVISIBLE);

			holder.levelRTv.setText(levelDefInfo.getName());
			holder.levelRIv.setImageResource(R.drawable.ic_level_2);
			holder.descRTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 3:
			holder.levelIv.setImageResource(R.drawable.ic_level3);
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.leftLayout.setVisibility(View.VISIBLE);

			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelLIv.setImageResource(R.drawable.ic_level_3);
			holder.descLTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 4:
			holder.levelIv.setImageResource(R.drawable.ic_level4);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.leftLayout.setVisibility(View.INVISIBLE);

			holder.levelRTv.setText(levelDefInfo.getName());
			holder.levelRIv.setImageResource(R.drawable.ic_level_4);
			holder.descRTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 5:
			holder.levelIv.setImageResource(R.drawable.ic_level5);
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.leftLayout.setVisibility(View.VISIBLE);

			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelLIv.setImageResource(R.drawable.ic_level_5);
			holder.descLTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 6:
			holder.levelIv.setImageResource(R.drawable.ic_level6);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.leftLayout.setVisibility(View.INVISIBLE);

			holder.levelRTv.setText(levelDefInfo.getName());
			holder.levelRIv.setImageResource(R.drawable.ic_level_6);
			holder.descRTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 7:
			holder.levelIv.setImageResource(R.drawable.ic_level7);
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.leftLayout.setVisibility(View.VISIBLE);

			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelLIv.setImageResource(R.drawable.ic_level_7);
			holder.descLTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 8:
			holder.levelIv.setImageResource(R.drawable.ic_level8);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.leftLayout.setVisibility(View.INVISIBLE);

			holder.levelRTv.setText(levelDefInfo.getName());
			holder.levelRIv.setImageResource(R.drawable.ic_level_8);
			holder.descRTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		case 9:
			holder.levelIv.setImageResource(R.drawable.ic_level9);
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.leftLayout.setVisibility(View.VISIBLE);

			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelLIv.setImageResource(R.drawable.ic_level_9);
			holder.descLTv.setText("需要积累" + levelDefInfo.getPointsLimit() + "菩提子晋升此级");
			break;
		default:
			break;
		}

		// This runs after the switch, so it overrides the name the switch just wrote. Both sides
		// get the label because only one side is visible. The call is levelId.equals(...), so a
		// null getLevelId just fails the match.
		if (levelId.equals(levelDefInfo.getLevelId())) {
			holder.headIv.setVisibility(View.VISIBLE);
			BitmapHelp.display(holder.headIv, userInfo.getHeadPic());
			holder.levelLTv.setText("我的等级");
			holder.levelRTv.setText("我的等级");
		} else {
			// The else branch has to hide the avatar and restore the name, because a recycled row
			// may have been the current level's row.
			holder.headIv.setVisibility(View.INVISIBLE);
			holder.levelLTv.setText(levelDefInfo.getName());
			holder.levelRTv.setText(levelDefInfo.getName());
		}

		return convertView;
	}

	/**
	 * The id is stored before super.notifyDataSetChanged(), so the redraw that follows compares
	 * each row against the new id. For example, passing the id of the level 3 entry puts the
	 * avatar and label on that left-side row only.
	 */
	public void notifyDataSetChanged(String levelId) {
		this.levelId = levelId;
		super.notifyDataSetChanged();
	}
}
