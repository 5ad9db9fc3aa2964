package yyc.xk.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import ad.mediation.myapp;

/**
 * Waits until scrolling has settled, then creates, shows and caches a video thumbnail.
 */
class ThumbnailLoader implements Runnable {
    final yyc.xk.fragment.VideoAdapter videoAdapter;
    final yyc.xk.fragment.VideoAdapter.VideoViewHolder holder;
    final videoPickerNew fragment;
    final yyc.xk.fragment.VideoItem item;
    ThumbnailLoader(yyc.xk.fragment.VideoAdapter videoAdapter, videoPickerNew fragment, yyc.xk.fragment.VideoAdapter.VideoViewHolder holder, yyc.xk.fragment.VideoItem item) {
        this.videoAdapter = videoAdapter;
        this.fragment = fragment;
        this.holder = holder;
        this.item = item;
    }
    @Override
    public void run() {
        boolean terminate = false;

        synchronized (this) {
            // Polls every 100 ms while a fling is settling or another loader is decoding. It quits
            // if the holder was recycled or the fragment has no activity.
            while (fragment.scrollState == RecyclerView.SCROLL_STATE_SETTLING || videoAdapter.activeLoaders > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (holder.recycled == 1 || fragment.getActivity() == null) {
                    terminate = true;
                    break;
                }
            }
        }

        if (terminate == false) {
            synchronized (this) {
                videoAdapter.activeLoaders++;
            }

            // May return null. ThumbnailUiUpdater then shows the nothumb image.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (fragment.getActivity() != null)
            fragment.getActivity().runOnUiThread(new ThumbnailUiUpdater(this, bitmap));

            String cacheIndex = myapp.getContext().getExternalCacheDir() + "/icache/" + videoPickerNew.md5(item.path);
            try {
                FileOutputStream out = new FileOutputStream(cacheIndex);
                // JPEG at quality 70.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                File file = new File(cacheIndex);
                if (file.exists())
                    file.delete();
            }
            item.thumbPath = cacheIndex;

            synchronized (this) {
                videoAdapter.activeLoaders--;
            }
        }
    }
}
