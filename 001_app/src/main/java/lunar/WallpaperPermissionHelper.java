/*
 * Reads the live wallpaper currently set and returns quietly when it belongs to the engine's
 * package. Otherwise it shows a cancelable dialog whose positive button opens the system
 * app-details page of that package. A static wallpaper, or none, gives null info and so also shows
 * the dialog.
 */
package lunar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Runs when a screen comes back from the wallpaper engine: if the engine's live wallpaper is not in place, it
 * guides the user to the engine's permission settings.
 */
public class WallpaperPermissionHelper {
    private final Activity activity;

    public WallpaperPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void checkWallpaperPermission() {
        WallpaperInfo info = WallpaperManager.getInstance(activity).getWallpaperInfo();
        if (info != null && "yyc.xk.core".equals(info.getPackageName())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("壁纸没有设置成功？");
        builder.setMessage("如果视频壁纸没有生效，请在下一个界面中点击权限管理，允许星空壁纸引擎「后台弹出界面」「锁屏下显示界面」等权限后再试一次。");
        builder.setCancelable(true);
        builder.setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The app-details settings action with a package: URI opens the engine's own
                // settings page, where its permissions are managed; the negative button only
                // closes the dialog.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + "yyc.xk.core"));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("已生效", null);
        builder.show();
    }
}
