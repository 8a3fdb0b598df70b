/*
 * Binds a list of blog posts to rows of item_master_blog, showing avatar, name, time, expandable
 * text and share/comment/like counts, plus a picture grid or a voice player chosen by the post's
 * type. One Player plays one voice clip at a time: currentBlogInfo records the post last started,
 * viewHolder points at the row now showing it, and the Handler applies the Player's progress and
 * finish messages to that row. getView re-attaches or detaches viewHolder as rows are recycled, so
 * updates always reach the row currently displaying that post. Like and delete clicks go to the
 * host's OnBlogOpListener. updateZan later refreshes one visible row's counts without rebinding
 * the list.
 */
package com.op.one.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.activity.BlogCommentActivity;
import com.op.one.activity.PicPagerActivity;
import com.op.one.entity.BlogInfo;
import com.op.one.entity.ImageInfo;
import com.op.one.utils.BitmapHelp;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.Player;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.op.one.view.ExpandableTextView;
import com.op.one.view.FDialog;
import com.op.one.view.NoScrollGridView;
import com.op.one.view.RoundProgressBar;
import com.op.one.view.RoundedImageView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MasterBlogAdapter extends BaseAdapter {

    /**
     * Width in dp subtracted from the screen width when sizing the voice box, and also handed to
     * PicGridAdapter for the picture grid.
     */
    private static final int DEFAULT_WIDTH = 95;
    private ListView listview;
    private Activity mContext;
    private LayoutInflater mInflater;
    private List<BlogInfo> mList;
    private OnBlogOpListener onBlogOpListener;
    private Player player;
    /**
     * Row that shows the post being played; set to null when that row's view is recycled for a
     * different post, so the Handler then has no row to paint.
     */
    private ViewHolder viewHolder;
    /**
     * Post whose voice clip was last started; getView compares each bound post to it with equals
     * to decide which row gets the playback display.
     */
    private BlogInfo currentBlogInfo;
    private Animation animation;
    /**
     * Expand/collapse state keyed by list position, passed to ExpandableTextView so a recycled row
     * shows the state of the post it now holds.
     */
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();
    /**
     * Passed to the Player, so playback messages arrive here and run on the thread that created
     * the adapter; the cases only touch views through viewHolder.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 129: // playback progress
                    // A null payload counts as 0, and any progress that is not above 0 leaves the
                    // loading spinner showing; the value is drawn against a maximum of 100.
                    int progress = msg.obj == null ? 0 : (int) msg.obj;
                    if (progress > 0 && viewHolder != null) {
                        viewHolder.progressBar2.setVisibility(View.GONE);
                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_pause);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setMax(100);
                        viewHolder.progressBar.setProgress(progress);
                    }
                    break;
                case 130: // playback finished
                    if (viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.setProgress(0);
                        viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                    }
                    break;
            }
        }
    };

    public MasterBlogAdapter(Activity context, List<BlogInfo> mBlogInfos, OnBlogOpListener onBlogOpListener, ListView listview) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.listview = listview;
        this.onBlogOpListener = onBlogOpListener;
        mList = mBlogInfos;
        // The Player is given the Handler above; its progress and finish messages drive the voice
        // row display.
        player = new Player(handler);
        // Loaded once and reused each time updateZan animates the like button.
        animation = AnimationUtils.loadAnimation(context, R.anim.enlarge);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public BlogInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps an adapter position to a ListView child by subtracting the first visible position, e.g.
     * first visible 5 and itemIndex 7 gives child 2. A row above the screen gives a negative
     * offset and is skipped; a row below it makes getChildAt return null and is skipped. flag set
     * also plays the enlarge animation on the like button.
     */
    public void updateZan(int itemIndex, boolean flag) {
        int visiblePosition = listview.getFirstVisiblePosition();
        if (itemIndex - visiblePosition >= 0) {
            View view = listview.getChildAt(itemIndex - visiblePosition);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                final BlogInfo b = mList.get(itemIndex);
                // Re-finds the count views on the row so the holder's fields point at this row's
                // views before they are written.
                holder.shareLl = (LinearLayout) view.findViewById(R.id.ll_share);
                holder.shareNum = (TextView) view.findViewById(R.id.share_num);
                holder.commentLl = (LinearLayout) view.findViewById(R.id.ll_comment);
                holder.commentNum = (TextView) view.findViewById(R.id.comment_num);
                holder.zanLl = (LinearLayout) view.findViewById(R.id.ll_zan);
                holder.zanNum = (TextView) view.findViewById(R.id.zan_num);
                if (b.getIsZan() == 1) {
                    holder.zanLl.setSelected(true);
                } else {
                    holder.zanLl.setSelected(false);
                }
                holder.shareNum.setText(getPointStr(b.getShareNum(), 0));
                holder.commentNum.setText(getPointStr(b.getCommentNum(), 1));
                holder.zanNum.setText(getPointStr(b.getZanNum(), 2));
                if (flag) {
                    holder.zanLl.startAnimation(animation);
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_master_blog, null);
            holder.avator = (RoundedImageView) convertView.findViewById(R.id.avator);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.delete = (ImageButton) convertView.findViewById(R.id.blog_delete);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            holder.voiceLl = (LinearLayout) convertView.findViewById(R.id.ll_voice);
            holder.playRl = (RelativeLayout) convertView.findViewById(R.id.btn_voice);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
            holder.picPlay = (TextView) convertView.findViewById(R.id.tv_play);
            holder.shareLl = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.shareNum = (TextView) convertView.findViewById(R.id.share_num);
            holder.commentLl = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
            holder.zanLl = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            holder.zanNum = (TextView) convertView.findViewById(R.id.zan_num);
            holder.donateLl = (LinearLayout) convertView.findViewById(R.id.ll_donate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BlogInfo b = getItem(position);
        // If this post is the one playing, the holder becomes the playback row so Handler updates
        // land here. Otherwise, a recycled holder that was the playback row is detached, and the
        // voice controls are reset so another post's progress does not appear on this row.
        if (Util.isNotEmpty(currentBlogInfo) && b.equals(currentBlogInfo)) {
            viewHolder = holder;
        } else {
            if (viewHolder == holder) {
                viewHolder = null;
            }
            holder.progressBar2.setVisibility(View.GONE);
            holder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        }
        BitmapHelp.display(holder.avator, b.getHeadPic());
        holder.name.setText(b.getFromName());
        // createDate is read as epoch milliseconds and shown as month-day hour:minute, using a new
        // formatter with the default locale and time zone on each bind.
        holder.time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(b.getCreateDate())));
        // The position is the key into mCollapsedStatus for this row's expand state.
        holder.content.setText(b.getContent(), mCollapsedStatus, position);
        if (b.getIsZan() == 1) {
            holder.zanLl.setSelected(true);
        } else {
            holder.zanLl.setSelected(false);
        }
        holder.shareNum.setText(getPointStr(b.getShareNum(), 0));
        holder.commentNum.setText(getPointStr(b.getCommentNum(), 1));
        holder.zanNum.setText(getPointStr(b.getZanNum(), 2));

        if (b.getFrom().equals(SPUtil.instance().getUserId())) {  //只有是自己的日记才可以删除
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        switch (b.getBlogType()) {
            case 1: //图文
                holder.voiceLl.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.VISIBLE);
                // A new grid adapter is created on every bind, with this post's picture list.
                holder.gridView.setAdapter(new PicGridAdapter(b.getPicList(), mContext, DEFAULT_WIDTH));
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                        // Here position is the tapped grid cell, which shadows the row position,
                        // so the viewer opens at that picture.
                        imageBrower(position, b.getPicList());
                    }
                });
                break;
            case 2: //声音
                holder.gridView.setVisibility(View.GONE);
                holder.voiceLl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceLl.getLayoutParams();
                // The voice box is made square, one third of the screen width minus 95dp, e.g. a
                // 1080px screen at density 3 gives (1080 - 285) / 3 = 265px per side.
                params.width = (Util.getScreenWidth(mContext) - Util.dip2px(mContext, DEFAULT_WIDTH)) / 3;
                params.height = (Util.getScreenWidth(mContext) - Util.dip2px(mContext, DEFAULT_WIDTH)) / 3;
                holder.voiceLl.setLayoutParams(params);
                final ViewHolder holder1 = holder;
                holder.playRl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the loading spinner is visible. Otherwise there
                        // are three cases: this post is playing, so pause and reset its row;
                        // another post is playing, so reset that row and start this one; nothing
                        // is playing, so start this one.
                        if (holder1.progressBar2.getVisibility() != View.VISIBLE) {
                            if (player.isPlaying() && b.equals(currentBlogInfo)) {
                                player.pause();
                                viewHolder.progressBar2.setVisibility(View.GONE);
                                viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.progressBar.setProgress(0);
                            } else if (player.isPlaying()) {
                                if (viewHolder != null) {
                                    viewHolder.progressBar2.setVisibility(View.GONE);
                                    viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.setProgress(0);
                                }
                                // viewHolder and currentBlogInfo must be switched before playback
                                // starts, so the first progress message updates this row.
                                viewHolder = holder1;
                                currentBlogInfo = b;
                                // The spinner stays up until the Handler receives progress above
                                // 0, which also blocks repeat clicks through the check above.
                                viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                // playUrl runs on a new thread, so the main thread is not blocked
                                // while it runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.playUrl(b.getVoice());
                                    }
                                }).start();
                            } else {
                                if (viewHolder != null) {
                                    viewHolder.progressBar2.setVisibility(View.GONE);
                                    viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                    viewHolder.progressBar.setProgress(0);
                                }
                                viewHolder = holder1;
                                currentBlogInfo = b;
                                viewHolder.progressBar2.setVisibility(View.VISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.playUrl(b.getVoice());
                                    }
                                }).start();
                            }
                        }
                    }
                });
                break;
            default: //文字
                holder.gridView.setVisibility(View.GONE);
                holder.voiceLl.setVisibility(View.GONE);
                break;
        }

        // The long-press listener is set on the inner text view of ExpandableTextView and opens a
        // copy dialog. It returns false, so the event is not consumed.
        holder.content.findViewById(R.id.expandable_text).setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        FDialog.showCopy(mContext, new FDialog.OnCopyListener() {
                            @Override
                            public void copy() {
                                copyText(b.getContent(), mContext);
                            }
                        });
                        return false;
                    }

                });
        holder.shareLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the post's H5 URL when it has one; otherwise the share uses a fixed URL
                // with the blog id and avatar.
                if (Util.isNotEmpty(b.getH5Url())) {
                    FDialog.showShare(FDialog.SHARE_TYPE.XINYU, mContext, b.getH5Url(), b.getFromName(), b.getContent(), b.getBlogId() + "", b.getHeadPic());
                } else {
                    FDialog.showShare(FDialog.SHARE_TYPE.XINYU, mContext, "http://www.share.example", b.getBlogId() + "", b.getHeadPic());
                }

            }
        });
        holder.commentLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guest logins get a login prompt instead of the comment screen; the like and
                // donate buttons below apply the same check.
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(mContext);
                } else {
                    // The whole BlogInfo is put in the intent as an extra.
                    mContext.startActivity(new Intent(mContext, BlogCommentActivity.class)
                            .putExtra("blogInfo", b));
                }

            }
        });
        holder.zanLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(mContext);
                } else {
                    // Passes the row position, which is the index updateZan expects when the
                    // counts are refreshed.
                    onBlogOpListener.zan(position);
                }

            }
        });
        final ViewHolder holder1 = holder;
        holder.donateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtil.instance().getLoginType().equals("guest")) {
                    FDialog.showGuestLogin(mContext);
                } else if (SPUtil.instance().getUserId().equals(b.getFrom())) {
                    // A user cannot donate to their own post; a toast is shown instead.
                    ToastUtil.show(mContext, "无法给自己随喜！");
                } else {
                    // The donate button stays selected while the popup is open and is cleared in
                    // the dismiss listener below.
                    holder1.donateLl.setSelected(true);
                    // The popup receives the stored balances of the three treasure kinds, the
                    // post's author as receiver, object type 1 and the blog id.
                    PopupWindow ppw = FDialog.showDonate(mContext, String.valueOf(SPUtil.instance().getLotusCount()),
                            String.valueOf(SPUtil.instance().getQiBaoCount()),
                            String.valueOf(SPUtil.instance().getFruitCount()), b.getFrom(), String.valueOf(1),
                            String.valueOf(b.getBlogId()), new FDialog.OnDonate() {
                                @Override
                                public void donate(final String type, final String treasureCount, String receiverId, String objType, String objIds) {
                                    // The request fields go into a plain map, which is then
                                    // encrypted into the single "param" entry that is actually
                                    // posted.
                                    Map<String, String> param = new HashMap<String, String>();
                                    Map<String, String> encryptParams = new HashMap<String, String>();
                                    param.put("userId", SPUtil.instance().getUserId());
                                    param.put("type", type);
                                    param.put("count", treasureCount);
                                    param.put("receiverId", receiverId);
                                    param.put("objType", objType);
                                    param.put("objId", objIds);
                                    encryptParams.put("param", Util.getEncryptStr(param));
                                    HttpUtil.post(Urls.givingDonation(), encryptParams, new HttpUtil.RequestNotify() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            // On success, the donated count is subtracted from the
                                            // matching local balance for types "1", "2" or "3",
                                            // e.g. a balance of 10 and a count of 3 is stored as
                                            // "7"; any other type changes no balance. parseInt
                                            // throws if the count is not an integer. Afterwards
                                            // the effect is shown and a donate-success broadcast
                                            // is sent.
                                            if (type.equals("1")) {
                                                SPUtil.instance().setLotusCount(String.valueOf(SPUtil.instance().getLotusCount() - Integer.parseInt(treasureCount)));
                                            } else if (type.equals("2")) {
                                                SPUtil.instance().setQiBaoCount(String.valueOf(SPUtil.instance().getQiBaoCount() - Integer.parseInt(treasureCount)));
                                            } else if (type.equals("3")) {
                                                SPUtil.instance().setFruitCount(String.valueOf(SPUtil.instance().getFruitCount() - Integer.parseInt(treasureCount)));
                                            }
                                            FDialog.showDonateEffect(mContext, type);
                                            mContext.sendBroadcast(new Intent("com.op.one.BROADCAST_DONATE_SUCCESS"));
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            ToastUtil.show(mContext, "布施失败");
                                        }
                                    });
                                }
                            });
                    // Shown 30px below the tapped donate button.
                    ppw.showAsDropDown(view, 0, 30);
                    ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            holder1.donateLl.setSelected(false);
                        }
                    });
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blog id is passed to the host as a string.
                onBlogOpListener.delete(b.getBlogId() + "");
            }
        });

        return convertView;
    }

    /**
     * Pauses any playing clip and resets the playback row if one is attached; currentBlogInfo is
     * left as it is.
     */
    public void stopPlay() {
        if (player.isPlaying()) {
            player.pause();
        }
        if (viewHolder != null) {
            viewHolder.progressBar2.setVisibility(View.GONE);
            viewHolder.picPlay.setBackgroundResource(R.drawable.ic_voice_play);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);
        }
    }

    /**
     * Opens the picture pager at the tapped index; the cast throws ClassCastException if the
     * list's runtime type is not Serializable.
     */
    private void imageBrower(int position, List<ImageInfo> images) {
        Intent intent = new Intent(mContext, PicPagerActivity.class);
        intent.putExtra("image_urls", (Serializable) images);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Formats a count for display: above 9999 it is divided by 10000 and shown with one decimal
     * plus the ten-thousand unit, e.g. 12345 gives "1.2万". Zero shows the label for flag 0 share,
     * 1 comment or 2 like, and a bare "0" for any other flag. Other values are shown as plain
     * digits.
     */
    private String getPointStr(int point, int flag) {
        String s;
        if (point > 9999) {
            float tmp = (float) point / 10000;
            s = new DecimalFormat("0.0").format(tmp) + "万";
        } else if (point == 0) {
            if (flag == 0) {
                s = "分享";
            } else if (flag == 1) {
                s = "评论";
            } else if (flag == 2) {
                s = "点赞";
            } else {
                s = point + "";
            }
        } else {
            s = point + "";
        }
        return s;
    }

    /**
     * Puts the trimmed content on the clipboard; a null content throws before anything is copied.
     */
    public static void copyText(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    /**
     * Caches a row's child views in the row's tag, so each inflated row calls findViewById only
     * once.
     */
    private static class ViewHolder {
        RoundedImageView avator;
        ImageButton delete;
        TextView name;
        ExpandableTextView content;
        NoScrollGridView gridView;
        TextView time;
        //voice
        LinearLayout voiceLl;
        TextView picPlay;
        RoundProgressBar progressBar;
        ProgressBar progressBar2;
        RelativeLayout playRl;
        //分享、评论、赞
        LinearLayout shareLl;
        LinearLayout commentLl;
        LinearLayout zanLl;
        TextView shareNum;
        TextView commentNum;
        TextView zanNum;
        LinearLayout donateLl;
    }


    /**
     * Implemented by the host: delete receives the blog id as text, and zan receives the adapter
     * position of the liked row.
     */
    public interface OnBlogOpListener {
        void delete(String blogId);

        void zan(int position);
    }

    public interface onZanListener {
        void zan(int position);
    }

}
