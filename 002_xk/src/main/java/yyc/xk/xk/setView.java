/*
 * Settings screen whose three switches mirror the booleans cx, sj and sy kept in the private
 * preferences file "yyc". When the package yyc.xk.core is installed, each switch change saves its
 * value and starts an activity for action xk.core with a mode number (1, 2 or 3) and that value.
 * When the package is missing, the change shows the install dialog from makets and sets the switch
 * back instead. Row clicks open the live wallpaper chooser, open a web page, or clear the current
 * wallpaper. The install dialog copies a bundled APK to external storage and opens it through
 * installapk.
 */
package yyc.xk.xk;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class setView extends Activity {
	/**
	 * Copies of the stored settings, read once in onCreate; the listeners write the preferences
	 * directly and never update these fields.
	 */
	boolean sy = false;
	boolean cx = false;
	boolean sj = false;
	Switch cxSwitch;
	Switch sjSwitch;
	Switch sySwitch;
	RelativeLayout cxRow;
	RelativeLayout sjRow;
	RelativeLayout syRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		setWindowStatusBarColor(0xff2196f3);
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xff2196f3));

		// 读进设置
		SharedPreferences setting = getSharedPreferences("yyc", Context.MODE_PRIVATE);
		// Missing keys default to false, so on a first run all three switches start off.
		sy = setting.getBoolean("sy", false);
		cx = setting.getBoolean("cx", false);
		sj = setting.getBoolean("sj", false);

		// 注册开关
		cxSwitch = (Switch) findViewById(R.id.setSwitch1);
		sjSwitch = (Switch) findViewById(R.id.setSwitch2);
		sySwitch = (Switch) findViewById(R.id.setSwitch3);

		// 注册整行
		cxRow = (RelativeLayout) findViewById(R.id.setRelativeLayout1);
		sjRow = (RelativeLayout) findViewById(R.id.setRelativeLayout2);
		syRow = (RelativeLayout) findViewById(R.id.setRelativeLayout3);

		// 应用设置
		cxSwitch.setChecked(cx);
		sjSwitch.setChecked(sj);
		sySwitch.setChecked(sy);

		// 设置切换监听器
		cxSwitch.setOnCheckedChangeListener(new CxCheckListener());

		sjSwitch.setOnCheckedChangeListener(new SjCheckListener());

		sySwitch.setOnCheckedChangeListener(new SyCheckListener());

		//添加第一行点击事件，打开动态壁纸选择器
		cxRow.setOnClickListener(new WallpaperChooserClickListener());

		//添加网站链接点击事件
		sjRow.setOnClickListener(new WebsiteClickListener());

		//添加关闭壁纸点击事件
		syRow.setOnClickListener(new ClearWallpaperClickListener());

	}
	
	// 设置切换监听器 cx 开关
	class CxCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The value is saved only when the engine package is present; the intent carries mode
			// 1 plus the cx value and is resolved by its action alone, since no component or class
			// is set.
			if (isPkgInstalled("yyc.xk.core")) {
				SharedPreferences set = getSharedPreferences("yyc", Context.MODE_PRIVATE);
				SharedPreferences.Editor setedit = set.edit();
				setedit.putBoolean("cx", isChecked);
				setedit.apply();
				Intent intent = new Intent();
				intent.putExtra("mode", 1);
				intent.putExtra("cx", isChecked);
				intent.setAction("xk.core");
				startActivity(intent);
			} else {
				makets();
				cxSwitch.setChecked(!isChecked);
			}
		}
	}

	// 设置切换监听器 sj 开关
	class SjCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Same flow as the cx switch, but with mode 2 and key sj; the preference is written
			// with apply, so the save does not block the UI thread.
			if (isPkgInstalled("yyc.xk.core")) {
				Intent intent = new Intent();
				SharedPreferences set = getSharedPreferences("yyc", Context.MODE_PRIVATE);
				SharedPreferences.Editor setedit = set.edit();
				setedit.putBoolean("sj", isChecked);
				setedit.apply();
				intent.putExtra("mode", 2);
				intent.putExtra("sj", isChecked);
				intent.setAction("xk.core");
				startActivity(intent);
			} else {
				makets();
				sjSwitch.setChecked(!isChecked);
			}
		}
	}

	// 设置切换监听器 声音开关
	class SyCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Same flow again, with mode 3 and key sy; all three switches share the one "yyc"
			// preferences file.
			if (isPkgInstalled("yyc.xk.core")) {
				Intent intent = new Intent();
				SharedPreferences set = getSharedPreferences("yyc", Context.MODE_PRIVATE);
				SharedPreferences.Editor setedit = set.edit();
				setedit.putBoolean("sy", isChecked);
				setedit.apply();
				intent.putExtra("mode", 3);
				intent.putExtra("sy", isChecked);
				intent.setAction("xk.core");
				startActivity(intent);
			} else {
				makets();
				sySwitch.setChecked(!isChecked);
			}
		}
	}

	// 动态壁纸选择器
	class WallpaperChooserClickListener implements View.OnClickListener {
		public void onClick(View arg0)
		{
			
			// The chooser opens only when the engine is installed; FLAG_ACTIVITY_NEW_TASK starts
			// it in its own task, and any exception from startActivity, such as no activity
			// handling the action, becomes a toast instead.
			if (isPkgInstalled("yyc.xk.core")) {
				Intent chooserIntent = new Intent();
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chooserIntent
						.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				try {
					startActivity(chooserIntent);
				} catch (Exception e) {
					Toast.makeText(setView.this, "安卓动态壁纸组件丢失", Toast.LENGTH_SHORT).show();
				}
			} else {
				makets();
			}
		}
	}
	// 打开网站链接
	class WebsiteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// ACTION_VIEW with an http URI is resolved by the system to an app that can show the
			// page.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("http://www.wallpaper-site.example/"));
			startActivity(intent);
		}
	}

	// 取消壁纸
	class ClearWallpaperClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// qx stays true unless clear throws IOException, so exactly one of the two toasts is
			// shown for each click.
			boolean qx = true;
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(setView.this);
			try {
				wallpaperManager.clear();
			} catch (IOException e) {
				qx = false;
				e.printStackTrace();
				Toast.makeText(setView.this, "关闭失败", Toast.LENGTH_SHORT).show();
			}
			if (qx) {
				Toast.makeText(setView.this, "关闭成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//安装必备组件
	public void makets()
	{
		// The dialog has only a positive button and is cancelable, so dismissing it simply does
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("为了更加省电和稳定，星空视频壁纸将壁纸引擎独立于客户端，故您需安装壁纸引擎组件后方可正常设置视频壁纸。\n(无需下载)");
		builder.setTitle("安装壁纸引擎");
		builder.setCancelable(true);
		builder.setPositiveButton("立即安装", new InstallCoreClickListener());
		builder.show();
	}
	
	// 安装组件确认的回调监听器
	class InstallCoreClickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface arg0, int arg1) {
			
			installapk installapk = new installapk();
			// The APK is written to a folder under the external storage root; openFile runs only
			// when copyAssetsFile returns true, and the same path is rebuilt for the File passed
			// to it.
			boolean mks = installapk
					.copyAssetsFile(setView.this, "yyc.xk.core.apk",
							Environment.getExternalStorageDirectory()+"/星空视频壁纸/yyc.xk.core.apk");
			if (mks) {
				File f = new File(Environment
						.getExternalStorageDirectory()+"/星空视频壁纸/yyc.xk.core.apk");
				installapk.openFile(f, setView.this);
			}
		}
	};
	
	/**
	 * Returns true only when getPackageInfo yields a result; any exception, including a package
	 * that is not found, is logged and counted as not installed.
	 */
	public boolean isPkgInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	//设置状态栏颜色
	public void setWindowStatusBarColor(int color) {
        try {
            // setStatusBarColor exists only from API 21, so older versions leave the status bar
            // unchanged; any exception is logged and otherwise ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
