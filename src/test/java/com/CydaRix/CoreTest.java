package com.CydaRix;

import android.view.View;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The core's error codes and its channel-lost and connection-lost paths, through the main screen. */
public class CoreTest extends AppTest
{
	/** In the stand-in's place: a master server that answers its first request with `answer`, or hangs up when it is null. */
	private void rawServer(final String answer) throws Exception
	{
		server.close();
		server = null;
		final ServerSocket raw = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = raw; Socket client = s.accept()) {
				// Reads the first request line, the DVR step, then either answers it or closes the
				// socket, which the app sees as end of stream.
				new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				if (answer != null)
					client.getOutputStream().write((answer + "\n").getBytes("UTF-8"));
				client.getOutputStream().flush();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	public void anUnknownAnswerIsAServerError() throws Exception
	{
		// "ERROR busy" is neither OK nor NODVR, so the handshake gives -4001, and the test expects
		// the server_error message.
		rawServer("ERROR busy");
		loginTold(R.string.server_error);
	}

	@Test
	public void aConnectionCutDuringLoginIsANetworkError() throws Exception
	{
		rawServer(null);
		loginTold(R.string.net_error);
	}

	@Test
	public void aLostConnectionIsReconnectedOrTold() throws Exception
	{
		connectedMain();
		server.close();
		server = startServer();
		newFrame();
		assertNull(alertMessage());
		assertEquals(1, CydaRix.view.jyhgetinfo());
		// After this second stop there is nothing to reconnect to, so the network error must be
		// shown.
		server.close();
		server = null;
		CydaRix main = (CydaRix) CydaRix.view.getContext();
		waitFor(() -> main.getString(R.string.net_error).equals(alertMessage()));
	}

	@Test
	public void theChannelOnScreenIsSeenLostWhenOthersGoFirst()
	{
		CydaRix main = connectedMain();
		View ch2 = main.findViewById(R.id.btn_ch2);
		waitFor(() -> image(ch2) == R.drawable.ch2b);
		down(ch2);
		up(ch2);
		// Channel 2 is now on screen; channel 1 goes first, and then the shown channel 2.
		server.command("drop " + DVR1 + " 1");
		server.command("drop " + DVR1 + " 2");
		View notice = main.findViewById(R.id.chn_side);
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertTrue(CydaRix.server_side);
	}
}
