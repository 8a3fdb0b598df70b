// Stand-in for Umeng social (com.umeng.socialize.bean) SocializeEntity: the share subject of one service (its
// descriptor and request type), handed back in share callbacks.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;
	private final RequestType requestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}
}
