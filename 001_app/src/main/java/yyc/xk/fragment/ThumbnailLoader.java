/*
 * Generates a video thumbnail off the UI thread for one list row and caches it on disk. Loaders of
 * the same adapter use the adapter's monitor and its loadingCount as a gate. Each loader waits
 * while the list is flinging or another loader is decoding, and it gives up if its row is recycled
 * or the activity is gone. It then hands the bitmap to ThumbnailSetter on the UI thread and writes
 * a JPEG under myapp.cachePath, which onBindViewHolder reads on later binds.
 */
package yyc.xk.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import ad.mediation.myapp;

class ThumbnailLoader implements Runnable{
    //加载缩略图，如果界面回收了，也停止
    myvideoview.VideoAdapter adapter;
    myvideoview.VideoAdapter.VideoViewHolder holder;
    File file;
    ThumbnailLoader(myvideoview.VideoAdapter adapter, myvideoview.VideoAdapter.VideoViewHolder holder, File file){
        this.adapter=adapter;
        this.holder=holder;
        this.file=file;
    }
    @Override
    public void run() {
        boolean isOutOfView=false;
        // All loaders of the adapter share its lock, so checking and raising loadingCount is one step.
        synchronized (adapter) {
            // The count is only raised after it has been seen at 0 under the lock, so per adapter
            // at most one thumbnail is decoded at a time.
            while (adapter.getFragment().scrollState == RecyclerView.SCROLL_STATE_SETTLING || adapter.loadingCount>0) {
                //列表快速滑动或有其他缩略图在加载时等待
                try {
                    // Nothing here relies on notify: the 100 ms timeout releases the lock so
                    // others can bind or recycle, then the conditions are polled again.
                    adapter.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The abandon check runs only after a wait, so a row that is free to load at once
                // never takes this path.
                if (holder.recycled == 1 || adapter.getFragment().getActivity()==null) {
                    isOutOfView = true;
                    break;
                }
            }
            if (isOutOfView == false) {
                adapter.loadingCount++;
            }
        }
        if (isOutOfView == false) {
            Bitmap thumb=ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if(adapter.getFragment().getActivity()!=null){
                adapter.getFragment().getActivity().runOnUiThread(new ThumbnailSetter(this,thumb));
            }
            // Uses the same name and suffix that onBindViewHolder checks for a cache hit.
            String cpath = myapp.cachePath + file.getName() + ".xki";
            try (FileOutputStream fileOutputStream = new FileOutputStream(cpath)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            } catch (Exception e) {
                File f = new File(cpath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        // Only a loader that raised the count lowers it.
        synchronized (adapter){
            if (isOutOfView == false) {
                adapter.loadingCount--;
            }
        }

    }
}
