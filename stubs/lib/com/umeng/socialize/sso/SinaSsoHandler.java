// Stand-in for Umeng social (com.umeng.socialize.sso) SinaSsoHandler: the Sina Weibo sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
	}
}
