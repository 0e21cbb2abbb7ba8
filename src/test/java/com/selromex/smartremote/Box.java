package com.selromex.smartremote;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the TV box in tests: takes the remote's commands on 127.0.0.1:30010, as "1 key" or "2 action x y". */
class Box implements AutoCloseable
{
	private final ServerSocket server = new ServerSocket(30010, 50, InetAddress.getByName("127.0.0.1"));
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();

	Box() throws IOException
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try (Socket socket = server.accept())
					{
						DataInputStream in = new DataInputStream(socket.getInputStream());
						int tag = in.readInt();
						String command = "" + tag;
						for (int i = tag == 1 ? 1 : 3; i > 0; i--) command += " " + in.readInt();
						commands.add(command);
					}
					catch (IOException e)
					{
						return;
					}
				}
			}
		}).start();
	}

	/** The next n commands in any order, as each goes out on its own thread; fewer if they don't come. */
	Set<String> next(int n) throws InterruptedException
	{
		Set<String> got = new HashSet<String>();
		for (int i = 0; i < n; i++)
		{
			String command = commands.poll(5, TimeUnit.SECONDS);
			if (command != null) got.add(command);
		}
		return got;
	}

	/** Null when nothing comes for half a second. */
	String none() throws InterruptedException
	{
		return commands.poll(500, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() throws IOException
	{
		server.close();
	}
}
