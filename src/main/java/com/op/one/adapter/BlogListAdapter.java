/*
 * Binds a list of blog posts to ListView rows in two layouts, and drives voice playback, likes,
 * sharing, comments, copying and donations from each row. A row whose entity type is null or empty
 * gets the full layout with counters and actions; any other row gets a compact avatar-and-text
 * layout. Playback state is shared through player, viewHolder and currentBlogInfo: a row's play
 * tap sets them, and the Handler moves progress messages from Player onto that row. Like taps go
 * out through onZanListener, and updateZan later redraws one visible row in place.
 */
package com.op.one.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.BlogCommentActivity;
import com.op.one.activity.MicroHomePageActivity;
import com.op.one.activity.PicPagerActivity;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.ImageInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Player;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.FDialog;
import com.op.one.view.NoScrollGridView;
import com.op.one.view.RoundProgressBar;
import com.op.one.view.RoundedImageView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BlogListAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater mInflater;
	private List<BlogInfo> mList;
	/**
	 * One Player serves the whole list, so only one voice clip plays at a time; starting another
	 * clip replaces the row that shows progress.
	 */
	private Player player;
	private Animation animation;
	private ListView listview;

	/**
	 * Holder of the row that now shows playback UI, or null. The handler and stopPlay draw only
	 * into this holder, so it must be cleared when its view is recycled for another item.
	 */
	private ViewHolder viewHolder;

	private onZanListener listener;

	/**
	 * Matched with equals in getView to find which recycled row should take viewHolder again after
	 * scrolling.
	 */
	private BlogInfo currentBlogInfo;// 点击播放的那条

	/**
	 * Keyed by list position and handed to ExpandableTextView, so a post's expanded or collapsed
	 * state outlives view recycling.
	 */
	private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

	public BlogListAdapter(Activity context, List<BlogInfo> mBlogInfos,
			onZanListener listener, ListView listview) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.listview = listview;
		this.listener = listener;
		this.mList = mBlogInfos;
		// handler is a field initializer, so it is set before this body runs and Player gets a
		// non-null Handler.
		this.player = new Player(handler);
		this.animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
	}

	/**
	 * Cached views of the full post layout, stored as the view tag for type 0.
	 */
	private static class ViewHolder {
		RoundedImageView avator;// 头像
		TextView name;// 姓名
		TextView time;// 发布时间
		ExpandableTextView content;// 内容
		NoScrollGridView gridView;
		LinearLayout voiceLl;
		RelativeLayout playRl;
		RoundProgressBar progressBar;
		ProgressBar progressBar2;
		TextView picPlay;

		LinearLayout shareLl;// 分享
		TextView shareNum;
		LinearLayout commentLl;// 评论
		TextView commentNum;
		LinearLayout zanLl;// 点赞
		TextView zanNum;
		LinearLayout donateLl;
	}

	/**
	 * Cached views of the compact layout, stored as the view tag for type 1.
	 */
	class ViewHolder2 {
		RoundedImageView avator;// 头像
		TextView contentTv;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BlogInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the count of distinct values getItemViewType returns (0 and 1), or the
		// ListView could hand back a convertView of the wrong layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		BlogInfo blogInfo = getItem(position);
		// Null or empty entity type means an ordinary post (type 0); any other value uses the
		// compact layout.
		if (blogInfo.getEntityType() == null
				|| blogInfo.getEntityType().equals("")) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ViewHolder2 holder2;
		int type = getItemViewType(position);
		// Views are inflated and tagged only when nothing is recycled; a recycled view of the same
		// type already carries the matching holder.
		if (null == convertView) {
			switch (type) {
			case 0:
				holder = new ViewHolder();
				holder2 = null;
				// With no parent given, the root layout params of the item XML are dropped and the
				// ListView supplies its own.
				convertView = mInflater.inflate(R.layout.item_yd_blog, null);
				holder.avator = (RoundedImageView) convertView
						.findViewById(R.id.avator);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (ExpandableTextView) convertView
						.findViewById(R.id.expand_text_view);
				holder.gridView = (NoScrollGridView) convertView
						.findViewById(R.id.gridView);

				holder.voiceLl = (LinearLayout) convertView
						.findViewById(R.id.ll_voice);
				holder.playRl = (RelativeLayout) convertView
						.findViewById(R.id.btn_voice);
				holder.progressBar = (RoundProgressBar) convertView
						.findViewById(R.id.progressBar1);
				holder.progressBar2 = (ProgressBar) convertView
						.findViewById(R.id.progressBar2);
				holder.picPlay = (TextView) convertView
						.findViewById(R.id.tv_play);

				holder.shareLl = (LinearLayout) convertView
						.findViewById(R.id.ll_share);
				holder.shareNum = (TextView) convertView
						.findViewById(R.id.share_num);
				holder.commentLl = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				holder.commentNum = (TextView) convertView
						.findViewById(R.id.comment_num);
				holder.zanLl = (LinearLayout) convertView
						.findViewById(R.id.ll_zan);
				holder.zanNum = (TextView) convertView
						.findViewById(R.id.zan_num);
				holder.donateLl = (LinearLayout) convertView
						.findViewById(R.id.ll_donate);
				convertView.setTag(holder);
				break;
			case 1:
				holder2 = new ViewHolder2();
				holder = null;
				convertView = mInflater.inflate(R.layout.item_yd_blog2, null);
				holder2.avator = (RoundedImageView) convertView
						.findViewById(R.id.avator);
				holder2.contentTv = (TextView) convertView
						.findViewById(R.id.contentTv);
				convertView.setTag(holder2);
				break;
			default:
				holder2 = null;
				holder = null;
				break;
			}
		} else {
			// The ListView recycles only views of the same type, so the cast to that type's holder
			// matches the tag set at inflation.
			switch (type) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				holder2 = null;
				break;
			case 1:
				holder = null;
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				holder2 = null;
				holder = null;
				break;
			}
		}
		final BlogInfo b = getItem(position);
		switch (type) {
		case 0:
			// If this row shows the clip being played, it takes over as the progress target;
			// otherwise its play controls are reset, and if it held the progress target, that link
			// is cut so updates do not land on an unrelated post.
			if (Util.isNotEmpty(currentBlogInfo) && b.equals(currentBlogInfo)) {
				viewHolder = holder;
			} else {
				if (viewHolder == holder) {
					viewHolder = null;
				}
				holder.progressBar2.setVisibility(View.GONE);
				holder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressBar.setProgress(0);
			}
			BitmapHelp.display(holder.avator, b.getHeadPic());
			holder.name.setText(b.getFromName());
			// createDate is read as epoch milliseconds and shown as month-day and 24-hour time,
			// without a year.
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

			holder.time.setText(format.format(new Date(b.getCreateDate())));
			holder.content.setText(b.getContent(), mCollapsedStatus,
					position);
			if (b.getIsZan() == 1) {
				holder.zanLl.setSelected(true);
			} else {
				holder.zanLl.setSelected(false);
			}
			// Flags 0, 1 and 2 choose the label shown in place of a zero count for share, comment
			// and like.
			holder.shareNum.setText(getPointStr(b.getShareNum(), 0));
			holder.commentNum.setText(getPointStr(b.getCommentNum(), 1));
			holder.zanNum.setText(getPointStr(b.getZanNum(), 2));

			// Type 1 shows the picture grid, type 2 the voice tile, and any other value hides
			// both.
			switch (b.getBlogType()) {
			case 1:
				holder.voiceLl.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new PicGridAdapter(b.getPicList(),
						mContext, DEFAULT_WIDTH));
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This position is the tapped picture in the grid, not the list row, so
						// the viewer opens at that image.
						imageBrower(position, b.getPicList());
					}
				});
				break;
			case 2:
				holder.gridView.setVisibility(View.GONE);
				holder.voiceLl.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceLl
						.getLayoutParams();
				// Tile side is a third of the screen width less DEFAULT_WIDTH in dp; on a 1080 px
				// screen where dip2px gives 285, the side is (1080 - 285) / 3 = 265 px.
				params.width = (Util.getScreenWidth(mContext) - Util.dip2px(
						mContext, DEFAULT_WIDTH)) / 3;
				params.height = (Util.getScreenWidth(mContext) - Util.dip2px(
						mContext, DEFAULT_WIDTH)) / 3;
				holder.voiceLl.setLayoutParams(params);

				holder.playRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// While the loading spinner shows, taps are ignored, so a clip still
						// loading cannot be started twice.
						if (holder.progressBar2.getVisibility() != View.VISIBLE) {
							// Tapping the clip that is playing pauses it and resets its row;
							// currentBlogInfo stays, so a later tap on it takes the not-playing
							// branch and starts it again.
							if (player.isPlaying()
									&& b.equals(currentBlogInfo)) {
								player.pause();
								viewHolder.progressBar2
										.setVisibility(View.GONE);
								viewHolder.picPlay
										.setBackgroundResource(R.drawable.ic_voice_play);
								viewHolder.progressBar
										.setVisibility(View.GONE);
								viewHolder.progressBar.setProgress(0);
							} else if (player.isPlaying()) {
								if (viewHolder != null) {
									viewHolder.progressBar2
											.setVisibility(View.GONE);
									viewHolder.picPlay
											.setBackgroundResource(R.drawable.ic_voice_play);
									viewHolder.progressBar
											.setVisibility(View.GONE);
									viewHolder.progressBar.setProgress(0);
								}

								viewHolder = holder;
								currentBlogInfo = b;
								viewHolder.progressBar2
										.setVisibility(View.VISIBLE);
								// playUrl runs on a worker thread so that loading the audio does
								// not block the UI thread; progress comes back through the
								// handler.
								new Thread(new Runnable() {
									public void run() {
										player.playUrl(b.getVoice());
									}
								}).start();
							} else {
								if (viewHolder != null) {
									viewHolder.progressBar2
											.setVisibility(View.GONE);
									viewHolder.picPlay
											.setBackgroundResource(R.drawable.ic_voice_play);
									viewHolder.progressBar
											.setVisibility(View.GONE);
									viewHolder.progressBar.setProgress(0);
								}

								viewHolder = holder;
								currentBlogInfo = b;
								viewHolder.progressBar2
										.setVisibility(View.VISIBLE);
								new Thread(new Runnable() {
									public void run() {
										player.playUrl(b.getVoice());
									}
								}).start();
							}
						}
					}
				});
				break;
			default:
				holder.gridView.setVisibility(View.GONE);
				holder.voiceLl.setVisibility(View.GONE);
				break;
			}
			// The post author's id goes as masterId to the author's home page.
			holder.avator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mContext.startActivity(new Intent(mContext,
							MicroHomePageActivity.class).putExtra("masterId",
							b.getFrom()));
				}
			});
			holder.content.findViewById(R.id.expandable_text)
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							FDialog.showCopy(mContext, new FDialog.OnCopyListener() {
								
								@Override
								public void copy() {
									BlogListAdapter.copyText(b.getContent(), mContext);
								}
							});
							// Returning false leaves the long press unconsumed, so other handlers
							// on the view still see it.
							return false;
						}
					});

			holder.shareLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an H5 URL the share dialog gets that link with author name and text;
					// otherwise it uses the shorter overload with a fixed site link.
					if (Util.isNotEmpty(b.getH5Url())) {
						FDialog.showShare(FDialog.SHARE_TYPE.XINYU, mContext,
								b.getH5Url(), b.getFromName(), b.getContent(),
								"" + b.getBlogId(), b.getHeadPic());
					} else {
						FDialog.showShare(FDialog.SHARE_TYPE.XINYU, mContext,
								"http://www.sharesite.example", "" + b.getBlogId(),
								b.getHeadPic());
					}
				}
			});
			holder.commentLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mContext.startActivity(new Intent(mContext,
							BlogCommentActivity.class).putExtra("blogInfo", b));
				}
			});
			holder.zanLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guest logins get a login prompt; signed-in users hand the row position to
					// the listener, which owns the like request.
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(mContext);
					}else {
						listener.zan(position);
					}
				}
			});
			
			holder.donateLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (SPUtil.instance().getLoginType().equals("guest")) {
						FDialog.showGuestLogin(mContext);
					}else if (SPUtil.instance().getUserId().equals(b.getFrom())) {
						ToastUtil.show(mContext, "无法给自己随喜！");
					} else {
						
						// The donate button stays highlighted while the popup is open, and the
						// dismiss listener clears it.
						holder.donateLl.setSelected(true);

						PopupWindow ppw = FDialog.showDonate(mContext,
								String.valueOf(SPUtil.instance().getLotusCount()),
								String.valueOf(SPUtil.instance().getQiBaoCount()),
								String.valueOf(SPUtil.instance().getFruitCount()), b.getFrom(),
								String.valueOf(1), String.valueOf(b.getBlogId()),
								new FDialog.OnDonate() {

									@Override
									public void donate(final String type,final String treasureCount, final String receiverId, String objType, String objId) {
										Map<String, String> param = new HashMap<String, String>();
										Map<String, String> encryptParams = new HashMap<String, String>();
										param.put("userId", SPUtil.instance().getUserId());
										param.put("type", type);
										param.put("count", treasureCount);
										param.put("receiverId", receiverId);
										param.put("objType", objType);
										param.put("objId", objId);
										// All fields are packed into one encrypted value sent
										// under the single key param.
										encryptParams.put("param", Util.getEncryptStr(param));
										HttpUtil.post(Urls.givingDonation(), encryptParams, new HttpUtil.RequestNotify() {
											
											@Override
											public void onSuccess(JSONObject jsonObject) {
												// On success the local balance of the donated kind
												// drops by the sent count; types 1, 2 and 3 map to
												// the three stored counts, and other types change
												// nothing.
												if (type.equals("1")) {
													SPUtil.instance().setLotusCount(String.valueOf(SPUtil.instance().getLotusCount() - Integer.parseInt(treasureCount)));
												}else if (type.equals("2")) {
													SPUtil.instance().setQiBaoCount(String.valueOf(SPUtil.instance().getQiBaoCount() - Integer.parseInt(treasureCount)));
												}else if (type.equals("3")) {
													SPUtil.instance().setFruitCount(String.valueOf(SPUtil.instance().getFruitCount() - Integer.parseInt(treasureCount)));
												}
												FDialog.showDonateEffect(mContext, type);
											}
											
											@Override
											public void onFailure(int code, String msg) {
												ToastUtil.show(mContext, "布施失败");
											}
										});
									}
								});
						// The popup opens under the tapped button, offset 30 px down.
						ppw.showAsDropDown(arg0, 0, 30);
						ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								holder.donateLl.setSelected(false);
							}
						});

					}
				}
			});
			break;
		// Compact rows show only the avatar and the plain content, with no listeners.
		case 1:
			BitmapHelp.display(holder2.avator, b.getHeadPic());
			holder2.contentTv.setText(b.getContent());
			break;
		default:
			break;
		}

		return convertView;
	}

	public void updateZan(int itemIndex, boolean flag) {
		// The child index is itemIndex + 1 minus the first visible position; item 3 with first
		// visible position 2 gives child 2. Rows that are off screen give a null child and are
		// skipped.
		int visiblePosition = listview.getFirstVisiblePosition();
		if (itemIndex + 1 - visiblePosition >= 0) {
			View view = listview
					.getChildAt(itemIndex + 1 - visiblePosition);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				BlogInfo b = mList.get(itemIndex);
				// Views are found again from the row, so the counts go to the widgets now on
				// screen.
				holder.shareLl = (LinearLayout) view
						.findViewById(R.id.ll_share);
				holder.shareNum = (TextView) view.findViewById(R.id.share_num);
				holder.commentLl = (LinearLayout) view
						.findViewById(R.id.ll_comment);
				holder.commentNum = (TextView) view
						.findViewById(R.id.comment_num);
				holder.zanLl = (LinearLayout) view.findViewById(R.id.ll_zan);
				holder.zanNum = (TextView) view.findViewById(R.id.zan_num);

				if (b.getIsZan() == 1) {
					holder.zanLl.setSelected(true);
				} else {
					holder.zanLl.setSelected(false);
				}
				holder.shareNum.setText(getPointStr(b.getShareNum(), 0));
				holder.commentNum.setText(getPointStr(b.getCommentNum(), 1));
				holder.zanNum.setText(getPointStr(b.getZanNum(), 2));

				// flag plays the enlarge animation on the like button only when the caller asks
				// for it.
				if (flag) {
					holder.zanLl.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Pauses any clip and resets the row holding progress; currentBlogInfo is left unchanged.
	 */
	public void stopPlay() {
		if (player.isPlaying()) {
			player.pause();
		}
		if (viewHolder != null) {
			viewHolder.progressBar2.setVisibility(View.GONE);
			viewHolder.picPlay
					.setBackgroundResource(R.drawable.ic_voice_play);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar.setProgress(0);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter, where row widgets can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 129:// 播放进度
				// The progress value is drawn against a maximum of 100; a missing or zero value
				// leaves the spinner visible.
				int time = msg.obj == null ? 0 : (Integer) msg.obj;
				if (time > 0 && viewHolder != null) {
					viewHolder.progressBar2.setVisibility(View.GONE);
					viewHolder.picPlay
							.setBackgroundResource(R.drawable.ic_voice_pause);
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setMax(100);
					viewHolder.progressBar.setProgress(time);
				}
				break;
			// On completion the progress ring is hidden and the play icon restored; the spinner is
			// not touched here.
			case 130:// 播放结束
				if (viewHolder != null) {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.progressBar.setProgress(0);
					viewHolder.picPlay
							.setBackgroundResource(R.drawable.ic_voice_play);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Width in dp passed to PicGridAdapter and subtracted from the screen width when sizing the
	 * voice tile.
	 */
	private static final int DEFAULT_WIDTH = 95;

	/**
	 * Opens the picture pager with the whole list and the tapped index; the list is passed as a
	 * Serializable extra.
	 */
	private void imageBrower(int position, List<ImageInfo> images) {
		Intent intent = new Intent(mContext, PicPagerActivity.class);
		intent.putExtra("image_urls", (Serializable) images);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Counts above 9999 show in units of ten thousand with one decimal, so 12345 gives 1.2345 and
	 * shows as "1.2万". Zero shows the label for flag 0, 1 or 2, and any other flag shows "0".
	 */
	private String getPointStr(int point, int flag) {
		if (point > 9999) {
			float tmp = (float) point / 10000;
			return new DecimalFormat("0.0").format(tmp) + "万";
		} else if (point == 0) {
			if (flag == 0) {
				return "分享";
			} else if (flag == 1) {
				return "评论";
			} else if (flag == 2) {
				return "点赞";
			} else {
				return point + "";
			}
		}
		return point + "";
	}

	/**
	 * Implemented by the host to send a like for a list position.
	 */
	public interface onZanListener {
		void zan(int position);
	}
	
	/**
	 * Copies the content with leading and trailing whitespace removed, through the older
	 * android.text ClipboardManager.
	 */
	public static void copyText(String content,Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(content.trim());  
	}

}
