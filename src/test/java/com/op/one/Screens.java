package com.op.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

	/** The faults of the views with ids in this window's tree: none when every one can be seen and touched. */
	public static List<String> faults(View root) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> all = new ArrayList<View>();
		walk(root, all);
		int sw = root.getRootView().getWidth(), sh = root.getRootView().getHeight();
		List<String> out = new ArrayList<String>();
		for (View v : all) {
			if (v.getId() == View.NO_ID || !shown(v)) {
				continue;
			}
			String name = name(v);
			Rect r = bounds(v);
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				out.add(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
				continue;
			}
			if (!scrolled(v) && (r.left < 0 || r.top < 0 || r.right > sw || r.bottom > sh)) {
				out.add(name + " lies off the screen at " + r.toShortString());
			}
			if (v.isClickable() && !(v instanceof AbsListView)) {
				View hit = hit(root.getRootView(), r.centerX(), r.centerY());
				if (hit != null && hit != v && !inside(hit, v) && !inside(v, hit)) {
					out.add(name + " is covered by " + name(hit) + " at " + r.toShortString());
				}
				if (!(v instanceof ViewGroup) && v.getBackground() == null && !(v instanceof TextView && ((TextView) v).getText().length() > 0)
						&& !(v instanceof ImageView && ((ImageView) v).getDrawable() != null)) {
					out.add(name + " has no word or picture");
				}
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				int bg = background(v);
				if (bg != 0 && near(bg, ((TextView) v).getCurrentTextColor())) {
					out.add(name + " is written in the colour of its background");
				}
			}
		}
		return out;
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

	/** Each view with an id, its class and place: for reading a screen. */
	public static String dump(View root) {
		List<View> all = new ArrayList<View>();
		walk(root, all);
		StringBuilder s = new StringBuilder();
		for (View v : all) {
			if (v.getId() != View.NO_ID && shown(v)) {
				s.append(name(v)).append(' ').append(v.getClass().getSimpleName()).append(' ').append(bounds(v).toShortString());
				if (v instanceof TextView) {
					s.append(" \"").append(((TextView) v).getText()).append('"');
				}
				s.append('\n');
			}
		}
		return s.toString();
	}

	public static void print(Activity a, String name) throws Exception {
		print(a.getWindow().getDecorView(), name);
	}

	/** Prints the views and faults of the window (a dialog's too) and writes its picture. */
	public static void print(View root, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		shoot(root, name);
		System.out.println("=== " + name + "\n" + dump(root) + "--- faults: " + faults(root));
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
