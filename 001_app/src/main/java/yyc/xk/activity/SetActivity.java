/*
 * Builds the settings screen: it loads stored options from the private "yyc" preferences file,
 * shows them in switches and labels, and attaches a handler to each row. Most handlers write the
 * new value back to those preferences and pass an intent to WallpaperLauncher.startWithPrompt.
 * That intent carries an integer "mode" code and the value, aimed at the yyc.xk.core.seting
 * component in package yyc.xk.core. Other rows open activities, dialogs, the system uninstall
 * prompt or the live wallpaper chooser. The install state of the two companion packages is checked
 * in onCreate and again in every onResume. The engine choice turns two switches on or off, and
 * onCreate and both engine dialog handlers keep that in step.
 */
package yyc.xk.activity;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.File;
import java.io.IOException;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;

/**
 * View references are looked up once in onCreate and used by every handler. The activity closes
 * itself when the screen turns off, through the callback registered at the end of onCreate.
 */
public class SetActivity extends AppCompatActivity {

    /**
     * Each switch stands for one boolean preference key in "yyc". Its listener is attached only
     * after its initial setChecked call in onCreate.
     */
    Switch optionASwitch;
    Switch optionBSwitch;
    Switch startupAnimSwitch;
    Switch draggableSwitch;
    Switch personalizedAdSwitch;
    Switch loopPlaySwitch;

    RelativeLayout displayModeLayout;
    RelativeLayout wallpaperLayout;
    RelativeLayout lockLayout;
    RelativeLayout donationLayout;
    RelativeLayout adSettingLayout;
    RelativeLayout animationLayout;
    RelativeLayout aboutLayout;
    RelativeLayout uninstallCoreLayout;
    RelativeLayout uninstallLockLayout;
    RelativeLayout engineLayout;
    RelativeLayout launcherLayout;
    RelativeLayout beianLayout;
    RelativeLayout storageLayout;

    RelativeLayout gestureModeLayout;

    TextView gestureModeText;
    TextView storageText;

    TextView uninstallCoreText;
    TextView uninstallLockText;
    TextView displayModeText;

    TextView noticeText;

    TextView engineText;
    TextView engineDependentText;

    TextView videoThemeText;
    TextView engineStatusText;

    /**
     * Assigned from builder.show() in showEngineDialog so the two option handlers inside that
     * dialog can dismiss it. It is null until the dialog has been opened once.
     */
    AlertDialog engineDialog;

    /**
     * Copies of preference values read in onCreate. Only lightEngine and controlCenterEntry are
     * rewritten later by handlers, so the other fields keep their onCreate values even after their
     * switches change the stored preference.
     */
    int volume = 0;
    boolean optionA = false;
    boolean optionB = false;
    boolean lightEngine = false;
    boolean startupAnimation = false;
    boolean draggable = true;
    boolean loopPlay = true;
    int displayMode = 0;
    int controlCenterEntry = 0;
    float brightness=1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The status bar and the action bar get the same color value, so the top of the screen
        // shows one continuous band.
        applyStatusBarColor(0xFF2196F3);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF2196F3));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every key read here lives in the same private file. When a key was never written, its
        // default applies: draggable and loopPlay start true, the other flags start false, and the
        // numeric values start at 0 or 1.0f.
        SharedPreferences sharedata = getSharedPreferences("yyc", Context.MODE_PRIVATE);
        volume = sharedata.getInt("音量", 0);
        optionA = sharedata.getBoolean("cx", false);
        optionB = sharedata.getBoolean("sj", false);
        lightEngine = sharedata.getBoolean("v3", false);
        startupAnimation = sharedata.getBoolean("开启动画", false);
        draggable = sharedata.getBoolean("可拖动", true);
        loopPlay = sharedata.getBoolean("循环播放", true);
        displayMode = sharedata.getInt("dmode", 0);
        controlCenterEntry = sharedata.getInt("控制中心进入方式", 0);
        brightness = sharedata.getFloat("亮度", 1.0f);

        optionASwitch = (Switch)findViewById(R.id.option_compat_switch_a);
        optionBSwitch = (Switch)findViewById(R.id.option_compat_switch_b);
        startupAnimSwitch = (Switch)findViewById(R.id.startup_anim_switch);
        draggableSwitch = (Switch)findViewById(R.id.draggable_switch);
        personalizedAdSwitch = (Switch)findViewById(R.id.personalized_ad_switch);
        loopPlaySwitch = (Switch)findViewById(R.id.loop_play_switch);
        displayModeLayout = (RelativeLayout)findViewById(R.id.displayModeLayout);
        wallpaperLayout = (RelativeLayout)findViewById(R.id.wallpaperLayout);
        lockLayout = (RelativeLayout)findViewById(R.id.lockLayout);
        donationLayout = (RelativeLayout)findViewById(R.id.donationLayout);
        adSettingLayout = (RelativeLayout)findViewById(R.id.adSettingLayout);
        animationLayout = (RelativeLayout)findViewById(R.id.animationLayout);
        aboutLayout = (RelativeLayout)findViewById(R.id.aboutLayout);
        uninstallCoreLayout = (RelativeLayout)findViewById(R.id.uninstallCoreLayout);
        uninstallLockLayout = (RelativeLayout)findViewById(R.id.uninstallLockLayout);
        gestureModeLayout = (RelativeLayout)findViewById(R.id.gestureModeLayout);
        gestureModeText = (TextView)findViewById(R.id.gestureModeTextView);

        storageLayout = (RelativeLayout)findViewById(R.id.storage_layout);
        storageText = (TextView)findViewById(R.id.storage_text);

        engineLayout = (RelativeLayout)findViewById(R.id.engineLayout);
        noticeText = (TextView)findViewById(R.id.noticeTextView);
        // String.replace matches literally, not as a pattern, so each "|$" in the resource becomes
        // a line break. For example, "a|$b" is shown as "a", then "b" on the next line.
        noticeText.setText(getString(R.string.notice_content).replace("|$","\n"));
        engineDependentText = (TextView)findViewById(R.id.engine_dependent_text);
        engineText = (TextView)findViewById(R.id.engineTextView);
        launcherLayout = (RelativeLayout)findViewById(R.id.launcherLayout);
        beianLayout = (RelativeLayout)findViewById(R.id.beian_layout);
        // When myapp.qd equals "9", the donation row is removed from the layout with GONE, so it
        // takes no space.
        if(myapp.qd.equals("9"))
            donationLayout.setVisibility(View.GONE);

        displayModeText = (TextView)findViewById(R.id.displayModeTextView);
        // Looks up the same view id as engineText, so both fields refer to one TextView.
        engineStatusText = (TextView)findViewById(R.id.engineTextView);
        // Maps the stored dmode to a label: 0 gives the full label, 1 the none label, 2 the buffer
        // label. Any other stored number gives the unknown label.
        if(getSharedPreferences("yyc",Context.MODE_PRIVATE).getInt("dmode",0) == 0)
            displayModeText.setText(getString(R.string.display_mode_full));
        else if(getSharedPreferences("yyc",Context.MODE_PRIVATE).getInt("dmode",0) == 1)
            displayModeText.setText(getString(R.string.display_mode_none));
        else if(getSharedPreferences("yyc",Context.MODE_PRIVATE).getInt("dmode",0) == 2)
            displayModeText.setText(getString(R.string.display_mode_buffer));
        else
            displayModeText.setText(getString(R.string.display_mode_unknown));

        // When neither theme activity resolves, the lock row is disabled, so its click listener
        // below never fires. Only the option_lock text is grayed.
        if(!isVideoThemeInstalled()){
            lockLayout.setEnabled(false);
            videoThemeText = (TextView)findViewById(R.id.option_lock);
            videoThemeText.setTextColor(0xffbbbbbb);
        }

        // This flag comes from a separate preferences file opened through the application context.
        // A missing key reads as false and shows the internal storage label.
        if(myapp.getContext().getSharedPreferences("隐私协议250427",Context.MODE_PRIVATE).getBoolean("外置存储", false))
            storageText.setText("外置存储");
        else
            storageText.setText("内置存储");

        // In the light engine, the startup animation and draggable switches are disabled and their
        // group label is grayed. The standard engine re-enables both switches. showEngineDialog
        // repeats these same changes when the user switches engines.
        if (lightEngine){
            engineText.setText("轻量引擎");
            startupAnimSwitch.setEnabled(false);
            draggableSwitch.setEnabled(false);
            engineDependentText.setTextColor(0xffb9b9b9);
        }
        else{
            engineText.setText("标准引擎");
            startupAnimSwitch.setEnabled(true);
            draggableSwitch.setEnabled(true);
            engineDependentText.setTextColor(0xff2196f3);
        }

        uninstallCoreText = (TextView)findViewById(R.id.uninstallCoreTextView);
        uninstallLockText = (TextView)findViewById(R.id.uninstallLockTextView);

        // Uninstall rows are live only when their package is installed; otherwise they are
        // disabled and grayed so no uninstall prompt can be opened. onResume runs the same checks
        // again.
        if(!isPackageInstalled("yyc.xk.core")){
            uninstallCoreLayout.setEnabled(false);
            uninstallCoreText.setTextColor(0xFFbbbbbb);
        }
        else{
            uninstallCoreLayout.setEnabled(true);
            uninstallCoreText.setTextColor(0xFF000000);
        }
        if(!isPackageInstalled("yyc.xk.miuilockseter")){
            uninstallLockLayout.setEnabled(false);
            uninstallLockText.setTextColor(0xFFbbbbbb);
        }
        else{
            uninstallLockLayout.setEnabled(true);
            uninstallLockText.setTextColor(0xFF000000);
        }
        // The switches are checked here, before any listener is attached, so restoring state does
        // not write preferences or send intents.
        optionASwitch.setChecked(optionA);
        optionBSwitch.setChecked(optionB);
        startupAnimSwitch.setChecked(startupAnimation);
        draggableSwitch.setChecked(draggable);
        // The personalized ad flag is read straight from preferences with a default of true. No
        // field caches it.
        personalizedAdSwitch.setChecked(getSharedPreferences("yyc",Context.MODE_PRIVATE).getBoolean("个性化广告", true));
        loopPlaySwitch.setChecked(loopPlay);


        // Maps the entry mode to a label: -1 shows "无", and 0, 1 and 2 show the three gesture
        // names. Any other stored value shows "？？？".
        if(controlCenterEntry == -1)
            gestureModeText.setText("无");
        else if(controlCenterEntry == 0)
            gestureModeText.setText("桌面三击");
        else if(controlCenterEntry == 1)
            gestureModeText.setText("桌面双指张开");
        else if(controlCenterEntry == 2)
            gestureModeText.setText("桌面双指捏合");
        else
            gestureModeText.setText("？？？");

        // Opens an external web page through ACTION_VIEW, which lets the system pick a browser.
        beianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                startActivity(intent);
            }
        });

        launcherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch intent is null when yyc.xk.core is not installed or has no launcher
                // activity. In that case the tap does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage("yyc.xk.core");
                if (intent != null)
                    startActivity(intent);
            }
        });

        storageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(SetActivity.this, StorageChooseActivity.class);
                startActivity(intent);
            }
        });

        gestureModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The array order fixes the index passed to the click handler: 0, 1 and 2 are
                // stored as they are, and 3 is turned into -1 below.
                String[] items = new String[4];
                items[0] = "桌面三击";
                items[1] = "桌面双指张开";
                items[2] = "桌面双指捏合";
                items[3] = "无";

                AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        controlCenterEntry = i;
                        // the last item ("none") is stored as -1
                        if(i == 3)
                            controlCenterEntry = -1;

                        // Mode 13 is sent before the new value is saved. The save uses commit(),
                        // which writes synchronously, on the file opened with MODE_MULTI_PROCESS.
                        // That is unlike the switch handlers, which use apply().
                        Intent intent = new Intent();
                        intent.putExtra("mode",13);
                        intent.putExtra("控制中心进入方式",controlCenterEntry);
                        intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                        WallpaperLauncher.startWithPrompt(SetActivity.this, intent);

                        SharedPreferences sharepreference = getSharedPreferences("yyc",Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharepreference.edit();
                        editor.putInt("控制中心进入方式", controlCenterEntry);
                        editor.commit();

                        // Refreshes the label from the value just chosen. For example, tapping
                        // item 1 stores 1 and shows "桌面双指张开", and tapping item 3 stores -1 and
                        // shows "无".
                        if(controlCenterEntry == -1)
                            gestureModeText.setText("无");
                        else if(controlCenterEntry == 0)
                            gestureModeText.setText("桌面三击");
                        else if(controlCenterEntry == 1)
                            gestureModeText.setText("桌面双指张开");
                        else if(controlCenterEntry == 2)
                            gestureModeText.setText("桌面双指捏合");
                        else
                            gestureModeText.setText("？？？");
                    }
                });
                builder.show();
            }
        });

        engineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEngineDialog();
            }
        });

        personalizedAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only this switch saves its value without sending an intent to the core package.
                getSharedPreferences("yyc", Context.MODE_PRIVATE).edit().putBoolean("个性化广告", b).apply();
            }
        });

        loopPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves "循环播放" with apply(), then sends mode 12 with the same boolean. The other
                // switch handlers below follow this save-then-send order with their own key and
                // mode.
                SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                editor.putBoolean("循环播放", b);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("mode",12);
                intent.putExtra("循环播放", b);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(SetActivity.this, intent);
            }
        });

        optionASwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Key "cx" travels with mode 1.
                SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                editor.putBoolean("cx", b);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("mode",1);
                intent.putExtra("cx", b);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(SetActivity.this, intent);
            }
        });

        optionBSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Key "sj" travels with mode 2.
                SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                editor.putBoolean("sj", b);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("mode",2);
                intent.putExtra("sj", b);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(SetActivity.this, intent);
            }
        });

        startupAnimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Key "开启动画" travels with mode 9. While the light engine is selected this switch
                // is disabled, so this handler cannot run then.
                SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                editor.putBoolean("开启动画", b);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("开启动画", b);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(SetActivity.this, intent);
            }
        });

        draggableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Key "可拖动" travels with mode 11. Like the startup animation switch, it is
                // disabled while the light engine is selected.
                SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                editor.putBoolean("可拖动", b);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("mode",11);
                intent.putExtra("可拖动", b);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(SetActivity.this, intent);
            }
        });

        displayModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item index is used directly as the dmode value. With only three items, i is
                // always 0, 1 or 2 here, so the "错误" branch below is not reached from this dialog.
                String[] items = new String[3];
                items[0] = getString(R.string.display_mode_full);
                items[1] = getString(R.string.display_mode_none);
                items[2] = getString(R.string.display_mode_buffer);

                AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Mode 4 carries the chosen dmode. It is sent first, then the value is
                        // committed to the multi-process preferences file, then the label is
                        // updated.
                        Intent intent = new Intent();
                        intent.putExtra("mode",4);
                        intent.putExtra("dmode", i);
                        intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                        WallpaperLauncher.startWithPrompt(SetActivity.this, intent);

                        SharedPreferences sharepreference = getSharedPreferences("yyc",Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharepreference.edit();
                        editor.putInt("dmode",i);
                        editor.commit();

                        if(i == 0)
                            displayModeText.setText(getString(R.string.display_mode_full));
                        else if(i == 1)
                            displayModeText.setText(getString(R.string.display_mode_none));
                        else if(i == 2)
                            displayModeText.setText(getString(R.string.display_mode_buffer));
                        else
                            displayModeText.setText("错误");
                    }
                });
                builder.show();
            }
        });

        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // NEW_TASK starts the chooser in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.app.WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                // When no activity handles the chooser action, starting it throws. The failure is
                // shown as a Snackbar instead of crashing the screen.
                try {
                    startActivity(intent);
                }
                catch (Exception e){
                    Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), getString(R.string.could_not_apply_wallpaper), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(0xFF2196F3);
                    snackbar.show();
                }

            }
        });

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installation is checked again at tap time, so a package removed since onCreate
                // leads to the install dialog instead.
                if(isPackageInstalled("yyc.xk.miuilockseter")){
                    Intent intent = new Intent();
                    intent.putExtra("mode",5);
                    // The component keeps the class name yyc.xk.core.seting but targets package
                    // yyc.xk.miuilockseter, with mode 5 and no extra value.
                    intent.setComponent(new ComponentName("yyc.xk.miuilockseter","yyc.xk.core.seting"));
                    // A failed start is silently ignored, and the toast on the next line is shown
                    // whether or not the start succeeded.
                    try {
                        startActivity(intent);
                    }
                    catch (Exception ignored) {}
                    Toast.makeText(SetActivity.this, getString(R.string.video_theme_apply_tips), Toast.LENGTH_SHORT).show();
                }
                else
                    showInstallLockDialog();
            }
        });

        donationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(SetActivity.this, DonationActivity.class);
                startActivity(intent);
            }
        });

        adSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SetActivity.this);
                dialog.setMessage(getString(R.string.xkbox_adsetting_description));
                dialog.setTitle(getString(R.string.ad_setting_title));
                dialog.setCancelable(true);
                // The neutral button has an empty handler; the dialog still closes, because
                // AlertDialog buttons dismiss it by default.
                dialog.setNeutralButton(getString(R.string.xkbox_adsetting_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // "isad" defaults to true. The positive button always writes the opposite of the
                // current value: it turns the flag off when it is on, and on when it is off. No
                // intent is sent for this setting.
                if(getSharedPreferences("yyc",Context.MODE_PRIVATE).getBoolean("isad", true)){
                    dialog.setPositiveButton(getString(R.string.xkbox_adsetting_btn_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isad", false);
                            editor.apply();

                        }
                    });
                }
                else{
                    dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isad", true);
                            editor.apply();

                        }
                    });
                }
                dialog.show();
            }
        });

        animationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(SetActivity.this, AnimationActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                builder.setMessage(getString(R.string.about_message));
                builder.setTitle(getString(R.string.about_title));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

        uninstallCoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DELETE with a "package:" URI opens the system uninstall confirmation for
                // yyc.xk.core. When the user comes back, onResume refreshes the row's state.
                Uri packageUri=Uri.parse("package:"+"yyc.xk.core");
                Intent uninstallIntent=new Intent(Intent.ACTION_DELETE,packageUri);
                startActivity(uninstallIntent);
            }
        });
        uninstallLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same uninstall flow as above, for yyc.xk.miuilockseter.
                Uri packageUri=Uri.parse("package:"+"yyc.xk.miuilockseter");
                Intent uninstallIntent=new Intent(Intent.ACTION_DELETE,packageUri);
                startActivity(uninstallIntent);
            }
        });

        // The activity finishes itself when the screen turns off. The user-present and screen-on
        // callbacks do nothing.
        ActivityCallbackHelper helper = new ActivityCallbackHelper(this);
        helper.start(new ActivityCallbackHelper.Callback() {
            @Override public void onUserPresent() {}
            @Override public void onScreenOn() {}
            @Override
            public void onScreenOff() {
                SetActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case handles the up arrow enabled in onCreate by closing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "setview" page that onResume begins, so every begin has a matching end.
        TalkingDataSDK.onPageEnd(this, "setview");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataSDK.onPageBegin(this, "setview");
        // Repeats the install checks from onCreate on every resume, so returning from an uninstall
        // prompt disables a row whose package is now gone.
        if(!isPackageInstalled("yyc.xk.core")){
            uninstallCoreLayout.setEnabled(false);
            uninstallCoreText.setTextColor(0xFFbbbbbb);
        }
        else{
            uninstallCoreLayout.setEnabled(true);
            uninstallCoreText.setTextColor(0xFF000000);
        }
        if(!isPackageInstalled("yyc.xk.miuilockseter")){
            uninstallLockLayout.setEnabled(false);
            uninstallLockText.setTextColor(0xFFbbbbbb);
        }
        else{
            uninstallLockLayout.setEnabled(true);
            uninstallLockText.setTextColor(0xFF000000);
        }
    }

    /**
     * Builds a two-option dialog from R.layout.engine_dialog and shows a tick next to the current
     * engine. Tapping the other option calls setLightEngine, updates the dependent switches and
     * label the same way onCreate does, and dismisses the dialog through the engineDialog field.
     * Tapping the option that is already selected does nothing and leaves the dialog open.
     */
    void showEngineDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.engine_dialog, null);
        RelativeLayout standardLayout = (RelativeLayout)view.findViewById(R.id.standard_engine);
        RelativeLayout liteLayout = (RelativeLayout)view.findViewById(R.id.lite_engine);
        ImageView standardTick = (ImageView)view.findViewById(R.id.standard_engine_tick);
        ImageView liteTick = (ImageView)view.findViewById(R.id.lite_engine_tick);
        if(lightEngine){
            standardTick.setVisibility(View.INVISIBLE);
            liteTick.setVisibility(View.VISIBLE);

        }
        else{
            standardTick.setVisibility(View.VISIBLE);
            liteTick.setVisibility(View.INVISIBLE);
        }
        standardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops a tap on the current engine from saving, sending or clearing the
                // wallpaper again.
                if(lightEngine){
                    setLightEngine(false);
                    startupAnimSwitch.setEnabled(true);
                    draggableSwitch.setEnabled(true);
                    engineDependentText.setTextColor(0xff2196f3);
                    engineDialog.dismiss();
                }
            }
        });
        liteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!lightEngine){
                    setLightEngine(true);
                    startupAnimSwitch.setEnabled(false);
                    draggableSwitch.setEnabled(false);
                    engineDependentText.setTextColor(0xffb9b9b9);
                    engineDialog.dismiss();
                }

            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        engineDialog = builder.show();
    }

    /**
     * Updates the field and label, saves "v3", and sends mode 6 with the new value. It then clears
     * the current wallpaper through WallpaperManager.clear(), which returns the device to the
     * system default wallpaper. An IOException from that call is ignored, and a Snackbar is shown
     * either way. It does not change the dependent switches; its callers do that.
     */
    void setLightEngine(boolean enable){
        lightEngine = enable;
        if (enable){
            engineText.setText("轻量引擎");
        }
        else{
            engineText.setText("标准引擎");
        }

        SharedPreferences.Editor editor = getSharedPreferences("yyc",Context.MODE_PRIVATE).edit();
        editor.putBoolean("v3", enable);
        editor.apply();

        Intent intent = new Intent();
        intent.putExtra("mode",6);
        intent.putExtra("v3", enable);
        intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
        WallpaperLauncher.startWithPrompt(SetActivity.this, intent);

        try {
            WallpaperManager.getInstance(this).clear();
        }
        catch (IOException ignored){}

        Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), getString(R.string.engine_restart_tips), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(0xFF2196F3);
        snackbar.show();
    }

    /**
     * Any exception from changing the window is caught and printed, so onCreate continues with the
     * default status bar.
     */
    public void applyStatusBarColor(int color) {

        try {
            final Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(color);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Returns true when either of the two activity class names resolves in package
     * com.android.thememanager. onCreate uses this result to enable or disable the lock row.
     */
    public boolean isVideoThemeInstalled(){
        Intent intent = new Intent();
        intent.setClassName("com.android.thememanager","com.android.thememanager.activity.VideoDetailActivity");
        Intent intent2 = new Intent();
        intent2.setClassName("com.android.thememanager","com.android.thememanager.detail.video.view.activity.VideoDetailActivity");
        return getPackageManager().resolveActivity(intent,0) != null || getPackageManager().resolveActivity(intent2,0) != null;
    }

    /**
     * The install button copies the bundled APK asset to myapp.cachePath and starts installation
     * only when the copy reports success. The file path is built by appending the name to
     * cachePath without a separator, so cachePath must already end with one.
     */
    public void showInstallLockDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.install_lock_message));
        dialog.setTitle(getString(R.string.install_lock_title));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ApkUpdater u = new ApkUpdater();
                if(u.copyAssetToFile(SetActivity.this, "yyc.xk.miuilockseter.apk", myapp.cachePath, "yyc.xk.miuilockseter.apk"))
                    u.installApk(new File(myapp.cachePath + "yyc.xk.miuilockseter.apk"), SetActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * getPackageInfo throws when the package is absent. The exception is printed and false is
     * returned, so every check on a missing package also writes a stack trace to the log.
     */
    public boolean isPackageInstalled(String pkg) {
        try{
            return getPackageManager().getPackageInfo(pkg,0) != null;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
