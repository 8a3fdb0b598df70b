// Stand-in for Umeng social (com.umeng.socialize.bean) SocializeConfig: share settings of a service; here whether
// a toast reports the outcome (the Sina SSO handler and callback url are taken and not used: no sign-in here).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private boolean showToast = true;

	/** No toast is shown when a share completes. */
	public void closeToast() {
		showToast = false;
	}

	public boolean isShowToast() {
		return showToast;
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setSinaCallbackUrl(String url) {
	}
}
