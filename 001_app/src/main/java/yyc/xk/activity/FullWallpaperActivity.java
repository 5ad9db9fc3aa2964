/*
 * Shows one wallpaper video from the shared list myapp.l in full screen, with a poster image that
 * covers the video until playback has begun. It also offers buttons to download, delete, add to a
 * play list, step to a neighbouring entry, or open the wallpaper screen. onCreate reads the "pos"
 * extra, fills the views, loads the poster with Glide and registers a local receiver for
 * "xk.downloader" broadcasts, which updates progress for the current item's url. The MediaPlayer
 * is built by preparePlayer when the TextureView's surface becomes available, and again in
 * onResume after onPause released it; loadCurrentWallpaper rebuilds it when the user switches
 * entries. position, currentItem and downloadState are shared by every handler, and download state
 * is written back into myapp.l.
 */
package yyc.xk.activity;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import ad.mediation.R;
import ad.mediation.VideoDownloader;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;

import lunar.StorageUtil;
import lunar.WallpaperPermissionHelper;

import v1.DownloadManager;

public class FullWallpaperActivity extends AppCompatActivity {

    RelativeLayout videoContainer, coverLayout;
    ImageView posterView, nextButton, prevButton, deleteButton, downloadButton, addToPlaylistButton;
    TextureView videoView;
    View bottomInsetView;
    TextView playErrorText, titleText, descriptionText;
    ImageView toWallpaperButton;
    /**
     * Navigation bar height in pixels, taken from the insets listener and added to bottomInsetView
     * once, on the first window focus; it stays 0 if no insets were delivered before then.
     */
    int bottomInset = 0;
    /**
     * Index of the shown entry in myapp.l; only the next and prev handlers change it, and every
     * write-back of currentItem uses it.
     */
    int position;
    DownloadItem currentItem;
    /**
     * Download status of currentItem; its title string picks what the download button does and
     * which icons and texts are shown.
     */
    DownloadData downloadState;
    /**
     * Null whenever no player exists; onPause, onError, loadCurrentWallpaper and the IOException
     * paths release it and set it to null, so each callback checks the field before use.
     */
    MediaPlayer mediaPlayer;
    /**
     * Time in milliseconds of the last entry switch; it is also set in onCreate, so a next or prev
     * tap within 500 ms of opening is ignored.
     */
    long lastSwitchTime = 0;
    BroadcastReceiver downloadReceiver;
    DiskCacheStrategy cacheStrategy;
    /**
     * Set by every onPause so that onResume knows the player was released and must be rebuilt; it
     * is false until the first pause.
     */
    boolean needsRestart = false;
    /**
     * True until the first window focus, so the bottom inset is added to bottomInsetView only
     * once.
     */
    boolean layoutPending = false;
    /**
     * Set when the wallpaper launcher reports it has finished; onStop then closes the screen, and
     * onPause does not bring the cover back.
     */
    boolean finishRequested = false;
    /**
     * Set after the wallpaper engine is launched, so the next onResume clears finishRequested and
     * runs the wallpaper permission check.
     */
    boolean resumeFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are reset for each new instance: no restart or finish is pending, and the
        // debounce window for switching starts at creation time.
        layoutPending = true;

        needsRestart = false;
        finishRequested = false;
        lastSwitchTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window draws behind transparent status and navigation bars so the video can fill the
        // whole screen; because content also lies behind the navigation bar, bottomInsetView later
        // grows by the bar height.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_wallpaper_fullscreen_preview);

        // 初始化UI组件
        videoContainer = findViewById(R.id.videoContainer);
        posterView = findViewById(R.id.posterView);
        videoView = findViewById(R.id.videoView);
        coverLayout = findViewById(R.id.coverLayout);
        titleText = findViewById(R.id.wallpaperTitle);
        descriptionText = findViewById(R.id.wallpaperDescription);
        downloadButton = findViewById(R.id.downloadButton);
        deleteButton = findViewById(R.id.deleteButton);
        addToPlaylistButton = findViewById(R.id.addToPlaylistButton);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        playErrorText = findViewById(R.id.playErrorText);
        toWallpaperButton = findViewById(R.id.set_wallpaper_btn);
        bottomInsetView = findViewById(R.id.bottom_inset_view);

        // 获取传入的数据位置
        position = getIntent().getIntExtra("pos", -1);
        // "pos" must be a valid index into myapp.l; a missing extra gives -1, and the screen
        // closes before any listener or receiver is set up.
        if (myapp.l == null || position < 0 || position >= myapp.l.size()) {
            finish();
            return;
        }

        currentItem = myapp.l.get(position);
        downloadState = currentItem.downloadData;

        // 设置标题和描述
        titleText.setText(currentItem.fileName);
        // Line breaks in the item title are turned into spaces before it is shown as the
        // description; the same replacement is used wherever the text is restored.
        descriptionText.setText(currentItem.title.replace("\n", " "));

        // 检查文件是否存在，更新按钮状态
        String videoPath = myapp.videoPath + currentItem.fileName + ".mp4";
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            deleteButton.setImageResource(R.drawable.icon_wallpaper_delete);
            addToPlaylistButton.setImageResource(R.drawable.icon_star_is_add);
            downloadButton.setImageResource(R.drawable.icon_download_finished);
        } else {
            deleteButton.setImageResource(R.drawable.icon_star_not_add);
            addToPlaylistButton.setImageResource(R.drawable.icon_star_not_add);
            downloadButton.setImageResource(R.drawable.icon_download_quit);
            // When the file is not on disk, the download icon and texts come from the item's
            // stored downloadData.
            updateDownloadUi();
        }

        toWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears "是否全屏预览" in the "yyc" preferences, then opens WallpaerActivity at the
                // same position with no transition animation, and closes this screen so it is not
                // left underneath.
                getSharedPreferences("yyc", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("是否全屏预览", false)
                        .apply();
                Intent intent = new Intent();
                intent.setClass(FullWallpaperActivity.this, WallpaerActivity.class);
                intent.putExtra("pos", position);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing unless the video file exists; a confirm dialog comes
                // first.
                final String videoPath = myapp.videoPath + currentItem.fileName + ".mp4";
                File file = new File(videoPath);
                if (file.exists()) {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(FullWallpaperActivity.this);
                    deleteDialog.setMessage("确定要删除吗？");
                    deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File videoFile = new File(videoPath);
                            // The thumbnail cache file is the video's file name plus ".xki" in
                            // myapp.cachePath, e.g. "abc.mp4.xki"; it is removed only after the
                            // video itself was deleted.
                            File thumbFile = new File(myapp.cachePath + videoFile.getName() + ".xki");
                            boolean videoDeleted = videoFile.delete();
                            if (videoDeleted) {
                                // 删除成功，尝试删除缩略图（失败也不影响）
                                thumbFile.delete();
                                // Two broadcasts go out on "xk.downloader": first one with vpath
                                // "刷新", then one with "delete:" plus the file name. Both carry a
                                // placeholder DownloadData, because receivers read the
                                // "downloadData" extra.
                                Intent intent = new Intent();
                                intent.setAction("xk.downloader");
                                {
                                    //刷新
                                    intent.putExtra("vpath", "刷新");
                                    DownloadData ds = new DownloadData("刷新", "0", "0");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("downloadData", ds);
                                    intent.putExtras(bundle);
                                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(intent);
                                }
                                Intent intent2 = new Intent();
                                intent2.setAction("xk.downloader");
                                {
                                    //删除
                                    intent2.putExtra("vpath", "delete:" + currentItem.fileName);
                                    DownloadData ds = new DownloadData("刷新", "0", "0");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("downloadData", ds);
                                    intent2.putExtras(bundle);
                                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(intent2);
                                    //删除结束
                                }
                                // The shared list entry is marked "无下载" before the screen closes,
                                // so other screens show the item as not downloaded.
                                currentItem.downloadData.title = "无下载";
                                myapp.l.set(position, currentItem);
                                finish();
                            } else {
                                // A failed delete is explained as a file left from an earlier
                                // install, and the user is offered the all-files-access settings
                                // page for the "yyc.xk" package, opened with request code 666.
                                AlertDialog.Builder builder = new AlertDialog.Builder(FullWallpaperActivity.this);
                                builder.setTitle("壁纸删除失败");
                                builder.setMessage("该壁纸为上次卸载app后留存壁纸，受限于安卓系统限制，我们需要获取所有文件访问权限，才能为您删除该壁纸");
                                builder.setCancelable(true);
                                builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p1, int p2) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        intent.setData(Uri.parse("package:yyc.xk"));
                                        startActivityForResult(intent, 666);
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteDialog.create().show();

                }

            }
        });

        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoPath = myapp.videoPath + currentItem.fileName + ".mp4";
                File file = new File(videoPath);
                if (file.exists()) {

                    // The play list lives in the "play_list" preferences under "list" as a JSON
                    // array string of absolute video paths; the string "null" is the default and
                    // means no list has been saved yet.
                    SharedPreferences sp = getSharedPreferences("play_list", Context.MODE_PRIVATE);
                    String listStr = sp.getString("list", "null");
                    JSONArray arr = null;
                    if (!listStr.equals("null")) {
                        try {
                            arr = new JSONArray(listStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        arr = new JSONArray();
                    }
                    // Duplicates are found by exact path match; a match shows a toast and returns
                    // without writing anything.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            if (arr.getString(i).equals(videoPath)) {
                                StorageUtil.showToast(FullWallpaperActivity.this, "播放列表里有这个壁纸了");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // New paths go at the end, so the list keeps the order in which they were
                    // added.
                    arr.put(videoPath);
                    sp.edit().putString("list", arr.toString()).apply();
                    StorageUtil.showToast(FullWallpaperActivity.this, "已添加到“我的壁纸->播放列表”");

                }

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = myapp.videoPath + currentItem.fileName + ".mp4";
                File file = new File(path);
                if (file.exists()) {
                    // With the file present, this button launches the wallpaper engine instead of
                    // downloading. The listener's onFinished sets finishRequested, so the next
                    // onStop closes this screen. resumeFromSettings makes onResume clear that flag
                    // and run the permission check.
                    WallpaperLauncher launcher = new WallpaperLauncher(FullWallpaperActivity.this, path);
                    launcher.setListener(new WallpaperLauncher.LaunchListener() {
                        @Override
                        public void onFinished() {
                            finishRequested = true;
                        }
                    });
                    launcher.checkAndLaunchEngine();
                    resumeFromSettings = true;
                } else {
                    // Without the file on disk, downloadState.title picks the action: "下载中" pauses
                    // the task by its taskId, the two error titles show the stored message, and
                    // any other state starts a new download.
                    if (downloadState.title.equals("下载中")) {
                        DownloadManager.getInstance().pause(downloadState.taskId);
                    } else if (downloadState.title.equals("下载错误") || downloadState.title.equals("文件初始化异常")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(FullWallpaperActivity.this);
                        dialog.setTitle(myapp.getContext().getString(R.string.err));
                        dialog.setMessage(downloadState.message);
                        dialog.setCancelable(true);
                        // Confirming and cancelling the error dialog do the same thing. Each marks
                        // the state "无下载", restores the title texts and idle icon, and broadcasts
                        // "无下载" for this url so every receiver resets, this screen's included.
                        dialog.setNegativeButton(myapp.getContext().getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p1, int p2) {
                                        downloadState.title = "无下载";
                                        titleText.setText(currentItem.fileName);
                                        descriptionText.setText(currentItem.title.replace("\n", " "));
                                        downloadButton.setImageResource(R.drawable.icon_download_quit);
                                        Intent intent = new Intent();
                                        intent.setAction("xk.downloader");//action与接收器相同
                                        intent.putExtra("vpath", currentItem.url);
                                        DownloadData ds = new DownloadData("无下载", "0", "0");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("downloadData", ds);
                                        intent.putExtras(bundle);
                                        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(intent);
                                    }
                                });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface p1) {
                                downloadState.title = "无下载";
                                titleText.setText(currentItem.fileName);
                                descriptionText.setText(currentItem.title.replace("\n", " "));
                                downloadButton.setImageResource(R.drawable.icon_download_quit);
                                Intent intent = new Intent();
                                intent.setAction("xk.downloader");//action与接收器相同
                                intent.putExtra("vpath", currentItem.url);
                                DownloadData ds = new DownloadData("无下载", "0", "0");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("downloadData", ds);
                                intent.putExtras(bundle);
                                LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(intent);
                            }

                        });
                        dialog.show();
                    } else {
                        // Starts the download of the item's url to fileName plus ".mp4" and shows
                        // a waiting state until the receiver gets its first progress broadcast.
                        new VideoDownloader().startFastDownload(
                                currentItem.url, currentItem.fileName + ".mp4");
                        downloadButton.setImageResource(R.drawable.icon_download_is);
                        titleText.setText("等待下载中");
                        descriptionText.setText("0KB/s");
                        TalkingDataSDK.onEvent(FullWallpaperActivity.this, "下载", 0, null);
                    }
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防抖处理，防止快速切换
                long now = System.currentTimeMillis();
                if (now - lastSwitchTime <= 500) {
                    return;
                }
                // Reaching the last index shows the same toast as reaching a neighbour whose type
                // is not 0.
                if (position + 1 >= myapp.l.size()) {
                    StorageUtil.showToast(FullWallpaperActivity.this, "没有下一张了");
                    return;
                }
                // Only neighbours with type 0 can be reached. A non-zero entry acts as the
                // end of the list.
                if (myapp.l.get(position + 1).type != 0) {
                    StorageUtil.showToast(FullWallpaperActivity.this, "没有下一张了");
                    return;
                }
                // position and currentItem change before loading, because loadCurrentWallpaper and
                // the receiver read both.
                position++;
                currentItem = myapp.l.get(position);
                lastSwitchTime = System.currentTimeMillis();
                loadCurrentWallpaper();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastSwitchTime <= 500) {
                    return;
                }
                // Mirrors the next handler: the 500 ms debounce, the start of the list, and a
                // neighbour with non-zero type all stop the switch.
                if (position - 1 < 0) {
                    StorageUtil.showToast(FullWallpaperActivity.this, "没有上一张了");
                    return;
                }
                if (myapp.l.get(position - 1).type != 0) {
                    StorageUtil.showToast(FullWallpaperActivity.this, "没有上一张了");
                    return;
                }
                position--;
                currentItem = myapp.l.get(position);
                lastSwitchTime = System.currentTimeMillis();
                loadCurrentWallpaper();
            }
        });

        // The cached poster's name is the thumbnail url with each "/" replaced by "%" and ".cache"
        // appended, e.g. "a/b.jpg" becomes "a%b.jpg.cache", under the ".cache" folder of the
        // external files dir. A local copy is loaded without Glide disk caching; otherwise the url
        // is loaded with full caching.
        String thumbUrl = currentItem.getThumbnail();
        String cacheFileName = thumbUrl.replaceAll("/", "%") + ".cache";
        File thumbFile = new File(getExternalFilesDir(null) + "/.cache/" + cacheFileName);
        String loadSource;
        if (thumbFile.exists()) {
            loadSource = thumbFile.getPath();
            cacheStrategy = DiskCacheStrategy.NONE;
        } else {
            loadSource = thumbUrl;
            cacheStrategy = DiskCacheStrategy.ALL;
        }
        // The decoded image goes straight into posterView, which is part of the cover hiding the
        // video until playback starts.
        Glide.with(FullWallpaperActivity.this)
                .load(loadSource)
                .diskCacheStrategy(cacheStrategy)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        posterView.setImageDrawable(resource);
                    }
                });
        // Only broadcasts whose "vpath" equals the current item's url are handled, so progress for
        // other items, the "刷新" refresh and "delete:" messages are ignored here. The view updates
        // are posted to the UI thread.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("vpath").equals(currentItem.url)) {
                    final DownloadData ds = (DownloadData) intent.getSerializableExtra("downloadData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "下载成功" sets the three done icons and restores the texts; "下载中" shows
                            // percent and speed, e.g. percent 42 gives "42%"; the two error titles
                            // show the title and the error icon; "暂停下载" and "无下载" show the idle
                            // icon and restore the texts.
                            downloadState = ds;
                            if (!downloadState.title.equals("无下载")) {
                                if (downloadState.title.equals("下载成功")) {
                                    deleteButton.setImageResource(R.drawable.icon_wallpaper_delete);
                                    addToPlaylistButton.setImageResource(R.drawable.icon_star_is_add);
                                    downloadButton.setImageResource(R.drawable.icon_download_finished);
                                }
                                if (!downloadState.title.equals("下载成功") && !downloadState.title.equals("暂停下载")) {

                                    if (ds.title.equals("下载中")) {
                                        titleText.setText(ds.percent + "%");
                                        descriptionText.setText(ds.speed);
                                    } else {
                                        if (downloadState.title.equals("下载错误") || downloadState.title.equals("文件初始化异常")) {
                                            titleText.setText(ds.title);

                                            downloadButton.setImageResource(R.drawable.icon_download_err);
                                        }

                                    }

                                } else {
                                    if (downloadState.title.equals("无下载") || downloadState.title.equals("暂停下载")) {
                                        downloadButton.setImageResource(R.drawable.icon_download_quit);

                                    }
                                    titleText.setText(currentItem.fileName);
                                    descriptionText.setText(currentItem.title.replace("\n", " "));
                                }
                            } else {
                                downloadButton.setImageResource(R.drawable.icon_download_quit);
                                titleText.setText(currentItem.fileName);
                                descriptionText.setText(currentItem.title.replace("\n", " "));

                            }
                            // The received state is stored on the item and in myapp.l, so
                            // reopening this entry or other screens show the latest download
                            // state.
                            currentItem.downloadData = downloadState;
                            myapp.l.set(position, currentItem);
                        }
                    });
                }
            }
        };
        // Registered with the app context's LocalBroadcastManager and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xk.downloader");
        LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(downloadReceiver, intentFilter);

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Builds the first player once the TextureView's surface exists; preparePlayer
                // cannot run earlier, because it wraps that surface.
                preparePlayer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player was released in onPause, so the TextureView may release the
                // SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        bottomInsetView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // On API 30 and above, the bottom inset comes from the navigation bar type; on
                // older versions, from the system window inset. The value is only stored here and
                // is applied in onWindowFocusChanged.
                if (Build.VERSION.SDK_INT >= 30) {
                    bottomInset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                } else {
                    bottomInset = insets.getSystemWindowInsetBottom();
                }
                return insets; // 让子组件也接收这个insets
            }
        });
        // Reports screen and user-present events to this screen; only screen-off acts.
        ActivityCallbackHelper helper = new ActivityCallbackHelper(this);
        helper.start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                // Closes this screen when the screen goes off.
                finish();
            }
        });
        // Logs one "浏览" analytics event each time this screen is created.
        TalkingDataSDK.onEvent(FullWallpaperActivity.this, "浏览", 0, null);
    }

    @Override
    protected void onDestroy() {
        // 注意：如果在 onPause 中已经主动释放了 mediaPlayer (release)，
        // 这里调用 stop() 会抛出 IllegalStateException。
        // 因此需要判空。
        super.onDestroy();
        // The receiver must be removed here, or it would keep a reference to this screen and keep
        // handling broadcasts after it is gone.
        LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(downloadReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page named "WallpaperActivity", which onResume begins again.
        TalkingDataSDK.onPageEnd(this, "WallpaperActivity");

        if (mediaPlayer != null) {
            // isFinishing() 返回 true 代表页面正在被销毁
            // finishRequested 代表正在执行结束逻辑
            if (!isFinishing() && !finishRequested) {
                // 只有真正是去后台或跳转其他页面，才显示封面
                coverLayout.setVisibility(View.VISIBLE);
            }

            // 释放资源: reset() stops playback and, unlike stop(), is valid while the video is
            // still preparing.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 标记需要重新初始化
        needsRestart = true;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // needsRestart is false on the first onResume, so the first player comes from
        // onSurfaceTextureAvailable, not from here, as is any player while the surface is not there.
        if (needsRestart && videoView.isAvailable()) {
            preparePlayer();
            needsRestart = false;
        }
        // This runs after the restart check above, so the needsRestart it sets only matters to a
        // later onResume.
        if (resumeFromSettings) {
            needsRestart = true;
            finishRequested = false;
            resumeFromSettings = false;
            new WallpaperPermissionHelper(FullWallpaperActivity.this).checkWallpaperPermission();
        }
        TalkingDataSDK.onPageBegin(this, "WallpaperActivity");


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop, not in the launcher callback, lets the wallpaper screen come to the
        // front before this one closes.
        if (finishRequested) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && layoutPending) {
            layoutPending = false;


            // 首次获得焦点时，把导航栏高度加到底部占位视图上
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) bottomInsetView.getLayoutParams();
            // The new height is the inset plus the view's current height; for example, a view 0 px
            // tall and a 126 px navigation bar give 126 px, keeping the bottom controls above the
            // bar.
            params.height = bottomInset + bottomInsetView.getHeight();
            bottomInsetView.setLayoutParams(params);
        }
    }

    /**
     * Attaches size, prepared, completion and error listeners to the current player; it needs
     * mediaPlayer to be non-null and runs before prepareAsync. The callbacks read the mediaPlayer
     * field instead of their argument, because the field may already be null or hold a newer
     * player.
     */
    public void setupPlayerListeners() {

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mediaPlayer == null) return;
                // 获取视频的正确宽、高
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // A size of zero (not known yet, or no video track) leaves the layout as it is.
                if (videoWidth == 0 || videoHeight == 0) return;
                // 获取容器的宽、高
                int screenWidth = videoContainer.getWidth();
                int screenHeight = videoContainer.getHeight();
                // 获取视频宽、高比例
                float videoProportion = videoWidth * 1.0f / videoHeight;
                // 获取容器的宽、高比例
                float screenProportion = screenWidth * 1.0f / screenHeight;
                // 比较两个比例
                FrameLayout.LayoutParams params;
                // The video is scaled to cover the container while keeping its aspect ratio, so
                // one side overflows and is cut off. For example, a 1920x1080 video in a 1080x2340
                // container is wider (1.78 against 0.46), so it becomes 4160x2340.
                if (videoProportion > screenProportion) {
                    // 视频更宽，以容器高度为基准缩放
                    int scaledWidth = (videoWidth * screenHeight) / videoHeight;
                    params = new FrameLayout.LayoutParams(
                            scaledWidth, screenHeight);
                } else {
                    // 视频更高，以容器宽度为基准缩放
                    int scaledHeight = (videoHeight * screenWidth) / videoWidth;
                    params = new FrameLayout.LayoutParams(
                            screenWidth, scaledHeight);
                }
                // Centre gravity splits the overflow evenly between both sides.
                params.gravity = Gravity.CENTER;
                params.leftMargin = 0;
                params.topMargin = 0;
                videoView.setLayoutParams(params);

            }
        });

        // After start, a background thread checks every 10 ms whether the playback position has
        // moved past 0, for at most 900 checks, about 9 seconds. If it moves, the cover fades out
        // on the UI thread over 300 ms and is then hidden; otherwise the cover stays.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    // 启动一个线程等待开始播放，然后开始动画
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 900; i++) { //超过 9 秒也不隐藏封面
                                // The field is copied to a local each pass, so a player released
                                // on the main thread between the null check and the call cannot
                                // give a null reference.
                                MediaPlayer player = mediaPlayer;
                                if (player == null) return;
                                try {
                                    if (player.getCurrentPosition() > 0)
                                        break;
                                } catch (IllegalStateException e) {
                                    return; // released on the main thread meanwhile
                                }
                                // 最后一次检查仍未开始播放，则不隐藏封面
                                if (i == 899) return;
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 在主线程中开始动画
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                    alphaAnimation.setInterpolator(new AccelerateInterpolator());
                                    alphaAnimation.setDuration(300);
                                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation p1) {
                                            coverLayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation p1) {
                                        }

                                        @Override
                                        public void onAnimationStart(Animation p1) {
                                        }
                                    });
                                    coverLayout.startAnimation(alphaAnimation);
                                }
                            });
                        }
                    }).start();
                }

            }
        });

        // Loops the video by seeking to the start and playing again on each completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        });
        // Hides the error text left by an earlier failed player before the new one is prepared.
        playErrorText.setVisibility(View.GONE);
        // Returning false makes MediaPlayer also call the completion listener, which does nothing
        // here because the field is already null.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // stop() is invalid in the error state; reset() is valid in every state.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playErrorText.setVisibility(View.VISIBLE);
                // Shows "播放失败" followed by the what and extra codes the player reported.
                playErrorText.setText("播放失败 " + what + " " + extra);
                return false;
            }

        });
    }

    public void preparePlayer() {
        // A downloaded file is played directly; otherwise the encoded url is streamed through
        // myapp.proxy's local proxy url.
        final String videoPath = myapp.videoPath + currentItem.fileName + ".mp4";
        final File file = new File(videoPath);
        // A new player is stored in the field; the earlier one is not released here, and the
        // IOException path below sets the field back to null.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        final VideoDownloader videoDownloader = new VideoDownloader();
        try {
            if (file.exists()) {
                mediaPlayer.setDataSource(videoPath);
            } else {
                mediaPlayer.setDataSource(myapp.proxy.getProxyUrl(videoDownloader.encodeUrl(currentItem.url)));
            }
            // Needs videoView's SurfaceTexture to exist. This runs from onSurfaceTextureAvailable
            // on first show and from onResume after a pause.
            // The player keeps its own hold on the surface, so this one is released at once.
            Surface surface = new Surface(videoView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            surface.release();
            setupPlayerListeners();
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // The source can't be opened: the player is dropped and the error is shown as
            // onError shows it.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            playErrorText.setVisibility(View.VISIBLE);
            // The text uses the same form as onError, with the general unknown-error code and the
            // I/O error code.
            playErrorText.setText("播放失败 " + MediaPlayer.MEDIA_ERROR_UNKNOWN + " " + MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Switches the screen to the current entry. It refreshes the texts and icons, reloads the
     * poster, puts the cover back, and replaces the player with one for the new video; it needs
     * videoView's surface to exist already.
     */
    public void loadCurrentWallpaper() {
        TalkingDataSDK.onEvent(FullWallpaperActivity.this, "切换浏览", 0, null);
        // downloadState must follow the new item, or the download button would act on the previous
        // entry's state.
        downloadState = currentItem.downloadData;
        titleText.setText(currentItem.fileName);
        descriptionText.setText(currentItem.title.replace("\n", " "));
        final String videoPath = myapp.videoPath + currentItem.fileName + ".mp4";
        final File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            deleteButton.setImageResource(R.drawable.icon_wallpaper_delete);
            addToPlaylistButton.setImageResource(R.drawable.icon_star_is_add);
            downloadButton.setImageResource(R.drawable.icon_download_finished);
        } else {
            deleteButton.setImageResource(R.drawable.icon_star_not_add);
            addToPlaylistButton.setImageResource(R.drawable.icon_star_not_add);
            downloadButton.setImageResource(R.drawable.icon_download_quit);
            updateDownloadUi();
        }
        String thumbUrl = currentItem.getThumbnail();
        String cacheFileName = thumbUrl.replaceAll("/", "%") + ".cache";
        File thumbFile = new File(getExternalFilesDir(null) + "/.cache/" + cacheFileName);
        String loadSource;
        if (thumbFile.exists()) {
            loadSource = thumbFile.getPath();
            cacheStrategy = DiskCacheStrategy.NONE;
        } else {
            loadSource = thumbUrl;
            cacheStrategy = DiskCacheStrategy.ALL;
        }
        Glide.with(FullWallpaperActivity.this)
                .load(loadSource)
                .diskCacheStrategy(cacheStrategy)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        // The old drawable's callback is cleared after the swap, so it no longer
                        // refers to posterView.
                        Drawable oldDrawable = posterView.getDrawable();
                        posterView.setImageDrawable(resource);
                        if (oldDrawable != null) oldDrawable.setCallback(null);
                    }
                });
        // The cover comes back so the poster hides the video until the new player has started;
        // onPrepared fades it out again.
        coverLayout.setVisibility(View.VISIBLE);
        // The old player is reset and released before the new one is built, so only one player
        // ever draws to the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        final VideoDownloader videoDownloader = new VideoDownloader();
        try {
            if (videoFile.exists()) {
                mediaPlayer.setDataSource(videoPath);
            } else {
                mediaPlayer.setDataSource(myapp.proxy.getProxyUrl(videoDownloader.encodeUrl(currentItem.url)));
            }
            // The player keeps its own hold on the surface, so this one is released at once.
            Surface surface = new Surface(videoView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            surface.release();
            setupPlayerListeners();
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // The source can't be opened: the player is dropped and the error is shown as
            // onError shows it.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            playErrorText.setVisibility(View.VISIBLE);
            playErrorText.setText("播放失败 " + MediaPlayer.MEDIA_ERROR_UNKNOWN + " " + MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Loads downloadState from the current item and sets the icons and texts from its title. It is
     * only called when the video is not on disk.
     */
    public void updateDownloadUi() {
        downloadState = currentItem.downloadData;
        if (!downloadState.title.equals("无下载")) {
            if (downloadState.title.equals("下载成功")) {
                deleteButton.setImageResource(R.drawable.icon_wallpaper_delete);
                addToPlaylistButton.setImageResource(R.drawable.icon_star_is_add);
                downloadButton.setImageResource(R.drawable.icon_download_finished);
            }
            // Apart from "下载成功" and "暂停下载", only "下载中" and the two error titles change the
            // display; any other title leaves the texts and icons as they were.
            if (!downloadState.title.equals("下载成功") && !downloadState.title.equals("暂停下载")) {
                if (downloadState.title.equals("下载中")) {
                    titleText.setText(downloadState.percent + "%");
                    descriptionText.setText(downloadState.speed);
                    // Unlike the receiver, this sets the downloading icon too, because the screen
                    // may have opened or switched in the middle of a download.
                    downloadButton.setImageResource(R.drawable.icon_download_is);
                } else {
                    if (downloadState.title.equals("下载错误") || downloadState.title.equals("文件初始化异常")) {
                        titleText.setText(downloadState.title);
                        downloadButton.setImageResource(R.drawable.icon_download_err);
                    }
                }
            } else {
                if (downloadState.title.equals("无下载") || downloadState.title.equals("暂停下载")) {
                    downloadButton.setImageResource(R.drawable.icon_download_quit);
                }
                titleText.setText(currentItem.fileName);
                descriptionText.setText(currentItem.title.replace("\n", " "));
            }
        } else {
            //没有下载的情况下
            downloadButton.setImageResource(R.drawable.icon_download_quit);
            titleText.setText(currentItem.fileName);
            descriptionText.setText(currentItem.title.replace("\n", " "));
        }
    }
}
