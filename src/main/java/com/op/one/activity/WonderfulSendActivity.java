/*
 * Compose screen for a "wonderful moment": some text plus up to nine pictures, both of which can
 * be prefilled from intent extras. Pictures are chosen in MultiImageSelectorActivity under request
 * code 33, and its result replaces the current list. Nothing is uploaded here. Sending passes the
 * activity id, the text, the picture paths and a type to PushService and then finishes. It refuses
 * when both the text and the picture list are empty, or when PushService is already running.
 */
package com.op.one.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class WonderfulSendActivity extends FActivity implements View.OnClickListener {
    private ImageButton backIb;
    private TextView titleTv;
    private Button sendBtn;
    private NumHintEditText contentEt;
    private NoScrollGridView picGv;
    private PicSendAdapter adapter;
    /**
     * Shared with PicSendAdapter, so it is always changed in place and never reassigned.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wonderful_send);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        activityId = getIntent().getStringExtra("activityId");

        // Makes sure the temporary picture folder exists before any picture work starts.
        File file = new File(Util.getTmpPicPath(this));
        if (!file.exists()) {
            FileUtils.createOrExistsFolder(Util.getTmpPicPath(this));
        }
        urls.clear();
        // A prefilled list from the caller replaces whatever was held before.
        if (Util.isNotEmpty(getIntent().getStringArrayListExtra("urls")))
            urls.addAll(getIntent().getStringArrayListExtra("urls"));
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        titleTv = (TextView) findViewById(R.id.titleTv);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        contentEt = (NumHintEditText) findViewById(R.id.contentEt);
        picGv = (NoScrollGridView) findViewById(R.id.picGv);
    }

    @Override
    protected void initViewData() {
        titleTv.setText("精彩瞬间");
        contentEt.setText(getIntent().getStringExtra("content"));
        adapter = new PicSendAdapter(this, urls);
        picGv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only a tap at index urls.size(), one past the last picture, opens the picker.
                // With 3 pictures, tapping index 3 opens it and indices 0 to 2 do nothing.
                if (arg2 == urls.size() && arg2 < 10) {
                    // Must match the literal 33 that onActivityResult checks.
                    final int REQUEST_IMAGE = 33;
                    boolean showCamera = true;
                    int maxNum = 9;
                    int mode = 1;
                    Intent intent = new Intent(WonderfulSendActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", showCamera);
                    intent.putExtra("max_select_count", maxNum);
                    intent.putExtra("select_count_mode", mode);

                    if (urls != null && urls.size() > 0) {
                        // The current paths go along as "default_list", so the picker receives the
                        // existing selection.
                        intent.putExtra("default_list", urls);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == sendBtn) {
            // Sending needs either text or at least one picture; one of them is enough.
            if (Util.isEmpty(contentEt.getText().toString()) && Util.isEmpty(urls)) {
                ToastUtil.show(this, "请输入精彩瞬间");
            } else if (Util.isServiceWork(this, PushService.class.getName())) {
                ToastUtil.show(this, "上条精彩瞬间正在发送,请稍后");
            } else {
                Intent intent = new Intent(this, PushService.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("content", contentEt.getText().toString());
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("fromType", PushService.TYPE_SEND_WONDERFUL);
                startService(intent);
                // The screen closes right after handing off, and PushService carries on without
                // it.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled pick, leaves the list untouched. A successful pick
        // replaces the list instead of appending, so the list ends up exactly as it was in the
        // picker.
        if (resultCode == RESULT_OK && requestCode == 33) {
            // Get the result list of select image paths
            urls.clear();
            urls.addAll(data.getStringArrayListExtra("select_result"));
            adapter.notifyDataSetChanged();
        }
    }
}
