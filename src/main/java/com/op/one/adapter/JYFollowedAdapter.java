/*
 * Binds a list of BlogInfo posts into two row layouts: personal posts with text, pictures or a
 * voice clip, and shares that point to an activity, article, media item or master page. getView
 * picks the layout from the blog type, reuses holders stored as view tags, fills the row and
 * attaches click listeners. Those listeners start activities or send encrypted HttpUtil posts for
 * likes, donations and master lookups. One Player plays voice clips for the whole list and reports
 * back through the adapter's Handler, which updates whichever holder the viewHolder field points
 * at, while currentBlogInfo records the blog being played. Each request reads the cached user
 * snapshot, which updateUserInfo can reload.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Row state that must outlive view recycling, such as the like flag and count, is written back
 * into the BlogInfo objects of the list, not kept in the views. The list is used directly, so
 * items added or removed by the caller show up after notifyDataSetChanged.
 */
public class JYFollowedAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<BlogInfo> blogInfos;

    /**
     * Holder of the row that currently shows the playing voice clip; it is null until the first
     * clip is started. The handler messages and the play button's reset code always draw into this
     * holder, so it must follow the playing blog when rows are recycled.
     */
    private ViewHolder0 viewHolder;
    /**
     * A single player shared by all rows, so starting a clip in one row replaces the clip of
     * another.
     */
    private Player player;
    /**
     * Loaded once in the constructor and replayed on every like or unlike tap.
     */
    private Animation animation;
    /**
     * Blog whose clip was last started from a play button. getView compares it by reference to
     * decide whether a bound row is the playing one, while the click listener compares it with
     * equals.
     */
    private BlogInfo currentBlogInfo;
    /**
     * Snapshot of the logged-in user taken at construction; listeners read this field when tapped,
     * so a later updateUserInfo call also affects rows bound earlier. A successful donation lowers
     * its balances in place.
     */
    private UserInfo userInfo;
    /**
     * Expanded or collapsed state of each row's text, keyed by list position and shared with
     * ExpandableTextView, so a recycled row shows the state its position had rather than that of
     * the view's previous row.
     */
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    /**
     * Receives the progress and stop messages sent by the Player it is passed to, and runs on the
     * looper of the thread that created the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress update carrying the playback position in msg.obj as an Integer. Pending
                // stop messages are removed first, so a stop queued earlier cannot reset the row
                // after playback has moved on.
                case 129:
                    handler.removeMessages(130);
                    // A missing object or a position of 0 leaves the row unchanged, so the loading
                    // spinner set by the play button stays visible until the first positive
                    // position arrives; only then does it switch to the round progress bar and the
                    // pause icon.
                    int currentPosition = 0;
                    if (msg.obj != null) {
                        currentPosition = (Integer) msg.obj;
                    }
                    if (currentPosition > 0 && viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar2.setVisibility(View.GONE);
                        viewHolder.progressBar.setProgress(currentPosition);
                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
                    }
                    break;
                // Stop message: the holder returns to the idle look, with both bars hidden,
                // progress cleared and the play icon shown.
                case 130:
                    if (viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar2.setVisibility(View.GONE);
                        viewHolder.progressBar.setProgress(0);
                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
                    }
                    break;
            }
        }
    };

    public JYFollowedAdapter(Context context, List<BlogInfo> blogInfos) {
        this.userInfo = SPUtil.instance().getUserInfo();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.blogInfos = blogInfos;
        // The player gets this adapter's handler, which is how playback progress reaches the rows.
        this.player = new Player(handler);
        // The enlarge animation is loaded once and shared by every like button.
        animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
    }

    /**
     * Must match the range returned by getItemViewType, 0 and 1, so the list keeps one recycling
     * pool per layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Blog types 0, 1 and 2 use layout 0; every other value, including the share types 3 to 8 and
     * any unknown type, uses layout 1. For example, type 5 gives 1 and type 2 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        // 0:纯文字,图片,语音动态  1:模块分享
        return blogInfos.get(position).getBlogType() == 0 || blogInfos.get(position).getBlogType() == 1 || blogInfos.get(position).getBlogType() == 2 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return blogInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row in three steps: create or fetch the holder for the row's view type,
     * bind the blog's data, then replace every click listener. Listeners are set again on each
     * call because they close over this position's BlogInfo; listeners from the view's previous
     * row would act on the wrong blog.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder0 viewHolder0 = null;
        ViewHolder1 viewHolder1 = null;
        int type = getItemViewType(position);
        // A new view is inflated only when the list has none to recycle; the holder is then stored
        // as the view's tag so later calls can skip the findViewById lookups.
        if (convertView == null) {
            switch (type) {
                case 0:
                    viewHolder0 = new ViewHolder0();
                    // Inflating with a null parent uses the layout without attaching it; the list
                    // attaches the returned view itself.
                    convertView = mInflater.inflate(R.layout.item_jy_followed0, null);
                    viewHolder0.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
                    viewHolder0.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    viewHolder0.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    viewHolder0.contentEtv = (ExpandableTextView) convertView.findViewById(R.id.contentEtv);
                    viewHolder0.picGv = (NoScrollGridView) convertView.findViewById(R.id.picGv);
                    viewHolder0.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
                    viewHolder0.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
                    viewHolder0.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
                    viewHolder0.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
                    viewHolder0.playTv = (TextView) convertView.findViewById(R.id.playTv);

                    viewHolder0.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
                    viewHolder0.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);

                    viewHolder0.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                    viewHolder0.commentNumTv = (TextView) convertView.findViewById(R.id.commentNumTv);

                    viewHolder0.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout);
                    viewHolder0.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);

                    viewHolder0.donateLayout = (LinearLayout) convertView.findViewById(R.id.donateLayout);

                    // Each holder's picture adapter is attached once, when the view is created;
                    // later binds only refill the holder's imageInfos list and notify that
                    // adapter.
                    viewHolder0.picGv.setAdapter(viewHolder0.adapter);

                    convertView.setTag(viewHolder0);
                    break;
                case 1:
                    viewHolder1 = new ViewHolder1();
                    convertView = mInflater.inflate(R.layout.item_jy_followed1, null);
                    viewHolder1.headIv = (RoundedImageView) convertView.findViewById(R.id.headIv);
                    viewHolder1.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    viewHolder1.timeTv = (TextView) convertView.findViewById(R.id.timeTv);

                    viewHolder1.contentTv = (TextView) convertView.findViewById(R.id.contentTv);

                    viewHolder1.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                    viewHolder1.picDesTv = (TextView) convertView.findViewById(R.id.picDesTv);
                    viewHolder1.lookTv = (TextView) convertView.findViewById(R.id.lookTv);

                    convertView.setTag(viewHolder1);
                    break;

            }

        } else {
            // The cast relies on the list handing back only views that were created for the same
            // view type, which getViewTypeCount and getItemViewType keep apart.
            switch (type) {
                case 0:
                    viewHolder0 = (ViewHolder0) convertView.getTag();
                    break;
                case 1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // Both locals are final so the anonymous listeners below can capture this row's
                // blog and holder.
                final BlogInfo blogInfo = blogInfos.get(position);
                final ViewHolder0 holder = viewHolder0;

                BitmapHelp.display(viewHolder0.headIv, blogInfo.getHeadPic());
                viewHolder0.nameTv.setText(blogInfo.getFromName());
                // createDate is read as epoch milliseconds and shown as month-day and time only,
                // so posts from different years on the same day and minute show the same text.
                viewHolder0.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo.getCreateDate())));
                // The position and the shared status array let the text view restore this
                // position's expanded or collapsed state.
                viewHolder0.contentEtv.setText(blogInfo.getContent(), mCollapsedStatus, position);

                //判断是否赞过
                if (blogInfo.getIsZan() == 1) {
                    viewHolder0.zanLayout.setSelected(true);
                } else {
                    viewHolder0.zanLayout.setSelected(false);
                }
                viewHolder0.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));

                //分享与评论
                viewHolder0.shareNumTv.setText(String.valueOf(blogInfo.getShareNum()));
                viewHolder0.commentNumTv.setText(String.valueOf(blogInfo.getCommentNum()));

                // Decides which media area is shown: type 0 hides both, type 1 shows the picture
                // grid and type 2 shows the voice area. Any other type never reaches this layout
                // because getItemViewType sends it to layout 1.
                switch (blogInfo.getBlogType()) {
                    case 0:
                        viewHolder0.voiceLayout.setVisibility(View.GONE);
                        viewHolder0.picGv.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder0.voiceLayout.setVisibility(View.GONE);
                        viewHolder0.picGv.setVisibility(View.VISIBLE);
                        // The list is cleared before refilling because the holder, and with it the
                        // list, may still contain the pictures of the blog this view showed
                        // before; getPicList must not return null here, since addAll rejects a
                        // null collection.
                        viewHolder0.imageInfos.clear();
                        viewHolder0.imageInfos.addAll(blogInfo.getPicList());
                        viewHolder0.adapter.notifyDataSetChanged();

                        // The grid's position parameter is the index of the tapped picture, which
                        // becomes the starting page in the pager together with the full picture
                        // list.
                        viewHolder0.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, PicPagerActivity.class);
                                intent.putExtra("image_urls", (Serializable) blogInfo.getPicList());
                                intent.putExtra("image_index", position);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        viewHolder0.picGv.setVisibility(View.GONE);
                        viewHolder0.voiceLayout.setVisibility(View.VISIBLE);
                        // The voice area is drawn as a square a third of the free width. For
                        // example, on a 1080-pixel-wide screen where 36 dp converts to 108 pixels,
                        // the side is (1080 - 108) / 3 = 324 pixels.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder0.voiceLayout.getLayoutParams();
                        params.width = (Util.getScreenWidth(context) - Util.dip2px(context, 36)) / 3;
                        params.height = params.width;

                        // A recycled row now showing a different blog gets its play controls
                        // reset. Progress messages stop only when this view was the playing row,
                        // and the playing blog moves the shared holder to the view it is bound into.
                        if (blogInfo != currentBlogInfo) {
                            // Only the playing row's holder turns message sending off; resetting
                            // some other row must not stop the progress updates of the clip that
                            // is still playing.
                            if (viewHolder == viewHolder0) {
                                player.setIfSendMessage(false);
                            }
                            viewHolder0.progressBar.setVisibility(View.GONE);
                            viewHolder0.progressBar2.setVisibility(View.GONE);
                            viewHolder0.playTv.setBackgroundResource(R.drawable.ic_voice_play);
                        } else {
                            // The playing blog was bound into this view, so the shared holder
                            // moves here and messages are turned back on, letting progress resume
                            // in the row now on screen.
                            viewHolder = viewHolder0;
                            player.setIfSendMessage(true);
                        }
                        // Tap handling has three cases: the same blog is playing, so it pauses;
                        // another blog is playing, so that row resets and this clip starts; or
                        // nothing is playing, so this clip starts. Playing and resetting always go
                        // through the shared viewHolder, which is why it is reassigned before the
                        // new row is drawn.
                        viewHolder0.playLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps are ignored while the loading spinner is visible, that is,
                                // from starting a clip until the first progress message arrives.
                                if (holder.progressBar2.getVisibility() != View.VISIBLE) {
                                    // After pausing, the row is reset to the idle look with
                                    // progress 0, the same as a stopped clip.
                                    if (player.isPlaying() && blogInfo.equals(currentBlogInfo)) {
                                        player.pause();
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
                                    } else if (player.isPlaying()) {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
                                        viewHolder = holder;
                                        viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
                                        currentBlogInfo = blogInfo;
                                        player.setIfSendMessage(true);
                                        // playUrl is called on a new thread, away from the UI
                                        // thread; its progress comes back only through the handler
                                        // messages.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.playUrl(blogInfo.getVoice());
                                            }
                                        }).start();
                                    } else {
                                        // viewHolder is null before any clip has been started,
                                        // hence the check. When the player reports no playback,
                                        // including after a pause made here, the clip is started
                                        // again with playUrl from this code rather than resumed.
                                        if (viewHolder != null) {
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.progressBar2.setVisibility(View.GONE);
                                            viewHolder.progressBar.setProgress(0);
                                            viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_play);
                                        }
                                        viewHolder = holder;
                                        viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                        viewHolder.playTv.setBackgroundResource(R.drawable.ic_voice_pause);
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

                //跳详情 头像点击 分享 点赞 打赏
                viewHolder0.headIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a master page needs a network lookup, so a dialog is shown until
                        // the reply or failure arrives.
                        showProgressDialog("微主页");
                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        params.put("userId", String.valueOf(userInfo.getUserId()));
                        params.put("masterId", blogInfo.getFrom());
                        // All request fields are packed into one encrypted value sent as the only
                        // form field, named param; the same pattern is used by every request in
                        // this adapter.
                        encryptParams.put("param", Util.getEncryptStr(params));
                        HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                hideProgressDialog();
                                MasterHandler masterHandler = new MasterHandler(jsonObject);
                                MasterInfo masterInfo = masterHandler.getMasterInfo();
                                // Master types a and d open the first home page, b and c the
                                // second; any other type hides the dialog and opens nothing.
                                if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                    context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                                } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                    context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgressDialog();
                            }
                        });


                    }
                });

                viewHolder0.shareLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs no network call here; the dialog gets the blog's page URL,
                        // author name, text, id and avatar.
                        FDialog.showShare(FDialog.SHARE_TYPE.XINYU, context, blogInfo.getH5Url(), blogInfo.getFromName(), blogInfo.getContent(), String.valueOf(blogInfo.getBlogId()), blogInfo.getHeadPic(), null);
                    }
                });

                //点赞按钮动画
                viewHolder0.zanLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guests get a login prompt instead of a like request.
                        if (SPUtil.instance().getLoginType().equals("guest")) { // 游客登录
                            FDialog.showGuestLogin(context);
                        } else {

                            // The like state and count change locally before the request is sent.
                            // A failed request changes them back. isZan values other than 0 or 1
                            // do nothing.
                            if (blogInfo.getIsZan() == 0) {
                                holder.zanLayout.setSelected(true);
                                holder.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(1);
                                // For example, a count of 4 becomes 5 and the label shows 5 before
                                // the server replies.
                                blogInfo.setZanNum(blogInfo.getZanNum()+1);
                                holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
                                Map<String, String> params = new HashMap<>();
                                Map<String, String> encryptParams = new HashMap<>();
                                params.put("userId", String.valueOf(userInfo.getUserId()));
                                params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                encryptParams.put("param", Util.getEncryptStr(params));
                                // A successful reply needs no further work because the model and
                                // the view were already changed.
                                HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                    @Override
                                    public void onSuccess(JSONObject obj) {
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        // The revert goes to the model and the whole list is
                                        // redrawn, because by the time the reply arrives the
                                        // captured holder may already show a different row.
                                        blogInfo.setIsZan(0);
                                        blogInfo.setZanNum(blogInfo.getZanNum()-1);
                                        notifyDataSetChanged();
                                    }
                                });

                            } else if (blogInfo.getIsZan() == 1) {
                                holder.zanLayout.setSelected(false);
                                holder.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(0);
                                // For example, a count of 5 becomes 4; a failed request adds the 1
                                // back.
                                blogInfo.setZanNum(blogInfo.getZanNum()-1);
                                holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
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
                                    public void onFailure(int code, String msg) {
                                        blogInfo.setIsZan(1);
                                        blogInfo.setZanNum(blogInfo.getZanNum()+1);
                                        notifyDataSetChanged();
                                    }
                                });

                            }

                        }

                    }
                });


                /*打赏*/
                viewHolder0.donateLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A guest sees the login prompt, and a user whose id string equals the
                        // blog's author id sees a toast; only other users reach the donation
                        // popup.
                        if (SPUtil.instance().getLoginType().equals("guest")) { // 游客登录
                            FDialog.showGuestLogin(context);
                        } else if (String.valueOf(userInfo.getUserId()).equals(blogInfo.getFrom())) {
                            ToastUtil.show(context, "无法给自己随喜！");
                        } else {
                            // The button stays highlighted while the popup is open; the dismiss
                            // listener below clears it.
                            holder.donateLayout.setSelected(true);
                            // The popup gets the user's three balances, the receiving author, an
                            // object type of 1 and the blog id as object id; the listener later
                            // receives these values back along with the chosen type and amount.
                            PopupWindow ppw = FDialog.showDonate(context, userInfo.getLotusCount(), userInfo.getTreasureCount(), userInfo.getFruitCount(), blogInfo.getFrom(), String.valueOf(1), String.valueOf(blogInfo.getBlogId()), new FDialog.OnDonateListener() {

                                @Override
                                public void donate(final String type, final String treasureCount, final String receiverId,
                                                   String objType, String objId) {
                                    Map<String, String> param = new HashMap<>();
                                    Map<String, String> encryptParams = new HashMap<>();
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
                                            // On success the balance for the chosen type is
                                            // lowered and the whole user object is saved again,
                                            // using only fields marked for export. For example, a
                                            // lotus balance of "10" and an amount of "3" become
                                            // "7". A type other than 1, 2 or 3 changes no balance
                                            // but still plays the effect.
                                            if (type.equals("1")) {
                                                userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo.getLotusCount()) - Integer.parseInt(treasureCount)));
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
                                            // A failed donation leaves all balances unchanged and
                                            // only shows a toast.
                                            ToastUtil.show(context, "布施失败");
                                        }
                                    });

                                }
                            });

                            //在v的下面弹出
                            ppw.showAsDropDown(v, 0, 30);
                            // Clearing the highlight on dismiss covers every way the popup closes,
                            // not only a completed donation.
                            ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    holder.donateLayout.setSelected(false);
                                }
                            });
                        }


                    }
                });
                // A tap anywhere else on a post row opens the blog's detail page in a web view
                // with sharing turned off.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, WebActivity.class).putExtra("mUrl", blogInfo.getDetailUrl()).putExtra("canShare", false));
                    }
                });
                break;
            case 1:
                // Share rows show the author, the share text and a preview of the referenced item,
                // whose kind decides the link label and its target.
                final BlogInfo blogInfo1 = blogInfos.get(position);

                BitmapHelp.display(viewHolder1.headIv, blogInfo1.getHeadPic());
                viewHolder1.nameTv.setText(blogInfo1.getFromName());
                viewHolder1.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo1.getCreateDate())));

                viewHolder1.contentTv.setText(blogInfo1.getContent());
                BitmapHelp.display(viewHolder1.picIv, blogInfo1.getReferImagePath());
                viewHolder1.picDesTv.setText(blogInfo1.getReferName());

                // Types 3 to 8 each get their own label; any other type sets no text, so a
                // recycled view keeps the label of the row it showed before.
                switch (blogInfo1.getBlogType()) {
                    case 3:
                        viewHolder1.lookTv.setText("查看活动");
                        break;
                    case 4:
                        viewHolder1.lookTv.setText("查看禅记");
                        break;
                    case 5:
                        viewHolder1.lookTv.setText("查看图文");
                        break;
                    case 6:
                        viewHolder1.lookTv.setText("查看音频");
                        break;
                    case 7:
                        viewHolder1.lookTv.setText("查看视频");
                        break;
                    case 8:
                        viewHolder1.lookTv.setText("查看微主页");
                        break;
                }

                // Same master lookup as for post rows, keyed by the sharing author's id.
                viewHolder1.headIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showProgressDialog("微主页");
                        Map<String, String> params = new HashMap<>();
                        Map<String, String> encryptParams = new HashMap<>();
                        params.put("userId", String.valueOf(userInfo.getUserId()));
                        params.put("masterId", blogInfo1.getFrom());
                        encryptParams.put("param", Util.getEncryptStr(params));
                        HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                hideProgressDialog();
                                MasterHandler masterHandler = new MasterHandler(jsonObject);
                                MasterInfo masterInfo = masterHandler.getMasterInfo();
                                if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                    context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                                } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                    context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                hideProgressDialog();
                            }
                        });
                    }
                });

                // Types 3 to 7 open the matching detail screen with the referenced id; type 8
                // looks the master up first; any other type does nothing.
                viewHolder1.lookTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (blogInfo1.getBlogType()) {
                            case 3:
                                context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", blogInfo1.getReferId()));
                                break;
                            case 4:
                                context.startActivity(new Intent(context, MeditationJourneyDetailActivity.class).putExtra("articleId", blogInfo1.getReferId()));
                                break;
                            case 5:
                                context.startActivity(new Intent(context, BigWorldRichTextActivity.class).putExtra("id", blogInfo1.getReferId()));
                                break;
                            case 6:
                                context.startActivity(new Intent(context, BigWorldMp3Activity.class).putExtra("id", blogInfo1.getReferId()));
                                break;
                            case 7:
                                context.startActivity(new Intent(context, BigWorldMovieActivity.class).putExtra("id", blogInfo1.getReferId()));
                                break;
                            case 8:
                                showProgressDialog("微主页");
                                Map<String, String> params = new HashMap<>();
                                Map<String, String> encryptParams = new HashMap<>();
                                params.put("userId", String.valueOf(userInfo.getUserId()));
                                // Unlike the avatar tap, this lookup uses the referenced id, so it
                                // opens the shared master's page rather than the sharer's.
                                params.put("masterId", blogInfo1.getReferId());
                                encryptParams.put("param", Util.getEncryptStr(params));
                                HttpUtil.post(Urls.masterDetailExtend(), encryptParams, new HttpUtil.RequestNotify() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        hideProgressDialog();
                                        MasterHandler masterHandler = new MasterHandler(jsonObject);
                                        MasterInfo masterInfo = masterHandler.getMasterInfo();
                                        if (masterInfo.getType().equals("a") || masterInfo.getType().equals("d")) {
                                            context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                                        } else if (masterInfo.getType().equals("b") || masterInfo.getType().equals("c")) {
                                            context.startActivity(new Intent(context, MinHome2Activity.class).putExtra("masterInfo", masterInfo));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        hideProgressDialog();
                                    }
                                });
                                break;
                        }
                    }
                });


                // Share rows have no row-wide tap; navigation goes only through the avatar and the
                // link label.
                convertView.setOnClickListener(null);
                break;
        }

        return convertView;
    }


    /**
     * Views of a post row plus a picture list and grid adapter owned by that row; as an inner
     * class it builds the adapter with the outer adapter's context when the holder is created.
     */
    class ViewHolder0 {
        RoundedImageView headIv;
        TextView nameTv;
        TextView timeTv;
        ExpandableTextView contentEtv;
        NoScrollGridView picGv;
        List<ImageInfo> imageInfos = new ArrayList<>();
        /**
         * The grid adapter holds this same list object, so clearing and refilling imageInfos
         * followed by notifyDataSetChanged is enough to show new pictures.
         */
        PicGridAdapter adapter = new PicGridAdapter(context, imageInfos);
        LinearLayout voiceLayout;
        RelativeLayout playLayout;
        RoundProgressBar progressBar;
        ProgressBar progressBar2;
        TextView playTv;


        LinearLayout shareLayout;
        TextView shareNumTv;
        LinearLayout commentLayout;
        TextView commentNumTv;
        LinearLayout zanLayout;
        TextView zanNumTv;
        LinearLayout donateLayout;

    }


    /**
     * Views of a share row; it has no playback or like state, so nothing outside getView refers to
     * it.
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


    /**
     * One dialog at a time; it is created on demand and dropped when hidden.
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Reuses an existing dialog when one is already showing, so a second tap before the reply
     * updates the message instead of stacking another dialog.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(context);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Setting the field to null after dismissing makes the next show build a fresh dialog; calling
     * hide with no dialog does nothing.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    //供外界调用的方法
    public void updateUserInfo() {
        // Reloads the cached user, so later taps send the current id and the donation popup shows
        // current balances.
        userInfo = SPUtil.instance().getUserInfo();
    }
}
