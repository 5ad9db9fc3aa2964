/*
 * Shows two donation images fetched from fixed URLs. When AdManager.adSwitchEnabled is set, it
 * also shows a switch whose state is stored under the boolean "isad" in the "yyc" preferences.
 * Each image is loaded by loadImage on its own thread and handed to the UI thread with a short
 * fade-in. Page begin and end events go to TalkingDataSDK from onResume and onPause, and the
 * status and action bars share one blue colour.
 */
package yyc.xk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.InputStream;
import java.net.URL;

import ad.mediation.AdManager;
import ad.mediation.R;

@SuppressWarnings("all")
public class DonationActivity extends AppCompatActivity {

    ImageView wechatImage;
    ImageView alipayImage;
    LinearLayout adContainer;
    Switch adSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.don);
        applyStatusBarColor(0xff2196f3);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff2196f3));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wechatImage = (ImageView) findViewById(R.id.img0);
        alipayImage = (ImageView) findViewById(R.id.img1);
        adContainer = (LinearLayout) findViewById(R.id.adChoose);
        adSwitch = (Switch)findViewById(R.id.adSwitch);
        // The flag only controls visibility; the stored preference keeps its value while the
        // container is hidden.
        if (AdManager.adSwitchEnabled) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // With nothing stored yet, the switch starts checked because the default is true.
        adSwitch.setChecked(getSharedPreferences("yyc", MODE_PRIVATE).getBoolean("isad", true));
        adSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // apply() writes asynchronously, so a read straight after may still see the old
                // value in memory-backed form only.
                getSharedPreferences("yyc", MODE_PRIVATE).edit().putBoolean("isad", b).apply();
            }
        });
        // The two downloads run in parallel and may finish in either order.
        loadImage(wechatImage, "http://images.example/fff/\u8d5e\u8d4f\u5fae\u4fe1.webp");
        loadImage(alipayImage, "http://images.example/fff/\u8d5e\u8d4f\u652f\u4ed8\u5b9d.webp");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageBegin in onResume, so each visible period is reported as one page view.
        TalkingDataSDK.onPageEnd(this,"DonationActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataSDK.onPageBegin(this,"DonationActivity");
    }

    /**
     * Network I/O runs on a new thread because it is not allowed on the main thread; only the view
     * update is posted back.
     */
    public void loadImage(final ImageView imageView, final String url){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap=null;
                try{
                    InputStream stream=new URL(url).openStream();
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4, so a 400×400 image takes about
                    // 320 KB instead of 640 KB, at the cost of the alpha channel.
                    options.inPreferredConfig= Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();

                    // Skips posting when the activity was destroyed during the download;
                    // isDestroyed needs API 17.
                    if(!DonationActivity.this.isDestroyed()){
                        // The inner Runnable needs a final copy of the local variable.
                        final Bitmap bitmap1=bitmap;
                        DonationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap1);
                                    Animation animation = new AlphaAnimation(0,1);
                                    animation.setInterpolator(new AccelerateInterpolator());
                                    // 100 ms fade from fully transparent to opaque.
                                    animation.setDuration(100);
                                    imageView.startAnimation(animation);
                                }
                            }
                        });
                    }

                }catch(Exception e){

                }
            }
        });
        thread.start();
    }

    public void applyStatusBarColor(int color){
        try{
            Window window=getWindow();
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
            // On API levels below 21, the missing method is caught and logged.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
