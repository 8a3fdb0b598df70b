/*
 * Lets the user choose one of three visibility levels, starting from the viewPermission extra, and
 * returns the choice to the caller. The start value is read in initData and marked by a single
 * check icon in initViewData. Row taps in onClick change it, and confirm sends it back as the
 * viewPermission extra with RESULT_OK, while the back button finishes without setting a result.
 */
package com.op.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;

public class ViewPermissionActivity extends FActivity implements View.OnClickListener {

    /**
     * Codes passed in and out through the viewPermission extra; each one matches one row and its
     * check icon.
     */
    public static final int VIEW_PERMISSION_PUBLIC = 1;
    public static final int VIEW_PERMISSION_FRIEND = 2;
    public static final int VIEW_PERMISSION_PRIVATE = 3;

    private ImageButton backIb;
    private TextView confirmTv;
    private LinearLayout viewPermissionPublicLayout;
    private ImageView viewPermissionPublicIv;
    private LinearLayout viewPermissionFriendLayout;
    private ImageView viewPermissionFriendIv;
    private LinearLayout viewPermissionPrivateLayout;
    private ImageView viewPermissionPrivateIv;

    /**
     * Current choice, held as one of the codes above; only confirm sends it back.
     */
    private int VIEW_PERMISSION = VIEW_PERMISSION_PUBLIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_view_permission);
        initSystemBar();
        initData();
        initView();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        // When the extra is missing, public is preselected.
        VIEW_PERMISSION = getIntent().getIntExtra("viewPermission", VIEW_PERMISSION_PUBLIC);
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        confirmTv = (TextView) findViewById(R.id.confirmTv);
        viewPermissionPublicLayout = (LinearLayout) findViewById(R.id.viewPermissionPublicLayout);
        viewPermissionPublicIv = (ImageView) findViewById(R.id.viewPermissionPublicIv);
        viewPermissionFriendLayout = (LinearLayout) findViewById(R.id.viewPermissionFriendLayout);
        viewPermissionFriendIv = (ImageView) findViewById(R.id.viewPermissionFriendIv);
        viewPermissionPrivateLayout = (LinearLayout) findViewById(R.id.viewPermissionPrivateLayout);
        viewPermissionPrivateIv = (ImageView) findViewById(R.id.viewPermissionPrivateIv);
    }

    @Override
    protected void initViewData() {
        // Codes 1 to 3 show exactly one check icon; any other value falls to default and leaves
        // the icons as the layout sets them, while VIEW_PERMISSION keeps that value until a row is
        // tapped.
        switch (VIEW_PERMISSION) {
            case VIEW_PERMISSION_PUBLIC:
                viewPermissionPublicIv.setVisibility(View.VISIBLE);
                viewPermissionFriendIv.setVisibility(View.INVISIBLE);
                viewPermissionPrivateIv.setVisibility(View.INVISIBLE);
                break;
            case VIEW_PERMISSION_FRIEND:
                viewPermissionPublicIv.setVisibility(View.INVISIBLE);
                viewPermissionFriendIv.setVisibility(View.VISIBLE);
                viewPermissionPrivateIv.setVisibility(View.INVISIBLE);
                break;
            case VIEW_PERMISSION_PRIVATE:
                viewPermissionPublicIv.setVisibility(View.INVISIBLE);
                viewPermissionFriendIv.setVisibility(View.INVISIBLE);
                viewPermissionPrivateIv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        viewPermissionPublicLayout.setOnClickListener(this);
        viewPermissionFriendLayout.setOnClickListener(this);
        viewPermissionPrivateLayout.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == viewPermissionPublicLayout) {
            VIEW_PERMISSION = VIEW_PERMISSION_PUBLIC;
            viewPermissionPublicIv.setVisibility(View.VISIBLE);
            viewPermissionFriendIv.setVisibility(View.INVISIBLE);
            viewPermissionPrivateIv.setVisibility(View.INVISIBLE);
        } else if (view == viewPermissionFriendLayout) {
            VIEW_PERMISSION = VIEW_PERMISSION_FRIEND;
            viewPermissionPublicIv.setVisibility(View.INVISIBLE);
            viewPermissionFriendIv.setVisibility(View.VISIBLE);
            viewPermissionPrivateIv.setVisibility(View.INVISIBLE);
        } else if (view == viewPermissionPrivateLayout) {
            VIEW_PERMISSION = VIEW_PERMISSION_PRIVATE;
            viewPermissionPublicIv.setVisibility(View.INVISIBLE);
            viewPermissionFriendIv.setVisibility(View.INVISIBLE);
            viewPermissionPrivateIv.setVisibility(View.VISIBLE);
        } else if (view == confirmTv) {
            // Finishing without this setResult call, as back does, leaves the caller with
            // RESULT_CANCELED and no extra.
            Intent intent = new Intent();
            intent.putExtra("viewPermission", VIEW_PERMISSION);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
