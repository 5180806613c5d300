/*
 * Stand-in for the master server and the DVRs behind it, which this project can't have.
 * It answers CoreHandle's line protocol for real: it checks DVR names and logins, reports the
 * channels each DVR has now, sends a JPEG frame of the channel asked for (its number and a running
 * frame count), and prints each PTZ command. Lines on standard input drop and restore a channel:
 *   drop DVRNAME CH     restore DVRNAME CH
 * Start: java -cp target/test-classes standin.MasterServer PORT NAME:USER:PASSWORD:1,2,3 [...]
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class MasterServer
{
	private static class Dvr
	{
		String user, password;
		final TreeSet<Integer> channels = new TreeSet<Integer>();
		final TreeSet<Integer> dropped = new TreeSet<Integer>();
	}

	private final Map<String, Dvr> dvrs = new HashMap<String, Dvr>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private final ServerSocket listener;
	private final PrintStream log;
	private final Thread accept;

	/** Each DVR as NAME:USER:PASSWORD:CHANNELS, channels separated by commas. */
	public MasterServer(int port, PrintStream log, String... specs) throws IOException
	{
		this.log = log;
		for (String spec : specs) {
			String[] part = spec.split(":", -1);
			Dvr dvr = new Dvr();
			dvr.user = part[1];
			dvr.password = part[2];
			for (String ch : part[3].split(","))
				dvr.channels.add(Integer.valueOf(ch.trim()));
			dvrs.put(part[0], dvr);
		}
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		accept = new Thread(new Runnable() {
			public void run()
			{
				try {
					while (true) {
						final Socket client = listener.accept();
						synchronized (clients) {
							clients.add(client);
						}
						new Thread(new Runnable() {
							public void run()
							{
								serve(client);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** "drop NAME CH" or "restore NAME CH". */
	public synchronized void command(String line)
	{
		String[] word = line.trim().split("\\s+");
		Dvr dvr = word.length == 3 ? dvrs.get(word[1]) : null;
		if (dvr == null) {
			log.println("? " + line);
			return;
		}
		Integer ch = Integer.valueOf(word[2]);
		if (word[0].equals("drop"))
			dvr.dropped.add(ch);
		else if (word[0].equals("restore"))
			dvr.dropped.remove(ch);
		log.println(word[1] + " channel " + ch + (dvr.dropped.contains(ch) ? " dropped" : " there"));
	}

	/** Stops listening, once the port is free, and cuts every connection. */
	public void close() throws IOException
	{
		listener.close();
		try {
			accept.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (clients) {
			for (Socket client : clients)
				client.close();
		}
	}

	private synchronized boolean has(Dvr dvr, int ch)
	{
		return dvr.channels.contains(ch) && !dvr.dropped.contains(ch);
	}

	private synchronized String channels(Dvr dvr)
	{
		StringBuilder reply = new StringBuilder("CHANNELS");
		for (int ch : dvr.channels)
			if (!dvr.dropped.contains(ch))
				reply.append(' ').append(ch);
		return reply.toString();
	}

	private void serve(Socket client)
	{
		Dvr dvr = null;
		String name = null;
		boolean in = false;
		int channel = 0, frames = 0;
		try {
			InputStream input = client.getInputStream();
			OutputStream output = client.getOutputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] word = line.split("\t", -1);
				String reply;
				byte[] jpeg = null;
				if (word[0].equals("DVR") && word.length == 2) {
					dvr = dvrs.get(word[1]);
					name = word[1];
					in = false;
					reply = dvr == null ? "NODVR" : "OK";
				} else if (dvr == null) {
					reply = "ERROR no DVR";
				} else if (word[0].equals("LOGIN") && word.length == 3) {
					in = dvr.user.equals(word[1]) && dvr.password.equals(word[2]);
					reply = in ? "OK" : "DENIED";
				} else if (!in) {
					reply = "ERROR not logged in";
				} else if (word[0].equals("OPEN") && word.length == 2) {
					int ch = Integer.parseInt(word[1]);
					reply = has(dvr, ch) ? "OK" : "NOCHN";
					if (has(dvr, ch))
						channel = ch;
				} else if (word[0].equals("CHANNELS")) {
					reply = channels(dvr);
				} else if (word[0].equals("FRAME")) {
					if (has(dvr, channel)) {
						jpeg = frame(channel, ++frames);
						reply = "FRAME " + jpeg.length;
					} else {
						reply = "NOCHN";
					}
				} else if (word[0].equals("PTZ") && word.length == 2) {
					log.println(name + " channel " + channel + " PTZ " + word[1]);
					reply = "OK";
				} else {
					reply = "ERROR " + word[0];
				}
				output.write((reply + "\n").getBytes("UTF-8"));
				if (jpeg != null)
					output.write(jpeg);
				output.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A picture of the channel: a colour of its own, its number and the frame count. */
	static byte[] frame(int channel, int count) throws IOException
	{
		BufferedImage image = new BufferedImage(352, 288, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(channel * 0.37f % 1, 0.8f, 0.8f));
		g.fillRect(0, 0, 352, 288);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
		g.drawString("CH " + channel, 100, 140);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
		g.drawString("#" + count, 140, 200);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2) {
			System.err.println("usage: MasterServer PORT NAME:USER:PASSWORD:CHANNELS ...");
			System.exit(2);
		}
		String[] specs = new String[args.length - 1];
		System.arraycopy(args, 1, specs, 0, specs.length);
		MasterServer server = new MasterServer(Integer.parseInt(args[0]), System.out, specs);
		System.out.println("master server on port " + args[0]);
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line = stdin.readLine(); line != null; line = stdin.readLine())
			server.command(line);
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			server.close();
		}
	}
}
