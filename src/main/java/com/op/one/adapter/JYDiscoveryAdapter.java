/*
 * Builds a single list that shows discovery columns first and blog entries after them, using three
 * row layouts chosen by position and blog type. getView inflates or recycles a row, binds it, and
 * attaches click handlers. Several handlers post encrypted parameters through HttpUtil, and the
 * master lookups open one of two home screens depending on the returned master type. Follow and
 * zan taps change the shared BlogInfo objects before the request and undo the change if it fails.
 * Voice playback runs through one Player, whose messages go to the handler and redraw whichever
 * row viewHolder points at.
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
import android.widget.FrameLayout;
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
import com.op.one.activity.TempleOrganizationActivity;
import com.op.one.activity.WebActivity;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.DiscoveryColumn;
import com.op.one.entity.DiscoveryColumnItem;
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

@SuppressWarnings("deprecation")
public class JYDiscoveryAdapter extends BaseAdapter{

	/**
	 * Used for inflating, starting activities, dialogs and toasts, so it must be able to start
	 * activities.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The columns fill positions 0 to size-1, and the blogs follow with their indexes shifted by
	 * the column count. Both lists are read on every call and never copied here, so the owner must
	 * call notifyDataSetChanged after changing either one.
	 */
	private List<DiscoveryColumn> discoveryColumns;
	
	private List<BlogInfo> blogInfos;
	/**
	 * The blog whose voice was last started. Bind code compares it with each voice row to decide
	 * which row shows playback state.
	 */
	private BlogInfo currentBlogInfo;
	private Player player;//播放器
	/**
	 * The row holder that currently draws playback progress. It is null until the first play tap,
	 * and the handler and play taps redraw through it.
	 */
	private ViewHolder1 viewHolder;
	/**
	 * Shared by all content rows and handed to ExpandableTextView together with the row position.
	 */
	private SparseBooleanArray collapsedStatus = new SparseBooleanArray();
	/**
	 * Read once at construction. updateUserInfo reloads it, and donation success changes its
	 * balances in place.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	/**
	 * One animation instance, loaded once and restarted on whichever zan layout is tapped.
	 */
	private Animation animation;//动画	
	
	public JYDiscoveryAdapter(Context context, List<DiscoveryColumn> discoveryColumns, List<BlogInfo> blogInfos) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.discoveryColumns = discoveryColumns;
		this.blogInfos = blogInfos;
		// The handler field is initialised before this constructor body runs, so Player receives a
		// non-null handler.
		player = new Player(handler);
		animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the values getItemViewType returns (0, 1 and 2), because recycling in
		// ListView keys its scrap views by type.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example with 2 columns: positions 0 and 1 are type 0, and position 2 reads
		// blogInfos.get(0). Blog types 0, 1 and 2 give type 1, and every other blog type gives
		// type 2.
		if(position < discoveryColumns.size()){
			return 0;
		}else if(blogInfos.get(position-discoveryColumns.size()).getBlogType() == 0 || 
				blogInfos.get(position-discoveryColumns.size()).getBlogType() == 1 ||
				blogInfos.get(position-discoveryColumns.size()).getBlogType() == 2){
			return 1;
		}else {
			return 2;
		}
	}
	
	@Override
	public int getCount() {
		// Example with 2 columns and 5 blogs: the count is 7 and the last position is 6, which
		// maps to blogInfos.get(4).
		return discoveryColumns.size()+blogInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder0 holder0;
		final ViewHolder1 holder1;
		final ViewHolder2 holder2;
		
		// The holder is picked by type, so a recycled view's tag is always cast to the class that
		// the same type created.
		int type = getItemViewType(position);

		if (convertView == null) {
			
			switch (type) {
			
			case 0:
				holder0 = new ViewHolder0();
				holder1 = null;
				holder2 = null;

				convertView = mInflater.inflate(R.layout.item_jy_discovery0, null);
				
				holder0.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
				holder0.moreTv = (TextView) convertView.findViewById(R.id.moreTv);
				holder0.gv = (NoScrollGridView) convertView.findViewById(R.id.gv);
				holder0.layout = (FrameLayout) convertView.findViewById(R.id.layout);
				holder0.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder0.tv = (TextView) convertView.findViewById(R.id.tv);
				
				// The grid adapter is built in the holder over the holder's own item list. Binding
				// refills that list and notifies this adapter, and never sets a new one.
				holder0.gv.setAdapter(holder0.adapter);
				
				convertView.setTag(holder0);
				break;
				
			case 1:
				holder0 = null;
				holder1 = new ViewHolder1();
				holder2 = null;
				
				convertView = mInflater.inflate(R.layout.item_jy_discovery1, null);
				
				holder1.modularLayout = (LinearLayout) convertView.findViewById(R.id.modularLayout);
				holder1.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
				holder1.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
				holder1.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
				holder1.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
				holder1.followIv = (ImageView) convertView.findViewById(R.id.followIv);
				holder1.contentEtv = (ExpandableTextView) convertView.findViewById(R.id.contentEtv);
				holder1.picGv = (NoScrollGridView) convertView.findViewById(R.id.picGv);
				holder1.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
				holder1.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
				holder1.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
				holder1.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				holder1.playTv = (TextView) convertView.findViewById(R.id.playTv);
				holder1.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
				holder1.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
				holder1.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
				holder1.commentNumTv = (TextView) convertView.findViewById(R.id.commentNumTv);
				holder1.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
				holder1.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
				holder1.donateLayout = (LinearLayout) convertView.findViewById(R.id.donateLayout);
				
				holder1.picGv.setAdapter(holder1.adapter);
				
				convertView.setTag(holder1);
				break;
				
			case 2:
				holder0 = null;
				holder1 = null;
				holder2 = new ViewHolder2();
				
				convertView = mInflater.inflate(R.layout.item_jy_discovery2, null);
				
				holder2.modularLayout = (LinearLayout) convertView.findViewById(R.id.modularLayout);
				holder2.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
				holder2.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
				holder2.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
				holder2.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
				holder2.followIv = (ImageView) convertView.findViewById(R.id.followIv);
				holder2.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
				holder2.picIv = (ImageView) convertView.findViewById(R.id.picIv);
				holder2.picDesTv = (TextView) convertView.findViewById(R.id.picDesTv);
				holder2.lookTv = (TextView) convertView.findViewById(R.id.lookTv);
				
				convertView.setTag(holder2);
				break;
			default:
				holder0 = null;
				holder1 = null;
				holder2 = null;
				break;
			}
		} else {
			
			// A recycled view only comes back for the same type, so its tag holds the matching
			// holder.
			switch (type) {
			case 0:
				holder0 = (ViewHolder0) convertView.getTag();
				holder1 = null;
				holder2 = null;
				break;
			case 1:
				holder0 = null;
				holder1 = (ViewHolder1) convertView.getTag();
				holder2 = null;
				break;
			case 2:
				holder0 = null;
				holder1 = null;
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				holder0 = null;
				holder1 = null;
				holder2 = null;
				break;
			}
		}
		
		switch (type) {
		case 0: //栏目
			// With an odd count, the last item is also shown in the separate frame. With 5 items,
			// 5 % 2 = 1, so the frame shows item index 4. With 4 items, or with none, the frame is
			// hidden, so index -1 is never read.
			if(discoveryColumns.get(position).getItemList().size()%2 == 0){
				holder0.layout.setVisibility(View.GONE);
			}else {
				holder0.layout.setVisibility(View.VISIBLE);
				BitmapHelp.display(holder0.iv, discoveryColumns.get(position).getItemList().get(discoveryColumns.get(position).getItemList().size()-1).getImagePath());
				holder0.tv.setText(discoveryColumns.get(position).getItemList().get(discoveryColumns.get(position).getItemList().size()-1).getName());
			}
			holder0.typeTv.setText(discoveryColumns.get(position).getName());
			// The list is cleared and refilled in place because it is the same object that was
			// given to the grid adapter when the holder was built.
			holder0.discoveryColumnItems.clear();
			holder0.discoveryColumnItems.addAll(discoveryColumns.get(position).getItemList());
			holder0.adapter.notifyDataSetChanged();
			
			holder0.moreTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only column type "3" reacts to the more tap. Any other type does nothing.
					if(discoveryColumns.get(position).getType().equals("3")){//圣堂组织
						context.startActivity(new Intent(context, TempleOrganizationActivity.class));
					}
				}
			});
			
			holder0.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This position is the tapped grid cell's index, which shadows the row
					// position. It reads the holder's list, which holds this column's items after
					// the last bind.
					DiscoveryColumnItem discoveryColumnItem = holder0.discoveryColumnItems.get(position);
					showProgressDialog("微主页");
					final Map<String, String> params = new HashMap<String, String>();
					final Map<String, String> encryptParams = new HashMap<String, String>();
					
					params.put("userId", String.valueOf(userInfo.getUserId()));
					// Each master lookup sends userId and masterId, encrypted together into the
					// single "param" value.
					params.put("masterId", discoveryColumnItem.getEntityId());
					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							// Types "a" and "d" open MinHome1Activity, and "b" and "c" open
							// MinHome2Activity. Any other type only closes the dialog.
							if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
								context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
								context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}
						
						@Override
						public void onFailure(int statusCode, String error) {
							hideProgressDialog();
						}
					});
				}
			});
			
			// The frame stands for the last item, so the lookup uses the final entry of the
			// holder's list.
			holder0.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					showProgressDialog("微主页");
					final Map<String, String> params = new HashMap<String, String>();
					final Map<String, String> encryptParams = new HashMap<String, String>();
					
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", holder0.discoveryColumnItems.get(holder0.discoveryColumnItems.size()-1).getEntityId());
					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
								context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
								context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}
						
						@Override
						public void onFailure(int statusCode, String error) {
							hideProgressDialog();
						}
					});
				}
			});
			
			// Column rows have no whole-row action, so this clears the row click listener.
			convertView.setOnClickListener(null);
			break;
			
		case 1: { //动态
			// The section header shows only on the first blog row, which sits right after the last
			// column.
			if(position == discoveryColumns.size()){
				holder1.modularLayout.setVisibility(View.VISIBLE);
			}else {
				holder1.modularLayout.setVisibility(View.GONE);
			}
			holder1.typeTv.setText("精选动态");
			// Final so the click handlers below keep this row's blog even after the row is
			// rebound. Each bind replaces the listeners with ones tied to the new blog.
			final BlogInfo blogInfo = blogInfos.get(position-discoveryColumns.size());
			
			BitmapHelp.display(holder1.headIv, blogInfo.getHeadPic());
			
			holder1.nameTv.setText(blogInfo.getFromName());
			// createDate is passed to Date as epoch milliseconds and formatted in the device's
			// default time zone. A new formatter is built on each bind.
			holder1.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo.getCreateDate())));
			// The row position is passed as the key into the shared collapsedStatus array.
			holder1.contentEtv.setText(blogInfo.getContent(), collapsedStatus, position);
			if(blogInfo.getIsZan() == 1){
				holder1.zanLayout.setSelected(true);
			}else {
				holder1.zanLayout.setSelected(false);
			}
			if(blogInfo.getIsFocus() == 0){
				holder1.followIv.setImageResource(R.drawable.ic_follow1);
			}else {
				holder1.followIv.setImageResource(R.drawable.ic_followed1);
			}
			holder1.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
			holder1.shareNumTv.setText(String.valueOf(blogInfo.getShareNum()));
			holder1.commentNumTv.setText(String.valueOf(blogInfo.getCommentNum()));
			// Blog type 0 shows text only, type 1 adds the picture grid, and type 2 adds the voice
			// block. Each case sets both blocks' visibility because recycled rows may carry the
			// other state.
			switch (blogInfo.getBlogType()) {
			case 0:
				holder1.voiceLayout.setVisibility(View.GONE);
				holder1.picGv.setVisibility(View.GONE);
				break;
			case 1:
				holder1.voiceLayout.setVisibility(View.GONE);
				holder1.picGv.setVisibility(View.VISIBLE);
				// Refilled in place for the same reason as the column items, since the picture
				// grid's adapter was built over this list.
				holder1.imageInfos.clear();
				holder1.imageInfos.addAll(blogInfo.getPicList());
				holder1.adapter.notifyDataSetChanged();
				holder1.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, PicPagerActivity.class);
						// The pager receives the whole picture list and the tapped cell index,
						// where position is the grid cell and not the row.
						intent.putExtra("image_urls", (Serializable)blogInfo.getPicList());
						intent.putExtra("image_index", position);
						context.startActivity(intent);
					}
				});
				break;
			case 2:
				holder1.picGv.setVisibility(View.GONE);
				holder1.voiceLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.voiceLayout.getLayoutParams();
				// The block is a square a third of the width left after the margin. If
				// Util.getScreenWidth returns 1080 and Util.dip2px returns 108, then (1080-108)/3
				// gives 324 for both width and height.
				params.width = (Util.getScreenWidth(context)-Util.dip2px(context, 36))/3;
				params.height = params.width;
				
				// Rows are recycled, so a row now bound to a different blog than the one playing
				// is reset to the play icon, and if it was the row drawing progress the player is
				// told not to send messages. When the playing blog's row is bound again, it becomes
				// the drawing row and messages are switched back on. The comparison is by reference.
				if(blogInfo != currentBlogInfo){
					if(viewHolder == holder1){
						player.setIfSendMessage(false);
					}
					holder1.progressBar.setVisibility(View.GONE);
					holder1.progressBar2.setVisibility(View.GONE);
					holder1.playTv.setBackgroundResource(R.drawable.ic_voice_play);
				}else {
					viewHolder = holder1;
					player.setIfSendMessage(true);
				}
				holder1.playLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// While the spinner is visible, a play has started and has not yet
						// produced a progress message, so taps are ignored.
						if(holder1.progressBar2.getVisibility() != View.VISIBLE){
							// Tapping the blog that is playing pauses it and resets its row. This
							// test uses equals, while the bind check above compares references.
							if(player.isPlaying() && blogInfo.equals(currentBlogInfo)){
								player.pause();
								viewHolder.progressBar.setVisibility(View.GONE);
								viewHolder.progressBar2.setVisibility(View.GONE);
								viewHolder.progressBar.setProgress(0);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
							}else if(player.isPlaying()) {
								viewHolder.progressBar.setVisibility(View.GONE);
								viewHolder.progressBar2.setVisibility(View.GONE);
								viewHolder.progressBar.setProgress(0);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
								viewHolder = holder1;
								viewHolder.progressBar2.setVisibility(View.VISIBLE);
								viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
								currentBlogInfo = blogInfo;
								player.setIfSendMessage(true);
								// playUrl runs on a new thread so the call is kept off the main
								// thread. Progress comes back through the handler.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										player.playUrl(blogInfo.getVoice());
									}
								}).start();
							}else {
								// viewHolder is null before the first play, so a reset is skipped
								// then.
								if(viewHolder != null){
									viewHolder.progressBar.setVisibility(View.GONE);
									viewHolder.progressBar2.setVisibility(View.GONE);
									viewHolder.progressBar.setProgress(0);
									viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
								}
								viewHolder = holder1;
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
			default:
				break;
			}
			
			// Opens the author's home page through the same master lookup, keyed by the blog's
			// from id.
			holder1.headIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showProgressDialog("微主页");
					final Map<String, String> params = new HashMap<String, String>();
					final Map<String, String> encryptParams = new HashMap<String, String>();
					
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", blogInfo.getFrom());
					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
								context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
								context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}
						
						@Override
						public void onFailure(int statusCode, String error) {
							hideProgressDialog();
						}
					});
				}
			});
			
			holder1.followIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Only the follow direction exists here. An already followed blog ignores the
					// tap. The icon changes before the request is sent, and a failed request
					// undoes the change.
					if(blogInfo.getIsFocus() == 0){
						if(!SPUtil.instance().getLoginType().equals("guest")){
							holder1.followIv.setImageResource(R.drawable.ic_followed1);
							final Map<String, String> params = new HashMap<String, String>();
							final Map<String, String> encryptParams = new HashMap<String, String>();
							
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", blogInfo.getFrom());
							params.put("type", "0");
							encryptParams.put("param", Util.getEncryptStr(params));

							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									
								}
								
								@Override
								public void onFailure(int statusCode, String error) {
									for (BlogInfo b : blogInfos) {
										if(b.getFrom().equals(blogInfo.getFrom())){
											b.setIsFocus(0);
										}
									}
									notifyDataSetChanged();
								}
							});
							// Every blog with the same from value is marked as followed, so all
							// rows by that author change on the next redraw. Rollback on failure
							// walks the list the same way.
							for (BlogInfo b : blogInfos) {
								if(b.getFrom().equals(blogInfo.getFrom())){
									b.setIsFocus(1);
								}
							}
							notifyDataSetChanged();
						}else {
							FDialog.showGuestLogin(context);
						}
					}
				}
			});
			
			holder1.shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Sharing uses the blog's H5 URL, author name, content, id and head picture.
					FDialog.showShare(FDialog.SHARE_TYPE.XINYU, context, blogInfo.getH5Url(), blogInfo.getFromName(), blogInfo.getContent(), String.valueOf(blogInfo.getBlogId()), blogInfo.getHeadPic(), null);
				}
			});
			
			final ViewHolder1 holder = holder1;
			// The tap handler runs only after a login check. Guests get the login dialog and no
			// change.
			holder1.zanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SPUtil.instance().getLoginType().equals("guest")){
						FDialog.showGuestLogin(context);
					}else {
						// Like and unlike update the flag, count and icon locally first, then post
						// to the matching URL. A failed request undoes the local change. A count
						// of 4 shows 5 after a like and 4 again after an unlike.
						if(blogInfo.getIsZan() == 0){
							holder.zanLayout.setSelected(true);
							holder.zanLayout.startAnimation(animation);
							blogInfo.setIsZan(1);
							blogInfo.setZanNum(blogInfo.getZanNum()+1);
							holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
							final Map<String, String> params = new HashMap<String, String>();
							final Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("blogId", String.valueOf(blogInfo.getBlogId()));
							encryptParams.put("param", Util.getEncryptStr(params));

							HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject obj) {
									
								}
								
								@Override
								public void onFailure(int statusCode, String error) {
									blogInfo.setIsZan(0);
									blogInfo.setZanNum(blogInfo.getZanNum()-1);
									notifyDataSetChanged();
								}
							});
						}else if(blogInfo.getIsZan() == 1) {
							holder.zanLayout.setSelected(false);
							holder.zanLayout.startAnimation(animation);
							blogInfo.setIsZan(0);
							blogInfo.setZanNum(blogInfo.getZanNum()-1);
							holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
							final Map<String, String> params = new HashMap<String, String>();
							final Map<String, String> encryptParams = new HashMap<String, String>();
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("blogId", String.valueOf(blogInfo.getBlogId()));
							encryptParams.put("param", Util.getEncryptStr(params));

							HttpUtil.post(Urls.getDislikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject obj) {
									
								}
								
								@Override
								public void onFailure(int statusCode, String error) {
									blogInfo.setIsZan(1);
									blogInfo.setZanNum(blogInfo.getZanNum()+1);
									notifyDataSetChanged();

								}
							});
						}
					}
				}
			});
			
			holder1.donateLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Guests get the login dialog, and a user whose id equals the blog's from id
					// gets a toast. Only other cases open the popup.
					if(SPUtil.instance().getLoginType().equals("guest")){
						FDialog.showGuestLogin(context);
					}else if(String.valueOf(userInfo.getUserId()).equals(blogInfo.getFrom())) {
						ToastUtil.show(context, "无法给自己随喜！");
					}else {
						// The donate layout stays selected while the popup is open, and the
						// dismiss listener clears it.
						holder.donateLayout.setSelected(true);
						PopupWindow ppw = FDialog.showDonate(context, userInfo.getLotusCount(), userInfo.getTreasureCount(), userInfo.getFruitCount(), blogInfo.getFrom(), String.valueOf(1), String.valueOf(blogInfo.getBlogId()), new FDialog.OnDonateListener() {
							
							@Override
							public void donate(final String type, final String treasureCount, String receiverId, String objType, String objId) {
								Map<String, String> param = new HashMap<String, String>();
								Map<String, String> encryptParams = new HashMap<String, String>();
								
								param.put("userId", String.valueOf(userInfo.getUserId()));
								param.put("type", type);
								param.put("count", treasureCount);
								param.put("receiverId", receiverId);
								param.put("objType", objType);
								param.put("objId", objId);
								
								encryptParams.put("param", Util.getEncryptStr(param));
								// The popup's callback supplies the type, count, receiver and
								// object. Here the object type is "1" and the object is this blog.
								HttpUtil.post(Urls.givingDonation(), encryptParams, new HttpUtil.RequestNotify() {
									
									@Override
									public void onSuccess(JSONObject jsonObject) {
										if(type.equals("1")){
											// On success, the local balance for the donated type
											// goes down. Type "1" is lotus, "2" treasure and "3"
											// fruit, so lotus "10" with count "3" becomes "7".
											// Integer.parseInt throws NumberFormatException if
											// either string is not an integer.
											userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo.getLotusCount())-Integer.parseInt(treasureCount)));
											// The updated user is re-cached as JSON that holds
											// only fields marked with Gson's @Expose, under the
											// same key in each branch.
											SPUtil.instance().setCache("login_userinfo", new GsonBuilder()  
											.excludeFieldsWithoutExposeAnnotation()  
											.create().toJson(userInfo));
										}else if(type.equals("2")){
											userInfo.setTreasureCount(String.valueOf(Integer.parseInt(userInfo.getTreasureCount())-Integer.parseInt(treasureCount)));
											SPUtil.instance().setCache("login_userinfo", new GsonBuilder()  
											.excludeFieldsWithoutExposeAnnotation()  
											.create().toJson(userInfo));
										}else if(type.equals("3")){
											userInfo.setFruitCount(String.valueOf(Integer.parseInt(userInfo.getFruitCount())-Integer.parseInt(treasureCount)));
											SPUtil.instance().setCache("login_userinfo", new GsonBuilder()  
											.excludeFieldsWithoutExposeAnnotation()  
											.create().toJson(userInfo));
										}
										FDialog.showDonateEffect(context, type);
									}
									
									@Override
									public void onFailure(int statusCode, String error) {
										ToastUtil.show(context, "布施失败");
									}
								});
							}
						});
						// The popup shows below the tapped layout, offset 30 pixels down.
						ppw.showAsDropDown(view, 0, 30);
						ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
						    @Override
						    public void onDismiss() {
						    	holder.donateLayout.setSelected(false);
						    }
						});
					}
				}
			});
			
			// Tapping anywhere else on a content row opens the blog's detail URL in WebActivity
			// with sharing turned off.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(context, WebActivity.class).putExtra("mUrl", blogInfo.getDetailUrl()).putExtra("canShare", false));
				}
			});
			
			break;
		}

		case 2: { //推荐
			// Like the other content rows, the header shows only on the first blog position.
			if(position == discoveryColumns.size()){
				holder2.modularLayout.setVisibility(View.VISIBLE);
			}else {
				holder2.modularLayout.setVisibility(View.GONE);
			}
			holder2.typeTv.setText("精选动态");
			// These rows refer to other content. referImagePath, referName and referId describe
			// that target, while from and headPic describe the author.
			final BlogInfo discoveryBlogInfo = blogInfos.get(position-discoveryColumns.size());
			
			BitmapHelp.display(holder2.headIv, discoveryBlogInfo.getHeadPic());
			holder2.nameTv.setText(discoveryBlogInfo.getFromName());
			holder2.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(discoveryBlogInfo.getCreateDate())));
			if(discoveryBlogInfo.getIsFocus() == 0){
				holder2.followIv.setImageResource(R.drawable.ic_follow1);
			}else {
				holder2.followIv.setImageResource(R.drawable.ic_followed1);
			}
			holder2.contentTv.setText(discoveryBlogInfo.getContent());
			BitmapHelp.display(holder2.picIv, discoveryBlogInfo.getReferImagePath());
			holder2.picDesTv.setText(discoveryBlogInfo.getReferName());
			// Only blog types 3 to 8 set the label. Any other type leaves the text already in the
			// view.
			switch (discoveryBlogInfo.getBlogType()) {
			case 3:
				holder2.lookTv.setText("查看活动");
				break;
			case 4:
				holder2.lookTv.setText("查看禅记");
				break;
			case 5:
				holder2.lookTv.setText("查看图文");
				break;
			case 6:
				holder2.lookTv.setText("查看音频");
				break;
			case 7:
				holder2.lookTv.setText("查看视频");
				break;
			case 8:
				holder2.lookTv.setText("查看微主页");
				break;
			default:
				break;
			}
			
			// Same master lookup as the other head taps, keyed by the author's from id.
			holder2.headIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showProgressDialog("微主页");
					final Map<String, String> params = new HashMap<String, String>();
					final Map<String, String> encryptParams = new HashMap<String, String>();
					
					params.put("userId", String.valueOf(userInfo.getUserId()));
					params.put("masterId", discoveryBlogInfo.getFrom());
					encryptParams.put("param", Util.getEncryptStr(params));

					HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							hideProgressDialog();
							MasterHandler masterHandler = new MasterHandler(jsonObject);
							MasterInfo masterInfo = masterHandler.getMasterInfo();
							if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
								context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
							}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
								context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
							}
						}
						
						@Override
						public void onFailure(int statusCode, String error) {
							hideProgressDialog();
						}
					});
				}
			});
			
			final ViewHolder2 holder = holder2;
			holder2.followIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(discoveryBlogInfo.getIsFocus() == 0){
						if(!SPUtil.instance().getLoginType().equals("guest")){
							holder.followIv.setImageResource(R.drawable.ic_followed1);
							final Map<String, String> params = new HashMap<String, String>();
							final Map<String, String> encryptParams = new HashMap<String, String>();
							
							params.put("userId", String.valueOf(userInfo.getUserId()));
							params.put("masterId", discoveryBlogInfo.getFrom());
							params.put("type", "0");
							encryptParams.put("param", Util.getEncryptStr(params));

							HttpUtil.post(Urls.getFollowUrl(), encryptParams, new HttpUtil.RequestNotify() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									
								}
								
								@Override
								public void onFailure(int statusCode, String error) {
									for (BlogInfo b : blogInfos) {
										if(b.getFrom().equals(discoveryBlogInfo.getFrom())){
											b.setIsFocus(0);
										}
									}
									notifyDataSetChanged();
								}
							});
							// Applies the same author-wide follow update as the content rows.
							for (BlogInfo b : blogInfos) {
								if(b.getFrom().equals(discoveryBlogInfo.getFrom())){
									b.setIsFocus(1);
								}
							}
							notifyDataSetChanged();
						}else {
							FDialog.showGuestLogin(context);
						}
					}
				}
			});
			
			holder2.lookTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Each blog type opens a different screen with referId under its own extra
					// key. Types 3 to 7 start an activity directly.
					switch (discoveryBlogInfo.getBlogType()) {
					case 3:
						context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", discoveryBlogInfo.getReferId()));
						break;
					case 4:
						context.startActivity(new Intent(context, MeditationJourneyDetailActivity.class).putExtra("articleId", discoveryBlogInfo.getReferId()));
						break;
					case 5:
						context.startActivity(new Intent(context, BigWorldRichTextActivity.class).putExtra("id", discoveryBlogInfo.getReferId()));
						break;
					case 6:
						context.startActivity(new Intent(context, BigWorldMp3Activity.class).putExtra("id", discoveryBlogInfo.getReferId()));
						break;
					case 7:
						context.startActivity(new Intent(context, BigWorldMovieActivity.class).putExtra("id", discoveryBlogInfo.getReferId()));
						break;
					case 8:
						showProgressDialog("微主页");
						final Map<String, String> params = new HashMap<String, String>();
						final Map<String, String> encryptParams = new HashMap<String, String>();
						
						params.put("userId", String.valueOf(userInfo.getUserId()));
						// Type 8 looks up the referred master by referId, not the blog's author.
						params.put("masterId", discoveryBlogInfo.getReferId());
						encryptParams.put("param", Util.getEncryptStr(params));

						HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								hideProgressDialog();
								MasterHandler masterHandler = new MasterHandler(jsonObject);
								MasterInfo masterInfo = masterHandler.getMasterInfo();
								if(masterInfo.getType().equals("a") || masterInfo.getType().equals("d")){
									context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
								}else if(masterInfo.getType().equals("b") || masterInfo.getType().equals("c")){
									context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
								}
							}
							
							@Override
							public void onFailure(int statusCode, String error) {
								hideProgressDialog();
							}
						});
						break;
					default:
						break;
					}
				}
			});
			
			// These rows act only through their own views, so any row click listener is cleared.
			convertView.setOnClickListener(null);
			break;
		}

		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Created as a field initializer, so it exists before the constructor hands it to Player. The
	 * default Handler constructor binds to the looper of the thread that builds the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 129:
				// Drops any queued 130 reset so that an older reset cannot run after this progress
				// update.
				removeMessages(130);
			
					
				// A missing obj counts as 0. Only a percent above 0 swaps the spinner for the
				// round bar and sets its value, so 35 sets the bar to 35.
				int percent = msg.obj == null ? 0 : (Integer) msg.obj;
				if(percent > 0){//更新播放信息
					if(viewHolder !=null){
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.progressBar2.setVisibility(View.GONE);
						viewHolder.progressBar.setProgress(percent);
						viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
					}
				}
				break;
			
			// Resets whichever row viewHolder points at to the idle play icon with empty progress.
			case 130:
				if(viewHolder !=null){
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
	
	class ViewHolder0 {
		TextView typeTv, moreTv;
		NoScrollGridView gv;
		FrameLayout layout;
		ImageView iv;
		TextView tv;
		/**
		 * Declared before the adapter field. Java initializes fields in declaration order, so the
		 * adapter is built over a non-null list.
		 */
		List<DiscoveryColumnItem> discoveryColumnItems = new ArrayList<DiscoveryColumnItem>();
		/**
		 * 设置gridview
		 */
		JYDiscoveryAdapter2 adapter = new JYDiscoveryAdapter2(context, discoveryColumnItems);
	}
	
	class ViewHolder1 {
		LinearLayout modularLayout;
		TextView typeTv;
		RoundedImageView headIv;
		TextView nameTv, timeTv;
		ImageView followIv;
		ExpandableTextView contentEtv;
		NoScrollGridView picGv;
		LinearLayout voiceLayout;
		RoundProgressBar progressBar;
		ProgressBar progressBar2;
		TextView playTv;
		LinearLayout shareLayout;
		TextView shareNumTv;
		LinearLayout commentLayout;
		TextView commentNumTv;
		LinearLayout zanLayout;
		TextView zanNumTv;
		RelativeLayout playLayout;
		LinearLayout donateLayout;
		
		/**
		 * Declared before the picture adapter for the same ordering reason, and refilled in place
		 * when type 1 blogs are bound.
		 */
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		/**
		 * 设置gridview
		 */
		PicGridAdapter adapter = new PicGridAdapter(context, imageInfos);
	}
	
	class ViewHolder2 {
		LinearLayout modularLayout;
		TextView typeTv;
		RoundedImageView headIv;
		TextView nameTv, timeTv;
		ImageView followIv;
		TextView contentTv;
		ImageView picIv;
		TextView picDesTv;
		TextView lookTv;
	}
	
	/**
	 * One dialog is shared by every master lookup. Taps that start a second lookup before the
	 * first returns reuse the same dialog.
	 */
	private CustomProgressDialog mProgressDialog = null;
	
	/**
	 * Creates the dialog lazily, because hide discards it, and then sets the given message.
	 */
	protected void showProgressDialog(String title) {
		if (mProgressDialog == null)
			mProgressDialog = CustomProgressDialog.createDialog(context);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(title);
		mProgressDialog.show();
	}

	/**
	 * Setting the field to null after dismiss means the next show builds a fresh dialog. Calling
	 * this with no dialog does nothing.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Replaces the user read at construction, so later requests and balance math use the cached
	 * user. Listeners that already ran keep the values they used.
	 */
	public void updateUserInfo() {
		userInfo = SPUtil.instance().getUserInfo();
	}
}
