/*
 * Collects one draft paragraph, its text and at most one image, and hands them back to the calling
 * activity through setResult. Tapping the preview or the edit icon opens the image picker limited
 * to one image. onActivityResult then replaces the stored path and shows it in the preview, while
 * the delete icon clears the path and restores the placeholder and hint. Send checks the input and
 * finishes with "content" and "urls" extras.
 */
package com.op.one.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import com.op.one.view.NumHintEditText;
import com.op.one.view.RoundedImageView;
import com.op.one.view.SystemBarTintManager;
import com.op.one.view.picsel.MultiImageSelectorActivity;

import java.util.ArrayList;

/**
 * 修行与我 草稿时段生成
 * 
 */
public class MeditationJourneyTravelCreateActivity extends FActivity implements View.OnClickListener {
    /**
     * 顶部返回按钮
     */
    private ImageButton backIb;
    /**
     * 生成按钮
     */
    private Button sendBtn;
    /**
     * 内容
     */
    private NumHintEditText contentEt;
    /**
     * 图片
     */
    private RoundedImageView meditationJourneyTravelIv;
    /**
     * 删除图片按钮
     */
    private ImageView delIv;
    /**
     * 编辑按钮
     */
    private ImageView editIv;
    
    /**
     * Local image paths from the picker. Because the picker is limited to one image, this holds
     * zero or one entry.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    
    private TextView hintTv;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_meditation_journey_travel_create);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();

    };
    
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

    /**
     * Nothing is passed in or loaded, so the inherited setup steps stay empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        contentEt = (NumHintEditText) findViewById(R.id.contentEt);
        
        meditationJourneyTravelIv = (RoundedImageView) findViewById(R.id.meditationJourneyTravelIv);
        delIv = (ImageView) findViewById(R.id.delIv);
        editIv = (ImageView) findViewById(R.id.editIv);
        hintTv = (TextView) findViewById(R.id.hintTv);
        
    }

    @Override
    protected void initViewData() {

    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        
        meditationJourneyTravelIv.setOnClickListener(this);
        delIv.setOnClickListener(this);
        editIv.setOnClickListener(this);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 33 matches startActivityForResult below. A cancelled pick leaves the
        // current image as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            // Replaces the earlier choice instead of appending, keeping the one-image rule.
            urls.clear();
            urls.addAll(data.getStringArrayListExtra("select_result"));
            if (urls.size() > 0) {
                BitmapHelp.displayLocal(meditationJourneyTravelIv, urls.get(0));
                hintTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backIb) {
            finish();
        } else if (v == sendBtn) {
        	// Whitespace-only text with no image is rejected. The 1000 limit counts trimmed text,
        	// so 1001 characters left after trimming fail while surrounding spaces do not count.
        	if (contentEt.getText().toString().trim().equals("")&&urls.size()==0) {
                ToastUtil.show(MeditationJourneyTravelCreateActivity.this, "请至少输入段落内容或选择一张图片");
            } else if (contentEt.getText().toString().trim().length() > 1000) {
                ToastUtil.show(this, "字数不得超过1000");
            } else {
            	Intent intent=new Intent();
            	// The text is returned untrimmed, as typed.
            	intent.putExtra("content", contentEt.getText().toString());
            	intent.putExtra("urls", urls);
            	setResult(Activity.RESULT_OK, intent);
            	finish();
            }
        } else if (v == delIv) {
            urls.clear();
            // Restores the grey placeholder and hint, matching the empty state before any pick.
            meditationJourneyTravelIv.setImageResource(R.drawable.shape_rect_corner_d9d9d9_d9d9d9);
            hintTv.setVisibility(View.VISIBLE);
        } else if (v == editIv || v == meditationJourneyTravelIv) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // whether show camera
            intent.putExtra("show_camera", true);

            // max select image amount
            intent.putExtra("max_select_count", 1);

            // select mode
            intent.putExtra("select_count_mode", 1);
            // Must keep using 33, the code onActivityResult checks for.
            startActivityForResult(intent, 33);
        }
    }

}
