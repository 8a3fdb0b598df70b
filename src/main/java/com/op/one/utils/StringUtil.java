package com.op.one.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 把服务端给的图片/链接地址转成可以直接使用的 URL:
	 * null 变成 ""(分享时空串表示用默认图标), 去掉首尾空白, 没有协议头的补上 "http://",
	 * 空格和非 ASCII 字符(如中文文件名)按 UTF-8 做百分号编码, 已有的 URL 结构(/ ? & = % 等)保持不变。
	 * 例: " img.example/图 1.png" -> "http://img.example/%E5%9B%BE%201.png"
	 */
	public static String shiftToUrl(String url) {
		if (url == null) {
			return "";
		}
		String str = url.trim();
		if (str.length() == 0) {
			return "";
		}
		if (str.startsWith("//")) {
			str = "http:" + str;
		} else if (!str.contains("://")) {
			str = "http://" + str;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 0x7e || c < 0x20) {
				// 代理对(如表情)要整体编码
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < str.length()) {
					end++;
				}
				try {
					sb.append(URLEncoder.encode(str.substring(i, end), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(str.substring(i, end));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
