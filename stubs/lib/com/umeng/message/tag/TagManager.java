// Stand-in for Umeng push (com.umeng.message.tag) TagManager: the device's push tags, kept in SharedPreferences.
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TagManager {
	private static final String PREFS = "umeng_push_stand_in";
	private static final String KEY_TAGS = "tags";

	private final Context context;

	public TagManager(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Removes every tag. */
	public synchronized void reset() {
		prefs().edit().remove(KEY_TAGS).commit();
	}

	/**
	 * Tags stay in local preferences here, whereas Umeng's add sends them to its server and
	 * returns a result.
	 */
	public synchronized void add(String... tags) {
		Set<String> all = new HashSet<String>(prefs().getStringSet(KEY_TAGS, new HashSet<String>()));
		if (tags != null) {
			for (String tag : tags) {
				if (tag != null && tag.length() > 0) {
					all.add(tag);
				}
			}
		}
		prefs().edit().putStringSet(KEY_TAGS, all).commit();
	}
}
