/*
 * Shows the image-and-text moments of one activity inside the activity detail screen, and lets the
 * user delete them. The first load, pull-to-refresh and delete each post an encrypted parameter
 * map through HttpUtil. Each callback then hands its result to mHandler as a Message, so list and
 * view changes for these requests happen in handleMessage. The first load and a refresh call the
 * same activity-detail endpoint: the handler builds an AtyInfo from the reply's "activity" object,
 * passes it up to AtyDetailActivity, works out isAdmin and gives the adapter the moment list. A
 * delete runs from the adapter listener to a confirm dialog, then deleteRequest, then
 * DELETE_SUCCESS, which drops the row by position.
 */
package com.op.one.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.adapter.ImgTextAdapter;
import com.op.one.entity.AtyInfo;
import com.op.one.entity.ImgTextInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.FDialog;
import com.op.one.view.pullableview.PullToRefreshLayout;
import com.op.one.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动详情：精彩瞬间（包括图片和文字）
 *
 */
public class JCSJFragment extends Fragment {

    /**
     * Message codes for mHandler, in success and failure pairs; the failure codes carry the
     * server's text in msg.obj, which the handler shows as a toast.
     */
    private static final int LOAD_DATA_SUCCESS = 0x01;
    private static final int LOAD_DATA_FAIL = 0x02;
    private static final int REFRESH_DATA_SUCCESS = 0x03;
    private static final int REFRESH_DATA_FAIL = 0x04;
    private static final int GET_DATA_SUCCESS = 0x05;
    private static final int GET_DATA_FAIL = 0x06;
    private static final int DELETE_SUCCESS = 0x07;
    private static final int DELETE_FAIL = 0x08;
    public static final int SKIP_MASTER = 0x21;
    public static final int SKIP_SEARCH_MASTER = 0x22;

    /**
     * Set in the constructor, then read again from the arguments Bundle in initData, so it is also
     * set after the system rebuilds the fragment through the no-argument constructor; every detail
     * request sends it.
     */
    private String activityId;
    private View rootView;
    private ImgTextAdapter mAdapter;
    private PullableListView mListView;
    /**
     * Backing list handed to ImgTextAdapter; the delete path reads trend ids from it by position
     * and removes from it directly before notifying the adapter.
     */
    private List<ImgTextInfo> mImgTextInfos = new ArrayList<>();

    /**
     * True when the current user published the activity or has enrollment state 2; recomputed on
     * each detail reply and passed to the adapter together with the rows.
     */
    private boolean isAdmin;
    private LinearLayout mNoneLl;
    private TextView mNoneTv;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the fragment,
     * normally the main thread; network callbacks reach the views only by queuing messages here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // An answer that comes after the user has left the screen finds no activity to show in.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Only this path calls updateViews with a flag: arg1 is 1 when getData was
                    // called with isCancel true and 0 otherwise. The refresh and load-more paths
                    // call updateView instead.
                    AtyInfo atyInfo = new AtyInfo(((JSONObject) msg.obj).optJSONObject("activity"));
                    ((AtyDetailActivity) getActivity()).updateViews(atyInfo, msg.arg1 == 1);
                    // The publisher counts as admin; anyone else does only with an enrollment
                    // state of 2.
                    if (SPUtil.instance().getUserId().equals(atyInfo.getPublisher())) {
                        isAdmin = true;
                    } else {
                        isAdmin = atyInfo.getIsEnroll() == 2; // 该用户为参与者
                    }

                    // Only non-admins can get the empty view: with no moments they see the "none"
                    // layout in place of the list, otherwise the list is shown. When isAdmin is
                    // true, the visibility of both views is left as it was.
                    if (!isAdmin) {//不是管理员
                        if (Util.isEmpty(atyInfo.getImgTextList()) && !SPUtil.instance().getUserId().equals(atyInfo.getPublisher())) {//且列表为空
                            mNoneLl.setVisibility(View.VISIBLE);
                            mPullToRefreshLayout.setVisibility(View.GONE);
                        } else {
                            mNoneLl.setVisibility(View.GONE);
                            mPullToRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    mAdapter.setList(atyInfo.getImgTextList(), isAdmin);
                    break;
                case GET_DATA_FAIL:
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case LOAD_DATA_SUCCESS:
                    // Load-more path: the same parsing and admin check, but the rows are appended
                    // with addList and the footer is closed with code 0.
                    AtyInfo atyInfo2 = new AtyInfo(((JSONObject) msg.obj).optJSONObject("activity"));
                    ((AtyDetailActivity) getActivity()).updateView(atyInfo2);
                    if (SPUtil.instance().getUserId().equals(atyInfo2.getPublisher())) {
                        isAdmin = true;
                    } else {
                        isAdmin = atyInfo2.getIsEnroll() == 2; // 该用户为参与者
                    }
                    mAdapter.addList(atyInfo2.getImgTextList(), isAdmin);
                    mPullToRefreshLayout.loadmoreFinish(0);
                    break;
                case LOAD_DATA_FAIL:
                    // Code 2 closes the footer as failed; the error text is then shown.
                    mPullToRefreshLayout.loadmoreFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                case REFRESH_DATA_SUCCESS:
                    // Handled like GET_DATA_SUCCESS, except that the activity is told through
                    // updateView and the pull header is closed with code 0 after the rows are set.
                    AtyInfo atyInfo1 = new AtyInfo(((JSONObject) msg.obj).optJSONObject("activity"));
                    ((AtyDetailActivity) getActivity()).updateView(atyInfo1);

                    if (SPUtil.instance().getUserId().equals(atyInfo1.getPublisher())) {
                        isAdmin = true;
                    } else {
                        isAdmin = atyInfo1.getIsEnroll() == 2; // 该用户为参与者
                    }

                    if (!isAdmin) {//不是管理员
                        if (Util.isEmpty(atyInfo1.getImgTextList()) && !SPUtil.instance().getUserId().equals(atyInfo1.getPublisher())) {//且列表为空
                            mNoneLl.setVisibility(View.VISIBLE);
                            mPullToRefreshLayout.setVisibility(View.GONE);
                        } else {
                            mNoneLl.setVisibility(View.GONE);
                            mPullToRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    mAdapter.setList(atyInfo1.getImgTextList(), isAdmin);
                    mPullToRefreshLayout.refreshFinish(0);
                    break;
                case REFRESH_DATA_FAIL:
                    mPullToRefreshLayout.refreshFinish(2);
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                // The progress dialog is hidden first on both delete outcomes; arg1 is the row
                // position captured when the user confirmed.
                case DELETE_SUCCESS:
                    hideProgressDialog();
                    // Removes the entry at the confirmed position from the shared backing list,
                    // then asks the adapter to redraw.
                    mImgTextInfos.remove(msg.arg1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case DELETE_FAIL:
                    hideProgressDialog();
                    ToastUtil.show(getActivity(), msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    private CustomProgressDialog mProgressDialog = null;

    /** The system recreates the fragment with this one; initData reads the activity id back. */
    public JCSJFragment() {
    }

    /**
     * Keeps the id both in the field and in the arguments Bundle; the Bundle copy is the one that
     * survives recreation.
     */
    public JCSJFragment(String activityId) {
        this.activityId = activityId;
        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated and set up only once per fragment instance; later calls reuse rootView, so the
        // first detail request is sent once, not on every view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_jcsj, null);
            initData();
            initView();
            initViewData();
            initEvent();
        }
        // A cached view may still be attached to its previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initData() {
        // Needs arguments: if the bare constructor is used with no setArguments, getArguments
        // returns null and this line throws.
        activityId = getArguments().getString("activityId");
    }

    protected void initView() {
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        mListView = (PullableListView) rootView.findViewById(R.id.listview);
        mNoneLl = (LinearLayout) rootView.findViewById(R.id.ll_none);
        mNoneTv = (TextView) rootView.findViewById(R.id.none_name);
        mNoneTv.setText("暂无精彩瞬间");
    }

    /**
     * Must run after initView, because it binds the adapter to mListView; it then starts the first
     * detail load with isCancel false.
     */
    protected void initViewData() {
        mAdapter = new ImgTextAdapter(getActivity(), mImgTextInfos, new ImgTextAdapter.OnDeleteListener() {
            @Override
            public void delete(final int position) {
                // The confirm dialog opens only when the backing list has entries; the trend id is
                // read when the user confirms, from the position the adapter reported.
                if (Util.isNotEmpty(mImgTextInfos))
                    FDialog.showhint(getActivity(), "确认删除该条精彩瞬间", false, new FDialog.OnHintListener() {
                        @Override
                        public void confirm() {
                            // 执行删除操作
                            deleteRequest(mImgTextInfos.get(position).getTrendId() + "", position);
                        }
                    });
            }
        }, activityId);
        mListView.setAdapter(mAdapter);

        //首次请求
        getData(false);
    }

    /**
     * Pulling down fetches the whole detail again; pulling up goes to loadMoreDate.
     */
    protected void initEvent() {
        //刷新监听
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
     * Sends userId and activityId, encrypted by Util.getEncryptStr into a single "param" field.
     * isCancel is not sent to the server; it travels only in arg1 of the success message.
     */
    public void getData(final boolean isCancel) {

        Map<String, String> map = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        map.put("userId", SPUtil.instance().getUserId());
        map.put("activityId", activityId);
        params.put("param", Util.getEncryptStr(map));

        HttpUtil.post(Urls.getAtyDetailUrl(), params, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, isCancel ? 1 : 0, 0, obj));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("code:" + code + ", msg:" + msg);
                mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
            }
        });
    }

    /**
     * Same request as getData, but the replies use the refresh codes, so the handler closes the
     * pull header.
     */
    public void refreshData() {

        Map<String, String> map = new HashMap<>();
        map.put("userId", SPUtil.instance().getUserId());
        map.put("activityId", activityId);
        Map<String, String> params = new HashMap<>();
        params.put("param", Util.getEncryptStr(map));

        HttpUtil.post(Urls.getAtyDetailUrl(), params, new HttpUtil.RequestNotify() {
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

    /**
     * Makes no request: the footer is closed at once with code 1.
     */
    protected void loadMoreDate() {
        mPullToRefreshLayout.loadmoreFinish(1);
    }

    /**
     * Shows the progress dialog before posting; the handler hides it on either reply. position
     * travels in arg1 so the handler knows which row to drop.
     */
    public void deleteRequest(String trendId, final int position) {
        showProgressDialog("正在删除");
        Map<String, String> map = new HashMap<>();
        map.put("trendId", trendId);
        Map<String, String> params = new HashMap<>();
        params.put("param", Util.getEncryptStr(map));

        HttpUtil.post(Urls.getAtyDeleteTrendUrl(), params, new HttpUtil.RequestNotify() {
            @Override
            public void onSuccess(JSONObject obj) {
                mHandler.sendMessage(mHandler.obtainMessage(DELETE_SUCCESS, position, 0, obj));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("code:" + code + ", msg:" + msg);
                mHandler.sendMessage(mHandler.obtainMessage(DELETE_FAIL, msg));
            }
        });
    }

    /**
     * Reuses the dialog while one exists; hideProgressDialog sets it to null, so the next call
     * builds a fresh one for the current activity.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null)
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void hideProgressDialog() {
        // 关闭提示
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
