/*
 * Side-panel fragment whose onCreateView inflates the layout, wires each menu row to an action and
 * fills in the version label. The actions are clearing the system wallpaper, picking a local video
 * through a plugin package, and opening settings, help, agreement and external pages. The fragment
 * also holds the update state: checkUpdate runs UpdateTask on a new thread, whose
 * UpdateResponseTask fills the fields below and updateHintView, and the update card reads those
 * fields on click. checkUpdate therefore needs onCreateView to have run first, because the
 * response writes to updateHintView and passes root to the downloader.
 */
package yyc.xk.fragment;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;
import yyc.xk.activity.FullWebActivity;
import yyc.xk.activity.HelpActivity;
import yyc.xk.activity.LockedSetActivity;
import yyc.xk.activity.VideoPickerActivity;
import ad.mediation.myapp;

import lunar.StorageUtil;

public class edgeView extends Fragment{
    TextView updateHintView;
    TextView versionView;
    RelativeLayout externalStorageItem;
    RelativeLayout clearWallpaperItem;
    RelativeLayout lockedSetItem;
    RelativeLayout helpItem;
    RelativeLayout donationItem;
    RelativeLayout websiteItem;
    RelativeLayout bilibiliItem;
    RelativeLayout qqContactItem;
    RelativeLayout serviceAgreementItem;
    RelativeLayout privacyPolicyItem;

    /**
     * Filled by UpdateResponseTask; until a response arrives the codes stay 0 and updateAvailable
     * stays false, so the update card ignores clicks.
     */
    String latestVersionName;
    int latestVersionCode = 0;
    int oldVersionCode = 0;
    int forceUpdateVersionCode = 0;
    String upgradeContent;
    String upgradeTitle;
    String apkUrl;
    View root;
    CardView updateCard;
    /**
     * Set to true only when the latest code exceeds the installed one, and nothing here resets it
     * to false.
     */
    boolean updateAvailable = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8989 is the request code the external storage row passes to startActivityForResult.
        // resultCode is not consulted: a null intent (as from a cancelled picker) or a missing
        // path extra ends handling, and any path that is present goes to WallpaperLauncher.
        if (requestCode == 8989 ){
            if (data == null) {
                return;
            }
            String path  = data.getStringExtra("path");
            if (path != null) {
               WallpaperLauncher wl = new  WallpaperLauncher(getActivity(),path);
                wl.checkAndLaunchEngine();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // root is kept in a field because both update dialogs pass it to the APK download.
        root = inflater.inflate(R.layout.frag_edge, container, false);
        clearWallpaperItem =root.findViewById(R.id.clear_wallpaper);
        clearWallpaperItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                boolean result = false;
                // result only becomes true if clear() returned without throwing, so exactly one of
                // the two snackbars shows.
                try {
                    wallpaperManager.clear();
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar sb = Snackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.reset_system_wallpaper_failed),Snackbar.LENGTH_SHORT);
                    sb.getView().setBackgroundColor(0xff2196f3);
                    sb.show();

                }
                if (result) {
                    Snackbar sb = Snackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.reset_system_wallpaper_success),Snackbar.LENGTH_SHORT);
                    sb.getView().setBackgroundColor(0xff2196f3);
                   sb.show();
                }
            }
        });

        externalStorageItem =root.findViewById(R.id.external_storage);
        // The row stays hidden unless this preference flag is true; a missing preference file or
        // key counts as false.
        if (myapp.getContext().getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE).getBoolean("外置存储",false)){
            externalStorageItem.setVisibility(View.VISIBLE);
        } else {
            externalStorageItem.setVisibility(View.GONE);
        }
        externalStorageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only when StorageUtil.checkStoragePermission returns true; otherwise
                // the click does nothing further here.
                boolean result = StorageUtil.checkStoragePermission(getActivity(),"使用本地壁纸");
                if (result) {
                    // The picker needs the plugin package; without it, a dialog offers to install
                    // the copy bundled in the app's assets.
                    if (isPackageInstalled("yyc.xk.core")) {
                        Intent intent = new Intent();
                        intent.putExtra("mode",0);
                        intent.putExtra("title",getString(R.string.select_file));
                        intent.setClass(getActivity(), VideoPickerActivity.class);
                        // The chosen file comes back through onActivityResult under this same
                        // request code.
                        startActivityForResult(intent,8989);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.Install_it_now_hint));
                        builder.setTitle(getString(R.string.Installation_View_Plug_in_hint));
                        // The dialog has only a positive button, so declining means pressing back
                        // or tapping outside, which being cancelable allows.
                        builder.setCancelable(true);

                        builder.setPositiveButton(getString(R.string.Install_it_now),
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog,int which){
                                        ApkUpdater update = new ApkUpdater();

                                        // The install path below is built by plain string
                                        // concatenation, with no separator added between
                                        // myapp.cachePath and the file name, and installation runs
                                        // only if the copy reported success.
                                        boolean copy = update.copyAssetToFile(getActivity(),"yyc.xk.core.apk",myapp.cachePath,"yyc.xk.core.apk");


                                        if (copy){
                                            File f = new File(myapp.cachePath+"yyc.xk.core.apk");
                                            update.installApk(f,getActivity());
                                        }

                                    }
                                });
                        builder.show();
                    }
                }
            }

        });

        lockedSetItem =root.findViewById(R.id.locked_item);
        lockedSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LockedSetActivity.class);
                startActivity(intent);
            }
        });
        helpItem =root.findViewById(R.id.help_item);
        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // FullWebActivity receives only the uri extra, while the HelpActivity rows also
                // pass a name extra.
                intent.setClass(getActivity(), FullWebActivity.class);
                intent.putExtra("uri","http://help.wallpaperapp.example");
                startActivity(intent);
            }
        });
        donationItem =root.findViewById(R.id.donation_item);
        donationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpActivity.class);
                intent.putExtra("name",getString(R.string.Donation));
                intent.putExtra("uri","http://donation.wallpaperapp.example");
                startActivity(intent);
            }
        });
        websiteItem =root.findViewById(R.id.website_item);
        websiteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //访问浏览器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with no target class goes to whichever app handles the link; if none
                // does, startActivity throws here, unlike the contact row, which catches the
                // exception.
                intent.setData(Uri.parse("http://www.wallpaperapp.example/"));
                startActivity(intent);
            }
        });
        bilibiliItem =root.findViewById(R.id.bilibili_item);
        bilibiliItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //访问哔哩哔哩空间
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://space.bilibili.com/123456789"));
                startActivity(intent);
            }
        });
        qqContactItem =root.findViewById(R.id.qq_contact_item);
        qqContactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned flag is ignored because openQqContact shows its own failure
                // message.
                openQqContact(getString(R.string.qq_group_token));
            }
        });
        serviceAgreementItem =root.findViewById(R.id.service_agreement_item);
        serviceAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpActivity.class);
                intent.putExtra("name","服务协议");
                intent.putExtra("uri","http://help.wallpaperapp.example/fwxy.html");
                startActivity(intent);
            }
        });
        privacyPolicyItem =root.findViewById(R.id.privacy_policy_item);
        privacyPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpActivity.class);
                intent.putExtra("name","隐私政策");
                intent.putExtra("uri","http://help.wallpaperapp.example/yszc220901.html");
                startActivity(intent);
            }
        });
        versionView =root.findViewById(R.id.version_item);
        updateHintView =root.findViewById(R.id.update_item_hint);

        //版本号显示
        versionView.getPaint().setFakeBoldText(true);
        // Looks up this app's own package; on NameNotFoundException the version label keeps its
        // layout text.
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            TextView powerCoder = root.findViewById(R.id.powercoder_name);
            // Shows versionName, a hyphen, then myapp.qd; versionView itself only gets fake bold
            // here and is given no text.
            powerCoder.setText(versionName+"-"+myapp.qd);




        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        updateCard = root.findViewById(R.id.update_card);
        updateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a response has reported a newer version. The dialog here is
                // always cancelable, unlike the automatic one, which a force code can make
                // non-cancelable.
                if (updateAvailable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(upgradeContent);
                    builder.setTitle(upgradeTitle);
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.Online_update),
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,int which){
                                    ApkUpdater update = new ApkUpdater();
                                    // Uses apkUrl from the most recently processed response.
                                    update.downloadApk(apkUrl, myapp.getContext(),root);
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        return root;
    }
    /**
     * Appends groupToken raw to an inner query that is already percent-encoded, so the token must
     * be URL-safe. Any exception, such as no app handling the scheme, shows a snackbar and returns
     * false.
     */
    public boolean openQqContact(String groupToken) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupToken));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Snackbar sb = Snackbar.make(getActivity().getWindow().getDecorView(), "未安装qq",Snackbar.LENGTH_SHORT);
            sb.getView().setBackgroundColor(0xff2196f3);
            sb.show();
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Any exception from the lookup leaves packageInfo null, so it counts as not installed
            // and is only logged.
            packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // 处理可能抛出的异常
        }

        return packageInfo != null;
    }
    public void checkUpdate(){
        // Each call starts its own thread and request; two calls mean two responses handled in
        // turn on the main thread, and each one can show a dialog.
        new Thread(new UpdateTask(this)).start();
    }
}
