/*
 * Screen for writing a new travel-style article or editing an existing one: a title, a cover
 * picture and an ordered list of sections, each holding text and pictures. All edits go into one
 * MeditationJourneyDetailInfo, whose section list is the source of truth; generateTravel rebuilds
 * the on-screen rows from that list and tags each row with its index. When an articleId extra is
 * given, the detail is fetched over HTTP and delivered through the Handler, which replaces the
 * whole info object. Publishing passes the info to PushService, and the result comes back as a
 * broadcast to a receiver registered in initData and unregistered in onDestroy.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.entity.ImageInfo;
import com.op.one.entity.MeditationJourneyDetailInfo;
import com.op.one.entity.MeditationJourneyDetailSectionInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MeditationJourneyDetailHandler;
import com.op.one.service.PushService;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.picsel.MultiImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeditationJourneyCreateActivity extends FActivity implements
		OnClickListener{

	private ImageButton backIb;
	private TextView confrimTv;
	private ScrollView sv;
	private RoundedImageView meditationJourneyIv;
	private EditText meditationJourneyNameEt;
	private TextView hintTv;
	private ImageButton addMeditationTravelIb;
	private LinearLayout containerLayout;
	private Dialog sendMeditationTravelDialog;
	
	private String articleId;
	private String activityId = "";
	/**
	 * Position in the section list where the next added section goes; 0 for the top add button,
	 * row index + 1 for a row's own add button, and increased after each insert.
	 */
	private int insertIndex = 0;
	/**
	 * Row views swapped by the last move-up or move-down click; shared by both move listeners and
	 * read again when the animation ends.
	 */
	private View from = null;
	private View to = null;
	/**
	 * Section index of the row last clicked for editing, read back when REQUEST_MODIFY_TRAVEL
	 * returns.
	 */
	private int modifyIndex = 0;
	/**
	 * Views of the row being edited, kept so its result can update that row in place without
	 * rebuilding every row.
	 */
	private ImageView modifyTravelIv;
	private TextView modifyTravelTv;

	private MeditationJourneyDetailInfo meditationJourneyDetailInfo;	//禅记信息
	
	/**
	 * Message codes sent to the handler by the detail request callbacks.
	 */
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAIL = 2;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	private static final int REQUEST_MODIFY_COVER = 32;
	private static final int REQUEST_ADD_TRAVEL_IV = 33;
	private static final int REQUEST_MODIFY_TRAVEL = 34;
	private static final int REQUEST_ADD_TRAVEL_TV = 35;

	/**
	 * Read when the activity object is built; initData uses its user id as the author of a new
	 * article.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout is set before the init steps because initView looks up views in it, and initEvent
		// needs those views to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_meditation_journey_create);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(19)
	@Override
	protected void initSystemBar() {
		// Translucent status bar and tint need API 19 or newer, so older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		// A missing or empty articleId means a new article; initViewData then skips the fetch.
		articleId=getIntent().getStringExtra("articleId");
		activityId=getIntent().getStringExtra("activityId");
		// A blank info object for a new article; a successful fetch replaces it completely, author
		// included.
		meditationJourneyDetailInfo = new MeditationJourneyDetailInfo();
		meditationJourneyDetailInfo.setArtAuthor(String.valueOf(userInfo
				.getUserId()));
		// The receiver must be registered before the publish button can start PushService, or its
		// result broadcast would be missed.
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY");
		itFilter.addAction("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY_FAIL");
		registerReceiver(myReceiver, itFilter);
	}

	@Override
	protected void initView() {
		backIb=(ImageButton) findViewById(R.id.backIb);
		confrimTv=(TextView) findViewById(R.id.confrimTv);
		sv=(ScrollView) findViewById(R.id.sv);
		// Lets the scroll view take focus before its children, and the touch listener requests
		// focus on each touch, so touching outside the title field takes focus from it; returning
		// false lets the scroll still handle the touch.
		sv.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		sv.setFocusable(true);
		sv.setFocusableInTouchMode(true);
		sv.setOnTouchListener(new View.OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent arg1) {    
				v.requestFocusFromTouch();
				return false;    
			}    
		});
		meditationJourneyNameEt=(EditText) findViewById(R.id.meditationJourneyNameEt);
		meditationJourneyIv=(RoundedImageView) findViewById(R.id.meditationJourneyIv);
		hintTv=(TextView) findViewById(R.id.hintTv);
		addMeditationTravelIb=(ImageButton) findViewById(R.id.addMeditationTravelIb);
		containerLayout=(LinearLayout) findViewById(R.id.containerLayout);
		//发布禅记对话框
		sendMeditationTravelDialog = FDialog.showSendMeditationTravel(this,
				new FDialog.OnSendMeditationTravelClickListener() {

					@Override
					public void tv() {
						// Text section: the returned content and urls become one section in
						// onActivityResult.
						startActivityForResult(new Intent(MeditationJourneyCreateActivity.this, MeditationJourneyTravelCreateActivity.class),REQUEST_ADD_TRAVEL_TV);
					}

					@Override
					public void iv() {
						// Picture sections: up to 20 pictures, each becoming its own section in
						// onActivityResult.
						Intent intent = new Intent(MeditationJourneyCreateActivity.this, MultiImageSelectorActivity.class);
						intent.putExtra("show_camera", true);// 是否显示拍摄图片
						intent.putExtra("max_select_count", 20);// 最大可选择图片数量
						intent.putExtra("select_count_mode", 1);// 选择模式
						startActivityForResult(intent, REQUEST_ADD_TRAVEL_IV);
					}

				});
	}

	@Override
	protected void initViewData() {
		//获取禅记详情
		if (null == articleId || articleId.equals("")) {

		} else {	
			showProgressDialog("禅记");
			// The raw params are encrypted into one string and sent as the single "param" field.
			Map<String, String> params = new HashMap<String, String>();
			Map<String, String> paramsEncry = new HashMap<String, String>();
			params.put("articleId", articleId);
			paramsEncry.put("param", Util.getEncryptStr(params));
			HttpUtil.post(Urls.meditArticleDetailUpdate(), paramsEncry,
					new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject json) {
							// The callbacks are sent through the handler so the UI work in
							// handleMessage runs on the thread that created it, the main thread.
							handler.sendMessage(handler.obtainMessage(
									GET_SUCCESS, json));
						}

						@Override
						public void onFailure(int failType, String errorMsg) {
							handler.sendMessage(handler.obtainMessage(GET_FAIL,
									errorMsg));
						}
					});
		}
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		confrimTv.setOnClickListener(this);
		meditationJourneyNameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Keeps the title in the info object on every edit, so the publish check reads it
				// there rather than from the field; it also fires when the handler fills the
				// field.
				meditationJourneyDetailInfo.setArtTitle(meditationJourneyNameEt.getText().toString().trim());
			}
		});
		meditationJourneyIv.setOnClickListener(this);
		addMeditationTravelIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backIb) {
			finish();
		}else if (view==meditationJourneyIv) {
			// Cover picker allows one picture; the first result becomes the cover.
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", true);// 是否显示拍摄图片
			intent.putExtra("max_select_count", 1);// 最大可选择图片数量
			intent.putExtra("select_count_mode", 0);// 选择模式
			startActivityForResult(intent, REQUEST_MODIFY_COVER);
		} else if (view == confrimTv) {//发布
			// Checks run in order: a title first, then a cover; sections are not required.
			if (!Util.isNotEmpty(meditationJourneyDetailInfo.getArtTitle())) {
				ToastUtil.show(this, "请输入标题");
			} else if (!Util.isNotEmpty(meditationJourneyDetailInfo
					.getArtCover())) {
				ToastUtil.show(this, "请选择封面");
			} else  {
				// The progress dialog stays up until myReceiver gets a success or failure
				// broadcast from PushService.
				showProgressDialog("压缩上传图片...", false);
				Intent intent = new Intent(this,
						PushService.class);
				intent.putExtra("fromType", PushService.TYPE_SEND_MEDITATION_JOURNEY);
				intent.putExtra("activityId", activityId);
				intent.putExtra("meditationJourneyDetailInfo", meditationJourneyDetailInfo);
				// The picture list from getUrls is passed as its own extra next to the serialized
				// info object.
				intent.putStringArrayListExtra("urls", (ArrayList<String>)meditationJourneyDetailInfo.getUrls());
				startService(intent);
			}
		} else if (view == addMeditationTravelIb) {//发布禅记
			// The top add button inserts new sections before all existing ones.
			insertIndex = 0;
			sendMeditationTravelDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==REQUEST_MODIFY_COVER&&resultCode==RESULT_OK) {
			List<String> urls = data.getStringArrayListExtra("select_result");
			// An empty selection leaves the cover and hint unchanged.
			if (urls.size()>0) {
				meditationJourneyDetailInfo.setArtCover(urls.get(0));
				hintTv.setVisibility(View.GONE);
				BitmapHelp.displayLocal(meditationJourneyIv, meditationJourneyDetailInfo.getArtCover());
			}
		} else if (requestCode==REQUEST_ADD_TRAVEL_TV&&resultCode==RESULT_OK) {
			String content=data.getStringExtra("content");
			// Every returned url becomes a picture of the same section, with keySub set to its
			// position, so urls [a, b] give keySub "0" and "1".
			List<String> urls=data.getStringArrayListExtra("urls");
			MeditationJourneyDetailSectionInfo meditationJourneyDetailSectionInfo = new MeditationJourneyDetailSectionInfo();
			meditationJourneyDetailSectionInfo.setContent(content);
			for (int i = 0; i < urls.size(); i++) {
				ImageInfo imageInfo=new ImageInfo();
				imageInfo.setOriginalPic(urls.get(i));
				imageInfo.setKeySub(String.valueOf(i));
				meditationJourneyDetailSectionInfo.getPicList().add(imageInfo);
			}
			// insertIndex is increased after the insert so a later add from the same dialog lands
			// right after this section.
			meditationJourneyDetailInfo.getArticleSectionList().add(insertIndex++,meditationJourneyDetailSectionInfo);
			generateTravel();

		}else if (requestCode == REQUEST_ADD_TRAVEL_IV	&& resultCode == RESULT_OK) {
			List<String> urls = data.getStringArrayListExtra("select_result");
			// Each picture becomes its own section with empty text; with insertIndex 3 and two
			// pictures they go to positions 3 and 4, keeping the picked order.
			for (int i = 0; i < urls.size(); i++) {
				MeditationJourneyDetailSectionInfo meditationJourneyDetailSectionInfo = new MeditationJourneyDetailSectionInfo();
				ImageInfo imageInfo=new ImageInfo();
				imageInfo.setOriginalPic(urls.get(i));
				imageInfo.setKeySub(String.valueOf(i));
				meditationJourneyDetailSectionInfo.setContent("");
				meditationJourneyDetailSectionInfo.getPicList().add(
						imageInfo);
				meditationJourneyDetailInfo.getArticleSectionList().add(insertIndex++,
						meditationJourneyDetailSectionInfo);
			}
			generateTravel();
		}else if (requestCode==REQUEST_MODIFY_TRAVEL&&resultCode==RESULT_OK) {
			String content=data.getStringExtra("content");
			List<String> urls=data.getStringArrayListExtra("urls");
			// Content and pictures of the section at modifyIndex are replaced by what the editor
			// returned; the pictures are cleared first and rebuilt from urls.
			meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).setContent(content);
			meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().clear();
			for (String url : urls) {
				ImageInfo imageInfo=new ImageInfo();
				imageInfo.setOriginalPic(url);
				meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().add(imageInfo);
			}
			if (meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().size()>0) {
				// Picture paths starting with "http" are loaded over the network, other paths from
				// local storage; a section left without pictures shows the default image.
				if (meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().get(0).getOriginalPic().startsWith("http")) {
					BitmapHelp.display(modifyTravelIv, meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().get(0).getOriginalPic());
				} else {
					BitmapHelp.displayLocal(modifyTravelIv, meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getPicList().get(0).getOriginalPic());
				}
			} else {
				modifyTravelIv.setImageResource(R.drawable.ic_default);
			}
			modifyTravelTv.setText(meditationJourneyDetailInfo.getArticleSectionList().get(modifyIndex).getContent());
		}
	}

	/**
	 * 生成旅程
	 */
	private void generateTravel() {
		// Rebuilds every row from the section list, so each row's tag matches its current list
		// index after any add, delete or fetch.
		containerLayout.removeAllViews();
		for (int i = 0; i < meditationJourneyDetailInfo.getArticleSectionList()
				.size(); i++) {
			MeditationJourneyDetailSectionInfo m=meditationJourneyDetailInfo.getArticleSectionList().get(i);
			final View v = LayoutInflater.from(this).inflate(
					R.layout.layout_meditation_journey_travel, null);
			v.setTag(i);
			final ImageView delIv = (ImageView) v.findViewById(R.id.delIv);
			final ImageView travelIv = (ImageView) v.findViewById(R.id.travelIv);
			final TextView travelTv = (TextView) v.findViewById(R.id.travelTv);
			final ImageView moveUpIv = (ImageView) v.findViewById(R.id.moveUpIv);
			final ImageView moveDownIv = (ImageView) v.findViewById(R.id.moveDownIv);
			final ImageButton addTravelIb = (ImageButton) v
					.findViewById(R.id.addTravelIb);
			// Only the first picture of a section is shown in its row; a section without pictures
			// keeps the layout's own image.
			if (m.getPicList().size()>0) {
				if (m.getPicList().get(0).getOriginalPic().startsWith("http")) {
					BitmapHelp.display(travelIv,m.getPicList().get(0).getOriginalPic());
				} else {
					BitmapHelp.displayLocal(travelIv,m.getPicList().get(0).getOriginalPic());
				}
			}
			travelTv.setText(m.getContent());
			// The first row cannot move up and the last cannot move down; a single row has both
			// buttons disabled.
			if (i == 0) {
				moveUpIv.setImageResource(R.drawable.ic_move_up_light);
				moveUpIv.setEnabled(false);
			}
			if (i == meditationJourneyDetailInfo.getArticleSectionList().size() - 1) {
				moveDownIv.setImageResource(R.drawable.ic_move_down_light);
				moveDownIv.setEnabled(false);
			}
			delIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					FDialog.showhint(
							MeditationJourneyCreateActivity.this,
							"确定删除此段?", false,
							new FDialog.OnHintListener() {

								@Override
								public void confirm() {
									// The index is read from the tag when confirm runs, then the
									// rows are rebuilt so the remaining tags close the gap.
									meditationJourneyDetailInfo
											.getArticleSectionList().remove(
													Integer.parseInt(v.getTag()
															.toString()));
									generateTravel();
								}
							});
				}
			});
			addTravelIb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					// The row's add button inserts new sections right below this row.
					insertIndex = Integer.parseInt(v.getTag().toString()) + 1;
					sendMeditationTravelDialog.show();
				}
			});
			moveUpIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Moves only swap the y positions of two rows; their child order in
					// containerLayout stays the same, so the neighbour is found by tag, which
					// holds the logical position, not by child index.
					from = v;
					for (int i = 0; i < containerLayout
							.getChildCount(); i++) {
						if (Integer.parseInt(containerLayout.getChildAt(i)
								.getTag().toString()) == Integer.parseInt(from
										.getTag().toString()) - 1) {
							to = containerLayout.getChildAt(i);
							break;
						}
					}
					// For the row at position 2 this gives fromPosition 2 and toPosition 1.
					final int fromPosition = Integer.parseInt(from.getTag()
							.toString());
					final int toPosition = Integer.parseInt(to.getTag()
							.toString());
					// Tags are swapped at once so later clicks see the new positions even though
					// the list is only updated when the animation ends.
					from.setTag(toPosition);
					to.setTag(fromPosition);
					// Both rows slide over one second to each other's y position.
					AnimatorSet set = new AnimatorSet();
					set.playTogether(ObjectAnimator
							.ofFloat(from, "y",
									new float[] { from.getY(),
											to.getY() }),
											ObjectAnimator.ofFloat(to, "y", new float[] {
													to.getY(), from.getY() }));
					set.setDuration(1000);
					set.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// For adjacent positions, removing at fromPosition and adding at
							// toPosition swaps the two sections: remove(2) then add(1, x) puts x
							// at 1 and moves the old section 1 to 2.
							MeditationJourneyDetailSectionInfo meditationJourneyDetailSectionInfo = meditationJourneyDetailInfo
									.getArticleSectionList().remove(
											fromPosition);
							meditationJourneyDetailInfo
							.getArticleSectionList().add(
									toPosition,
									meditationJourneyDetailSectionInfo);
							((ImageView) from.findViewById(R.id.moveDownIv))
							.setImageResource(R.drawable.ic_move_down);
							((ImageView) from.findViewById(R.id.moveDownIv))
							.setEnabled(true);
							// The moved row is now at toPosition, so it can always move down and
							// can move up unless it reached the top.
							if (toPosition == 0) {
								((ImageView) from.findViewById(R.id.moveUpIv))
								.setImageResource(R.drawable.ic_move_up_light);
								((ImageView) from.findViewById(R.id.moveUpIv))
								.setEnabled(false);
							} else {
								((ImageView) from.findViewById(R.id.moveUpIv))
								.setImageResource(R.drawable.ic_move_up);
								((ImageView) from.findViewById(R.id.moveUpIv))
								.setEnabled(true);
							}
							((ImageView) to.findViewById(R.id.moveUpIv))
							.setImageResource(R.drawable.ic_move_up);
							((ImageView) to.findViewById(R.id.moveUpIv))
							.setEnabled(true);
							// The row pushed down is now at fromPosition, so it can always move up
							// and can move down unless that is the last position.
							if (fromPosition == meditationJourneyDetailInfo
									.getArticleSectionList().size() - 1) {
								((ImageView) to.findViewById(R.id.moveDownIv))
								.setImageResource(R.drawable.ic_move_down_light);
								((ImageView) to.findViewById(R.id.moveDownIv))
								.setEnabled(false);
							} else {
								((ImageView) to.findViewById(R.id.moveDownIv))
								.setImageResource(R.drawable.ic_move_down);
								((ImageView) to.findViewById(R.id.moveDownIv))
								.setEnabled(true);
							}
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});
					set.start();
				}
			});
			moveDownIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Mirror of move-up: the neighbour is the row whose tag is one greater, so for
					// position 1 this gives fromPosition 1 and toPosition 2.
					from = v;
					for (int i = 0; i < containerLayout
							.getChildCount(); i++) {
						if (Integer.parseInt(containerLayout.getChildAt(i)
								.getTag().toString()) == Integer.parseInt(from
										.getTag().toString()) + 1) {
							to = containerLayout.getChildAt(i);
							break;
						}
					}
					final int fromPosition = Integer.parseInt(from.getTag()
							.toString());
					final int toPosition = Integer.parseInt(to.getTag()
							.toString());
					// Tags are swapped before the animation so the rows' logical positions match
					// the list once it is updated at the end.
					from.setTag(toPosition);
					to.setTag(fromPosition);
					// Both rows slide over one second to each other's y position.
					AnimatorSet set = new AnimatorSet();
					set.playTogether(ObjectAnimator
							.ofFloat(from, "y",
									new float[] { from.getY(),
											to.getY() }),
											ObjectAnimator.ofFloat(to, "y", new float[] {
													to.getY(), from.getY() }));
					set.setDuration(1000);
					set.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// Same remove-then-add swap as move-up; remove(1) then add(2, x) puts
							// x at 2 and moves the old section 2 to 1.
							MeditationJourneyDetailSectionInfo meditationJourneyDetailSectionInfo = meditationJourneyDetailInfo
									.getArticleSectionList().remove(
											fromPosition);
							meditationJourneyDetailInfo
							.getArticleSectionList().add(
									toPosition,
									meditationJourneyDetailSectionInfo);
							((ImageView) to.findViewById(R.id.moveDownIv))
							.setImageResource(R.drawable.ic_move_down);
							((ImageView) to.findViewById(R.id.moveDownIv))
							.setEnabled(true);
							// The row pulled up now sits at fromPosition, so its move-up button is
							// disabled only if that is the top.
							if (fromPosition == 0) {
								((ImageView) to.findViewById(R.id.moveUpIv))
								.setImageResource(R.drawable.ic_move_up_light);
								((ImageView) to.findViewById(R.id.moveUpIv))
								.setEnabled(false);
							} else {
								((ImageView) to.findViewById(R.id.moveUpIv))
								.setImageResource(R.drawable.ic_move_up);
								((ImageView) to.findViewById(R.id.moveUpIv))
								.setEnabled(true);
							}
							((ImageView) from.findViewById(R.id.moveUpIv))
							.setImageResource(R.drawable.ic_move_up);
							((ImageView) from.findViewById(R.id.moveUpIv))
							.setEnabled(true);
							// The moved row now sits at toPosition, so its move-down button is
							// disabled only if that is the last position.
							if (toPosition == meditationJourneyDetailInfo
									.getArticleSectionList().size() - 1) {
								((ImageView) from.findViewById(R.id.moveDownIv))
								.setImageResource(R.drawable.ic_move_down_light);
								((ImageView) from.findViewById(R.id.moveDownIv))
								.setEnabled(false);
							} else {
								((ImageView) from.findViewById(R.id.moveDownIv))
								.setImageResource(R.drawable.ic_move_down);
								((ImageView) from.findViewById(R.id.moveDownIv))
								.setEnabled(true);
							}
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});
					set.start();
				}
			});
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The tag is read at click time, so it reflects any earlier moves; the row's
					// views are kept so the edit result updates them directly.
					modifyIndex = Integer.parseInt(v.getTag().toString());
					modifyTravelIv = travelIv;
					modifyTravelTv = travelTv;
					// Only the first picture url, if any, is passed to the editor, together with
					// the text.
					MeditationJourneyDetailSectionInfo m=meditationJourneyDetailInfo.getArticleSectionList().get(Integer.parseInt(v.getTag().toString()));
					if (m.getPicList().size()>0) {
						Intent intent = new Intent(
								MeditationJourneyCreateActivity.this, MeditationJourneyTravelEditActivity.class)
						.putExtra("content", m.getContent())
						.putExtra("url",m.getPicList().get(0).getOriginalPic());
						startActivityForResult(intent, REQUEST_MODIFY_TRAVEL);
					} else {
						Intent intent = new Intent(
								MeditationJourneyCreateActivity.this, MeditationJourneyTravelEditActivity.class)
						.putExtra("content", m.getContent());
						startActivityForResult(intent, REQUEST_MODIFY_TRAVEL);
					}
				}
			});
			containerLayout.addView(v);
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Success hides the progress and closes the screen; when the info's id is "0" it first
			// opens the detail screen with the articleId taken from the broadcast.
			if (intent.getAction().equals("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY")) {
				hideProgressDialog();
				if (meditationJourneyDetailInfo.getId().equals("0")) {
					String articleId=intent.getStringExtra("articleId");
					startActivity(new Intent(MeditationJourneyCreateActivity.this,MeditationJourneyDetailWithMeActivity.class).putExtra("articleId", articleId));
					finish();
				} else {
					finish();
				}
			} else if (intent.getAction().equals("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY_FAIL")) {
				hideProgressDialog();
				ToastUtil.show(MeditationJourneyCreateActivity.this, "文章发布失败");
			}
		}
	};
	
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage can touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				// The parsed object replaces the current one before setText, so the title watcher
				// writes the title into the new object.
				MeditationJourneyDetailHandler dHandler = new MeditationJourneyDetailHandler(
						(JSONObject) msg.obj);
				meditationJourneyDetailInfo = dHandler
						.getMeditationJourneyDetailInfo();
				meditationJourneyNameEt.setText(meditationJourneyDetailInfo
						.getArtTitle());
				// A fetched cover is loaded with the network loader and the hint is hidden, since
				// an existing article already has one.
				BitmapHelp.display(meditationJourneyIv,
						meditationJourneyDetailInfo.getArtCover());
				hintTv.setVisibility(View.GONE);
				generateTravel();
				break;
			case GET_FAIL:
				// Without the article's data there is nothing to edit, so the screen shows the
				// error and closes.
				ToastUtil.show(MeditationJourneyCreateActivity.this, msg.obj.toString());
				finish();
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initData.
		unregisterReceiver(myReceiver);
	}
	
}
