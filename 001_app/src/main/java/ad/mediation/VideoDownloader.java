package ad.mediation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import lunar.StorageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class VideoDownloader {

    boolean fastMode=false;
    String u;
    String filename;
    v1.oo0O_2 downloadTask;

    public void startDownload(String ccc,String vpath,boolean fast)
    {
        u=ccc;
        String vc=encodeUrl(ccc);
        this.filename=vpath;
        //进入极速下载
        if (fast)
        {
            this.filename =vpath+".downing";
            File aa=new File(myapp.getContext().getCacheDir().getPath()+"/videoCache/"+vc.replaceAll("/", "%")+".cache.download");
            File bb=new File(myapp.getContext().getCacheDir().getPath()+"/videoCache/"+vc.replaceAll("/", "%")+".cache");
            if(aa.exists() || bb.exists())
            {
                fastMode=true;
                vc=myapp.proxy.oOo0(encodeUrl(u),false);
            }
        }
        downloadTask=new v1.oo0O_2.oooo_2(vc, myapp.getContext().getExternalFilesDir(null)+"/downloading/", this.filename).ooo0(500).oooO(1).ooOo(false).oooo();
        Intent downloader=new Intent();
        downloader.setAction("xk.downloader");
        downloader.putExtra("vpath",u);
        DownloadData dc=new DownloadData("等待下载中","0","0");
        dc.taskId=downloadTask.ooo0();
        dc.fastMode=fastMode;
        Bundle rhot = new Bundle();
        rhot.putSerializable("downloadData", dc);
        downloader.putExtras(rhot);
        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
        myapp.dmap.put(u,dc);
        final String ifnn=vpath;
        downloadTask.oOo0(new g2.ooo0_2() {
            private long totalBytes=0;
            @Override
            public void o0Oo(v1.oo0O_2 task) {

            }

            @Override
            public void o0o0(v1.oo0O_2 task, y1.oooo_2 status, Exception e, v1.o000_2 downloadProgressInfo) {
                if(status==y1.oooo_2.COMPLETED)
                {
                    File tempFile=new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename);
                    StorageUtil.saveVideoToGallery(myapp.getContext(), tempFile.getPath(), ifnn);
                    tempFile.delete();
                    myapp.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(myapp.videoPath + ifnn))));
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("下载成功","0","0");
                    dc.taskId=task.ooo0();
                    dc.fastMode=fastMode;
                    Bundle rhot = new Bundle();
                    rhot.putSerializable("downloadData", dc);
                    downloader.putExtras(rhot);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                    try
                    {
                        Thread.sleep(100); //0.1秒后再发送一次广播
                        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    }  catch (Exception ee){ee.printStackTrace();}
                    //次数更新
                    SharedPreferences sharepre = myapp.getContext().getSharedPreferences("广告控制", Context.MODE_PRIVATE);
                    int num=sharepre.getInt("剩余次数",0);
                    if(num>0)
                    {
                        num--;
                        sharepre.edit().putInt("剩余次数",num).apply();
                    }
                }
                else if(status==y1.oooo_2.ERROR)
                {
                    new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename).delete();
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("下载错误","0","0");
                    dc.fastMode=fastMode;
                    dc.taskId=task.ooo0();
                    if (fastMode) dc.message="极速下载:"+e.getMessage();
                    else
                        dc.message=e.getMessage();
                    Bundle rhot = new Bundle();
                    rhot.putSerializable("downloadData", dc);
                    downloader.putExtras(rhot);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                }
                else if(status==y1.oooo_2.CANCELED)
                {
                    new File(myapp.getContext().getExternalFilesDir(null)+"/downloading/"+filename).delete();
                    Intent downloader=new Intent();
                    downloader.setAction("xk.downloader");
                    downloader.putExtra("vpath",u);
                    DownloadData dc=new DownloadData("暂停下载","0","0");
                    dc.fastMode=fastMode;
                    dc.taskId=task.ooo0();
                    Bundle rhot = new Bundle();
                    rhot.putSerializable("downloadData", dc);
                    downloader.putExtras(rhot);
                    LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                    myapp.dmap.put(u,dc);
                }
            }

            @Override
            public void o0oO(v1.oo0O_2 task, long downloadedBytes, v1.o000_2 progressInfo) {
                DecimalFormat df = new DecimalFormat("######0.00");
                Intent downloader=new Intent();
                downloader.setAction("xk.downloader");
                downloader.putExtra("vpath",u);
                DownloadData dc=new DownloadData("下载中",progressInfo.oOoo(),String.valueOf((int) (downloadedBytes*100L/totalBytes)));
                dc.taskId=task.ooo0();
                dc.fastMode=fastMode;
                Bundle rhot = new Bundle();
                rhot.putSerializable("downloadData", dc);
                downloader.putExtras(rhot);
                LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(downloader);
                myapp.dmap.put(u,dc);
            }

            @Override
            public void oOO0(v1.oo0O_2 task, x1.oo0O_2 resumeInfo, boolean disasterRestore, h2.ooo0_2.ooo0_3 listenerModel) {
                totalBytes=resumeInfo.oOo0();
            }

            @Override
            public void ooO0(v1.oo0O_2 task, int blockIndex, int retryTimes, Map<String, List<String>> responseHeaders) {

            }

            @Override
            public void oO0o(v1.oo0O_2 task, int blockIndex, Map<String, List<String>> responseHeaders) {

            }

            @Override
            public void oOOO(v1.oo0O_2 task, int blockIndex, x1.oooo_2 cause, v1.o000_2 currentProgress) {

            }

            @Override
            public void oooo(v1.oo0O_2 task, int blockIndex, long downloadBlockDeltaKB, v1.o000_2 currentProgress) {

            }
        });
    }

    public String encodeUrl(String url)
    {
        return Uri.encode(url,"-![.:/,%?&=]");
    }
    public void startFastDownload(String ccc,String path) {
        startDownload(ccc, path,true);
    }
}
