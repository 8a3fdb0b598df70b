/*
 * Uploads a user's post to the server in the background, one post at a time, and shows its
 * progress in a notification. A post is a voice recording, a set of images, an activity post, or a
 * meditation journey article. onStart copies the intent extras into fields. Image posts then go
 * through loading(), which shrinks large images on a worker thread and calls the matching send
 * method; voice posts call sendVoice directly. Each HttpUtil callback posts SEND_SUCCESS or
 * SEND_FAIL to mHandler, which cleans up or reopens the composer and then calls finishSend, and
 * isSending with pendingIntents keeps uploads serial.
 */
package com.op.one.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.google.gson.GsonBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.op.one.R;
import com.op.one.activity.PicSendActivity;
import com.op.one.activity.VoiceSendActivity;
import com.op.one.activity.WonderfulSendActivity;
import com.op.one.entity.MeditationJourneyDetailInfo;
import com.op.one.entity.UserInfo;
import com.op.one.utils.FileUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushService extends Service{

	/**
	 * Message codes posted to mHandler by the HTTP callbacks and by sendMeditationJourney.
	 */
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAIL = 2;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Both the "sending" and the "sent" notification use this id, so posting the second one
	 * replaces the first.
	 */
	private static final int NTF_ID = 17;
	/************************ send  **************************/
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Paths actually uploaded, in the same order as urls, filled by loading(). An image whose
	 * scaled copy cannot be saved is left out, so this list can be shorter than urls.
	 */
	private ArrayList<String> tmpUrls = new ArrayList<String>();
	private String content;
	private String blogType;
	private String referId;
	private String showScope;
	private String activityId;
	/**
	 * One of the TYPE_SEND_* values from the "fromType" extra, or 0 when that extra is absent.
	 */
	private int from;
	/**
	 * Read once, when the service object is created; its userId goes into every request.
	 */
	private UserInfo userInfo = SPUtil.instance().getUserInfo();
	public final static int TYPE_SEND_VOICE = 0x11;
	public final static int TYPE_SEND_PIC = 0x12;
	public final static int TYPE_SEND_WONDERFUL = 0x13;
	public final static int TYPE_SEND_MEDITATION_JOURNEY = 0x14;
	private String voicePath;
	private MeditationJourneyDetailInfo meditationJourneyDetailInfo;
	/**
	 * Starts received while an upload runs, replayed oldest first by finishSend.
	 */
	private final ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
	private boolean isSending;
	
	/**
	 * Created with no looper argument, so it runs on the thread that built the service, the main
	 * thread. Uploads and the loading thread report back here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				// On success, voice posts delete the recording and activity and journey posts
				// broadcast. For a journey, msg.obj is the response string from onSuccess(String),
				// sent as articleId.
				if(from != TYPE_SEND_PIC){
					if(from == TYPE_SEND_VOICE){
						File file = new File(voicePath);
						if(file.exists()){
							file.delete();
						}
					}else if(from == TYPE_SEND_WONDERFUL){
						sendBroadcast(new Intent("com.op.one.BROADCAST_SEND_WONDERFUL"));
					}else if(from == TYPE_SEND_MEDITATION_JOURNEY){
						sendBroadcast(new Intent("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY").putExtra("articleId", msg.obj.toString()));
					}
				}
				// The handler cancels the notification and then reposts it under the same id with
				// the success text and icon.
				mNotificationManager.cancel(NTF_ID);
				initNotification(true);
				finishSend();
				break;
			// The composing screen is reopened with the entered content so the user can retry.
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
			case SEND_FAIL:
				mNotificationManager.cancel(NTF_ID);
				if(from == TYPE_SEND_PIC){
					Intent intent = new Intent(PushService.this,PicSendActivity.class);
					intent.putExtra("content", content);
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("showScope", showScope);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(from == TYPE_SEND_VOICE){
					Intent intent = new Intent(PushService.this,VoiceSendActivity.class);
					intent.putExtra("isHasVoice", 1);
					intent.putExtra("content", content);
					intent.putExtra("showScope", showScope);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(from == TYPE_SEND_WONDERFUL){
					Intent intent = new Intent(PushService.this,WonderfulSendActivity.class);
					intent.putExtra("activityId", activityId);
					intent.putExtra("content", content);
					intent.putStringArrayListExtra("urls", urls);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(from == TYPE_SEND_MEDITATION_JOURNEY){
					sendBroadcast(new Intent("com.op.one.BROADCAST_SEND_MEDITATION_JOURNEY_FAIL"));
				}
				finishSend();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// While busy, the intent is only queued, so the fields used by the running upload stay
		// unchanged.
		if(isSending){
			pendingIntents.add(intent);
			return;
		}
		isSending = true;
		// This must be set before initNotification, which calls notify on it.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Each start sets the fields that the upload and the handler read; a start that arrives
		// during an upload waits in pendingIntents.
		urls = intent.getStringArrayListExtra("urls");
		from = intent.getIntExtra("fromType", 0);
		content = intent.getStringExtra("content");
		activityId = intent.getStringExtra("activityId");
		blogType = intent.getStringExtra("blogType");
		referId = intent.getStringExtra("referId");
		showScope = intent.getStringExtra("showScope");
		voicePath = intent.getStringExtra("voicePath");
		meditationJourneyDetailInfo = (MeditationJourneyDetailInfo) intent.getSerializableExtra("meditationJourneyDetailInfo");
		initNotification(false);
		if(from == TYPE_SEND_PIC || from == TYPE_SEND_WONDERFUL || from == TYPE_SEND_MEDITATION_JOURNEY){
			loading();
		}else if(from == TYPE_SEND_VOICE){
			sendVoice();
		}else{
			// For an unknown type no upload starts and the flag is cleared, so a later start is
			// handled.
			isSending = false;
		}
		
	}

	/**
	 * Clears the flag first, so the replayed intent is not queued again by onStart. Otherwise the
	 * service stops itself once nothing is waiting.
	 */
	private void finishSend() {
		isSending = false;
		if (!pendingIntents.isEmpty()) {
			onStart(pendingIntents.remove(0), 0);
		} else {
			stopSelf();
		}
	}

	/**
	 * 发语音
	 */
	private void sendVoice() {
		// The file is attached as "voice" only if it exists; the text fields are sent either way,
		// encrypted together into the single "param" field.
		File file = new File(voicePath);
		Map<String,String> params = new HashMap<String, String>();
		Map<String,String> encryptParams = new HashMap<String, String>();
		Map<String,File> filesParams = new HashMap<String, File>();
		if(file.exists()){
			filesParams.put("voice", file);
		}
		params.put("userId", userInfo.getUserId() + "");
		params.put("blogType", blogType);
		params.put("content", content);
		params.put("referId", referId);
		params.put("showScope", showScope);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getSendBlogUrl(), encryptParams, filesParams,new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendEmptyMessage(SEND_SUCCESS);
			}

			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + " msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(SEND_FAIL, msg));
			}
		});
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	/**
	 * Runs on the loading thread. The request matches sendVoice, but it attaches the prepared
	 * images as image0, image1 and so on, in tmpUrls order.
	 */
	private void sendPic(){
		Map<String,String> params = new HashMap<String, String>();
		Map<String,String> encryptParams = new HashMap<String, String>();
		Map<String,File> filesParams = new HashMap<String, File>();
		if(Util.isNotEmpty(tmpUrls)){
			for(int j = 0;j < tmpUrls.size();j ++){
				filesParams.put("image" + j, new File(tmpUrls.get(j)));
			}
		}
		params.put("userId", userInfo.getUserId() + "");
		params.put("blogType", blogType);
		params.put("content", content);
		params.put("referId", referId);
		params.put("showScope", showScope);
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.getSendBlogUrl(), encryptParams, filesParams,new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendEmptyMessage(SEND_SUCCESS);
			}

			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + " msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(SEND_FAIL, msg));
			}
		});
	}
	
	
	/**
	 * Posts to the activity trend endpoint, with the user id sent as orgId.
	 */
	private void sendWonderful(){
		Map<String,String> map = new HashMap<String, String>();
		Map<String,String> params = new HashMap<String, String>();
		Map<String,File> files = new HashMap<String, File>();
		if(Util.isNotEmpty(tmpUrls)){
			for (int j = 0; j < tmpUrls.size(); j++) {
				files.put("image" + j, new File(tmpUrls.get(j)));
			} 
		}
		map.put("orgId", userInfo.getUserId()+"");
		map.put("activityId", activityId); 
		map.put("content", content);
		params.put("param", Util.getEncryptStr(map));
		HttpUtil.post(Urls.getAtyAddTrendUrl(), params, files, new HttpUtil.RequestNotify() {
			
			@Override
			public void onSuccess(JSONObject obj) {
				mHandler.sendEmptyMessage(SEND_SUCCESS);
			}

			@Override
			public void onFailure(int code, String msg) {
				LogUtils.e("code:" + code + " msg:" + msg);
				mHandler.sendMessage(mHandler.obtainMessage(SEND_FAIL, msg));
			}
		});
		
	}
	
	private void sendMeditationJourney(){
		// If any image failed to prepare, the post fails at once without a request. The message
		// then carries no obj.
		if (tmpUrls.size() < urls.size()) {
			mHandler.sendEmptyMessage(SEND_FAIL);
			return;
		}
		// These keys name the file parts: key j pairs with tmpUrls entry j, so there must be at
		// least as many keys as prepared images.
		List<String> key = meditationJourneyDetailInfo.getKeys();
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> encryptParams = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		params.put("activityId", activityId);
		// Only fields marked @Expose are serialized into "article".
		params.put("article", new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(meditationJourneyDetailInfo));	
		encryptParams.put("param", Util.getEncryptStr(params));
		if (Util.isNotEmpty(tmpUrls)) {
			for (int j = 0; j < tmpUrls.size(); j++) {
				files.put(key.get(j), new File(tmpUrls.get(j)));
			}
		}
		HttpUtil.post(Urls.meditArticleCreate(), encryptParams, files,
				new HttpUtil.RequestNotify() {

					// Left empty; success is reported through the String overload, which passes
					// the response text on as the article id.
					@Override
					public void onSuccess(JSONObject obj) {
					}

					@Override
					public void onSuccess(String str) {
						mHandler.sendMessage(mHandler.obtainMessage(SEND_SUCCESS, str));
					}

					@Override
					public void onFailure(int code, String msg) {
						mHandler.sendMessage(mHandler.obtainMessage(SEND_FAIL, msg));
					}
				});
	}
	
	/**
	 * Builds a new notification on the custom ntf_push layout each time. isSuccess chooses the
	 * text and the small icon, and when is set to now.
	 */
	private void initNotification(boolean isSuccess){
		mNotification = new Notification();
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.ntf_push);
		String txt = "";
		if(isSuccess){
			txt = "发送成功";
			mNotification.icon = R.drawable.ic_launcher_nf;
			mNotification.tickerText = txt;
		}else{
			txt = "正在发送";
			mNotification.icon = R.drawable.ic_ntf;
			mNotification.tickerText = txt;
		}
		mNotification.when = System.currentTimeMillis();  
		mNotification.contentView.setTextViewText(R.id.tv, txt);
		mNotification.contentView.setImageViewResource(R.id.iv, R.drawable.ic_launcher);
		mNotificationManager.notify(NTF_ID, mNotification); 
	}
	
	
	 /**
     * 加载图片
     */
    public void loading(){
    	// Decoding and saving bitmaps runs off the main thread; the send method is also called
    	// from this thread.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on each run so a queued post does not reuse the previous post's images.
				tmpUrls.clear();
				for(int i = 0;i < urls.size();i ++){
					// This is the base name between the last '/' and the last '.', for example
					// "/sdcard/DCIM/a.jpg" gives "a", and it names the cached "a.png".
					String newStr = urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1, urls.get(i).lastIndexOf("."));
					// This is the size in whole KB by integer division: 204,800 bytes gives 200
					// and is uploaded as is, while 205,824 bytes gives 201 and is scaled.
					long fileS = new File(urls.get(i)).length()/1024;
					if(fileS <= 200){
						tmpUrls.add(urls.get(i));
					}else{
						File file = new File(Util.getTmpPicPath(PushService.this), newStr + ".png");
						// A scaled copy saved earlier under the same base name is reused instead
						// of decoding again.
						if(file.exists()){
							tmpUrls.add(file.getAbsolutePath());
						}else{
							Bitmap bm = revitionImageSize(urls.get(i));
							String tmpPath = FileUtils.saveBitmap(bm,Util.getTmpPicPath(PushService.this),newStr);
							// If saving fails, this image is dropped from the upload.
							if(Util.isNotEmpty(tmpPath)){
                	        	tmpUrls.add(tmpPath);
                	        }
						}
					}
				}
				if(from == TYPE_SEND_PIC){
					sendPic();

				}else if(from == TYPE_SEND_WONDERFUL){
					sendWonderful();
				}else if(from == TYPE_SEND_MEDITATION_JOURNEY){
					sendMeditationJourney();
				}
			}
		}).start();
    }
    
	/**
	 * Decodes the image downsampled by a power of two so that it fits within 720x1280.
	 */
	private static Bitmap revitionImageSize(String path) {  
		Bitmap bitmap = null;
		try {
			BufferedInputStream in = new BufferedInputStream(  
		            new FileInputStream(new File(path)));  
		    BitmapFactory.Options options = new BitmapFactory.Options();  
		    // The first pass decodes only the dimensions, without allocating pixels.
		    options.inJustDecodeBounds = true;  
		    BitmapFactory.decodeStream(in, null, options);  
		    in.close();    
		    int i = 0;  
	        // Width is checked against 720 and height against 1280. For a 4000x3000 image, i stops
	        // at 3 (500 and 375 both fit), so inSampleSize is 8.
	        while (options.outWidth * options.outHeight > (1280 * 720)
	                && ((options.outWidth >> i) > 720 || (options.outHeight >> i) > 1280)) {  
	            i += 1;  
	        }  
	        in = new BufferedInputStream(new FileInputStream  
	                (new File(path)));  
	        options.inSampleSize = (int) Math.pow(2.0D, i);  
	        options.inJustDecodeBounds = false;  
	        bitmap = BitmapFactory.decodeStream(in, null, options);  
	        in.close();
		} catch (Exception e) {
		}  
	    // Any exception while reading or decoding leaves this null.
	    return bitmap;  
	}  

}
