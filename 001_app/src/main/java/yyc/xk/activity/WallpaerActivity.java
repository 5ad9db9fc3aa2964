/*
 * Shows a preview of one wallpaper taken from the shared list myapp.l at the index passed as
 * "pos". Its video plays on a TextureView, from the downloaded .mp4 when it exists and otherwise
 * through myapp.proxy, while Glide loads the thumbnail as a cover and as a blurred background. The
 * buttons download, pause, apply, delete, add to the playlist, open fullscreen or step to a
 * neighbouring item. Download state lives in the item's DownloadData; local "xk.downloader"
 * broadcasts whose "vpath" equals the item URL update it, and every change is written back into
 * myapp.l. The player is created when the surface appears or on resume after a pause, and it is
 * released on pause, destroy, error or a switch of item.
 */
package yyc.xk.activity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.File;
import java.io.IOException;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.DownloadData;
import ad.mediation.DownloadItem;
import ad.mediation.VideoDownloader;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;

import lunar.StorageUtil;

public class WallpaerActivity extends AppCompatActivity {
    MediaPlayer mediaPlayer;
    TextureView videoTexture;
    /**
     * Set by the WallpaperLauncher listener once the engine launch finishes; onStop then closes
     * this screen. onPause also reads it and skips showing the loading layer.
     */
    boolean finishOnStop=false;
    /**
     * Raised after the engine launch starts from the download button. The next onResume clears it
     * and runs the wallpaper permission check.
     */
    boolean resumeFromSettings=false;
    /**
     * Raised by every onPause. onResume rebuilds the player only when this is set and the surface
     * is available.
     */
    boolean wasPaused=false;
    /**
     * Makes onWindowFocusChanged size the layout only on the first focus gain. View sizes are not
     * known until then.
     */
    boolean firstFocus=false;
    /**
     * Bottom navigation bar inset, in pixels, captured by the insets listener. It is consumed once
     * by onWindowFocusChanged.
     */
    int navBarHeight=0;
    ImageView fullscreenButton;
    ImageView blurBackground;
    RelativeLayout loadingLayer;
    CardView previewCard;
    ImageView coverImage;
    TextView errorText;
    /**
     * Index of wallpaperItem in myapp.l. Prev and next change it, and every write-back of download
     * state uses it.
     */
    int position;
    TextView titleText;
    TextView speedText;
    ImageView downloadButton;
    ImageView deleteButton;
    ImageView playlistButton;
    ImageView nextButton;
    ImageView prevButton;
    /**
     * Download state of the current item. Its title string alone picks which labels and icons are
     * shown and which branch the download button takes.
     */
    DownloadData downloadInfo;
    DiskCacheStrategy cacheStrategy;
    RelativeLayout rootLayout;
    /**
     * Time of the last switch, in milliseconds. Prev and next ignore taps that come within 500 ms
     * of it.
     */
    long lastSwitchTime=0;
    DownloadItem wallpaperItem;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy. It listens for progress of
     * the item currently shown.
     */
    BroadcastReceiver downloadReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lastSwitchTime starts at the opening time. For example, a next tap 300 ms after the
        // screen opens is ignored.
        firstFocus=true;
        wasPaused=false;
        finishOnStop=false;
        lastSwitchTime=System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        Window window=getWindow();
        // Draws edge to edge behind transparent bars. The insets listener and onWindowFocusChanged
        // then keep the preview card clear of both bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        setContentView(2131427377);

        blurBackground=findViewById(2131231215);
        coverImage=findViewById(2131231218);
        previewCard=findViewById(2131231212);
        videoTexture=findViewById(2131231216);
        loadingLayer=findViewById(2131231217);
        titleText=findViewById(2131231213);
        speedText=findViewById(2131231219);
        downloadButton=findViewById(2131231208);
        deleteButton=findViewById(2131231211);
        playlistButton=findViewById(2131231210);
        prevButton=findViewById(2131231206);
        nextButton=findViewById(2131231207);
        errorText=findViewById(2131231235);
        fullscreenButton=findViewById(2131231209);
        insetsView=findViewById(2131231220);

        rootLayout=findViewById(2131231214);

        // The default of -1 means "no index". A missing list, or an index outside 0..size-1,
        // closes the screen before any view is wired.
        position=getIntent().getIntExtra("pos", -1);
        if (myapp.l == null || position < 0 || position >= myapp.l.size()) {
            finish();
            return;
        }

        // downloadInfo refers to the same DownloadData object the item holds. Changes to its
        // title, such as the one the error dialog makes, therefore also reach the item in the
        // list.
        wallpaperItem = myapp.l.get(position);
        downloadInfo = wallpaperItem.downloadData;
        titleText.setText(wallpaperItem.fileName);
        // Line breaks in the item title are shown as spaces, so the text stays on one line.
        speedText.setText(wallpaperItem.title.replace("\n", " "));

        // 检查文件是否存在
        File videoFile = new File(myapp.videoPath + wallpaperItem.fileName + ".mp4");
        // A finished download is the .mp4 in myapp.videoPath named after fileName. When it is
        // absent, updateDownloadUi shows any download already running or failed for this item.
        if (videoFile.exists()) {
            deleteButton.setImageResource(2131165306);
            playlistButton.setImageResource(2131165356);
            downloadButton.setImageResource(2131165317);
        } else {
            // 未下载状态
            deleteButton.setImageResource(2131165355);
            playlistButton.setImageResource(2131165355);
            downloadButton.setImageResource(2131165386);
            updateDownloadUi();
        }

        // Records in the "yyc" preferences that fullscreen preview was chosen. It then opens
        // FullWallpaperActivity at the same index with no transition animation and closes this
        // screen.
        fullscreenButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                SharedPreferences sp = WallpaerActivity.this.getSharedPreferences("yyc", Context.MODE_PRIVATE);
                sp.edit().putBoolean("是否全屏预览", true).apply();
                Intent intent=new Intent();
                intent.setClass(WallpaerActivity.this, FullWallpaperActivity.class);
                intent.putExtra("pos", position);
                WallpaerActivity.this.startActivity(intent);
                overridePendingTransition(0, 0);
                WallpaerActivity.this.finish();
            }
        });

        // Only acts when the video file exists, and asks for confirmation first. A tap on a
        // missing file does nothing.
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                final String path=myapp.videoPath + wallpaperItem.fileName + ".mp4";
                File file=new File(path);
                if(file.exists()){
                    AlertDialog.Builder b=new AlertDialog.Builder(WallpaerActivity.this);
                    b.setMessage("确定要删除吗？");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface p1, int p2){
                            // Deletes the video and its side file in myapp.cachePath, named after
                            // the video file plus ".xki". For example, fileName "abc" gives
                            // "abc.mp4.xki". The side file is removed only if the video delete
                            // succeeds.
                            File f1=new File(path);
                            File f2=new File(myapp.cachePath +f1.getName() + ".xki");
                            if (f1.delete()){
                                f2.delete();
                                // Sends two broadcasts that share one "刷新" bundle. The first
                                // carries "刷新" as vpath; the second carries "delete:" plus the
                                // file name, for example "delete:abc". Neither matches this
                                // screen's own receiver, because that compares vpath with the item
                                // URL.
                                Intent i = new Intent();
                                i.setAction("xk.downloader");
                                i.putExtra("vpath", "刷新");
                                DownloadData dlData = new DownloadData("刷新", "0", "0");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("downloadData", dlData);
                                i.putExtras(bundle);
                                LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(i);
                                Intent ii = new Intent();
                                ii.setAction("xk.downloader");
                                ii.putExtra("vpath", "delete:" + wallpaperItem.fileName);
                                ii.putExtras(bundle);
                                LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(ii);
                                // Marks the item as not downloaded in the shared list, then
                                // closes, since this screen's buttons assume the file exists.
                                wallpaperItem.downloadData.title = "无下载";
                                myapp.l.set(position, wallpaperItem);
                                WallpaerActivity.this.finish();
                            }else{
                                // A failed delete offers the system page for all-files access for
                                // package yyc.xk, started with request code 666.
                                AlertDialog.Builder b = new AlertDialog.Builder(WallpaerActivity.this);
                                b.setTitle("壁纸删除失败");
                                b.setMessage("该壁纸为上次卸载app后留存壁纸，受限于安卓系统限制，我们需要获取所有文件访问权限，才能为您删除该壁纸");
                                b.setCancelable(true);
                                b.setPositiveButton("去授权", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface p1, int p2) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        intent.setData(Uri.parse("package:yyc.xk"));
                                        startActivityForResult(intent, 666);
                                    }
                                });
                                b.create().show();
                            }
                        }

                    });
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface p1, int p2){

                        }
                    });
                    b.create().show();
                }
            }
        });

        // The playlist is stored as a JSON array of full video paths under key "list" in the
        // "play_list" preferences. The string "null" stands for "never saved" and starts an empty
        // array.
        playlistButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                String path=myapp.videoPath + wallpaperItem.fileName + ".mp4";
                File file=new File(path);
                if (file.exists()){
                    JSONArray ja = null;
                    SharedPreferences preferences = getSharedPreferences("play_list", MODE_PRIVATE);
                    String playlistStr=preferences.getString("list", "null");
                    if (!playlistStr.equals("null")){
                        try {
                            ja = new JSONArray(playlistStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        ja = new JSONArray();
                    }
                    // Adding the same path twice is refused with a toast before anything is
                    // written. An entry that cannot be read as a string is skipped.
                    for (int i=0;i < ja.length();++i){
                        try {
                            String p = ja.getString(i);
                            if (p.equals(path)){
                                StorageUtil.showToast(WallpaerActivity.this, "播放列表里有这个壁纸了");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The new path is appended at the end, and the whole array is saved back as
                    // one string.
                    ja.put(path);
                    preferences.edit().putString("list", ja.toString()).apply();
                    StorageUtil.showToast(WallpaerActivity.this, "已添加到“我的壁纸->播放列表”");
                }
            }
        });

        // The branch is chosen in order: the file exists, then a download is running, then it
        // failed, and otherwise a new download starts. An existing file wins even if downloadInfo
        // still holds an older title.
        downloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                String path=myapp.videoPath + wallpaperItem.fileName + ".mp4";
                File vf=new File(path);
                if (vf.exists()){
                    // Launches the live wallpaper engine on the local file. When the launch
                    // finishes, finishOnStop makes the next onStop close this screen.
                    // resumeFromSettings makes the next onResume run the permission check.
                    WallpaperLauncher launcher=new WallpaperLauncher(WallpaerActivity.this, path);
                    launcher.setListener(new WallpaperLauncher.LaunchListener(){
                        @Override
                        public void onFinished(){
                            WallpaerActivity.this.finishOnStop = true;
                        }
                    });
                    launcher.checkAndLaunchEngine();
                    resumeFromSettings = true;
                }else if(downloadInfo.title.equals("下载中")){
                    // While a download runs, the same button pauses it by downloadInfo.taskId. The
                    // receiver then shows the paused state when the broadcast arrives.
                    v1.DownloadManager.getInstance().pause(downloadInfo.taskId);
                }else if(downloadInfo.title.equals("下载错误") || downloadInfo.title.equals("文件初始化异常")){
                    // A failed download shows downloadInfo.message. Both the negative button and
                    // cancelling reset the state to "无下载" and broadcast that state under the item
                    // URL, so that download listeners and this screen's own receiver see the
                    // reset.
                    AlertDialog.Builder b=new AlertDialog.Builder(WallpaerActivity.this);
                    b.setTitle(myapp.getContext().getString(2131689573));
                    b.setMessage(downloadInfo.message);
                    b.setCancelable(true);
                    b.setNegativeButton(myapp.getContext().getString(2131689849), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface p1, int p2){
                            downloadInfo.title = "无下载";
                            titleText.setText(wallpaperItem.fileName);
                            speedText.setText(wallpaperItem.title.replace("\n", " "));
                            downloadButton.setImageResource(2131165386);
                            Intent i = new Intent();
                            i.setAction("xk.downloader");
                            i.putExtra("vpath", wallpaperItem.url);
                            DownloadData dd = new DownloadData("无下载", "0", "0");
                            Bundle b = new Bundle();
                            b.putSerializable("downloadData", dd);
                            i.putExtras(b);
                            LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(i);
                        }

                    });
                    // Repeats the negative button's reset, so closing the dialog with back or an
                    // outside tap also clears the error instead of leaving it in place.
                    b.setOnCancelListener(new DialogInterface.OnCancelListener(){

                        @Override
                        public void onCancel(DialogInterface p1){
                            downloadInfo.title = "无下载";
                            titleText.setText(wallpaperItem.fileName);
                            speedText.setText(wallpaperItem.title.replace("\n", " "));
                            downloadButton.setImageResource(2131165386);
                            Intent i = new Intent();
                            i.setAction("xk.downloader");
                            i.putExtra("vpath", wallpaperItem.url);
                            DownloadData dd = new DownloadData("无下载", "0", "0");
                            Bundle b = new Bundle();
                            b.putSerializable("downloadData", dd);
                            i.putExtras(b);
                            LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(i);
                        }

                    });
                    b.show();
                }else{
                    // Starts the download as fileName plus ".mp4" and shows the waiting state at
                    // once, before the first progress broadcast arrives. It also records a "下载"
                    // analytics event.
                    VideoDownloader downloader=new VideoDownloader();
                    downloader.startFastDownload(wallpaperItem.url, wallpaperItem.fileName + ".mp4");
                    downloadButton.setImageResource(2131165318);
                    titleText.setText("等待下载中");
                    speedText.setText("0KB/s");
                    TalkingDataSDK.onEvent(WallpaerActivity.this, "下载", 0, null);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                // Debounce: with the last switch at 1000 ms, a tap at 1400 ms (a gap of 400) is
                // ignored and one at 1501 ms is accepted. Ignored taps give no feedback.
                long now = System.currentTimeMillis();
                if (now - lastSwitchTime > 500){
                    if ((position + 1) < myapp.l.size()){
                        // A neighbour with a nonzero type counts as the end of the list, the
                        // same as running past either end.
                        if (myapp.l.get(position + 1).type != 0){
                            StorageUtil.showToast(WallpaerActivity.this, "没有下一张了");
                            return;
                        }
                        // position and wallpaperItem must both be updated before loadWallpaper,
                        // which reads only wallpaperItem. The receiver's write-back and later taps
                        // use position.
                        position++;
                        wallpaperItem = myapp.l.get(position);
                        lastSwitchTime = System.currentTimeMillis();
                        loadWallpaper();
                    }else{
                        StorageUtil.showToast(WallpaerActivity.this, "没有下一张了");
                    }
                }
            }

        });

        // Mirrors next, in the other direction. Index 0, or a previous neighbour with a nonzero
        // type, shows the "no previous" toast.
        prevButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                long now = System.currentTimeMillis();
                if (now - lastSwitchTime > 500){
                    if ((position - 1) >= 0){
                        if (myapp.l.get(position - 1).type != 0){
                            StorageUtil.showToast(WallpaerActivity.this, "没有上一张了");
                            return;
                        }
                        position--;
                        wallpaperItem = myapp.l.get(position);
                        lastSwitchTime = System.currentTimeMillis();
                        loadWallpaper();
                    }else{
                        StorageUtil.showToast(WallpaerActivity.this, "没有上一张了");
                    }
                }
            }

        });

        String url=wallpaperItem.getThumbnail();
        // The cached thumbnail name is the URL with every "/" turned into "%", plus ".cache".
        // Example: "a/b.jpg" becomes ".cache/a%b.jpg.cache". When the file exists, the local path
        // is loaded instead of the URL, with a different `cacheStrategy`.
        File localFile = new File(getExternalFilesDir(null) + "/.cache/" + url.replaceAll("/", "%") + ".cache");
        if (localFile.exists()) {
            url = localFile.getPath();
            cacheStrategy = DiskCacheStrategy.NONE;
        }else{
            cacheStrategy = DiskCacheStrategy.ALL;
        }
        // Decodes the thumbnail as an ARGB_8888 bitmap. The cover shows it as it is, and the
        // background gets a small blurred copy from createBlurredBitmap.
        Glide.with(this)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(cacheStrategy)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(new SimpleTarget<Bitmap>(){

                @Override
                public void onResourceReady(Bitmap p1, Transition<? super Bitmap> p2){
                    coverImage.setImageBitmap(p1);
                    Bitmap bitmap = createBlurredBitmap(WallpaerActivity.this, p1);
                    blurBackground.setImageBitmap(bitmap);
                }

            });
        // Only broadcasts whose vpath equals the current item's URL are handled. The "刷新" and
        // "delete:" broadcasts sent by the delete button, and progress for other items, fall
        // through. After a switch, the comparison uses the new item.
        downloadReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context p1, Intent intent){
                    String vpath=intent.getStringExtra("vpath");
                    if (vpath.equals(wallpaperItem.url)){
                        final DownloadData dd = (DownloadData) intent.getSerializableExtra("downloadData");
                        // Broadcast data is applied on the UI thread, because it touches views and
                        // fields that the click handlers also use.
                        WallpaerActivity.this.runOnUiThread(new Runnable(){
                            public void run(){
                                // The received object replaces downloadInfo and is written into
                                // the item and into myapp.l at the current position. Later taps
                                // and other screens then see the latest state. For example, "下载中"
                                // with percent 42 shows "42%" and the speed text.
                                downloadInfo = dd;
                                if (downloadInfo.title.equals("无下载") || downloadInfo.title.equals("下载成功") || downloadInfo.title.equals("暂停下载")){
                                    if (dd.title.equals("下载成功")){
                                        deleteButton.setImageResource(2131165306);
                                        playlistButton.setImageResource(2131165356);
                                        downloadButton.setImageResource(2131165317);
                                    }
                                    if (downloadInfo.title.equals("无下载") || downloadInfo.title.equals("暂停下载")){
                                        downloadButton.setImageResource(2131165386);
                                    }
                                    titleText.setText(wallpaperItem.fileName);
                                    speedText.setText(wallpaperItem.title.replace("\n", " "));
                                }else if (dd.title.equals("下载中")){
                                    titleText.setText(dd.percent + "%");
                                    speedText.setText(dd.speed);
                                }else if(downloadInfo.title.equals("下载错误") || downloadInfo.title.equals("文件初始化异常")){
                                    titleText.setText(dd.title);
                                    downloadButton.setImageResource(2131165316);
                                }
                                wallpaperItem.downloadData = downloadInfo;
                                myapp.l.set(position, wallpaperItem);
                            }
                        });

                    }
                }
            };
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app arrive. onDestroy must unregister it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xk.downloader");
        LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(downloadReceiver, intentFilter);

        // The first playback starts only once the TextureView has a surface. startPlayback needs
        // its SurfaceTexture.
        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener(){

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture p1, int p2, int p3)
                {
                    startPlayback();
                }
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture p1, int p2, int p3)
                {

                }
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture p1)
                {
                    // The player was released in onPause, so the view may release the texture.
                    return true;
                }
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture p1)
                {

                }

            });

        // Captures the bottom navigation bar height for onWindowFocusChanged. API 30 and later
        // read the typed navigation bar insets; older versions read the system window bottom
        // inset. The insets are returned unchanged.
        insetsView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View p1, WindowInsets p2) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        navBarHeight=p2.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    } else {
                        navBarHeight=p2.getSystemWindowInsetBottom();
                    }
                    return p2;
                }
            });

        // Turning the screen off closes this preview. Screen on and user present are ignored.
        new ActivityCallbackHelper(WallpaerActivity.this).start(new ActivityCallbackHelper.Callback(){

                @Override
                public void onScreenOn() {

                }

                @Override
                public void onUserPresent() {

                }

                @Override
                public void onScreenOff() {
                    finish();
                }
            });
        // Records a "浏览" analytics event once per opened preview.
        TalkingDataSDK.onEvent(WallpaerActivity.this, "浏览", 0, null);
    }
    /**
     * Bottom strip whose height onWindowFocusChanged grows by navBarHeight. It is also the view
     * whose insets set navBarHeight.
     */
    View insetsView;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(downloadReceiver);
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer=null;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataSDK.onPageEnd(this, "WallpaperActivity");
        if (mediaPlayer!=null){
            if(!this.isFinishing() && !finishOnStop){
                loadingLayer.setVisibility(View.VISIBLE);
            }
            // reset() stops playback and, unlike stop(), is valid while the video is still
            // preparing.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
            wasPaused=true;
        }else{
            wasPaused=true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first playback waits for onSurfaceTextureAvailable. After a pause the player has
        // been released, so it is rebuilt here on the surface that still exists. onPause sets
        // wasPaused on both branches, so every resume after a pause restarts playback, once the
        // surface exists; until then onSurfaceTextureAvailable starts it.
        if (wasPaused && videoTexture.isAvailable()){
            startPlayback();
            wasPaused=false;
        }
        // Runs once after the engine launch from the download button. It clears finishOnStop, so
        // coming back here no longer closes the screen at the next stop, marks wasPaused, and runs
        // the wallpaper permission check.
        if(resumeFromSettings){
            wasPaused=true;
            finishOnStop=false;
            resumeFromSettings=false;
            new lunar.WallpaperPermissionHelper(WallpaerActivity.this)
                .checkWallpaperPermission();
        }
        TalkingDataSDK.onPageBegin(this, "WallpaperActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(finishOnStop){
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus && firstFocus){
            firstFocus=false;
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) previewCard.getLayoutParams();
            Point point=new Point();
            ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);

            int statusBarHeight=0;
            // The status bar height comes from the platform dimension "status_bar_height", and
            // stays 0 when that is not found.
            int resourceId=getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId>0)
                statusBarHeight=getResources().getDimensionPixelSize(resourceId);

            layoutParams.width=((previewCard.getHeight()-navBarHeight-statusBarHeight)*point.x/point.y);
            // The margins are increased, not set, so the layout's own margins are kept and the
            // bars are added on top of them.
            layoutParams.bottomMargin+=navBarHeight;
            layoutParams.topMargin+=statusBarHeight;
            previewCard.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams insetsParams=(RelativeLayout.LayoutParams) insetsView.getLayoutParams();
            insetsParams.height=insetsView.getHeight()+navBarHeight;
            insetsView.setLayoutParams(insetsParams);
        }
    }

    /**
     * Must run after mediaPlayer is assigned and before prepareAsync, so that no callback is
     * missed. Each listener reads the field mediaPlayer, not the callback argument, and does
     * nothing once it has been nulled.
     */
    public void setupPlayerListeners(){
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener(){

                @Override
                public void onVideoSizeChanged(MediaPlayer p1, int p2, int p3)
                {
                    // This is the same guard as above, because the size callback can arrive after
                    // the player was dropped. A size of zero (not known yet, or no video track)
                    // leaves the layout as it is.
                    if(mediaPlayer==null)
                        return;
                    int videoWidth= mediaPlayer.getVideoWidth();
                    int videoHeight= mediaPlayer.getVideoHeight();
                    if(videoWidth==0 || videoHeight==0)
                        return;
                    int parentWidth=previewCard.getWidth();
                    int parentHeight=previewCard.getHeight();

                    FrameLayout.LayoutParams lp;
                    // Fills the card as a center crop. A video relatively wider than the card
                    // takes the card height and overflows in width; otherwise it takes the card
                    // width. For example, 1920x1080 in an 800x1600 card gives 2844x1600, centered.
                    if (videoWidth * 1.0f / videoHeight > parentWidth * 1.0f / parentHeight) {
                        lp= new FrameLayout.LayoutParams(videoWidth * parentHeight / videoHeight,
                                                         parentHeight);
                    } else {
                        lp= new FrameLayout.LayoutParams(parentWidth,
                                                         videoHeight * parentWidth / videoWidth);
                    }
                    lp.gravity=Gravity.CENTER;
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    videoTexture.setLayoutParams(lp);
                }

            });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                @Override
                public void onPrepared(MediaPlayer p1)
                {
                    // After start, a background thread polls the position every 10 ms, up to 900
                    // times (about 9 s), until the first frame has advanced. Only then does the
                    // loading layer fade out. When playback never advances or the player goes
                    // away, the layer stays visible.
                    if(mediaPlayer!=null){
                        mediaPlayer.start();
                        new Thread(new Runnable(){

                                @Override
                                public void run()
                                {
                                    for(int i=0;i < 900;i++){
                                        // Reads the field once into a local, so that a release on
                                        // the UI thread between the null check and the call cannot
                                        // turn into a null dereference.
                                        MediaPlayer player=mediaPlayer;
                                        if(player==null){
                                            return;
                                        }
                                        try
                                        {
                                            if(player.getCurrentPosition() > 0){
                                                break;
                                            }else if(i==899){
                                                return;
                                            }
                                        }
                                        catch (IllegalStateException e)
                                        {
                                            // released on the UI thread meanwhile
                                            return;
                                        }
                                        try
                                        {
                                            Thread.sleep(10);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    WallpaerActivity.this.runOnUiThread(new Runnable(){

                                            @Override
                                            public void run()
                                            {
                                                // Fades the loading layer out over 300 ms and sets
                                                // it to GONE only when the animation ends. Without
                                                // that, the layer would reappear after the fade.
                                                Animation animation=new AlphaAnimation(1.0f, 0.0f);
                                                animation.setInterpolator(new AccelerateInterpolator());
                                                animation.setDuration(300);
                                                animation.setAnimationListener(new Animation.AnimationListener(){
                                                        @Override
                                                        public void onAnimationStart(Animation p1)
                                                        {

                                                        }
                                                        @Override
                                                        public void onAnimationEnd(Animation p1)
                                                        {
                                                            loadingLayer.setVisibility(View.GONE);
                                                        }
                                                        @Override
                                                        public void onAnimationRepeat(Animation p1)
                                                        {

                                                        }
                                                    });
                                                loadingLayer.startAnimation(animation);
                                            }
                                        });
                                }
                            }).start();
                    }
                }

            });
        // Loops the video forever by seeking to the start and playing again on each completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer p1)
                {
                    if(mediaPlayer!=null){
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }

                }
            });

        // Hides any earlier failure message each time a new player is wired up.
        errorText.setVisibility(View.GONE);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

                @Override
                public boolean onError(MediaPlayer p1, int p2, int p3)
                {
                    // stop() is invalid in the error state; reset() is valid in every state.
                    if(mediaPlayer!=null){
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer=null;
                    }
                    // Shows the failure with the player's what and extra codes, for example "播放失败
                    // 1 -1004". Returning false lets the player also call its completion listener,
                    // which finds mediaPlayer null and does nothing.
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("播放失败 " + p2 + " " + p3);
                    return false;
                }
            });
    }

    /**
     * Builds a fresh player on the texture's current surface. It is called from
     * onSurfaceTextureAvailable and from onResume after a pause. A downloaded file plays from
     * disk; otherwise the encoded URL is streamed through myapp.proxy. The first frame later hides
     * the loading layer through setupPlayerListeners.
     */
    public void startPlayback(){
        String path=myapp.videoPath + wallpaperItem.fileName + ".mp4";
        File localFile=new File(path);
        mediaPlayer=new MediaPlayer();
        mediaPlayer.reset();
        VideoDownloader downloader=new VideoDownloader();
        try
        {
            if (localFile.exists())
            {
                mediaPlayer.setDataSource(path);
            }
            else
            {
                mediaPlayer.setDataSource(myapp.proxy.getProxyUrl(downloader.encodeUrl(wallpaperItem.url)));
            }
            // The player keeps its own hold on the surface, so this one is released at once.
            Surface surface=new Surface(videoTexture.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            surface.release();
            setupPlayerListeners();
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // The source can't be opened: the player is dropped and the error is shown as
            // onError shows it.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer=null;
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("播放失败 " + MediaPlayer.MEDIA_ERROR_UNKNOWN + " " + MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Switches the screen to wallpaperItem after prev or next. It resets the labels and icons,
     * reloads the thumbnail and blurred background, shows the loading layer and replaces the
     * player. It picks the player source the same way startPlayback does.
     */
    public void loadWallpaper(){
        TalkingDataSDK.onEvent(WallpaerActivity.this, "切换浏览", 0, null);
        downloadInfo = wallpaperItem.downloadData;
        titleText.setText(wallpaperItem.fileName);
        speedText.setText(wallpaperItem.title.replace("\n", " "));

        String path=myapp.videoPath + wallpaperItem.fileName + ".mp4";
        File file = new File(path);
        if (file.exists()){
            deleteButton.setImageResource(2131165306);
            playlistButton.setImageResource(2131165356);
            downloadButton.setImageResource(2131165317);
        }else{
            deleteButton.setImageResource(2131165355);
            playlistButton.setImageResource(2131165355);
            downloadButton.setImageResource(2131165386);
            updateDownloadUi();
        }

        String url=wallpaperItem.getThumbnail();
        File localFile = new File(getExternalFilesDir(null) + "/.cache/" + url.replaceAll("/", "%") + ".cache");
        if (localFile.exists()) {
            url = localFile.getPath();
            cacheStrategy = DiskCacheStrategy.NONE;
        }else{
            cacheStrategy = DiskCacheStrategy.ALL;
        }
        Glide.with(this)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(cacheStrategy)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(new SimpleTarget<Bitmap>(){

                @Override
                public void onResourceReady(Bitmap p1, Transition<? super Bitmap> p2){
                    // Takes the previous blurred bitmap before replacing it, and recycles it only
                    // after the view shows the new one. The view never draws a recycled bitmap,
                    // and repeated switching does not keep the older blurred bitmaps.
                    BitmapDrawable lastBitmap = (BitmapDrawable) blurBackground.getDrawable();
                    coverImage.setImageBitmap(p1);
                    Bitmap bitmap=createBlurredBitmap(WallpaerActivity.this, p1);
                    blurBackground.setImageBitmap(bitmap);
                    if (lastBitmap != null) {
                        Bitmap old = lastBitmap.getBitmap();
                        if (old != null) {
                            old.recycle();
                        }
                    }
                }
            });

        // The loading layer covers the old frame until the new video's first frame makes the
        // prepared listener fade it out.
        loadingLayer.setVisibility(View.VISIBLE);

        // Any previous player is released before the new one takes the same surface and the same
        // field.
        if(mediaPlayer!=null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        mediaPlayer=new MediaPlayer();
        mediaPlayer.reset();
        VideoDownloader downloader=new VideoDownloader();
        try
        {
            if (file.exists())
            {
                mediaPlayer.setDataSource(path);
            }
            else
            {
                mediaPlayer.setDataSource(myapp.proxy.getProxyUrl(downloader.encodeUrl(wallpaperItem.url)));
            }
            // The player keeps its own hold on the surface, so this one is released at once.
            Surface surface=new Surface(videoTexture.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            surface.release();
            setupPlayerListeners();
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // The source can't be opened: the player is dropped and the error is shown as
            // onError shows it.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer=null;
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("播放失败 " + MediaPlayer.MEDIA_ERROR_UNKNOWN + " " + MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Maps the title of the item's DownloadData to labels and icons. Idle, finished and paused
     * show the item's name and text; running shows the percent and speed with the downloading
     * icon; the two error titles show the error. Any other title changes nothing.
     */
    public void updateDownloadUi(){
        downloadInfo = wallpaperItem.downloadData;
        if (downloadInfo.title.equals("无下载") || downloadInfo.title.equals("下载成功") || downloadInfo.title.equals("暂停下载")){
            if (downloadInfo.title.equals("下载成功")){
                deleteButton.setImageResource(2131165306);
                playlistButton.setImageResource(2131165356);
                downloadButton.setImageResource(2131165317);
            }
            if (downloadInfo.title.equals("无下载") || downloadInfo.title.equals("暂停下载")){
                downloadButton.setImageResource(2131165386);
            }
            titleText.setText(wallpaperItem.fileName);
            speedText.setText(wallpaperItem.title.replace("\n", " "));
        }else if (downloadInfo.title.equals("下载中")){
            titleText.setText(downloadInfo.percent + "%");
            speedText.setText(downloadInfo.speed);
            downloadButton.setImageResource(2131165318);
        }else if(downloadInfo.title.equals("下载错误") || downloadInfo.title.equals("文件初始化异常")){
            titleText.setText(downloadInfo.title);
            downloadButton.setImageResource(2131165316);
        }
    }

    /**
     * Scales the bitmap to a height of 400 with the same aspect before blurring. For example,
     * 1080x1920 becomes 225x400, because 1080*400/1920 = 225. This keeps the blur cheap and makes
     * radius 25, the largest ScriptIntrinsicBlur accepts, look strong once the result is stretched
     * over the background.
     */
    public Bitmap createBlurredBitmap(Context context, Bitmap originalBitmap) {
        int targetHeight = 400;
        int targetWidth = originalBitmap.getWidth() * targetHeight / originalBitmap.getHeight();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, false);

        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 matches the four-byte ARGB_8888 pixels that Glide was asked to decode. The script
        // blurs from the scaled bitmap's allocation into one backed by blurredBitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation inputAllocation = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, blurredBitmap);

        float blurRadius = 25.0f;
        script.setRadius(blurRadius);
        script.setInput(inputAllocation);
        script.forEach(outputAllocation);
        // The blurred pixels are copied back into blurredBitmap, which is the result. The
        // allocations only hold the data during the blur.
        outputAllocation.copyTo(blurredBitmap);
        // rs is the process-wide context, which stays; what was made on it goes.
        inputAllocation.destroy();
        outputAllocation.destroy();
        script.destroy();
        return blurredBitmap;
    }
}
