/*
 * Shows one item of a discovery column as a card in the frag_home_column_right layout: its image,
 * its name, and a vertically drawn description cut to fifteen characters. Its data flow and click
 * routing match HomeColumnLeftFragment, with one difference: entity type "8" opens the activity
 * detail under column type "4" rather than under type "2". The column and item travel through the
 * fragment arguments, and onCreateView builds the card once and reuses it on later calls. The
 * "more" area routes by column type, and the card routes by column type and then by entity type;
 * codes that match no branch do nothing.
 */
package com.op.one.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldActivity;
import com.op.one.activity.BigWorldColumnActivity;
import com.op.one.activity.BigWorldMovieActivity;
import com.op.one.activity.BigWorldMp3Activity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.FamousTempleActivity;
import com.op.one.activity.MeditationJourneyActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MicroHomePageActivity;
import com.op.one.activity.WebActivity;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.entity.DiscoveryColumnItem;
import com.op.one.utils.BitmapHelp;
import com.op.one.view.TextViewVertical;

public class HomeColumnRightFragment extends Fragment {
	private View rootView;
	private ImageView columnIv;
	private TextView titleTv;
	private TextViewVertical descTv;
	private RelativeLayout moreLayout;
	/**
	 * Filled by initData; its type code steers both listeners, and the "more" area passes its id
	 * for type "2".
	 */
	private DiscoveryColumn discoveryColumn;
	/**
	 * Filled by initData; provides the displayed image, name and description, and the entity type,
	 * entity id or link used when the card is tapped.
	 */
	private DiscoveryColumnItem discoveryColumnItem;

	/** The system recreates the fragment with this one; initData reads the arguments back. */
	public HomeColumnRightFragment() {
	}

	/**
	 * Both arguments must be non-null, because initViewData and both click listeners dereference
	 * them without checks. They are kept as the fragment's arguments, which outlive a recreation;
	 * initData reads them into the fields.
	 */
	public HomeColumnRightFragment(DiscoveryColumn discoveryColumn,
			DiscoveryColumnItem discoveryColumnItem) {
		super();
		Bundle args = new Bundle();
		args.putSerializable("discoveryColumn", discoveryColumn);
		args.putSerializable("discoveryColumnItem", discoveryColumnItem);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The card is inflated and populated only on the first call, so its listeners and data
		// persist across later calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_home_column_right, null);
			initData();
			initView();
			initViewData();
			initEvent();
		}
		// The cached view may still sit in the container from an earlier attach, and it must be
		// removed because a view cannot have two parents.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initData() {
		// Requires the arguments Bundle set by the two-argument constructor; with the no-argument
		// one alone, getArguments returns null.
		discoveryColumn = (DiscoveryColumn) getArguments().getSerializable("discoveryColumn");
		discoveryColumnItem = (DiscoveryColumnItem) getArguments().getSerializable("discoveryColumnItem");
	}

	private void initView() {
		columnIv = (ImageView) rootView.findViewById(R.id.columnIv);
		titleTv = (TextView) rootView.findViewById(R.id.titleTv);
		descTv = (TextViewVertical) rootView.findViewById(R.id.descTv);
		descTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/FZLBJW.ttf"));
		descTv.setTextColor(Color.parseColor("#a58147"));
		descTv.setTextSize(45);
		moreLayout = (RelativeLayout) rootView.findViewById(R.id.moreLayout);
	}

	private void initViewData() {
		BitmapHelp.display(columnIv, discoveryColumnItem.getImagePath());
		titleTv.setText(discoveryColumnItem.getName());
		// A non-null description is required. For example, 30 characters become the first 15
		// followed by "...", and 12 characters are shown unchanged.
		if (discoveryColumnItem.getDescription().length() > 15) {
			descTv.setText(discoveryColumnItem.getDescription()
					.substring(0, 15) + "...");
		} else {
			descTv.setText(discoveryColumnItem.getDescription());
		}
	}

	private void initEvent() {
		// Only the column type matters here: type "2" sends the column id as "columnId", type "3"
		// sends an empty "type", and types "4" and "5" open their screens with no extras.
		moreLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// equals is called on getType, so it must not be null; the card listener relies on
				// the same condition.
				if (discoveryColumn.getType().equals("2")) {
					startActivity(new Intent(getActivity(),
							BigWorldColumnActivity.class).putExtra("columnId",
							discoveryColumn.getId()));
				} else if (discoveryColumn.getType().equals("3")) {// 名寺
					startActivity(new Intent(getActivity(),
							FamousTempleActivity.class).putExtra("type", ""));
				} else if (discoveryColumn.getType().equals("4")) {// 大千世界
					startActivity(new Intent(getActivity(),
							BigWorldActivity.class));
				} else if (discoveryColumn.getType().equals("5")) {// 禅修之旅
					startActivity(new Intent(getActivity(),
							MeditationJourneyActivity.class));
				}
			}

		});

		// Tapping the card opens the item. Column type "2" dispatches entity types "1" to "7",
		// type "3" opens the home page for any entity type, type "4" dispatches entity types "2",
		// "3", "4" and "8", and type "5" always opens the journey detail.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (discoveryColumn.getType().equals("2")) {
					// The entity type must be non-null, because equals is called on it.
					if (discoveryColumnItem.getEntityType().equals("1")) {// 播主
						startActivity(new Intent(getActivity(),
								MicroHomePageActivity.class).putExtra(
								"masterId", discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("2")) {// 视频
						startActivity(new Intent(getActivity(),
								BigWorldMovieActivity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("3")) {// 音频
						startActivity(new Intent(getActivity(),
								BigWorldMp3Activity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("4")) {
						startActivity(new Intent(getActivity(),
								BigWorldRichTextActivity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("5")) {
						startActivity(new Intent(getActivity(),
								MeditationJourneyDetailActivity.class).putExtra(
								"articleId", discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("6")) {
						startActivity(new Intent(getActivity(),
								BigWorldColumnActivity.class).putExtra(
								"columnId", discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("7")) {
						startActivity(new Intent(getActivity(),
								WebActivity.class).putExtra("mUrl",
										discoveryColumnItem.getLinkUrl()));
					}
				} else if (discoveryColumn.getType().equals("3")) {// 名寺
					startActivity(new Intent(getActivity(),
							MicroHomePageActivity.class).putExtra("masterId",
							discoveryColumnItem.getEntityId()));
				} else if (discoveryColumn.getType().equals("4")) {// 大千世界
					if (discoveryColumnItem.getEntityType().equals("2")) {
						startActivity(new Intent(getActivity(),
								BigWorldMovieActivity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("3")) {
						startActivity(new Intent(getActivity(),
								BigWorldMp3Activity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("4")) {
						startActivity(new Intent(getActivity(),
								BigWorldRichTextActivity.class).putExtra("id",
								discoveryColumnItem.getEntityId()));
					} else if (discoveryColumnItem.getEntityType().equals("8")) {
						startActivity(new Intent(getActivity(),
								AtyDetailActivity.class).putExtra("activityId",
								discoveryColumnItem.getEntityId()));
					}
				} else if (discoveryColumn.getType().equals("5")) {// 禅修之旅
					startActivity(new Intent(getActivity(),
							MeditationJourneyDetailActivity.class).putExtra(
							"articleId", discoveryColumnItem.getEntityId()));
				}
			}
		});
	}

}
