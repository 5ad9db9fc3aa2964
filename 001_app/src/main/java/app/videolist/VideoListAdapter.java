/*
 * Shows a grid of DownloadItem cells, each sized in sixths of parentWidth, with a download
 * progress row, a downloaded marker and a cover image that Glide loads from a local cache file
 * when one exists. Binding copies the item's name, url, type and DownloadData into the holder,
 * then sets size and padding from the item's row flags. Each holder listens for local broadcasts
 * with the action "xk.downloader": a "vpath" equal to its url updates the progress row and writes
 * the DownloadData back into items, and "delete:" plus its name hides the marker. Receivers are
 * registered on creation and again on each bind, and removed on recycle or release(). Taps on idle
 * cells act by type, and taps on busy cells open an error or stop-download dialog.
 */
package app.videolist;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.io.File;
import java.util.List;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import v1.DownloadManager;

import ad.mediation.ApkUpdater;
import ad.mediation.DownloadData;
import ad.mediation.DownloadItem;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;
import yyc.xk.activity.FullWebActivity;
import yyc.xk.activity.HelpActivity;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * Called only for type 0 cells whose DownloadData title is one of the three idle titles, with
     * the holder's bound position.
     */
    public OnItemClickListener listener;
    /**
     * Full width in pixels that the 6-unit grid divides; holders also use it for their size before
     * the first bind.
     */
    int parentWidth;
    List<DownloadItem> items;
    /**
     * Reassigned on every bind, so it only means the item being bound while onBindViewHolder runs.
     */
    DownloadItem currentItem;
    Activity activity;
    int lastPosition = 0;
    public VideoListAdapter(Activity activity, List<DownloadItem> items, int parentWidth, OnItemClickListener listener) {
        this.listener = listener;
        this.parentWidth = parentWidth;
        this.items = items;
        this.activity = activity;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The receiver and the error dialogs index items with this bound position, so it must be
        // set before either can fire.
        holder.position = position;
        currentItem = items.get(position);
        // A recycled holder stops listening, so the item takes the latest state the downloader
        // stored in dmap.
        currentItem.syncDownloadData();
        holder.name = currentItem.getFileName();
        holder.url = currentItem.getUrl();
        // The item's type becomes the holder's type, which picks the tap action (0 to 4) and gates the
        // long-press action to type 0.
        holder.type = currentItem.type;
        holder.downloadData = currentItem.downloadData;
        // A recycled holder stopped listening in onViewRecycled, so binding registers its receiver
        // again; unregistering first keeps a holder that was not recycled registered once.
        LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(holder.downloadReceiver);
        LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(holder.downloadReceiver, new IntentFilter("xk.downloader"));
        // In this adapter, only this block takes the adapter's lock; progressValue starts at 0 on
        // every bind.
        synchronized (VideoListAdapter.this) {
            holder.progressValue = 0;
            holder.thumbnailPath = currentItem.getThumbnail();
        }
        // The corner overlay is shown only for items flagged showTitle.
        if (currentItem.showTitle) {
            holder.cornerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.cornerLayout.setVisibility(View.GONE);
        }
        // Mirrors the receiver's logic: the progress row hides for the three idle titles. "下载中"
        // shows percent and speed, and any other title, such as an error, is shown as the status
        // text. Keep both copies in step.
        if (!currentItem.downloadData.title.equals("无下载") && !currentItem.downloadData.title.equals("下载成功") && !currentItem.downloadData.title.equals("暂停下载")) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (currentItem.downloadData.title.equals("下载中")) {
                holder.percentView.setVisibility(View.VISIBLE);
                holder.percentView.setText(currentItem.downloadData.percent + "%");
                holder.statusView.setText(currentItem.downloadData.speed);
            } else {
                holder.percentView.setVisibility(View.GONE);
                holder.statusView.setText(currentItem.downloadData.title);
            }
            if (currentItem.downloadData.fastMode) {
                holder.badgeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.badgeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        // Width is a sixth of parentWidth per column, with integer division after the
        // multiply: 1080 * 2 / 6 = 360.
        params.width = parentWidth * currentItem.width / 6;
        // Height scales by the height ratio over parentWidth less 12dp: with density 3, height 1.5 and
        // width 2, 1.5 * 1044 * 2 / 6 = 522.
        params.height = (int) (currentItem.height * (parentWidth - dpToPx(12)) * currentItem.width / 6D);

        // The base gap is 4dp per side, so two inner neighbours sit 8dp apart, matching the 8dp
        // outer edges set below; at density 3 that is 12px per side.
        int paddingLeft = dpToPx(4);
        int paddingRight = dpToPx(4);
        int paddingTop = dpToPx(2);
        int paddingBottom = dpToPx(2);

        // The first and last rows get the 8dp outer margin on their outer edge only.
        if (currentItem.firstRow) {
            paddingTop = dpToPx(8);
        }
        if (currentItem.lastRow) {
            paddingBottom = dpToPx(8);
        }
        // rowStart widens the left side; cells narrower than 3 units lose their right padding entirely.
        if (currentItem.rowStart) {
            if (currentItem.width < 3) {
                paddingRight = dpToPx(0);
            } else {
                paddingRight = dpToPx(2);
            }
            paddingLeft = dpToPx(8);
        }
        // This runs after the rowStart block, so for rowEnd its right padding of 8 wins over rowStart's.
        if (currentItem.rowEnd) {
            if (currentItem.width < 3) {
                paddingLeft = dpToPx(0);
            } else {
                paddingLeft = dpToPx(2);
            }
            paddingRight = dpToPx(8);
        }
        // A cell that both starts and ends its row, such as a full-width item, would otherwise
        // keep the 0 or 2dp left from rowEnd, so both sides are reset to 8dp.
        if (currentItem.rowEnd && currentItem.rowStart) {
            paddingLeft = dpToPx(8);
            paddingRight = dpToPx(8);
        }
        holder.itemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        holder.itemLayout.setLayoutParams(params);
        // 加载封面
        bindThumbnail(holder, currentItem, position, params.width - paddingLeft - paddingRight,
                params.height - paddingTop - paddingBottom);
    }

    /**
     * The pool may drop a recycled holder without notice, so its receiver is removed here.
     */
    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(holder.downloadReceiver);
    }

    /**
     * 绑定标题、下载标记和封面（优先使用本地缓存）
     */
    public void bindThumbnail(VideoViewHolder holder, DownloadItem item, int position, int w, int h) {
        // The marker depends only on whether videoPath + name + ".mp4" exists, which is the same
        // path the long-press action opens.
        if (new File(myapp.videoPath + item.getFileName() + ".mp4").exists()) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.INVISIBLE);
        }
        // 清空之前的bitmap
        holder.thumbnail.setImageBitmap(null);
        holder.titleView.setText(item.getFileName());
        holder.titleView.setSelected(true);
        holder.subtitleView.setText(item.getTitle());

        // 检查并使用缓存图片封面
        File cacheFile = new File(activity.getExternalFilesDir(null) + "/.cache/" +
                item.getThumbnail().replaceAll("/", "%") + ".cache");
        String glideData;
        if (cacheFile.exists()) {
            glideData = cacheFile.getPath();
        } else {
            glideData = item.getThumbnail();
        }
        // override(w, h) decodes at the cell's content size, not at the image's full size.
        RequestBuilder builder = Glide.with(activity).load(glideData)
                .format(DecodeFormat.PREFER_ARGB_8888).override(w, h);
        // A local cache file is already on disk, so Glide skips its own disk cache; a remote
        // thumbnail is cached in both source and resized forms.
        if (cacheFile.exists()) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        builder.into(holder.thumbnail);
    }


    /**
     * A non-static inner class, so holders read the adapter's parentWidth, items and listener
     * directly.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView subtitleView;
        AppCompatTextView titleView;
        /**
         * url is both the key that broadcasts must match and the target of the tap actions; name
         * builds the local video path and the delete broadcast key.
         */
        String localPath, url, thumbnailPath, name;
        int position, progressValue;
        BroadcastReceiver downloadReceiver;
        RelativeLayout itemLayout, progressLayout, cornerLayout;
        int type;
        ImageView downloadedIcon;
        TextView percentView, statusView;
        AppCompatImageView badgeIcon;
        /**
         * Replaced by each matching broadcast and read by the click listener to choose between the
         * idle and busy branches.
         */
        DownloadData downloadData;

        RewardVideoAD rewardVideoAd;
        boolean checked = false, expanded = false;
        Activity activity;

        public VideoViewHolder(View view, Activity activity) {
            super(view);
            this.activity = activity;
            thumbnail = view.findViewById(R.id.item_thumbnail);
            downloadedIcon = view.findViewById(R.id.downloadedIcon);
            badgeIcon = view.findViewById(R.id.itemBadge);
            cornerLayout = view.findViewById(R.id.corner);
            progressLayout = view.findViewById(R.id.itemProgress);
            itemLayout = view.findViewById(R.id.itemLayout);
            // Holders start 2 units wide and 16:9 tall until bound: with parentWidth 1080, 2 *
            // 1080 / 6 = 360 and 1.7777 * 1080 / 3 = 639.
            ViewGroup.LayoutParams defaultParams = itemLayout.getLayoutParams();
            defaultParams.width = 2 * parentWidth / 6;
            defaultParams.height = (int) (1.7777 * parentWidth / 3);
            itemLayout.setLayoutParams(defaultParams);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            percentView = view.findViewById(R.id.itemProgressValue);
            statusView = view.findViewById(R.id.itemProgressText);

            // 注册广播接收器
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every holder receives every "xk.downloader" broadcast and keeps only those
                    // whose "vpath" is its url or "delete:" plus its name.
                    if (intent.getStringExtra("vpath").equals(url)) {
                        DownloadData downloadData = (DownloadData) intent.getSerializableExtra("downloadData");
                        // The view changes and the write-back to items are posted to the
                        // activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoViewHolder.this.downloadData = downloadData;
                                if (downloadData.title.equals("无下载") || downloadData.title.equals("下载成功")
                                        || downloadData.title.equals("暂停下载")) {
                                    // Only a successful download turns the marker on; the paused
                                    // and no-download titles just hide the progress row and leave
                                    // the marker as it was.
                                    if (downloadData.title.equals("下载成功")) {
                                        VideoViewHolder.this.downloadedIcon.setVisibility(View.VISIBLE);
                                    }
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    progressLayout.setVisibility(View.VISIBLE);
                                    if (downloadData.title.equals("下载中")) {
                                        percentView.setVisibility(View.VISIBLE);
                                        percentView.setText(downloadData.percent + "%");
                                        statusView.setText(downloadData.speed);
                                    } else {
                                        percentView.setVisibility(View.GONE);
                                        statusView.setText(downloadData.title);
                                    }
                                    if (downloadData.fastMode) {
                                        badgeIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        badgeIcon.setVisibility(View.GONE);
                                    }
                                }
                                // Stores the new state on the item at the bound position, so the
                                // item's downloadData matches what the cell now shows.
                                DownloadItem item = VideoListAdapter.this.items.get(position);
                                item.downloadData = VideoViewHolder.this.downloadData;
                                VideoListAdapter.this.items.set(position, item);
                            }
                        });
                    } else if (intent.getStringExtra("vpath").equals("delete:" + name)) {
                        downloadedIcon.setVisibility(View.INVISIBLE);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("xk.downloader");
            // Every created holder adds one receiver, removed when the holder is recycled or
            // release() is called.
            LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(downloadReceiver, filter);

            // 长按事件
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-press action applies only to type 0 cells whose video file exists,
                    // and passes the local file path to WallpaperLauncher.
                    if (type == 0) {
                        localPath = myapp.videoPath + name + ".mp4";
                        File file = new File(localPath);
                        if (file.exists()) {
                            WallpaperLauncher wallpaperLauncher = new WallpaperLauncher(VideoListAdapter.this.activity, localPath);
                            wallpaperLauncher.checkAndLaunchEngine();
                            // Consumed, so lifting the finger does not also fire the click.
                            return true;
                        }
                    }
                    // Returning false leaves the press unconsumed, so the normal click still runs
                    // when the finger lifts.
                    return false;
                }
            });

            // 单击事件
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The idle branch dispatches on type; types outside 0 to 4 do nothing.
                    if (downloadData.title.equals("无下载") || downloadData.title.equals("下载成功")
                            || downloadData.title.equals("暂停下载")) {
                        if (type == 0) {
                            listener.onItemClick(position);
                        }
                        if (type == 1) {
                            // For type 1 the cell's url is handed to ApkUpdater as a download,
                            // with the window's decor view.
                            ApkUpdater apkUpdater = new ApkUpdater();
                            apkUpdater.downloadApk(url, myapp.getContext(), activity.getWindow().getDecorView());
                        }
                        // 帮助链接
                        if (type == 2) {
                            Intent intent = new Intent();
                            intent.setClass(activity, HelpActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("uri", url);
                            activity.startActivity(intent);
                        }
                        // 浏览网址
                        if (type == 3) {
                            Uri _uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, _uri);
                            // If no installed app handles ACTION_VIEW for the url, the exception
                            // is caught and a no-browser toast is shown instead.
                            try {
                                activity.startActivity(intent);
                            } catch (Throwable ignored) {
                                Toast.makeText(activity, myapp.getContext().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // 浏览网址
                        if (type == 4) {
                            Intent intent = new Intent();
                            intent.setClass(activity, FullWebActivity.class);
                            intent.putExtra("noCache", false);
                            intent.putExtra("uri", url);
                            activity.startActivity(intent);
                        }
                    } else {
                        // For the two error titles, the dialog shows downloadData.message. Both OK
                        // and cancel (back press or outside tap) reset the title to "无下载", hide
                        // the row and write the state into items and into myapp.dmap under url.
                        // syncDownloadData then sees the idle state on the next bind.
                        if (downloadData.title.equals("下载错误") || downloadData.title.equals("文件初始化异常")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(myapp.getContext().getString(R.string.error));
                            builder.setMessage(downloadData.message);
                            builder.setCancelable(true);
                            builder.setNegativeButton(myapp.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    VideoViewHolder.this.downloadData.title = "无下载";
                                    DownloadItem item = VideoListAdapter.this.items.get(position);
                                    item.downloadData = VideoViewHolder.this.downloadData;
                                    VideoListAdapter.this.items.set(position, item);
                                    myapp.dmap.put(url, VideoViewHolder.this.downloadData);
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    VideoViewHolder.this.downloadData.title = "无下载";
                                    DownloadItem item = VideoListAdapter.this.items.get(position);
                                    item.downloadData = VideoViewHolder.this.downloadData;
                                    VideoListAdapter.this.items.set(position, item);
                                    myapp.dmap.put(url, VideoViewHolder.this.downloadData);
                                }
                            });
                            builder.show();
                        } else {
                            // For any other busy title, a confirm dialog appears: the positive
                            // button, labelled cancel, does nothing, while the negative button,
                            // labelled ok, cancels the download task by its taskId.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(myapp.getContext().getString(R.string.stop_download_confirm));
                            builder.setCancelable(true);
                            builder.setPositiveButton(myapp.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.setNegativeButton(myapp.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    DownloadManager.getInstance().cancel(downloadData.taskId);
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        }

        public void release() {
            // Removing a receiver that is not registered just returns in LocalBroadcastManager, so
            // calling this after onViewRecycled does no harm.
            LocalBroadcastManager.getInstance(myapp.getContext()).unregisterReceiver(downloadReceiver);
            thumbnail.setImageBitmap(null);
            downloadedIcon.setImageBitmap(null);
            badgeIcon.setImageBitmap(null);
            rewardVideoAd = null;
        }
    }

    /**
     * dp转px
     */
    int dpToPx(float dp) {
        // Adds 0.5 and truncates, so the result rounds to the nearest pixel: 12dp at density 2.75
        // is 33.0 + 0.5, which gives 33.
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
