/*
 * Shows a paged list of meditation journey entries fetched from the server, with pull-to-refresh,
 * load-more, item taps that open a detail screen, and a draggable floating button that opens the
 * create screen. onCreate runs setup in a fixed order: system bar, screen size, view lookup,
 * adapter binding with the first request, then listeners. Each request sends pageNo and pageSize
 * through Util.getEncryptStr as a single "param" field. Its callback posts a message to the
 * handler, which updates the shared meditationJourneyInfos list and notifies the adapter. pageNo
 * tracks the last page requested; it is reset on refresh and stepped back when a load fails.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.MeditationJourneyAdapter;
import com.op.one.entity.MeditationJourneyInfo;
import com.op.one.handler.MeditationJourneyHandler;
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
 * 禅记
 * 
 */
public class MeditationJourneyActivity extends FActivity implements View.OnClickListener {

	/**
	 * Each request kind (first load, refresh, load more) has a success and a failure code, and
	 * handleMessage switches on these to decide whether to replace, append or only report.
	 */
	private static final int GET_MEDITATION_JOURNEY_SUCCESS = 1;
	private static final int GET_MEDITATION_JOURNEY_FAIL = 2;
	private static final int REFRESH_MEDITATION_JOURNEY_SUCCESS = 3;
	private static final int REFRESH_MEDITATION_JOURNEY_FAIL = 4;
	private static final int LOAD_MEDITATION_JOURNEY_SUCCESS = 5;
	private static final int LOAD_MEDITATION_JOURNEY_FAIL = 6;
	
	/**
	 * Sent with every request and also used by the load-more check to tell whether the last page
	 * came back full.
	 */
	private static final int pageSize = 20;
	/**
	 * Screen size in pixels, filled by initData, used as the bounds when addIv is dragged.
	 */
	private int screenWidth,screenHeight;
	
	private ImageButton backIb;
	private TextView meditationJourneyWithMeTv;
	private PullToRefreshLayout refreshLayout;
	private PullableListView meditationJourneyLv;
	private MeditationJourneyAdapter adapter;
	private ImageView addIv;
	
	/**
	 * Passed to the adapter and never reassigned; every update mutates it in place with clear or
	 * addAll before notifyDataSetChanged.
	 */
	private List<MeditationJourneyInfo> meditationJourneyInfos = new ArrayList<MeditationJourneyInfo>();
	/**
	 * One-based number of the last page requested.
	 */
	private int pageNo=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_meditation_journey);
		initSystemBar();
		initData();
		initView();
		initViewData();
		initEvent();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void initSystemBar() {
		// Only on API 19 and above, matching the TargetApi annotation: the status bar is made
		// translucent and the tint manager fills it with the header color.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
	}

	@Override
	protected void initData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();  
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	}

	@Override
	protected void initView() {
		backIb = (ImageButton)findViewById(R.id.backIb);
		meditationJourneyWithMeTv = (TextView)findViewById(R.id.meditationJourneyWithMeTv);
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refreshLayout);
		meditationJourneyLv=(PullableListView)findViewById(R.id.meditationJourneyLv);
		addIv = (ImageView)findViewById(R.id.addIv);
	}

	@Override
	protected void initViewData() {
		// The adapter is bound before the request so the success message only has to fill the list
		// and notify.
		adapter = new MeditationJourneyAdapter(this, meditationJourneyInfos);
		meditationJourneyLv.setAdapter(adapter);
		
		// The dialog is hidden at the start of handleMessage, whatever the outcome.
		showProgressDialog("禅记");
		Map<String, String> params = new HashMap<String, String>();  
		Map<String, String> encryptParams = new HashMap<String, String>();  
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		// Only the encrypted string travels, under the key "param".
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_SUCCESS, jsonObject));
			}

			@Override
			public void onFailure(int code, String msg) {
				handler.sendMessage(handler.obtainMessage(GET_MEDITATION_JOURNEY_FAIL, msg));
			}
		});
	}

	@Override
	protected void initEvent() {
		backIb.setOnClickListener(this);
		meditationJourneyWithMeTv.setOnClickListener(this);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
        {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh always restarts at page one, and its success replaces the whole list.
				pageNo=1;
				Map<String, String> params = new HashMap<String, String>();  
				Map<String, String> encryptParams = new HashMap<String, String>();  
				params.put("pageNo", String.valueOf(pageNo));
				params.put("pageSize", String.valueOf(pageSize));
				encryptParams.put("param", Util.getEncryptStr(params));
				HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_SUCCESS, jsonObject));
					}

					@Override
					public void onFailure(int code, String msg) {
						handler.sendMessage(handler.obtainMessage(REFRESH_MEDITATION_JOURNEY_FAIL, msg));
					}
				});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// True only when the list holds at least pageNo * pageSize items, meaning the last
				// page came back full. With pageNo 1 and 20 items, 20 > 19, so page 2 is
				// requested. With 13 items the test fails and loadmoreFinish(1) reports that no
				// more data exists.
				if (meditationJourneyInfos.size() > pageNo * pageSize -1) {
					// The increment happens before the request, so LOAD_MEDITATION_JOURNEY_FAIL
					// steps it back.
					++pageNo;
					Map<String, String> params = new HashMap<String, String>();  
					Map<String, String> encryptParams = new HashMap<String, String>();  
					params.put("pageNo", String.valueOf(pageNo));
					params.put("pageSize", String.valueOf(pageSize));
					encryptParams.put("param", Util.getEncryptStr(params));
					HttpUtil.post(Urls.meditArticleList(), encryptParams, new HttpUtil.RequestNotify() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_SUCCESS, jsonObject));
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendMessage(handler.obtainMessage(LOAD_MEDITATION_JOURNEY_FAIL, msg));
						}
					});
				} else {
					// no more data to load
					refreshLayout.loadmoreFinish(1);
				}
			}
        });
		meditationJourneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The click position is used directly as an index into meditationJourneyInfos to
				// get the article id.
				startActivity(new Intent(MeditationJourneyActivity.this, MeditationJourneyDetailActivity.class).putExtra("articleId", meditationJourneyInfos.get(position).getId()));
			}
		});
		// Pauses image loading while the list scrolls or flings.
		meditationJourneyLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
		// addIv has no click listener; a tap is detected inside the touch listener itself.
		addIv.setOnTouchListener(movingEventListener);
	}
	
	/**
	 * Created on the thread that builds the activity, so each network callback is turned into a
	 * message handled there before touching the list and views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch(msg.what){
				case GET_MEDITATION_JOURNEY_SUCCESS:{
					MeditationJourneyHandler meditationJourneyHandler = new MeditationJourneyHandler((JSONObject) msg.obj);
					// The first load replaces any existing entries.
					meditationJourneyInfos.clear();
					meditationJourneyInfos.addAll(meditationJourneyHandler.getMeditationJourneyInfos());
					adapter.notifyDataSetChanged();
					break;
				}
				case GET_MEDITATION_JOURNEY_FAIL:{
					ToastUtil.show(MeditationJourneyActivity.this, msg.obj.toString());
					break;
				}
				case REFRESH_MEDITATION_JOURNEY_SUCCESS:{
					MeditationJourneyHandler meditationJourneyHandler2 = new MeditationJourneyHandler((JSONObject) msg.obj);
					meditationJourneyInfos.clear();
					meditationJourneyInfos.addAll(meditationJourneyHandler2.getMeditationJourneyInfos());
					// 0: succeeded
					refreshLayout.refreshFinish(0);
					adapter.notifyDataSetChanged();
					break;
				}
				case REFRESH_MEDITATION_JOURNEY_FAIL:{
					// 2: failed
					refreshLayout.refreshFinish(2);
					ToastUtil.show(MeditationJourneyActivity.this, msg.obj.toString());
					break;
				}
				case LOAD_MEDITATION_JOURNEY_SUCCESS:{
					MeditationJourneyHandler meditationJourneyHandler3 = new MeditationJourneyHandler((JSONObject) msg.obj);
					// Load more appends without clearing, so earlier pages stay in place.
					meditationJourneyInfos.addAll(meditationJourneyHandler3.getMeditationJourneyInfos());
					refreshLayout.loadmoreFinish(0);
					adapter.notifyDataSetChanged();
					break;
				}
				case LOAD_MEDITATION_JOURNEY_FAIL:{
					// The page was not fetched, so step back to let the next load-more request it again.
					if (pageNo > 1) --pageNo;
					refreshLayout.loadmoreFinish(2);
					ToastUtil.show(MeditationJourneyActivity.this, msg.obj.toString());
					break;
				}
			}
		}
	};
	
	private View.OnTouchListener movingEventListener=new View.OnTouchListener() {
		// Raw screen coordinates. lastX and lastY follow the finger to give per-move deltas, while
		// downX and downY keep the press point for the tap test.
		int lastX ;  
		int lastY ;  
		int downX ;  
		int downY ;  
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
            // Stops the parent from intercepting the gesture, so a drag moves the button instead
            // of being taken by the container.
            v.getParent().requestDisallowInterceptTouchEvent(true);  
            switch (event.getAction()){  
            case MotionEvent.ACTION_DOWN:  
                downX = lastX = (int) event.getRawX();  
                downY = lastY = (int) event.getRawY();  
                break;  
            case MotionEvent.ACTION_MOVE:  
                // Delta since the previous event; for example, lastX 100 and a new raw X of 130
                // give dx 30, shifting every edge right by 30.
                int dx = (int) event.getRawX() - lastX;  
                int dy = (int) event.getRawY() - lastY;                   
                int left = v.getLeft() + dx;  
                int top = v.getTop() + dy;  
                int right = v.getRight() + dx;  
                int bottom = v.getBottom() + dy;  
                  
                // Each clamp pins one edge to the screen and recomputes the opposite edge from the
                // view size, so the view keeps its size. With screenWidth 1080 and width 150, a
                // right edge of 1150 becomes 1080 and left becomes 930.
                if (left < 0){  
                    left=0;  
                    right = left + v.getWidth();  
                }  
                if (right > screenWidth){  
                    right = screenWidth;  
                    left = right - v.getWidth();  
                }  
                if (top < 0){  
                    top = 0;  
                    bottom = top + v.getHeight();  
                }  
                if (bottom > screenHeight){  
                    bottom = screenHeight;  
                    top = bottom - v.getHeight();  
                }              
                v.layout(left, top, right, bottom);  
                  
                // Updated after each move so the next delta is measured from this event, not from
                // the press.
                lastX = (int) event.getRawX();  
                lastY = (int) event.getRawY();  
                break;  
            case MotionEvent.ACTION_UP: 
            	// treat as a click when the finger barely moved
            	if(Math.abs(event.getRawX()-downX)<5 && Math.abs(event.getRawY()-downY)<5){
            		// A movement under 5 pixels on both axes counts as a tap. Guests get the login
            		// dialog instead of the create screen.
            		if(SPUtil.instance().getLoginType().equals("guest"))
            			FDialog.showGuestLogin(MeditationJourneyActivity.this);
            		else
            			startActivity(new Intent(MeditationJourneyActivity.this, MeditationJourneyCreateActivity.class));
            	}
                break;  
            }  
            // Returning true consumes every event, which is why the tap has to be detected by hand
            // above.
            return true;  
        }  
    };
	
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields found in initView.
		if(view == backIb){
			finish();
		}else if(view == meditationJourneyWithMeTv){
			// Uses the same guest check as the floating button before opening the user's own list.
			if(SPUtil.instance().getLoginType().equals("guest"))
				FDialog.showGuestLogin(MeditationJourneyActivity.this);
			else
				startActivity(new Intent(this, MeditationJourneyWithMeActivity.class));
		}
	}
}
