// Stand-in for Umeng push (com.umeng.message) PushAgent: no push channel; it keeps the enabled flag, the aliases
// (one per alias type) and, through its TagManager, the tags in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.tag.TagManager;

public class PushAgent {
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_ALIAS_PREFIX = "alias_";

	private static PushAgent instance;

	private final Context context;
	private final TagManager tagManager;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
		this.tagManager = new TagManager(this.context);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
	}

	public void enable() {
		prefs().edit().putBoolean(KEY_ENABLED, true).commit();
		UmengRegistrar.getRegistrationId(context);
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	/** Adds alias under type; the stand-in keeps one alias per type. */
	public boolean addAlias(String alias, String type) throws Exception {
		if (alias == null || type == null) {
			return false;
		}
		prefs().edit().putString(KEY_ALIAS_PREFIX + type, alias).commit();
		return true;
	}

	/** Sets alias as the only alias of type. */
	public boolean addExclusiveAlias(String alias, String type) throws Exception {
		return addAlias(alias, type);
	}

	public boolean removeAlias(String alias, String type) throws Exception {
		if (alias == null || type == null) {
			return false;
		}
		SharedPreferences sp = prefs();
		if (alias.equals(sp.getString(KEY_ALIAS_PREFIX + type, null))) {
			sp.edit().remove(KEY_ALIAS_PREFIX + type).commit();
			return true;
		}
		return false;
	}
}
