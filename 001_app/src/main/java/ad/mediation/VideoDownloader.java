/*
 * Downloads a video with OkDownload into a temporary file under the app's external files
 * directory, then saves it to the gallery and triggers a media scan. Each state change is sent as
 * a local broadcast with action xk.downloader, the original URL in extra vpath, and a DownloadData
 * snapshot. The same snapshot is stored in myapp.dmap under that URL. In fast mode, if the video
 * cache already holds the URL, the download goes through myapp.proxy.
 */
package ad.mediation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import lunar.StorageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class VideoDownloader {

    /**
     * Set to true when the proxy route is taken, and copied into every snapshot for this task.
     */
    boolean fastMode=false;
    /**
     * Original unencoded URL, used as the broadcast extra and as the dmap key.
     */
    String u;
    /**
     * Name of the temporary file inside downloading/; in fast mode it carries a .downing suffix.
     */
    String filename;
    DownloadTask downloadTask;

    /**
     * Encodes the URL, picks the route, announces the waiting state, and enqueues the task; the
     * listener reports every later state. vpath serves as both the temporary file name and the
     * final gallery name.
     */
    public void startDownload(String url,String vpath,boolean fast)
    {
        u=url;
        String downloadUrl=encodeUrl(url);
        this.filename=vpath;
        //进入极速下载
        if (fast)
        {
            this.filename =vpath+".downing";
            File partialCache=new File(myapp.getContext().getCacheDir().getPath()+"/videoCache/"+downloadUrl.replaceAll("/", "%")+".cache.download");
            File fullCache=new File(myapp.getContext().getCacheDir().getPath()+"/videoCache/"+downloadUrl.replaceAll("/", "%")+".cache");
            if(partialCache.exists() || fullCache.exists())
            {
                fastMode=true;
                // Either cache file is enough to switch to the proxy URL, which is built from the
                // encoded URL.
                downloadUrl=myapp.proxy.getProxyUrl(encodeUrl(u),false);
            }
        }
        // Writes into getExternalFilesDir/downloading/ over one connection, with progress
        // callbacks at most every 500 ms and no skipping of files already marked complete.
        downloadTask=new DownloadTask.Builder(downloadUrl, myapp.getContext().getExternalFilesDir(null)+"/downloading/", this.filename).setMinIntervalMillisCallbackProcess(500).setConnectionCount(1).setPassIfAlreadyCompleted(false).build();
        Intent downloader=new Intent();
        downloader.setAction("xk.downloader");
        downloader.putExtra("vpath",u);
        // The waiting status is sent before enqueue, so receivers get the task ID before any
        // callback arrives.
        DownloadData dc=new DownloadData("等待下载中","0","0");
        dc.taskId=downloadTask.getId();
        dc.fastMode=fastMode;
        Bundle extras = new Bundle();
        extras.putSerializable("downloadData", dc);
        downloader.putExtras(extras);
        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
        myapp.dmap.put(u,dc);
        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            private long totalBytes=0;
            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause status, Exception e, SpeedCalculator downloadProgressInfo) {
                // Before success is published, the temporary file is handed to the gallery saver
                // and deleted, and the media scanner is told about myapp.videoPath + vpath.
                if(status==EndCause.COMPLETED)
                {
                    File tempFile=new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename);
                    StorageUtil.saveVideoToGallery(myapp.getContext(), tempFile.getPath(), vpath);
                    tempFile.delete();
                    myapp.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(myapp.videoPath + vpath))));
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("下载成功","0","0");
                    dc.taskId=task.getId();
                    dc.fastMode=fastMode;
                    Bundle extras = new Bundle();
                    extras.putSerializable("downloadData", dc);
                    downloader.putExtras(extras);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                    try
                    {
                        // The success broadcast is sent twice, 100 ms apart, and the callback
                        // thread is blocked for that time.
                        Thread.sleep(100); //0.1秒后再发送一次广播
                        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    }  catch (Exception ee){ee.printStackTrace();}
                    //次数更新
                    SharedPreferences sharepre = myapp.getContext().getSharedPreferences("广告控制", Context.MODE_PRIVATE);
                    // The 剩余次数 counter in 广告控制 drops by one per completed download and stops at
                    // zero. A missing key reads as 0, so nothing is written.
                    int num=sharepre.getInt("剩余次数",0);
                    if(num>0)
                    {
                        num--;
                        sharepre.edit().putInt("剩余次数",num).apply();
                    }
                }
                else if(status==EndCause.ERROR)
                {
                    // On error, the partial file is deleted and the exception message is
                    // published, prefixed with 极速下载: when the proxy route was used.
                    new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename).delete();
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("下载错误","0","0");
                    dc.fastMode=fastMode;
                    dc.taskId=task.getId();
                    if (fastMode) dc.message="极速下载:"+e.getMessage();
                    else
                        dc.message=e.getMessage();
                    Bundle extras = new Bundle();
                    extras.putSerializable("downloadData", dc);
                    downloader.putExtras(extras);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                }
                else if(status==EndCause.CANCELED)
                {
                    // On cancel, the partial file is also deleted. End causes other than these
                    // three publish nothing.
                    new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename).delete();
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("暂停下载","0","0");
                    dc.fastMode=fastMode;
                    dc.taskId=task.getId();
                    Bundle extras = new Bundle();
                    extras.putSerializable("downloadData", dc);
                    downloader.putExtras(extras);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                }
            }

            @Override
            public void progress(DownloadTask task, long downloadedBytes, SpeedCalculator progressInfo) {
                DecimalFormat df = new DecimalFormat("######0.00");
                Intent downloader=new Intent();
                downloader.setAction("xk.downloader");
                downloader.putExtra("vpath",u);
                // The percent is computed in long arithmetic before the cast. For example,
                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                DownloadData dc=new DownloadData("下载中",progressInfo.speed(),String.valueOf((int) (downloadedBytes*100L/totalBytes)));
                dc.taskId=task.getId();
                dc.fastMode=fastMode;
                Bundle extras = new Bundle();
                extras.putSerializable("downloadData", dc);
                downloader.putExtras(extras);
                LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                myapp.dmap.put(u,dc);
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo resumeInfo, boolean disasterRestore, Listener4SpeedAssistExtend.Listener4SpeedModel listenerModel) {
                // Stores the total length that progress divides by.
                totalBytes=resumeInfo.getTotalLength();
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
     * Uri.encode leaves letters, digits, the default unreserved marks and the listed characters
     * unescaped. Slashes, query separators and existing % escapes therefore survive, while a space
     * becomes %20.
     */
    public String encodeUrl(String url)
    {
        return Uri.encode(url,"-![.:/,%?&=]");
    }
    /**
     * Shorthand for startDownload with fast mode requested.
     */
    public void startFastDownload(String url,String path) {
        startDownload(url, path,true);
    }
}
