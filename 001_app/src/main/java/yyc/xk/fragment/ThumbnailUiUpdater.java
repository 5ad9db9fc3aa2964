/*
 * Shows a created video thumbnail in its grid cell on the UI thread, or the no-thumbnail image
 * when creation gave null.
 */
package yyc.xk.fragment;

import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;

import ad.mediation.R;

class ThumbnailUiUpdater implements Runnable {
    final videoPickerNew.ThumbnailLoader loader;
    final Bitmap thumbnail;
    ThumbnailUiUpdater(videoPickerNew.ThumbnailLoader loader, Bitmap thumbnail) {
        this.loader = loader;
        this.thumbnail = thumbnail;
    }
    @Override
    public void run() {
        videoPickerNew.VideoAdapter.VideoViewHolder holder = loader.holder;
        AppCompatImageView imageView = holder.thumb;
        // This compares references: both paths point to the same VideoItem string only while the
        // holder still shows the loader's item, so a cell rebound to another video is left alone.
        if (imageView != null && loader.item.path == holder.path) {
            if (thumbnail == null)
                imageView.setImageResource(R.drawable.nothumb);
            else
                imageView.setImageBitmap(thumbnail);
        }
    }
}
