/*
 * Lets the user compose a text post with up to nine chosen images, then hands it to PushService
 * for sending. onCreate makes sure the temporary picture folder exists and then runs initData,
 * initView, initViewData and initEvent in that order, so views are bound before data is shown and
 * listeners are attached last. The urls list is shared with the grid adapter: image picks come
 * back through onActivityResult and replace its contents in place. Sending starts the service and
 * closes the screen, unless the post is empty or the service is already running.
 */
package com.op.one.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.PicSendAdapter;
import com.op.one.service.PushService;
import com.op.one.utils.FileUtils;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.op.one.view.NoScrollGridView;
import com.op.one.view.NumHintEditText;
import com.op.one.view.picsel.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片推送信息编辑界面
 */
public class ImgTextSendActivity extends FActivity implements View.OnClickListener {
    /**
     * Only message code mHandler acts on; it makes the grid adapter redraw.
     */
    private static final int UPDATE_ADAPTER = 1;
    private ImageButton mBackIbtn;
    private TextView mTitleTv;
    private Button mSendBtn;
    private NumHintEditText mContentEdt;
    private NoScrollGridView mGridView;
    private String activityId;
    private PicSendAdapter maAdapter;
    /**
     * Selected image paths. The same list object is handed to PicSendAdapter, so it is always
     * changed in place (clear and addAll) and never reassigned, or the adapter would keep showing
     * a stale list.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADAPTER:
                    maAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_image_push);

        initSystemBar();
        // The folder from Util.getTmpPicPath is created only if it is missing, before any image
        // work starts.
        File file = new File(Util.getTmpPicPath(this));
        if (!file.exists()) {
            FileUtils.createOrExistsFolder(Util.getTmpPicPath(this));
        }
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        activityId = getIntent().getStringExtra("activityId");
        // Cleared first so the list holds exactly the paths from the "urls" extra; if that extra
        // is empty, the list stays empty.
        urls.clear();
        if (Util.isNotEmpty(getIntent().getStringArrayListExtra("urls")))
            urls.addAll(getIntent().getStringArrayListExtra("urls"));
    }

    @Override
    protected void initView() {
        mBackIbtn = (ImageButton) findViewById(R.id.tab_head_back);
        mTitleTv = (TextView) findViewById(R.id.tab_head_title);
        mSendBtn = (Button) findViewById(R.id.tab_head_send);

        mContentEdt = (NumHintEditText) findViewById(R.id.content);
        mGridView = (NoScrollGridView) findViewById(R.id.noScrollgridview);
    }

    @Override
    protected void initViewData() {
        mTitleTv.setText("精彩瞬间");

        mContentEdt.setText(getIntent().getStringExtra("content"));
        maAdapter = new PicSendAdapter(this, urls);
        mGridView.setAdapter(maAdapter);
    }

    @Override
    protected void initEvent() {
        mBackIbtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the picker only for the cell at index urls.size(), the one just past the
                // last selected image, and only while that index is under 10. With 3 images,
                // tapping index 3 opens it, and tapping 0 to 2 does nothing.
                if (position == urls.size() && position < 10) {
                    int selectedMode = 1;
                    boolean showCamera = true;
                    int maxNum = 9;
                    Intent intent = new Intent(ImgTextSendActivity.this, MultiImageSelectorActivity.class);
                    // whether show camera
                    intent.putExtra("show_camera", showCamera);
                    // max select image amount
                    intent.putExtra("max_select_count", maxNum);
                    // select mode
                    intent.putExtra("select_count_mode", selectedMode);
                    if (urls != null && urls.size() > 0) {
                        // preselect the images already chosen
                        intent.putExtra("default_list", urls);
                    }
                    // Request code 33 is the one onActivityResult checks before it reads
                    // "select_result".
                    startActivityForResult(intent, 33);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBackIbtn) {
            finish();
        } else if (v == mSendBtn) {
            postDate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            // The picker returns the full selection, including the preselected paths, so the list
            // is replaced instead of appended to.
            urls.clear();
            urls.addAll(data.getStringArrayListExtra("select_result"));
            // The redraw is queued through mHandler, not called directly.
            mHandler.sendEmptyMessage(UPDATE_ADAPTER);
        }
    }

    private void postDate() {
        String content = mContentEdt.getText().toString();
        // Refuses only when both the text and the image list are empty; either one alone is enough
        // to send.
        if (Util.isEmpty(content) && Util.isEmpty(urls)) {
            ToastUtil.show(ImgTextSendActivity.this, "请输入精彩瞬间");
        } else if (Util.isServiceWork(this, PushService.class.getName())) {
            ToastUtil.show(ImgTextSendActivity.this, "上条精彩瞬间正在发送,请稍后");
        } else {
            Intent intent = new Intent(this, PushService.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("content", content);
            intent.putStringArrayListExtra("urls", urls);
            intent.putExtra("fromType", PushService.TYPE_SEND_WONDERFUL);
            startService(intent);
            // The screen closes right after the service is started; the service does the upload
            // from here.
            finish();
        }
    }
}
