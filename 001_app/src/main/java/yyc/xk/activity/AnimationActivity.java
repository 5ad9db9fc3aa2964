/*
 * Settings screen for a zoom animation's duration and initial scale, both held as ints in the
 * "yyc" preferences. onCreate calls loadSettings and then refreshViews to copy the stored values
 * into the fields, labels and seek bars, and only afterwards attaches the listeners. While a bar
 * is dragged, its listener recomputes the field and label. On release the value is saved and sent
 * with mode 9 to the yyc.xk.core component through WallpaperLauncher.startWithPrompt. A reset
 * button restores 125% and 1000 ms the same way, and a row opens BezierActivity.
 */
package yyc.xk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tendcloud.tenddata.TalkingDataSDK;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;

/**
 * 动画设置页面：缩放时长、初始缩放比例、重置
 */
public class AnimationActivity extends AppCompatActivity {
    TextView resetButton;
    SeekBar scaleSeekBar;
    TextView scalePercentText;
    LinearLayout bezierLayout;
    SeekBar durationSeekBar;
    TextView durationText;

    /**
     * Scale in percent; the bar's progress is offset by 100, so the default 125 sits at progress
     * 25.
     */
    int initialScale=125;
    /**
     * Duration in milliseconds, mapped from progress as (progress+30)*10, so the default 1000 sits
     * at progress 70.
     */
    int duration=1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animation_setting_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //设置顶部栏颜色
        setStatusBarColor(0xff2196f3);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(0xff2196f3));

        //控件创建
        durationText = findViewById(R.id.duration_text_view);
        scalePercentText = findViewById(R.id.scale_progress_text_view);
        durationSeekBar = findViewById(R.id.start_duration_seekbar);
        scaleSeekBar = findViewById(R.id.start_scale_seekbar);
        resetButton = findViewById(R.id.reset_button);
        bezierLayout = findViewById(R.id.bezier_layout);

        //加载设置
        loadSettings();

        //刷新控件
        refreshViews();

        //设置监听
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 300 ms and each step adds 10 ms; for example, progress 70 gives
                // (70+30)*10 = 1000 ms.
                duration = (progress+30)*10;
                durationText.setText(duration+"ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving and sending happen only when the finger lifts, not on every progress
                // change, so one drag produces one intent.
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                settings.edit().putInt("缩放时长",duration).apply();
                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放时长",duration);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(AnimationActivity.this,intent);
            }
        });

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                initialScale = progress+100;
                scalePercentText.setText(initialScale+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                // Unlike the duration bar, a scale change also sets the "需要重新渲染" flag along with
                // the value.
                settings.edit().putInt("初始缩放",initialScale).putBoolean("需要重新渲染",true).apply();
                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("初始缩放",initialScale);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(AnimationActivity.this,intent);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are set before refreshViews so the bars move to the defaults; the
                // setProgress calls there re-enter the listeners, which recompute the same 1000
                // and 125 from the progress.
                duration = 1000;
                initialScale = 125;
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                // Both ints are written in one edit, without touching the "需要重新渲染" flag.
                settings.edit().putInt("缩放时长",duration).putInt("初始缩放",initialScale).apply();
                refreshViews();
                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放时长",duration);
                intent.putExtra("初始缩放",initialScale);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(AnimationActivity.this,intent);
            }
        });


        //缩放曲线设置
        bezierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AnimationActivity.this,BezierActivity.class);
                startActivity(intent);
            }
        });



        //亮屏灭屏的活动
        ActivityCallbackHelper helper = new ActivityCallbackHelper(this);
        helper.start(new ActivityCallbackHelper.Callback(){
            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // The activity closes whenever the helper reports the screen turning off; the
                // other two events do nothing.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate simply closes this screen.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //TalkingData
        TalkingDataSDK.onPageEnd(this, "AnimationActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //TalkingData
        TalkingDataSDK.onPageBegin(this,"AnimationActivity");
    }


    //加载设置
    public void loadSettings(){
        SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
        // Defaults 1000 and 125 apply when a key has never been saved.
        duration = settings.getInt("缩放时长",1000);
        initialScale = settings.getInt("初始缩放",125);
    }

    //刷新控件状态
    public void refreshViews(){
        SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);

        durationText.setText(duration+"ms");
        scalePercentText.setText(initialScale+"%");

        // Inverse of the listener mappings: 1000 ms becomes progress 70 and 125% becomes progress
        // 25.
        durationSeekBar.setProgress(duration/10-30);
        scaleSeekBar.setProgress(initialScale-100);
    }

    //设置状态栏颜色
    public void setStatusBarColor(int color){
        // Any exception from the window calls is printed and ignored, so the screen still opens.
        try{
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
