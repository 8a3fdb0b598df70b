/*
 * Lists the user's notices page by page from the message-list endpoint, each request carrying the
 * user id, page number and page size encrypted into one "param" field. The first load, a
 * pull-to-refresh and a load-more each post their own pair of message codes to one handler. The
 * handler replaces the list for the first two, appends for load-more, and tells the refresh layout
 * when it is done. pageNo and deletedCount are shared between these paths and decide whether
 * another page is worth asking for. A long press deletes a notice on the server after
 * confirmation, and a tap opens its link, its linked activity or article, or a detail screen.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.NoticeAdapter;
import com.op.one.entity.MessageInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MessageListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.FDialog;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;
    private PullToRefreshLayout refreshLayout;
    private PullableListView noticeLv;

    private NoticeAdapter adapter;

    /**
     * This is the same list object the adapter holds, so every change is made in place and
     * followed by notifyDataSetChanged.
     */
    private List<MessageInfo> messageInfos = new ArrayList<>();

    /**
     * Number of the last page requested: it is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int pageNo = 1;
    private static final int pageSize = 20;
    /** Notices deleted since page 1 came: the server's pages no longer hold them, nor this list. */
    private int deletedCount = 0;

    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    /**
     * One success and failure pair per request kind, so the handler knows whether to replace or
     * append rows and which refresh-layout call to finish.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private static final int LOAD_DATA_SUCCESS = 5;
    private static final int LOAD_DATA_FAIL = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_notice);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    @TargetApi(19)
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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
        backIb = (ImageButton) findViewById(R.id.backIb);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        noticeLv = (PullableListView) findViewById(R.id.noticeLv);
    }

    @Override
    protected void initViewData() {
        // The first load shows no progress dialog; its result replaces the list like a refresh but
        // finishes no refresh indicator, since no pull started it.
        adapter = new NoticeAdapter(NoticeActivity.this, messageInfos);
        noticeLv.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        Map<String, String> encryptParams = new HashMap<>();
        params.put("userId", String.valueOf(userInfo.getUserId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        encryptParams.put("param", Util.getEncryptStr(params));

        HttpUtil.post(Urls.messageGetMsgList(), encryptParams, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_SUCCESS, jsonObject));
            }

            @Override
            public void onFailure(int errcode, String message) {
                handler.sendMessage(handler.obtainMessage(GET_DATA_FAIL, message));
            }
        });
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts paging at page 1, and the refetched first page already lacks
                // every deleted notice, so the deletion count starts again at zero.
                pageNo = 1;
                deletedCount = 0;

                Map<String, String> params = new HashMap<>();
                Map<String, String> encryptParams = new HashMap<>();
                params.put("userId", String.valueOf(userInfo.getUserId()));
                params.put("pageNo", String.valueOf(pageNo));
                params.put("pageSize", String.valueOf(pageSize));
                encryptParams.put("param", Util.getEncryptStr(params));

                HttpUtil.post(Urls.messageGetMsgList(), encryptParams, new HttpUtil.RequestNotify() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_SUCCESS, jsonObject));
                    }

                    @Override
                    public void onFailure(int errcode, String message) {
                        handler.sendMessage(handler.obtainMessage(REFRESH_DATA_FAIL, message));
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Only request the next page when every loaded page was full. Deleted notices count
                // as still there.
                if (messageInfos.size() + deletedCount > (pageNo * pageSize - 1)) {
                    // With pageNo 1 at least 20 items are needed (size > 19), and with pageNo 2 at
                    // least 40. pageNo is stepped back if the request fails.
                    pageNo++;

                    Map<String, String> params = new HashMap<>();
                    Map<String, String> encryptParams = new HashMap<>();
                    params.put("userId", String.valueOf(userInfo.getUserId()));
                    params.put("pageNo", String.valueOf(pageNo));
                    params.put("pageSize", String.valueOf(pageSize));
                    encryptParams.put("param", Util.getEncryptStr(params));

                    HttpUtil.post(Urls.messageGetMsgList(), encryptParams, new HttpUtil.RequestNotify() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_SUCCESS, jsonObject));
                        }

                        @Override
                        public void onFailure(int errcode, String message) {
                            handler.sendMessage(handler.obtainMessage(LOAD_DATA_FAIL, message));
                        }
                    });
                } else {
                    // The last page came back short, so no request is made, pageNo stays as it is,
                    // and the load-more indicator is closed with code 1.
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
        noticeLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The delete request is sent only from the dialog's confirm callback; without a
                // confirmation nothing reaches the server and the list is untouched.
                FDialog.showhint(NoticeActivity.this, "删除通知?", false, new FDialog.OnHintListener() {
                    @Override
                    public void confirm() {
                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        // position is captured at long-press time and is read again only when the
                        // dialog is confirmed. The row is later found by its id, as a refresh may
                        // replace the list before the server answers.
                        final String msgId = messageInfos.get(position).getId();
                        params.put("msgId", msgId);
                        encryptParams.put("param", Util.getEncryptStr(params));

                        HttpUtil.post(Urls.messageDeleteMsg(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The row is removed only once the server has deleted the notice.
                                for (int i = 0; i < messageInfos.size(); i++) {
                                    if (msgId.equals(messageInfos.get(i).getId())) {
                                        messageInfos.remove(i);
                                        deletedCount++;
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errcode, String message) {
                                // On failure the server's message is shown and the row stays in
                                // the list.
                                ToastUtil.show(NoticeActivity.this, message);
                            }
                        });
                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });
        noticeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A link URL takes precedence over an entity id. Entity type "1" opens an activity
                // detail and "3" a journey article, and any other type with an id does nothing on
                // tap. With neither a link nor an id, the whole notice goes to the detail screen.
                if (Util.isNotEmpty(messageInfos.get(position).getLinkUrl())) {
                    startActivity(new Intent(NoticeActivity.this, WebActivity.class)
                            .putExtra("mUrl", messageInfos.get(position).getLinkUrl())
                            .putExtra("canShare", false));
                } else if(Util.isNotEmpty(messageInfos.get(position).getEntityId())) {
                    if(messageInfos.get(position).getEntityType().equals("1")) {
                        startActivity(new Intent(NoticeActivity.this, AtyDetailActivity.class)
                                .putExtra("activityId", messageInfos.get(position).getEntityId()));
                    }else if(messageInfos.get(position).getEntityType().equals("3")) {
                        startActivity(new Intent(NoticeActivity.this, MeditationJourneyDetailActivity.class)
                                .putExtra("articleId", messageInfos.get(position).getEntityId()));
                    }
                }else {
                    // The intent extra has to be Serializable; NoticeDetailActivity reads it back
                    // under the same "messageInfo" key.
                    startActivity(new Intent(NoticeActivity.this, NoticeDetailActivity.class)
                            .putExtra("messageInfo", (Serializable) messageInfos.get(position)));
                }
            }
        });
        // Universal Image Loader's listener pauses image loading both while the list is scrolled
        // and while it flings.
        noticeLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Unlike the other screens, no progress dialog is shown here, so the handler hides
            // none.
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    MessageListHandler messageListHandler = new MessageListHandler((JSONObject) msg.obj);
                    messageInfos.clear();
                    messageInfos.addAll(messageListHandler.getMessageInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case GET_DATA_FAIL:
                    ToastUtil.show(NoticeActivity.this, msg.obj.toString());
                    break;
                // A refresh replaces the whole list with the new first page, while load-more below
                // appends.
                case REFRESH_DATA_SUCCESS:
                    MessageListHandler refreshMessageListHandler = new MessageListHandler((JSONObject) msg.obj);
                    messageInfos.clear();
                    messageInfos.addAll(refreshMessageListHandler.getMessageInfos());
                    // refreshFinish gets 0 here and 2 on failure; loadmoreFinish below uses the
                    // same two codes.
                    refreshLayout.refreshFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_DATA_FAIL:
                    refreshLayout.refreshFinish(2);
                    break;
                case LOAD_DATA_SUCCESS:
                    MessageListHandler loadMessageListHandler = new MessageListHandler((JSONObject) msg.obj);
                    // The new page's rows are added after those already shown.
                    messageInfos.addAll(loadMessageListHandler.getMessageInfos());
                    refreshLayout.loadmoreFinish(0);
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_DATA_FAIL:
                    // This undoes the increment made before the request, so the next load-more
                    // asks for the same page again; the guard keeps pageNo from going below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.loadmoreFinish(2);
                    break;
            }
        }
    };
}
