/*
 * Shows the user's donation records as a paged list with pull-to-refresh and load-more. Every
 * request puts userId, pageNo and pageSize into a map, encrypts it into one "param" field and
 * posts it to the giving-list URL. Each network callback only sends a message code to the shared
 * handler, which parses the response and changes the shared record list and adapter in one place.
 * A broadcast receiver is registered when the view is first built, and it reloads page 1 whenever
 * the exchange-treasure action arrives. The receiver is unregistered in onDestroy.
 */
package com.op.one.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.op.one.R;
import com.op.one.adapter.DonationRecordsAdapter;
import com.op.one.entity.DonationInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.DonationHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 捐献记录
 *
 */
public class DonationRecordsFragment extends Fragment{
	private View rootView;
	private PullToRefreshLayout refreshLayout;
	private PullableListView donationRecordsLv;
	private DonationRecordsAdapter adapter;
	private List<DonationInfo> donationInfos = new ArrayList<DonationInfo>();
	/**
	 * Last page asked for, counted from 1. Load-more raises it before sending, and a failed
	 * load-more lowers it again.
	 */
	private int pageNo = 1;
	private static final int pageSize = 20;
	/**
	 * Read once when the fragment is constructed, so every later request sends this same user id.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration happens only the first time the view is built, so this single unregister
		// matches it.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once, so coming back to the fragment does not register the
		// receiver again or send another first request. initView must run before initViewData and
		// initEvent, because both use the views it finds.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_donation_records, null);
			initData();
			initView();
			initViewData();
			initEvent();
		}
		// A reused view may still be attached to its old container, and a view can have only one
		// parent, so it is removed before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void initData(){
		IntentFilter toHeadfilter = new IntentFilter();
		toHeadfilter.addAction("com.op.one.BROADCAST_EXCHANGE_TREASURE");
		getActivity().registerReceiver(receiver, toHeadfilter);
	}
	
	private void initView(){
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refreshLayout);
		donationRecordsLv = (PullableListView) rootView
				.findViewById(R.id.donationRecordsLv);
	}
	
	/**
	 * The first load uses the GET message codes, so on success the list is replaced without
	 * touching the refresh layout, since no pull gesture is in progress.
	 */
	private void initViewData(){
		adapter = new DonationRecordsAdapter(getActivity(), donationInfos);
		donationRecordsLv.setAdapter(adapter);
		Map<String, String> paramMap = new HashMap<String, String>();
		Map<String, String> postParams = new HashMap<String, String>();
		paramMap.put("userId", String.valueOf(userInfo.getUserId()));
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", String.valueOf(pageSize));
		postParams.put("param", Util.getEncryptStr(paramMap));
		HttpUtil.post(Urls.givingList(), postParams,
				new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(
								GET_DONATION_RECORDS_SUCCESS, jsonObject));
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						handler.sendMessage(handler.obtainMessage(
								GET_DONATION_RECORDS_FAIL, error_msg));
					}
				});
	}
	
	private void initEvent(){
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always goes back to page 1, and its success handler replaces the whole
				// list.
				pageNo = 1;
				Map<String, String> paramMap = new HashMap<String, String>();
				Map<String, String> postParams = new HashMap<String, String>();
				paramMap.put("userId", String.valueOf(userInfo.getUserId()));
				paramMap.put("pageNo", String.valueOf(pageNo));
				paramMap.put("pageSize", String.valueOf(pageSize));
				postParams.put("param", Util.getEncryptStr(paramMap));
				HttpUtil.post(Urls.givingList(), postParams,
						new HttpUtil.RequestNotify() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DONATION_RECORDS_SUCCESS, jsonObject));
							}

							@Override
							public void onFailure(int statusCode, String error_msg) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DONATION_RECORDS_FAIL, error_msg));
							}
						});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// only request the next page when the current pages are full
				if(donationInfos.size() > pageNo*pageSize-1){
					pageNo++;
					Map<String, String> paramMap = new HashMap<String, String>();
					Map<String, String> postParams = new HashMap<String, String>();
					paramMap.put("userId", String.valueOf(userInfo.getUserId()));
					paramMap.put("pageNo", String.valueOf(pageNo));
					paramMap.put("pageSize", String.valueOf(pageSize));
					postParams.put("param", Util.getEncryptStr(paramMap));
					HttpUtil.post(Urls.givingList(), postParams,
							new HttpUtil.RequestNotify() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									handler.sendMessage(handler.obtainMessage(
											LOAD_DONATION_RECORDS_SUCCESS, jsonObject));
								}

								@Override
								public void onFailure(int statusCode, String error_msg) {
									handler.sendMessage(handler.obtainMessage(
											LOAD_DONATION_RECORDS_FAIL, error_msg));
								}
							});
				} else {
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
	}
	
	/**
	 * Each kind of request has its own success and failure codes: the initial load,
	 * pull-to-refresh and load-more. The broadcast reload reuses the refresh codes.
	 */
	private static final int GET_DONATION_RECORDS_SUCCESS = 1;
	private static final int GET_DONATION_RECORDS_FAIL = 2;
	private static final int REFRESH_DONATION_RECORDS_SUCCESS = 3;
	private static final int REFRESH_DONATION_RECORDS_FAIL = 4;
	private static final int LOAD_DONATION_RECORDS_SUCCESS = 5;
	private static final int LOAD_DONATION_RECORDS_FAIL = 6;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DONATION_RECORDS_SUCCESS:{
				// DonationHandler parses the response object into DonationInfo items.
				DonationHandler donationHandler = new DonationHandler((JSONObject)msg.obj);
				donationInfos.clear();
				donationInfos.addAll(donationHandler.getDonationInfos());
				adapter.notifyDataSetChanged();
			}break;
			// The broadcast reload also arrives here, so refreshFinish is called even when no pull
			// gesture started it.
			case REFRESH_DONATION_RECORDS_SUCCESS:{
				DonationHandler donationHandler = new DonationHandler((JSONObject)msg.obj);
				donationInfos.clear();
				donationInfos.addAll(donationHandler.getDonationInfos());
				refreshLayout.refreshFinish(0);
				adapter.notifyDataSetChanged();
			}break;
			case GET_DONATION_RECORDS_FAIL:
				ToastUtil.show(getActivity(), msg.obj.toString());
				break;
			case REFRESH_DONATION_RECORDS_FAIL:
				refreshLayout.refreshFinish(2);
				ToastUtil.show(getActivity(), msg.obj.toString());
				break;
			// Load-more appends to the list instead of replacing it, so records already on screen
			// keep their positions.
			case LOAD_DONATION_RECORDS_SUCCESS:{
				DonationHandler donationHandler = new DonationHandler((JSONObject)msg.obj);
				donationInfos.addAll(donationHandler.getDonationInfos());
				refreshLayout.loadmoreFinish(0);
				adapter.notifyDataSetChanged();
			}break;
			case LOAD_DONATION_RECORDS_FAIL:
				// Rolls the page number back so the next load-more asks for the same page again.
				pageNo--;
				refreshLayout.loadmoreFinish(2);
				ToastUtil.show(getActivity(), msg.obj.toString());
				break;
			}
		};
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Resets to page 1 and sends the result through the refresh codes, so the list is
			// replaced with fresh first-page data.
			if (intent.getAction().equals("com.op.one.BROADCAST_EXCHANGE_TREASURE")) {
				pageNo = 1;
				Map<String, String> paramMap = new HashMap<String, String>();
				Map<String, String> postParams = new HashMap<String, String>();
				paramMap.put("userId", String.valueOf(userInfo.getUserId()));
				paramMap.put("pageNo", String.valueOf(pageNo));
				paramMap.put("pageSize", String.valueOf(pageSize));
				postParams.put("param", Util.getEncryptStr(paramMap));
				HttpUtil.post(Urls.givingList(), postParams,
						new HttpUtil.RequestNotify() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DONATION_RECORDS_SUCCESS, jsonObject));
							}

							@Override
							public void onFailure(int statusCode, String error_msg) {
								handler.sendMessage(handler.obtainMessage(
										REFRESH_DONATION_RECORDS_FAIL, error_msg));
							}
						});
			}
		}
	};
}
