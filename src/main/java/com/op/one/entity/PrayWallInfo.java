/*
 * Holds one prayer-wall entry read from JSON: an id, the person praying, a phone number and the
 * message content, all kept as text.
 */
package com.op.one.entity;

import org.json.JSONObject;

public class PrayWallInfo {

		/**
		 * Each optString call gives an empty string for a missing key, and there is no no-argument
		 * constructor.
		 */
		public PrayWallInfo(JSONObject obj){
			this.id = obj.optString("id");
			this.prayer = obj.optString("prayer");
			this.prayerPhone = obj.optString("prayerPhone");
			this.content = obj.optString("content");
		}
		
		private String id;
		private String prayer;
		private String prayerPhone;
		private String content;
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPrayer() {
			return prayer;
		}
		public void setPrayer(String prayer) {
			this.prayer = prayer;
		}
		public String getPrayerPhone() {
			return prayerPhone;
		}
		public void setPrayerPhone(String prayerPhone) {
			this.prayerPhone = prayerPhone;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
}
