/*
 * Sends remote input to the chosen host by opening a new TCP connection for each call on its own
 * thread, then writing big-endian ints and closing. A key is tag 1 and the keycode, 8 bytes. A
 * mouse event is tag 2, action, x and y, 16 bytes. mIP and mPort are static, so building a new
 * TcpClient retargets every instance. Calls run on separate threads, so their order on the wire is
 * not fixed.
 */
package com.selromex.smartremote;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient
{
	private static final int TAG_KEY = 1; 
	private static final int TAG_MOUSE = 2;

	private static String mIP;
	private static int mPort;

	// 初始化
	public TcpClient(String ip, int port)
	{
		mIP = ip;
		mPort = port;
	}

	// 点击一个键
	public void sendKey(final int keycode)
	{
		final Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					Socket client = new Socket(mIP, mPort);
					try
					{
						DataOutputStream dout = new DataOutputStream(client.getOutputStream());
						dout.writeInt(TAG_KEY);
						dout.writeInt(keycode);
						dout.flush();
						dout.close();
					}
					finally
					{
						// Closed in finally so a failed write does not leave the connection open.
						client.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		//放到线程中发送
		new Thread(runnable).start();
	}

	// 鼠标移动
	public void sendMouse(final int action, final int x, final int y)
	{
	    //放到线程中发送
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Socket client = new Socket(mIP, mPort);
					try
					{
						DataOutputStream dout = new DataOutputStream(client.getOutputStream());
						dout.writeInt(TAG_MOUSE);
						dout.writeInt(action);
						dout.writeInt(x);
						dout.writeInt(y);
						dout.flush();
						dout.close();
					}
					finally
					{
						client.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}
