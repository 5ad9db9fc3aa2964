/*
 * Downloads an APK with OkDownload, shows its progress in a status-bar notification, and starts
 * the system package installer once the download completes. It can also copy a bundled asset to
 * disk. downloadApk must be called first, because it stores the context and target file in fields
 * that the anonymous listener and installApk read later. The notification ID is always the
 * download task ID, so the start, progress, error and cancel calls all act on one notification.
 */
package ad.mediation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ApkUpdater {

    /**
     * Target file set by downloadApk and read in taskEnd for installation; it is null until
     * downloadApk runs.
     */
    private File apkFile;
    private Context context;

    public void installApk(File file, Context context) {
        Uri fileUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be an application or service context, which cannot start
        // an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, "yyc.xk.ffileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Deletes any previous apk.apk, shows a short snackbar on the given view, and enqueues a
     * download of url into myapp.cachePath under that name. myapp.cachePath is joined to the file
     * name without a separator, so it must end with one.
     */
    public void downloadApk(String url, Context ctx, View view) {
        this.context = ctx;
        apkFile = new File(myapp.cachePath + "apk.apk");
        if (apkFile.exists())
            apkFile.delete();
        final Snackbar snackbar = Snackbar.make(view, context.getString(R.string.appdown), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(0xff2196f3);
        snackbar.show();
        // Callbacks arrive at most every 300 ms over a single connection. With
        // passIfAlreadyCompleted set to false, OkDownload transfers the file again even if it
        // records it as finished.
        DownloadTask downloadTask = new DownloadTask.Builder(url, myapp.cachePath, "apk.apk").setMinIntervalMillisCallbackProcess(300).setConnectionCount(1).setPassIfAlreadyCompleted(false).build();
        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            // Full length in bytes, filled in by infoReady; it stays 0 until then.
            private long totalBytes = 0;

            public void cancelNotification(int id) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            }

            // Posts or replaces the ongoing notification with a determinate bar showing now out of
            // max.
            public void showProgress(int id, String message, String title, int max, int now) {
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.mipmap.ic_logo);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setProgress(max, now, false);
                builder.setOngoing(true);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8.0 a notification needs a channel, so the channel is created with
                // the same ID on every call before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // O版本开始，需要NotificationChannel
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", NotificationManager.IMPORTANCE_DEFAULT);
                    //禁止提醒
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    manager.createNotificationChannel(notificationChannel);
                }
                manager.notify(id, builder.build());
            }

            // Same as showProgress but without a bar; it is used for the start and error states.
            public void showNotification(int id, String message, String title) {
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.mipmap.ic_logo);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setOngoing(true);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // O版本开始，需要NotificationChannel
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", NotificationManager.IMPORTANCE_DEFAULT);
                    //禁止提醒
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    manager.createNotificationChannel(notificationChannel);
                }
                manager.notify(id, builder.build());
            }

            @Override
            public void taskStart(DownloadTask task) {
                showNotification(task.getId(), context.getString(R.string.open), context.getString(R.string.newapp));
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause status, Exception e, SpeedCalculator downloadProgressInfo) {
                // On success the notification is removed and the saved file goes to the installer.
                // End causes other than COMPLETED and ERROR, such as cancellation, leave the last
                // notification in place.
                if (status == EndCause.COMPLETED) {
                    cancelNotification(task.getId());
                    installApk(apkFile, context);
                } else if (status == EndCause.ERROR) {
                    showNotification(task.getId(), context.getString(R.string.error), context.getString(R.string.newapp));
                }
            }

            @Override
            public void progress(DownloadTask task, long downloadedBytes, SpeedCalculator progressInfo) {
                DecimalFormat df = new DecimalFormat("######0.00");
                String s;
                // Converts bytes to megabytes with two decimals. For example, 5,242,880 of
                // 10,485,760 bytes gives 5.00/10.00MB followed by the speed text.
                s = df.format(downloadedBytes / 1024f / 1024f) + "/" + df.format(totalBytes / 1024f / 1024f) + "MB " + progressInfo.speed();
                // The bar uses bytes divided by 1000 so that large lengths fit in an int; the
                // example above becomes 5242 of 10485.
                showProgress(task.getId(), s, context.getString(2131689535), (int) (totalBytes / 1000), (int) (downloadedBytes / 1000));
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo resumeInfo, boolean disasterRestore, Listener4SpeedAssistExtend.Listener4SpeedModel listenerModel) {
                // Records the total length that progress uses for its text and its bar maximum.
                totalBytes = resumeInfo.getTotalLength();
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int retryTimes, Map<String, List<String>> responseHeaders) {

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> responseHeaders) {

            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo cause, SpeedCalculator currentProgress) {

            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long downloadBlockDeltaKB, SpeedCalculator currentProgress) {

            }


        });

    }


    /**
     * Copies asset inname to path + toname and returns true on success or false on any exception.
     * path is joined to toname without a separator, so it must end with one.
     */
    public boolean copyAssetToFile(Context cx, String inname, String path, String toname) {
        //流在 try 结束时关闭，出错时也关闭
        try (InputStream is = cx.getAssets().open(inname)) {
            File file = new File(path);
            // mkdir creates only the last directory level. If a parent is missing, it fails,
            // createNewFile then throws, and the method returns false.
            if (!file.exists())
                file.mkdir();
            file = new File(path + toname);
            if (!file.exists())
                file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                //创建缓存大小
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
                // as 1024, 1024 and 452 bytes.
                int byteCount = 0;
                //循环读取
                while ((byteCount = is.read(buffer)) > 0) {
                    //FileOutputStream写入buffer字节数组中的数据
                    fos.write(buffer, 0, byteCount);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        }

    }


}
