/*
 * Copies one asset of the app to a file and asks the system's package installer to open that file;
 * openFile is meant for the file copyAssetsFile has just written.
 */
package yyc.xk.xk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// 导出 assets 中的文件，并调用系统安装器
public class installapk {
    // 把 assets 里的 assetName 复制为文件 destFile，成功返回 true
    public boolean copyAssetsFile(Context context, String assetName, String destFile) {
        File file = new File(destFile);
        file.getParentFile().mkdirs();
        // Try-with-resources closes both streams on every path; any failure, including a missing
        // asset, returns false and may leave a partly written file.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 打开安装包
    public void openFile(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
