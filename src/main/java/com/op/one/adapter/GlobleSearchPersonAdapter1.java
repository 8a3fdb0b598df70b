/*
 * Shows a list of BlogInfo records in two row layouts. Blogs of type 0, 1 or 2 get a full row with
 * text, a picture grid or a voice player, plus follow, like, share and donate controls; every
 * other type gets a compact row that links to a referenced item. getView picks the layout through
 * getItemViewType, keeps one holder per inflated view in its tag, and attaches click listeners
 * that capture the row's BlogInfo. Voice playback goes through a single Player whose messages
 * return to this adapter's Handler; the fields viewHolder and currentBlogInfo track which row and
 * which blog those messages belong to. Follow and like taps change local state before posting
 * encrypted parameters through HttpUtil, and undo the change if the request fails.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldMovieActivity;
import com.op.one.activity.BigWorldMp3Activity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.PicPagerActivity;
import com.op.one.activity.WebActivity;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.ImageInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Player;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.FDialog;
import com.op.one.view.NoScrollGridView;
import com.op.one.view.RoundProgressBar;
import com.op.one.view.RoundedImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GlobleSearchPersonAdapter1 extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Holder of the row whose voice controls follow playback. The handler and the play listeners
	 * write to it. It stays null until a voice row is bound for the current blog or a play tap
	 * happens, which is why the handler checks for null.
	 */
	private ViewHolder0 viewHolder;
	/**
	 * Blog whose voice was last started from a play tap. getView compares it by identity and the
	 * play listener compares it with equals.
	 */
	private BlogInfo currentBlogInfo;
	/**
	 * Built in the constructor around handler, so its progress and stop messages are handled by
	 * handleMessage.
	 */
	private Player player;
	/**
	 * Loaded once and replayed on the like button at every toggle.
	 */
	private Animation animation;
	/**
	 * Read once when the adapter is built and shared by every listener. A successful donation
	 * lowers one of its balances and writes the whole object back to the cache.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	private Context context;
	private List<BlogInfo> blogInfos;
	/**
	 * Passed to every ExpandableTextView together with the row position, so the expand state is
	 * kept per list position and not per recycled view.
	 */
	private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that creates the
	 * adapter, so the view changes below run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// playback progress reported by the player
			case 129:
				// Drops any reset message still queued, so it cannot clear the controls right
				// after this progress value is drawn.
				handler.removeMessages(130);
				// A null payload counts as 0, and a progress of 0 leaves the controls unchanged. A
				// payload of 37 shows the round bar at 37, hides the loading spinner and switches
				// the icon to pause.
				int progress = msg.obj == null ? 0 : (Integer) msg.obj;
				if (progress > 0) {
					if (viewHolder != null) {
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.progressBar2.setVisibility(View.GONE);
						viewHolder.progressBar.setProgress(progress);
						viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
					}
				}
				break;
			// playback stopped: reset the play controls
			case 130:
				if (viewHolder != null) {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.progressBar2.setVisibility(View.GONE);
					viewHolder.progressBar.setProgress(0);
					viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The list is stored as given, so later changes the caller makes to it show up after
	 * notifyDataSetChanged. The context is used to inflate rows, start activities and open
	 * dialogs.
	 */
	public GlobleSearchPersonAdapter1(Context context, List<BlogInfo> blogInfos) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.blogInfos = blogInfos;
		player = new Player(handler);
		animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		// Blog types 0, 1 and 2 use the full row (0); every other value, including negatives, uses
		// the compact row (1). For example, blogType 5 gives 1.
		if (blogInfos.get(position).getBlogType() == 0 || blogInfos.get(position).getBlogType() == 1
				|| blogInfos.get(position).getBlogType() == 2) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getCount() {
		return blogInfos.size();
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
		int type = getItemViewType(position);
		ViewHolder0 holder0 = null;
		ViewHolder1 holder1 = null;
		// New views are inflated without a parent, and their holder is stored in the tag. For a
		// recycled view the tag is cast by type, which depends on the list view only handing back
		// a view of the same type.
		if (convertView == null) {
			switch (type) {
			case 0:
				holder0 = new ViewHolder0();
				convertView = mInflater.inflate(R.layout.item_globle_search_person1, null);
				holder0.modularLayout = (LinearLayout) convertView.findViewById(R.id.modularLayout);
				holder0.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
				holder0.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
				holder0.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
				holder0.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
				holder0.followIv = (ImageView) convertView.findViewById(R.id.followIv);
				holder0.contentEtv = (ExpandableTextView) convertView.findViewById(R.id.contentEtv);
				holder0.picGv = (NoScrollGridView) convertView.findViewById(R.id.picGv);
				holder0.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
				holder0.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
				holder0.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
				holder0.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				holder0.playTv = (TextView) convertView.findViewById(R.id.playTv);
				holder0.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
				holder0.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
				holder0.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
				holder0.commentNumTv = (TextView) convertView.findViewById(R.id.commentNumTv);
				holder0.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
				holder0.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
				holder0.donateLayout = (LinearLayout) convertView.findViewById(R.id.donateLayout);
				// The grid adapter is attached once, when the view is created; later binds only
				// refill the holder's picture list.
				holder0.picGv.setAdapter(holder0.adapter);
				convertView.setTag(holder0);
				break;
			case 1:
				holder1 = new ViewHolder1();
				convertView = mInflater.inflate(R.layout.item_globle_search_person2, null);
				holder1.modularLayout = (LinearLayout) convertView.findViewById(R.id.modularLayout);
				holder1.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
				holder1.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
				holder1.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
				holder1.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
				holder1.followIv = (ImageView) convertView.findViewById(R.id.followIv);
				holder1.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
				holder1.picIv = (ImageView) convertView.findViewById(R.id.picIv);
				holder1.picDesTv = (TextView) convertView.findViewById(R.id.picDesTv);
				holder1.lookTv = (TextView) convertView.findViewById(R.id.lookTv);
				convertView.setTag(holder1);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder0 = (ViewHolder0) convertView.getTag();
				break;
			case 1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case 0:
			// The section header appears only on the row at position 0, so the fixed label shows
			// once at the top of the list.
			if (position == 0) {
				holder0.modularLayout.setVisibility(View.VISIBLE);
			} else {
				holder0.modularLayout.setVisibility(View.GONE);
			}
			holder0.typeTv.setText("精选动态");
			final BlogInfo blogInfo = blogInfos.get(position);
			BitmapHelp.display(holder0.headIv, blogInfo.getHeadPic());
			holder0.nameTv.setText(blogInfo.getFromName());
			// createDate is read as epoch milliseconds and shown as month-day hour:minute in the
			// default time zone.
			holder0.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo.getCreateDate())));
			holder0.contentEtv.setText(blogInfo.getContent(), mCollapsedStatus, position);
			// Only an isZan of exactly 1 selects the like button; any other value clears it, so
			// recycled rows never keep the old state.
			if (blogInfo.getIsZan() == 1) {
				holder0.zanLayout.setSelected(true);
			} else {
				holder0.zanLayout.setSelected(false);
			}
			// An isFocus of 0 shows the follow icon; any other value shows the followed icon.
			if (blogInfo.getIsFocus() == 0) {
				holder0.followIv.setImageResource(R.drawable.ic_follow1);
			} else {
				holder0.followIv.setImageResource(R.drawable.ic_followed1);
			}
			holder0.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
			holder0.shareNumTv.setText(String.valueOf(blogInfo.getShareNum()));
			holder0.commentNumTv.setText(String.valueOf(blogInfo.getCommentNum()));
			// Type 0 hides both the grid and the voice block, type 1 shows the picture grid and
			// type 2 shows the voice block.
			switch (blogInfo.getBlogType()) {
			case 0:
				holder0.voiceLayout.setVisibility(View.GONE);
				holder0.picGv.setVisibility(View.GONE);
				break;
			case 1:
				holder0.voiceLayout.setVisibility(View.GONE);
				holder0.picGv.setVisibility(View.VISIBLE);
				// The holder is reused across blogs, so its picture list is cleared before this
				// blog's pictures are added; otherwise the previous blog's pictures would remain.
				holder0.imageInfos.clear();
				holder0.imageInfos.addAll(blogInfo.getPicList());
				holder0.adapter.notifyDataSetChanged();
				// The listener is set again at each bind so it captures this row's blog. The inner
				// position is the index of the tapped picture, so tapping the third picture passes
				// image_index 2.
				holder0.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(context, PicPagerActivity.class);
						intent.putExtra("image_urls", (Serializable) blogInfo.getPicList());
						intent.putExtra("image_index", position);
						context.startActivity(intent);
					}
				});
				break;
			case 2:
				holder0.picGv.setVisibility(View.GONE);
				holder0.voiceLayout.setVisibility(View.VISIBLE);
				// The cast assumes voiceLayout sits in a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder0.voiceLayout.getLayoutParams();
				// A square tile one third of the screen width after subtracting 36 converted by
				// Util.dip2px. If that conversion gives 108 on a screen 1080 wide, the width and
				// height are (1080 - 108) / 3 = 324.
				params.width = (Util.getScreenWidth(context) - Util.dip2px(context, 3 * 12)) / 3;
				params.height = params.width;
				// A recycled voice row showing any blog other than the playing one gets idle
				// controls, and the flag is turned off if it was the live row. Only the playing
				// blog's row becomes the live row and turns the flag back on.
				if (blogInfo != currentBlogInfo) {
					if (holder0 == viewHolder) {
						player.setIfSendMessage(false);
					}
					holder0.progressBar.setVisibility(View.GONE);
					holder0.progressBar2.setVisibility(View.GONE);
					holder0.playTv.setBackgroundResource(R.drawable.ic_voice_play);
				} else {
					// When the playing blog is bound into a different recycled holder, that holder
					// becomes the live row, so handler updates follow the blog and not the old
					// view.
					viewHolder = holder0;
					player.setIfSendMessage(true);
				}
				// A final copy, because the anonymous listener cannot capture holder0, which is
				// assigned in more than one place.
				final ViewHolder0 holder = holder0;
				holder0.playLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While the loading spinner is showing, taps are ignored, so one start
						// cannot launch a second playback thread.
						if (holder.progressBar2.getVisibility() != View.VISIBLE) {
							// There are three cases. If this blog is playing, it pauses and
							// resets. If another blog is playing, the old row resets and this row
							// starts. If nothing is playing, the old row resets if there is one
							// and this row starts.
							if (player.isPlaying() && blogInfo.equals(currentBlogInfo)) {
								player.pause();
								viewHolder.progressBar.setVisibility(View.GONE);
								viewHolder.progressBar2.setVisibility(View.GONE);
								viewHolder.progressBar.setProgress(0);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
							} else if (player.isPlaying()) {
								viewHolder.progressBar.setVisibility(View.GONE);
								viewHolder.progressBar2.setVisibility(View.GONE);
								viewHolder.progressBar.setProgress(0);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
								viewHolder = holder;
								viewHolder.progressBar2.setVisibility(View.VISIBLE);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
								currentBlogInfo = blogInfo;
								player.setIfSendMessage(true);
								// playUrl runs on a new thread, keeping its work off the thread
								// that handles clicks. The spinner stays up until the first
								// progress message hides it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										player.playUrl(blogInfo.getVoice());
									}
								}).start();
							} else {
								// Nothing may have played yet, so the live row can still be null
								// here.
								if (viewHolder != null) {
									viewHolder.progressBar.setVisibility(View.GONE);
									viewHolder.progressBar2.setVisibility(View.GONE);
									viewHolder.progressBar.setProgress(0);
									viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
								}
								viewHolder = holder;
								viewHolder.progressBar2.setVisibility(View.VISIBLE);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
								currentBlogInfo = blogInfo;
								player.setIfSendMessage(true);
								new Thread(new Runnable() {
									@Override
									public void run() {
										player.playUrl(blogInfo.getVoice());
									}
								}).start();
							}
						}
					}
				});
				break;
			}
			// Posts the viewer's userId and the blog's from as masterId, encrypted under the
			// single key param. On success, master types a and d open MinHome1Activity and b and c
			// open MinHome2Activity; any other type opens nothing. The dialog is hidden on both
			// outcomes.
			holder0.headIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog("微主页");
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", blogInfo.getFrom());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
								context.startActivity(
										new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							} else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
								context.startActivity(
										new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							hideProgressDialog();
						}
					});
				}
			});
			// A final copy shared by the follow, like and donate listeners below.
			final ViewHolder0 holder = holder0;
			holder0.followIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This only follows. A tap on a row that is already followed does nothing, and
					// guests get the login prompt and no request.
					if (blogInfo.getIsFocus() == 0) {
						if (!SPUtil.instance().getLoginType().equals("guest")) {
							// The icon flips before the request is sent, and a failed request
							// undoes the change.
							holder.followIv.setImageResource(R.drawable.ic_followed1);
							Map<String, String> params = new HashMap<String, String>();
							Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", blogInfo.getFrom());
							params.put("type", "0");
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
								}

								@Override
								public void onFailure(int code, String msg) {
									for (BlogInfo b : blogInfos) {
										if (b.getFrom().equals(blogInfo.getFrom())) {
											b.setIsFocus(0);
										}
									}
									notifyDataSetChanged();
								}
							});
							// Every blog by the same author is marked as followed and the list is
							// redrawn, so if three rows share one from, all three icons change
							// together. The failure callback resets all of them to 0 in the same
							// way.
							for (BlogInfo b : blogInfos) {
								if (b.getFrom().equals(blogInfo.getFrom())) {
									b.setIsFocus(1);
								}
							}
							notifyDataSetChanged();
						} else {
							FDialog.showGuestLogin(context);
						}
					}
				}
			});
			holder0.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the blog's H5 URL, author name, content, blog id and head picture;
					// the last argument is passed as null.
					FDialog.showShare(FDialog.SHARE_TYPE.XINYU, context, blogInfo.getH5Url(), blogInfo.getFromName(),
							blogInfo.getContent(), String.valueOf(blogInfo.getBlogId()), blogInfo.getHeadPic(), null);
				}
			});
			holder0.zanLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guests are stopped before any state changes, so nothing needs undoing for
					// them.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(context);
						return;
					}
					// This is an optimistic toggle. The flag, the count (plus or minus 1) and the
					// selection change locally first, and a failed request undoes the change.
					// Values of isZan other than 0 or 1 do nothing.
					if (blogInfo.getIsZan() == 0) {
						holder.zanLayout.setSelected(true);
						holder.zanLayout.startAnimation(animation);
						blogInfo.setIsZan(1);
						blogInfo.setZanNum(blogInfo.getZanNum() + 1);
						holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", String.valueOf(userInfo.getUserId()));
						params.put("blogId", String.valueOf(blogInfo.getBlogId()));
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
							@Override
							public void onSuccess(JSONObject obj) {
							}

							@Override
							public void onFailure(int code, String msg) {
								// Restores the model and redraws the whole list instead of
								// touching the holder, which may already show another blog by the
								// time the response arrives.
								blogInfo.setIsZan(0);
								blogInfo.setZanNum(blogInfo.getZanNum() - 1);
								notifyDataSetChanged();
							}
						});
					} else if (blogInfo.getIsZan() == 1) {
						holder.zanLayout.setSelected(false);
						holder.zanLayout.startAnimation(animation);
						blogInfo.setIsZan(0);
						blogInfo.setZanNum(blogInfo.getZanNum() - 1);
						holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", String.valueOf(userInfo.getUserId()));
						params.put("blogId", String.valueOf(blogInfo.getBlogId()));
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.getDislikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
							@Override
							public void onSuccess(JSONObject obj) {
							}

							@Override
							public void onFailure(int code, String msg) {
								// Undoes the unlike in the same way: the flag goes back to 1, the
								// count goes up by one and the list redraws from the model.
								blogInfo.setIsZan(1);
								blogInfo.setZanNum(blogInfo.getZanNum() + 1);
								notifyDataSetChanged();
							}
						});
					}
				}
			});
			holder0.donateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(context);
						return;
					}
					// Compares the viewer's id as a string with the blog's from. With userId 42
					// and from "42" the toast is shown and no popup opens.
					if (String.valueOf(userInfo.getUserId()).equals(blogInfo.getFrom())) {
						ToastUtil.show(context, "无法给自己随喜！");
						return;
					}
					// The button stays selected while the popup is open; the dismiss listener
					// clears it.
					holder.donateLayout.setSelected(true);
					// The popup gets the viewer's three balances, the blog author as receiver,
					// object type "1" and the blog id as object id; the listener receives the
					// choice and sends it.
					PopupWindow ppw = FDialog.showDonate(context, userInfo.getLotusCount(), userInfo.getTreasureCount(),
							userInfo.getFruitCount(), blogInfo.getFrom(), String.valueOf(1),
							String.valueOf(blogInfo.getBlogId()), new FDialog.OnDonateListener() {

								@Override
								public void donate(final String type, final String treasureCount, String receiverId,
										String objType, String objId) {
									Map<String, String> param = new HashMap<String, String>();
									Map<String, String> encryptParams = new HashMap<String, String>();
									param.put("userId", String.valueOf((userInfo.getUserId())));
									param.put("type", type);
									param.put("count", treasureCount);
									param.put("receiverId", receiverId);
									param.put("objType", objType);
									param.put("objId", objId);
									encryptParams.put("param", Util.getEncryptStr(param));
									HttpUtil.post(Urls.givingDonation(), encryptParams, new HttpUtil.RequestNotify() {

										@Override
										public void onSuccess(JSONObject jsonObject) {
											// Lowers the balance that matches the type: "1" lotus,
											// "2" treasure, "3" fruit. A lotus balance of "10"
											// with a count of "3" becomes "7". parseInt throws if
											// either string is not a decimal integer. The updated
											// user is then cached as JSON, keeping only fields
											// marked with @Expose.
											if (type.equals("1")) {
												userInfo.setLotusCount(String.valueOf(Integer
														.parseInt(userInfo.getLotusCount())
														- Integer.parseInt(treasureCount)));
												SPUtil.instance().setCache("login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
																.create().toJson(userInfo));
											} else if (type.equals("2")) {
												userInfo.setTreasureCount(String.valueOf(Integer
														.parseInt(userInfo.getTreasureCount())
														- Integer.parseInt(treasureCount)));
												SPUtil.instance().setCache("login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
																.create().toJson(userInfo));
											} else if (type.equals("3")) {
												userInfo.setFruitCount(String.valueOf(Integer
														.parseInt(userInfo.getFruitCount())
														- Integer.parseInt(treasureCount)));
												SPUtil.instance().setCache("login_userinfo",
														new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
																.create().toJson(userInfo));
											}
											// The effect runs after any successful response,
											// including one for a type with no matching balance.
											FDialog.showDonateEffect(context, type);
										}

										@Override
										public void onFailure(int code, String msg) {
											ToastUtil.show(context, "布施失败");
										}
									});
								}
							});
					// Shown 30 pixels below the donate button; the dismiss listener is attached
					// right after.
					ppw.showAsDropDown(v, 0, 30);
					ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							holder.donateLayout.setSelected(false);
						}
					});
				}
			});
			// A tap anywhere else on the full row opens the blog's detail URL in WebActivity with
			// sharing turned off.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, WebActivity.class)
							.putExtra("mUrl", blogInfo.getDetailUrl()).putExtra("canShare", false));
				}
			});
			break;
		case 1:
			if (position == 0) {
				holder1.modularLayout.setVisibility(View.VISIBLE);
			} else {
				holder1.modularLayout.setVisibility(View.GONE);
			}
			holder1.typeTv.setText("精选动态");
			final BlogInfo blogInfo1 = blogInfos.get(position);
			BitmapHelp.display(holder1.headIv, blogInfo1.getHeadPic());
			holder1.nameTv.setText(blogInfo1.getFromName());
			holder1.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo1.getCreateDate())));
			if (blogInfo1.getIsFocus() == 0) {
				holder1.followIv.setImageResource(R.drawable.ic_follow1);
			} else {
				holder1.followIv.setImageResource(R.drawable.ic_followed1);
			}
			// Compact rows show the content as plain text, without the expand state used by full
			// rows.
			holder1.contentTv.setText(blogInfo1.getContent());
			// The linked item's image and name come from the blog's refer fields.
			BitmapHelp.display(holder1.picIv, blogInfo1.getReferImagePath());
			holder1.picDesTv.setText(blogInfo1.getReferName());
			// The label of the link button depends on the blog type, from 3 to 8, and matches the
			// screen the lookTv listener opens.
			switch (blogInfo1.getBlogType()) {
			case 3:
				holder1.lookTv.setText("查看活动");
				break;
			case 4:
				holder1.lookTv.setText("查看禅记");
				break;
			case 5:
				holder1.lookTv.setText("查看图文");
				break;
			case 6:
				holder1.lookTv.setText("查看音频");
				break;
			case 7:
				holder1.lookTv.setText("查看视频");
				break;
			case 8:
				holder1.lookTv.setText("查看微主页");
				break;
			}
			holder1.headIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog("微主页");
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", blogInfo1.getFrom());
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
								context.startActivity(
										new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							} else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
								context.startActivity(
										new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							hideProgressDialog();
						}
					});
				}
			});
			// A final copy so the follow listener can reach this holder.
			final ViewHolder1 referHolder = holder1;
			holder1.followIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Follows the author the same way as the full row: the icon changes first, all
					// blogs by that author are marked, and a failure resets them.
					if (blogInfo1.getIsFocus() == 0) {
						if (!SPUtil.instance().getLoginType().equals("guest")) {
							referHolder.followIv.setImageResource(R.drawable.ic_followed1);
							Map<String, String> params = new HashMap<String, String>();
							Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", blogInfo1.getFrom());
							params.put("type", "0");
							encryptParams.put("param", Util.getEncryptStr(params));
							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
								}

								@Override
								public void onFailure(int code, String msg) {
									for (BlogInfo b : blogInfos) {
										if (b.getFrom().equals(blogInfo1.getFrom())) {
											b.setIsFocus(0);
										}
									}
									notifyDataSetChanged();
								}
							});
							for (BlogInfo b : blogInfos) {
								if (b.getFrom().equals(blogInfo1.getFrom())) {
									b.setIsFocus(1);
								}
							}
							notifyDataSetChanged();
						} else {
							FDialog.showGuestLogin(context);
						}
					}
				}
			});
			holder1.lookTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each type opens its own screen with referId as the key. Type 8 treats
					// referId as a master id and fetches that master's details, like a head tap
					// does; other types do nothing.
					switch (blogInfo1.getBlogType()) {
					case 3:
						context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId",
								blogInfo1.getReferId()));
						break;
					case 4:
						context.startActivity(new Intent(context, MeditationJourneyDetailActivity.class)
								.putExtra("articleId", blogInfo1.getReferId()));
						break;
					case 5:
						context.startActivity(new Intent(context, BigWorldRichTextActivity.class).putExtra("id",
								blogInfo1.getReferId()));
						break;
					case 6:
						context.startActivity(
								new Intent(context, BigWorldMp3Activity.class).putExtra("id", blogInfo1.getReferId()));
						break;
					case 7:
						context.startActivity(
								new Intent(context, BigWorldMovieActivity.class).putExtra("id", blogInfo1.getReferId()));
						break;
					case 8:
						showProgressDialog("微主页");
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", String.valueOf(userInfo.getUserId()));
						params.put("masterId", blogInfo1.getReferId());
						encryptParams.put("param", Util.getEncryptStr(params));
						HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								hideProgressDialog();
								MasterHandler masterHandler = new MasterHandler(jsonObject);
								MasterInfo masterInfo = masterHandler.getMasterInfo();
								if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
									context.startActivity(new Intent(context, MinHome1Activity.class)
											.putExtra("masterInfo", masterInfo));
								} else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
									context.startActivity(new Intent(context, MinHome2Activity.class)
											.putExtra("masterInfo", masterInfo));
								}
							}

							@Override
							public void onFailure(int code, String msg) {
								hideProgressDialog();
							}
						});
						break;
					default:
						break;
					}
				}
			});
			// Compact rows react only to head, follow and link taps; the row itself has no click
			// action.
			convertView.setOnClickListener(null);
			break;
		}
		return convertView;
	}

	/**
	 * Created when first needed and set back to null when hidden, so the next show builds a new
	 * dialog.
	 */
	private CustomProgressDialog mProgressDialog = null;

	/**
	 * Reuses the dialog that is already open and updates its message, or creates one on the
	 * adapter's context.
	 */
	protected void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(context);
		}
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * Dismisses the dialog and drops the reference; calling it with no dialog open does nothing.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * An inner class, so it can use the adapter's context to build its own PicGridAdapter; each
	 * full-row view owns one picture list and one grid adapter.
	 */
	class ViewHolder0 {
		LinearLayout modularLayout;
		TextView typeTv;
		RoundedImageView headIv;
		TextView nameTv;
		TextView timeTv;
		ImageView followIv;
		ExpandableTextView contentEtv;
		NoScrollGridView picGv;
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		PicGridAdapter adapter = new PicGridAdapter(context, imageInfos);
		LinearLayout voiceLayout;
		RelativeLayout playLayout;
		RoundProgressBar progressBar;
		ProgressBar progressBar2;
		TextView playTv;
		LinearLayout shareLayout;
		TextView shareNumTv;
		LinearLayout commentLayout;
		TextView commentNumTv;
		LinearLayout zanLayout;
		TextView zanNumTv;
		LinearLayout donateLayout;
	}

	/**
	 * Views of the compact row used for blog types other than 0 to 2.
	 */
	class ViewHolder1 {
		LinearLayout modularLayout;
		TextView typeTv;
		RoundedImageView headIv;
		TextView nameTv;
		TextView timeTv;
		ImageView followIv;
		TextView contentTv;
		ImageView picIv;
		TextView picDesTv;
		TextView lookTv;
	}
}
