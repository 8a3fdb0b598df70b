/*
 * Static factory methods that build the app's dialogs and popups. Each method inflates a layout
 * into a Dialog or PopupWindow, wires its views to a callback supplied by the caller, and then
 * sets the window's width, gravity and outside-touch behaviour. Most Dialog methods call show()
 * before they return. showSendMeditationTravel and showCity do not, and every PopupWindow method
 * leaves showing to the caller. The callbacks are small interfaces or abstract classes declared
 * next to the method that uses them. A few paths also call the server through HttpUtil: showDonate
 * refreshes the user's counts and cache, updateShare reports a share, and the reprint entry of
 * both share dialogs sends guest users to showGuestLogin.
 */
package com.op.one.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.op.one.FApplication;
import com.op.one.R;
import com.op.one.activity.BoxActivity;
import com.op.one.activity.ForgetActivity;
import com.op.one.activity.MeditationJourneyCreateActivity;
import com.op.one.activity.RegisterActivity;
import com.op.one.adapter.AtyCategoryAdapter;
import com.op.one.adapter.PickCityAdapter;
import com.op.one.entity.AtyCategoryInfo;
import com.op.one.entity.BoxInfo;
import com.op.one.entity.UserInfo;
import com.op.one.handler.BoxHandler;
import com.op.one.utils.FileUtils;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.HttpUtil.RequestNotify;
import com.op.one.utils.QRCodeUtil;
import com.op.one.utils.SPUtil;
import com.op.one.utils.StringUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FDialog {
	/**
	 * A single social-sharing service shared by the whole class. It is created once, when FDialog
	 * is first loaded, with the descriptor "com.umeng.share" and RequestType.SOCIAL.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	
	/**
	 * Callbacks for the two choices in showSendBlog. Each one runs only after the dialog has been
	 * dismissed.
	 */
	public interface OnSendBolgClickListener {
		void voice();

		void picture();
	}

	/**
	 * Builds and shows a two-choice dialog three quarters of the screen wide, for example 1080 * 3
	 * / 4 = 810 px. Multiplying before dividing keeps the integer result exact. Touching outside
	 * closes the dialog without calling either callback.
	 */
	public static Dialog showSendBlog(final Context mContext, final OnSendBolgClickListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_blog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.voice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means that a callback which opens another dialog or screen
				// starts with this dialog already closed.
				dialog.dismiss();
				// listener must be non-null. It is first used here on a click, so a null listener
				// fails only when the user taps, not when the dialog is built.
				listener.voice();
			}
		});
		view.findViewById(R.id.picture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.picture();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 3 / 4;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Callbacks for the two entries of showSendMeditationTravel. Both run after the dialog is
	 * dismissed.
	 */
	public interface OnSendMeditationTravelClickListener {
		void tv();

		void iv();
	}

	/**
	 * Configures the same kind of two-choice dialog as showSendBlog but never calls show(). The
	 * caller receives a hidden dialog and must show it itself.
	 */
	public static Dialog showSendMeditationTravel(final Context mContext, final OnSendMeditationTravelClickListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_meditation_travel, null);
		dialog.setContentView(view);
		view.findViewById(R.id.sendTv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.tv();
			}
		});
		view.findViewById(R.id.sendIv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.iv();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 3 / 4;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public interface OnCopyListener {
		void copy();
	}

	/**
	 * Shows a one-button dialog four fifths of the screen wide, for example 864 px on a 1080 px
	 * screen. Tapping the button dismisses the dialog and then calls copy(). Touching outside
	 * closes it with no callback.
	 */
	public static Dialog showCopy(Context mContext, final OnCopyListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_copy, null);
		dialog.setContentView(view);
		view.findViewById(R.id.copy).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.copy();
					}
				});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public interface OnDelListener {
		void delete();
	}

	public static Dialog showDel(Context mContext, final OnDelListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		// Reuses the copy layout and only relabels its single button, so the R.id.copy view here
		// acts as the delete button. Any change to dialog_copy affects both showCopy and showDel.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_copy, null);
		dialog.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.copy);
		textView.setText("删除");
		textView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.delete();
					}
				});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 该方法用于构建二维码显示Dialog
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            Title文本内容
	 * @param content
	 *            需要转换成二维码的内容
	 * @param desc
	 *            二维码下文本
	 * @param bitmap
	 *            设置图标,如需要则传要,如无则传Null
	 * @return
	 */
	public static Dialog showQrCode(final Context context, final String title, final String content, final String desc, final Bitmap bitmap) {
		final Dialog dialog = new Dialog(context, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode, null);
		dialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
		ImageView codeIv = (ImageView) view.findViewById(R.id.codeIv);
		TextView descTv = (TextView) view.findViewById(R.id.descTv);
		TextView saveTv = (TextView) view.findViewById(R.id.saveTv);
		titleTv.setText(title);
		// The QR image is square, with a side of four fifths of the screen width, which also
		// matches the dialog width set below: for example, 864 x 864 px on a 1080 px screen.
		// bitmap is passed to QRCodeUtil unchanged.
		final Bitmap QRImage = QRCodeUtil.createQRImage(content,
				(Util.getScreenWidth(context) * 4) / 5,
				(Util.getScreenWidth(context) * 4) / 5, bitmap);
		codeIv.setImageBitmap(QRImage);
		descTv.setText(desc);
		saveTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The title doubles as the file name that FileUtils.saveBitmap receives, inside
				// the temporary picture folder.
				FileUtils.saveBitmap(QRImage, Util.getTmpPicPath(context), title);
				try {
					// Asks the media scanner to index the saved file. The path is rebuilt here as
					// title + ".png", so it must match the name saveBitmap writes. Any exception
					// is only printed, and the toast and dismissal below still run.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(Util.getTmpPicPath(context), title + ".png"));
					intent.setData(uri);
					context.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.show(context, "二维码已保存至onedoo/pic文件夹下");
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = (Util.getScreenWidth(context) * 4) / 5;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * Callbacks for the photo-source sheet. Unlike most dialogs in this class, each callback runs
	 * before the dialog is dismissed.
	 */
	public interface OnTakePicClickListener {
		void camera();

		void picture();
	}

	/**
	 * Shows a full-width sheet anchored to the bottom of the screen and animated with dialogAnim.
	 * The cancel row and a touch outside both close it without a callback.
	 */
	public static Dialog showTakePic(Context mContext,
			final OnTakePicClickListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_takepic, null);
		dialog.setContentView(view);
		TextView camera = (TextView) view.findViewById(R.id.btn_take_photo);
		TextView picture = (TextView) view.findViewById(R.id.btn_pick_photo);
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.camera();
				dialog.dismiss();
			}
		});
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.picture();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = (Util.getScreenWidth(mContext));
		mWindow.setAttributes(lp);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * Receives the edited text; showEdit calls it only when Util.isEmpty returns false for that
	 * text.
	 */
	public interface OnEditListener {
		void confirm(String content);
	}

	/**
	 * Shows an editable field prefilled with content. Touches outside are ignored, so the dialog
	 * closes through cancel, the back key, or a confirm with non-empty text.
	 */
	public static Dialog showEdit(final Context mContext, String title,
			String content, final OnEditListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
		dialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		final EditText contentEdt = (EditText) view.findViewById(R.id.content);
		titleTv.setText(title);
		contentEdt.setText(content);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast and keeps the dialog open. The text is read a second
				// time for the callback, and no input can happen between the two reads.
				if (Util.isEmpty(contentEdt.getText().toString())) {
					ToastUtil.show(mContext, "不能为空");
				} else {
					listener.confirm(contentEdt.getText().toString());
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 3 / 4;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * confirm must be implemented. cancel is an optional hook that does nothing unless a subclass
	 * overrides it.
	 */
	public static abstract class OnHintListener {
		public abstract void confirm();

		public void cancel() {
		};
	}

	/**
	 * Shows a title with confirm and cancel buttons. When isSignOut is true, the cancel button and
	 * its divider line are hidden, leaving confirm as the only button. Outside touches are
	 * ignored, but the back key can still cancel the dialog, and that path calls neither confirm
	 * nor cancel.
	 */
	public static Dialog showhint(final Context mContext, String title,
			boolean isSignOut, final OnHintListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hint, null);
		dialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		View line = view.findViewById(R.id.line_01);
		if (isSignOut) {
			line.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}
		titleTv.setText(title);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback lets confirm() open a new dialog or close the
				// screen without this one staying on top.
				dialog.dismiss();
				listener.confirm();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancel();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 3 / 4;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * The reprint action offered by showShare. Whether it is null decides whether the reprint
	 * entry appears at all.
	 */
	public static abstract class OnReprint {
		public abstract void reprint();
	}

	/**
	 * 分享对话框(加转载)
	 * 
	 * @param context
	 *            上下文
	 * @param shareTitle
	 *            分享标题(null or '' 默认为"一度")
	 * @param iconUrl
	 *            图片链接
	 * @param shareContent
	 *            分享内容(null or '' 默认为"Hi,我在一度聆听大师教诲,你也来吧!")
	 * @param url
	 *            分享链接
	 * @param onReprint
	 *            转载回调(可为Null,为Null时隐藏转载)
	 */
	public static Dialog showShare(final Context context,final String iconUrl,
			String shareTitle,String shareContent, final String url, final OnReprint onReprint) {
		// The fallback values are computed once here and captured by all four platform listeners
		// and nothing else.
		final String title = Util.isEmpty(shareTitle)?"一度":shareTitle;
		final String shareContent1 = Util.isEmpty(shareContent)?"Hi,我在一度聆听大师教诲,你也来吧!":shareContent;
		final Dialog dialog = new Dialog(context,R.style.dialogHintTransparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_share, null);
		dialog.setContentView(view);
		
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		LinearLayout wxhy = (LinearLayout) view.findViewById(R.id.wxhy);
		LinearLayout qqhy = (LinearLayout) view.findViewById(R.id.qqhy);
		LinearLayout xlwb = (LinearLayout) view.findViewById(R.id.xlwb);
		LinearLayout wxpyq = (LinearLayout) view.findViewById(R.id.wxpyq);
		LinearLayout znfx = (LinearLayout) view.findViewById(R.id.znfx);
		// With no reprint callback the entry is set to GONE, so its click handler runs only when
		// onReprint is set. The null check inside the handler then never fails.
		if(onReprint == null) znfx.setVisibility(View.GONE);
		
		// The four platform listeners take the same values in different argument orders, and all
		// of them are Strings, so swapped arguments still compile. Each listener also gets the
		// dialog, and the icon URL goes through StringUtil.shiftToUrl first.
		wxhy.setOnClickListener(new WeixinShareClickListener(context, StringUtil.shiftToUrl(iconUrl), title, shareContent1, url, dialog));
		qqhy.setOnClickListener(new QqShareClickListener(context, shareContent1, title, StringUtil.shiftToUrl(iconUrl), url, dialog));
		xlwb.setOnClickListener(new SinaShareClickListener(title, shareContent1, url, StringUtil.shiftToUrl(iconUrl), context, dialog));
		wxpyq.setOnClickListener(new CircleShareClickListener(context, StringUtil.shiftToUrl(iconUrl), shareContent1, title, url, dialog));
		
		znfx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(onReprint != null){
					dialog.dismiss();
					// The share dialog is dismissed in both cases. A login type equal to "guest"
					// opens the login dialog instead of calling reprint().
					if(SPUtil.instance().getLoginType().equals("guest")){
						showGuestLogin(context);
					}else{
						onReprint.reprint();
					}
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Full screen width, anchored at the bottom and animated with dialogAnim, so the dialog
		// appears as a bottom sheet. Touching outside closes it.
		lp.width = Util.getScreenWidth(context);
		mWindow.setAttributes(lp);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The kind of content being shared. updateShare turns it into the numeric type sent to the
	 * server, from XINYU = 1 to CHANXIU = 6. DEFAULT keeps the initial value 1, the same as XINYU.
	 */
	public static enum SHARE_TYPE{
		XINYU,ATY,DAQIANYP,DAQIANSP,DAQIANTW,CHANXIU
		,DEFAULT;
	}
	/**
	 * Works like the overload above, but a share made from it is recorded with type and objId.
	 */
	public static Dialog showShare(SHARE_TYPE type,final Context context, final String url, String shareTitle,String shareContent,final String objId,final String iconUrl, final OnReprint onReprint){
		final String title = Util.isEmpty(shareTitle)?"一度":shareTitle;
		final String shareContent1 = Util.isEmpty(shareContent)?"Hi,我在一度聆听大师教诲,你也来吧!":shareContent;
		final Dialog dialog = new Dialog(context,R.style.dialogHintTransparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_share, null);
		dialog.setContentView(view);
		
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		LinearLayout wxhy = (LinearLayout) view.findViewById(R.id.wxhy);
		LinearLayout qqhy = (LinearLayout) view.findViewById(R.id.qqhy);
		LinearLayout xlwb = (LinearLayout) view.findViewById(R.id.xlwb);
		LinearLayout wxpyq = (LinearLayout) view.findViewById(R.id.wxpyq);
		LinearLayout znfx = (LinearLayout) view.findViewById(R.id.znfx);
		if(onReprint == null) znfx.setVisibility(View.GONE);
		
		// As in the untracked overload, each listener takes its strings in its own order. The
		// tracked variants add type and objId at the end.
		wxhy.setOnClickListener(new WeixinTrackedShareClickListener(context, StringUtil.shiftToUrl(iconUrl), title, shareContent1, url, dialog, type, objId));
		qqhy.setOnClickListener(new QqTrackedShareClickListener(context, shareContent1, title, StringUtil.shiftToUrl(iconUrl), url, dialog, type, objId));
		xlwb.setOnClickListener(new SinaTrackedShareClickListener(title, shareContent1, url, StringUtil.shiftToUrl(iconUrl), context, dialog, type, objId));
		wxpyq.setOnClickListener(new CircleTrackedShareClickListener(context, StringUtil.shiftToUrl(iconUrl), shareContent1, title, url, dialog, type, objId));
		
		// The reprint entry behaves exactly as in the untracked overload: dismiss, then the login
		// dialog for guests or reprint() for everyone else.
		znfx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(onReprint != null){
					dialog.dismiss();
					if(SPUtil.instance().getLoginType().equals("guest")){
						showGuestLogin(context);
					}else{
						onReprint.reprint();
					}
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(context);
		mWindow.setAttributes(lp);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The share dialog without the reprint entry; a share made from it is recorded with type and objId.
	 */
	public static Dialog showShare(SHARE_TYPE type, Context context, String url, String shareTitle,
			String shareContent, String objId, String iconUrl) {
		return showShare(type, context, url, shareTitle, shareContent, objId, iconUrl, null);
	}

	/**
	 * The share dialog without title, content or reprint entry: title and content take the
	 * defaults ("一度" and the default invitation).
	 */
	public static Dialog showShare(SHARE_TYPE type, Context context, String url, String objId, String iconUrl) {
		return showShare(type, context, url, null, null, objId, iconUrl, null);
	}

	/**
	 * Reports one completed share to the server. The platform and content type become numbers,
	 * which are put into a map with the saved user id and shareId. The map is encrypted into a
	 * single "param" field and posted to the update-share URL.
	 */
	static void updateShare(final SHARE_TYPE share_type,final String shareId,SHARE_MEDIA platform){
		// Platform codes are WEIXIN 1, QQ 2, SINA 3, WEIXIN_CIRCLE 4 and QZONE 5, matched by
		// toString(). Any other platform keeps the initial 1. For example, SINA with CHANXIU sends
		// platform "3" and type "6".
		int pf = 1;
		if(platform.toString().equals(SHARE_MEDIA.WEIXIN.toString())) pf = 1;
		else if(platform.toString().equals(SHARE_MEDIA.QQ.toString())) pf = 2;
		else if(platform.toString().equals(SHARE_MEDIA.SINA.toString())) pf = 3;
		else if(platform.toString().equals(SHARE_MEDIA.WEIXIN_CIRCLE.toString())) pf = 4;
		else if(platform.toString().equals(SHARE_MEDIA.QZONE.toString())) pf = 5;
		int tmp = 1;
		if(share_type.toString().equals(SHARE_TYPE.XINYU.toString())) tmp = 1;
		else if(share_type.toString().equals(SHARE_TYPE.ATY.toString())) tmp = 2;
		else if(share_type.toString().equals(SHARE_TYPE.DAQIANYP.toString())) tmp = 3;
		else if(share_type.toString().equals(SHARE_TYPE.DAQIANSP.toString())) tmp = 4;
		else if(share_type.toString().equals(SHARE_TYPE.DAQIANTW.toString())) tmp = 5;
		else if(share_type.toString().equals(SHARE_TYPE.CHANXIU.toString())) tmp = 6;
		// Final copies, so the anonymous callback below can capture the chosen numbers.
		final int platform_ = pf;
		final int type = tmp;
		Map<String, String> map = new HashMap<String, String>();
		// The user id comes from the session stored in SPUtil, not from the caller.
		map.put("userId",SPUtil.instance().getUserId());
		map.put("type", String.valueOf(type));
		map.put("shareId", shareId);
		map.put("platform",String.valueOf(platform_));
		Map<String, String> params = new HashMap<>();
		params.put("param", Util.getEncryptStr(map));
		// On success, a "com.op.one.BROADCAST_SHARE" broadcast is sent from the application
		// object. It carries objId (the shareId) and shareType as the numeric type string. A
		// failure is ignored and nothing is retried.
		HttpUtil.post(Urls.getUpdateShareUrl(), params, new HttpUtil.RequestNotify() {
			@Override
			public void onSuccess(JSONObject obj) {
				Intent intent = new Intent("com.op.one.BROADCAST_SHARE");
				intent.putExtra("objId", shareId);
				intent.putExtra("shareType", String.valueOf(type));
				FApplication.getInstance().sendBroadcast(intent);
			}
			@Override
			public void onFailure(int code, String msg) {
			}
		});				
	}
	
	/**
	 * Shows HTML in a WebView inside a dialog four fifths of the screen wide and three quarters of
	 * its height, for example 864 x 1440 px on a 1080 x 1920 screen. The confirm button or a touch
	 * outside closes it.
	 */
	public static Dialog showInform(Context mContext, String content) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_inform, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		TextView mConfirmTv = (TextView) view.findViewById(R.id.btn_confirm);
		WebView wb_content = (WebView)view.findViewById(R.id.wb_content);
		// The charset is given inside the MIME type and the encoding argument is null, so the
		// content is not treated as base64.
		wb_content.loadData(content, "text/html;charset=UTF-8", null);
		mConfirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		lp.height = Util.getScreenHeight(mContext) * 3 / 4;
		mWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows HTML-formatted text in a scrollable TextView and blocks the usual ways out. Outside
	 * touches are ignored, and the key listener consumes the search key and first back presses.
	 * Nothing in this method dismisses the dialog, so the returned Dialog is the caller's handle
	 * for closing it.
	 */
	public static Dialog showUpdate(Context mContext, String content) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_update, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		TextView mContentTv = (TextView) view.findViewById(R.id.tv_content);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar);
		// Lets text longer than the view scroll inside the TextView itself.
		mContentTv.setMovementMethod(new ScrollingMovementMethod());
		mContentTv.setText(Html.fromHtml(content));
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only back events with a repeat count of 0 are consumed. Repeats from a held back
				// key (count above 0) return false and go on to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getRepeatCount() == 0)) {// 屏蔽搜索键和返回键
					return true;
				}
				return false;
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		mWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 该方法用于显示签到活动提示讯息
	 * @param mContext
	 * @param title 签到结果
	 * @param desc 签到描述
	 * @return
	 */
	public static Dialog showSignEventTip(final Context mContext, String title, String desc) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign_event_tip, null);
		dialog.setContentView(view);
		ImageView statusIv = (ImageView) view.findViewById(R.id.statusIv);
		TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
		TextView descTv = (TextView) view.findViewById(R.id.descTv);
		ImageButton closeIb = (ImageButton) view.findViewById(R.id.closeIb);
		// Only this exact title string counts as success: it gets the success icon and green text
		// (0xFF00FF00). Any other title gets the failure icon and red text.
		if(title.equals("签到成功")){
			statusIv.setImageResource(R.drawable.ic_sign_success);
			titleTv.setTextColor(0xFF00FF00);
		}else{
			statusIv.setImageResource(R.drawable.ic_sign_fail);
			titleTv.setTextColor(0xFFFF0000);
		}
		titleTv.setText(title);
		descTv.setText(desc);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Five sixths of the screen width, for example 900 px on a 1080 px screen, with the height
		// following the content. Outside touches are ignored, so the close button, the back key or
		// the caller ends the dialog.
		lp.width = Util.getScreenWidth(mContext)*5/6;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * A static value shared by every login dialog. showGuestLogin resets it to 0 each time it
	 * builds a new one.
	 */
	static int TIMER = 0;
	
	/**
	 * 提醒游客登录
	 * @param context
	 */
	public static void showGuestLogin(final Context context) {
		// A Handler created with no arguments binds to the calling thread's Looper, so
		// showGuestLogin must be called from a thread that has one, such as the main thread.
		final Handler handler = new Handler();
		TIMER = 0;
		final Dialog dialog = new Dialog(context, R.style.dialogHint);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
		dialog.setContentView(view);
		final EditText usernameEt = (EditText) view.findViewById(R.id.usernameEt);
		final EditText passwordEt = (EditText) view.findViewById(R.id.passwordEt);
		TextView forgetTv = (TextView) view.findViewById(R.id.forgetTv);
		Button registBtn = (Button) view.findViewById(R.id.registBtn);
		final Button loginBtn = (Button) view.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new LoginClickListener(usernameEt, passwordEt, context, handler, loginBtn, dialog));
		forgetTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The forgot-password and register entries both close the dialog before starting
				// their screens, so returning from those screens does not bring the dialog back.
				dialog.dismiss();
				context.startActivity(new Intent(context, ForgetActivity.class));
			}
		});
		registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				context.startActivity(new Intent(context, RegisterActivity.class));
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// 80% of the screen width, truncated to int: for example, 1080 * 0.8 = 864 px.
		lp.width = (int) (Util.getScreenWidth(context)*0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Receives the treasureType given to showTreasureExchange, plus the quantity and total
	 * currently shown, both as trimmed strings.
	 */
	public static abstract class OnTreasureExchangeListener{
		public abstract void exchange(String type,String tipsQty,String total);
	}
	
	/**
	 * 该方法用于显示兑换
	 * @param context
	 * @param treasureType 类型
	 * @param treasureName 名称
	 * @param treasureResId 图片资源
	 * @param exchangeBase 兑换基数
	 * @return
	 */
	public static Dialog showTreasureExchange(Context context, final String treasureType,
			String treasureName,int treasureResId, final int exchangeBase, final OnTreasureExchangeListener onTreasureExchangeListener) {
		// The quantity and total live only in two TextViews. numTv holds the quantity, and
		// exchangeBaseTv holds the total, which is recomputed as exchangeBase times the quantity
		// on every step.
		final Dialog dialog = new Dialog(context, R.style.dialogHintTransparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_treasure_exchange, null);
		dialog.setContentView(view);
		TextView treasureNameTv = (TextView) view.findViewById(R.id.treasureNameTv);
		TextView closeTv = (TextView) view.findViewById(R.id.closeTv);
		ImageView treasureIv = (ImageView) view.findViewById(R.id.treasureIv);
		final TextView reduceTv = (TextView) view.findViewById(R.id.reduceTv);
		final TextView numTv = (TextView) view.findViewById(R.id.numTv);
		final TextView plusTv = (TextView) view.findViewById(R.id.plusTv);
		final TextView exchangeBaseTv = (TextView) view.findViewById(R.id.exchangeBaseTv);
		TextView exchangeTv = (TextView) view.findViewById(R.id.exchangeTv);
		
		treasureNameTv.setText(treasureName);
		closeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		treasureIv.setBackgroundResource(treasureResId);
		reduceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the quantity shown on screen. A step down is applied only while the result
				// stays at least 1. For example, from 3 with exchangeBase 10 the dialog shows 2
				// and 20, while 1 stays at 1.
				int num = Integer.parseInt(numTv.getText().toString());
				if(num-1>0){
					numTv.setText(String.valueOf(num-1));
					exchangeBaseTv.setText(String.valueOf(exchangeBase*(num-1)));
				}
			}
		});
		plusTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// There is no upper limit. Each tap adds one and recomputes the total, for example
				// 2 to 3 gives a total of 30 with exchangeBase 10.
				int num = Integer.parseInt(numTv.getText().toString());
				numTv.setText(String.valueOf(num+1));
				exchangeBaseTv.setText(String.valueOf(exchangeBase*(num+1)));
			}
		});
		// Sets the starting total to one unit's worth, whatever text numTv starts with.
		exchangeBaseTv.setText(String.valueOf(exchangeBase));
		exchangeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Exchanging does not dismiss the dialog. It closes through closeTv, a touch
				// outside, or the caller.
				onTreasureExchangeListener.exchange(treasureType,numTv.getText().toString().trim(),exchangeBaseTv.getText().toString().trim());
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 该方法用于进行花,宝,果打赏
	 * @param context
	 * @param lotusCount 花的数量
	 * @param qiBaoCount 宝的数量
	 * @param fruitCount 果的数量
	 * @param receiverId 接收者ID
	 * @param objType 打赏对象类型
	 * @param objId 打赏对象ID
	 * @param onDonateListener 回调
	 * @return
	 */
	public static PopupWindow showDonate(Context context,final String lotusCount,final String qiBaoCount,final String fruitCount,
			final String receiverId,final String objType,final String objId,final OnDonateListener onDonateListener) {
		// A PopupWindow rather than a Dialog, returned unshown so the caller decides where to show
		// it.
		final PopupWindow dialog = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);
		dialog.setContentView(view);
		FrameLayout lotusLayout = (FrameLayout) view.findViewById(R.id.lotusLayout);
		TextView lotusNumTv = (TextView) view.findViewById(R.id.lotusNumTv);
		FrameLayout qiBaoLayout = (FrameLayout) view.findViewById(R.id.qiBaoLayout);
		TextView qiBaoNumTv = (TextView) view.findViewById(R.id.qiBaoNumTv);
		FrameLayout fruitLayout = (FrameLayout) view.findViewById(R.id.fruitLayout);
		TextView fruitNumTv = (TextView) view.findViewById(R.id.fruitNumTv);
		TextView exchangeTv = (TextView) view.findViewById(R.id.exchangeTv);
		// The counts passed in appear at once. They are replaced by the server's values if the box
		// request below succeeds.
		lotusNumTv.setText(lotusCount);
		lotusLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The check uses the count shown on screen, which the box request below
				// refreshes. Zero or less shows a toast and keeps the popup open.
				// A non-numeric count throws NumberFormatException.
				if(Integer.parseInt(lotusNumTv.getText().toString().trim())<=0)ToastUtil.show(context, "花数量不足，请用菩提子兑换");
				else{
					dialog.dismiss();
					// Goods type "1" with count "1", so each tap donates exactly one. The qiBao
					// and fruit handlers below use types "2" and "3".
					onDonateListener.donate(String.valueOf(1),String.valueOf(1),receiverId,objType,objId);
				}
			}
		});
		qiBaoNumTv.setText(qiBaoCount);
		qiBaoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Integer.parseInt(qiBaoNumTv.getText().toString().trim())<=0)ToastUtil.show(context, "宝数量不足，请用菩提子兑换");
				else{
					dialog.dismiss();
					onDonateListener.donate(String.valueOf(2),String.valueOf(1),receiverId,objType,objId);
				}
			}
		});
		fruitNumTv.setText(fruitCount);
		fruitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Integer.parseInt(fruitNumTv.getText().toString().trim())<=0)ToastUtil.show(context, "果数量不足，请用菩提子兑换");
				else{
					dialog.dismiss();
					onDonateListener.donate(String.valueOf(3),String.valueOf(1),receiverId,objType,objId);
				}
			}
		});
		exchangeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Opens BoxActivity with the extra "index" set to 1, after closing the popup.
				context.startActivity(new Intent(context, com.op.one.activity.BoxActivity.class).putExtra("index", 1));
			}
		});
		dialog.setWidth((int) (Util.getScreenWidth(context)*0.8));
		dialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background, together with setFocusable(true), lets a touch
		// outside or the back key close the popup.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.setFocusable(true);
		
		// Fetches the user's current box counts as soon as the popup is built, before the caller
		// shows it. The user id is encrypted into a single "param" field, the same way as in
		// updateShare.
		final UserInfo userInfo = SPUtil.instance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		final Map<String, String> encryptParams = new HashMap<>();
		params.put("userId", String.valueOf(userInfo.getUserId()));
		encryptParams.put("param", Util.getEncryptStr(params));
		HttpUtil.post(Urls.givingMyBox(), encryptParams, new RequestNotify() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				BoxHandler boxHandler = new BoxHandler(jsonObject);
				final BoxInfo boxInfo = boxHandler.getBoxInfo();
				// The three counts are written back into the saved user info, which is re-cached
				// under "login_userinfo" as JSON containing only @Expose fields. The counts on
				// screen are then replaced, and these are the values the donate checks read.
				userInfo.setLotusCount(String.valueOf(boxInfo.getLotusCount()));
				userInfo.setTreasureCount(String.valueOf(boxInfo.getTreasureCount()));
				userInfo.setFruitCount(String.valueOf(boxInfo.getFruitCount()));
				SPUtil.instance().setCache("login_userinfo",new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(userInfo));
				lotusNumTv.setText(String.valueOf(boxInfo.getLotusCount()));
				qiBaoNumTv.setText(String.valueOf(boxInfo.getTreasureCount()));
				fruitNumTv.setText(String.valueOf(boxInfo.getFruitCount()));
			}
			@Override
			public void onFailure(int code, String msg) {
			}
		});
		return dialog;
	}
	
	/**
	 * Receives the goods type ("1", "2" or "3" from showDonate), the count (always "1" there), and
	 * the receiver and object passed to showDonate.
	 */
	public static abstract class OnDonateListener{
		public abstract void donate(String donateGoodsType,String donateGoodsCount,String receiverId,
				String objType,String objId);
	}
	
	/**
	 * 该方法用于显示打赏效果
	 * @param context
	 * @param type 1:花,2:宝,3:果
	 */
	public static void showDonateEffect(final Context context,String type) {
		// Plays a full-screen effect. The chosen image goes from 25% opacity to full and back to
		// transparent while rising 300 px over 3000 ms, and then the dialog dismisses itself.
		final Dialog dialog = new Dialog(context, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_donate_effect, null);
		dialog.setContentView(view);
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The dialog is shown before the image is chosen and the animation starts, so the first
		// frames play on screen.
		dialog.show();
		
		ImageView imageIv = (ImageView) view.findViewById(R.id.imageIv);
		// Type "1", "2" or "3" picks the lotus, qibao or fruit drawable. Any other value leaves
		// the image set in the layout.
		if(type.equals("1"))imageIv.setImageResource(R.drawable.ic_treasure_lotus);
		else if(type.equals("2"))imageIv.setImageResource(R.drawable.ic_treasure_qibao);
		else if(type.equals("3"))imageIv.setImageResource(R.drawable.ic_treasure_fruit);
		
		AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(imageIv, "alpha", 0.25f, 1f,0f),
                ObjectAnimator.ofFloat(imageIv, "translationY", 0,-300f));
        // Only the end event matters: dismissing there removes the dialog once the animation has
        // finished.
        set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {
				dialog.dismiss();
			}
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
        set.setDuration(3000).start();
	}
	
	/**
	 * 该方法用于显示发布对话框
	 * @param mContext
	 * @return
	 */
	public static Dialog showDeploy(final Context mContext) {
		// Shows the publish menu as a bottom sheet. Its height is two thirds of the screen width,
		// not the height: for example, 720 px on a 1080 px wide screen.
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_deploy, null);
		dialog.setContentView(view);
		TextView dynamicTv = (TextView) view.findViewById(R.id.dynamicTv);
		TextView zenTv = (TextView) view.findViewById(R.id.zenTv);
		TextView atyTv = (TextView) view.findViewById(R.id.atyTv);
		ImageButton closeIb = (ImageButton) view.findViewById(R.id.closeIb);
		// The first entry is handled by SendBlogClickListener, which receives the dialog and the
		// context.
		dynamicTv.setOnClickListener(new SendBlogClickListener(dialog, mContext));
		zenTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				mContext.startActivity(new Intent(mContext, MeditationJourneyCreateActivity.class));
			}
		});
		atyTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This entry leaves the dialog open and only shows a toast.
				ToastUtil.show(mContext, "暂未开放，敬请期待！");
			}
		});
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// A tap on the root view that no child handles also closes the dialog.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = Util.getScreenWidth(mContext) * 2 / 3;
		mWindow.setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		//动画显示
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		dynamicTv.startAnimation(shake);
		zenTv.startAnimation(shake);
		atyTv.startAnimation(shake);
		return dialog;
	}
	
	/**
	 * Receives the id and name of the tapped category.
	 */
	public static abstract class OnAtyCategoryClickListener{
		public abstract void click(String id,String name);
	}
	
	/**
	 * Shows a category grid in a full-screen PopupWindow, returned unshown. The adapter reports
	 * taps through its own OnClickListener, which dismisses the popup and then forwards the id and
	 * name.
	 */
	public static PopupWindow showAtyCategory(final Context mContext, final List<AtyCategoryInfo> atyCategoryInfos,
			String categoryId,final OnAtyCategoryClickListener onAtyCategoryClickListener) {
		final PopupWindow dialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_aty_category, null);
		dialog.setContentView(view);
		GridView cateoryGv = (GridView) view.findViewById(R.id.cateoryGv);
		final AtyCategoryAdapter adapter = new AtyCategoryAdapter(mContext, atyCategoryInfos, new AtyCategoryAdapter.OnClickListener() {
			@Override
			public void onClick(String id,String name) {
				dialog.dismiss();
				onAtyCategoryClickListener.click(id,name);
			}
		});
		// Marks categoryId as selected before the grid is bound to the adapter.
		adapter.setSelect(categoryId);
		cateoryGv.setAdapter(adapter);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// -1 is MATCH_PARENT, so the popup covers the whole window, with 0x80000000 as a
		// half-transparent black background.
		dialog.setWidth(-1);
		dialog.setHeight(-1);
		dialog.setBackgroundDrawable(new ColorDrawable(0x80000000));  //设置背景透明度
		dialog.setFocusable(true);
		return dialog;
	}
	
	public static abstract class OnCityClickListener{
		public abstract void picked(String city);
	}
	
	/**
	 * Shows the city picker as a bottom sheet but, like showSendMeditationTravel, returns without
	 * calling show(). Confirm passes adapter.getSelected() to picked() before dismissing, so
	 * tracking the selection is the job of the caller's adapter.
	 */
	public static Dialog showCity(Context mContext, final PickCityAdapter adapter, final OnCityClickListener onCityClickListener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_city, null);
		dialog.setContentView(view);
		TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
		TextView confirmTv = (TextView) view.findViewById(R.id.confirmTv);
		ListView cityLv = (ListView) view.findViewById(R.id.cityLv);
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onCityClickListener.picked(adapter.getSelected());
				dialog.dismiss();
			}
		});
		cityLv.setAdapter(adapter);
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// As in showDeploy, the height is two thirds of the screen width.
		lp.height = Util.getScreenWidth(mContext) * 2 / 3;
		mWindow.setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * Receives "" from the atyAll row, "0" from atyEnroll and "2" from atyManager.
	 */
	public static abstract class OnAtyScreenListener{
		public abstract void screen(String type);
	}
	
	/**
	 * The three rows act as one single-choice group by hand. Tapping a row checks its button, and
	 * each button's listener clears the other two, swaps the marker icons and reports the filter.
	 * The popup stays open after a choice.
	 */
	public static PopupWindow showAtyScreen(Context context,
			final OnAtyScreenListener onAtyScreenListener) {
		final PopupWindow dialog = new PopupWindow(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_aty_screen, null);
		dialog.setContentView(view);
		
		RelativeLayout atyAllLayout = (RelativeLayout) view.findViewById(R.id.atyAllLayout);
		final RadioButton atyAllRb = (RadioButton) view.findViewById(R.id.atyAllRb);
		final ImageView atyAllIv = (ImageView) view.findViewById(R.id.atyAllIv);
		RelativeLayout atyEnrollLayout = (RelativeLayout) view.findViewById(R.id.atyEnrollLayout);
		final RadioButton atyEnrollRb = (RadioButton) view.findViewById(R.id.atyEnrollRb);
		final ImageView atyEnrollIv = (ImageView) view.findViewById(R.id.atyEnrollIv);
		RelativeLayout atyManagerLayout = (RelativeLayout) view.findViewById(R.id.atyManagerLayout);
		final RadioButton atyManagerRb = (RadioButton) view.findViewById(R.id.atyManagerRb);
		final ImageView atyManagerIv = (ImageView) view.findViewById(R.id.atyManagerIv);
		
		atyAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Calling setChecked(true) on a button that is already checked changes nothing and
				// fires no listener, so tapping the current row again sends no new filter.
				atyAllRb.setChecked(true);
			}
		});
		atyEnrollLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				atyEnrollRb.setChecked(true);
			}
		});
		atyManagerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				atyManagerRb.setChecked(true);
			}
		});
		
		atyAllRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {
				if (isChecked) {
					atyAllIv.setVisibility(View.VISIBLE);
					// Unchecking the other buttons fires their listeners with false, which they
					// ignore, so only one filter is reported per choice.
					atyEnrollRb.setChecked(false);
					atyEnrollIv.setVisibility(View.INVISIBLE);
					atyManagerRb.setChecked(false);
					atyManagerIv.setVisibility(View.INVISIBLE);
					onAtyScreenListener.screen("");
				}
			}
		});
		
		atyEnrollRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton,
					boolean isChecked) {
				if (isChecked) {
					atyAllRb.setChecked(false);
					atyAllIv.setVisibility(View.INVISIBLE);
					atyEnrollIv.setVisibility(View.VISIBLE);
					atyManagerRb.setChecked(false);
					atyManagerIv.setVisibility(View.INVISIBLE);
					onAtyScreenListener.screen("0");
				}
			}
		});
		
		atyManagerRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton,
					boolean isChecked) {
				if (isChecked) {
					atyAllRb.setChecked(false);
					atyAllIv.setVisibility(View.INVISIBLE);
					atyEnrollRb.setChecked(false);
					atyEnrollIv.setVisibility(View.INVISIBLE);
					atyManagerIv.setVisibility(View.VISIBLE);
					onAtyScreenListener.screen("2");
				}
			}
		});
		dialog.setWidth(-1);
		dialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setBackgroundDrawable(new ColorDrawable(0x80000000));  //设置背景透明度
		dialog.setFocusable(true);
		return dialog;
	}
	
	/**
	 * condition is the trimmed search text. stauts is "" for allRb, or "0" to "4" for the other
	 * five buttons, in the order confirm checks them.
	 */
	public static abstract class OnRosterScreenListener{
		public abstract void screen(String condition,String stauts);
	}
	
	/**
	 * Shows a roster filter popup with a search box and six status buttons, kept mutually
	 * exclusive by their listeners. Confirm reports the text and the status, and outside touches
	 * can close the popup.
	 */
	public static PopupWindow showRosterScreen(Context context,final OnRosterScreenListener onRosterScreenListener) {
		final PopupWindow dialog = new PopupWindow(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_roster_screen, null);
		dialog.setContentView(view);
		
		final EditText searchEt = (EditText) view.findViewById(R.id.searchEt);
		final RadioButton allRb = (RadioButton) view.findViewById(R.id.allRb);
		final RadioButton pendingAuditRb = (RadioButton) view.findViewById(R.id.pendingAuditRb);
		final RadioButton registrationSuccessRb = (RadioButton) view.findViewById(R.id.registrationSuccessRb);
		final RadioButton auditNotPassedRb = (RadioButton) view.findViewById(R.id.auditNotPassedRb);
		final RadioButton cancelRegistrationRb = (RadioButton) view.findViewById(R.id.cancelRegistrationRb);
		final RadioButton notPaidRb = (RadioButton) view.findViewById(R.id.notPaidRb);
		TextView confirmTv = (TextView) view.findViewById(R.id.confirmTv);
		
		// Each of the six listeners clears the other five when its own button becomes checked.
		// Adding a status means adding it to every listener and to the confirm chain.
		allRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					pendingAuditRb.setChecked(false);
					registrationSuccessRb.setChecked(false);
					auditNotPassedRb.setChecked(false);
					cancelRegistrationRb.setChecked(false);
					notPaidRb.setChecked(false);
				}
			}
		});
		pendingAuditRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					allRb.setChecked(false);
					registrationSuccessRb.setChecked(false);
					auditNotPassedRb.setChecked(false);
					cancelRegistrationRb.setChecked(false);
					notPaidRb.setChecked(false);
				}
			}
		});
		registrationSuccessRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					allRb.setChecked(false);
					pendingAuditRb.setChecked(false);
					auditNotPassedRb.setChecked(false);
					cancelRegistrationRb.setChecked(false);
					notPaidRb.setChecked(false);
				}
			}
		});
		auditNotPassedRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					allRb.setChecked(false);
					pendingAuditRb.setChecked(false);
					registrationSuccessRb.setChecked(false);
					cancelRegistrationRb.setChecked(false);
					notPaidRb.setChecked(false);
				}
			}
		});
		cancelRegistrationRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					allRb.setChecked(false);
					pendingAuditRb.setChecked(false);
					registrationSuccessRb.setChecked(false);
					auditNotPassedRb.setChecked(false);
					notPaidRb.setChecked(false);
				}
			}
		});
		notPaidRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					allRb.setChecked(false);
					pendingAuditRb.setChecked(false);
					registrationSuccessRb.setChecked(false);
					auditNotPassedRb.setChecked(false);
					cancelRegistrationRb.setChecked(false);
				}
			}
		});
		
		confirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Buttons are checked in order, so the first checked one wins. If none is checked,
				// no callback runs, but the popup still closes.
				if(allRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"");
				}else if(pendingAuditRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"0");
				}else if(registrationSuccessRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"1");
				}else if(auditNotPassedRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"2");
				}else if(cancelRegistrationRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"3");
				}else if(notPaidRb.isChecked()){
					onRosterScreenListener.screen(searchEt.getText().toString().trim(),"4");
				}
				dialog.dismiss();
			}
		});
		
		dialog.setWidth(-1);
		dialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setOutsideTouchable(true);
		dialog.setBackgroundDrawable(new ColorDrawable(0x80000000));  //设置背景透明度
		dialog.setFocusable(true);
		return dialog;
	}

	/**
	 * Donation callback the blog adapters pass to showDonate; the same callback as OnDonateListener.
	 */
	public static abstract class OnDonate extends OnDonateListener {
	}

	/**
	 * Receives the position of the tapped item in the adapter.
	 */
	public static abstract class OnListDialogClickListener {
		public abstract void click(int position);
	}

	/**
	 * 该方法用于显示列表选择对话框
	 * @param mContext
	 * @param title 标题
	 * @param adapter 列表项(可为Null,为Null时列表为空)
	 * @param onListDialogClickListener 点击回调,传回所点项的位置
	 * @return
	 */
	public static Dialog showListDialog(Context mContext, String title, ListAdapter adapter,
			final OnListDialogClickListener onListDialogClickListener) {
		final Dialog dialog = new Dialog(mContext, R.style.dialogHint);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
		dialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		titleTv.setText(title);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismisses first and then reports the position in the adapter.
				dialog.dismiss();
				onListDialogClickListener.click(position);
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Four fifths of the screen width. A touch outside closes the dialog without a callback.
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * getUserInfo looks up the user of the number typed in telEt and writes the user's name into
	 * userInfoTv (and clears it when none is found); confirm authorizes that user.
	 */
	public static abstract class OnAddAuthorizationListener {
		public abstract void getUserInfo(EditText telEt, TextView userInfoTv);

		public abstract void confirm();
	}

	/**
	 * 该方法用于显示添加授权对话框(输入手机号查询用户,确认后授权)
	 * @param mContext
	 * @param onAddAuthorizationListener 回调
	 * @return
	 */
	public static Dialog showAddAuthorization(final Context mContext,
			final OnAddAuthorizationListener onAddAuthorizationListener) {
		// Outside touches are ignored, so the dialog closes only through cancel, a confirm after a
		// lookup, or the back key.
		final Dialog dialog = new Dialog(mContext, R.style.dialogHintTransparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_authorization, null);
		dialog.setContentView(view);
		final EditText phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		TextView searchTv = (TextView) view.findViewById(R.id.searchTv);
		final TextView userInfoTv = (TextView) view.findViewById(R.id.userInfoTv);
		TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
		TextView confirmTv = (TextView) view.findViewById(R.id.confirmTv);
		searchTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The lookup is entirely the listener's job. The dialog hands over both views so
				// the listener can read the number and write the result where confirm checks it.
				onAddAuthorizationListener.getUserInfo(phoneEt, userInfoTv);
			}
		});
		confirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener fills userInfoTv only after a successful lookup, so empty text means
				// there is no user to authorize yet and the dialog stays open.
				if (userInfoTv.getText().toString().trim().equals("")) {
					ToastUtil.show(mContext, "请先查询要授权的用户");
				} else {
					dialog.dismiss();
					onAddAuthorizationListener.confirm();
				}
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = Util.getScreenWidth(mContext) * 4 / 5;
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

}
