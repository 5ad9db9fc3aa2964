/*
 * A settings screen for a lock-screen feature that runs in a separate package, "yyc.xk.core".
 * onCreate reads the "yyc" shared preferences to show the saved lock state and unlock mode, then
 * wires the switch and three rows. Lock and mode changes are saved locally and also sent to the
 * core package's "seting" activity by an explicit intent whose "mode" extra is 7 or 8. Every
 * control except the wallpaper row first checks that the core package exists with
 * isPackageInstalled, and otherwise offers showInstallDialog. The activity finishes when the
 * screen turns off and reports page begin and end to TalkingData.
 */
package yyc.xk.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.File;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.selfcore.lockedView.videoWallpaperLockedView;

public class LockedSetActivity extends AppCompatActivity {
    Switch lockSwitch;
    RelativeLayout permissionLayout, modeLayout, wallpaperLayout;
    TextView modeText;
    /**
     * Holds "isLocked" as read in onCreate; it only sets the switch's starting state and is not
     * updated by later toggles.
     */
    boolean locked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locked);
        this.applyStatusBarColor(0xff2196f3);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff2196f3));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to false when the preference has never been written.
        locked = getSharedPreferences("yyc", MODE_PRIVATE).getBoolean("isLocked", false);
        lockSwitch = (Switch) this.findViewById(R.id.ls);
        permissionLayout = (RelativeLayout) this.findViewById(R.id.lockedSetPermission);
        modeLayout=(RelativeLayout)this.findViewById(R.id.lockedSetMode);
        wallpaperLayout=(RelativeLayout)this.findViewById(R.id.lockedSetWallpaper);
        modeText=(TextView)this.findViewById(R.id.lockedMode);


        SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
        // Stored value 0 shows swipe-up unlock; any other value shows double-tap, matching the
        // index order of the picker below.
        int mode = sp.getInt("lockedMode", 0);
        if (mode == 0) {
            modeText.setText("上划解锁");
        } else {
            modeText.setText("双击解锁");
        }

        // The state is set before the listener is attached, so opening the screen does not save
        // the value or send an intent to the core app.
        lockSwitch.setChecked(locked);
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is written before the launch attempt, so it keeps the new value
                // even if starting the core activity fails.
                if (isPackageInstalled("yyc.xk.core")) {
                    SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isLocked", b);
                    editor.apply();

                    // Pass the new lock state on to the core app's settings activity
                    Intent i = new Intent();
                    // Code 7 goes with the "isLocked" extra, while the mode picker sends 8 with
                    // "lockedMode".
                    i.putExtra("mode", 7);
                    i.putExtra("isLocked", b);
                    i.setComponent(new ComponentName("yyc.xk.core", "yyc.xk.core.seting"));
                    // Any launch failure is swallowed silently, so the user gets no message if the
                    // core activity cannot be started.
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                    }
                } else {
                    showInstallDialog();
                    // Flipping back to !b undoes the user's toggle, so the switch matches
                    // "isLocked", which this branch did not write.
                    lockSwitch.setChecked(!b);
                }
            }
        });

        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("yyc.xk.core")) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(LockedSetActivity.this);
                    ab.setMessage("请在下一个的界面中，点击权限管理，允许「锁屏下显示界面」，也可能叫「锁屏界面弹窗控制」或者别的，总之意思差不多的全部允许就对了。");
                    ab.setTitle("授权指南");
                    ab.setCancelable(true);
                    ab.setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the system app-details page for the core package, where the
                            // guide text tells the user to allow display over the lock screen.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + "yyc.xk.core"));
                            startActivity(intent);
                        }
                    });
                    ab.show();

                } else {
                    showInstallDialog();
                }
            }
        });

        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPackageInstalled("yyc.xk.core")) {
                    // The tapped index i becomes the stored "lockedMode": 0 for swipe-up, 1 for
                    // double-tap.
                    final String arr[] = {"上划解锁", "双击解锁"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(LockedSetActivity.this);
                    builder.setCancelable(true);
                    builder.setItems(arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent=new Intent();
                            intent.putExtra("mode",8);
                            intent.putExtra("lockedMode",i);
                            // The core app is told first; the local preference and label are
                            // updated afterwards even if this launch throws.
                            intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                            try {
                                startActivity(intent);
                            }catch (Exception e){

                            }
                            // Same "yyc" file as the other reads, but opened in multi-process mode
                            // and saved with commit, which writes synchronously.
                            SharedPreferences sp=getSharedPreferences("yyc",MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor=sp.edit();
                            editor.putInt("lockedMode",i);
                            editor.commit();
                            if(i==0){
                                modeText.setText("上划解锁");
                            }else{
                                modeText.setText("双击解锁");
                            }
                        }
                    });
                    builder.show();
                }else{
                    showInstallDialog();
                }
            }
        });

        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Unlike the other rows, this one does not require the core package to be installed.
            Intent intent=new Intent();
                intent.setClass(LockedSetActivity.this, videoWallpaperLockedView.class);
                startActivity(intent);
            }
        });


        // The helper reports screen events; only screen-off acts, closing this settings page.
        ActivityCallbackHelper helper = new ActivityCallbackHelper(this);
        helper.start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                LockedSetActivity.this.finish();
            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar Up arrow enabled in onCreate simply finishes this activity rather
                // than navigating to a parent.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one in onResume so TalkingData can pair the begin and end
        // events.
        TalkingDataSDK.onPageEnd(LockedSetActivity.this,"locked_setvieew");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataSDK.onPageBegin(LockedSetActivity.this,"locked_setvieew");
    }

    /**
     * Draws the status bar in the given colour; any exception from the window calls is printed and
     * the colour is left unchanged.
     */
    public void applyStatusBarColor(int color) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInstallDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(this.getString(R.string.installCore));
        ab.setTitle(this.getString(R.string.thereWe));
        ab.setCancelable(true);
        ab.setPositiveButton(this.getString(R.string.installNow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Copy the bundled core APK to the cache and install it
                ApkUpdater updater = new ApkUpdater();
                // The install is attempted only when the asset copy reports success; the path is
                // built by plain concatenation, so cachePath must end with a separator.
                if (updater.copyAssetToFile(LockedSetActivity.this, "yyc.xk.core.apk", myapp.cachePath, "yyc.xk.core.apk")) {
                    updater.installApk(new File(myapp.cachePath + "yyc.xk.core.apk"), LockedSetActivity.this);
                }
            }
        });
        ab.show();
    }

    public boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            // For a package that is not installed this call throws, so the catch sets packageInfo
            // to null and the method returns false.
            packageInfo = this.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        // The result is simply whether packageInfo is non-null.
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
