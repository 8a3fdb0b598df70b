/*
 * Wraps a MeditationJourneyDetailInfo built from the whole response object: the constructor passes
 * obj through with no key lookup. The setter can replace the result afterwards.
 */
package com.op.one.handler;

import com.op.one.entity.MeditationJourneyDetailInfo;

import org.json.JSONObject;

public class MeditationJourneyDetailHandler {
	private MeditationJourneyDetailInfo meditationJourneyDetailInfo;

	public MeditationJourneyDetailInfo getMeditationJourneyDetailInfo() {
		return meditationJourneyDetailInfo;
	}

	public void setMeditationJourneyDetailInfo(
			MeditationJourneyDetailInfo meditationJourneyDetailInfo) {
		this.meditationJourneyDetailInfo = meditationJourneyDetailInfo;
	}
	
	public MeditationJourneyDetailHandler(JSONObject obj)    {
		meditationJourneyDetailInfo = new MeditationJourneyDetailInfo(obj);
	}
	
	
	
}
