package com.selromex.smartremote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity
{
	private static final String TAG = "MainActivity";
	/**
	 * Port on which found devices connect back.
	 */
	private static final int TCPSERVER_PORT = 30000;
	private static final int UDP_PORT = 8123;
	private static final String BROCAST_ADD = "224.0.0.1";
	private static final String BROCAST_TAG = "ChiQ_Remote";
	/**
	 * Exact line a connecting device must send to be listed.
	 */
	private static final String SOCKET_MSG_KEY = "test";   
	private static final String BUNDLE_KEY = "address";
	
	/**
	 * Backs the adapter and is changed only on the main thread. No duplicate check is made, so a
	 * device that sends "test" twice is listed twice.
	 */
	private List<String> ipList = new ArrayList<String>();
	private ArrayAdapter adapter;
	
	private SharedPreferences sp; 
    private Editor et;
    private ImageView serachBG;
	
	private ListView listview;
	
	private TcpServer tcpSvr; //用于监听局域网内设备发送的消息
	private UdpBrocast udpBrocast;//用于发送广播
	private MyHandler myHandler;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		//设置标题栏样式
		ActionBar actionBar = getActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater)  getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_title_search, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
										    ActionBar.LayoutParams.MATCH_PARENT, 
										    ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(v, layout);
		}
		
		// Must be set before UdpBrocast is built, since its constructor reads "broadcast" from sp.
		sp = getSharedPreferences("data",MODE_PRIVATE);
		et = sp.edit();
		
		serachBG = findViewById(R.id.search_bg);
		
		listview = findViewById(R.id.listView);
		adapter = new ArrayAdapter(this, 
                  		            android.R.layout.simple_expandable_list_item_1, 
                                    ipList);
		
		listview.setAdapter(adapter);
		
		//select listview , then save IP address to share references
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// position indexes ipList directly because the adapter wraps that same list.
				String ip = ipList.get(position);

				Log.d(TAG, "onItemClick, ip = " + ip);
				
				et.putString("ip", ip);

				// commit writes synchronously, so the value is stored before MainActivity reads it
				// after finish.
				et.commit();
				
				SearchActivity.this.setResult(RESULT_OK);
				
				SearchActivity.this.finish();
		        SearchActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}); 
		
		// Created on the main thread, so handleMessage runs there and may touch the adapter.
		myHandler = new MyHandler();
		udpBrocast = new UdpBrocast(this);	
		tcpSvr = new TcpServer(TCPSERVER_PORT);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Each resume starts a fresh listener thread, and the one from before was joined in
		// onStop. The search is posted 500 ms after this.
		tcpSvr.startListen();
		
        Handler handler = new Handler();
		
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				startSearch();	
			}
		};
		
		handler.postDelayed(runnable, 500);	
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// onStop closed both sockets, so a screen that comes back opens them again.
		udpBrocast = new UdpBrocast(this);
		tcpSvr = new TcpServer(TCPSERVER_PORT);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Both sockets are released here, and onRestart builds new ones before the next onResume.
		udpBrocast.close();
		tcpSvr.stop();
	}
	
	public void backOnClick(View view)
	{
		this.setResult(RESULT_CANCELED);
		this.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	public void searchOnClick(View view)
	{
		startSearch();
	}
		
	private void startSearch()
	{	
		// Earlier results are cleared before the datagram goes out.
		ipList.clear();
		adapter.notifyDataSetChanged();
		
		//发送广播
		udpBrocast.sendBrocast();
		
		//动画
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotate);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new AnimationListener()
		{	
			@Override
			public void onAnimationStart(Animation animation)
			{
				serachBG.setBackgroundResource(R.drawable.search_bg_rotate);			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)	{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				serachBG.setBackgroundResource(R.drawable.search_bg_normal);				
			}
		});
		
		serachBG.startAnimation(animation);
	}
	    
	//用于处理服务器发过来的消息
	class MyHandler extends Handler
	{
		@Override  
		public void handleMessage(Message msg)
		{  
			super.handleMessage(msg);
			
			// The address put in the bundle by the reader thread of the connection.
			String address = msg.getData().getString(BUNDLE_KEY);
		    
			Log.d(TAG, "Handler, address = " + address);
			
			ipList.add(address);
			adapter.notifyDataSetChanged();	
		}  
	} 

	public class UdpBrocast
	{
		private WifiManager.MulticastLock lock;
		private MulticastSocket ms;
		private DatagramPacket dataPacket;
		
		/**
		 * Binds a multicast socket on UDP_PORT, builds the single packet reused by every send and
		 * joins the group. If the socket cannot be created, ms stays null and sendBrocast returns
		 * at once.
		 */
		public UdpBrocast(Context context)
		{
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
			lock= manager.createMulticastLock("UDPwifi");
    
			byte[] data=BROCAST_TAG.getBytes();
    
			try
			{
				ms=new MulticastSocket(UDP_PORT);
				InetAddress address=InetAddress.getByName(sp.getString("broadcast", BROCAST_ADD));
				dataPacket=new DatagramPacket(data,data.length,address,UDP_PORT);
				ms.joinGroup(address);			
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		public void sendBrocast()
		{
			if (ms == null) return;
		    //这里也是比较耗时的操作，放到线程中
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try 
					{
						lock.acquire();
						
						ms.send(dataPacket);
						
						Log.d(TAG,"sendBrocast finish");
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}	
					finally
					{
						lock.release();
					}
				}
			}).start();
		}
		
		public void close()
		{
			if (ms != null) ms.close();
		}
	}
		
	//服务器端的实现
	public class TcpServer
	{
		
		private ServerSocket server;
		/**
		 * Loop flag of the listener thread, set by stop before the socket is closed.
		 */
		private Boolean IsThreadDisable = false;//指示监听线程是否终止
		private Thread listenThread;
	
		//创建ServerSocket监听客户请求
		public TcpServer (int port)
		{
		    try
		    {
		    	server = new ServerSocket(port);
		    }
		    catch (IOException e)
		    {
		    	e.printStackTrace();
		    }
		}
	
		//启动一个线程在指定端口监听连接请求
		public void startListen()
		{
			// If binding the port failed in the constructor, no thread is started.
			if (server == null) return;
			IsThreadDisable = false;

			listenThread = new Thread(new Runnable()
			{
				public void run()
				{
					while (!IsThreadDisable)
					{
						try
						{
							Log.d(TAG, "startListen()");
							
							// Blocks until a device connects. The socket goes to its own reader
							// thread, so the loop returns to accept at once.
							Socket socket = server.accept();
							
							Log.d(TAG, "server.accept()");
							
							handleSocketBuffer(socket);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			listenThread.start();
		}
	
		//关闭一个服务器
		public void stop()
		{
		    // The flag is set before close. The blocked accept then throws, and the loop exits
		    // instead of accepting again. The port is free only once that thread has left accept,
		    // so a server made right after this can bind it.
		    IsThreadDisable = true;
		    try
		    {
		    	if (server != null) server.close();
		    	if (listenThread != null) listenThread.join();
		    }
		    catch (IOException | InterruptedException e)
		    {
		    	e.printStackTrace();
		    }
		}
		    
		
		/**
		 * Reads lines until the peer closes the stream. Each line equal to "test" posts one
		 * message, so "hello\ntest\n" adds one entry. The socket is closed in finally even when
		 * reading throws.
		 */
		private void handleSocketBuffer(final Socket socket)
		{
				//单开一个线程来读取消息
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{	
						String add = socket.getInetAddress().getHostAddress();
						
						Log.d(TAG, "add = " + add);
								
						try
						{			
							BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	
							try
							{
								while (!socket.isClosed())
								{
									String str = in.readLine();  
									if (str == null) break;
									
									if(SOCKET_MSG_KEY.equals(str))
									{
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.clear();
										bundle.putString(BUNDLE_KEY, add);
										msg.setData(bundle);	
										myHandler.sendMessage(msg);								
									}
								}
							}
							finally
							{
								socket.close();
							}
							
						} catch (IOException e)
						{
								e.printStackTrace();
						}
					}
				}).start();
		}
	}
}
