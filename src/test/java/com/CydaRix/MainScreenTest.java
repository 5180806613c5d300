package com.CydaRix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest
{
	@Test
	public void startShowsThePortraitScreen()
	{
		CydaRix main = launchMain();
		assertNotNull(CydaRix.view.getParent());
		for (int id : new int[] { R.id.btn_login, R.id.btn_cam, R.id.btn_set, R.id.btn_ptz, R.id.btn_colse, R.id.btn_ch1,
				R.id.btn_ch2, R.id.btn_ch3, R.id.btn_ch4, R.id.btn_ch5, R.id.btn_chsw })
			assertTrue(main.findViewById(id).isShown());
		// The PTZ pad is laid out but hidden until btn_ptz is clicked.
		assertFalse(main.findViewById(R.id.ptzup).isShown());
		assertEquals(R.drawable.jyhlogin, image(main.findViewById(R.id.btn_login)));
	}

	@Test
	@Config(qualifiers = "land")
	public void startShowsTheLandscapeScreen()
	{
		// The landscape layout has no btn_login, yet the video view must still be attached.
		CydaRix main = launchMain();
		for (int id : new int[] { R.id.lcam, R.id.lptz, R.id.lclose })
			assertTrue(main.findViewById(id).isShown());
		assertNull(main.findViewById(R.id.btn_login));
		assertNotNull(CydaRix.view.getParent());
	}

	@Test
	public void noNetworkIsToldAndTheScreenStillOpens()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the not_net dialog must appear, and the buttons must still be
		// built.
		shadowOf(cm).setActiveNetworkInfo(null);
		CydaRix main = launchMain();
		assertEquals(main.getString(R.string.not_net), alertMessage());
		assertTrue(main.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void firstRunAsksForTheDvrSavesItAndConnects() throws Exception
	{
		// With no saved file the first-run dialog opens; the test expects the DVR saved with
		// channel 1 and then logged in.
		new File(CydaRix.iniFileName).delete();
		CydaRix main = launchMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etserver)).setText(DVR1);
		((EditText) dialog.findViewById(R.id.etname)).setText("admin");
		((EditText) dialog.findViewById(R.id.etpw)).setText("1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		FileLogMsg saved = savedDvrs();
		assertEquals(1, saved.DvrCount);
		assertEquals(DVR1, saved.Logmsg[0].DvrName);
		assertEquals(1, saved.Logmsg[0].Channel);
		waitFor(() -> CydaRix.login);
		idle();
		assertEquals(R.drawable.succlogin, image(main.findViewById(R.id.btn_login)));
	}

	@Test
	public void loginConnectsWithAProgressDialog()
	{
		CydaRix main = launchMain();
		down(main.findViewById(R.id.btn_login));
		// The progress dialog is expected right after the press, before any wait, and gone once
		// login succeeds.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> CydaRix.login && !progress.isShowing());
		assertEquals(DVR1, CydaRix.save_Sever);
		assertEquals(R.drawable.succlogin, image(main.findViewById(R.id.btn_login)));
	}

	@Test
	public void loginErrorsShowTheirMessage() throws Exception
	{
		saveDvrs(new LogMsg("DVR99999999999", "admin", "1234", (short) 1));
		loginTold(R.string.servername_error);
		saveDvrs(new LogMsg(DVR1, "admin", "wrong", (short) 1));
		loginTold(R.string.name_error);
		saveDvrs(new LogMsg(DVR1, "admin", "1234", (short) 5));
		loginTold(R.string.chnerror);
		server.close();
		saveDvrs(new LogMsg(DVR1, "admin", "1234", (short) 1));
		CydaRix failed = loginTold(R.string.masternet_error);
		java.lang.reflect.Field task = CydaRix.class.getDeclaredField("task");
		task.setAccessible(true);
		// The failed screen's TimerTask is kept so the test can later check that it has stopped.
		java.util.TimerTask firstPoll = (java.util.TimerTask) task.get(failed);
		saveDvrs(new LogMsg("DVR1", "admin", "1234", (short) 1));
		CydaRix main = launchMain();
		down(main.findViewById(R.id.btn_login));
		assertEquals("服务器名不对", alertMessage());
		server = startServer();
		down(failed.findViewById(R.id.btn_login));
		waitFor(() -> CydaRix.login);
		// cancel() returns false when the task has no runs left scheduled, so this expects the
		// first poll to have ended.
		assertFalse("the failed login's poll runs beside the new one", firstPoll.cancel());
	}

	@Test
	public void loginButtonTurnsTheLabelledPictureOnAndOff()
	{
		CydaRix main = connectedMain();
		assertTrue(CydaRix.Display);
		assertEquals(R.drawable.succlogin, image(main.findViewById(R.id.btn_login)));
		assertTrue(shows(picture().getPixel(20, 122), 1));
		boolean label = false;
		android.graphics.Bitmap shot = picture();
		// The label is searched for in a small box near chn_w and chn_h as pure yellow: red and
		// green above 200, blue below 80.
		for (int x = (int) CydaRix.chn_w; x < CydaRix.chn_w + 40; x++)
			for (int y = 22; y < 22 + CydaRix.chn_h + 25; y++) {
				int p = shot.getPixel(x, y);
				label |= Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 80;
			}
		assertTrue("channel label", label);
		newFrame();
		// Turning the picture off must freeze it: two shots taken 300 ms apart must be equal.
		down(main.findViewById(R.id.btn_login));
		assertFalse(CydaRix.Display);
		assertEquals(R.drawable.jyhlogin, image(main.findViewById(R.id.btn_login)));
		android.os.SystemClock.sleep(100);
		android.graphics.Bitmap still = picture();
		android.os.SystemClock.sleep(300);
		assertTrue(still.sameAs(picture()));
	}

	@Test
	public void channelButtonsShowAndSwitchChannels()
	{
		CydaRix main = connectedMain();
		View ch2 = main.findViewById(R.id.btn_ch2);
		// Channel 2 exists on DVR1, so its button turns to the b image; channel 4 does not, so it
		// stays a, and pressing it switches nothing.
		waitFor(() -> image(ch2) == R.drawable.ch2b);
		assertEquals(R.drawable.ch4a, image(main.findViewById(R.id.btn_ch4)));
		down(ch2);
		assertEquals(R.drawable.ch2c, image(ch2));
		up(ch2);
		assertEquals(R.drawable.ch2b, image(ch2));
		assertEquals(2, CydaRix.view_chn);
		waitFor(() -> shows(picture().getPixel(20, 122), 2));
		down(main.findViewById(R.id.btn_ch4));
		assertEquals(2, CydaRix.view_chn);
	}

	@Test
	public void pageButtonStepsThroughTheChannelPages()
	{
		CydaRix main = launchMain();
		View ch1 = main.findViewById(R.id.btn_ch1);
		// Each press moves to the next page of five, covering channels 1, 6, 11, 16 and 21, then
		// wraps back to 1.
		int[] pages = { R.drawable.ch6a, R.drawable.ch11a, R.drawable.ch16a, R.drawable.ch21a, R.drawable.ch1a };
		assertEquals(R.drawable.ch1a, image(ch1));
		for (int page : pages) {
			down(main.findViewById(R.id.btn_chsw));
			assertEquals(page, image(ch1));
		}
		assertEquals(R.drawable.ch5a, image(main.findViewById(R.id.btn_ch5)));
	}

	@Test
	public void lostChannelShowsTheNoticeAndComesBack()
	{
		CydaRix main = connectedMain();
		View notice = main.findViewById(R.id.chn_side);
		assertEquals(View.GONE, notice.getVisibility());
		// Dropping channel 1, the one on screen, must show the notice and the logged-out image;
		// restoring it must hide the notice and resume frames.
		server.command("drop " + DVR1 + " 1");
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.jyhlogin, image(main.findViewById(R.id.btn_login)));
		server.command("restore " + DVR1 + " 1");
		waitFor(() -> notice.getVisibility() == View.GONE);
		assertEquals(R.drawable.succlogin, image(main.findViewById(R.id.btn_login)));
		newFrame();
	}

	@Test
	public void snapshotSavesThePictureUnderSdcard()
	{
		CydaRix main = connectedMain();
		File[] before = new File("/sdcard").listFiles();
		down(main.findViewById(R.id.btn_cam));
		File[] after = new File("/sdcard").listFiles();
		// Exactly one new file is expected, and its width of 320 matches the picture.
		assertEquals(before.length + 1, after.length);
		File shot = null;
		for (File f : after)
			if (!java.util.Arrays.asList(before).contains(f))
				shot = f;
		assertEquals(320, BitmapFactory.decodeFile(shot.getPath()).getWidth());
		shot.delete();
	}

	@Test
	public void ptzPadSendsHeldCommandsAndBackHidesIt()
	{
		CydaRix main = connectedMain();
		main.findViewById(R.id.btn_ptz).performClick();
		View upButton = main.findViewById(R.id.ptzup);
		assertTrue(upButton.isShown());
		down(upButton);
		// Holding a button sends its command, and releasing it sends STOP; ptzleftadd is ZOOM+.
		assertTrue(printed.toString().contains("PTZ UP"));
		up(upButton);
		assertTrue(printed.toString().endsWith("PTZ STOP\n"));
		down(main.findViewById(R.id.ptzleftadd));
		assertTrue(printed.toString().endsWith("PTZ ZOOM+\n"));
		// Back must hide the pad without finishing the screen.
		assertFalse(back(main));
		assertFalse(upButton.isShown());
		assertFalse(main.isFinishing());
	}

	@Test
	public void doubleTapInLandscapeTogglesFullScreen()
	{
		connectedMain();
		// A second, landscape instance is launched, and lifecycle callbacks are recorded from here
		// on to prove the toggles recreate nothing.
		RuntimeEnvironment.setQualifiers("+land");
		CydaRix land = launchMain();
		java.util.List<String> lifecycle = new java.util.ArrayList<>();
		land.getApplication().registerActivityLifecycleCallbacks((android.app.Application.ActivityLifecycleCallbacks) java.lang.reflect.Proxy
				.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { android.app.Application.ActivityLifecycleCallbacks.class },
						(proxy, method, args) -> lifecycle.add(method.getName())));
		float width = CydaRix.width;
		for (int tap = 0; tap < 2; tap++)
			land.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Two taps widen the view to 480 and hide every PTZ button; two more restore the width of
		// 370.
		assertEquals(480, CydaRix.width, 0);
		ViewGroup content = land.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			for (int id : new int[] { R.id.ptzback, R.id.ptzup, R.id.ptzdown, R.id.ptzleft, R.id.ptzright, R.id.ptzleftadd,
					R.id.ptzctadd, R.id.ptzrightadd, R.id.ptzleftred, R.id.ptzctred, R.id.ptzrightred }) {
				View button = content.getChildAt(i).findViewById(id);
				assertTrue(button == null || !button.isShown());
			}
		newFrame();
		int views = content.getChildCount();
		for (int tap = 0; tap < 2; tap++)
			land.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(370, CydaRix.width, 0);
		assertTrue(width < 480);
		assertEquals(views, content.getChildCount());
		// No lifecycle method ran at all, so the switch happened in place.
		assertEquals("[]", lifecycle.toString());
	}

	@Test
	public void closeAndBackDisconnectAndEndTheApp()
	{
		CydaRix main = connectedMain();
		assertTrue(exits(() -> down(main.findViewById(R.id.btn_colse))));
		assertTrue(main.isFinishing());
		// Closing ends the session cleanly: with no socket and `lost` cleared, jyhgetinfo gives 0.
		assertEquals(0, CydaRix.view.jyhgetinfo());
		// The statics are reset so the second round, closed with back, starts like a new process.
		newProcess();
		CydaRix again = connectedMain();
		assertTrue(exits(() -> back(again)));
		assertTrue(again.isFinishing());
		assertEquals(0, CydaRix.view.jyhgetinfo());
	}

	@Test
	public void settingsAndBackKeepPageDvrAndDisplay() throws Exception
	{
		CydaRix main = connectedMain();
		down(main.findViewById(R.id.btn_chsw));
		down(main.findViewById(R.id.btn_set));
		setting settings = (setting) follow(main);
		back(settings);
		CydaRix back = (CydaRix) follow(settings);
		// The page chosen before settings, channels 6 to 10, must survive the round trip; DVR1 has
		// channel 7, so its button must turn to the b image.
		assertEquals(R.drawable.ch6a, image(back.findViewById(R.id.btn_ch1)));
		waitFor(() -> image(back.findViewById(R.id.btn_ch2)) == R.drawable.ch7b);
		assertTrue(CydaRix.Display && CydaRix.login);
		assertEquals(R.drawable.succlogin, image(back.findViewById(R.id.btn_login)));
		assertEquals(1, CydaRix.view.jyhgetinfo());
		newFrame();
		Thread.sleep(1500);
		// After 1.5 s the old screen's handler must hold no pending GUINULLDVR message.
		assertFalse("the closed screen is still polled", main.handler.hasMessages(CydaRix.GUINULLDVR));
	}
}
