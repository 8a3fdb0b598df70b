/*
 * Edits one travel-note paragraph: text plus at most one image, both passed in as the "content"
 * and "url" extras. The image can be replaced through the picker or removed. Send checks the input
 * and returns the text and the image list to the caller as a RESULT_OK result. The urls list is
 * the only image state kept, and it is what gets sent back. The image view and the hint text are
 * updated alongside it.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.picsel.MultiImageSelectorActivity;

import java.util.ArrayList;

/**
 * 文章（编辑游记段落）
 */
public class MeditationJourneyTravelEditActivity extends FActivity implements View.OnClickListener {
    /**
     * Request code for the image picker. onActivityResult acts only on this code together with
     * RESULT_OK, so a cancelled pick leaves the current image unchanged.
     */
    private static final int REQUEST_MODIFY_PIC = 1;
    //头部视图
    private ImageButton backIb;
    private Button sendBtn;
    //底部视图
    private RoundedImageView meditationJourneyTravelIv;//游记图片
    private NumHintEditText contentEt;//游记内容
    private ImageView delIv;//删除图片
    private ImageView editIv;//编辑图片
    private TextView hintTv;//提示

    /**
     * Taken from the launching intent. Either value is null when its extra is absent.
     */
    private String content;
    /**
     * Used only to seed urls. It is never read again after initViewData.
     */
    private String url;
    /**
     * Image list returned on send; an empty list means the paragraph has no image. It is seeded
     * from url, replaced by a picker result and cleared by the delete icon.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_meditation_journey_travel_edit);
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
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.tab_head_color));
        }
    }

    @Override
    protected void initData() {
        content=getIntent().getStringExtra("content");
        url=getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        //头部视图
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        //底部视图
        contentEt=(NumHintEditText)findViewById(R.id.contentEt);
        meditationJourneyTravelIv=(RoundedImageView)findViewById(R.id.meditationJourneyTravelIv);
        delIv=(ImageView)findViewById(R.id.delIv);
        editIv=(ImageView)findViewById(R.id.editIv);
        hintTv=(TextView)findViewById(R.id.hintTv);
    }

    @Override
    protected void initViewData() {
        contentEt.setText(content);
        // Only a non-empty url is added to urls. An "http" prefix picks the remote loader;
        // anything else is treated as a local path. Both branches hide the hint because an image
        // is now showing.
        if (Util.isNotEmpty(url)){
            urls.add(url);
            if (url.startsWith("http")){
                BitmapHelp.display(meditationJourneyTravelIv,url);
                hintTv.setVisibility(View.GONE);
            }else{
                BitmapHelp.displayLocal(meditationJourneyTravelIv,url);
                hintTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initEvent() {
        //头部视图
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        //底部视图
        meditationJourneyTravelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeditationJourneyTravelEditActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, REQUEST_MODIFY_PIC);
            }
        });
        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is local only: urls is cleared, and the placeholder shape and hint bring
                // back the empty look. Nothing is sent until send is pressed.
                urls.clear();
                meditationJourneyTravelIv.setImageResource(R.drawable.shape_rect_corner_d9d9d9_d9d9d9);
                hintTv.setVisibility(View.VISIBLE);
            }
        });
        editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeditationJourneyTravelEditActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, REQUEST_MODIFY_PIC);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //修改图片
        if (resultCode == RESULT_OK && requestCode == REQUEST_MODIFY_PIC) {
            // The picker result replaces the list instead of being appended to it. When the result
            // is empty, the list ends up empty but the view and hint are left as they were.
            urls.clear();
            urls.addAll(data.getStringArrayListExtra("select_result"));
            if (urls.size()>0){
                // Picked images are shown with the local loader, so they are treated as device
                // paths.
                BitmapHelp.displayLocal(meditationJourneyTravelIv,urls.get(0));
                hintTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //头部视图
        if (v == backIb) {
            finish();
        } else if (v == sendBtn) {
            //底部视图
            if (contentEt.getText().toString().trim().equals("")&&urls.size()==0){
                ToastUtil.show(MeditationJourneyTravelEditActivity.this,"请输入段落内容或选择一张段落图片");
            }else if (contentEt.getText().toString().trim().length()>1000){
                // The same limit as the create screen, so a paragraph it took can be saved again.
                ToastUtil.show(MeditationJourneyTravelEditActivity.this,"字数不得超过1000");
            }else{
                Intent intent=new Intent();
                // The text is returned untrimmed even though the checks used the trimmed form. The
                // image list goes back under "urls".
                intent.putExtra("content",contentEt.getText().toString());
                intent.putExtra("urls",urls);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }
}
