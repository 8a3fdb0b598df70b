/*
 * Settings screen that shows the app version, can download and install an update, opens About and
 * Feedback, and logs out. The update state comes from UpdateInfo stored in SPUtil. An update is
 * offered only when it has a URL and Util.compareVersion ranks its version above the installed
 * one. The download runs through HttpUtil and DownloadManager. Its progress reaches
 * refreshNotification through DownloadRequestCallBack, which redraws an ongoing notification and
 * opens the package installer once the file is complete. On destroy, a logged-out state causes the
 * push alias to be removed, and the download notification is cancelled.
 */
package com.op.one.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.download.DownloadInfo;
import com.op.one.download.DownloadManager;
import com.op.one.entity.UpdateInfo;
import com.op.one.entity.UserInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.umeng.message.PushAgent;

import java.io.File;

public class SettingActivity extends FActivity implements
		View.OnClickListener {
	private ImageButton mBack;
	private TextView mTitle;
	private ImageView mReadPoint;
	private TextView mVersion;
	private LinearLayout mVersinLl;
	private LinearLayout mAboutLl;
	private LinearLayout mFeedBackLl;
	private Button mExit;
	private DownloadInfo mDownloadInfo;
	/**
	 * Read once when the activity is constructed; onDestroy uses this id to remove the push alias.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	private UpdateInfo updateInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_setting);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	protected void initData() {
		// The manager must exist before onDestroy or any download notification uses it, so it is
		// fetched first, in initData.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void initView() {
		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mReadPoint = (ImageView) findViewById(R.id.version_red_point);
		mTitle = (TextView) findViewById(R.id.tab_head_title);
		mVersion = (TextView) findViewById(R.id.tv_version);
		mVersinLl = (LinearLayout) findViewById(R.id.ll_version);
		mAboutLl = (LinearLayout) findViewById(R.id.ll_about);
		mFeedBackLl = (LinearLayout) findViewById(R.id.ll_feedback);
		mExit = (Button) findViewById(R.id.btn_exit);

	}

	@Override
	protected void initViewData() {
		mTitle.setText("设置");
		updateInfo = SPUtil.instance().getUpdateInfo();
		// The red dot and the "v"-prefixed new version appear only when an update is offered;
		// otherwise the installed version is shown without a prefix.
		if (Util.isNotEmpty(updateInfo.getUrl()) && Util.compareVersion(updateInfo.getVersion(), Util.getAPKVersion(this)) > 0) {
			mVersion.setText("v"+updateInfo.getVersion());
			mReadPoint.setVisibility(View.VISIBLE);
		}else {
			mReadPoint.setVisibility(View.GONE);
			mVersion.setText(Util.getAPKVersion(this));
		}

	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(this);
		mVersinLl.setOnClickListener(this);
		mAboutLl.setOnClickListener(this);
		mFeedBackLl.setOnClickListener(this);
		mExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mVersinLl) {
			// The same test as in initViewData, so a click offers the update exactly when the red
			// dot is shown.
			if (Util.isNotEmpty(updateInfo.getUrl()) && Util.compareVersion(updateInfo.getVersion(), Util.getAPKVersion(this)) > 0) {
				FDialog.showhint(SettingActivity.this,"确定更新到版本",false, new FDialog.OnHintListener() {
					
					@Override
					public void confirm() {
						// The download starts only after the user confirms the dialog.
						downloadUpdateApk();
					}
				});
			}else {
				ToastUtil.show(SettingActivity.this, "已是最新版本");
			}
			
		} else if (v == mAboutLl) {
			startActivity(new Intent(SettingActivity.this,
					AboutUsActivity.class));
		} else if (v == mFeedBackLl) {
			startActivity(new Intent(SettingActivity.this,
					FeedBackActivity.class));
		} else if (v == mExit) {
			// An empty login type marks the user as logged out; onDestroy checks for it to remove
			// the push alias. This screen is not finished here.
			SPUtil.instance().setLoginType("");
			startActivity(new Intent(SettingActivity.this, LoginActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// 用户已退出登录时, 在后台线程中移除推送别名; 仍登录时别名留着, 推送照常到达
		if (SPUtil.instance().getLoginType().equals("")) {
			// The alias removal runs on its own thread, and any exception it throws is swallowed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 移除友盟的别名
						PushAgent.getInstance(SettingActivity.this).removeAlias(String.valueOf(userInfo.getUserId()), "ONEDOO");
					} catch (Exception e) {
					}
				}
			}).start();
		}
		super.onDestroy();
		// Cancelling also removes an update notification still in progress; cancelling an id that
		// was never posted does nothing.
		mNotificationManager.cancel(NTF_ID);
	};

	/**
	 * Every post, update and cancel of the download notification uses this same id, so there is
	 * never more than one.
	 */
	private static final int NTF_ID = 1;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	private void downloadUpdateApk(){
		// The download info is stored in mDownloadInfo whether or not it is empty, and
		// refreshNotification reads it later.
		if (Util.isNotEmpty(mDownloadInfo = HttpUtil.download(getApplicationContext(), updateInfo.getUrl()))) {
			// If the file was already fully downloaded, the installer opens at once and no
			// notification is shown.
			if (HttpHandler.State.SUCCESS == this.mDownloadInfo.getState()) {
				Uri uri = Uri.fromFile(new File(Util.getFilePath(SettingActivity.this, updateInfo.getUrl())));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			}else {
				HttpHandler<File> handler = mDownloadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
	                if (callBack instanceof DownloadManager.ManagerCallBack) {
	                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
	                    // The progress callback is attached only when none is set, so an existing
	                    // base callback is left in place.
	                    if (managerCallBack.getBaseCallBack() == null) {
	                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
	                    }
	                }
				}
				initNotification();
			}
		}
	}
	
	private void initNotification() {
		mNotification = new Notification(R.drawable.ic_launcher, "开始下载", System.currentTimeMillis());
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away; it is cancelled on
		// failure, on success or in onDestroy.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.contentView = new RemoteViews(getPackageName(),R.layout.ntf_update);
		mNotification.contentView.setTextViewText(R.id.name, "正在下载...");
		mNotificationManager.notify(NTF_ID, mNotification);
	}

	public void refreshNotification() {
		// The file-length check avoids dividing by zero before the size is known. For example,
		// progress 512000 of 2048000 gives 512000 * 100 / 2048000 = 25, shown as "25%".
		if (this.mDownloadInfo.getFileLength() > 0) {
			mNotification.contentView.setTextViewText(R.id.tv_progress,new StringBuilder(String.valueOf((int) (this.mDownloadInfo.getProgress() * 100 / this.mDownloadInfo.getFileLength()))).append("%").toString());
			mNotification.contentView.setProgressBar(R.id.progressbar,100, (int) (this.mDownloadInfo.getProgress() * 100 / this.mDownloadInfo.getFileLength()), false);
			mNotificationManager.notify(NTF_ID, mNotification);
		}
		// The state is read from mDownloadInfo, not from callback arguments; states other than
		// failure and success leave the notification as it is.
		switch (this.mDownloadInfo.getState()) {
		case FAILURE:
			mNotificationManager.cancel(NTF_ID);
			ToastUtil.show(SettingActivity.this, "下载失败");
			break;
		case SUCCESS:
			mNotificationManager.cancel(NTF_ID);
			// The installer is pointed at the local path that Util.getFilePath derives from the
			// update URL.
			Uri uri = Uri.fromFile(new File(Util.getFilePath(SettingActivity.this, updateInfo.getUrl())));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * All three callbacks do the same thing, so loading, success and failure are handled in one
	 * place, refreshNotification.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private void refreshListItem() {
			SettingActivity.this.refreshNotification();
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
}
