/*
 * Shows an activity's timeline of posts. Each post row has a time, expandable text, an image grid,
 * a day header, and a delete action that appears only for the current user's own posts. A first
 * item with trend id -1 is drawn as an "add" row that opens WonderfulSendActivity with the
 * activity id. Tapping a grid image opens PicPagerActivity at that image. Delete first asks for
 * confirmation, then posts the encrypted trend id, and removes the item from the shared list on
 * success. A row shows its day header only when it is the last row or the next row has a different
 * month-day.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.op.one.R;
import com.op.one.activity.PicPagerActivity;
import com.op.one.activity.WonderfulSendActivity;
import com.op.one.entity.ImageInfo;
import com.op.one.entity.UserInfo;
import com.op.one.entity.WonderfulInfo;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.FDialog;
import com.op.one.view.NoScrollGridView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WonderfulAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<WonderfulInfo> wonderfulInfos;
    private String activityId;
    /**
     * The user is read once, when the adapter is created. getView compares the user's id with each
     * post's getOrgId to decide whether delete is shown.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();

    public WonderfulAdapter(Context context, List<WonderfulInfo> wonderfulInfos, String activityId) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.wonderfulInfos = wonderfulInfos;
        this.activityId = activityId;
    }

    @Override
    public int getCount() {
        return wonderfulInfos.size();
    }

    @Override
    public WonderfulInfo getItem(int position) {
        return wonderfulInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_wonderful, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.addTv = (TextView) convertView.findViewById(R.id.addTv);
            holder.contentEtv = (ExpandableTextView) convertView.findViewById(R.id.contentEtv);
            holder.gv = (NoScrollGridView) convertView.findViewById(R.id.gv);
            holder.delTv = (TextView) convertView.findViewById(R.id.deTv);
            holder.dayLayout = (RelativeLayout) convertView.findViewById(R.id.dayLayout);
            holder.dayTv = (TextView) convertView.findViewById(R.id.dayTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WonderfulInfo wonderfulInfo = wonderfulInfos.get(position);
        // The add row is recognised only at position 0 with trend id -1; a -1 anywhere else is
        // bound as an ordinary post. Both branches set every view's visibility because a recycled
        // row can switch between add row and post.
        if (position == 0 && wonderfulInfo.getTrendId() == -1) {
            holder.iv.setImageResource(R.drawable.ic_add8);
            holder.addTv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.GONE);
            holder.contentEtv.setVisibility(View.GONE);
            holder.gv.setVisibility(View.GONE);
            holder.delTv.setVisibility(View.GONE);
            holder.dayLayout.setVisibility(View.GONE);
        } else {
            holder.iv.setImageResource(R.drawable.ic_clock);
            holder.addTv.setVisibility(View.GONE);
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.contentEtv.setVisibility(View.VISIBLE);
            // The grid is hidden when Util.isNotEmpty is false for the image list, yet an adapter
            // and click listener are still set on it below.
            if (Util.isNotEmpty(wonderfulInfo.getImageList())) {
                holder.gv.setVisibility(View.VISIBLE);
            } else {
                holder.gv.setVisibility(View.GONE);
            }
            holder.delTv.setVisibility(View.VISIBLE);
            holder.dayLayout.setVisibility(View.VISIBLE);
            // HH:mm and MM-dd both come from getDate read as epoch milliseconds, in the device's
            // default time zone.
            holder.timeTv.setText(new SimpleDateFormat("HH:mm").format(new Date(wonderfulInfo.getDate())));
            holder.dayTv.setText(new SimpleDateFormat("MM-dd").format(new Date(wonderfulInfo.getDate())));
            holder.contentEtv.setText(wonderfulInfo.getText());
            holder.gv.setAdapter(new PicGridAdapter(context, wonderfulInfo.getImageList()));
            // The listener's own position parameter hides the row's, so imageBrower receives the
            // index of the tapped image within this post's grid.
            holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, wonderfulInfo.getImageList());
                }
            });
            // This overrides the VISIBLE set just above. The last row always keeps its header; any
            // other row hides it when its MM-dd string equals the next row's, so consecutive posts
            // on one day show a single header, on the last row of that run.
            if (position == wonderfulInfos.size() - 1) {
                holder.dayLayout.setVisibility(View.VISIBLE);
            } else {
                if (new SimpleDateFormat("MM-dd").format(new Date(wonderfulInfo.getDate())).equals(new SimpleDateFormat("MM-dd").format(new Date(wonderfulInfos.get(position + 1).getDate())))) {
                    holder.dayLayout.setVisibility(View.GONE);
                } else {
                    holder.dayLayout.setVisibility(View.VISIBLE);
                }
            }
            // This overrides the VISIBLE set earlier. Delete stays only when getOrgId equals the
            // user's id as a string, so getOrgId must not be null.
            if (wonderfulInfo.getOrgId().equals(String.valueOf(userInfo.getUserId()))) {
                holder.delTv.setVisibility(View.VISIBLE);
            } else {
                holder.delTv.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every bind, even on hidden views, so a recycled row's handlers
        // always refer to the current row's wonderfulInfo rather than an earlier one.
        holder.addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WonderfulSendActivity.class).putExtra("activityId", activityId));
            }
        });

        holder.delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FDialog.showhint(context, "确认删除该条精彩瞬间", false, new FDialog.OnHintListener() {
                    @Override
                    public void confirm() {
                        // Only trendId goes into the plain map. Util.getEncryptStr turns that map
                        // into one string, which is sent as the single "param" field.
                        Map<String, String> params = new HashMap<String, String>();
                        Map<String, String> encryptParams = new HashMap<String, String>();
                        params.put("trendId", String.valueOf(wonderfulInfo.getTrendId()));
                        encryptParams.put("param", Util.getEncryptStr(params));
                        // The row is removed from the list only once the server confirms the
                        // delete; on failure the user is told and the list is left as it is.
                        HttpUtil.post(Urls.getAtyDeleteTrendUrl(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                // Removes this row's item from the caller's list, which shifts
                                // every later row up by one; the refresh then rebinds them.
                                wonderfulInfos.remove(wonderfulInfo);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView timeTv;
        TextView addTv;
        ExpandableTextView contentEtv;
        NoScrollGridView gv;
        TextView delTv;
        RelativeLayout dayLayout;
        TextView dayTv;
    }

    /**
     * Passes the whole image list and the tapped index under "image_urls" and "image_index". The
     * cast requires the list's runtime class to be Serializable.
     */
    private void imageBrower(int position, List<ImageInfo> images) {
        // 打开图片查看器
        Intent intent = new Intent(context, PicPagerActivity.class);
        intent.putExtra("image_urls", (Serializable) images);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public interface OnDeleteListener {
        public void delete(int position);
    }
}
