/*
 * Turns a list of BlogInfo posts into list rows of two layouts: posts with their own text,
 * pictures or voice (blog types 0 to 2), and posts of any other type, which show a referenced item
 * with a link label. getView inflates or reuses a row by getItemViewType, binds the BlogInfo at
 * that position, and attaches click handlers. The handlers start activities, open FDialog popups
 * or post requests through HttpUtil, and some results change blogInfos and call
 * notifyDataSetChanged. Voice playback is shared by every row through one Player, the handler it
 * was given, currentBlogInfo and viewHolder. These must be kept in step, because rows are recycled
 * and a holder can be rebound to another blog while audio continues.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.op.one.R;
import com.op.one.activity.AtyDetailActivity;
import com.op.one.activity.BigWorldMovieActivity;
import com.op.one.activity.BigWorldMp3Activity;
import com.op.one.activity.BigWorldRichTextActivity;
import com.op.one.activity.MeditationJourneyDetailActivity;
import com.op.one.activity.MinHome1Activity;
import com.op.one.activity.MinHome2Activity;
import com.op.one.activity.PicPagerActivity;
import com.op.one.activity.WebActivity;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.ImageInfo;
import com.op.one.entity.MasterInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.MasterHandler;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Player;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.CustomProgressDialog;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.FDialog;
import com.op.one.view.NoScrollGridView;
import com.op.one.view.RoundProgressBar;
import com.op.one.view.RoundedImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MinHome1DynamicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored as passed, with no copy in this class. The delete callbacks
     * remove entries from this same list object.
     */
    private List<BlogInfo> blogInfos;
    /**
     * One Player serves every voice row. The play click handler decides which row its progress is
     * drawn on by reassigning viewHolder.
     */
    private Player player;
    /**
     * Blog whose voice was last started from a play tap, and null until then. Binding compares
     * each voice blog with it by identity to choose between live progress and the idle look.
     */
    private BlogInfo currentBlogInfo;
    /**
     * Holder of the row the handler draws playback state on, and null until the first play. It is
     * reassigned on each play tap and whenever the current blog is bound to a recycled row.
     */
    private ViewHolder viewHolder;
    private Animation animation;
    /**
     * Read once, when the adapter is built. The like, donate, delete and master-detail requests
     * all use this UserInfo, and donate success changes its balances and writes it back to the
     * cache.
     */
    private UserInfo userInfo = SPUtil.instance().getUserInfo();
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that creates the
     * adapter, normally the main thread. It only draws on viewHolder, so at most one row shows
     * playback state at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 129://播放进度更新
                    // Removes any end message still queued, so a reset is not handled after this
                    // newer progress update.
                    handler.removeMessages(130);
                    // obj carries the progress as an Integer. A null obj, or a value of 0 or less,
                    // leaves the row as it is. For example, obj 42 shows the round bar at 42,
                    // hides progressBar2 and switches the button to the pause icon.
                    int max = msg.obj == null ? 0 : (int) msg.obj;
                    if (max > 0 && viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar2.setVisibility(View.GONE);
                        viewHolder.progressBar.setProgress(max);
                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);
                    }
                    break;

                case 130://播放结束
                    // Puts the tracked row back to the idle look. currentBlogInfo is not cleared,
                    // so rebinding that blog still points viewHolder at its row.
                    if (viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar2.setVisibility(View.GONE);
                        viewHolder.progressBar.setProgress(0);
                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                    }
                    break;
            }
        }
    };
    private CustomProgressDialog mProgressDialog = null;
    // Expand state of the post text, kept by position across rebinds.
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    /**
     * The context inflates rows and also starts activities with no FLAG_ACTIVITY_NEW_TASK, so it
     * should be an Activity.
     */
    public MinHome1DynamicAdapter(Context context, List<BlogInfo> blogInfos) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.blogInfos = blogInfos;
        // The Player receives this adapter's handler. Binding and the play taps then switch its
        // sending on or off through setIfSendMessage.
        this.player = new Player(handler);
        // A single scale animation is loaded once and started on the like button on every like or
        // unlike tap.
        animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
    }

    /**
     * There are two row layouts, and getItemViewType returns only 0 or 1 to match. ListView
     * therefore hands back a convertView of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Blog types 0, 1 and 2 use the first layout, and every other value uses the second. For
        // example, type 2 gives 0, while type 5 or type 9 gives 1.
        return blogInfos.get(position).getBlogType() == 0 || blogInfos.get(position).getBlogType() == 1 || blogInfos.get(position).getBlogType() == 2 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return blogInfos.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position. Rows read their data from
     * blogInfos by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each call has three steps: create or reuse the holder for the view type, bind the blog at
     * this position, and attach new listeners that capture that blog. Listeners are set again on
     * every bind, so a recycled row acts on the blog it now shows and not the one it showed
     * before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder1 holder1 = null;
        // The type picks both the layout to inflate and the holder class the tag is cast to. A
        // mismatch between the two would throw ClassCastException.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    // Inflating with a null parent means the root layout params from the XML are
                    // not applied.
                    convertView = mInflater.inflate(R.layout.item_min_home1_dynamic, null);
                    holder.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
                    holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);

                    holder.contentEtv = (ExpandableTextView) convertView.findViewById(R.id.contentEtv);
                    holder.picGv = (NoScrollGridView) convertView.findViewById(R.id.picGv);
                    holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
                    holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);

                    holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
                    holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
                    holder.picPlay = (TextView) convertView.findViewById(R.id.playTv);

                    holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
                    holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);

                    holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                    holder.commentNumTv = (TextView) convertView.findViewById(R.id.commentNumTv);

                    holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
                    holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);

                    holder.donateLayout = (LinearLayout) convertView.findViewById(R.id.donateLayout);

                    // The grid gets its adapter only once, when the row is created. Later binds
                    // refill holder.imageInfos and notify holder.adapter.
                    holder.picGv.setAdapter(holder.adapter);
                    convertView.setTag(holder);
                    break;

                case 1:
                    holder1 = new ViewHolder1();
                    convertView = mInflater.inflate(R.layout.item_min_home1_dynamic1, null);
                    holder1.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
                    holder1.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    holder1.timeTv = (TextView) convertView.findViewById(R.id.timeTv);

                    holder1.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
                    holder1.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                    holder1.picDesTv = (TextView) convertView.findViewById(R.id.picDesTv);
                    holder1.lookTv = (TextView) convertView.findViewById(R.id.lookTv);
                    convertView.setTag(holder1);
                    break;
            }
        } else {
            // ListView only offers a convertView of the same view type, so the tag already holds
            // the matching holder class.
            switch (type) {
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;

                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // Copied into a final local so that every listener below acts on the blog shown at
                // bind time.
                final BlogInfo blogInfo = blogInfos.get(position);
                BitmapHelp.display(holder.headIv, blogInfo.getHeadPic());
                holder.nameTv.setText(blogInfo.getFromName());
                // Shows the month, day, hour and minute of getCreateDate (milliseconds) in the
                // default time zone, with no year. A new formatter is created on every bind.
                holder.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo.getCreateDate())));

                holder.contentEtv.setText(blogInfo.getContent(), mCollapsedStatus, position);
                // The like look is selected only when isZan is exactly 1. Any other value shows it
                // unselected.
                if (blogInfo.getIsZan() == 1) {
                    holder.zanLayout.setSelected(true);
                } else {
                    holder.zanLayout.setSelected(false);
                }
                // Counts come straight from the model. The like listener later writes zanNumTv
                // directly, so the number changes before any redraw.
                holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
                holder.shareNumTv.setText(String.valueOf(blogInfo.getShareNum()));
                holder.commentNumTv.setText(String.valueOf(blogInfo.getCommentNum()));

                // Only types 0, 1 and 2 reach this layout. Each case shows the media view it needs
                // and hides the other.
                switch (blogInfo.getBlogType()) {
                    case 0://纯文本
                        holder.voiceLayout.setVisibility(View.GONE);
                        holder.picGv.setVisibility(View.GONE);
                        break;

                    case 1://图片
                        holder.voiceLayout.setVisibility(View.GONE);
                        holder.picGv.setVisibility(View.VISIBLE);
                        // The holder's own list is cleared and refilled from getPicList, and then
                        // its grid adapter is notified. The grid is not given a new adapter.
                        holder.imageInfos.clear();
                        holder.imageInfos.addAll(blogInfo.getPicList());
                        holder.adapter.notifyDataSetChanged();
                        // The position parameter here is the index of the tapped picture in the
                        // grid, not the row in the list.
                        holder.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, PicPagerActivity.class);
                                // The whole picture list goes in image_urls and the tapped index
                                // in image_index. The list object must be Serializable at runtime
                                // for this cast to pass.
                                intent.putExtra("image_urls", (Serializable) blogInfo.getPicList());
                                intent.putExtra("image_index", position);
                                context.startActivity(intent);
                            }
                        });
                        break;

                    case 2://语音
                        holder.picGv.setVisibility(View.GONE);
                        holder.voiceLayout.setVisibility(View.VISIBLE);
                        // This cast needs voiceLayout's parent to be a RelativeLayout in the row
                        // layout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
                        // Makes the voice box a square one third of the width left after the 36 dp
                        // value. For example, with a 1080 px screen width and Util.dip2px
                        // returning 108, the width and height are (1080 - 108) / 3 = 324 px.
                        params.width = (Util.getScreenWidth(context) - Util.dip2px(context, 36)) / 3;
                        params.height = params.width;
                        // Rows are recycled, so a voice row bound to a blog other than the playing
                        // one is reset to the idle look. If that row is the one the player updates,
                        // the player's message flag is set to false. Binding the playing one points
                        // the updates at its row and sets the flag back to true.
                        if (blogInfo != currentBlogInfo) {
                            if (holder == viewHolder) {
                                player.setIfSendMessage(false);
                            }
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar2.setVisibility(View.GONE);
                            holder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                        } else {
                            // Binding the playing blog makes this holder the one the handler draws
                            // on, whether or not the same holder was used before.
                            viewHolder = holder;
                            player.setIfSendMessage(true);
                        }
                        // Final alias of the holder, so the play listener keeps the holder it was
                        // bound with.
                        final ViewHolder holder2 = holder;
                        holder.playLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap does nothing while this row's progressBar2 is visible.
                                // That lasts from a play tap until the first positive progress
                                // update or an end message hides it.
                                if (holder2.progressBar2.getVisibility() != View.VISIBLE) {
                                    // There are three cases. If this blog is playing, it is
                                    // paused. If another blog is playing, that row is reset and
                                    // this one starts. If nothing is playing, the last tracked
                                    // row, if any, is reset and this one starts.
                                    if (player.isPlaying() && blogInfo.equals(currentBlogInfo)) {//点击的是正在播放的
                                        // viewHolder is this row here, because a blog can only be
                                        // tapped while bound, and binding the current blog sets
                                        // viewHolder to its holder.
                                        player.pause();
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                    } else if (player.isPlaying()) {//有语音正在播放
                                        //停止上一个再播放这一个
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);

                                        // This branch and the next start playback with the same
                                        // steps. viewHolder moves to this row, progressBar2 and
                                        // the pause icon are shown, currentBlogInfo is set, and
                                        // messages are enabled before playUrl is called, so the
                                        // first update reaches this row.
                                        viewHolder = holder2;
                                        viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);

                                        currentBlogInfo = blogInfo;
                                        player.setIfSendMessage(true);
                                        // playUrl runs on a new thread for each tap, so it stays
                                        // off the main thread. The view changes above happen
                                        // first.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.playUrl(blogInfo.getVoice());
                                            }
                                        }).start();
                                    } else {//当前没有语音正在播放
                                        // viewHolder is null only before anything has been played
                                        // through this adapter.
                                        if (viewHolder != null) {
                                            //停止上一个再播放这一个
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.progressBar2.setVisibility(View.GONE);
                                            viewHolder.progressBar.setProgress(0);
                                            viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                        }

                                        viewHolder = holder2;
                                        viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);

                                        currentBlogInfo = blogInfo;
                                        player.setIfSendMessage(true);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.playUrl(blogInfo.getVoice());
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                        break;
                }
                // Passes the post's H5 URL, author name, text, blog id and head picture to the
                // share dialog.
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FDialog.showShare(FDialog.SHARE_TYPE.XINYU, context, blogInfo.getH5Url(), blogInfo.getFromName(),
                                blogInfo.getContent(), String.valueOf(blogInfo.getBlogId()), blogInfo.getHeadPic(), null);
                    }
                });
                // Final alias of this row's holder for the like and donate listeners.
                final ViewHolder holder2 = holder;
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A guest session gets the login prompt and no request is sent.
                        // getLoginType must not return null, or equals here throws
                        // NullPointerException.
                        if (SPUtil.instance().getLoginType().equals("guest")) {
                            FDialog.showGuestLogin(context);
                        } else {
                            // The like is applied to the row and the model before the request is
                            // sent. A failed request restores the model and redraws the list. An
                            // isZan other than 0 or 1 makes the tap do nothing.
                            if (blogInfo.getIsZan() == 0) {
                                holder2.zanLayout.setSelected(true);
                                holder2.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(1);
                                blogInfo.setZanNum(blogInfo.getZanNum() + 1);
                                holder2.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));

                                {
                                    // userId and blogId are packed into one string by
                                    // Util.getEncryptStr and sent as the single form field param.
                                    // Every request in this class uses the same shape.
                                    Map<String, String> params = new HashMap<>();
                                    Map<String, String> encryptParams = new HashMap<>();
                                    params.put("userId", String.valueOf(userInfo.getUserId()));
                                    params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                    encryptParams.put("param", Util.getEncryptStr(params));
                                    HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject obj) {

                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            // The like is reverted only if the model still shows
                                            // it, so a second tap made while this request was
                                            // pending is not undone. For example, isZan 0 and
                                            // zanNum 5 become 1 and 6 on the tap, then 0 and 5
                                            // again on failure. notifyDataSetChanged redraws from
                                            // the model because holder2 may now show another blog.
                                            if (blogInfo.getIsZan() == 1) {
                                                blogInfo.setIsZan(0);
                                                blogInfo.setZanNum(blogInfo.getZanNum() - 1);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }

                            } else if (blogInfo.getIsZan() == 1) {
                                holder2.zanLayout.setSelected(false);
                                holder2.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(0);
                                blogInfo.setZanNum(blogInfo.getZanNum() - 1);
                                holder2.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));

                                {
                                    Map<String, String> params = new HashMap<>();
                                    Map<String, String> encryptParams = new HashMap<>();
                                    params.put("userId", String.valueOf(userInfo.getUserId()));
                                    params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                    encryptParams.put("param", Util.getEncryptStr(params));
                                    HttpUtil.post(Urls.getDislikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject obj) {

                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            // Mirrors the like failure. It restores isZan 1 and
                                            // adds the count back, but only if the model still
                                            // shows the post as unliked.
                                            if (blogInfo.getIsZan() == 0) {
                                                blogInfo.setIsZan(1);
                                                blogInfo.setZanNum(blogInfo.getZanNum() + 1);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                // A guest gets the login prompt. Tapping donate on one's own post shows a toast.
                // Any other post opens the donate popup anchored under the button.
                holder.donateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SPUtil.instance().getLoginType().equals("guest")) {
                            FDialog.showGuestLogin(context);
                        } else {
                            // The user's id is compared as a string with getFrom. A match shows
                            // the toast and opens no popup.
                            if (String.valueOf(userInfo.getUserId()).equals(blogInfo.getFrom())) {
                                ToastUtil.show(context, "无法给自己随喜！");
                            } else {
                                // The button stays selected while the popup is open, and the
                                // dismiss listener below clears it.
                                holder2.donateLayout.setSelected(true);
                                // The current balances, the author as receiver, objType "1" and
                                // the blog id are passed in. The listener receives the chosen type
                                // and count and posts the donation with the values it is given.
                                PopupWindow ppw = FDialog.showDonate(context, userInfo.getLotusCount(),
                                        userInfo.getTreasureCount(), userInfo.getFruitCount(), blogInfo.getFrom(), String.valueOf(1),
                                        String.valueOf(blogInfo.getBlogId()), new FDialog.OnDonateListener() {
                                            @Override
                                            public void donate(final String type, final String treasureCount, String receiverId, String objType, String objId) {

                                                {
                                                    Map<String, String> param = new HashMap<>();
                                                    Map<String, String> encryptParams = new HashMap<String, String>();
                                                    param.put("userId", String.valueOf(userInfo.getUserId()));
                                                    param.put("type", type);
                                                    param.put("count", treasureCount);
                                                    param.put("receiverId", receiverId);
                                                    param.put("objType", objType);
                                                    param.put("objId", objId);
                                                    encryptParams.put("param", Util.getEncryptStr(param));
                                                    HttpUtil.post(Urls.givingDonation(), encryptParams, new HttpUtil.RequestNotify() {
                                                        @Override
                                                        public void onSuccess(JSONObject jsonObject) {
                                                            // Types "1", "2" and "3" each subtract the sent
                                                            // count from one balance and then write the whole
                                                            // UserInfo back under login_userinfo. Any other type
                                                            // changes no balance but still shows the effect. For
                                                            // example, a lotus count of "10" and a count of "3"
                                                            // leave "7". Both strings must parse as int, or
                                                            // parseInt throws NumberFormatException.
                                                            if (type.equals("1")) {
                                                                userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo.getLotusCount()) - Integer.parseInt(treasureCount)));
                                                                // This Gson instance writes only fields marked with
                                                                // @Expose, so the cached JSON holds just those
                                                                // fields.
                                                                SPUtil.instance().setCache("login_userinfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                            } else if (type.equals("2")) {
                                                                userInfo.setTreasureCount(String.valueOf(Integer.parseInt(userInfo.getTreasureCount()) - Integer.parseInt(treasureCount)));
                                                                SPUtil.instance().setCache("login_userinfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                            } else if (type.equals("3")) {
                                                                userInfo.setFruitCount(String.valueOf(Integer.parseInt(userInfo.getFruitCount()) - Integer.parseInt(treasureCount)));
                                                                SPUtil.instance().setCache("login_userinfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                            }
                                                            FDialog.showDonateEffect(context, type);
                                                        }

                                                        @Override
                                                        public void onFailure(int code, String msg) {
                                                            // On failure only a toast is shown, and the balances
                                                            // are left unchanged.
                                                            ToastUtil.show(context, "布施失败");
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                // Shown with x offset 0 and y offset 30 from the donate button.
                                // The dismiss listener is attached right after the popup is shown.
                                ppw.showAsDropDown(v, 0, 30);
                                ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        holder2.donateLayout.setSelected(false);
                                    }
                                });
                            }
                        }
                    }
                });
                // Tapping the row opens the post's detail URL in WebActivity, with sharing turned
                // off.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, WebActivity.class)
                                .putExtra("mUrl", blogInfo.getDetailUrl()).putExtra("canShare", false));
                    }
                });
                // Only the author's own posts offer deletion. The listener returns true in every
                // case, so a long press never also fires the row click.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (blogInfo.getFrom().equals(String.valueOf(userInfo.getUserId()))) {
                            FDialog.showhint(context, "删除动态?", false, new FDialog.OnHintListener() {
                                @Override
                                public void confirm() {
                                    {
                                        Map<String, String> params = new HashMap<>();
                                        Map<String, String> encryptParams = new HashMap<>();
                                        params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                        encryptParams.put("param", Util.getEncryptStr(params));
                                        // On success the post is removed by object, not by
                                        // position, so it is still found if earlier rows were
                                        // deleted after this row was bound.
                                        HttpUtil.post(Urls.getDeleteBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                // Removed locally once the request succeeds.
                                                blogInfos.remove(blogInfo);
                                                MinHome1DynamicAdapter.this.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                ToastUtil.show(context, "删除失败");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                break;

            case 1:
                // Reference rows show the author, the post text, the referenced item's image and
                // name, and a link label chosen by blog type.
                final BlogInfo blogInfo1 = blogInfos.get(position);
                BitmapHelp.display(holder1.headIv, blogInfo1.getHeadPic());
                holder1.nameTv.setText(blogInfo1.getFromName());
                holder1.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo1.getCreateDate())));

                holder1.contentTv.setText(blogInfo1.getContent());
                BitmapHelp.display(holder1.picIv, blogInfo1.getReferImagePath());
                holder1.picDesTv.setText(blogInfo1.getReferName());
                // Labels are set for types 3 to 8 only. For any other type, lookTv keeps the text
                // it had from its last bind.
                switch (blogInfo1.getBlogType()) {
                    case 3: {
                        holder1.lookTv.setText("查看活动");
                        break;
                    }
                    case 4: {
                        holder1.lookTv.setText("查看禅记");
                        break;
                    }
                    case 5: {
                        holder1.lookTv.setText("查看图文");
                        break;
                    }
                    case 6: {
                        holder1.lookTv.setText("查看音频");
                        break;
                    }
                    case 7: {
                        holder1.lookTv.setText("查看视频");
                        break;
                    }
                    case 8: {
                        holder1.lookTv.setText("查看微主页");
                        break;
                    }
                }
                // Tapping the head loads master details with the author id from getFrom as
                // masterId, then opens a home screen chosen by the returned type.
                holder1.headIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared progress dialog is shown before the request and hidden in
                        // both callbacks.
                        showProgressDialog("微主页");
                        {
                            Map<String, String> params = new HashMap<String, String>();
                            Map<String, String> encryptParams = new HashMap<String, String>();
                            params.put("userId", String.valueOf(userInfo.getUserId()));
                            params.put("masterId", blogInfo1.getFrom());
                            encryptParams.put("param", Util.getEncryptStr(params));
                            HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    hideProgressDialog();
                                    MasterHandler masterHandler = new MasterHandler(jsonObject);
                                    MasterInfo masterInfo = masterHandler.getMasterInfo();
                                    // Types "a" and "d" open MinHome1Activity, and "b" and "c"
                                    // open MinHome2Activity. Any other type opens nothing once the
                                    // dialog is gone.
                                    if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                        context.startActivity(new Intent(context, MinHome1Activity.class)
                                                .putExtra("masterInfo", masterInfo));
                                    } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                        context.startActivity(new Intent(context, MinHome2Activity.class)
                                                .putExtra("masterInfo", masterInfo));
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    hideProgressDialog();
                                }
                            });

                        }
                    }
                });
                // Types 3 to 7 open their own screen with getReferId under the extra key each
                // screen reads. Type 8 instead loads master details with the referId as masterId,
                // like the head tap. Other types do nothing.
                holder1.lookTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (blogInfo1.getBlogType()) {
                            case 3: {
                                context.startActivity(new Intent(context, AtyDetailActivity.class)
                                        .putExtra("activityId", blogInfo1.getReferId()));
                                break;
                            }
                            case 4: {
                                context.startActivity(new Intent(context, MeditationJourneyDetailActivity.class)
                                        .putExtra("articleId", blogInfo1.getReferId()));
                                break;
                            }
                            case 5: {
                                context.startActivity(new Intent(context, BigWorldRichTextActivity.class)
                                        .putExtra("id", blogInfo1.getReferId()));
                                break;
                            }
                            case 6: {
                                context.startActivity(new Intent(context, BigWorldMp3Activity.class)
                                        .putExtra("id", blogInfo1.getReferId()));
                                break;
                            }
                            case 7: {
                                context.startActivity(new Intent(context, BigWorldMovieActivity.class)
                                        .putExtra("id", blogInfo1.getReferId()));
                                break;
                            }
                            case 8: {
                                showProgressDialog("微主页");
                                {
                                    Map<String, String> params = new HashMap<String, String>();
                                    Map<String, String> encryptParams = new HashMap<String, String>();
                                    params.put("userId", String.valueOf(userInfo.getUserId()));
                                    params.put("masterId", blogInfo1.getReferId());
                                    encryptParams.put("param", Util.getEncryptStr(params));
                                    HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            hideProgressDialog();
                                            MasterHandler masterHandler = new MasterHandler(jsonObject);
                                            MasterInfo masterInfo = masterHandler.getMasterInfo();
                                            if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                                context.startActivity(new Intent(context, MinHome1Activity.class)
                                                        .putExtra("masterInfo", masterInfo));
                                            } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                                context.startActivity(new Intent(context, MinHome2Activity.class)
                                                        .putExtra("masterInfo", masterInfo));
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            hideProgressDialog();
                                        }
                                    });

                                }
                                break;
                            }
                        }
                    }
                });
                // Clears any click listener, so a tap on the row itself opens nothing. Only the
                // head and the look label react to taps.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same deletion flow as the first layout, limited to the author's own
                        // reference posts.
                        if (blogInfo1.getFrom().equals(String.valueOf(userInfo.getUserId()))) {
                            FDialog.showhint(context, "删除动态?", false, new FDialog.OnHintListener() {
                                @Override
                                public void confirm() {
                                    {
                                        Map<String, String> params = new HashMap<String, String>();
                                        Map<String, String> encryptParams = new HashMap<String, String>();
                                        params.put("blogId", String.valueOf(blogInfo1.getBlogId()));
                                        encryptParams.put("param", Util.getEncryptStr(params));
                                        HttpUtil.post(Urls.getDeleteBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                // Removed locally once the request succeeds.
                                                blogInfos.remove(blogInfo1);
                                                MinHome1DynamicAdapter.this.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                ToastUtil.show(context, "删除失败");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                break;
        }
        return convertView;
    }

    //显示进度对话框
    protected void showProgressDialog(String msg) {
        // The dialog is created lazily and reused while it exists. hideProgressDialog drops it, so
        // the next show builds a new one. A single dialog is shared by all requests, so the first
        // response to arrive closes it.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(context);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    //取消进度对话框
    protected void hideProgressDialog() {
        // After the first call the field is null, so a second call does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Holder for the first layout. It is an inner class so its field initializers can use the
     * adapter's context to build one PicGridAdapter per row.
     */
    class ViewHolder {
        RoundedImageView headIv;
        TextView nameTv;
        TextView timeTv;

        ExpandableTextView contentEtv;

        NoScrollGridView picGv;

        LinearLayout voiceLayout;
        RelativeLayout playLayout;
        RoundProgressBar progressBar;
        ProgressBar progressBar2;
        TextView picPlay;

        LinearLayout shareLayout;
        TextView shareNumTv;

        LinearLayout commentLayout;
        TextView commentNumTv;

        LinearLayout zanLayout;
        TextView zanNumTv;

        LinearLayout donateLayout;

        /**
         * Each holder owns its own picture list and grid adapter, both made when the holder is
         * created. Binding clears and refills this same list and then notifies adapter.
         */
        List<ImageInfo> imageInfos = new ArrayList<>();
        PicGridAdapter adapter = new PicGridAdapter(context, imageInfos);
    }

    /**
     * Holder for the second layout, used for every blog type other than 0, 1 and 2.
     */
    class ViewHolder1 {
        RoundedImageView headIv;
        TextView nameTv;
        TextView timeTv;

        TextView contentTv;
        ImageView picIv;
        TextView picDesTv;
        TextView lookTv;
    }
}
