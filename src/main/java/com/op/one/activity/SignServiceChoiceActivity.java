/*
 * Lets the user pick one of their sign-in services and returns it to the calling activity. On
 * start, the list is fetched once with the stored user's id as "customerId". The result is kept in
 * a full list and copied into a filtered list, and the filtered list is the one the adapter
 * displays. Search filters that full list locally after a one-second pause in typing. Tapping an
 * item puts it in the result intent under "signServiceInfo" with RESULT_OK and closes the screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.SignServiceChoiceAdapter;
import com.op.one.entity.SignServiceInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.SignServiceHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.SPUtil;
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
 * 选择签到服务
 */
public class SignServiceChoiceActivity extends FActivity implements OnClickListener{
	private static final int GET_SIGN_SERVICE_SUCCESS=1;
	private static final int GET_SIGN_SERVICE_FAIL=2;
	private static final int SEARCH=3;
	private ImageButton backIb;
	private EditText searchEt;
	private PullToRefreshLayout refreshLayout;
	private PullableListView mySignServiceLv;
	private SignServiceChoiceAdapter adapter;
	/**
	 * Every service returned by the server; used as the source for each local filter.
	 */
	private List<SignServiceInfo> signServiceInfos=new ArrayList<SignServiceInfo>();
	/**
	 * The subset currently displayed. Click positions index into this list, not into
	 * signServiceInfos.
	 */
	private List<SignServiceInfo> searchSignServiceInfos=new ArrayList<SignServiceInfo>();
	/**
	 * Latest search text, saved in afterTextChanged and read when the SEARCH message runs.
	 */
	private String keywords="";
	/**
	 * Read once when the activity is constructed. Its user id is the only identifying field in the
	 * list request.
	 */
	private UserInfo userInfo=SPUtil.instance().getUserInfo();
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sign_service_choice);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

	@TargetApi(19)  
	@Override
	protected void initSystemBar() {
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
		
	}

	@Override
	protected void initView() {
        backIb=(ImageButton)findViewById(R.id.backIb);
        searchEt=(EditText)findViewById(R.id.searchEt);
        refreshLayout=(PullToRefreshLayout)findViewById(R.id.refreshLayout);
        mySignServiceLv=(PullableListView)findViewById(R.id.mySignServiceLv);
	}

	@Override
	protected void initViewData() {
		// The adapter is bound to the filtered list, so every filter result shows up after
		// notifyDataSetChanged without creating a new adapter.
		adapter=new SignServiceChoiceAdapter(this, searchSignServiceInfos);
		mySignServiceLv.setAdapter(adapter);
		Map<String, String> params = new HashMap();
		Map<String, String> encryptParams = new HashMap();
		params.put("customerId", String.valueOf(userInfo.getUserId()));
		// Keywords are always sent empty. Narrowing by text happens only locally, in the SEARCH
		// case.
		params.put("keywords", "");
		encryptParams.put("param",Util.getEncryptStr(params));
		HttpUtil.post(Urls.signEventList(), encryptParams, new RequestNotify() {
			@Override
			public void onSuccess(final JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_SIGN_SERVICE_SUCCESS, jsonObject));
			}
			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_SIGN_SERVICE_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Neither gesture sends a request. Both close right away with code 0, so pulling
				// never reloads the list.
				pullToRefreshLayout.refreshFinish(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		mySignServiceLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent intent=new Intent();
				// Reads from the displayed filtered list, so the position matches what the user
				// tapped even while a filter is active.
				intent.putExtra("signServiceInfo", searchSignServiceInfos.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable paramEditable) {
				// Together with onTextChanged this delays the search. Each change removes any
				// pending SEARCH, and after the change a new one is scheduled 1000 ms later, so
				// only a pause of one second runs the filter.
				keywords=searchEt.getText().toString();
				handler.sendEmptyMessageDelayed(SEARCH, 1000);
			}
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence,int paramInt1, int paramInt2, int paramInt3) {}
			@Override
			public void onTextChanged(CharSequence paramCharSequence,int paramInt1, int paramInt2, int paramInt3){
				if(handler.hasMessages(SEARCH)){
					handler.removeMessages(SEARCH);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v==backIb){
			finish();
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SIGN_SERVICE_SUCCESS:
				SignServiceHandler signServiceHandler=new SignServiceHandler((JSONObject)msg.obj);
				signServiceInfos.clear();
				signServiceInfos.addAll(signServiceHandler.getSignServiceInfos());
				// Fills the displayed list with the full result, so with no keywords all services
				// are shown.
				searchSignServiceInfos.addAll(signServiceInfos);
				adapter.notifyDataSetChanged();
				break;
			case GET_SIGN_SERVICE_FAIL:
				ToastUtil.show(SignServiceChoiceActivity.this, msg.obj.toString());
				break;
			case SEARCH:
				searchSignServiceInfos.clear();
				// Empty text restores the full list. Otherwise each service whose name contains
				// the text is kept. String.contains is case-sensitive, so "Meet" matches "Meeting
				// A" but not "meeting a".
				if(keywords.equals("")){
					searchSignServiceInfos.addAll(signServiceInfos);
					adapter.notifyDataSetChanged();
				}else{
					for(SignServiceInfo s:signServiceInfos){
						if(s.getSignName().contains(keywords)){
							searchSignServiceInfos.add(s);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;	
			default:
				break;
			}
		}
	};
}
