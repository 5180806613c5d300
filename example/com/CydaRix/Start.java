/*
 * The app's start: Robolectric is its host here. It starts the master-server stand-in from stubs/
 * on the configured port, unless one is running there already, builds the manifest's launcher
 * activity and prints what the first screen shows. Run: mvn -q test -Dtest=Start
 */
package com.CydaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.MasterServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// The port is whatever follows the last colon of the master_server string, so "host:5000"
		// gives 5000. A string with no colon is parsed whole, because lastIndexOf gives -1 and
		// substring(0) keeps every character.
		String master = RuntimeEnvironment.getApplication().getString(R.string.master_server);
		int port = Integer.parseInt(master.substring(master.lastIndexOf(':') + 1));
		// Binding fails with an IOException when the port is already taken. That case is treated
		// as an existing master server to reuse, so both branches leave a server for the app to
		// reach on the same port.
		try {
			new MasterServer(port, System.out, "DVR00000000001:admin:1234:1,2,3,4");
			System.out.println("stand-in on port " + port + ": DVR00000000001, user admin, password 1234, channels 1-4");
		} catch (IOException e) {
			System.out.println("using the master server already on port " + port);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity comes from the manifest through the package manager, and the first
		// match is used. get(0) throws if no activity is declared for MAIN/LAUNCHER.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached before the tree is printed.
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		// Draining the main looper runs work the activity posted during startup, such as showing a
		// dialog, before anything is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		// Only the most recently shown dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage().length() > 0)
				System.out.println(shadowOf((AlertDialog) dialog).getMessage());
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	/**
	 * Prints depth-first, with two more spaces per level. A view that is not VISIBLE is skipped
	 * with its whole subtree.
	 */
	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				// Ids that are not in the resource tables make getResourceEntryName throw, so the
				// raw number is printed instead.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line.append(" \"").append(text.getText()).append('"');
			if (text.getHint() != null)
				line.append(" hint \"").append(text.getHint()).append('"');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Only drawables loaded from a resource report a positive id, and only those get a
			// name.
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (res > 0)
				line.append(" [").append(view.getResources().getResourceEntryName(res)).append(']');
		}
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
