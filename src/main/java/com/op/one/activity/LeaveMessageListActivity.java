/*
 * Shows the paged list of messages left for the master whose id arrives as the "masterId" intent
 * extra, loaded from masterQuestionList. If the current user is that master, the input bar stays
 * hidden until a row's reply action picks a question, and sends go to masterQuestionReply.
 * Otherwise the bar is always visible and sends save a new message through masterQuestionSave.
 * Every request callback forwards its outcome to handler. handler rewrites or extends
 * questionInfos, the list the adapter renders, and keeps pageNo in step with pull-to-refresh and
 * load-more.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.LeaveMessageListAdapter;
import com.op.one.entity.QuestionInfo;
import com.op.one.entity.QuestionReplyInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.QuestionHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言列表页
 */
public class LeaveMessageListActivity extends FActivity implements View.OnClickListener {
	private ImageButton backIb;
	private PullToRefreshLayout refreshLayout;
	private PullableListView messageLv;
	private EditText msgEt;
	private Button sendBtn;
	private RelativeLayout msgBarLayout;
	/**
	 * Required intent extra; initViewData calls equals on it, so the screen cannot open without
	 * it.
	 */
	private String masterId;
	/**
	 * Set by the adapter's reply callback to the question being answered; an empty or null value
	 * blocks sending a reply.
	 */
	private String replyQuestionId;
	/**
	 * Shared with the adapter by reference, so it is only cleared and refilled in place, followed
	 * by notifyDataSetChanged; replacing the list object would detach the adapter.
	 */
	private List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
	private LeaveMessageListAdapter adapter;
	/**
	 * One-based index of the last page requested; reset to 1 by refresh and after posting a
	 * message, and raised by load-more.
	 */
	private int pageNo = 1;
	private static final int pageSize = 20;
	
	private static final int GET_MESSAGE_SUCCESS = 1;
	private static final int GET_MESSAHE_FAIL = 2;
	private static final int REFRESH_MESSAGE_SUCCESS = 3;
	private static final int REFRESH_MESSAGE_FAIL = 4;
	private static final int LOAD_MESSAGE_SUCCESS = 5;
	private static final int LOAD_MESSAGE_FAIL = 6;
	private static final int LEAVE_MESSAGE_SUCCESS = 7;
	private static final int LEAVE_MESSAGE_FAIL = 8;
	private static final int REPLY_MESSAGE_SUCCESS = 9;
	private static final int REPLY_MESSAGE_FAIL = 16;
	
	/**
	 * Read once when the activity is constructed; its user id is both the customerId in list
	 * requests and the value compared with masterId to pick the mode.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
				// First load and reload after posting a message: the list is replaced with page 1.
				case GET_MESSAGE_SUCCESS:
					JSONObject json = (JSONObject) msg.obj;
					QuestionHandler questionHandler = new QuestionHandler(json);
					questionInfos.clear();
					questionInfos.addAll(questionHandler.getQuestionInfos());
					adapter.notifyDataSetChanged();
					break;
				case GET_MESSAHE_FAIL:
					ToastUtil.show(LeaveMessageListActivity.this, msg.obj.toString());
					break;
				case REFRESH_MESSAGE_SUCCESS:
					JSONObject json2 = (JSONObject) msg.obj;
					QuestionHandler handler2 = new QuestionHandler(json2);
					questionInfos.clear();
					questionInfos.addAll(handler2.getQuestionInfos());
					// The layout's refresh indicator is closed with 0 on success here and 2 on
					// failure below.
					refreshLayout.refreshFinish(0);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH_MESSAGE_FAIL:
					ToastUtil.show(LeaveMessageListActivity.this, msg.obj.toString());
					refreshLayout.refreshFinish(2);
					break;
				case LOAD_MESSAGE_SUCCESS:
					JSONObject json3 = (JSONObject) msg.obj;
					QuestionHandler handler3 = new QuestionHandler(json3);
					// Load-more appends the next page instead of replacing, so earlier pages stay
					// in view.
					questionInfos.addAll(handler3.getQuestionInfos());
					refreshLayout.loadmoreFinish(0);
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MESSAGE_FAIL:
					ToastUtil.show(LeaveMessageListActivity.this, msg.obj.toString());
					// The page number was raised before the request, so a failed load rolls it
					// back and the next pull retries the same page; for example, a failure on page
					// 3 returns pageNo to 2. It never goes below 1.
					if (pageNo > 1) {
						pageNo --;
					}
					refreshLayout.loadmoreFinish(2);
					break;
				// After a message is saved, the input is cleared and page 1 is fetched again; that
				// response arrives as GET_MESSAGE_SUCCESS and replaces the list, so the new
				// message appears.
				case LEAVE_MESSAGE_SUCCESS:
					msgEt.setText("");
					pageNo = 1;
					Map<String, String> getListMap = new HashMap<String, String>();
					Map<String, String> getListPostMap = new HashMap<String, String>();
					getListMap.put("customerId", String.valueOf(userInfo.getUserId()));
					getListMap.put("masterId", masterId);
					getListMap.put("pageNo", String.valueOf(pageNo));
					getListMap.put("pageSize", String.valueOf(LeaveMessageListActivity.pageSize));
					getListPostMap.put("param", Util.getEncryptStr(getListMap));
					HttpUtil.post(Urls.masterQuestionList(), getListPostMap, new HttpUtil.RequestNotify() {
						
						@Override
						public void onSuccess(JSONObject result) {
							handler.sendMessage(handler.obtainMessage(GET_MESSAGE_SUCCESS, result));
						}
						
						@Override
						public void onFailure(int statusCode, String response) {
							handler.sendMessage(handler.obtainMessage(GET_MESSAHE_FAIL, response));
						}
					});
					break;
				case LEAVE_MESSAGE_FAIL:
					ToastUtil.show(LeaveMessageListActivity.this, msg.obj.toString());
					break;
				// The reply is added locally rather than reloaded: the id comes from the response
				// and the text is read from msgEt, which is why the input is cleared only after
				// this block.
				case REPLY_MESSAGE_SUCCESS:
					try {
						QuestionReplyInfo info = new QuestionReplyInfo();
						JSONObject json4 = (JSONObject) msg.obj;
						info.setId(json4.getString("id"));
						info.setQuestId(replyQuestionId);
						info.setReplyContent(msgEt.getText().toString().trim());
						// Only the first question whose id matches receives the reply; if none
						// matches, the list is unchanged but still redrawn.
						for (QuestionInfo questionInfo : questionInfos) {
							if (questionInfo.getId().equals(info.getQuestId())) {
								questionInfo.getQuestionReplyInfos().add(info);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					msgEt.setText("");
					break;
				case REPLY_MESSAGE_FAIL:
					ToastUtil.show(LeaveMessageListActivity.this, msg.obj.toString());
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * initData must run before initViewData, which needs masterId; initView must run before
	 * initViewData and initEvent, which use the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_leave_message_list);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		if (Build.VERSION.SDK_INT > 18){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
		}
	}

	@Override
	protected void initData() {
		masterId = getIntent().getStringExtra("masterId");
	}

	@Override
	protected void initView() {
		backIb = (ImageButton) findViewById(R.id.backIb);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
		messageLv = (PullableListView) findViewById(R.id.messageLv);
		msgBarLayout = (RelativeLayout) findViewById(R.id.msgBarLayout);
		msgEt = (EditText) findViewById(R.id.msgEt);
		sendBtn = (Button) findViewById(R.id.sendBtn);
	}

	@Override
	protected void initViewData() {
		// The master viewing their own page gets reply mode; anyone else gets message mode.
		if (masterId.equals(String.valueOf(userInfo.getUserId()))){
			msgBarLayout.setVisibility(View.GONE);
			adapter = new LeaveMessageListAdapter(LeaveMessageListActivity.this, questionInfos, true, new LeaveMessageListAdapter.OnMessageReply() {
				
				@Override
				public void reply(String questionId) {
					replyQuestionId = questionId;
					msgBarLayout.setVisibility(View.VISIBLE);
					// The text field is made focusable, focused and given the soft keyboard so the
					// user can type the reply at once.
					msgEt.setFocusable(true);
					msgEt.setFocusableInTouchMode(true);
					msgEt.requestFocus();
					// 显示软键盘
					InputMethodManager inputManager = (InputMethodManager) msgEt.getContext()  
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.showSoftInput(msgEt, 0);
				}
			});
			messageLv.setAdapter(adapter);
			sendBtn.setText("回复");
		} else {
			msgBarLayout.setVisibility(View.VISIBLE);
			// In message mode the reply callback only records the question id; the bar is already
			// visible.
			adapter = new LeaveMessageListAdapter(LeaveMessageListActivity.this, questionInfos, false, new LeaveMessageListAdapter.OnMessageReply() {
				
				@Override
				public void reply(String questionId) {
					replyQuestionId = questionId;
					msgBarLayout.setVisibility(View.VISIBLE);
				}
			});
			messageLv.setAdapter(adapter);
			sendBtn.setText("留言");
		}
		// Initial load of page 1; its result replaces the list through GET_MESSAGE_SUCCESS.
		showProgressDialog("留言");
		Map<String, String> getListMap = new HashMap<String, String>();
		Map<String, String> getListPostMap = new HashMap<String, String>();
		getListMap.put("customerId", String.valueOf(userInfo.getUserId()));
		getListMap.put("masterId", masterId);
		getListMap.put("pageNo", String.valueOf(pageNo));
		getListMap.put("pageSize", String.valueOf(LeaveMessageListActivity.pageSize));
		getListPostMap.put("param", Util.getEncryptStr(getListMap));
		HttpUtil.post(Urls.masterQuestionList(), getListPostMap, new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject result) {
				handler.sendMessage(handler.obtainMessage(GET_MESSAGE_SUCCESS, result));
			}
			
			@Override
			public void onFailure(int statusCode, String response) {
				handler.sendMessage(handler.obtainMessage(GET_MESSAHE_FAIL, response));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from the first page and replaces the whole list on
				// success.
				pageNo = 1;
				Map<String, String> getListMap = new HashMap<String, String>();
				Map<String, String> getListPostMap = new HashMap<String, String>();
				getListMap.put("customerId", String.valueOf(userInfo.getUserId()));
				getListMap.put("masterId", masterId);
				getListMap.put("pageNo", String.valueOf(pageNo));
				getListMap.put("pageSize", String.valueOf(LeaveMessageListActivity.pageSize));
				getListPostMap.put("param", Util.getEncryptStr(getListMap));
				HttpUtil.post(Urls.masterQuestionList(), getListPostMap, new HttpUtil.RequestNotify() {
					
					@Override
					public void onSuccess(JSONObject result) {
						handler.sendMessage(handler.obtainMessage(REFRESH_MESSAGE_SUCCESS, result));
					}
					
					@Override
					public void onFailure(int statusCode, String response) {
						handler.sendMessage(handler.obtainMessage(REFRESH_MESSAGE_FAIL, response));
					}
				});
			}
			
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Another page is requested only if the list holds at least pageNo × pageSize
				// items, meaning the last page came back full. For example, with pageNo 1 and 20
				// items, 20 > 19 and page 2 is fetched; with 15 items no request is made.
				if (questionInfos.size() > pageNo * pageSize - 1) {
					pageNo ++;
					Map<String, String> getListMap = new HashMap<String, String>();
					Map<String, String> getListPostMap = new HashMap<String, String>();
					getListMap.put("customerId", String.valueOf(userInfo.getUserId()));
					getListMap.put("masterId", masterId);
					getListMap.put("pageNo", String.valueOf(pageNo));
					getListMap.put("pageSize", String.valueOf(LeaveMessageListActivity.pageSize));
					getListPostMap.put("param", Util.getEncryptStr(getListMap));
					HttpUtil.post(Urls.masterQuestionList(), getListPostMap, new HttpUtil.RequestNotify() {
						
						@Override
						public void onSuccess(JSONObject result) {
							handler.sendMessage(handler.obtainMessage(LOAD_MESSAGE_SUCCESS, result));
						}
						
						@Override
						public void onFailure(int statusCode, String response) {
							handler.sendMessage(handler.obtainMessage(LOAD_MESSAGE_FAIL, response));
						}
					});
				} else {
					// With no further page, the indicator is closed with 1 and no request is made.
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Shared listener for the back and send buttons, told apart by comparing the view with
		// each field.
		if (view == backIb) {
			finish();
		} else if (view == sendBtn) {
			// Blank or whitespace-only input is rejected before either mode sends anything.
			if (msgEt.getText().toString().trim().equals("")) {
				ToastUtil.show(LeaveMessageListActivity.this, "请输入内容");
			} else {
				if (masterId.equals(String.valueOf(userInfo.getUserId()))) {
					//回复
					if (replyQuestionId == null || replyQuestionId.equals("")){
						ToastUtil.show(LeaveMessageListActivity.this, "请选择留言进行回复");
					} else {
						if (msgEt.getText().toString().trim().equals("")) {
							ToastUtil.show(LeaveMessageListActivity.this, "请输入回复内容");
						} else {
							showProgressDialog("回复");
							Map<String, String> replyMap = new HashMap<String, String>();
							Map<String, String> replyPostMap = new HashMap<String, String>();
							replyMap.put("questId", replyQuestionId);
							replyMap.put("content", msgEt.getText().toString().trim());
							replyPostMap.put("param", Util.getEncryptStr(replyMap));
							HttpUtil.post(Urls.masterQuestionReply(), replyPostMap, new HttpUtil.RequestNotify() {
								
								@Override
								public void onSuccess(JSONObject result) {
									handler.sendMessage(handler.obtainMessage(REPLY_MESSAGE_SUCCESS, result));
								}
								
								@Override
								public void onFailure(int statusCode, String response) {
									handler.sendMessage(handler.obtainMessage(REPLY_MESSAGE_FAIL, response));
								}
							});
						}
					}
				} else {
					// Message mode posts the typed text together with the current user's id and
					// masterId; success triggers the page-1 reload in handler.
					showProgressDialog("留言");
					Map<String, String> leaveMessageMap = new HashMap<String, String>();
					Map<String, String> leaveMessagePostMap = new HashMap<String, String>();
					leaveMessageMap.put("questionId", String.valueOf(userInfo.getUserId()));
					leaveMessageMap.put("replyId", masterId);
					leaveMessageMap.put("content", msgEt.getText().toString().trim());
					leaveMessagePostMap.put("param", Util.getEncryptStr(leaveMessageMap));
					HttpUtil.post(Urls.masterQuestionSave(), leaveMessagePostMap, new HttpUtil.RequestNotify() {
						
						@Override
						public void onSuccess(JSONObject result) {
							handler.sendMessage(handler.obtainMessage(LEAVE_MESSAGE_SUCCESS, result));
						}
						
						@Override
						public void onFailure(int statusCode, String response) {
							handler.sendMessage(handler.obtainMessage(LEAVE_MESSAGE_FAIL, response));
						}
					});
				}
			}
		}
	}
	
}
