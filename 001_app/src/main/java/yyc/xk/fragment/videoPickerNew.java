/*
 * Shows the device's videos in a three-column grid, newest modification first, and returns the
 * tapped one's path to the hosting activity. A MediaStore cursor opened in onCreateView is read in
 * batches on background threads whenever the grid reaches its bottom, and each batch joins the
 * shared videos list on the UI thread. Each bound cell shows a colored placeholder, then a
 * thumbnail from a JPEG file cache. If there is none, it starts a ThumbnailLoader that waits for
 * scrolling to settle and for other loaders to finish before creating, showing and caching it. The
 * adapter exists only after initLayout runs, so batches loaded earlier are only stored.
 */
package yyc.xk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import ad.mediation.GridSpacingDecoration;
import ad.mediation.R;
import ad.mediation.myapp;

public class videoPickerNew extends Fragment {
    View rootView;
    public int selectedIndex = 0;
    RecyclerView recyclerView;
    /**
     * Last scroll state reported by the list, read by ThumbnailLoader threads to hold off
     * thumbnail work while a fling settles.
     */
    int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    StaggeredGridLayoutManager layoutManager;
    VideoAdapter adapter;
    /**
     * True until initLayout has created the adapter for the current view; onCreateView resets it
     * so a new view gets a new adapter.
     */
    boolean needsLayout = true;
    Cursor cursor;
    /**
     * Rows read per batch: 61 for the first batch, then 60, as loadThumbnails sets after each
     * batch.
     */
    int loadLimit = 61;
    /**
     * Every video read so far; the adapter shows this list, and the shown code adds to it only on
     * the UI thread.
     */
    List<VideoItem> videos;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Thumbnail cache folder; mkdir creates only the last level of this path.
        File dir = new File(myapp.getContext().getExternalCacheDir() + "/icache/");
        if (!dir.exists()) dir.mkdir();
        needsLayout = true;
        rootView = inflater.inflate(R.layout.fragment_video_picker_new, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                synchronized (this) {
                    scrollState = newState;
                }
            }

        });
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(1), false, getActivity(), 0));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom, where the list cannot scroll further down, each scroll event
                // starts a batch; a batch that finds the cursor at its end adds nothing.
                boolean canScrollDown = recyclerView.canScrollVertically(1);
                if (!canScrollDown) {
                    loadThumbnails(getActivity());
                }
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                if (!canScrollUp) {

                }
            }
        });

        // Only the row ID and file path are read; loadThumbnails walks this cursor forward from
        // where the previous batch stopped.
        cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, "date_modified desc");
        videos = new ArrayList<>();

        loadThumbnails(getActivity());

        return rootView;
    }

    /**
     * Hex MD5 of the string, used as the cache file name for a video path. BigInteger drops
     * leading zeros, so a digest whose first hex digit is 0 gives a shorter name; bind and loader
     * both use this function, so the names still match.
     */
    public static String md5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new BigInteger(1, hash).toString(16);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView opens a new cursor. A batch still reading holds the lock, and later
        // batches find the cursor closed.
        synchronized (cursor) {
            cursor.close();
        }
        // Visible cells let go of their bitmaps; layoutManager is null if initLayout never ran for
        // this view.
        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View view = layoutManager.getChildAt(i);
                VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) recyclerView.getChildViewHolder(view);
                holder.clearThumbnail();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sizes cells from the list's current width, so it has to run after the list has been laid
     * out; before that the width is 0 and every cell gets 0 / 3 = 0 pixels.
     */
    public void initLayout() {
        if (needsLayout == true) {
            needsLayout = false;
            adapter = new VideoAdapter(videos, recyclerView.getWidth());
            recyclerView.setAdapter(adapter);
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);


        }
    }

    public void finishIfVisible() {
        if (getUserVisibleHint()) {
            getActivity().finish();
        }
    }

    int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 1 dp gives 2.75 + 0.5 = 3.25, truncated to
        // 3.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void loadThumbnails(Context context) {
        // The cursor and list of the view that asks for this batch, even if a new view replaces
        // them meanwhile.
        final Cursor cursor = this.cursor;
        final List<VideoItem> videos = this.videos;
        Thread service = new Thread(new Runnable() {
            @Override
            public void run() {
                int i;
                String[] projection = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
                // The rows of this batch. They join videos on the UI thread, where the adapter reads
                // it.
                final List<VideoItem> batch = new ArrayList<>();

                // One batch reads the cursor at a time; onDestroyView closes it under the same lock.
                synchronized (cursor) {
                    // Stops at the batch limit, at a closed cursor, or at the cursor's end; i
                    // counts the rows taken, so 70 videos load as 61, then 9, then 0.
                    for (i = 0; i < loadLimit && !cursor.isClosed() && cursor.moveToNext(); i++) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        int ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                        Cursor thumbs = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + ID, null, null);
                        if (thumbs != null)
                            thumbs.close();
                        // thumbPath starts as the text "null"; a ThumbnailLoader later replaces it
                        // with the cache file path.
                        batch.add(new VideoItem(path, "null"));
                    }

                    loadLimit = 60;
                }

                // The number of rows added by this run. Zero means the cursor had nothing left, so
                // no refresh is posted. A detached fragment takes no rows.
                final int loaded = i;
                Activity activity = getActivity();
                if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are stored even before initLayout, whose adapter later shows them
                        // from this same list.
                        videos.addAll(batch);
                        if (adapter != null && loaded != 0)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        service.start();

    }

    /**
     * One grid entry: the video's file path and, once a loader has written it, its thumbnail cache
     * path.
     */
    class VideoItem {
        public String path;
        public String thumbPath;

        public VideoItem(String path, String thumbPath) {
            this.path = path;
            this.thumbPath = thumbPath;
        }
    }
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        /**
         * Loaders now creating a thumbnail, read and changed only under this adapter's lock;
         * loaders wait while it is above 0, so at most one creates a thumbnail at a time.
         */
        int activeLoaders = 0;
        List<VideoItem> items;
        /**
         * Width of the list in pixels when the adapter was built; each cell is a square a third of
         * it wide, so 1080 gives 360 by 360.
         */
        int width;

        class VideoViewHolder extends RecyclerView.ViewHolder {
            String path;
            AppCompatImageView thumb;
            TextView nameView;
            RelativeLayout container;
            /**
             * 1 after the cell has been recycled, 0 once it is bound again; a waiting loader for
             * this cell gives up when it sees 1.
             */
            int recycled = 0;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumb = (AppCompatImageView) itemView.findViewById(R.id.imageGridViewImage);
                nameView = (TextView) itemView.findViewById(R.id.itemFileName);

                container = (RelativeLayout)itemView.findViewById(R.id.container);

                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = width / 3;
                params.height = width / 3;
                container.setLayoutParams(params);

                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        // path is the one set by the latest bind, so the tap returns the video
                        // shown; it goes back under "path" with result code 8979.
                        returnIntent.putExtra("path", path);
                        getActivity().setResult(8979, returnIntent);
                        getActivity().finish();
                    }
                });
            }
            public void clearThumbnail() {
                thumb.setImageBitmap(null);
            }
        }

        public VideoAdapter(List<VideoItem> items, int width) {
            this.width = width;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(VideoViewHolder holder) {
            super.onViewRecycled(holder);
            // Takes the adapter lock the loaders hold while they check this flag.
            synchronized (this) {
                holder.recycled = 1;
            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.fragment_grid_image_picker, parent, false);

            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int pos) {
            final VideoItem itemDetails = items.get(pos);

            synchronized (this) {
                holder.recycled = 0;

                holder.path = itemDetails.path;
            }
            holder.nameView.setText(itemDetails.path);

            // set default thumbnail
            int color = myapp.colorList[pos % 13];
            // Placeholder colors repeat every 13 positions, so position 14 uses colorList[1].
            holder.thumb.setImageDrawable(new ColorDrawable(color));

            // load the thumbnail from the cache, or create it in the background
            String cacheIndex = myapp.getContext().getExternalCacheDir() + "/icache/" + md5(itemDetails.path);
            File file = new File(cacheIndex);
            // A cached file means a loader already finished this path. Otherwise each bind starts
            // a new thread, so rebinding an uncached cell can start several loaders for it.
            if (file.exists()) {
                holder.thumb.setImageURI(Uri.parse(cacheIndex));
            }
            else {
                Thread worker = new Thread(new ThumbnailLoader(VideoAdapter.this, videoPickerNew.this, holder, itemDetails));
                worker.start();
            }
        }
    }

    /**
     * Waits until scrolling has settled, then creates, shows and caches a video thumbnail.
     */
    static class ThumbnailLoader implements Runnable {
        final VideoAdapter videoAdapter;
        final VideoAdapter.VideoViewHolder holder;
        final videoPickerNew fragment;
        final VideoItem item;
        ThumbnailLoader(VideoAdapter videoAdapter, videoPickerNew fragment, VideoAdapter.VideoViewHolder holder, VideoItem item) {
            this.videoAdapter = videoAdapter;
            this.fragment = fragment;
            this.holder = holder;
            this.item = item;
        }
        @Override
        public void run() {
            boolean terminate = false;

            // All loaders of the adapter share its lock, so checking and raising activeLoaders is
            // one step.
            synchronized (videoAdapter) {
                // Waits in 100 ms steps while a fling settles or another loader is working, and
                // wait releases the lock meanwhile. The exit checks follow each wait, so a loader
                // with nothing to wait for starts at once without checking its cell.
                while (fragment.scrollState == RecyclerView.SCROLL_STATE_SETTLING || videoAdapter.activeLoaders > 0) {
                    try {
                        videoAdapter.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Gives up when its cell was recycled or the fragment was detached; a cell
                    // already rebound reads 0 again, so that loader goes on, and
                    // ThumbnailUiUpdater then leaves the cell unchanged.
                    if (holder.recycled == 1 || fragment.getActivity() == null) {
                        terminate = true;
                        break;
                    }
                }
                if (terminate == false)
                    videoAdapter.activeLoaders++;
            }

            if (terminate == false) {

                // Created outside the lock so other loaders can check state meanwhile; it is null
                // when no thumbnail can be made.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (fragment.getActivity() != null)
                fragment.getActivity().runOnUiThread(new ThumbnailUiUpdater(this, bitmap));

                String cacheIndex = myapp.getContext().getExternalCacheDir() + "/icache/" + videoPickerNew.md5(item.path);
                // With a null bitmap, compress throws; the stream is closed before the catch,
                // which removes the empty file, so the next bind tries again.
                try (FileOutputStream out = new FileOutputStream(cacheIndex)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                } catch (Exception e) {
                    File file = new File(cacheIndex);
                    if (file.exists())
                        file.delete();
                }
                item.thumbPath = cacheIndex;

                synchronized (videoAdapter) {
                    // Lets the next waiting loader through.
                    videoAdapter.activeLoaders--;
                }
            }
        }
    }
}
