/*
 * Drives the settings screen through AppTest's helpers. It seeds the saved DVR list, opens the
 * screen, and reads or types into its text fields. It then clicks its buttons and checks both the
 * stored list and the screen each click leads to.
 */
package com.CydaRix;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest
{
	/**
	 * Reads a field's current text by view id; the cast fails if the view under that id is not an
	 * EditText.
	 */
	static String text(setting s, int id)
	{
		return ((EditText) s.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNewestSavedDvr() throws Exception
	{
		// The second entry passed is the one the screen shows, so the last saved entry counts as
		// the newest.
		saveDvrs(new LogMsg(DVR1, "admin", "1234", (short) 1), new LogMsg(DVR2, "guest", "abcd", (short) 2));
		setting s = openSettings();
		assertEquals(DVR2, text(s, R.id.server_edit));
		assertEquals("guest", text(s, R.id.name_edit));
		assertEquals("abcd", text(s, R.id.pass_edit));
		assertEquals("2", text(s, R.id.channel_edit));
	}

	@Test
	public void saveMakesTheEntryNewestAndSkipsShortNames() throws Exception
	{
		// The order is reversed from the test above, so saving DVR2 has to move it from index 0 to
		// the end.
		saveDvrs(new LogMsg(DVR2, "guest", "abcd", (short) 2), new LogMsg(DVR1, "admin", "1234", (short) 1));
		setting s = openSettings();
		((EditText) s.findViewById(R.id.server_edit)).setText(DVR2);
		((EditText) s.findViewById(R.id.pass_edit)).setText("new");
		((EditText) s.findViewById(R.id.channel_edit)).setText("");
		s.findViewById(R.id.btn_save).performClick();
		FileLogMsg saved = savedDvrs();
		assertEquals(2, saved.DvrCount);
		assertEquals(DVR1, saved.Logmsg[0].DvrName);
		assertEquals(DVR2, saved.Logmsg[1].DvrName);
		assertEquals("new", saved.Logmsg[1].PassWord);
		// The channel field was cleared before saving, and the stored channel comes out as 1, not
		// the earlier 2.
		assertEquals(1, saved.Logmsg[1].Channel);
		((EditText) s.findViewById(R.id.server_edit)).setText("DVR0000003");
		s.findViewById(R.id.btn_save).performClick();
		// Saving under a third server name still leaves two entries stored.
		assertEquals(2, savedDvrs().DvrCount);
	}

	@Test
	public void historyOpensCloseEndsAndBackReturns()
	{
		setting s = openSettings();
		// Back is expected to give false here, while follow still finds the main screen as the
		// next one started.
		assertFalse(back(s));
		CydaRix main = (CydaRix) follow(s);
		assertTrue(main.findViewById(R.id.btn_login).isShown());
		down(main.findViewById(R.id.btn_set));
		setting again = (setting) follow(main);
		again.findViewById(R.id.btn_his).performClick();
		assertTrue(follow(again) instanceof history);
		setting last = openSettings();
		assertTrue(exits(() -> last.findViewById(R.id.btn_colse).performClick()));
		assertTrue(last.isFinishing());
	}
}
