package org.sylenex.stub;

/*
 * Stand-in for the device's activity host. Under Robolectric nothing plays the system's part of
 * starting the activities an app asks for, so this class does it: it starts an activity, then
 * takes each intent the app starts, builds the activity it names and drives its life cycle, until
 * the app rests (no new activity, the main looper idle and no AsyncTask at work). The start
 * command (AppStart) and the tests run the app through it.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents the host could not resolve to an activity class (a web page, an implicit intent). */
	public final List<Intent> unresolved = new ArrayList<Intent>();

	/** Starts the activity as the launcher does and follows the app until it rests. */
	public Activity launch(Class<? extends Activity> cls) {
		start(new Intent(RuntimeEnvironment.getApplication(), cls));
		return follow();
	}

	/** The activity on top, or null when every activity has finished. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Presses Back on the top activity and follows the app. */
	public Activity back() {
		top().onBackPressed();
		return follow();
	}

	/** Follows the app until it rests (at most a minute). */
	public Activity follow() {
		return follow(null);
	}

	/** Follows the app until the top activity is of the given class, or until it rests when cls is null. */
	public Activity follow(Class<? extends Activity> cls) {
		long deadline = System.currentTimeMillis() + 60000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				start(next);
				quietSince = System.currentTimeMillis();
				continue;
			}
			dropFinished();
			if (cls != null && cls.isInstance(top()))
				return top();
			if (busy())
				quietSince = System.currentTimeMillis();
			else if (cls == null && System.currentTimeMillis() - quietSince > 700)
				return top();
			sleep(20);
		}
		if (cls != null)
			throw new AssertionError("the app did not reach " + cls.getSimpleName() + ", it rests on " + describe());
		return top();
	}

	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle();
	}

	private void start(Intent intent) {
		ComponentName component = intent.getComponent();
		Class<? extends Activity> cls;
		try {
			cls = component == null ? null
					: Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) {
			unresolved.add(intent);
			return;
		}
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null && !previous.get().isFinishing())
			previous.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		controller.create();
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		if (previous != null && !previous.get().isFinishing())
			previous.stop();
	}

	private void dropFinished() {
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				if (i == stack.size() - 1)
					topGone = true;
				c.pause().stop().destroy();
				stack.remove(i);
			}
		}
		if (topGone && !stack.isEmpty())
			stack.get(stack.size() - 1).restart().start().resume();
	}

	/** The showing dialog, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The top activity's name, the visible text of its window and of a showing dialog. */
	public String describe() {
		Activity a = top();
		if (a == null)
			return "(no activity)";
		StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
		texts(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog:\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** Appends the text of each shown TextView under v, one a line (an empty field's hint in brackets). */
	public static void texts(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText();
			if (s.length() == 0 && t instanceof EditText && t.getHint() != null)
				sb.append("  [").append(t.getHint()).append("]\n");
			else if (s.length() > 0)
				sb.append("  ").append(s).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the top activity's window into a PNG file. */
	public void screenshot(File png) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
