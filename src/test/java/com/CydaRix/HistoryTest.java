/*
 * Checks the history screen against the saved-DVR file. The list shows the newest entry first and
 * at most fifty entries. A first tap checks a row; a second tap, or a long press, moves that DVR
 * to the newest place and opens settings. Delete asks for confirmation only for the connected DVR,
 * and play hands the chosen DVR to the main screen. Every check reads the file back through
 * savedDvrs, so the assertions are on what was written, not on the list alone.
 */
package com.CydaRix;

import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest
{
	static final String A = "DVR0000000000A";
	static final String B = "DVR0000000000B";

	history openHistory()
	{
		setting s = openSettings();
		s.findViewById(R.id.btn_his).performClick();
		return (history) follow(s);
	}

	static ListView list(history h)
	{
		ListView list = (ListView) h.findViewById(R.id.MyListView);
		// Robolectric lays out no rows by itself; populateItems creates them so getChildAt works.
		shadowOf(list).populateItems();
		return list;
	}

	static String row(ListView list, int position)
	{
		return ((TextView) list.getChildAt(position).findViewById(R.id.ItemText)).getText().toString();
	}

	static void tap(ListView list, int position)
	{
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static String[] saved() throws Exception
	{
		FileLogMsg file = savedDvrs();
		String[] names = new String[file.DvrCount];
		for (int i = 0; i < names.length; i++)
			names[i] = file.Logmsg[i].DvrName;
		return names;
	}

	@Test
	public void listsAtMostFiftyNewestFirst() throws Exception
	{
		LogMsg[] dvrs = new LogMsg[55];
		for (int i = 0; i < dvrs.length; i++)
			dvrs[i] = new LogMsg(String.format("DVR%011d", i), "admin", "1234", (short) 1);
		saveDvrs(dvrs);
		ListView list = list(openHistory());
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("DVR00000000054", row(list, 0));
		// Rows 0 to 49 hold indexes 54 down to 5, so the five oldest entries are not listed.
		assertEquals("DVR00000000005", ((java.util.Map<?, ?>) list.getItemAtPosition(49)).get("ItemText"));
	}

	@Test
	public void tapChecksSecondTapOrLongPressMakesNewestAndOpensSettings() throws Exception
	{
		// Saved as A, B, DVR1, so the list shows DVR1, B, A, and row 2 is A.
		saveDvrs(new LogMsg(A, "a", "1", (short) 1), new LogMsg(B, "b", "2", (short) 1), new LogMsg(DVR1, "admin", "1234", (short) 1));
		history h = openHistory();
		ListView list = list(h);
		tap(list, 2);
		assertTrue(((CheckedTextView) ((LinearLayout) list.getChildAt(2)).getChildAt(2)).isChecked());
		assertEquals(A, ShadowToast.getTextOfLatestToast());
		// Tapping another row clears the first check; tapping the same row again moves B to the
		// end of the file.
		tap(list, 1);
		assertFalse(((CheckedTextView) ((LinearLayout) list.getChildAt(2)).getChildAt(2)).isChecked());
		tap(list, 1);
		assertEquals(B, saved()[2]);
		setting s = (setting) follow(h);
		assertEquals(B, ((EditText) s.findViewById(R.id.server_edit)).getText().toString());
		s.findViewById(R.id.btn_his).performClick();
		history again = (history) follow(s);
		ListView list2 = list(again);
		// The list is now B, DVR1, A; the long press on row 2 makes A the newest, giving DVR1, B,
		// A.
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2.getChildAt(2), 2, 2);
		assertEquals(java.util.Arrays.asList(DVR1, B, A), java.util.Arrays.asList(saved()));
		assertTrue(follow(again) instanceof setting);
	}

	@Test
	public void deleteRemovesTheCheckedEntryAskingForTheConnectedDvr() throws Exception
	{
		// The list shows B, DVR1, A, and save_Sever marks DVR1 as the connected one.
		saveDvrs(new LogMsg(A, "a", "1", (short) 1), new LogMsg(DVR1, "admin", "1234", (short) 1), new LogMsg(B, "b", "2", (short) 1));
		CydaRix.save_Sever = DVR1;
		history h = openHistory();
		ListView list = list(h);
		// Row 2 is A, which is not connected, so it is deleted at once with no dialog.
		tap(list, 2);
		h.findViewById(R.id.his_delete).performClick();
		assertNull(alertMessage());
		assertEquals(java.util.Arrays.asList(DVR1, B), java.util.Arrays.asList(saved()));
		list = list(h);
		// The list is now B, DVR1; row 1 is the connected DVR1, so the file stays as it is until
		// the dialog's positive button.
		tap(list, 1);
		h.findViewById(R.id.his_delete).performClick();
		assertEquals(h.getString(R.string.pmsg), alertMessage());
		assertEquals(2, saved().length);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(java.util.Arrays.asList(B), java.util.Arrays.asList(saved()));
		assertEquals(1, list(h).getAdapter().getCount());
		// the older copy of the screen, on its own file: delete again after the oldest row went does nothing
		saveDvrs(new LogMsg(A, "a", "1", (short) 1), new LogMsg(B, "b", "2", (short) 1));
		java.nio.file.Files.copy(java.nio.file.Paths.get(CydaRix.iniFileName), java.nio.file.Paths.get(hisorty.hisFileName),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		hisorty older = launch(hisorty.class, new android.content.Intent(h, hisorty.class));
		ListView olderList = (ListView) older.findViewById(R.id.MyListView);
		shadowOf(olderList).populateItems();
		tap(olderList, 1);
		older.findViewById(R.id.his_delete).performClick();
		older.findViewById(R.id.his_delete).performClick();
		java.nio.file.Files.copy(java.nio.file.Paths.get(hisorty.hisFileName), java.nio.file.Paths.get(CydaRix.iniFileName),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertEquals(java.util.Arrays.asList(B), java.util.Arrays.asList(saved()));
	}

	@Test
	public void playConnectsTheMainScreenToTheCheckedDvr() throws Exception
	{
		// DVR2 is saved older with channel 2, so it is row 1; play must make it the newest and
		// show channel 2's colour.
		saveDvrs(new LogMsg(DVR2, "guest", "abcd", (short) 2), new LogMsg(DVR1, "admin", "1234", (short) 1));
		history h = openHistory();
		tap(list(h), 1);
		h.findViewById(R.id.his_play).performClick();
		assertEquals(DVR2, saved()[1]);
		follow(h);
		waitFor(() -> CydaRix.login && DVR2.equals(CydaRix.save_Sever));
		waitFor(() -> shows(picture().getPixel(20, 122), 2));
	}

	@Test
	public void closeEndsAndBackReturnsToSettings()
	{
		history h = openHistory();
		// Back is not consumed, yet the test expects settings to have been started.
		assertFalse(back(h));
		setting s = (setting) follow(h);
		s.findViewById(R.id.btn_his).performClick();
		history again = (history) follow(s);
		// Close must ask to end the process and must also finish the screen.
		assertTrue(exits(() -> again.findViewById(R.id.his_close).performClick()));
		assertTrue(again.isFinishing());
	}
}
