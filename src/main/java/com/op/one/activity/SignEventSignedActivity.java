/*
 * Shows the sign-in records for one event, identified by the "eventId" intent extra, in a
 * pull-to-refresh list loaded 20 records per page, plus a second list for search results. Every
 * request goes through HttpUtil.post, and its callbacks only post a message to the activity's
 * Handler. The Handler then parses the JSON with SignRecordHandler and updates the list and
 * adapter behind it. The paged list and the search list share nothing except eventId. Typing in
 * the search box hides the paged list and shows the search list, and clearing the box switches
 * back.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.SignEventSignedAdapter;
import com.op.one.entity.SignRecordInfo;
import com.op.one.handler.SignRecordHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签到记录页
 */
public class SignEventSignedActivity extends FActivity implements OnClickListener {
	/**
	 * Handler message codes. Each request posts a SUCCESS or FAIL code, with the JSON response or
	 * the error text as obj. SEARCH_SIGN_RECORD_LIST is only the delayed trigger that sends the
	 * search request.
	 */
	private static final int GET_SIGN_RECORD_LIST_SUCCESS=1;
    private static final int GET_SIGN_RECORD_LIST_FAIL=2;
    private static final int REFRESH_SIGN_RECORD_LIST_SUCCESS=3;
    private static final int REFRESH_SIGN_RECORD_LIST_FAIL=4;
    private static final int LOAD_SIGN_RECORD_LIST_SUCCESS=5;
    private static final int LOAD_SIGN_RECORD_LIST_FAIL=6;
    private static final int SEARCH_SIGN_RECORD_LIST=7;
    private static final int SEARCH_SIGN_RECORD_LIST_SUCCESS=8;
    private static final int SEARCH_SIGN_RECORD_LIST_FAIL=9;
	private ImageButton backIb;
	private EditText searchEt;
	private PullToRefreshLayout refreshLayout;
	private PullableListView eventSignedLv;
	private ListView searchedEventSignedLv;
	private SignEventSignedAdapter adapter;
	/**
	 * Handed to the paged list's adapter at setup. After that it is only cleared and refilled in
	 * place, followed by notifyDataSetChanged, so the adapter keeps seeing the same list object.
	 */
	private List<SignRecordInfo> signRecordInfos=new ArrayList();
	private SignEventSignedAdapter searchedAdapter;
	/**
	 * Same arrangement as signRecordInfos, but for the search result list. The search handler
	 * replaces its contents, and clearing the search box empties it.
	 */
	private List<SignRecordInfo> searchedSignRecordInfos=new ArrayList();
	private String eventId;
	private static final int pageSize=20;
	/**
	 * 1-based number of the last page requested. It goes up by one on load-more, back down on a
	 * failed load-more, and is reset to 1 on refresh.
	 */
	private int pageNo=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_sign_event_signed);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}
	
	@TargetApi(19)  
	@Override
	protected void initSystemBar() {
		// The translucent-status-bar flag only exists from API 19, which matches the
		// @TargetApi(19) annotation, so older devices skip the tinting.
		if (Build.VERSION.SDK_INT > 18)
        {
			Window window = getWindow();
		    window.setFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS, LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    SystemBarTintManager tintManager = new SystemBarTintManager(this); 
		    tintManager.setStatusBarTintEnabled(true);    
		    tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));  
        }
	}

	@Override
	protected void initData() {
		// Sent with every list and search request. If the caller did not supply the extra it is
		// null.
		eventId=getIntent().getStringExtra("eventId");
	}

	@Override
	protected void initView() {
        backIb=(ImageButton)findViewById(R.id.backIb);
        searchEt=(EditText)findViewById(R.id.searchEt);
        refreshLayout=(PullToRefreshLayout)findViewById(R.id.refreshLayout);
        eventSignedLv=(PullableListView)findViewById(R.id.eventSignedLv);
        searchedEventSignedLv=(ListView)findViewById(R.id.searchedEventSignedLv);
	}

	@Override
	protected void initViewData() {
		adapter=new SignEventSignedAdapter(this, signRecordInfos);
		eventSignedLv.setAdapter(adapter);
		// The dialog is closed by hideProgressDialog at the top of handleMessage, so whichever
		// message arrives first closes it.
		showProgressDialog("已签列表");
        searchedAdapter=new SignEventSignedAdapter(this, searchedSignRecordInfos);
        searchedEventSignedLv.setAdapter(searchedAdapter);
        Map<String, String> params = new HashMap();
		Map<String, String> encryptParams = new HashMap();
		params.put("eventId", eventId);
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		// The three fields are combined by Util.getEncryptStr into one "param" value, which is the
		// only field posted. The refresh and load-more requests below build the same shape.
		encryptParams.put("param",Util.getEncryptStr(params));
		// The callbacks touch no views. They forward the result to the handler, so list changes
		// happen in handleMessage on the thread the handler was created on.
		HttpUtil.post(Urls.signRecordList(), encryptParams, new RequestNotify() {
			@Override
			public void onSuccess(final JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_LIST_SUCCESS, jsonObject));
			}
			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_SIGN_RECORD_LIST_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		searchEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
				// Each non-empty edit schedules another SEARCH message 500 ms later. That message
				// reads the box's text when it runs, not the text at the time it was scheduled.
				if(s.length()>0){
					refreshLayout.setVisibility(View.GONE);
					searchedEventSignedLv.setVisibility(View.VISIBLE);
					handler.sendMessageDelayed(handler.obtainMessage(SEARCH_SIGN_RECORD_LIST), 500);
				}else{
					// With the box empty, the paged list comes back and the old search results are
					// dropped, so they do not flash up the next time the user types.
					refreshLayout.setVisibility(View.VISIBLE);
					searchedEventSignedLv.setVisibility(View.GONE);
					searchedSignRecordInfos.clear();
					searchedAdapter.notifyDataSetChanged();
				}
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always asks for page 1, and its success case replaces the whole list
				// rather than appending to it.
				pageNo=1;
				Map<String, String> params = new HashMap();
				Map<String, String> encryptParams = new HashMap();
				params.put("eventId", eventId);
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				encryptParams.put("param",Util.getEncryptStr(params));
				HttpUtil.post(Urls.signRecordList(), encryptParams, new RequestNotify() {
					@Override
					public void onSuccess(final JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_LIST_SUCCESS, jsonObject));
					}
					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_SIGN_RECORD_LIST_FAIL, msg));
					}
				});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Requests the next page only if the last one was full. For example, with pageNo 1
				// and 20 records loaded, 20 > 19, so page 2 is fetched; with 15 records, the
				// layout is finished with code 1 and no request is sent.
				if(signRecordInfos.size()>(pageNo*pageSize-1)){
					pageNo++;
					Map<String, String> params = new HashMap();
					Map<String, String> encryptParams = new HashMap();
					params.put("eventId", eventId);
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));
					encryptParams.put("param",Util.getEncryptStr(params));
					HttpUtil.post(Urls.signRecordList(), encryptParams, new RequestNotify() {
						@Override
						public void onSuccess(final JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_LIST_SUCCESS, jsonObject));
						}
						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_SIGN_RECORD_LIST_FAIL, msg));
						}
					});
				}else{
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v==backIb){
			this.finish();
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including SEARCH and the search results, so the initial
			// dialog cannot stay open whichever request finishes first.
			hideProgressDialog();
			switch (msg.what) {
			case GET_SIGN_RECORD_LIST_SUCCESS:
				SignRecordHandler signRecordHandler=new SignRecordHandler((JSONObject)msg.obj);
				// Clearing before addAll means a second initial response replaces the list instead
				// of duplicating records.
				signRecordInfos.clear();
				signRecordInfos.addAll(signRecordHandler.getSignRecordInfos());
				adapter.notifyDataSetChanged();
				break;
			case GET_SIGN_RECORD_LIST_FAIL:
				ToastUtil.show(SignEventSignedActivity.this, msg.obj.toString());
				break;
			case REFRESH_SIGN_RECORD_LIST_SUCCESS:
				SignRecordHandler signRecordHandler1=new SignRecordHandler((JSONObject)msg.obj);
				signRecordInfos.clear();
				signRecordInfos.addAll(signRecordHandler1.getSignRecordInfos());
				refreshLayout.refreshFinish(0);
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_SIGN_RECORD_LIST_FAIL:
				refreshLayout.refreshFinish(2);
				ToastUtil.show(SignEventSignedActivity.this, msg.obj.toString());
				break;
			case LOAD_SIGN_RECORD_LIST_SUCCESS:
				SignRecordHandler signRecordHandler2=new SignRecordHandler((JSONObject)msg.obj);
				// Load-more appends the new page after the records already shown.
				signRecordInfos.addAll(signRecordHandler2.getSignRecordInfos());
				refreshLayout.loadmoreFinish(0);
				adapter.notifyDataSetChanged();
				break;
			case LOAD_SIGN_RECORD_LIST_FAIL:
				// Undoes the increment made in onLoadMore, so the next load-more asks for the same
				// page again.
				pageNo--;
				refreshLayout.loadmoreFinish(2);
				ToastUtil.show(SignEventSignedActivity.this, msg.obj.toString());
				break;
			case SEARCH_SIGN_RECORD_LIST:
				Map<String, String> params = new HashMap();
				Map<String, String> encryptParams = new HashMap();
				params.put("eventId", eventId);
				// A search sends the trimmed text and no paging fields.
				params.put("searchKey", searchEt.getText().toString().trim());
				encryptParams.put("param",Util.getEncryptStr(params));
				HttpUtil.post(Urls.signRecordSearch(), encryptParams, new RequestNotify() {
					@Override
					public void onSuccess(final JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(SEARCH_SIGN_RECORD_LIST_SUCCESS, jsonObject));
					}
					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(SEARCH_SIGN_RECORD_LIST_FAIL, msg));
					}
				});
				break;
			case SEARCH_SIGN_RECORD_LIST_SUCCESS:
				SignRecordHandler signRecordHandler3=new SignRecordHandler((JSONObject)msg.obj);
				// Each search response replaces the previous results.
				searchedSignRecordInfos.clear();
				searchedSignRecordInfos.addAll(signRecordHandler3.getSignRecordInfos());
				searchedAdapter.notifyDataSetChanged();
				break;
			case SEARCH_SIGN_RECORD_LIST_FAIL:
				ToastUtil.show(SignEventSignedActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}
