package com.CydaRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.MasterServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in and a known /sdcard/MSur.dat for each test, and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	static final String DVR1 = "DVR00000000001";
	static final String DVR2 = "DVR00000000002";
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	MasterServer server;
	int port;
	private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

	@Before
	public void startStandIn() throws Exception
	{
		// The statics live in the shared JVM, so without this one test's login or flags would leak
		// into the next.
		newProcess();
		String master = RuntimeEnvironment.getApplication().getString(R.string.master_server);
		port = Integer.parseInt(master.substring(master.lastIndexOf(':') + 1));
		server = startServer();
		// By default the saved list holds one entry: DVR1 with its correct login and channel 1.
		saveDvrs(new LogMsg(DVR1, "admin", "1234", (short) 1));
	}

	/** The app's statics as a new process has them. */
	static void newProcess()
	{
		CydaRix.login = false;
		CydaRix.Display = false;
		CydaRix.ToantherACT = false;
		CydaRix.change_chn = 100;
		CydaRix.save_Sever = null;
		CydaRix.save_Del_ch = 0;
		CydaRix.New_ch = 0;
		CydaRix.ptzbtn = false;
	}

	MasterServer startServer() throws Exception
	{
		return new MasterServer(port, new PrintStream(printed, true), DVR1 + ":admin:1234:1,2,3,7", DVR2 + ":guest:abcd:1,2");
	}

	@After
	public void stopAll() throws Exception
	{
		for (ActivityController<? extends Activity> c : launched) {
			if (c.get() instanceof CydaRix) {
				java.lang.reflect.Field timer = CydaRix.class.getDeclaredField("timer");
				timer.setAccessible(true);
				((Timer) timer.get(c.get())).cancel();
			}
		}
		CydaRix.stop = true;
		if (CydaRix.view != null)
			CydaRix.view.jyhFiniCoremaster();
		if (server != null)
			server.close();
	}

	static void saveDvrs(LogMsg... dvrs) throws Exception
	{
		FileLogMsg file = new FileLogMsg();
		for (LogMsg dvr : dvrs)
			file.Logmsg[file.DvrCount++] = dvr;
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(CydaRix.iniFileName));
		out.writeObject(file);
		out.close();
	}

	static FileLogMsg savedDvrs() throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(CydaRix.iniFileName));
		FileLogMsg file = (FileLogMsg) in.readObject();
		in.close();
		return file;
	}

	<T extends Activity> T launch(Class<T> type, Intent intent)
	{
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		launched.add(c);
		idle();
		return c.get();
	}

	CydaRix launchMain()
	{
		return launch(CydaRix.class, new Intent(RuntimeEnvironment.getApplication(), CydaRix.class));
	}

	/** Opens the activity that `from` started, ending `from` first when it finished itself, as Android does. */
	Activity follow(Activity from)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		for (ActivityController<? extends Activity> c : launched)
			if (c.get() == from && from.isFinishing())
				c.pause().stop().destroy();
		try {
			// This needs `from` to have started an activity; with none, `next` is null.
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The settings screen, opened from the main screen's button. */
	setting openSettings()
	{
		CydaRix main = launchMain();
		down(main.findViewById(R.id.btn_set));
		return (setting) follow(main);
	}

	/** The main screen logged in to the saved DVR with its live picture on. */
	CydaRix connectedMain()
	{
		CydaRix main = launchMain();
		down(main.findViewById(R.id.btn_login));
		waitFor(() -> CydaRix.login);
		// The first press logs in and the second turns the picture on. The wait ends once pixel
		// (20,122) is no longer the opaque black that Display_init fills.
		down(main.findViewById(R.id.btn_login));
		waitFor(() -> picture().getPixel(20, 122) != 0xFF000000);
		return main;
	}

	/** Presses login and waits for the error dialog with the message. */
	CydaRix loginTold(int message)
	{
		CydaRix main = launchMain();
		down(main.findViewById(R.id.btn_login));
		waitFor(() -> main.getString(message).equals(alertMessage()));
		assertFalse(CydaRix.login);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return main;
	}

	/** Whether a pixel shows the stand-in's colour for the channel. */
	static boolean shows(int pixel, int channel)
	{
		// The hue is channel × 0.37 wrapped to 1 and scaled to 360°: about 133° for channel 1 and
		// 266° for channel 2. The tolerance of 30 per component allows for JPEG loss.
		int c = Color.HSVToColor(new float[] { channel * 0.37f % 1 * 360, 0.8f, 0.8f });
		return Math.abs(Color.red(c) - Color.red(pixel)) < 30 && Math.abs(Color.green(c) - Color.green(pixel)) < 30
				&& Math.abs(Color.blue(c) - Color.blue(pixel)) < 30;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition)
	{
		// The main looper is run between checks because the app's background work posts its
		// results there; the test fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(50);
		}
	}

	static void down(View v)
	{
		touch(v, MotionEvent.ACTION_DOWN);
	}

	static void up(View v)
	{
		touch(v, MotionEvent.ACTION_UP);
	}

	static void touch(View v, int action)
	{
		// A touch at (1,1) with time 0 is enough to trigger the screen's touch listeners.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static boolean back(Activity a)
	{
		// Returns whether the activity consumed the key; a false result is what tells the tests
		// the key was passed on.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static int image(View v)
	{
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** What the video view shows now. */
	static Bitmap picture()
	{
		// Renders the view through its own onDraw, so the offsets and the overlay text show up
		// exactly as they do on screen.
		Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		CydaRix.view.draw(new Canvas(shot));
		return shot;
	}

	static void newFrame()
	{
		Bitmap shot = picture();
		waitFor(() -> !shot.sameAs(picture()));
	}

	static String alertMessage()
	{
		AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Runs the step and tells whether it asked to end the process. */
	static boolean exits(Runnable step)
	{
		SecurityManager before = System.getSecurityManager();
		final boolean[] exited = { false };
		// checkPermission allows everything else. checkExit records the request and throws, so
		// System.exit never ends the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			// The previous manager is restored even if the step throws something else.
			System.setSecurityManager(before);
		}
		return exited[0];
	}
}
