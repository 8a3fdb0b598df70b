/*
 * Shows a paged list of AtyInfo entries for one status value, fetched from a server endpoint
 * chosen by the user's type. onCreateView inflates the layout once and then runs initView,
 * initViewData and initEvent in that order, so the views exist before the adapter is attached and
 * the first page is requested. getData, refreshData and loadMoreDate each post a request and pass
 * the JSON or the error text to mHandler. mHandler then rebuilds or extends mAtyInfos and ends the
 * pull-to-refresh state. pageNo is the shared page cursor: the first-page calls reset it to 1,
 * load-more advances it, and a failed load-more rolls it back.
 */
package com.op.one.fragment;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FApplication;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.WebActivity;
import com.op.one.adapter.AtyAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.handler.AtyListHandler;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AtyListFragment extends Fragment {

    /**
     * Rows requested per page; loadMoreDate also uses it to decide whether another page can exist.
     */
    private static final int pageSize = 20;
    /**
     * Last page requested; only loadMoreDate raises it and only the LOAD_DATA_FAIL branch lowers
     * it.
     */
    private int pageNo = 1;

    private AtyAdapter mAdapter;
    /**
     * Backing list handed to AtyAdapter in initViewData; the handler changes it and then calls
     * notifyDataSetChanged so the list view picks up the change.
     */
    private List<AtyInfo> mAtyInfos = new ArrayList<AtyInfo>();

    private PullToRefreshLayout mPullToRefreshLayout;
    private PullableListView mListView;
    private View rootView;
    private LinearLayout mNoneLl;
    private TextView mNoneTv;
    /**
     * Message codes that tell mHandler which request finished and whether it succeeded.
     */
    private static final int LOAD_DATA_SUCCESS = 1;
    private static final int LOAD_DATA_FAIL = 2;
    private static final int REFRESH_DATA_SUCCESS = 3;
    private static final int REFRESH_DATA_FAIL = 4;
    private static final int GET_DATA_SUCCESS = 5;
    private static final int GET_DATA_FAIL = 6;
    /**
     * Set once by the constructor and sent as the "status" parameter of every list request.
     */
    private String status;

    public AtyListFragment(String status) {
        this.status = status;
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds the
     * fragment; the HTTP callbacks send messages here so list and view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_SUCCESS: // 加载更多成功
                    // Appends the next page; an empty or missing list adds nothing but still ends
                    // the load-more state.
                    AtyListHandler tmpResult=  new AtyListHandler((JSONObject) msg.obj);
                    if (Util.isNotEmpty(tmpResult.getAtyInfoList()))
                        mAtyInfos.addAll(tmpResult.getAtyInfoList());
                    mPullToRefreshLayout.loadmoreFinish(0);
                    mAdapter.notifyDataSetChanged();
                    break;

                case REFRESH_DATA_SUCCESS: // 刷新成功
                    AtyListHandler tmpResult1 = new AtyListHandler((JSONObject) msg.obj);
                    // Clears first so a refresh replaces the rows instead of duplicating them; an
                    // empty result hides the list and shows the mNoneLl placeholder.
                    mAtyInfos.clear();
                    if (Util.isNotEmpty(tmpResult1.getAtyInfoList())) {
                        mAtyInfos.addAll(tmpResult1.getAtyInfoList());
                        mNoneLl.setVisibility(View.GONE);
                        mPullToRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoneLl.setVisibility(View.VISIBLE);
                        mPullToRefreshLayout.setVisibility(View.GONE);
                    }

                    mPullToRefreshLayout.refreshFinish(0);
                    mAdapter.notifyDataSetChanged();
                    break;

                case REFRESH_DATA_FAIL: // 刷新失败
                    mPullToRefreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;

                // Same as REFRESH_DATA_SUCCESS except that refreshFinish is not called, because
                // the first load is not started by a pull gesture.
                case GET_DATA_SUCCESS: // 获取数据成功
                    AtyListHandler tmpResult4 = new AtyListHandler((JSONObject) msg.obj);
                    mAtyInfos.clear();
                    if (Util.isNotEmpty(tmpResult4.getAtyInfoList())) {
                        mAtyInfos.addAll(tmpResult4.getAtyInfoList());
                        mNoneLl.setVisibility(View.GONE);
                        mPullToRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoneLl.setVisibility(View.VISIBLE);
                        mPullToRefreshLayout.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                    break;

                case GET_DATA_FAIL: // 获取数据失败
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_DATA_FAIL: // 加载更多失败
                    // Undoes the increment made in loadMoreDate so the next pull asks for the same
                    // page again.
                    pageNo--;
                    mPullToRefreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;

                default:
                    break;
            }
        };
    };

    private CustomProgressDialog mProgressDialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only on the first call; later calls reuse the cached view
        // together with the current list and pageNo.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_aty, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }

        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned for re-attachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initData() {

    }

    protected void initView() {
        mNoneLl = (LinearLayout) rootView.findViewById(R.id.ll_none);
        mNoneTv = (TextView) rootView.findViewById(R.id.none_name);
        // Fixed placeholder text shown when a fetch returns no rows.
        mNoneTv.setText("暂无结缘");
        mListView = (PullableListView) rootView.findViewById(R.id.listview);
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
    }


    protected void initViewData() {
        mAdapter = new AtyAdapter(getActivity(), mAtyInfos);
        mListView.setAdapter(mAdapter);
        // Requests page 1 right after the adapter is attached, so the first results have an
        // adapter to notify.
        getData();
    }

    protected void initEvent() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries that carry a link URL open in WebActivity under "mUrl"; all others open
                // AtyDetailActivity with their activityId.
                if(Util.isNotEmpty(mAtyInfos.get(position).getLinkUrl())){
                    startActivity(new Intent(getActivity(), WebActivity.class)
                            .putExtra("mUrl",mAtyInfos.get(position).getLinkUrl()));
                }else{
                    startActivity(new Intent(getActivity(), AtyDetailActivity.class)
                            .putExtra("activityId",mAtyInfos.get(position).getActivityId()));
                }

            }

        });

        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMoreDate();
            }
        });
    }


    /**
     * Fetches page 1 for the first display; the parameters are packed by Util.getEncryptStr into a
     * single "param" field, and the result comes back as GET_DATA_SUCCESS or GET_DATA_FAIL.
     */
    public void getData() {
        pageNo = 1;

        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("userId", SPUtil.instance().getUserId());
        tmpMap.put("pageNo", "1");
        tmpMap.put("status", status);
        tmpMap.put("pageSize", pageSize + "");

        Map<String, String> m_map = new HashMap<String, String>();
        m_map.put("param", Util.getEncryptStr(tmpMap));

        HttpUtil.post(getUrl(), m_map, new HttpUtil.RequestNotify() {

            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, obj));

            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("code:" + code + ", msg:" + msg);
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));

            }
        });
    }

    /**
     * Sends the same request as getData but reports with the REFRESH codes, so the handler also
     * ends the pull-down animation.
     */
    public void refreshData() {
        pageNo = 1;

        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("userId", SPUtil.instance().getUserId());
        tmpMap.put("pageNo", "1");
        tmpMap.put("status", status);
        tmpMap.put("pageSize", pageSize + "");

        Map<String, String> m_map = new HashMap<String, String>();
        m_map.put("param", Util.getEncryptStr(tmpMap));

        HttpUtil.post(getUrl(), m_map, new HttpUtil.RequestNotify() {

            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_SUCCESS, obj));

            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("code:" + code + ", msg:" + msg);
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FAIL, msg));

            }
        });
    }

    protected void loadMoreDate() {
        // Asks for another page only when every page so far came back full. With pageSize 20 and
        // pageNo 1, 20 rows pass (20 > 19) and page 2 is requested. If page 2 then returns 15
        // rows, 35 > 39 fails, and loadmoreFinish(1) ends the pull without a request.
        if (mAtyInfos.size() > pageNo * pageSize - 1) {
            // Advanced before the request so that the "pageNo" parameter names the new page.
            pageNo++;

            Map<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put("userId", SPUtil.instance().getUserId());
            tmpMap.put("pageNo", pageNo + "");
            tmpMap.put("status", status);
            tmpMap.put("pageSize", pageSize + "");

            Map<String, String> m_map = new HashMap<String, String>();
            m_map.put("param", Util.getEncryptStr(tmpMap));

            HttpUtil.post(getUrl(), m_map, new HttpUtil.RequestNotify() {

                @Override
                public void onSuccess(JSONObject obj) {
                    mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_SUCCESS, obj));

                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUtils.e("code:" + code + ", msg:" + msg);
                    mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FAIL, msg));


                }
            });
        } else {
            mPullToRefreshLayout.loadmoreFinish(1);
        }
    }




    /**
     * Picks the list endpoint by the logged-in user's type: type 3 uses Urls.getAtyMyListUrl, and
     * every other type uses the attend-list URL.
     */
    private String getUrl(){
        if(FApplication.getInstance().getUserInfo().getUserType()==3){
            return Urls.getAtyMyListUrl();
        }
        return Urls.getAtyAttendListUrl();

    }





    /**
     * Creates the dialog lazily and reuses it until hideProgressDialog, which dismisses it and
     * clears the field so the next call builds a new one.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog
                    .createDialog(getActivity());
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();

    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


}
