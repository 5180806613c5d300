/*
 * Keeps one DVR session and the live picture in static state, so it outlives each CoreHandle view
 * that uses it. Call jyhInitlInfo before jyhStartCoreHand, which connects, runs the DVR, LOGIN,
 * OPEN and CHANNELS steps in that order, and returns 1 or a negative code. PlayVideo starts a
 * thread that sends FRAME about every 40 ms, decodes each JPEG into the shared picture made by
 * Display_init and posts a redraw; onDraw then copies that picture to the screen. `lock` guards
 * the socket, its streams and the channel tables, and the class monitor guards the picture.
 */
package com.CydaRix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * The DVR core and the video view. The session is one per process and lives in static state:
 * it outlives CydaRix, which is created again on the way back from setting and history.
 *
 * It talks to the master server in lines over TCP: "DVR name", "LOGIN user password" and
 * "OPEN channel" are answered "OK" or NODVR, DENIED, NOCHN; "CHANNELS" with the channels the DVR
 * has now; "FRAME" with "FRAME length" and a JPEG picture of the open channel; "PTZ command" with OK.
 * The words of a request are separated by tabs.
 */
public class CoreHandle extends View
{
	/**
	 * A PTZ command number is an index into this array: jyhcontrol(0) sends UP and jyhcontrol(10)
	 * sends STOP.
	 */
	private static final String[] PTZ = { "UP", "DOWN", "LEFT", "RIGHT", "IRIS+", "IRIS-",
			"ZOOM+", "ZOOM-", "FOCUS+", "FOCUS-", "STOP" };
	/**
	 * Serves as both the connect timeout and the socket read timeout, so a server that stays
	 * silent makes ask throw after 3 seconds.
	 */
	private static final int TIMEOUT = 3000;
	/**
	 * Held for all socket traffic, so PTZ commands, channel polls and frame requests never mix
	 * their lines. The picture uses the class monitor instead, so drawing never waits on the
	 * network.
	 */
	private static final Object lock = new Object();
	private static String master;
	private static String server, user, password;
	private static int channel;
	private static Socket socket;
	private static DataInputStream in;
	private static OutputStream out;
	private static boolean lost = false;
	private static boolean streaming = false;
	private static boolean decoding = false;
	/**
	 * Entry i stands for channel i+1: `now` holds the latest CHANNELS reply, and `had` holds what
	 * jyhgetchnno has already reported to its caller.
	 */
	private static final boolean[] had = new boolean[25];
	private static final boolean[] now = new boolean[25];
	private static Bitmap picture;
	private static int dstWidth, dstHeight;
	/**
	 * Each PlayVideo call increments this, and a player thread keeps running only while it still
	 * equals the value that thread took.
	 */
	private static int playing = 0;
	private final Paint paint = new Paint();

	public CoreHandle(Context context)
	{
		super(context);
		master = context.getString(R.string.master_server);
		paint.setTextSize(20);
	}

	public void jyhInitCoreHand(int a, int b, int c, int d)
	{
		// The session stays up across screens: CydaRix sets up again each time it is created.
	}

	public void jyhFiniCoreHand()
	{
		jyhFiniCoremaster();
		Display_fini();
	}

	public void jyhInitlInfo(String server, String user, String password, int channel)
	{
		CoreHandle.server = server;
		CoreHandle.user = user;
		CoreHandle.password = password;
		CoreHandle.channel = channel;
	}

	public int jyhStartCoreHand()
	{
		synchronized (lock) {
			// Any earlier socket is dropped first, so calling this twice never leaves two
			// connections open.
			close();
			lost = false;
			int colon = master.lastIndexOf(':');
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(master.substring(0, colon),
						Integer.parseInt(master.substring(colon + 1))), TIMEOUT);
				s.setSoTimeout(TIMEOUT);
				socket = s;
				in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
			} catch (IOException e) {
				// Nothing is stored when the connect fails, so socket stays null and jyhgetinfo
				// then returns 0.
				return -4004;
			}
			try {
				// Each step runs only after the one before it answered OK. A wrong password gives
				// OK, then DENIED, so -4002; an answer such as "ERROR busy" at any step gives
				// -4001.
				int ret = answer(ask("DVR\t" + server), "NODVR", -4005);
				if (ret == 1)
					ret = answer(ask("LOGIN\t" + user + "\t" + password), "DENIED", -4002);
				if (ret == 1)
					ret = answer(ask("OPEN\t" + channel), "NOCHN", -4003);
				if (ret == 1)
					ret = readChannels();
				if (ret != 1) {
					close();
					return ret;
				}
				// Copying `now` into `had` means the channels present at login are not reported as
				// added by the first jyhgetchnno call.
				System.arraycopy(now, 0, had, 0, 25);
				CydaRix.view_chn = channel;
				streaming = true;
				return 1;
			} catch (IOException e) {
				close();
				// A timeout or hang-up in the middle of the handshake gives -4000 and leaves no
				// session.
				return -4000;
			}
		}
	}

	/** 1 while the session is up, 0 with none, -4006 once its connection is gone. */
	public int jyhgetinfo()
	{
		synchronized (lock) {
			if (lost)
				return -4006;
			if (socket == null)
				return 0;
			try {
				// Each poll also refreshes `now`. The reply is not checked, so only an IOException
				// turns the result into -4006.
				readChannels();
				return 1;
			} catch (IOException e) {
				fail();
				return -4006;
			}
		}
	}

	/**
	 * Needs chn to hold at least 25 bytes. For each call, del[0] and add[0] name at most one
	 * change each, the lowest-numbered one. With `had` = {1,2,3} and `now` = {1,3,4}, chn becomes
	 * 1,0,3,4,0,…, del[0] is 2 and add[0] is 4.
	 */
	public void jyhgetchnno(byte[] chn, byte[] del, byte[] add)
	{
		synchronized (lock) {
			del[0] = 0;
			add[0] = 0;
			for (int i = 0; i < 25; i++) {
				chn[i] = (byte) (now[i] ? i + 1 : 0);
				// Only the reported entry is written back to `had`, so a second channel lost at
				// the same time is reported by the next call.
				if (had[i] && !now[i] && del[0] == 0) {
					del[0] = (byte) (i + 1);
					had[i] = false;
				} else if (!had[i] && now[i] && add[0] == 0) {
					add[0] = (byte) (i + 1);
					had[i] = true;
				}
			}
		}
	}

	public void jyhchangech(int ch)
	{
		// The channel and the label change only when the server answered OK.
		if (open(ch)) {
			channel = ch;
			CydaRix.view_chn = ch;
		}
	}

	public void jyhstopch(int ch)
	{
		// Clearing `streaming` pauses the player thread but keeps the socket open; a request for
		// any other channel is ignored.
		if (ch == channel)
			streaming = false;
	}

	public void jyhstartch(int ch)
	{
		if (ch == channel)
			open(ch);
	}

	public void jyhcontrol(int cmd)
	{
		synchronized (lock) {
			// Out-of-range numbers are dropped silently; the reply to PTZ is read but not
			// inspected.
			if (socket == null || cmd < 0 || cmd >= PTZ.length)
				return;
			try {
				ask("PTZ\t" + PTZ[cmd]);
			} catch (IOException e) {
				fail();
			}
		}
	}

	public void jyhFiniCoremaster()
	{
		synchronized (lock) {
			close();
			// Clearing `lost` makes jyhgetinfo return 0, not -4006, after a deliberate close.
			lost = false;
		}
	}

	public void jyhFiniCoreserver()
	{
		// Only pauses drawing; the connection stays up.
		streaming = false;
	}

	public void jyhInitDecode(int width, int height)
	{
		// The sizes are ignored; this flag is one of the four conditions the player thread checks.
		decoding = true;
	}

	public void jyhFiniDecode()
	{
		decoding = false;
	}

	public void jyhsetdecode()
	{
		decoding = true;
	}

	public void jyhsetnodecode()
	{
		decoding = false;
	}

	public void jyhInitDisplay(int width, int height)
	{
		jyhchangedst(width, height);
	}

	public void jyhFiniDisplay()
	{
		jyhchangedst(0, 0);
	}

	public void jyhchangedst(int width, int height)
	{
		// A value of 0 makes drawFrame scale the frame to the picture's own size.
		dstWidth = width;
		dstHeight = height;
	}

	public void Display_init(int width, int height)
	{
		synchronized (CoreHandle.class) {
			// Replaces any earlier picture; it shows black until the first frame arrives.
			picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.BLACK);
		}
	}

	public void Display_fini()
	{
		synchronized (CoreHandle.class) {
			picture = null;
		}
	}

	/** Draws the newest frame for this activity until it stops, or until PlayVideo is called again. */
	public void PlayVideo(Object unused)
	{
		// The generation is taken before the thread starts. A later PlayVideo call, CydaRix.stop
		// or a cleared start_decode ends this thread after at most one more sleep.
		final int me = ++playing;
		CydaRix.stop = false;
		CydaRix.start_decode = true;
		CydaRix.decode = false;
		new Thread(new Runnable() {
			public void run()
			{
				while (me == playing && !CydaRix.stop && CydaRix.start_decode) {
					// The thread draws only while all four flags hold; otherwise it just sleeps,
					// so it polls at most about 25 times a second.
					if (CydaRix.Display && CydaRix.login && streaming && decoding) {
						CydaRix.mbDraw = true;
						CydaRix.decode = true;
						drawFrame();
						CydaRix.decode = false;
						CydaRix.mbDraw = false;
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	public void SaveBitmap() throws IOException
	{
		synchronized (CoreHandle.class) {
			if (picture == null)
				return;
			// The millisecond timestamp in the name keeps snapshots apart, and the class monitor
			// stops the player thread from drawing into the bitmap while it is being compressed.
			File file = new File("/sdcard/CydaRix" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} finally {
				fos.close();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		synchronized (CoreHandle.class) {
			if (picture != null)
				canvas.drawBitmap(picture, CydaRix.mstartX, CydaRix.mstartY, null);
		}
		if (CydaRix.login && CydaRix.server_side && CydaRix.server_side_str != null) {
			paint.setColor(Color.RED);
			canvas.drawText(CydaRix.server_side_str, CydaRix.mstartX + 10, CydaRix.mstartY + 40, paint);
		}
	}

	private void drawFrame()
	{
		byte[] jpeg;
		// The frame is read under `lock` but decoded outside it, so PTZ commands and polls wait
		// only for the network read, not for the decode.
		synchronized (lock) {
			if (socket == null)
				return;
			try {
				jpeg = readFrame();
			} catch (IOException e) {
				fail();
				return;
			}
		}
		// This is null when the server answered something other than "FRAME n"; no image bytes
		// were read in that case.
		if (jpeg == null)
			return;
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (frame == null)
			return;
		synchronized (CoreHandle.class) {
			if (picture == null)
				return;
			Canvas canvas = new Canvas(picture);
			// The frame is scaled into 0..dst. With dst set to 320×240 on a 320×470 picture, the
			// top 240 rows are replaced and the rest keep their old pixels.
			canvas.drawBitmap(frame, null, new Rect(0, 0, dstWidth > 0 ? dstWidth : picture.getWidth(),
					dstHeight > 0 ? dstHeight : picture.getHeight()), null);
			paint.setColor(Color.YELLOW);
			// The yellow label is drawn into the bitmap itself, so snapshots carry it too.
			canvas.drawText(CydaRix.str_chn + " " + CydaRix.view_chn, CydaRix.chn_w, CydaRix.chn_h + 20, paint);
		}
		// This runs on the player thread, so it calls postInvalidate rather than invalidate.
		postInvalidate();
	}

	private boolean open(int ch)
	{
		synchronized (lock) {
			if (socket == null)
				return false;
			try {
				boolean ok = "OK".equals(ask("OPEN\t" + ch));
				if (ok)
					streaming = true;
				return ok;
			} catch (IOException e) {
				fail();
				return false;
			}
		}
	}

	private static int answer(String reply, String refused, int code)
	{
		if ("OK".equals(reply))
			return 1;
		// answer("NODVR", "NODVR", -4005) gives -4005, and answer("BUSY", "NODVR", -4005) gives
		// -4001.
		return refused.equals(reply) ? code : -4001;
	}

	private static int readChannels() throws IOException
	{
		// Callers hold `lock`. The reply "CHANNELS 1 2 7" sets entries 0, 1 and 6. Empty words
		// from doubled spaces are skipped, and numbers outside 1..25 are ignored.
		String reply = ask("CHANNELS");
		if (!reply.startsWith("CHANNELS"))
			return -4001;
		boolean[] seen = new boolean[25];
		for (String word : reply.substring(8).trim().split(" ")) {
			if (word.length() > 0) {
				int ch = Integer.parseInt(word);
				if (ch >= 1 && ch <= 25)
					seen[ch - 1] = true;
			}
		}
		// `now` changes only after the whole reply has been parsed.
		System.arraycopy(seen, 0, now, 0, 25);
		return 1;
	}

	private static byte[] readFrame() throws IOException
	{
		String reply = ask("FRAME");
		if (!reply.startsWith("FRAME "))
			return null;
		// The length follows "FRAME ". readFully blocks until that many bytes arrive, and throws
		// on end of stream or on the read timeout.
		byte[] jpeg = new byte[Integer.parseInt(reply.substring(6))];
		in.readFully(jpeg);
		return jpeg;
	}

	private static String ask(String request) throws IOException
	{
		out.write((request + "\n").getBytes("UTF-8"));
		out.flush();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads one byte at a time up to the newline, which is not kept; a -1 means the peer hung
		// up. The bytes are decoded as UTF-8 only once the whole line is in.
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0)
				throw new IOException("connection closed");
			line.write(b);
		}
		return line.toString("UTF-8");
	}

	/** The connection broke: drop it and report -4006 until the session is closed or started again. */
	private static void fail()
	{
		close();
		// `lost` is set after close, because close itself does not touch it.
		lost = true;
	}

	private static void close()
	{
		// Also clears both channel tables, so a new session starts with no remembered channels.
		streaming = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With the streams null, every caller checks socket before it calls ask.
		socket = null;
		in = null;
		out = null;
		Arrays.fill(had, false);
		Arrays.fill(now, false);
	}
}
