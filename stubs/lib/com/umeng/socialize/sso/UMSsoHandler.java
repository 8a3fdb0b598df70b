// Stand-in for Umeng social (com.umeng.socialize.sso) UMSsoHandler: base of the platform sign-on handlers; there is
// no platform SDK to register with here.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	/** Registers the handler with the social SDK; the stand-in has nothing to register with. */
	public void addToSocialSDK() {
	}
}
