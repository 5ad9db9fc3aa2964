/*
 * Lock-screen activity drawn over the keyguard that shows the clock and date. It unlocks by an
 * upward swipe or by a double tap, as chosen by lockedMode in preferences. onResume registers a
 * minute-tick receiver and starts the shimmer on the hint text, and onPause undoes both, so the
 * two must stay paired. onWindowFocusChanged records the laid-out positions that applyDragOffset
 * shifts from during a swipe. Unlocking dismisses the keyguard lock and finishes the activity,
 * which also finishes when the helper reports the user present.
 */
package yyc.xk.selfcore.lockedView;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.R;

public class videoWallpaperLockedView extends Activity
{
	ShimmerTextView slideText;
	GestureDetector gestureDetector = null;
	Shimmer shimmerAnimator;
	BroadcastReceiver timeReceiver;
	TextView timeView,dateView;
	RelativeLayout rootLayout;

	/**
	 * Y of the last ACTION_DOWN; each move is measured from it.
	 */
	int startY;
	/**
	 * Original top positions, read after layout, used as base margins during a drag.
	 */
	int dateTop,timeTop;
	int bottomGap;
	/**
	 * A quarter of the real screen height; it stays 0 until onWindowFocusChanged has run.
	 */
	int swipeDistance;
	
	/**
	 * 0 selects swipe-up unlocking with manual touch handling; any other value routes touches to
	 * gestureDetector for double tap.
	 */
	int lockedMode=0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0);
		w.setNavigationBarColor(0);
		setContentView(R.layout.videowallpaper_loker);
		slideText=findViewById(R.id.slide_text);
		SharedPreferences sp= getSharedPreferences("yyc", MODE_MULTI_PROCESS);
		lockedMode = sp.getInt("lockedMode",0);
		if(lockedMode==0){
			slideText.setText("上划解锁");
		}
		else{
			slideText.setText("双击解锁");
		}
		timeView = findViewById(R.id.left_time);
		dateView = findViewById(R.id.left_date);
		rootLayout = findViewById(R.id.main_root);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
				// The keyguard lock is re-enabled and then disabled, and the activity finishes to
				// show the unlocked screen.
				kl.reenableKeyguard();
				kl.disableKeyguard();
				finish();
				return super.onDoubleTap(e);
			}

		});
		ActivityCallbackHelper acbh=new ActivityCallbackHelper(this);
		acbh.start(new ActivityCallbackHelper.Callback(){

				@Override
				public void onScreenOn()
				{

				}

				@Override
				public void onScreenOff()
				{
				
				}

				@Override
				public void onUserPresent()
				{
					// User present means the system lock was passed, so this screen closes too.
					finish();
				}
			});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both objects are created in onResume, which always runs before onPause.
		shimmerAnimator.cancel();
		unregisterReceiver(timeReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateTime();
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_TICK);//分钟变化
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//时区变化
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);//时间修改
        // A new receiver is registered on each resume and kept in timeReceiver, so onPause
        // unregisters that exact instance.
        registerReceiver(timeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					switch (action) {
						case Intent.ACTION_TIME_TICK:
							videoWallpaperLockedView.this.updateTime();
							break;
						// Clock or timezone changes arrive but do nothing; the display catches up
						// on the next minute tick.
						case Intent.ACTION_TIME_CHANGED:
							break;
						case Intent.ACTION_TIMEZONE_CHANGED:
							break;
					}
				}
			}, iFilter);

		shimmerAnimator = new Shimmer();
		shimmerAnimator.start(slideText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(lockedMode==0){
			float x = event.getX();
			int y = (int) event.getY();
			int action = event.getAction();
			switch (action)
			{

				case MotionEvent.ACTION_DOWN:
					// Returning true below keeps the MOVE and UP events of this gesture coming
					// here.
					startY = y;
					break;

				case MotionEvent.ACTION_MOVE:{
						// Downward movement is clamped to 0, so only an upward drag shifts the
						// views.
						int offsetY = y - startY;
						if (offsetY > 0)
						{
							offsetY = 0;
						}
						// On a 2000 px tall screen swipeDistance is 500; a 250 px upward drag
						// gives offsetY -250 and fraction 0.5.
						applyDragOffset(-(float)offsetY / swipeDistance, offsetY);
						// Passing a quarter of the screen height unlocks at once, before the
						// finger lifts.
						if (offsetY < -swipeDistance)
						{

							KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
							KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
							kl.reenableKeyguard();
							kl.disableKeyguard();
							finish();
						}
					}
					break;

				case MotionEvent.ACTION_UP:{
						// Lifting before the threshold restores the original positions and full
						// opacity.
						applyDragOffset(0, 0);
					}
					break;

			}
			return true;
		}
		else{
			return gestureDetector.onTouchEvent(event);
		}
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
		swipeDistance = displayMetrics.heightPixels / 4;

		// getTop is read here, after layout, because in onCreate the views would still report 0.
		timeTop = timeView.getTop();
		dateTop = dateView.getTop();
		bottomGap = rootLayout.getHeight() - slideText.getBottom();
		
    }

	public void updateTime(){
		Time t = new Time();
		t.setToNow();
		// Zero-padded, so 9:05 shows as 09:05. Time.month is zero-based, hence the +1 below.
		timeView.setText(String.format("%02d", t.hour) + ":" + String.format("%02d", t.minute));
		dateView.setText(t.month+1 + "月" + t.monthDay + "日 " + weekdayName(t.weekDay));
	}

	public void applyDragOffset(float dragOffset, int dragOffsetInPixel)
	{
		// Text alpha falls linearly with the fraction: at 0.5 it is 255-127=128. Shadow alpha
		// falls five times faster and reaches 0 at 0.2. Both are clamped at 0.
		int alpha = 255 - (int)(255 * dragOffset);
		int color = Color.argb(alpha < 0 ? 0: alpha, 255, 255, 255);

		int alpha2 = 85 - (int)(85 * dragOffset * 5);
		int color2 = Color.argb(alpha2 < 0 ? 0: alpha2, 0, 0, 0);

		RelativeLayout.LayoutParams params;

		params = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
		// Time and date move up by a third of the drag, and the hint's bottom margin grows by the
		// same amount: a -250 px drag gives -83.
		params.topMargin = timeTop + dragOffsetInPixel / 3;
		timeView.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
		params.topMargin = dateTop + dragOffsetInPixel / 3;
		dateView.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) slideText.getLayoutParams();
		params.bottomMargin = bottomGap - dragOffsetInPixel / 3;
		slideText.setLayoutParams(params);

		timeView.setShadowLayer(3, 3, 3, color2);
		dateView.setShadowLayer(3, 3, 3, color2);

		timeView.setTextColor(color);
		dateView.setTextColor(color);
		slideText.setTextColor(color);

	}

	/**
	 * Maps Time.weekDay, where 0 is Sunday, to a full weekday name; out-of-range values give an
	 * empty string.
	 */
	public String weekdayName(int weekDay)
	{
		switch (weekDay)
		{
			case 0:
				return "星期日";
			case 1:
				return "星期一";
			case 2:
				return "星期二";
			case 3:
				return "星期三";
			case 4:
				return "星期四";
			case 5:
				return "星期五";
			case 6:
				return "星期六";
			default:
				return "";
		}
	}
}
