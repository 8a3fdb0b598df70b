/*
 * Hosts the app's main screen: a two-page pager with a home fragment and a JY fragment, plus a
 * shared title bar and bottom tabs whose buttons and selection are switched whenever the page
 * changes. onCreate runs setup in a fixed order (data, views, view data, events) and then asks the
 * server for update info. The reply is passed to a Handler on the main thread, which may offer an
 * update dialog and start an APK download. Progress then drives either a forced-update dialog or
 * an ongoing notification, chosen by isForce, and both end by opening the package installer and
 * finishing the activity.
 */
package com.op.one.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.download.DownloadInfo;
import com.op.one.download.DownloadManager;
import com.op.one.entity.UpdateInfo;
import com.op.one.entity.UserInfo;
import com.op.one.fragment.HomeFragment;
import com.op.one.fragment.JYFragment;
import com.op.one.utils.FileUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.viewpager.FixedAutoViewPager;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends FActivity implements View.OnClickListener, JYFragment.OnPageSelectedListener {
	/**
	 * Holds the two bottom tab containers, index 0 for mYdRl and index 1 for mJyRl; it is filled
	 * in initViewData, so any code that indexes it must run after that.
	 */
	private List<View> mViewList = new ArrayList<View>();//底部Tab选中标记
	/**
	 * Pager pages in order; the adapter reads positions straight from this list, so the add order
	 * in initData makes page 0 the home fragment and page 1 jyFragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The message code the HTTP callback uses to hand the update response to mHandler.
	 */
	private static final int CHECK_UPDATE_SUCCESS = 3;

	public static MainActivity instance;

//  和一度主页、结缘页有关的控件和变量
    private ImageButton mPersonalCenterIb, mAddFollowIb, mSaoIb, mSearchIb, mNewsIb;
    private TextView mTitleTv, deployTv, mFollowTv, mDiscoveryTv;
	private LinearLayout mTitleLayout;
	private FrameLayout mFollowLayout, mDiscoverLayout;
    private RelativeLayout mYdRl, mJyRl;
	private View mDiscoveryIndicatorIv, mfollowIndicatorIv;
    private BadgeView mNewsBv;
	private FixedAutoViewPager mViewPager;

	/**
	 * Read once from SPUtil when the activity is built; the news-button click edits its message
	 * count and writes it back to the same cache.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	private PushAgent mPushAgent;

    //Fragments
    private HomeFragment homeFragment = new HomeFragment();
	private JYFragment jyFragment = new JYFragment();

	/**
	 * When the activity is brought back with a new intent, the existing jyFragment reloads its
	 * user info instead of being recreated.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		jyFragment.updateUserInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
		checkUpdate();
	}

    @Override
	protected void initData() {
		instance = this;
		// Each of the four folders is created only if it is missing, so repeated launches leave
		// existing folders alone.
		if (!new File(Util.getTmpFilePath(this)).exists()) {
			FileUtils.createOrExistsFolder(Util.getTmpFilePath(this));
		}
		if (!new File(Util.getTmpPicPath(this)).exists()) {
			FileUtils.createOrExistsFolder(Util.getTmpPicPath(this));
		}
		if (!new File(Util.getTmpVoicePath(this)).exists()) {
			FileUtils.createOrExistsFolder(new File(Util.getTmpVoicePath(this)));
		}
		if (!new File(Util.getPicPath(this)).exists()) {
			FileUtils.createOrExistsFolder(new File(Util.getPicPath(this)));
		}
		MobclickAgent.updateOnlineConfig(this);

		fragments.add(homeFragment);
		fragments.add(jyFragment);

		/**
		 *友盟
		 */
		mPushAgent = PushAgent.getInstance(this);
		//开启推送
		mPushAgent.enable();
		// Alias and tag registration runs on a background thread; any exception is only logged, so
		// a push failure doesn't stop the screen from starting. The tag manager is reset before
		// officeIds is added, and is left untouched when officeIds is empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mPushAgent.addAlias(String.valueOf(userInfo.getUserId()), "ONEDOO");
					mPushAgent.addExclusiveAlias(String.valueOf(userInfo.getUserId()), "ONEDOO");
					String officeIds = userInfo.getOfficeIds();
					if (Util.isNotEmpty(officeIds)) {
						mPushAgent.getTagManager().reset();
						mPushAgent.getTagManager().add(officeIds);
					}
				} catch (Exception e) {
					LogUtils.e("push alias/tag register failed: " + e);
				}
			}
		}).start();
		// Sends the push registration id right away; postToken ignores both the success and the
		// failure reply.
		postToken(UmengRegistrar.getRegistrationId(this));
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void initView() {
		Drawable smsNotify = this.getResources().getDrawable(R.drawable.ic_red_point);

		// setCompoundDrawables draws only drawables that have bounds, so the dot gets bounds equal
		// to its minimum size; with a transparent background, the badge shows as this dot rather
		// than as a filled box.
		smsNotify.setBounds(0, 0, smsNotify.getMinimumWidth(),
				smsNotify.getMinimumHeight());

		mPersonalCenterIb = (ImageButton) findViewById(R.id.personalCenterIb);
		mAddFollowIb = (ImageButton) findViewById(R.id.addFollowIb);
		mSaoIb = (ImageButton) findViewById(R.id.saoIb);
		mSearchIb = (ImageButton) findViewById(R.id.searchIb);
		mNewsIb = (ImageButton) findViewById(R.id.newsIb);

		mNewsBv = new BadgeView(this, mNewsIb);
		mNewsBv.setCompoundDrawables(smsNotify, null, null, null);
		mNewsBv.setBackgroundColor(0);

		mTitleTv = (TextView) findViewById(R.id.titleTv);
		mTitleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		mDiscoverLayout = (FrameLayout) findViewById(R.id.discoverLayout);
		mDiscoveryTv = (TextView) findViewById(R.id.discoveryTv);
		mDiscoveryIndicatorIv = findViewById(R.id.discoveryIndicatorIv);
		mFollowLayout = (FrameLayout) findViewById(R.id.followLayout);
		mFollowTv = (TextView) findViewById(R.id.followTv);
		mfollowIndicatorIv = findViewById(R.id.followIndicatorIv);
		mViewPager = (FixedAutoViewPager) findViewById(R.id.viewPager);
		//底部Tab项
		mYdRl = (RelativeLayout) findViewById(R.id.rl_yd);
		deployTv = (TextView) findViewById(R.id.deployTv);
		mJyRl = (RelativeLayout) findViewById(R.id.rl_jy);
	}

	@Override
	protected void initViewData() {
		// This title is shown only until the first page change, because page 0 sets it to "首页".
		mTitleTv.setText("一度");
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager()));
		// With two pages and a limit of 1, both fragments stay alive while the user switches
		// between them.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 shows the plain title and the home buttons; page 1 shows the title tab
				// layout with the follow and news buttons. The bottom tab selection is updated to
				// match the page either way.
				switch (arg0) {
					case 0:
						mTitleTv.setVisibility(View.VISIBLE);
						mTitleLayout.setVisibility(View.GONE);
						mTitleTv.setText("首页");
						mPersonalCenterIb.setVisibility(View.VISIBLE);
						mSaoIb.setVisibility(View.VISIBLE);
						mSearchIb.setVisibility(View.VISIBLE);
						mAddFollowIb.setVisibility(View.GONE);
						mNewsIb.setVisibility(View.GONE);
						mViewList.get(0).setSelected(true);
						mViewList.get(1).setSelected(false);
						mNewsBv.hide();
						break;
					case 1:
						mTitleTv.setVisibility(View.GONE);
						mTitleLayout.setVisibility(View.VISIBLE);
						mTitleTv.setText("结缘");
						mPersonalCenterIb.setVisibility(View.GONE);
						mSaoIb.setVisibility(View.GONE);
						mSearchIb.setVisibility(View.GONE);
						mAddFollowIb.setVisibility(View.VISIBLE);
						mNewsIb.setVisibility(View.VISIBLE);
						mViewList.get(0).setSelected(false);
						mViewList.get(1).setSelected(true);
						// The badge appears only on page 1 and only for a positive count; for
						// example, a count of 3 shows the dot and 0 hides it.
						if (userInfo.getMessageCount() > 0)
							mNewsBv.show();
						else
							mNewsBv.hide();
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The tabs are added after the listener is registered, which works because the listener
		// fires only on later page changes; tab 0 is marked selected to match the pager's first
		// page.
		mViewList.add(mYdRl);
		mViewList.add(mJyRl);
		mViewList.get(0).setSelected(true);
	}

	@Override
	protected void initEvent() {
		mPersonalCenterIb.setOnClickListener(this);
		mAddFollowIb.setOnClickListener(this);
		mSaoIb.setOnClickListener(this);
		mSearchIb.setOnClickListener(this);
		mDiscoverLayout.setOnClickListener(this);
		mFollowLayout.setOnClickListener(this);
		mNewsIb.setOnClickListener(this);
		mYdRl.setOnClickListener(this);
		deployTv.setOnClickListener(this);
		mJyRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mPersonalCenterIb) {
			startActivity(new Intent(this, PersonalCenterActivity.class));
		} else if (v == mAddFollowIb) {
			startActivity(new Intent(this, GlobleSearchActivity.class).putExtra("defaultIndex", 1));
		} else if (v == mSaoIb) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				startActivity(new Intent(this, CaptureActivity.class));
			}
		} else if (v == mSearchIb) {
			startActivity(new Intent(this, GlobleSearchActivity.class));
		} else if (v == mDiscoverLayout) {
			//结缘页 广场页
			jyFragment.switchPage(0);
		} else if (v == mFollowLayout) {
			//结缘页 关注页
			jyFragment.switchPage(1);
		} else if (v == mNewsIb) {
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				// Clears the count and saves the user info as JSON under "login_userinfo", keeping
				// only fields marked @Expose, then hides the badge before opening the notices.
				userInfo.setMessageCount(0);
				SPUtil.instance().setCache("login_userinfo",
						new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
				mNewsBv.hide();
				startActivity(new Intent(MainActivity.this, NoticeActivity.class));
			}
		} else if (v == mYdRl) {
			//显示一度首页
			mViewPager.setCurrentItem(0);
			// Selection is set here directly as well; the page listener sets the same state when
			// the page actually changes.
			mViewList.get(0).setSelected(true);
			mViewList.get(1).setSelected(false);
		} else if (v == deployTv) {
			//显示动态发布的页面
			if (SPUtil.instance().getLoginType().equals("guest")) {
				FDialog.showGuestLogin(this);
			} else {
				FDialog.showDeploy(this);
			}
		} else if (v == mJyRl) {
			//显示结缘页
			mViewPager.setCurrentItem(1);
			mViewList.get(0).setSelected(false);
			mViewList.get(1).setSelected(true);
		}
	}

	/**
	 * Serves the fragments built in initData instead of creating new ones, so getItem(1) always
	 * returns the jyFragment that onClick and onNewIntent call.
	 */
	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
			//广场页
			case 0:
				mDiscoveryTv.setTextColor(Color
						.parseColor("#D07D2B"));
				mDiscoveryIndicatorIv.setVisibility(View.VISIBLE);
				mFollowTv.setTextColor(Color
						.parseColor("#333333"));
				mfollowIndicatorIv.setVisibility(View.INVISIBLE);
				break;
			//关注页
			case 1:
				mDiscoveryTv.setTextColor(Color
						.parseColor("#333333"));
				mDiscoveryIndicatorIv.setVisibility(View.INVISIBLE);
				mFollowTv.setTextColor(Color
						.parseColor("#D07D2B"));
				mfollowIndicatorIv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/*
     * Title: postToken
     * Description: 上传umeng token
     */
	public void postToken(String token) {
		// The user id, device type and token are encrypted together by Util.getEncryptStr and sent
		// as the single "param" field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userInfo.getUserId()));
		map.put("deviceType", "1");// 1 安卓
		map.put("umengToken", token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getUploadTokenUrl(),
				params, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject obj) {
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any download notification still showing when the activity is destroyed.
		mNotificationManager.cancel(NTF_ID);
	}

	private UpdateInfo updateInfo;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private static final int NTF_ID = 1;
	private String mUpdateDLUrl;
	private DownloadInfo mDownloadInfo;
	private Dialog dialog;
	/**
	 * Set from the update response; it decides between dialog and notification progress, and
	 * whether declining the update closes the activity.
	 */
	private boolean isForce;
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, and
	 * update handling runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHECK_UPDATE_SUCCESS:
					//解析obj判断是否有新版本
					JSONObject object = (JSONObject) msg.obj;
					// The raw response is cached under "UPDATE_INFO" before the version check, so
					// it is stored even when no update is offered.
					SPUtil.instance().setCache("UPDATE_INFO", object.toString());
					updateInfo = new UpdateInfo(object);
					isForce = updateInfo.getIsForceUpdate() == 1;
					mUpdateDLUrl = updateInfo.getUrl();
					// The dialog is offered only when the download URL is non-empty and
					// compareVersion returns a positive value; a result of 0 or less means nothing
					// is shown.
					if (Util.isNotEmpty(mUpdateDLUrl) && Util.compareVersion(updateInfo.getVersion(), Util.getAPKVersion(MainActivity.this)) > 0) {
						FDialog.showhint(MainActivity.this, "发现新版本是否更新?\n" + updateInfo.getVersionDesc(), false,
								new FDialog.OnHintListener() {
                            @Override
                            public void confirm() {
                                downloadUpdateApk();
                            }
                            @Override
                            public void cancel() {
                                // Declining a forced update finishes the activity.
                                if (isForce) {
                                    finish();
                                }
                            }
                        });
					}
                    break;
				default:
					break;
			}
		}
	};

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		// The update check sends an empty parameter map.
		HttpUtil.post(Urls.getUpdateUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						// Results go through mHandler, so parsing and dialogs run on the main
						// thread whatever thread calls this callback.
						mHandler.sendMessage(mHandler.obtainMessage(CHECK_UPDATE_SUCCESS, obj));
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtils.e("code:" + code + ", msg:" + msg);
					}
				});
	}

	private void downloadUpdateApk() {
		// If the download manager already reports this URL as SUCCESS, the installer opens at
		// once. Otherwise a progress callback is attached only when the manager callback has none,
		// so an existing one is not replaced. A forced update then shows a blocking dialog, and a
		// normal one shows a notification.
		mDownloadInfo = HttpUtil.download(this.getApplicationContext(), mUpdateDLUrl);
		if (!Util.isNotEmpty(mDownloadInfo)) {
			return;
		}
		if (HttpHandler.State.SUCCESS == mDownloadInfo.getState()) {
			// The APK path comes from the download URL through Util.getFilePath; both refresh
			// methods build the same path.
			Uri uri = Uri.fromFile(new File(Util.getFilePath(this, mUpdateDLUrl)));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		} else {
			HttpHandler<File> handler = mDownloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<?> callback = handler.getRequestCallBack();
				if (callback instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack downloadCallBack = (DownloadManager.ManagerCallBack) callback;
					// 下载尚无界面回调时挂上进度刷新
					if (downloadCallBack.getBaseCallBack() == null) {
						downloadCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
			}
			if (isForce) {
				dialog = FDialog.showUpdate(this, updateInfo.getVersionDesc());
			} else {
				initNotification();
			}
		}
	}

	/**
	 * Every event ignores its arguments and re-reads the state and progress from mDownloadInfo,
	 * sending it to the dialog or the notification according to isForce.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private void refreshListItem() {
			if (isForce) {
				refreshHint();
			} else {
				refreshNotification();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

	}

	private void initNotification() {
		mNotification = new Notification(R.drawable.ic_ntf_dl, "开始下载",
				System.currentTimeMillis());
		// The notification is an ongoing event with the custom ntf_update layout;
		// refreshNotification fills in its percent and progress bar later.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.ntf_update);// 使用自定义的通知布局
		mNotification.contentView.setTextViewText(R.id.name, "正在下载...");
		mNotificationManager.notify(NTF_ID, mNotification);
	}

	public void refreshNotification() {
		// The percent is progress*100/length; for example, 2,500,000 of 10,000,000 bytes gives 25.
		// The step is skipped while the length is not yet positive, which avoids dividing by zero.
		if (mDownloadInfo.getFileLength() > 0) {
			mNotification.contentView.setTextViewText(R.id.tv_progress, ""
					+ (int) (mDownloadInfo.getProgress() * 100 / mDownloadInfo.getFileLength()) + "%");
			mNotification.contentView.setProgressBar(R.id.progressbar, 100,
					(int) (mDownloadInfo.getProgress() * 100 / mDownloadInfo.getFileLength()),
					false);
			mNotificationManager.notify(NTF_ID, mNotification);
		}
		// On failure the notification is removed and a toast is shown, but the activity stays
		// open; on success it is removed, the installer opens, and the activity finishes.
		switch (mDownloadInfo.getState()) {
			case FAILURE:
				mNotificationManager.cancel(NTF_ID);
				ToastUtil.show(this, "下载失败");
				break;
			case SUCCESS:
				mNotificationManager.cancel(NTF_ID);
				Uri uri = Uri.fromFile(new File(Util.getFilePath(this, mUpdateDLUrl)));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			default:
				break;
		}
	}

	public void refreshHint() {
		// The same percent formula drives the dialog's progress bar, whose max is set to 100 on
		// each update.
		if (mDownloadInfo.getFileLength() > 0) {
			ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progressbar);
			pb.setMax(100);
			pb.setProgress((int) (mDownloadInfo.getProgress() * 100 / mDownloadInfo.getFileLength()));
		}
		switch (mDownloadInfo.getState()) {
			// Unlike the notification path, a failed forced download also finishes the activity
			// after the toast.
			case FAILURE:
				dialog.dismiss();
				ToastUtil.show(this, "下载失败");
				finish();
				break;
			case SUCCESS:
				dialog.dismiss();
				Uri uri = Uri.fromFile(new File(Util.getFilePath(this, mUpdateDLUrl)));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	// 双击退出
	private static Boolean isExit = false;

	/**
	 * The first back press sets the static flag, shows a toast, and schedules a Timer to clear the
	 * flag after 1500 ms. A second press while the flag is set finishes the activity. For example,
	 * presses at 0 ms and 1000 ms exit, while presses at 0 ms and 2000 ms just arm the flag again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			ToastUtil.show(this, "再按一次退出程序");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 1500); // 如果1.5秒内没有按下返回键，则取消退出
		} else {
			finish();
		}
	}
}
