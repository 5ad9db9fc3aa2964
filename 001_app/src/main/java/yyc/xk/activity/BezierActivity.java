/*
 * Editor for the four control values of a scaling curve, stored as ints in the "yyc" preferences
 * and drawn live on a LeafLineChart. onCreate loads the values, shows them in labels and seek
 * bars, attaches listeners, then builds the axes and the first curve. Every progress change
 * rebuilds the whole curve through buildCurveLine with the fixed first pair (99,100) and redraws
 * it. Releasing a bar saves that one value and sends it with mode 9 to the yyc.xk.core component
 * via WallpaperLauncher.startWithPrompt. Menu item id 1 runs resetCurve, which restores the
 * defaults, saves, redraws and sends all four values together.
 */
package yyc.xk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beiing.leafchart.LeafLineChart;
import com.beiing.leafchart.bean.Axis;
import com.beiing.leafchart.bean.AxisValue;
import com.beiing.leafchart.bean.Line;
import com.beiing.leafchart.bean.PointValue;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.ArrayList;
import java.util.List;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.CurveCalculator;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;

public class BezierActivity extends AppCompatActivity {
    SeekBar x1SeekBar;
    SeekBar y1SeekBar;
    SeekBar x2SeekBar;
    SeekBar y2SeekBar;

    TextView x1Label;
    TextView y1Label;
    TextView x2Label;
    TextView y2Label;

    /**
     * Assigned only near the end of onCreate; the progress listeners use it, so no listener may
     * fire before that assignment.
     */
    LeafLineChart chart;

    /**
     * Defaults 24, 18, 30 and 100; the same numbers appear in the preference reads and in
     * resetCurve, so a change must be made in all three places.
     */
    int x1 = 24;
    int y1 = 18;
    int x2 = 30;
    int y2 = 100;

    /**
     * 根据曲线参数生成100个采样点的图表曲线
     * @return 用于图表显示的曲线
     */
    private Line buildCurveLine(int x0,int y0,int x1,int y1,int x,int y){
        // Every caller in this class passes (99,100) as the first pair, matching the last sample
        // index and the full height.
        CurveCalculator cal = new CurveCalculator(x0, y0, x1, y1, x, y);
        List<PointValue> values = new ArrayList<>();
        int ny=100;
        // Samples nx = 0..99, one hundred points, the same upper index as the 99 that callers
        // pass.
        for(int nx=0;nx<ny;nx++){
            PointValue value = new PointValue();
            // Horizontal position is normalised to 0..1: nx 0 gives 0, and nx 99 gives 99/99 = 1.
            value.setX(nx/(ny-1.f));
            float computedY = cal.yForX(nx);
            value.setLabel(String.valueOf(computedY));
            // The computed value is divided by 100 for plotting, so 100 plots at 1.0 and 50 at
            // 0.5; the raw value goes into the label, which stays hidden.
            value.setY(computedY/100);
            values.add(value);
        }

        Line line = new Line(values);
        //线条颜色
        line.setLineColor(Color.parseColor("#33B5E5"));
        //点标签和点的颜色与大小
        line.setPointColor(0xffffff00);

        // A smoothed line with zero-radius points makes the 100 samples read as one continuous
        // curve.
        line.setCubic(true);//将直线变为曲线
        line.setPointRadius(0);//点的大小

        //为false时，点标签不显示
        line.setHasLabels(false);

        // The area under the curve is filled with the same blue used for the bars.
        line.setFill(true);
        line.setFillColor(0xff2196f3);
        return line;
    }

    /**
     * Eleven labels from 0% to 100% in steps of 10, used for the vertical axis.
     */
    private List<AxisValue> buildPercentLabels(){
        List<AxisValue> axisValues = new ArrayList<>();
        for(int i=0;i<11;i++){
            AxisValue value = new AxisValue();
            value.setLabel(String.valueOf(i*10)+"%");
            axisValues.add(value);
        }

        return axisValues;
    }

    /**
     * Ten labels from 1S to 10S, used for the horizontal axis.
     */
    private List<AxisValue> buildSecondLabels(){
        List<AxisValue> axisValues = new ArrayList<>();
        for(int i=1;i<=10;i++){
            AxisValue value = new AxisValue();
            value.setLabel(i*1+"S");
            axisValues.add(value);
        }

        return axisValues;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bezier_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //设置顶部栏颜色
        setStatusBarColor(0xff2196f3);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(0xff2196f3));

        //初始化几个控制点
        SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
        // These keys hold the values saved on release; the fallbacks match the field initialisers.
        x1 = settings.getInt("缩放曲线X1",24);
        y1 = settings.getInt("缩放曲线Y1",18);
        x2 = settings.getInt("缩放曲线X2",30);
        y2 = settings.getInt("缩放曲线Y2",100);

        //创建控件
        x1SeekBar = findViewById(R.id.bezier_x1);
        y1SeekBar = findViewById(R.id.bezier_y1);
        x2SeekBar = findViewById(R.id.bezier_x2);
        y2SeekBar = findViewById(R.id.bezier_y2);

        x1Label = findViewById(R.id.bezier_x1_text_view);
        y1Label = findViewById(R.id.bezier_y1_text_view);
        x2Label = findViewById(R.id.bezier_x2_text_view);
        y2Label = findViewById(R.id.bezier_y2_text_view);

        x1Label.setText("X1："+x1);
        y1Label.setText("Y1："+y1);
        x2Label.setText("X2："+x2);
        y2Label.setText("Y2："+y2);

        // Progress is set before any listener is attached; chart is still null at this point, so a
        // listener firing here would fail on the redraw.
        x1SeekBar.setProgress(x1);
        y1SeekBar.setProgress(y1);
        x2SeekBar.setProgress(x2);
        y2SeekBar.setProgress(y2);

        x1SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each of the four listeners follows this pattern: update its field and label,
                // then rebuild the line from all four current fields so the other three values
                // stay in effect.
                x1 = progress;
                x1Label.setText("X1："+x1);

                List<Line> lines = new ArrayList<>();
                lines.add(buildCurveLine(99,100,x1,y1,x2,y2));

                chart.setChartData(lines);
                chart.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                // Saved under "缩放曲线X1" but sent under the shorter "缩放X1" extra; the other three
                // bars use the same pairing.
                settings.edit().putInt("缩放曲线X1",x1).apply();

                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放X1",x1);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(BezierActivity.this,intent);
            }
        });

        y1SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                y1 = progress;
                y1Label.setText("Y1："+y1);

                List<Line> lines = new ArrayList<>();
                lines.add(buildCurveLine(99,100,x1,y1,x2,y2));

                chart.setChartData(lines);
                chart.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                settings.edit().putInt("缩放曲线Y1",y1).apply();

                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放Y1",y1);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(BezierActivity.this,intent);
            }
        });

        x2SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                x2 = progress;
                x2Label.setText("X2："+x2);

                List<Line> lines = new ArrayList<>();
                lines.add(buildCurveLine(99,100,x1,y1,x2,y2));

                chart.setChartData(lines);
                chart.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                settings.edit().putInt("缩放曲线X2",x2).apply();

                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放X2",x2);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(BezierActivity.this,intent);
            }
        });

        y2SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                y2 = progress;
                y2Label.setText("Y2："+y2);

                List<Line> lines = new ArrayList<>();
                lines.add(buildCurveLine(99,100,x1,y1,x2,y2));

                chart.setChartData(lines);
                chart.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
                settings.edit().putInt("缩放曲线Y2",y2).apply();

                Intent intent = new Intent();
                intent.putExtra("mode",9);
                intent.putExtra("缩放Y2",y2);
                intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
                WallpaperLauncher.startWithPrompt(BezierActivity.this,intent);

            }
        });


        // From here on, the progress listeners can redraw.
        chart = findViewById(R.id.bezier_chart);

        // X gets the seconds labels and Y the percent labels; only Y has its text explicitly
        // turned on.
        Axis axisX = new Axis(buildSecondLabels());

        axisX.setAxisColor(Color.parseColor("#33B5E5")).setTextColor(Color.DKGRAY)
                .setHasLines(true);

        Axis axisY = new Axis(buildPercentLabels());

        axisY.setAxisColor(Color.parseColor("#33B5E5")).setTextColor(Color.DKGRAY)
                .setHasLines(true).setShowText(true);

        //设置坐标系
        chart.setAxisX(axisX);
        chart.setAxisY(axisY);

        List<Line> lines = new ArrayList<>();
        // First drawing with the loaded values, because the earlier setProgress calls ran before
        // any listener existed.
        lines.add(buildCurveLine(99,100,x1,y1,x2,y2));

        chart.setChartData(lines);
        chart.show();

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
                // The editor closes whenever the helper reports the screen turning off; the other
                // two events do nothing.
                finish();
            }
        });
    }

    //创建Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0, item id 1, order 2; id 1 is what onOptionsItemSelected matches to run
        // resetCurve.
        menu.add(0,1,2,getString(R.string.reset_curve)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }else if(id==1){
            resetCurve();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //TalkingData
        TalkingDataSDK.onPageEnd(this, "BezierActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //TalkingData
        TalkingDataSDK.onPageBegin(this,"BezierActivity");
    }

    //设置状态栏颜色
    public void setStatusBarColor(int color){
        try{
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //恢复默认的贝塞尔曲线
    public void resetCurve(){
        // Fields are set first because the setProgress calls below re-enter the listeners, which
        // copy progress back into the fields and redraw; with the fields already at the defaults,
        // both sides agree.
        x1 = 24;
        y1 = 18;
        x2 = 30;
        y2 = 100;

        //重置控件
        x1SeekBar.setProgress(x1);
        y1SeekBar.setProgress(y1);
        x2SeekBar.setProgress(x2);
        y2SeekBar.setProgress(y2);

        //保存设置
        SharedPreferences settings = getSharedPreferences("yyc", Context.MODE_PRIVATE);
        // All four keys go in one edit, so they are applied together.
        settings.edit().putInt("缩放曲线X1",x1).putInt("缩放曲线Y1",y1)
                .putInt("缩放曲线X2",x2).putInt("缩放曲线Y2",y2).apply();

        //重置图表
        List<Line> lines = new ArrayList<>();
        // This explicit redraw covers the case where every bar already held its default, since
        // setProgress with an unchanged value does not call onProgressChanged.
        lines.add(buildCurveLine(99,100,x1,y1,x2,y2));
        chart.setChartData(lines);
        chart.show();

        //通知桌面重新绘制
        Intent intent = new Intent();
        // Unlike the release handlers, this sends all four values in one intent with plain
        // startActivity, and any exception it throws is caught and dropped.
        intent.putExtra("mode",9);
        intent.putExtra("缩放X1",x1);
        intent.putExtra("缩放Y1",y1);
        intent.putExtra("缩放X2",x2);
        intent.putExtra("缩放Y2",y2);
        intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting"));
        try{
            startActivity(intent);
        }catch (Exception e){

        }
    }

}
