/*
 * Lets the user compose a post of text and up to nine pictures, then hands it to PushService to
 * send in the background. Starting text, picture paths and visibility can arrive in the launching
 * intent. initData copies the paths into urls before initViewData builds the adapter on that list.
 * The picture picker and the visibility picker are sub-activities whose results return through
 * onActivityResult and replace urls or viewPermission. Sending refuses an empty post, or one made
 * while PushService is still running. Otherwise it starts the service with the collected extras
 * and closes the screen.
 */
package com.op.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class PicSendActivity extends FActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the picture picker's result from the visibility
     * picker's.
     */
    private static final int REQUEST_CODE_PICK_PIC = 0x21;
    private static final int REQUEST_CODE_PICK_PERMISSION = 0x22;

    private ImageButton backIb;
    private Button sendBtn;

    private NumHintEditText contentEt;
    private TextView numHintTv;

    private NoScrollGridView picGv;
    /**
     * Selected picture paths. The same list object is handed to PicSendAdapter, so it is cleared
     * and refilled in place, never reassigned, and notifyDataSetChanged then redraws the grid.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private PicSendAdapter adapter;

    private LinearLayout permissionLayout;
    private TextView permissionTv;
    /**
     * Public unless the intent or the visibility picker supplies one of the other recognised
     * values.
     */
    private int viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PUBLIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_pic_send);

        initSystemBar();

        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        // Creates the temporary picture folder when it does not exist yet.
        if (!new File(Util.getTmpPicPath(PicSendActivity.this)).exists())
            FileUtils.createOrExistsFolder(Util.getTmpPicPath(PicSendActivity.this));

        urls.clear();
        // Copies incoming paths only when Util.isNotEmpty accepts the extra. Otherwise urls stays
        // empty.
        if (Util.isNotEmpty(getIntent().getStringArrayListExtra("urls")))
            urls.addAll(getIntent().getStringArrayListExtra("urls"));
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);

        contentEt = (NumHintEditText) findViewById(R.id.contentEt);
        numHintTv = (TextView) findViewById(R.id.numHintTv);

        picGv = (NoScrollGridView) findViewById(R.id.picGv);

        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        permissionTv = (TextView) findViewById(R.id.permissionTv);
    }

    @Override
    protected void initViewData() {
        contentEt.setText(getIntent().getStringExtra("content"));

        adapter = new PicSendAdapter(this, urls);
        picGv.setAdapter(adapter);

        // showScope arrives as a string and is compared with each constant's decimal text. An
        // unrecognised or missing value keeps the public default and leaves permissionTv as the
        // layout sets it.
        if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_PUBLIC).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PUBLIC;
            permissionTv.setText("公开" + ">");
        } else if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_FRIEND).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_FRIEND;
            permissionTv.setText("好友圈" + ">");
        } else if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_PRIVATE).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PRIVATE;
            permissionTv.setText("私密" + ">");
        }
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //最后一项是添加
                if (arg2 == urls.size() && arg2 < 10) {
                    // The add tile sits at position urls.size(), after the pictures. The picker is
                    // capped at nine, and the current list goes in as default_list so the picker
                    // receives the existing selection.
                    int mode = 1;

                    boolean bShowCamera = true;//是否拍照
                    int nMaxNum = 9;//最多选择N张图片

                    Intent intent = new Intent(PicSendActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", bShowCamera);
                    intent.putExtra("max_select_count", nMaxNum);
                    intent.putExtra("select_count_mode", mode);

                    if (urls != null && urls.size() > 0)//带上已选中的图片
                        intent.putExtra("default_list", urls);

                    startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
                }
            }
        });

        contentEt.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
            @Override
            public void change(int num) {
                // Shows the characters left out of 1000. For example, 37 typed characters displays
                // 963.
                numHintTv.setText(1000 - num + "");
            }
        });

        permissionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == sendBtn) {
            // Blocks only when both the text and the picture list are empty, so text alone or
            // pictures alone can be sent.
            if (Util.isEmpty(contentEt.getText().toString()) && Util.isEmpty(urls)) {
                ToastUtil.show(PicSendActivity.this, "请输入心语内容");
                return;
            }

            // Only one send at a time: while PushService is running, a new send is refused and the
            // screen stays open.
            if (Util.isServiceWork(PicSendActivity.this, PushService.class.getName())) {
                ToastUtil.show(PicSendActivity.this, "上条心语正在发送,请稍后");
                return;
            }

            // blogType is 1 and referId is empty. showScope is sent as the decimal string of
            // viewPermission, the same form initViewData accepts.
            Intent intent = new Intent(PicSendActivity.this, PushService.class);
            intent.putExtra("fromType", PushService.TYPE_SEND_PIC);
            intent.putExtra("blogType", String.valueOf(1));
            intent.putExtra("content", contentEt.getText().toString());
            intent.putExtra("referId", "");
            intent.putExtra("showScope", String.valueOf(viewPermission));
            intent.putStringArrayListExtra("urls", urls);
            startService(intent);

            // The screen closes right after the service starts, and the upload continues inside
            // PushService.
            finish();
        } else if (view == permissionLayout) {

            startActivityForResult(new Intent(PicSendActivity.this, ViewPermissionActivity.class)
                    .putExtra("viewPermission", viewPermission), REQUEST_CODE_PICK_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PIC) {
            urls.clear();
            // The picker returns the whole selection, so it replaces urls instead of being
            // appended.
            urls.addAll(data.getStringArrayListExtra("select_result"));
            adapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PERMISSION) {
            // A missing extra falls back to public. A value outside the three cases still updates
            // viewPermission but leaves the label unchanged.
            viewPermission = data.getIntExtra("viewPermission", ViewPermissionActivity.VIEW_PERMISSION_PUBLIC);
            switch (viewPermission) {
                case ViewPermissionActivity.VIEW_PERMISSION_PUBLIC:
                    permissionTv.setText("公开" + ">");
                    break;
                case ViewPermissionActivity.VIEW_PERMISSION_FRIEND:
                    permissionTv.setText("好友圈" + ">");
                    break;
                case ViewPermissionActivity.VIEW_PERMISSION_PRIVATE:
                    permissionTv.setText("私密" + ">");
                    break;
            }
        }
    }
}
