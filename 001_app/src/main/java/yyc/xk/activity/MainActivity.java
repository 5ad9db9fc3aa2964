/*
 * Runs the app's main screen: a pager of three or four wallpaper pages driven by a bottom
 * navigation bar, a left drawer fragment, and a toolbar that shows either the search box or a page
 * title. onCreate sets up the layout, drawer, menu and pager. It may then prompt to install the
 * bundled companion package, starts the log upload, and hands control to AdManager, whose
 * onProceed callback asks the drawer fragment to check for updates when a network is connected.
 * The page count and the position of the deleted-history page depend on myapp.qd being "9", so the
 * navigation menu, onPageSelected and setupViewPager must all agree on that layout.
 */
package yyc.xk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lunar.RandomStrings;
import lunar.StorageUtil;
import lunar.WallpaperPermissionHelper;
import ad.mediation.ActivityCallbackHelper;
import ad.mediation.AdManager;
import ad.mediation.ApkUpdater;
import ad.mediation.CryptoUtils;
import ad.mediation.CustomScrollViewPager;
import ad.mediation.R;
import ad.mediation.fqdata;
import yyc.xk.fragment.Wallpaperauthor;
import yyc.xk.fragment.Wallpapermain;
import yyc.xk.fragment.desktopcomponents;
import yyc.xk.fragment.edgeView;
import yyc.xk.fragment.myvideoview;
import ad.mediation.myapp;

/**
 * 主壁纸列表页（底部导航：本地/云壁纸/桌面组件/删除记录）
 * 作用：承载底部导航与多个子Fragment，负责工具栏与搜索入口。
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate to this activity and kept in a static field, so it refers to the most
     * recently created instance.
     */
    public static Context appContext;
    Toolbar toolbar;//ActionBar
    AppBarLayout appBarLayout;
    AppCompatTextView titleText;//Toolbar中间标题
    TextView statusText;
    DrawerLayout drawerLayout;//侧滑菜单
    Wallpapermain mainFragment;
    Wallpaperauthor authorFragment;
    desktopcomponents desktopFragment;
    edgeView edgeFragment;
    myvideoview videoFragment;
    public List<fqdata> dataList = null;
    private CustomScrollViewPager viewPager;//ViewPager容器
    public Map<String, String> stringMap;
    //Toolbar搜索框
    RelativeLayout searchLayout;
    /**
     * Static reference to this window's decor view, taken after the fullscreen layout flags are
     * applied.
     */
    public static View decorView;
    /**
     * When set, the next onResume clears it and runs the live wallpaper permission check, so each
     * setting triggers one check.
     */
    public boolean pendingCheck=false;
    /**
     * Opaque blue in ARGB form, applied as the toolbar background in onCreate.
     */
    int toolbarColor = 0xff2196f3;
    ActivityCallbackHelper callbackHelper;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = null;
        stringMap = new HashMap<>();
        Window window = getWindow();
        // These steps draw content behind a transparent status bar. The status_bar spacer below is
        // then sized to the bar's height so the toolbar isn't covered.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView = getWindow().getDecorView();
        appContext = MainActivity.this;
        setContentView(R.layout.activity_yourmainwallpaper);
        appBarLayout = findViewById(R.id.menu_appbarlayout);//ActionBar
        toolbar = findViewById(R.id.toolbar);//ActionBar
        titleText = findViewById(R.id.toolbar_title);//Toolbar中间标题
        statusText = findViewById(R.id.status_text);
//状态栏高度适配
        final RelativeLayout statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        // getStatusBarHeight returns 0 when the platform dimension is missing, which collapses the
        // spacer.
        params.height = getStatusBarHeight();
        statusBar.setLayoutParams(params);
        setSupportActionBar(toolbar);//Toolbar设置ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);//隐藏原始标题
        toolbar.setBackground(new ColorDrawable(toolbarColor));//Toolbar背景初始化
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //添加左侧边栏
        edgeFragment = (edgeView) fragmentManager.findFragmentById(R.id.edgeLayout);/* 1，通过id找到左边Fragment实例 */
        // After a recreation the fragment manager restores the drawer fragment on its own, so a
        // new one is added only when none is found; otherwise two would stack in edgeLayout.
        if (edgeFragment == null) {
            edgeFragment = new edgeView();
            transaction.add(R.id.edgeLayout, edgeFragment, "left_tag");/* 2.如果实例不存在就先创建再添加到事务*/
            transaction.show(edgeFragment);
            transaction.commit();
        }
//viewPage、底部导航、搜索框事件
        viewPager = findViewById(R.id.viewPage);//Viewpager
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created ahead of time.
        viewPager.setOffscreenPageLimit(0);//预加载
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);//底部导航控件
        // Menu item ids are used directly as pager positions in the listener below, so they must
        // run 0, 1, 2… in the same order that setupViewPager adds fragments.
        bottomNavigationView.getMenu().add(0, 0, 0, getString(R.string.local));//添加菜单项
        bottomNavigationView.getMenu().findItem(0).setIcon(R.drawable.home);//添加菜单项图标
        bottomNavigationView.getMenu().add(0, 1, 1, getString(R.string.cloudwallpaper));//添加菜单项
        bottomNavigationView.getMenu().findItem(1).setIcon(R.drawable.cloudwallpaper);//添加菜单项图标
        // On channel "9" the bar has four items with history at id 3; on other channels it has
        // three items with history at id 2.
        if (myapp.qd.equals("9")) {
            bottomNavigationView.getMenu().add(0, 2, 2, "桌面组件");//添加菜单项
            bottomNavigationView.getMenu().findItem(2).setIcon(R.drawable.widget);//添加菜单项图标
            bottomNavigationView.getMenu().add(0, 3, 3, getString(R.string.delhistory));//添加菜单项
            bottomNavigationView.getMenu().findItem(3).setIcon(R.drawable.delhistory);//添加菜单项图标
        } else {
            bottomNavigationView.getMenu().add(0, 2, 2, getString(R.string.delhistory));//添加菜单项
            bottomNavigationView.getMenu().findItem(2).setIcon(R.drawable.delhistory);//添加菜单项图标
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item is checked by hand because returning false tells BottomNavigationView
                // not to mark it selected itself.
                item.setChecked(true);
                viewPager.setCurrentItem(item.getItemId());//联动控制ViewPager切换页面
                return false;
            }
        });// 处理底部导航与ViewPager的联动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
//根据页面切换工具栏的搜索框与标题
            @Override
            public void onPageSelected(int i) {
                // Pages 0 and 1 show the search box, and the toolbar scrolls away and comes back on
                // any upward scroll.
                if (i == 0) {
                    searchLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    appBarLayout.setExpanded(true, false);
                    View childAt = appBarLayout.getChildAt(0);
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    childAt.setLayoutParams(layoutParams);
                } else if (i == 1) {
                    searchLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    appBarLayout.setExpanded(true, false);
                    View childAt = appBarLayout.getChildAt(0);
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    childAt.setLayoutParams(layoutParams);
                    // Each selection of page 1 calls loadIndexOnce on the cloud fragment; whether
                    // a repeated call reloads anything is decided inside that fragment.
                    authorFragment.loadIndexOnce();
                } else if (i == 2 || i == 3) {
                    searchLayout.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    if (myapp.qd.equals("9")) {
                        if (i == 2) {
                            titleText.setText("桌面组件");
                        } else {
                            titleText.setText(getString(R.string.delhistory));
                        }
                    } else {
                        titleText.setText(getString(R.string.delhistory));
                    }
                    appBarLayout.setExpanded(true, false);
                    View childAt = appBarLayout.getChildAt(0);
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
                    // Scroll flags of 0 pin the toolbar, so it stays visible on these pages.
                    // setExpanded above restores it without animation if it was scrolled away on a
                    // search page.
                    layoutParams.setScrollFlags(0);
                    childAt.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
// Fragment 并设置适配器
        setupViewPager(viewPager);//加载并添加Fragment至Viewpager
        searchLayout = findViewById(R.id.serch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, FindAtivity.class);
                startActivity(intent);
            }
        });//搜索事件
//初始化左边侧滑图标
        drawerLayout = findViewById(R.id.id_drawableLayout);
        // Links the drawer to the toolbar's navigation icon. syncState draws the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, 0, 0
        );
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        callbackHelper = new ActivityCallbackHelper(this);
        // When the helper reports the screen turning off, the activity finishes itself. The
        // matching release call is in onDestroy.
        callbackHelper.start(new ActivityCallbackHelper.Callback() {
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
//app升级
//取保版本是本程序的版本
        if (isPackageInstalled("yyc.xk.core") && isCoreOutdated()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.myapperror));
            builder.setTitle(getString(R.string.updatetitle));
            builder.setCancelable(false); // 不允许取消对话框
            builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApkUpdater apkUpdater = new ApkUpdater();
                    // 复制文件并安装
                    if (apkUpdater.copyAssetToFile(MainActivity.this, "yyc.xk.core.apk", myapp.cachePath, "yyc.xk.core.apk")) {
                        apkUpdater.installApk(new File(myapp.cachePath + "yyc.xk.core.apk"), MainActivity.this);
                    }
                }
            });
            builder.show();//显示对话框
        }
//提交日志
        uploadLogs();
//通过回调控制页面流程
        AdManager.skipAd(MainActivity.this, new AdManager.AdCallback() {
            @Override
            public void onProceed() {
                statusText.setVisibility(View.GONE);
                int networkType = getNetworkType(MainActivity.this);
                if (networkType != 0) {
                    edgeFragment.checkUpdate();
                }
            }

            @Override
            public void onAdComplete() {
                if (AdManager.adPromptEnabled) {
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the settings entry that onOptionsItemSelected handles.
        // SHOW_AS_ACTION_ALWAYS keeps it as an icon on the toolbar.
        menu.add(0, 1, 2, getString(R.string.settings)).setIcon(R.drawable.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true; //返回true表示显示菜单
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除缓存非本地视频文件
        File file = new File(myapp.cachePath);
        if (file.exists()) {
            File files[] = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String fname = files[i].getName().split(".xki")[0];
                if (!new File(myapp.videoPath + fname).exists()) {
                    if (!files[i].getName().equals("data.xki")) {
                        files[i].delete();
                    }
                }
            }
        }
        // Stops the screen-state callbacks that were started in onCreate.
        callbackHelper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Id 1 is the settings item added in onCreateOptionsMenu. The super call still runs for
        // every item.
        if (id == 1) {
            Intent d = new Intent();
            d.setClass(this, SetActivity.class);
            this.startActivity(d);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageBegin in onResume under the same page name, so TalkingData records the
        // time this screen is in front.
        TalkingDataSDK.onPageEnd(this, "MainActivity");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataSDK.onPageBegin(this, "MainActivity");
        //检测动态壁纸权限
        if (pendingCheck) {
            // The flag is cleared before the check so a later resume doesn't run it again.
            pendingCheck = false;//重置
            WallpaperPermissionHelper helper = new WallpaperPermissionHelper(MainActivity.this);
            helper.checkWallpaperPermission();
        }
    }

    /**
     * 配置并添加 Fragment 到 ViewPager，根据渠道控制是否显示桌面组件
     * 输出概要：为 ViewPager 提供对应的适配器与 Fragment 集合
     */
    @SuppressLint("ResourceType")
    private void setupViewPager(ViewPager viewPager) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<position>". Reusing
        // the restored instances after a recreation keeps this list matched to the fragments the
        // manager already holds, and a new instance is made only when none is found.
        mainFragment = (Wallpapermain) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":0");
        if (mainFragment == null) mainFragment = new Wallpapermain();
        authorFragment = (Wallpaperauthor) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":1");
        if (authorFragment == null) authorFragment = new Wallpaperauthor();
        // The history page's tag position is 3 on channel "9" and 2 otherwise, the same as its
        // menu id.
        if (myapp.qd.equals("9")) {
            desktopFragment = (desktopcomponents) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":2");
            if (desktopFragment == null) desktopFragment = new desktopcomponents();
            videoFragment = (myvideoview) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":3");
            if (videoFragment == null) videoFragment = new myvideoview();
        } else {
            videoFragment = (myvideoview) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":2");
            if (videoFragment == null) videoFragment = new myvideoview();
        }
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the page positions, and these must equal the
        // navigation menu ids.
        pagerAdapter.addFragment(mainFragment, getString(R.string.local));
        pagerAdapter.addFragment(authorFragment, getString(R.string.cloudwallpaper));
        if (myapp.qd.equals("9")) {
            pagerAdapter.addFragment(desktopFragment, "桌面组件");
        }
        pagerAdapter.addFragment(videoFragment, getString(R.string.delhistory));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position n returns the nth added
     * fragment and title. The default item id is the position, which is why the tags above use
     * positions.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        MainPagerAdapter(@NonNull FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Three pages, or four on channel "9", depending on how many were added.
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Both lists grow together, which keeps them the same length so any position valid for
         * getItem is also valid for getPageTitle.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Proceeds only when the "外置存储" flag in the "隐私协议250427" preferences is true, storage
     * permission is held and myapp.uphost is not empty. It then finds a persistent id, lists the
     * downloaded video names and posts both, encrypted, on a background thread. Any failed step
     * returns without sending.
     */
    public void uploadLogs() {
        String id;
        final String logData, idData;
        SharedPreferences privacy250427 = getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE);
        if (privacy250427.getBoolean("外置存储", false) && StorageUtil.hasStoragePermission(this)) {
            if (!myapp.uphost.equals("")) {
                // Android 10+ with scoped storage. An existing file under Movies supplies the id,
                // and a null or "err" read stops the upload. Without that file, the id comes from
                // the older folder's file, then from "upid" preferences, then from a new
                // 16-character random string, and must be saved with saveCacheFile before
                // continuing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                    File data = new File(Environment.getExternalStorageDirectory() + "/Movies/星空视频壁纸/cache/data.xki.mp4");
                    if (data.exists()) {
                        id = StorageUtil.readFile(data);
                        if (id == null || id.equals("err")) {
                            return;
                        }
                    } else {
                        File oldData = new File(Environment.getExternalStorageDirectory() + "/星空视频壁纸/cache/data.xki.mp4");
                        if (oldData.exists()) {
                            id = StorageUtil.readFile(oldData);
                            if (id == null || id.equals("err")) {
                                id = getSharedPreferences("upid", MODE_PRIVATE).getString("id", RandomStrings.generate(16));
                            }
                        } else {
                            id = getSharedPreferences("upid", MODE_PRIVATE).getString("id", RandomStrings.generate(16));
                        }
                        if (!StorageUtil.saveCacheFile(MainActivity.this, id)) {
                            return;
                        }
                    }
                } else {
                    // On older versions or legacy storage, an old data.xki is copied once to the
                    // .mp4 name. The id is then read from that file; if the file is absent, the id
                    // comes from preferences or a random string and is saved.
                    File oldData = new File(Environment.getExternalStorageDirectory() + "/星空视频壁纸/cache/data.xki");
                    File data = new File(Environment.getExternalStorageDirectory() + "/星空视频壁纸/cache/data.xki.mp4");
                    if (oldData.exists() && !data.exists()) {
                        StorageUtil.copyFile(oldData.getPath(), data.getPath());
                    }
                    if (data.exists()) {
                        id = StorageUtil.readFile(data);
                        if (id == null || id.equals("err")) {
                            return;
                        }
                    } else {
                        id = getSharedPreferences("upid", MODE_PRIVATE).getString("id", RandomStrings.generate(16));
                        if (!StorageUtil.saveCacheFile(MainActivity.this, id)) {
                            return;
                        }
                    }
                }
                // Storing the id here lets later runs reuse it even after the cache files are
                // gone.
                getSharedPreferences("upid", MODE_PRIVATE).edit().putString("id", id).apply();
                //获取视频库存
                List<String> fileNames = new ArrayList<>();
                File directory = new File(myapp.videoPath);
                File[] files = directory.listFiles();
                // Only .mp4 names not starting with "本地_" are reported, with the extension
                // removed. A folder that is missing or can't be listed gives none.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].getName().endsWith(".mp4")) {
                        if (!files[i].getName().startsWith("本地_"))
                            fileNames.add(files[i].getName().replace(".mp4", ""));
                    }
                }
                // Fewer than two names sends nothing. Example: names a, b, c become "a+b+c". The
                // log and the id are each gzipped and base64-encoded, then encrypted with the same
                // key string; a GeneralSecurityException aborts the upload.
                if (fileNames.size() >= 2) {
                    String log = "";
                    for (int i = 0; i < fileNames.size(); i++) {
                        log += fileNames.get(i);
                        if (i != fileNames.size() - 1) log += "+";
                    }
                    try {
                        logData = CryptoUtils.encrypt("ENCRYPTION_KEY_PLACEHOLDER", StorageUtil.gzipBase64(log));
                        idData = CryptoUtils.encrypt("ENCRYPTION_KEY_PLACEHOLDER", StorageUtil.gzipBase64(id));
                    } catch (GeneralSecurityException e) {
                        return;
                    }
                } else {
                    return;
                }
                //上传日志
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url;
                            url = new URL(myapp.uphost);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setConnectTimeout(5000); //连接超时时间为 5s
                            connection.setReadTimeout(5000); //读取超时时间为 5s
                            connection.setRequestMethod("POST");
                            connection.setDoInput(true); //设置为可输入
                            connection.setDoOutput(false); //设置为不可输出
                            //拼接请求参数
                            String PARAMS = "id=" + idData + "&log=" + logData;
                            //防止出现请求参数出现+号在服务器无法解析的错误
                            /*
                             * 特殊字符直接在参数中传递会导致服务器无法处理相应请求
                             * */
                            PARAMS = PARAMS.replace("+", URLEncoder.encode("+", "UTF-8"));
                            //设置Content-Length的值，即要传输数据长度
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            // length() counts chars, which equals the number of bytes written
                            // below only while PARAMS is all ASCII.
                            connection.setRequestProperty("Content-Length", PARAMS.length() + "");
                            //设置为可输出
                            connection.setDoOutput(true);
                            //向服务器传递参数
                            OutputStream outputStream = connection.getOutputStream();
                            outputStream.write(PARAMS.getBytes());
                            //请求成功状态码为 200
                            int code = connection.getResponseCode();
                            // A 200 response with body "ok" is logged as success. Other bodies,
                            // other status codes and exceptions are only logged, with no retry.
                            if (code == 200) {
                                String s = StorageUtil.readStream(connection.getInputStream());
                                if (s == null) {
                                    Log.d("xklog", "失败");
                                } else if (s.equals("ok")) {
                                    Log.d("xklog", "成功");
                                } else {
                                    Log.d("xklog", s);
                                }
                            } else {
                                Log.d("xklog", "code:" + code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns true only when yyc.xk.core is installed with a versionCode below 20250427. If the
     * package is missing, it returns false.
     */
    public boolean isCoreOutdated() {
        PackageManager pm = getPackageManager();
        try {
            return pm.getPackageInfo("yyc.xk.core", 0).versionCode < 20250427;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Any exception from the lookup, including a missing package, counts as not installed.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public int getStatusBarHeight() {
        // 获取系统资源中的状态栏高度
        int statusBarHeight = 0;
        // Looks up the platform's "status_bar_height" dimension by name. A result of 0 means it
        // wasn't found, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Returns 0 when no connected network is active, 2 for Wi-Fi and 1 for mobile. Other types
     * such as Ethernet also give 0, and onCreate treats those as offline.
     */
    public int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        String typeName = networkInfo.getTypeName();
        if (typeName.equalsIgnoreCase("WIFI")) {
            netType = 2;
        } else if (typeName.equalsIgnoreCase("MOBILE")) {
            netType = 1;
        }
        return netType;
    }
}
