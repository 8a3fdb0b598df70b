/*
 * Shows the user's collected activities in a pull-to-refresh list, fetched from the collect-list
 * endpoint 20 at a time. Every network callback posts a Message to the handler, which applies the
 * result to atyInfos, the adapter and the empty view. The first load and each refresh replace the
 * list with page one. Load-more appends the next page and undoes its page step if the request
 * fails. A long press cancels a collection and removes the row once the server confirms it. pageNo
 * and removedCount are shared by these paths to decide whether another page can exist.
 */
package com.op.one.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.adapter.AtyCollectedAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.handler.AtyListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AtyCollectedFragment extends Fragment {
	/**
	 * The message codes come in success and failure pairs for the first load, refresh and
	 * load-more, and each is handled in handleMessage.
	 */
	private static final int GET_SUCCESS = 1;									// 分页获取
	private static final int GET_FAIL = 2;
	private static final int REFRESH_SUCCESS = 3;								// 下拉刷新
	private static final int REFRESH_FAIL = 4;
	private static final int LOAD_SUCCESS = 5;									// 加载更多
	private static final int LOAD_FAIL = 6;
	
	private View rootView;

	private PullToRefreshLayout refreshLayout;
	private PullableListView atyLv;
	private LinearLayout emptyLayout;
	private AtyCollectedAdapter adapter;

	private List<AtyInfo> atyInfos = new ArrayList<AtyInfo>();
	private static final int pageSize = 20;
	/**
	 * This is the 1-based number of the last page requested. It is raised before a load-more
	 * request and lowered again if that request fails.
	 */
	private int pageNo = 1;
	/** Activities uncollected since page 1 came: the server's pages no longer hold them, nor this list. */
	private int removedCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so setup and the first request run once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_aty_collected, null);
			initData();
			initView();
			initViewData();
			initEvent();
		}

		// A kept root view may still be attached to its old container. Detaching it first avoids
		// the exception Android throws when a child that already has a parent is added again.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	private void initData() {}

	private void initView() {
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		atyLv = (PullableListView) rootView.findViewById(R.id.atyLv);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
	}

	private void initViewData() {
		// 获取列表数据
		adapter = new AtyCollectedAdapter(getActivity(), atyInfos);
		atyLv.setAdapter(adapter);
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		params.put("userId", SPUtil.instance().getUserId());
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));	
		// The plain parameters go out only as one encrypted string under the key param.
		encryptParams.put("param", Util.getEncryptStr(params));
		
		HttpUtil.post(Urls.getAtyCollectListUrl(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				handler.sendMessage(handler.obtainMessage(GET_FAIL, strMsg));
			}
		});
	}

	private void initEvent() {
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pageNo = 1;
				// A fresh page one no longer holds any earlier removals, so the count starts over
				// from zero.
				removedCount = 0;
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String> encryptParams = new HashMap<String, String>();
				params.put("userId", SPUtil.instance().getUserId());
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));	
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.getAtyCollectListUrl(), encryptParams, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_SUCCESS, jsonObject));
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_FAIL, strMsg));
					}
				});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载更多操作
				// Only when every page so far came back full; uncollected activities count as still there.
				if (atyInfos.size() + removedCount > pageSize*pageNo-1) {
					// Raised before the reply arrives. LOAD_FAIL steps it back down.
					pageNo = pageNo + 1;
					Map<String, String> params = new HashMap<String, String>();
					Map<String, String> encryptParams = new HashMap<String, String>();
					params.put("userId", SPUtil.instance().getUserId());
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));	
					encryptParams.put("param", Util.getEncryptStr(params));
					
					HttpUtil.post(Urls.getAtyCollectListUrl(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendMessage(handler.obtainMessage(LOAD_FAIL, strMsg));
						}
					});
				} else {
					// 没有更多数据
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
		atyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), AtyDetailActivity.class).putExtra("activityId", atyInfos.get(position).getActivityId()));
			}
		});
		atyLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// 取消收藏
				FDialog.showhint(getActivity(), "确定取消收藏?", false, new FDialog.OnHintListener() {
					@Override
					public void confirm() {
						Map<String, String> params = new HashMap<String, String>();
						Map<String, String> encryptParams = new HashMap<String, String>();
						params.put("userId", SPUtil.instance().getUserId());
						// The id is read here: the entry is later found by it, as a refresh may
						// replace the list before the server answers.
						final String activityId = atyInfos.get(position).getActivityId();
						params.put("activityId", activityId);	
						encryptParams.put("param", Util.getEncryptStr(params));
						
						HttpUtil.post(Urls.getAtyCancelCollectUrl(), encryptParams, new HttpUtil.RequestNotify() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								// The row is removed only once the server has uncollected the activity.
								for (int i = 0; i < atyInfos.size(); i++) {
									// If a refresh has already dropped this activity, no row
									// matches, and neither the list nor removedCount changes.
									if (activityId.equals(atyInfos.get(i).getActivityId())) {
										atyInfos.remove(i);
										removedCount++;
										break;
									}
								}
								adapter.notifyDataSetChanged();
								// This only shows the empty view. A later first load or refresh
								// that returns rows hides it again.
								if (atyInfos.size() <= 0) {
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
							@Override
							public void onFailure(int errorNo, String strMsg) {
								ToastUtil.show(getActivity(), strMsg);
							}
						});
					}
				});
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the fragment.
	 * Every case below changes views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_SUCCESS:
					// 获取数据成功
					JSONObject obj = (JSONObject) msg.obj;
					AtyListHandler atyListHandler = new AtyListHandler(obj);
					// The first load replaces the list instead of appending, so a repeated
					// GET_SUCCESS cannot add duplicate rows.
					atyInfos.clear();
					atyInfos.addAll(atyListHandler.getAtyInfoList());
					adapter.notifyDataSetChanged();
					if (atyInfos.size() > 0) {
						emptyLayout.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
					}
					break;
				case GET_FAIL:
					// 获取数据失败
					ToastUtil.show(getActivity(), msg.obj.toString());
					break;
				case REFRESH_SUCCESS:
					// 下拉刷新成功
					JSONObject obj1 = (JSONObject) msg.obj;
					AtyListHandler atyListHandler1 = new AtyListHandler(obj1);
					atyInfos.clear();
					atyInfos.addAll(atyListHandler1.getAtyInfoList());
					refreshLayout.refreshFinish(0);
					adapter.notifyDataSetChanged();
					if (atyInfos.size() > 0) {
						emptyLayout.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
					}
					break;
				case REFRESH_FAIL:
					// 下拉刷新失败
					refreshLayout.refreshFinish(2);
					ToastUtil.show(getActivity(), msg.obj.toString());
					break;
				case LOAD_SUCCESS:
					// 加载更多成功
					JSONObject obj2 = (JSONObject) msg.obj;
					AtyListHandler atyListHandler2 = new AtyListHandler(obj2);
					// Appended below the rows already shown. The empty view and removedCount are
					// left unchanged.
					atyInfos.addAll(atyListHandler2.getAtyInfoList());
					refreshLayout.loadmoreFinish(0);
					adapter.notifyDataSetChanged();
					break;
				case LOAD_FAIL:
					// 加载更多失败
					if (pageNo > 1) {
						pageNo--;
					}
					refreshLayout.loadmoreFinish(2);
					ToastUtil.show(getActivity(), msg.obj.toString());
					break;
			}
		}
	};
}
