/*
 * A remote-control screen whose cross-pad image and touchpad turn touches into key codes and mouse
 * events for a host reached through TcpClient. No client exists until SearchActivity returns
 * RESULT_OK for request 100 and an "ip" is stored in the "data" preferences, so input before that
 * sends nothing. PadListener picks a key from the touch position on press and sends it only if the
 * finger lifts on the same key. TouchListener sends offsets from the touch-down point, and a
 * delayed runnable turns a still hold into a mouse press. The mouse button switches which of the
 * two views is shown.
 */
package com.selromex.smartremote;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainActivity extends Activity
{	
	private static final String TAG = "MainActivity";
	private static final int TCPCLIENT_PORT = 30010;
	
	//标题按钮
	private LinearLayout titleBtn;
	
	//十字键
	private ImageView vPad;
	/**
	 * Centre of the pad in view pixels; 0 means not yet measured, and the first ACTION_DOWN
	 * computes it.
	 */
	private int pad_oX = 0; //十字键中心点坐标
	private int pad_oY = 0;
	/**
	 * Both radii are stored squared, to compare with dx*dx+dy*dy. For a 200 px wide pad,
	 * pad_oX=100, so R1=10000*0.1345=1345 and R2=10000.
	 */
	private float R1 = 0;   //按下区域判定条件A:在R1内为enter
	private float R2 = 0;   //按下区域判定条件B:在R2内为上下左右键
	
	//触摸板及鼠标键
	private View touchPad;
	private ImageView mouseBtn;
	private boolean inMouseMode = false;  //是否为鼠标模式
	
	private TouchListener tl;    //触摸板监听器
	/**
	 * Touch-down point. Every move and the lift send their offset from this point, not the step
	 * since the last event.
	 */
	private int oX,oY;	         //坐标
	private long clickTime;      //用于判断点击
	/**
	 * Set by the hold runnable and cleared on lift. While it is true, each move is sent
	 * unfiltered.
	 */
	private boolean bMouse = false;    //用于判断是否为鼠标点击
	
	/**
	 * Key under the finger at press, compared with the key under the finger at lift by PadOnClick.
	 */
	private int keyDown;    //按下的键值
	
	private TcpClient client = null;
	
	 //用于判断长按的延时任务
    Handler handler = new Handler();	
	    
	/**
	 * Runs 210 ms after a touchpad press unless a move past 8 px or the lift removes it first. It
	 * is posted only when client is non-null.
	 */
	Runnable runnable = new Runnable()
	{
		public void run()
		{
			bMouse = true;
			client.sendMouse(MotionEvent.ACTION_DOWN,0,0);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_title, null);
			
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
										    ActionBar.LayoutParams.MATCH_PARENT, 
										    ActionBar.LayoutParams.MATCH_PARENT);
			
			actionBar.setCustomView(v, layout);
			titleBtn = v.findViewById(R.id.title_btn);
		}
		
		// 十字键
		vPad = findViewById(R.id.dpad);
		
		PadListener pad_tl = new PadListener();
		vPad.setOnTouchListener(pad_tl);

		// 加入触摸板监听器
		touchPad = findViewById(R.id.touchpad);
		tl = new TouchListener();
		touchPad.setOnTouchListener(tl);
	
		// 鼠标键
		mouseBtn = findViewById(R.id.mouse_btn);
	}
	
	/**
	 * Re-enables the title button that searchOnClick disabled, so a search can be started again
	 * after returning.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		titleBtn.setEnabled(true);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Only the five pad keys change the image; ACTION_UP restores the plain pad.
	 */
	private void PadOnPressed(int Key)
	{
		keyDown = Key;
		
		switch (Key)
		{
			case KeyEvent.KEYCODE_DPAD_DOWN:
			vPad.setBackgroundResource(R.drawable.pad_down);
			break;

			case KeyEvent.KEYCODE_DPAD_UP:
			vPad.setBackgroundResource(R.drawable.pad_up);
			break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			vPad.setBackgroundResource(R.drawable.pad_left);
			break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			vPad.setBackgroundResource(R.drawable.pad_right);
			break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			vPad.setBackgroundResource(R.drawable.pad_center);
			break;

		}
	}
	
	/**
	 * Sliding off the key cancels the send: pressing UP and lifting on CENTER sends nothing.
	 */
	private void PadOnClick(int Key)
	{
		if(keyDown == Key && client != null)
		{			
			client.sendKey(Key);
		}
	}
	
    class PadListener implements View.OnTouchListener
	{
		/**
		 * Distance picks the zone and dx/dy picks the axis. With centre (100,100), a touch at
		 * (100,150) gives square_r=2500 and tan=0, which is DOWN. A touch at (160,100) gives
		 * tan=+Infinity with dx>0, which is RIGHT. The centre test runs before tan is used, so the
		 * 0/0 case at the exact centre returns CENTER. Points outside R2 give -1, and a tan of
		 * exactly ±1 reaches the last branch.
		 */
		private int getKey(float x,float y)
		{
			float dx = x-pad_oX;
			float dy = y-pad_oY;
	
			float square_r = dx*dx+dy*dy;
			float tan = dx/dy;
	
			if(square_r < R1) return KeyEvent.KEYCODE_DPAD_CENTER;
			else if(square_r < R2)
			{
				if(tan > -1 && tan < 1 && dy > 0)
				{
					return KeyEvent.KEYCODE_DPAD_DOWN;
				}
				else if(tan > -1 && tan < 1 && dy < 0)
				{
					return KeyEvent.KEYCODE_DPAD_UP;
				}
				else if((tan > 1 || tan < -1) && dx > 0)
				{
					return KeyEvent.KEYCODE_DPAD_RIGHT;
				}
				else
				{
					return KeyEvent.KEYCODE_DPAD_LEFT;
				}
			}
			else return -1;		
		}
	
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
	
			int action = event.getAction();
	
			int keycode = -1;
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					// Measured on the first press, when the view has been laid out and has a size.
					if(pad_oX == 0)
					{
						pad_oX = vPad.getWidth()/2;
						pad_oY = vPad.getHeight()/2;
						
						//计算出大小判断4个方向和ENTER的范围
						R1 = pad_oX*pad_oX * 0.1345f;
						R2 = 1f * pad_oX*pad_oX;
	
						Log.d(TAG, "pad_oX=" + pad_oX + ",pad_oY=" + pad_oY);
					}
	
					// 按下获取键值
					keycode = getKey(event.getX(), event.getY());
					if(keycode != -1) PadOnPressed(keycode);
					break;
	
				// Move events are not handled, so the pressed image stays until the lift.
				case MotionEvent.ACTION_UP:
					vPad.setBackgroundResource(R.drawable.pad);
	
					// 抬起获取键值
					keycode = getKey(event.getX(), event.getY());
					if(keycode != -1) PadOnClick(keycode);
					break;
				}
	
				// Returning true keeps this view receiving the rest of the gesture.
				return true;
			}
		}
	
   class TouchListener implements View.OnTouchListener
   {	
	   @Override
	   public boolean onTouch(View v, MotionEvent event)
	   {
		   // Until a host is chosen the touchpad consumes input and schedules no hold.
		   if(client == null) return true;

		   final int action = event.getAction();
		   switch (action)
		   {
			   case MotionEvent.ACTION_DOWN:
				   oX = (int) event.getX();
				   oY = (int) event.getY();
				   clickTime = SystemClock.uptimeMillis();		
				   handler.postDelayed(runnable, 210);
				   break;
	
			   case MotionEvent.ACTION_MOVE:	   
				   int x = (int) event.getX() - oX;
				   int y = (int) event.getY() - oY;
				   
				   // If the hold has not fired, small jitter under 8 px sends nothing. bMouse
				   // stays false on this path, so each later move past the threshold sends a DOWN
				   // again before the move.
				   if(bMouse)
				   {
					   client.sendMouse(action, x, y);	
				   }
				   else if(x>8 || x<-8 || y>8 || y<-8)
				   {		   
					   handler.removeCallbacks(runnable); //如果偏移则结束判断长按
					   client.sendMouse(MotionEvent.ACTION_DOWN, 0, 0); 
					   client.sendMouse(action, x, y);
				   }				   
				   break;
	
			   case MotionEvent.ACTION_UP:		   
				   x = (int) event.getX() - oX;
				   y = (int) event.getY() - oY;
				   client.sendMouse(action, x, y);
				   // Removing the runnable here means a touch shorter than 210 ms never becomes a
				   // hold.
				   handler.removeCallbacks(runnable); //在判断过程中触屏则移除控制
				   
				   //判断是否为点击事件
				   long clickDelyTime = SystemClock.uptimeMillis() - clickTime;
				   // A tap must lift within 200 ms and 8 px. Example: a press at (50,50) and a
				   // lift at (53,48) after 120 ms gives x=3 and y=-2, so code 100 follows the UP.
				   if(clickDelyTime < 200 && x<8 && x>-8 && y<8 && y>-8)
				   { 
					   client.sendMouse(100, x ,y);
				   }
				   
				   bMouse = false;
				   break;
		   }
		   return true;
		}
   }

	public void backOnClick(View view)
	{
		if(client != null) client.sendKey(KeyEvent.KEYCODE_BACK);
	}

	public void menuOnClick(View view)
	{
		if(client != null) client.sendKey(KeyEvent.KEYCODE_MENU);
	}
	
	public void mouseOnClick(View view)
	{
		// The selected state of the button mirrors inMouseMode, and only one of the pad and the
		// touchpad is visible.
		if(false == inMouseMode)
		{
			vPad.setVisibility(View.GONE);
			touchPad.setVisibility(View.VISIBLE);
			
			inMouseMode = true;
			mouseBtn.setSelected(true);
		}
		else
		{
			vPad.setVisibility(View.VISIBLE);
			touchPad.setVisibility(View.GONE);
			
			inMouseMode = false;
			mouseBtn.setSelected(false);
		}
	}

	public void VolumeDownOnClick(View view)
	{
		if(client != null) client.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
	}
	
	public void VolumeUpOnClick(View view)
	{
		if(client != null) client.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
	}	
	
	public void searchOnClick(View view)
	{
		// Stays disabled until onResume, so a second tap cannot launch another search screen.
		// Request code 100 is the one onActivityResult checks.
		titleBtn.setEnabled(false);
		
		Intent intent = new Intent(MainActivity.this, SearchActivity.class);
		startActivityForResult(intent,100);	
		
        //实现平移切换效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled search leaves any existing client in place. A new address replaces it.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			Log.d(TAG, "RESULT_OK");
			
		    //读取保存的IP
			SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);	
			String ip = sp.getString("ip", null);
			
			Log.d(TAG, "ip=" + ip);
			
			if(ip != null)
			    client = new TcpClient(ip,TCPCLIENT_PORT);	
		}
	}
}
