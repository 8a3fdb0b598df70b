/*
 * Takes the text of incoming SMS broadcasts and passes any verification code found in it to the
 * page's listener. onReceive checks the action, joins every PDU segment into one body with
 * getMessageBody, and extracts the code with getVerifyCode. getVerifyCode is static, so the same
 * extraction can be used without a broadcast.
 */
package com.op.one.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码监听：注册/找回密码/换手机号页面动态注册本接收器
 * (action android.provider.Telephony.SMS_RECEIVED)，收到短信后取出其中的验证码，
 * 交给页面设置的 MessageListener 填入输入框。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/** 验证码：4 到 6 位连续数字(前后不是数字) */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<![0-9])([0-9]{4,6})(?![0-9])");
	/** 优先取 "验证码"/"码"/"code" 后面的数字，例如 "您的验证码是：123456" */
	private static final Pattern KEYWORD_PATTERN = Pattern.compile("(?:码|[Cc][Oo][Dd][Ee])[^0-9]{0,10}([0-9]{4,6})(?![0-9])");

	/**
	 * While this is null, codes that are found are silently dropped.
	 */
	private MessageListener mMessageListener;

	public SMSBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores any other action that reaches this receiver.
		if (intent == null || !SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		String body = getMessageBody(intent);
		if (body == null || body.length() == 0) {
			return;
		}
		String code = getVerifyCode(body);
		if (code != null && mMessageListener != null) {
			mMessageListener.onReceived(code);
		}
	}

	/**
	 * 把一条(可能分段的)短信的各段正文拼起来。
	 */
	private String getMessageBody(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return null;
		}
		// Holds one byte array per segment of a long message. Entries are joined in array order.
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return null;
		}
		// When the broadcast names a PDU format, it is passed to createFromPdu; otherwise the
		// one-argument form is used.
		String format = bundle.getString("format");
		StringBuilder sb = new StringBuilder();
		for (Object pdu : pdus) {
			if (!(pdu instanceof byte[])) {
				continue;
			}
			SmsMessage smsMessage;
			try {
				if (format != null) {
					smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
				} else {
					smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
				}
			} catch (Exception e) {
				// A segment that fails to decode is skipped, and the remaining segments are still
				// joined.
				smsMessage = null;
			}
			if (smsMessage != null && smsMessage.getMessageBody() != null) {
				sb.append(smsMessage.getMessageBody());
			}
		}
		// Returns "" when no segment produced text, so onReceive stops.
		return sb.toString();
	}

	/**
	 * 从短信正文里取验证码；没有 4~6 位数字时返回 null。
	 */
	public static String getVerifyCode(String body) {
		if (body == null) {
			return null;
		}
		// A keyword match wins over everything else. In "ref 12345678, code: 4821", the match is
		// "code", then ": ", then 4821. The 8-digit number would not match anyway, because it
		// exceeds 6 digits.
		Matcher keyword = KEYWORD_PATTERN.matcher(body);
		if (keyword.find()) {
			return keyword.group(1);
		}
		// 没有关键字时取最长的一组数字(6 位优先)，一样长取第一组
		String code = null;
		Matcher matcher = CODE_PATTERN.matcher(body);
		while (matcher.find()) {
			// The strict > keeps the earliest of equal lengths. "1111, 222222, 333333" yields
			// 222222.
			if (code == null || matcher.group(1).length() > code.length()) {
				code = matcher.group(1);
			}
		}
		return code;
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
