/*
 * Lets the user write a text post with an optional voice clip, play the clip back, pick who can
 * view it, and hand the result to PushService. Holding the record button records into a temp file,
 * and a handler tick counts seconds and refreshes the elapsed time and the volume image in a
 * dialog. Tapping the play area plays the file while the handler advances a round progress bar.
 * The touch listener, the handler and onDestroy coordinate through static fields, so their values
 * persist across instances of this screen in the process. A wake lock taken in initData is held
 * until onDestroy.
 */
package com.op.one.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.service.PushService;
import com.op.one.utils.FRecorder;
import com.op.one.utils.FileUtils;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Util;
import com.op.one.view.NumHintEditText;
import com.op.one.view.RoundProgressBar;

import java.io.File;

public class VoiceSendActivity extends FActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to accept only results coming back from the
     * permission picker.
     */
    private static final int REQUEST_CODE_PICK_PERMISSION = 34;
    private ImageButton backIb;
    private Button sendBtn;
    private NumHintEditText contentEt;
    private TextView numHintTv;
    private TextView playTv;
    private RelativeLayout playLayout;
    private RoundProgressBar progressBar;
    private TextView timeTv;
    private LinearLayout permissionLayout;
    private TextView permissionTv;
    private Button recorderBtn;
    /**
     * Starts as public and is overwritten from the showScope extra and from the picker result; it
     * is sent to PushService as a string.
     */
    private int viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PUBLIC;
    /**
     * The existence of this temp file is what playback and send check to decide whether a clip was
     * recorded.
     */
    private String tmpVoicePath;
    private static int RECORD_NO = 0; // 不在录音

    private static int RECORD_ING = 1; // 正在录音

    private static int RECODE_ED = 2; // 完成录音

    /**
     * Holds one of RECORD_NO, RECORD_ING or RECODE_ED; the touch listener, the handler and
     * onDestroy all branch on it.
     */
    private static int RECODE_STATE = 0; // 录音的状态

    /**
     * Whole seconds counted by tick 17 and compared with MIN_TIME on release to reject clips that
     * are too short.
     */
    private static float recodeTime = 0.0f; // 录音的时间

    /**
     * Last amplitude read from the recorder; setDialogImage turns it into one of the dialog
     * images, and it is reset to 0 whenever recording stops.
     */
    private static double voiceValue = 0.0; // 麦克风获取的音量值

    /**
     * Counts down from MAX_TIME once per tick, and the elapsed time is shown as MAX_TIME minus
     * this value; after three ticks it is 597 and the label reads secToTime(3) = "00:03".
     */
    private int timeLength; // 倒计时时间

    /**
     * 600 seconds; once recodeTime reaches it, tick 17 posts message 16 instead of rescheduling
     * itself.
     */
    private static int MAX_TIME = 10 * 60; // 最长录制时间，单位秒，0为无时间限制

    private static int MIN_TIME = 1; // 最短录制时间，单位秒，0为无时间限制，建议设为1

    private FRecorder recorder;

    private Dialog dialog;

    private ImageButton talkIb;

    /**
     * True from the start of playback until completion or a second tap; the play area toggles on
     * it.
     */
    private static boolean playState = false; // 播放的状态

    private MediaPlayer media;

    /**
     * A full wake lock with ACQUIRE_CAUSES_WAKEUP, so the screen turns on and stays on while this
     * screen exists.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Message 17 is the one-second recording tick, 16 stops recording at the time limit, and 18
     * refreshes the playback progress.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // The limit is checked before counting, so the tick that finds 600 seconds
                    // sends a stop and does not post another tick, which ends the loop.
                    if (RECODE_STATE == RECORD_ING && recodeTime >= MAX_TIME && MAX_TIME != 0) {
                        mHandler.sendEmptyMessage(16);
                    } else {
                        // Only while recording is the next tick posted one second later. The first
                        // tick is sent immediately on press, so recodeTime is already 1 right
                        // away: a release within the first second leaves it at 1, and since 1 <=
                        // MIN_TIME the clip is discarded.
                        recodeTime += 1;
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = recorder.getAmplitude();
                            mHandler.sendEmptyMessageDelayed(17, 1000);
                        }
                        timeLength--;
                        timeTv.setText(secToTime(MAX_TIME - timeLength));
                    }
                    // These run in both branches, so the label and the volume image also refresh
                    // on the tick that hits the limit.
                    recorderBtn.setText("正在录音");
                    setDialogImage();
                    break;
                // Stops at the time limit much like a finger release, but no file is deleted here;
                // the state becomes RECODE_ED, or RECORD_NO if under one second.
                case 16:
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        recorder.stop();
                        voiceValue = 0.0;
                        if (recodeTime < 1.0) {
                            ToastUtil.show(VoiceSendActivity.this, "时间太短,录音失败");
                            recorderBtn.setText("按住录音");
                            RECODE_STATE = RECORD_NO;
                            return;
                        } else {
                            recorderBtn.setText("按住录音");
                        }
                    }
                    break;
                case 18:
                    // Progress and max are both in milliseconds, and the message reposts every 100
                    // ms while progress is at most max; completion and the stop tap remove pending
                    // 18 messages.
                    progressBar.setProgress(media.getCurrentPosition());
                    if (progressBar.getProgress() <= progressBar.getMax()) {
                        mHandler.sendEmptyMessageDelayed(18, 100);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before initData and initViewData, because both of them write to
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_voice_push);
        initSystemBar();
        initView();
        initData();
        initViewData();
        initEvent();
    }

    @Override
    protected void initData() {
        // Makes sure the temp folder exists, then keeps an existing temp clip only when the caller
        // passes isHasVoice 1 and shows its length. Otherwise the leftover clip is deleted so it
        // cannot be sent or played by mistake.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                VoiceSendActivity.class.getSimpleName());
        wakeLock.acquire();
        File voicePath = new File(Util.getTmpVoicePath(this));
        if (!voicePath.exists()) {
            FileUtils.createOrExistsFolder(new File(Util.getTmpVoicePath(this)));
        }
        tmpVoicePath = Util.getTmpVoice(this);
        File fileVoice = new File(tmpVoicePath);
        if (fileVoice.exists()) {
            if (getIntent().getIntExtra("isHasVoice", 0) == 1) {
                MediaPlayer media = MediaPlayer.create(this, Uri.fromFile(fileVoice));
                // The duration in milliseconds is truncated to seconds, so 65432 ms gives 65 and
                // "01:05"; this player is released at once because it is only used to read the
                // length.
                int musicTime = media.getDuration() / 1000;
                media.release();
                timeTv.setText(secToTime(musicTime));
            } else {
                fileVoice.delete();
            }
        }
    }

    @Override
    protected void initView() {
        backIb = (ImageButton) findViewById(R.id.backIb);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        contentEt = (NumHintEditText) findViewById(R.id.contentEt);
        numHintTv = (TextView) findViewById(R.id.numHintTv);
        playTv = (TextView) findViewById(R.id.playTv);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        progressBar = (RoundProgressBar) findViewById(R.id.progressBar1);
        timeTv = (TextView) findViewById(R.id.timeTv);
        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        permissionTv = (TextView) findViewById(R.id.permissionTv);
        recorderBtn = (Button) findViewById(R.id.recorderBtn);
    }

    @Override
    protected void initViewData() {
        contentEt.setText(getIntent().getStringExtra("content"));
        timeTv.setText(secToTime(0));
        if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_PUBLIC).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PUBLIC;
            permissionTv.setText("公开>");
        } else if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_FRIEND).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_FRIEND;
            permissionTv.setText("好友圈>");
        } else if (String.valueOf(ViewPermissionActivity.VIEW_PERMISSION_PRIVATE).equals(getIntent().getStringExtra("showScope"))) {
            viewPermission = ViewPermissionActivity.VIEW_PERMISSION_PRIVATE;
            permissionTv.setText("私密>");
        }
    }

    @Override
    protected void initEvent() {
        backIb.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        contentEt.setOnChangeTextNumListener(new NumHintEditText.onChangeTextNumListener() {
            @Override
            public void change(int num) {
                // Shows how many characters are left out of 1000; 12 typed characters show 988.
                numHintTv.setText("" + (1000 - num));
            }
        });
        permissionLayout.setOnClickListener(this);
        recorderBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false at the end leaves the touch events unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press deletes the previous clip first, so a new recording always
                        // replaces the old one.
                        File file = new File(tmpVoicePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Ignores a second press while already recording, so only one recorder and
                        // one dialog exist at a time.
                        if (RECODE_STATE != RECORD_ING) {
                            // A new recorder is made for each recording, writing to the temp path.
                            recorder = new FRecorder(tmpVoicePath);
                            RECODE_STATE = RECORD_ING;
                            // The dialog must be shown before the first tick, because
                            // setDialogImage uses the talkIb button found in the dialog's layout.
                            showVoiceDialog();
                            timeLength = MAX_TIME;
                            recorder.start();
                            progressBar.setVisibility(View.GONE);
                            recodeTime = 0.0f;
                            mHandler.sendEmptyMessage(17);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The state changes before anything else, so a tick that is already
                        // running skips the amplitude read and does not repost. Removing the
                        // pending tick then freezes recodeTime at its value at release.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (mHandler.hasMessages(17)) {
                                mHandler.removeMessages(17);
                            }
                            recorder.stop();
                            voiceValue = 0.0;
                            recorderBtn.setText("按住录音");
                            // A recording shorter than MIN_TIME is discarded. Its file is deleted
                            // so that sending and playback do not pick it up.
                            if (recodeTime <= MIN_TIME) {
                                ToastUtil.show(VoiceSendActivity.this, "时间太短,录音失败");
                                RECODE_STATE = RECORD_NO;
                                new File(tmpVoicePath).delete();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no temp file it shows a hint. When not playing it starts playback, and when
                // playing it stops.
                File file = new File(tmpVoicePath);
                if (!file.exists()) {
                    ToastUtil.show(VoiceSendActivity.this, "请按住录音");
                } else if (!playState) {
                    playTv.setBackgroundResource(R.drawable.ic_voice_pause);
                    Uri playUri = Uri.parse(tmpVoicePath);
                    // The previous player is released before a new one is created, so only one
                    // player is held at a time.
                    if (Util.isNotEmpty(media)) {
                        media.release();
                    }
                    media = MediaPlayer.create(VoiceSendActivity.this, playUri);
                    try {
                        media.prepare();
                    } catch (Exception e) {
                    }
                    media.start();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(media.getDuration());
                    mHandler.sendEmptyMessage(18);
                    playState = true;
                    // Resets the icon, hides the ring and stops progress messages when playback
                    // ends. The playState check skips this if a tap already stopped playback.
                    media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (playState) {
                                playState = false;
                                playTv.setBackgroundResource(R.drawable.ic_voice_play);
                                progressBar.setVisibility(View.GONE);
                                mHandler.removeMessages(18);
                            }
                        }
                    });
                } else {
                    // The UI is reset and playState is cleared whether or not the player was still
                    // playing.
                    playTv.setBackgroundResource(R.drawable.ic_voice_play);
                    progressBar.setVisibility(View.GONE);
                    mHandler.removeMessages(18);
                    if (Util.isNotEmpty(media) && media.isPlaying()) {
                        media.stop();
                        playState = false;
                    } else {
                        playState = false;
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backIb) {
            finish();
        } else if (view == sendBtn) {
            File file = new File(tmpVoicePath);
            // Either text or a recorded file is enough to send; only when both are missing is the
            // user prompted.
            if (Util.isEmpty(contentEt.getText().toString()) && !file.exists()) {
                ToastUtil.show(VoiceSendActivity.this, "请输入心语内容");
            } else if (Util.isServiceWork(VoiceSendActivity.this, PushService.class.getName())) {
                ToastUtil.show(VoiceSendActivity.this, "上条心语正在发送,请稍后");
            } else {
                Intent intent = new Intent(VoiceSendActivity.this, PushService.class);
                intent.putExtra("fromType", PushService.TYPE_SEND_VOICE);
                intent.putExtra("blogType", String.valueOf(2));
                intent.putExtra("content", contentEt.getText().toString());
                intent.putExtra("voicePath", tmpVoicePath);
                intent.putExtra("referId", "");
                // PushService reads showScope as a string, as the picture screen sends it.
                intent.putExtra("showScope", String.valueOf(viewPermission));
                startService(intent);
                // The screen closes right after the service starts and does not wait for it.
                finish();
            }
        } else if (view == permissionLayout) {
            startActivityForResult(new Intent(VoiceSendActivity.this, ViewPermissionActivity.class).putExtra("viewPermission", viewPermission), REQUEST_CODE_PICK_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the result as an int, defaulting to public. A value outside the three cases is
        // still stored, but the label keeps its previous text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PERMISSION) {
            viewPermission = data.getIntExtra("viewPermission", ViewPermissionActivity.VIEW_PERMISSION_PUBLIC);
            switch (viewPermission) {
                case ViewPermissionActivity.VIEW_PERMISSION_PUBLIC:
                    permissionTv.setText("公开>");
                    break;
                case ViewPermissionActivity.VIEW_PERMISSION_FRIEND:
                    permissionTv.setText("好友圈>");
                    break;
                case ViewPermissionActivity.VIEW_PERMISSION_PRIVATE:
                    permissionTv.setText("私密>");
                    break;
            }
        }
    }

    private void showVoiceDialog() {
        // A new dialog is built for each recording, and talkIb is refreshed from its layout each
        // time.
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_record_hint);
        talkIb = (ImageButton) dialog.findViewById(R.id.talkIb);
        dialog.show();
    }

    private void setDialogImage() {
        // Picks one of 14 images from rising amplitude thresholds; for example, 3000 lies between
        // 1600 and 3200 and shows image 05.
        if (voiceValue < 200.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_01);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            talkIb.setImageResource(R.drawable.hx_record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            talkIb.setImageResource(R.drawable.hx_record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            talkIb.setImageResource(R.drawable.hx_record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            talkIb.setImageResource(R.drawable.hx_record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            talkIb.setImageResource(R.drawable.hx_record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            talkIb.setImageResource(R.drawable.hx_record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_12);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_13);
        } else if (voiceValue > 28000.0) {
            talkIb.setImageResource(R.drawable.hx_record_animate_14);
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes, seconds and milliseconds, but returns only
     * two-digit minutes and seconds. For example, 125000 ms gives "02:05", and 3725000 ms also
     * gives "02:05" because the hour is dropped. The units are ints, and a day of 86400000 fits in
     * an int.
     */
    public static String format(long ms) {

        int ss = 1000;

        int mi = ss * 60;

        int hh = mi * 60;

        int dd = hh * 24;

        long day = ms / dd;

        long hour = (ms - day * dd) / hh;

        long minute = (ms - day * dd - hour * hh) / mi;

        long second = (ms - day * dd - hour * hh - minute * mi) / ss;

        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day;

        //天

        String strHour = hour < 10 ? "0" + hour : "" + hour;

        //小时

        String strMinute = minute < 10 ? "0" + minute : "" + minute;

        //分钟

        String strSecond = second < 10 ? "0" + second : "" + second;

        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;

        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;

        return strMinute + ":" + strSecond;

    }

    /**
     * Non-positive input gives "00:00", under an hour gives mm:ss, and otherwise hh:mm:ss. For
     * example, 3725 seconds gives minute 62, so hour 1, minute 2, second 3725-3600-120 = 5, which
     * is "01:02:05". From 100 hours (360000 seconds) up it is capped at "99:59:59".
     */
    public static String secToTime(int time) {

        String timeStr = null;

        int hour = 0;

        int minute = 0;

        int second = 0;

        if (time <= 0)

            return "00:00";

        else {

            minute = time / 60;

            if (minute < 60) {

                second = time % 60;

                timeStr = unitFormat(minute) + ":" + unitFormat(second);

            } else {

                hour = minute / 60;

                if (hour > 99)

                    return "99:59:59";

                minute = minute % 60;

                second = time - hour * 3600 - minute * 60;

                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);

            }

        }

        return timeStr;

    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07"; 42 and negative numbers are returned as
     * they are.
     */
    public static String unitFormat(int i) {

        String retStr = null;

        if (i >= 0 && i < 10) {

            retStr = "0" + Integer.toString(i);

        } else {

            retStr = "" + i;

        }

        return retStr;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECORD_NO;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (recorder != null) {
                recorder.stop();
            }
        }
        if (Util.isNotEmpty(media)) {
            media.stop();
            media.release();
        }
        if (Util.isNotEmpty(wakeLock)) {
            wakeLock.release();
        }
    }

}
