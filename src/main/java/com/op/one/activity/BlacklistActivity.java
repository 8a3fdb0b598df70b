/*
 * Lists the users on the current user's blacklist, with masterId read from SPUtil, and lets each
 * one be removed after a confirmation dialog. getData runs on start and after a removal,
 * refreshData on pull-down and loadMoreDate on pull-up. All three post the same paged request to
 * Urls.getBlackListUrl() and differ only in pageNo and in the what code their callbacks send to
 * mHandler. mHandler parses replies with FansListHandler, replaces or extends mFansInfos, switches
 * between the list and the empty view, and closes gestures. A removal posts to
 * Urls.getDelBlackListUrl() and, on success, reloads page 1.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.BlackListAdapter;
import com.op.one.adapter.ImgTextAdapter;
import com.op.one.entity.FansInfo;
import com.op.one.handler.FansListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 黑名单列表页面
 */

public class BlacklistActivity extends FActivity implements View.OnClickListener {

	/** 返回 **/
	private ImageButton mBack;

	/** 标题 **/
	private TextView mTitle;

	/** 人物屏蔽列表 **/
	private PullableListView mListView;

	/** 下拉刷新框架 **/
	private PullToRefreshLayout mPullToRefreshLayout;

	/** 黑名单列表适配器 **/
	private BlackListAdapter mAdapter;

	/** 无人物 **/
	private LinearLayout mNoneLl;
	/**
	 * Empty-state label; its text is set in initView because the layout is shared.
	 */
	private TextView mNoneTv;

	/** 分页页号 **/
	private int pageNo = 1;
	/**
	 * Rows per page, used in requests and in the load-more test.
	 */
	private static final int pageSize = 20;

	/** 人物列表 **/
	private List<FansInfo> mFansInfos = new ArrayList<FansInfo>();

	/** 加载下一页 获取黑名单列表 成功 **/
	private static final int LOAD_DATA_SUCCESS = 1;
	/** 加载下一页 获取黑名单列表 失败 **/
	private static final int LOAD_DATA_FAIL = 2;
	/** 刷新 获取黑名单列表 成功 **/
	private static final int REFRESH_DATA_SUCCESS = 3;
	/** 刷新 获取黑名单列表 失败 **/
	private static final int REFRESH_DATA_FAIL = 4;
	/** 获取黑名单列表 成功 **/
	private static final int GET_DATA_SUCCESS = 5;
	/** 获取黑名单列表 失败 **/
	private static final int GET_DATA_FAIL = 6;
	/** 从黑名单中移除 成功 **/
	private static final int DELETE_SUCCESS = 7;
	/** 从黑名单中移除 失败 **/
	private static final int DELETE_FAIL = 8;

	/**
	 * Built on the activity's creating thread, so list, adapter and view changes run there;
	 * msg.obj is the reply JSONObject on success and the error String on failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One parser variable, assigned anew in each success branch.
			FansListHandler mFansListHandler;

			switch (msg.what) {
			case LOAD_DATA_SUCCESS:

				mFansListHandler = new FansListHandler((JSONObject) msg.obj);
				// Only a non-empty page is appended, but load-more still ends with code 0 either
				// way.
				if (Util.isNotEmpty(mFansListHandler.getFansInfos())) {
					mFansInfos.addAll(mFansListHandler.getFansInfos());
				}
				mPullToRefreshLayout.loadmoreFinish(0);
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD_DATA_FAIL:
				// Rolls back the pageNo++ from loadMoreDate, but never below 1.
				if (pageNo > 1) {
					pageNo--;
				}
				mPullToRefreshLayout.loadmoreFinish(2);
				ToastUtil.show(BlacklistActivity.this, msg.obj.toString());
				break;

			case REFRESH_DATA_SUCCESS:

				mFansListHandler = new FansListHandler((JSONObject) msg.obj);
				// Cleared before the check, so an empty reply leaves mFansInfos empty and shows
				// mNoneLl in place of the pull-to-refresh layout.
				mFansInfos.clear();
				if (Util.isNotEmpty(mFansListHandler.getFansInfos())) {
					mFansInfos.addAll(mFansListHandler.getFansInfos());
					mNoneLl.setVisibility(View.GONE);
					mPullToRefreshLayout.setVisibility(View.VISIBLE);
				} else {
					mNoneLl.setVisibility(View.VISIBLE);
					mPullToRefreshLayout.setVisibility(View.GONE);
				}
				mPullToRefreshLayout.refreshFinish(0);
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_DATA_FAIL:
				mPullToRefreshLayout.refreshFinish(2);
				ToastUtil.show(BlacklistActivity.this, msg.obj.toString());
				break;

			// Same as the refresh case without refreshFinish, because getData runs with no gesture
			// in progress.
			case GET_DATA_SUCCESS:
				mFansListHandler = new FansListHandler((JSONObject) msg.obj);
				mFansInfos.clear();
				if (Util.isNotEmpty(mFansListHandler.getFansInfos())) {
					mFansInfos.addAll(mFansListHandler.getFansInfos());
					mNoneLl.setVisibility(View.GONE);
					mPullToRefreshLayout.setVisibility(View.VISIBLE);
				} else {
					mNoneLl.setVisibility(View.VISIBLE);
					mPullToRefreshLayout.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case GET_DATA_FAIL:
				ToastUtil.show(BlacklistActivity.this, msg.obj.toString());
				break;

			case DELETE_SUCCESS:
				// Hides the dialog shown by deleteFansInfoFromBlackList, then reloads from page 1
				// so the removed user disappears; pages beyond the first that were already loaded
				// are dropped.
				hideProgressDialog();
				getData();
				break;
			case DELETE_FAIL:
				hideProgressDialog();
				ToastUtil.show(BlacklistActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared list layout; the title and empty-state text are filled in by code.
		setContentView(R.layout.aty_common_list);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initSystemBar() {

		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
					this);
			systemBarTintManager.setStatusBarTintEnabled(true);
			systemBarTintManager.setTintColor(getResources().getColor(
					R.color.tab_head_color));
		}
	}

	/**
	 * Reads nothing up front; the user id is taken from SPUtil on each request.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		mBack = (ImageButton) findViewById(R.id.tab_head_back);
		mTitle = (TextView) findViewById(R.id.tab_head_title);
		mListView = (PullableListView) findViewById(R.id.listview);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mNoneLl = (LinearLayout) findViewById(R.id.ll_none);
		mNoneTv = (TextView) findViewById(R.id.none_name);

		mNoneTv.setText("暂无黑名单成员");
	}

	@Override
	protected void initViewData() {
		mTitle.setText("黑名单");
		// The adapter's delete callback passes a row position. The user id is read from mFansInfos
		// only when the dialog is confirmed, and is turned into a String with + "".
		mAdapter = new BlackListAdapter(this, mFansInfos,
				new ImgTextAdapter.OnDeleteListener() {

					@Override
					public void delete(final int position) {
						FDialog.showhint(BlacklistActivity.this, "是否从黑名单中移除",
								false, new FDialog.OnHintListener() {
									@Override
									public void confirm() {
										deleteFansInfoFromBlackList(mFansInfos
												.get(position).getUserId() + "");
									}
								});

					}

				});
		mListView.setAdapter(mAdapter);

		// First load, sent after the adapter is attached so the reply has a list to fill.
		getData();

	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(this);

		mPullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						refreshData();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						loadMoreDate();
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v == mBack) {
			finish();
		}
	}

	/**
	 * 从黑名单中移除
	 * */
	public void deleteFansInfoFromBlackList(String userId) {
		// The progress dialog stays up until mHandler hides it in either DELETE branch.
		showProgressDialog("正在从黑名单中移除");
		Map<String, String> map = new HashMap<String, String>();
		map.put("masterId", SPUtil.instance().getUserId());
		map.put("blackId", userId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(map));

		HttpUtil.post(Urls.getDelBlackListUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(
								DELETE_SUCCESS, obj));
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtils.e("code:" + code + ", msg:" + msg);
						mHandler.sendMessage(mHandler
								.obtainMessage(DELETE_FAIL, msg));
					}
				});
	}

	/**
	 * 获取黑名单列表
	 */
	public void getData() {
		// Resets the cursor so a later load-more continues from page 2; the page is sent as the
		// literal "1".
		pageNo = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("masterId", SPUtil.instance().getUserId());
		map.put("pageNo", "1");
		map.put("pageSize", pageSize + "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getBlackListUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(
								GET_DATA_SUCCESS, obj));
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtils.e("code:" + code + ", msg:" + msg);
						mHandler.sendMessage(mHandler.obtainMessage(
								GET_DATA_FAIL, msg));
					}
				});
	}

	/**
	 * 刷新
	 */
	public void refreshData() {
		// Same request body as getData; the REFRESH codes also make the Handler finish the
		// pull-down.
		pageNo = 1;

		Map<String, String> map = new HashMap<String, String>();
		map.put("masterId", SPUtil.instance().getUserId());
		map.put("pageNo", "1");
		map.put("pageSize", pageSize + "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getBlackListUrl(), params,
				new HttpUtil.RequestNotify() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendMessage(mHandler.obtainMessage(
								REFRESH_DATA_SUCCESS, obj));
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtils.e("code:" + code + ", msg:" + msg);
						mHandler.sendMessage(mHandler.obtainMessage(
								REFRESH_DATA_FAIL, msg));
					}
				});
	}

	/**
	 * 上拉加载下一页
	 */
	protected void loadMoreDate() {

		// Same test as the comment screen: size must reach pageNo * pageSize. After two full
		// pages, 40 rows lead to a request for page 3, while 35 rows close the gesture with code
		// 1.
		if (mFansInfos.size() > pageNo * pageSize - 1) {
			pageNo++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("masterId", SPUtil.instance().getUserId());
			map.put("pageNo", pageNo + "");
			map.put("pageSize", pageSize + "");
			Map<String, String> params = new HashMap<String, String>();
			params.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getBlackListUrl(), params,
					new HttpUtil.RequestNotify() {

						@Override
						public void onSuccess(JSONObject obj) {
							mHandler.sendMessage(mHandler.obtainMessage(
									LOAD_DATA_SUCCESS, obj));
						}

						@Override
						public void onFailure(int code, String msg) {
							LogUtils.e("code:" + code + ", msg:" + msg);
							mHandler.sendMessage(mHandler.obtainMessage(
									LOAD_DATA_FAIL, msg));
						}
					});
		} else {
			mPullToRefreshLayout.loadmoreFinish(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
