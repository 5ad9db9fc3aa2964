/*
 * Asks whether to keep videos in external or app-specific storage, stores the choice in
 * SharedPreferences and, on API 23 and above, requests the read and write storage permissions when
 * external is chosen. Every path then reaches startAppFlow. startAppFlow calls
 * configureStoragePaths, which sets myapp.videoPath and myapp.cachePath (the folders
 * PlayListAddActivity scans and caches into) and creates them. It then configures and starts the
 * analytics SDK and, if a network is connected, waits for AdManager initialisation before it opens
 * MainActivity; without a network it opens MainActivity at once.
 */
package yyc.xk.activity;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TalkingDataSDK;
import com.tendcloud.tenddata.TalkingDataSDKConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ad.mediation.R;
import ad.mediation.AdManager;
import ad.mediation.myapp;

public class StorageChooseActivity extends Activity {

    RelativeLayout internalOption;
    RelativeLayout externalOption;
    ImageView internalCheck;
    ImageView externalCheck;
    TextView cancelButton;
    TextView confirmButton;
    /**
     * Defaults to internal, so pressing confirm without tapping an option stores false.
     */
    boolean useExternalStorage=false;

    /**
     * An empty results array also yields true, since there is no denial in it.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for the permissions not yet granted; when both are already held it goes on at
     * once. Request code 1024 is what onRequestPermissionsResult tests.
     */
    @TargetApi(23)
    private void requestStoragePermissions() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            startAppFlow();
        } else {
            String[] permission = new String[permissions.size()];
            permissions.toArray(permission);
            requestPermissions(permission, 1024);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // White status bar with dark icons; any Exception thrown here is logged and the layout
            // still loads.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_storage_choose);

        internalOption=(RelativeLayout)findViewById(R.id.internal_storage_option);
        externalOption=(RelativeLayout)findViewById(R.id.external_storage_option);
        internalCheck=(ImageView)findViewById(R.id.internal_storage_check);
        externalCheck=(ImageView)findViewById(R.id.external_storage_check);
        cancelButton=(TextView)findViewById(R.id.storage_choose_cancel);
        confirmButton=(TextView)findViewById(R.id.storage_choose_confirm);

        internalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useExternalStorage=false;
                internalCheck.setVisibility(View.VISIBLE);
                externalCheck.setVisibility(View.INVISIBLE);
            }
        });

        externalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useExternalStorage=true;
                internalCheck.setVisibility(View.INVISIBLE);
                externalCheck.setVisibility(View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is stored before any permission request, because
                // configureStoragePaths reads it from preferences rather than from the field.
                getSharedPreferences("隐私协议250427",MODE_PRIVATE).edit().putBoolean("外置存储",useExternalStorage).apply();

                if(Build.VERSION.SDK_INT>=23&&useExternalStorage)
                {
                    requestStoragePermissions();
                }else{
                    startAppFlow();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // In both branches the flow continues; configureStoragePaths checks the grants again and
        // falls back to app-specific folders when they are missing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allPermissionsGranted(grantResults))
        {
            startAppFlow();
        }else{
            startAppFlow();
        }
    }


    // 根据用户的选择设置存储路径
    public void configureStoragePaths()
    {
        boolean useExternalStorage=getSharedPreferences("隐私协议250427",MODE_PRIVATE).getBoolean("外置存储",false);
        if(useExternalStorage)
        {
            myapp.videoPath=   Environment.getExternalStorageDirectory() +"/星空视频壁纸/";
            myapp.cachePath=   Environment.getExternalStorageDirectory() +"/星空视频壁纸/cache/";

            // Below API 23 the permissions are granted at install, so the external paths set above
            // stay in place.
            if(Build.VERSION.SDK_INT>=23)
            {
                if(checkSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {     //如果获得了权限
                    if(Build.VERSION.SDK_INT>=29)
                    {
                        // On API 29 and above, without legacy storage, videos go under Movies and
                        // the cache goes to the app's own external files folder.
                        if(!Environment.isExternalStorageLegacy())   //android Q以上且启用了分区存储
                        {
                            //直接放在Movies目录下
                            myapp.videoPath=   Environment.getExternalStorageDirectory() +"/Movies/星空视频壁纸/";
                            myapp.cachePath=   this.getExternalFilesDir(null) +"/video/cache/";
                        }
                    }
                }else{
                    // Without the permissions, both paths move to the app's own folder and the
                    // stored choice is reset to false, so later starts use internal storage; the
                    // toast tells the user.
                    myapp.videoPath=   this.getExternalFilesDir(null) +"/video/";
                    myapp.cachePath=   this.getExternalFilesDir(null)+"/video/cache/";
                    getSharedPreferences("隐私协议250427",MODE_PRIVATE).edit().putBoolean("外置存储",false).apply();
                    Toast.makeText(this,"获取存储权限失败，已将壁纸下载位置改为内置存储",Toast.LENGTH_SHORT).show();
                }
            }

        }else{
            myapp.videoPath= this.getExternalFilesDir(null)+"/video/";
            myapp.cachePath=  this.getExternalFilesDir(null)+"/video/cache/";
        }
        // mkdirs also creates missing parents. The video folder is made as well: under scoped
        // storage it is not the parent of the cache (Movies/星空视频壁纸/).
        File dir=new File(myapp.cachePath);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        // Created even when it already exists; mkdirs then just returns false.
        new File(myapp.videoPath).mkdirs();
    }

    public void startAppFlow()
    {
        configureStoragePaths();

        // Device identifiers, MAC, app list and location collection are turned off before the SDK
        // is initialised.
        TalkingDataSDKConfig config =new TalkingDataSDKConfig();
        config.setIMEIAndMEIDEnabled(false).setMACEnabled(false).setAppListEnabled(false).setLocationEnabled(false);
        TalkingDataSDK.setConfig(config);
        TalkingDataSDK.initSDK(this,"YOUR_TALKINGDATA_APP_ID", myapp.qd,"");
        TalkingDataSDK.setReportUncaughtExceptions(false);

        TalkingDataSDK.startA(this);

        int state=getNetworkType(this);
        // A result of 0 means no connected network, so ad initialisation is skipped.
        if(state!=0)
            AdManager.init(this, new AdManager.InitCallback() {
                @Override
                public void onInitDone() {
                    // The switch to MainActivity is posted to the UI thread, whichever thread runs
                    // the init callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent();
                            intent.setClass(StorageChooseActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                        }
                    });
                }
            });
        else{
            Intent intent=new Intent();
            intent.setClass(StorageChooseActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Returns 2 for a connected Wi-Fi network, 1 for mobile and 0 otherwise, including no network
     * or a connected network of another type.
     */
    public int getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                return 2;
            }
            if (typeName.equalsIgnoreCase("MOBILE")) {
                return 1;
            }
        }
        return 0;
    }
}
