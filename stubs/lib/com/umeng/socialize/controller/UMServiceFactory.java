// Stand-in for Umeng social (com.umeng.socialize.controller) UMServiceFactory: hands out one UMSocialService per
// descriptor.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		String key = descriptor + "/" + type;
		UMSocialService service = SERVICES.get(key);
		if (service == null) {
			service = new UMSocialService(descriptor, type);
			SERVICES.put(key, service);
		}
		return service;
	}
}
