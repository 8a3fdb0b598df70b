package com.op.one;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a user sees of a screen: where each view that the code looks up lies, and what keeps it from being used. */
public class Screens {

	/**
	 * The faults of the views with ids in this window's tree: none when each one that shows has room, lies on the
	 * screen, takes the touches that fall on it, is not covered and is written in another colour than its background.
	 */
	public static List<String> faults(View root) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> all = new ArrayList<View>();
		walk(root, all);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v.getId() != View.NO_ID && shown(v)) {
				faults(v, i, all, out);
			}
		}
		return out;
	}

	/** The faults of v, the view at index at of all, the window's views in drawing order. */
	private static void faults(View v, int at, List<View> all, List<String> out) {
		String name = name(v);
		Rect r = bounds(v);
		// an empty container (a list with no rows yet, a box the code fills) may take no room;
		// Robolectric's WebView is measured but never placed: its measured size is the one it would have
		boolean empty = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 0;
		if (v instanceof WebView ? v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0 : !empty && (v.getWidth() == 0 || v.getHeight() == 0)) {
			out.add(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
			return;
		}
		int sw = v.getResources().getDisplayMetrics().widthPixels, sh = v.getResources().getDisplayMetrics().heightPixels;
		if (!scrolled(v) && (r.left < 0 || r.top < 0 || r.right > sw || r.bottom > sh)) {
			out.add(name + " lies off the screen at " + r.toShortString());
		}
		Rect seen = new Rect();
		boolean inSight = v.getGlobalVisibleRect(seen);
		if (v.isClickable() && !(v instanceof AbsListView) && (!scrolled(v) || inSight && seen.contains(r.centerX(), r.centerY()))) {
			View hit = hit(v.getRootView(), r.centerX(), r.centerY());
			if (hit != null && hit != v && !inside(hit, v) && !inside(v, hit)) {
				out.add(name + " is covered by " + name(hit) + " at " + r.toShortString());
			}
			if (!(v instanceof ViewGroup) && v.getBackground() == null && !(v instanceof TextView && ((TextView) v).getText().length() > 0)
					&& !(v instanceof ImageView && ((ImageView) v).getDrawable() != null)) {
				out.add(name + " has no word or picture");
			}
		}
		if (!(v instanceof ViewGroup) && inSight) {
			for (int i = 0; i < all.size(); i++) {
				View w = all.get(i);
				Rect o = new Rect();
				if (w == v || inside(w, v) || inside(v, w) || !shown(w) || !w.getGlobalVisibleRect(o)) {
					continue;
				}
				if (i < at) {
					// a caption over a picture or a mark on a head is drawn so; a view over a text hides it
					if (w instanceof TextView && ((TextView) w).getText().length() > 0 && w.getId() != View.NO_ID && o.intersect(seen)
							&& o.width() * o.height() * 4 > Math.min(area(v), area(w))) {
						out.add(name + " lies over " + name(w) + " at " + r.toShortString());
					}
				} else if (opaque(w.getBackground()) && o.contains(seen.centerX(), seen.centerY())) {
					out.add(name + " is under " + name(w) + " at " + r.toShortString());
					break;
				}
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			int bg = background(v);
			if (bg != 0 && near(bg, ((TextView) v).getCurrentTextColor())) {
				out.add(name + " is written in the colour of its background");
			}
		}
	}

	/** A finger's tap on the middle of the view, handed to its window as the system hands touches on. */
	public static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a picture of the window to target/screens/NAME.png. */
	public static void shoot(View root, String name) throws Exception {
		View top = root.getRootView();
		Bitmap b = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		top.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	private static void walk(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), out);
			}
		}
	}

	private static boolean shown(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Inside a list or a vertical scroll, where a view off the screen comes on by scrolling. */
	private static boolean scrolled(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof AbsListView || p.getClass().getSimpleName().contains("ViewPager")
					|| p.getClass().getSimpleName().contains("ViewFlow")) {
				return true;
			}
		}
		return false;
	}

	private static boolean inside(View v, View outer) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (p == outer) {
				return true;
			}
		}
		return false;
	}

	/** The view that a touch at (x, y) on the screen goes to, as a ViewGroup hands touches on. */
	private static View hit(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE || !bounds(v).contains(x, y)) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View h = hit(g.getChildAt(i), x, y);
				if (h != null) {
					return h;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	private static boolean opaque(Drawable d) {
		return d != null && !(d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 0);
	}

	private static int area(View v) {
		return v.getWidth() * v.getHeight();
	}

	private static Rect bounds(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	private static int background(View v) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			Drawable d = ((View) p).getBackground();
			if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) > 200) {
				return ((ColorDrawable) d).getColor();
			} else if (d != null && !(d instanceof ColorDrawable)) {
				return 0;
			}
		}
		return Color.WHITE;
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
	}

	static String name(View v) {
		try {
			return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return "#" + v.getId();
		}
	}
}
