package yyc.xk.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import ad.mediation.myapp;

/**
 * Background task that makes one video thumbnail for a row, hands it to ThumbnailUpdater and
 * caches it as a JPEG.
 */
class ThumbnailLoader implements Runnable{
    final PlayListActivity.PlaylistAdapter adapter;
    final PlayListActivity.PlaylistAdapter.ItemViewHolder holder;
    final File file;
    ThumbnailLoader(PlayListActivity.PlaylistAdapter adapter,PlayListActivity.PlaylistAdapter.ItemViewHolder holder,File file){
        this.adapter=adapter;
        this.holder=holder;
        this.file=file;
    }

    @Override
    public void run() {
        boolean cancelThread=false;
        //当惯性滑动中或者有加载任务时等待
        while (true){
            // All loaders of the adapter lock the adapter, so the check and the count below are
            // one step for each of them.
            synchronized (adapter){
                // Polls every 100 ms while the list is flinging or another load is counted. The
                // recycle check runs only after a wait, so a loader that finds no reason to wait
                // counts its load and proceeds without checking it.
                if(adapter.outerActivity().scrollState==RecyclerView.SCROLL_STATE_SETTLING||adapter.loadingCount>0){
                    try {
                        adapter.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    // While this load is counted, other waiting loaders hold off.
                    adapter.loadingCount++;
                    break;
                }
                //判断取消符（是否已被回收）
                if(holder.cancelled==1) {
                    cancelThread = true;
                    break;
                }
            }
        }
        //如果上一个循环没有开启取消信号
        if(cancelThread==false){
            //在此取缩略图
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            //获取到后交给主线程设置到列表项
            Runnable myRunnable=new ThumbnailUpdater(this,bitmap);
            PlayListActivity parentActivity=adapter.outerActivity();
            // The UI update is posted before caching, so the row shows the image without waiting
            // for the file write.
            parentActivity.runOnUiThread(myRunnable);//把必需在主线程执行的方法放回主线程执行（可以是new runnable，也可以是runnable对象）
            //把缩略图缓存
            String path = myapp.cachePath + file.getName() + ".xki";
            try (FileOutputStream out = new FileOutputStream(path)) {
                // A null bitmap throws here. The catch then removes any partial cache file, so the
                // next bind starts a new loader instead of reading a broken cache.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                //删除该文件
                File cacheFile=new File(path);
                if(cacheFile.exists()) cacheFile.delete();
            }
        }
        synchronized (adapter) {
            // Only a load that was counted is uncounted; a cancelled loader never counted one.
            if(cancelThread==false) adapter.loadingCount--;
        }
    }
}
