/*
 * Binds a list of posts to an AdapterView using two row layouts. Posts of types 0 to 2 (text,
 * picture grid, voice clip) use a layout with like, share, donate and delete actions. Posts of
 * types 3 to 8 use a second layout that links to a referenced item or profile. One Player plays
 * one voice clip at a time and reports back through the adapter's Handler; the fields viewHolder
 * and currentBlogInfo record which row and which post those reports belong to, and getView updates
 * them as rows are recycled. Like, donate, delete and profile lookups each post an encrypted
 * parameter map through HttpUtil and then update the model, the cached user or the screen in their
 * callbacks.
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

public class MinHome2DynamicAdapter extends BaseAdapter {
    /**
     * Read once from SPUtil when the adapter is built; every request takes its user id from here.
     * A successful donation lowers a balance on this object and writes it back to the cache under
     * "login_userinfo".
     */
    private UserInfo userInfo;
    /**
     * One player for all rows. It is built with this adapter's Handler, so its progress and stop
     * messages arrive in handleMessage.
     */
    private Player player;
    /**
     * The holder of the row that shows playback state. It is null until a clip is started or the
     * playing post's row is rebound, and both handleMessage and the play button use it.
     */
    private ViewHolder viewHolder;
    /**
     * The post whose clip was started last. getView compares it by reference and the play listener
     * compares it with equals.
     */
    private BlogInfo currentBlogInfo;
    private Context context;
    private List<BlogInfo> blogInfos;
    private LayoutInflater mInflater;
    /**
     * Loaded once and shared by the like and unlike taps on every row.
     */
    private Animation animation;
    // Expand state of the post text, kept by position across rebinds.
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    // Player messages: 129 = playback progress, 130 = playback stopped
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message code other than 129 or 130 is ignored.
            switch (msg.what) {
                case 129:
                    // The message object is unboxed as an Integer, and a null object counts as 0.
                    int progress = msg.obj == null ? 0 : (int) msg.obj;
                    // A progress of 0 leaves the row as it is. A progress of 35, for example,
                    // shows the ring at 35, hides the loading spinner and switches to the pause
                    // icon.
                    if (progress > 0) {
                        if (viewHolder != null) {
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressBar2.setVisibility(View.GONE);
                            viewHolder.progressBar.setProgress(progress);
                            viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);
                        }
                    }
                    // A stop message that is still queued behind this progress message is dropped,
                    // so it cannot later reset a row that is still playing.
                    handler.removeMessages(130);
                    break;
                case 130:
                    // Returns the row to idle: ring hidden and reset to 0, spinner hidden, play
                    // icon shown.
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

    /**
     * The context is kept for inflating rows, loading the animation, starting activities and
     * showing dialogs and toasts.
     */
    public MinHome2DynamicAdapter(Context context, List<BlogInfo> blogInfos) {
        userInfo = SPUtil.instance().getUserInfo();

        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.blogInfos = blogInfos;
        // The Handler has no explicit Looper, so player messages are handled on the thread that
        // built the adapter.
        this.player = new Player(handler);
        animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the 0 and 1 returned by getItemViewType. The list then only hands
        // back a recycled view of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Blog types 0, 1 and 2 map to layout 0. Every other value maps to layout 1, including 3
        // to 8 and any unknown type. For example, blogType 6 gives 1, so item_min_home2_dynamic1
        // is used.
        return blogInfos.get(position).getBlogType() == 0
                ||blogInfos.get(position).getBlogType() == 1
                ||blogInfos.get(position).getBlogType() == 2
                ?0:1;
    }

    @Override
    public int getCount() {
        // The count comes straight from the shared list. A successful delete removes a post from
        // that list, so the count drops at the next notifyDataSetChanged.
        return blogInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads posts from blogInfos by position and never calls getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Picks the layout from the post's type, inflates it and builds a holder when there is no
     * recycled view, or takes the holder from the view's tag. It then binds the post and sets
     * fresh listeners. Each listener captures the post it was bound with, so a recycled row acts
     * on its new post.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder1 holder1 = null;

        // Because getViewTypeCount is 2, a non-null convertView already has the layout and holder
        // class chosen by this type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_min_home2_dynamic, null);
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
                    // The grid gets the holder's own PicGridAdapter only once, when the holder is
                    // created. Later binds just refill the list that this adapter wraps.
                    holder.picGv.setAdapter(holder.adapter);
                    // The holder is stored as the tag so the else branch below can find it again
                    // when the view is recycled.
                    convertView.setTag(holder);
                    break;
                case 1:
                    holder1 = new ViewHolder1();
                    convertView = mInflater.inflate(R.layout.item_min_home2_dynamic1, null);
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
            switch (type) {
                case 0:
                    // The tag set at inflation is the holder for the same layout type.
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                final BlogInfo blogInfo = blogInfos.get(position);
                BitmapHelp.display(holder.headIv, blogInfo.getHeadPic());
                holder.nameTv.setText(blogInfo.getFromName());
                // createDate is read as epoch milliseconds and formatted in the device's default
                // time zone. In UTC, for example, 0 prints "01-01 00:00".
                holder.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo.getCreateDate())));
                // The expandable text gets the shared SparseBooleanArray and the position, so the
                // expand state follows the position and not the recycled view.
                holder.contentEtv.setText(blogInfo.getContent(),mCollapsedStatus,position);
                // Both branches set the selected state, because a recycled row still has the state
                // of the post it showed before.
                if (blogInfo.getIsZan() == 1){
                    holder.zanLayout.setSelected(true);
                }else{
                    holder.zanLayout.setSelected(false);
                }
                holder.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));
                holder.shareNumTv.setText(String.valueOf(blogInfo.getShareNum()));
                holder.commentNumTv.setText(String.valueOf(blogInfo.getCommentNum()));

                // Each case sets the visibility of both the picture grid and the voice block, so a
                // recycled row does not keep content from an earlier post type.
                switch (blogInfo.getBlogType()) {
                    case 0:
                        holder.voiceLayout.setVisibility(View.GONE);
                        holder.picGv.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.voiceLayout.setVisibility(View.GONE);
                        holder.picGv.setVisibility(View.VISIBLE);
                        // The holder's list is cleared, refilled with this post's pictures, and
                        // its grid adapter is told to redraw.
                        holder.imageInfos.clear();
                        holder.imageInfos.addAll(blogInfo.getPicList());
                        holder.adapter.notifyDataSetChanged();
                        // The inner position is the index of the tapped image and hides the row
                        // position. It becomes image_index for the pager.
                        holder.picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, PicPagerActivity.class);
                                // The cast passes the picture list itself as a Serializable extra,
                                // together with the tapped index.
                                intent.putExtra("image_urls", (Serializable) blogInfo.getPicList());
                                intent.putExtra("image_index", position);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        holder.picGv.setVisibility(View.GONE);
                        holder.voiceLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
                        // The voice block is a square a third of the screen wide after the
                        // horizontal margin is taken off. For a 1080 px screen where dip2px gives
                        // 108 px, the width is (1080 - 108) / 3 = 324 px.
                        params.width = (Util.getScreenWidth(context) - Util.dip2px(context, 36)) / 3;
                        // The height equals the width, so the block stays square.
                        params.height = params.width;
                        // Binding viewHolder's row to a post other than the current one switches off
                        // the shared player's UI messages, since they would land on that row. A
                        // row of another post is drawn idle. Binding the current post's row makes
                        // its holder viewHolder and turns the messages back on.
                        if (blogInfo != currentBlogInfo) {
                            // Both comparisons are by reference. Turning messages off only when
                            // this holder is viewHolder stops progress from drawing onto a row
                            // that now shows a different post.
                            if (holder == viewHolder) {
                                player.setIfSendMessage(false);
                            }
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar2.setVisibility(View.GONE);
                            holder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                        }else{
                            // Rebinding the playing post's row makes it the target for progress
                            // again, even if the recycled view has moved to another position.
                            viewHolder = holder;
                            player.setIfSendMessage(true);
                        }

                        // A final copy of the holder, so the click listener below can use it.
                        final ViewHolder holder2 = holder;
                        holder.playLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // A visible spinner means a clip was started and no progress has
                                // arrived yet. Taps are ignored until then.
                                if (holder2.progressBar2.getVisibility() != View.VISIBLE) {
                                    // A tap on the post that is playing now pauses it and resets
                                    // its row to idle. currentBlogInfo is left unchanged.
                                    if (player.isPlaying() && blogInfo.equals(currentBlogInfo)) {
                                        player.pause();
                                        // viewHolder is non-null here, because the player can only
                                        // be playing after an earlier tap set it.
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                    } else if (player.isPlaying()) {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.progressBar2.setVisibility(View.GONE);
                                        viewHolder.progressBar.setProgress(0);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                        // viewHolder must be switched before messages are turned
                                        // back on, so the next progress update lands on this row.
                                        viewHolder = holder2;
                                        viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);
                                        currentBlogInfo = blogInfo;
                                        player.setIfSendMessage(true);
                                        // playUrl runs on a new thread, away from the main thread.
                                        // Progress reaches the row through handleMessage.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                player.playUrl(blogInfo.getVoice());
                                            }
                                        }).start();
                                    } else {
                                        // Nothing is playing. viewHolder is null before the first
                                        // play and may still point at a row from an earlier clip,
                                        // so it is checked before that row is reset.
                                        if (viewHolder != null) {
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

                // The share sheet gets the post's web URL, author name, text, blog id as a string,
                // and avatar.
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        FDialog.showShare(FDialog.SHARE_TYPE.XINYU, context, blogInfo.getH5Url(), blogInfo.getFromName(), blogInfo.getContent(), String.valueOf(blogInfo.getBlogId()),blogInfo.getHeadPic(),null);
                    }
                });

                final ViewHolder holder3 = holder;
                holder.zanLayout.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // A guest sees a login prompt and no request is sent.
                        if(SPUtil.instance().getLoginType().equals("guest")){
                            FDialog.showGuestLogin(context);
                        }else {
                            // The row and the model change before the request is sent. A failed
                            // request restores the model and redraws the list. Values of isZan
                            // other than 0 and 1 make the tap do nothing.
                            if (blogInfo.getIsZan() == 0) {
                                // The row and the model change before the request goes out. For
                                // example, zanNum 5 becomes 6 and shows as liked right away.
                                holder3.zanLayout.setSelected(true);
                                holder3.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(1);
                                blogInfo.setZanNum(blogInfo.getZanNum() + 1);
                                holder3.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));

                                // The user id and blog id are encrypted together into one string,
                                // which is sent as the single form field "param".
                                Map<String, String> params = new HashMap<String, String>();
                                Map<String, String> encryptParams = new HashMap<String, String>();
                                params.put("userId", String.valueOf(userInfo.getUserId()));
                                params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                encryptParams.put("param", Util.getEncryptStr(params));
                                HttpUtil.post(Urls.getLikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String strMsg) {
                                        // The rollback only runs if the model still shows the post
                                        // as liked. If the user has unliked it meanwhile, the
                                        // failure changes nothing. For example, 6 goes back to 5,
                                        // and notifyDataSetChanged redraws from the model.
                                        if (blogInfo.getIsZan() == 1) {
                                            blogInfo.setIsZan(0);
                                            blogInfo.setZanNum(blogInfo.getZanNum() - 1);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else if (blogInfo.getIsZan() == 1) {
                                // Unlike mirrors the like branch: the row changes first and the
                                // count drops by one, for example from 6 to 5.
                                holder3.zanLayout.setSelected(false);
                                holder3.zanLayout.startAnimation(animation);
                                blogInfo.setIsZan(0);
                                blogInfo.setZanNum(blogInfo.getZanNum() - 1);
                                holder3.zanNumTv.setText(String.valueOf(blogInfo.getZanNum()));

                                Map<String, String> params = new HashMap<String, String>();
                                Map<String, String> encryptParams = new HashMap<String, String>();
                                params.put("userId", String.valueOf(userInfo.getUserId()));
                                params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                encryptParams.put("param", Util.getEncryptStr(params));
                                HttpUtil.post(Urls.getDislikeBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String strMsg) {
                                        // Restores the like and adds one back only if the model
                                        // still shows the post as unliked.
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
                });

                final ViewHolder holder4 = holder;
                holder.donateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(SPUtil.instance().getLoginType().equals("guest")){
                            FDialog.showGuestLogin(context);
                        }else {
                            // The current user's numeric id, as a string, is compared with the
                            // post's author id. A user who taps donate on their own post only gets
                            // a toast.
                            if (String.valueOf(userInfo.getUserId()).equals(blogInfo.getFrom())) {
                                ToastUtil.show(context, "无法给自己随喜！");
                            } else {
                                // The donate button stays selected while the popup is open. The
                                // dismiss listener below clears it.
                                holder4.donateLayout.setSelected(true);
                                // The popup gets the user's three balances, the author as the
                                // receiver, object type "1" and the blog id. It calls donate with
                                // the chosen type and count, and the receiver and object values
                                // are passed through to the request.
                                final PopupWindow ppw = FDialog.showDonate(context, userInfo.getLotusCount(), userInfo.getTreasureCount(), userInfo.getFruitCount(), blogInfo.getFrom(), String.valueOf(1), String.valueOf(blogInfo.getBlogId()), new FDialog.OnDonateListener() {
                                    @Override
                                    public void donate(final String type, final String treasureCount, String receiverId, String objType, String objId) {
                                        Map<String, String> param = new HashMap<String, String>();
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
                                                // Types "1", "2" and "3" lower the lotus, treasure
                                                // and fruit balances. Both the balance and the count
                                                // are strings parsed as ints. For example, a lotus
                                                // balance of "10" with count "3" becomes "7". Only
                                                // fields marked with Expose are written to the
                                                // cache.
                                                if (type.equals("1")) {
                                                    userInfo.setLotusCount(String.valueOf(Integer.parseInt(userInfo.getLotusCount())-Integer.parseInt(treasureCount)));
                                                    SPUtil.instance().setCache("login_userinfo",new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                } else if (type.equals("2")) {
                                                    userInfo.setTreasureCount(String.valueOf(Integer.parseInt(userInfo.getTreasureCount())-Integer.parseInt(treasureCount)));
                                                    SPUtil.instance().setCache("login_userinfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                } else if (type.equals("3")) {
                                                    userInfo.setFruitCount(String.valueOf(Integer.parseInt(userInfo.getFruitCount())-Integer.parseInt(treasureCount)));
                                                    SPUtil.instance().setCache("login_userinfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
                                                }
                                                // The effect is shown after any successful donation,
                                                // including one of a type that changed no balance.
                                                FDialog.showDonateEffect(context, type);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String strMsg) {
                                                ToastUtil.show(context, "布施失败");
                                            }
                                        });
                                    }
                                });
                                // The popup opens below the tapped button, 30 px down.
                                ppw.showAsDropDown(arg0, 0, 30);
                                ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        holder4.donateLayout.setSelected(false);
                                    }
                                });
                            }
                        }
                    }
                });

                // The whole row opens the post's detail page in WebActivity with sharing turned
                // off. The listener is set again on each bind, so it follows the current post.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, WebActivity.class).putExtra("mUrl", blogInfo.getDetailUrl()).putExtra("canShare", false));
                    }
                });

                // Only the author of the post gets the delete prompt. The handler returns true in
                // every case, so a long press never also counts as a click.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (blogInfo.getFrom().equals(String.valueOf(userInfo.getUserId()))) {
                            FDialog.showhint(context, "删除动态?", false, new FDialog.OnHintListener() {
                                @Override
                                public void confirm() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    Map<String, String> encryptParams = new HashMap<String, String>();
                                    params.put("blogId", String.valueOf(blogInfo.getBlogId()));
                                    encryptParams.put("param", Util.getEncryptStr(params));
                                    // The delete request sends only the blog id.
                                    HttpUtil.post(Urls.getDeleteBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            // Removed locally once the request succeeds.
                                            blogInfos.remove(blogInfo);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String strMsg) {
                                            ToastUtil.show(context, "删除失败");
                                        }
                                    });
                                }
                            });
                        }
                        return true;
                    }
                });
                break;
            case 1:
                // Referenced-item rows show the author, the time, the text, and the image and name
                // of the referenced item.
                final BlogInfo blogInfo1 = blogInfos.get(position);
                BitmapHelp.display(holder1.headIv, blogInfo1.getHeadPic());
                holder1.nameTv.setText(blogInfo1.getFromName());
                holder1.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(blogInfo1.getCreateDate())));
                holder1.contentTv.setText(blogInfo1.getContent());
                BitmapHelp.display(holder1.picIv,blogInfo1.getReferImagePath());
                holder1.picDesTv.setText(blogInfo1.getReferName());
                // The button label comes from blogType. The cases from 3 to 8 match the targets in
                // the lookTv listener below.
                switch (blogInfo1.getBlogType()){
                    case 3:
                        holder1.lookTv.setText("查看活动");
                        break;
                    case 4:
                        holder1.lookTv.setText("查看禅记");
                        break;
                    case 5:
                        holder1.lookTv.setText("查看图文");
                        break;
                    case 6:
                        holder1.lookTv.setText("查看音频");
                        break;
                    case 7:
                        holder1.lookTv.setText("查看视频");
                        break;
                    case 8:
                        holder1.lookTv.setText("查看微主页");
                        break;
                }

                // Tapping the avatar fetches the author's profile through masterDetailExtend and
                // shows a progress dialog while waiting. Profile type "a" or "d" opens
                // MinHome1Activity and "b" or "c" opens MinHome2Activity. Any other type only
                // closes the dialog.
                holder1.headIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showProgressDialog("微主页");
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
                                // The profile type is compared against literal letters. For
                                // example, "c" opens MinHome2Activity with the parsed MasterInfo
                                // as an extra.
                                if (masterInfo.getType().equals("a")||masterInfo.getType().equals("d")) {
                                    context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                                }else if (masterInfo.getType().equals("b")||masterInfo.getType().equals("c")) {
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

                holder1.lookTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Each referenced type opens its own screen with referId as the extra. The
                        // activity and article screens use their own key names, and the others use
                        // "id".
                        switch (blogInfo1.getBlogType()){
                            case 3:
                                context.startActivity(new Intent(context, AtyDetailActivity.class).putExtra("activityId", blogInfo1.getReferId()));
                                break;
                            case 4:
                                context.startActivity(new Intent(context, MeditationJourneyDetailActivity.class).putExtra("articleId", blogInfo1.getReferId()));
                                break;
                            case 5:
                                context.startActivity(new Intent(context, BigWorldRichTextActivity.class).putExtra("id",blogInfo1.getReferId()));
                                break;
                            case 6:
                                context.startActivity(new Intent(context, BigWorldMp3Activity.class).putExtra("id",blogInfo1.getReferId()));
                                break;
                            case 7:
                                context.startActivity(new Intent(context, BigWorldMovieActivity.class).putExtra("id",blogInfo1.getReferId()));
                                break;
                            case 8:
                                // For a referenced profile the lookup uses referId as masterId,
                                // not the post's author, and then picks the activity by type just
                                // like the avatar tap.
                                showProgressDialog("微主页");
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
                                        if (masterInfo.getType().equals("a")||masterInfo.getType().equals("d")) {
                                            context.startActivity(new Intent(context, MinHome1Activity.class).putExtra("masterInfo", masterInfo));
                                        }else if (masterInfo.getType().equals("b")||masterInfo.getType().equals("c")) {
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

                // Rows of this layout have no click action of their own. Only the avatar and the
                // look button respond to taps.
                convertView.setOnClickListener(null);

                // Same owner-only delete as the other layout, and the long press is consumed in
                // every case.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (blogInfo1.getFrom().equals(String.valueOf(userInfo.getUserId()))) {
                            FDialog.showhint(context, "删除动态?", false, new FDialog.OnHintListener() {
                                @Override
                                public void confirm() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    Map<String, String> encryptParams = new HashMap<String, String>();
                                    params.put("blogId", String.valueOf(blogInfo1.getBlogId()));
                                    encryptParams.put("param", Util.getEncryptStr(params));
                                    HttpUtil.post(Urls.getDeleteBlogUrl(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            // Removed locally once the request succeeds.
                                            blogInfos.remove(blogInfo1);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String strMsg) {
                                            ToastUtil.show(context, "删除失败");
                                        }
                                    });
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

    /**
     * Created on first use and set back to null on hide, so at most one dialog is held at a time.
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Reuses the dialog if one is already held. Otherwise it creates one from the adapter's
     * context, then clears the title and shows the given message.
     */
    protected void showProgressDialog(String message) {
        if (mProgressDialog == null)
            mProgressDialog = CustomProgressDialog.createDialog(context);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Drops the reference after dismissing, so the next show builds a new dialog.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The views of the post layout, plus a picture list and grid adapter that belong to each
     * holder. As an inner class it can pass the adapter's context to PicGridAdapter.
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
         * The grid adapter wraps this same list, so the clear and addAll in getView followed by
         * notifyDataSetChanged redraw the grid.
         */
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        PicGridAdapter adapter = new PicGridAdapter(context, imageInfos);
    }

    /**
     * The views of the referenced-item layout: author, time, text, the referenced image and name,
     * and the look button.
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
