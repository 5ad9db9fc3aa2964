/*
 * Offers two actions for a media item whose path and name arrive as the "path" and "name" extras:
 * download it or play it in VideoActivity. For a download, getNetworkType decides what happens. On
 * Wi-Fi it starts at once, with no connected network or an unrecognised type it only shows a
 * snackbar, and on mobile data it asks for confirmation first. The activity finishes after a
 * started download or a cast, and also when ActivityCallbackHelper reports the screen turning off.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.R;
import ad.mediation.VideoDownloader;

@SuppressWarnings("all")
public class ChooseActivity extends AppCompatActivity {

    /**
     * Raw path from the intent; it is used directly as the download source and passed through
     * encodeUrl before playback.
     */
    String filePath;
    /**
     * If the "name" extra is missing, the concatenation still works and gives "null.mp4".
     */
    String fileName;
    /**
     * Static and only read here. When it is null the download still starts, but no confirmation
     * snackbar is shown.
     */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        fileName = intent.getStringExtra("name");

        // Window features must be requested before setContentView, or the call throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_alert_dialog);

        ListView listView = (ListView) findViewById(R.id.opt_list_view);
        // The order fixes the positions the click listener tests: index 0 is download and index 1
        // is cast.
        String[] array=new String[2];
        array[0]=getString(R.string.startDown);
        array[1]=getString(R.string.startCast);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,array);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position==0){
                    if(getNetworkType(ChooseActivity.this)==2){
                        // A type of 2 (Wi-Fi) downloads without asking; the saved name is the base
                        // name plus ".mp4", so "clip" becomes "clip.mp4".
                        new VideoDownloader().startFastDownload(filePath,fileName + ".mp4");
                        if(currentActivity!=null){
                            // The snackbar goes on currentActivity's window rather than this one,
                            // because finish() follows and this window is about to close.
                            Snackbar snackbar=Snackbar.make(currentActivity.getWindow().getDecorView(),getString(R.string.string4),Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(0xff2196f3);
                            snackbar.show();
                        }
                        finish();
                    }else{
                        // The network type is queried a second time here. A result of 0 covers
                        // both a missing connection and a connected type that is neither Wi-Fi nor
                        // mobile.
                        if(getNetworkType(ChooseActivity.this)==0){
                            Snackbar snackbar=Snackbar.make(MainActivity.decorView,getString(R.string.string6),Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(0xff2196f3);
                            snackbar.show();
                        }else{
                            // Only type 1 (mobile) reaches this dialog. Its positive button
                            // repeats the Wi-Fi path, while cancel just dismisses it and leaves
                            // the chooser open.
                            AlertDialog.Builder builder=new AlertDialog.Builder(ChooseActivity.this);
                            builder.setTitle(getString(R.string.string7));
                            builder.setMessage(getString(R.string.string8));
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new VideoDownloader().startFastDownload(filePath,fileName + ".mp4");
                                    if(currentActivity!=null){
                                        Snackbar snackbar=Snackbar.make(currentActivity.getWindow().getDecorView(),getString(R.string.string4),Snackbar.LENGTH_SHORT);
                                        snackbar.getView().setBackgroundColor(0xff2196f3);
                                        snackbar.show();
                                    }
                                    finish();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                }

                if(position==1){
                    Intent intent = new Intent();
                    intent.setClass(ChooseActivity.this, VideoActivity.class);
                    // The receiving screen reads the encoded form from the "url" extra.
                    intent.putExtra("url", new VideoDownloader().encodeUrl(filePath));
                    startActivity(intent);
                    finish();
                }
            }
        });

        // A screen-off event closes the chooser; the screen-on and user-present events are
        // ignored.
        new ActivityCallbackHelper(this).start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onScreenOff() {
                finish();
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onUserPresent() {

            }
        });

    }

    // 2 = Wi-Fi, 1 = mobile, 0 = not connected or other
    public int getNetworkType(Context context){
        // Stays 0 unless a connected network's type name matches, so 0 means not connected or some
        // other type.
        int netType=0;
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        // No active network returns 0 immediately.
        if(networkInfo==null){
            return netType;
        }
        if(networkInfo!=null && networkInfo.isConnected()){
            String tp=networkInfo.getTypeName();
            // The match ignores case, so a type name of "wifi" or "WIFI" both give 2, and "MOBILE"
            // gives 1.
            if(tp.equalsIgnoreCase("WIFI")){
                netType=2;
            }else if(tp.equalsIgnoreCase("MOBILE")){
                netType=1;
            }
        }

        return netType;
    }

}
