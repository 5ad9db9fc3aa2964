/*
 * Lists the video files in the app's video folder so the user can tick which ones to add to a play
 * list that is stored as a JSON array of paths in SharedPreferences. loadVideos scans
 * myapp.videoPath, marks entries already in the stored list as saved and checked, sorts them
 * newest first and hands the list to PlayListAdapter. A bound row shows a cached JPEG thumbnail if
 * one exists. Otherwise a ThumbnailLoader thread decodes a thumbnail, held back by the scroll
 * state and by a shared count of decodes in flight, and posts it to ThumbnailUiUpdater, which
 * checks that the row still shows that path. The confirm menu item appends the newly checked paths
 * to the stored array, sets result 999 and finishes.
 */
package yyc.xk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ad.mediation.R;
import ad.mediation.myapp;
import ad.mediation.SpacingDecoration;
import ad.mediation.ActivityCallbackHelper;
import lunar.StorageUtil;

public class PlayListAddActivity extends AppCompatActivity {

    TextView emptyView;
    /**
     * State of one row: wasSaved marks a path already in the stored list, so its checkbox is
     * disabled and saveSelectedVideos does not append it again; checked follows the row's
     * checkbox.
     */
    class VideoItem {

        public boolean wasSaved=false;
        public boolean checked=false;

        public VideoItem(File file){
            this.file=file;
        }

        public File file;

        public String getPath(){
            return  file.getPath();
        }
        public String getName(){return file.getName();}

    }
    List<VideoItem> videoItems;
    RecyclerView recyclerView;
    /**
     * Opaque ARGB colour shared by the status bar and the toolbar background.
     */
    int themeColor=0xff2196F3;
    // Written on the UI thread and read by the loader threads.
    volatile int scrollState;
    LinearLayoutManager layoutManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_list_add);


        StorageUtil.setStatusBarColor(this,themeColor);

        Toolbar toolbar=findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        toolbar.setBackground(new ColorDrawable(themeColor));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_mylist));

        recyclerView=(RecyclerView)findViewById(R.id.scaning_view);
        emptyView=(TextView) findViewById(R.id.empty_view_scaning_list);
        // Records the scroll state so that loader threads hold off decoding while the list is
        // settling after a fling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                synchronized (this){
                    scrollState=newState;
                }
            }
        });

        // Finishes this screen when the screen turns off; the other two callbacks do nothing.
        new ActivityCallbackHelper(this).start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onScreenOff() {
                PlayListAddActivity.this.finish();
            }
            @Override
            public void onScreenOn() {

            }
            @Override
            public void onUserPresent() {

            }
        });



        // Runs after the views are looked up, because loadVideos sets the empty view and attaches
        // the adapter to the RecyclerView.
        loadVideos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 and 2 are matched in onOptionsItemSelected; the order values 2 and 1 place
        // select-all ahead of OK in the bar.
        menu.add(0,1, 2, getString(R.string.ok)).setIcon(R.drawable.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0,2, 1, "全选").setIcon(R.drawable.selectall).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                saveSelectedVideos();
                return true;
            case 2:
                selectAll();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored array, or starts a new one when the key is absent (the default is the
     * literal "null"), then adds every checked row that is not yet saved and writes the array back
     * with apply.
     */
    public void saveSelectedVideos()
    {

        String json=getSharedPreferences("play_list",MODE_PRIVATE).getString("list","null");
        JSONArray jsonArray=null;
        if(!json.equals("null")){
            try {
                jsonArray=new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            jsonArray=new JSONArray();
        }

        // Walks from the end, and the list is sorted newest first, so new paths are appended
        // oldest first: for [c, b, a] with a and c checked, a is put before c.
        for(int i=videoItems.size()-1;i>=0;--i)
        {
            if(videoItems.get(i).checked&&!videoItems.get(i).wasSaved)
            {
                jsonArray.put(videoItems.get(i).getPath());
            }
        }

        getSharedPreferences("play_list",MODE_PRIVATE).edit().putString("list",jsonArray.toString()).apply();

        // Result code 999 tells the caller that the list was written.
        setResult(999);
        finish();

    }

    public boolean isVideoFile(File file)
    {
        // Only the lower-cased name is checked, so "CLIP.MP4" matches; the file's content and
        // whether it is a directory are not looked at.
        return file.getName().toLowerCase().endsWith(".mp4")||file.getName().toLowerCase().endsWith(".mov")||file.getName().toLowerCase().endsWith(".flv")
                ||file.getName().toLowerCase().endsWith(".blv")||file.getName().toLowerCase().endsWith(".avi")||file.getName().toLowerCase().endsWith(".3gp")
                ||file.getName().toLowerCase().endsWith(".mkv")
                ||file.getName().toLowerCase().endsWith(".m4v")
                ||file.getName().toLowerCase().endsWith(".rm")
                ||file.getName().toLowerCase().endsWith(".rmvb")
                ||file.getName().toLowerCase().endsWith(".wma")
                ||file.getName().toLowerCase().endsWith(".webm")
                ;
    }




    public void loadVideos()
    {
        videoItems=new ArrayList<VideoItem>();
        File dir=new File(myapp.videoPath);
        // listFiles returns null when the folder is missing or is not a directory; the list then
        // stays empty and the empty view is shown. Subfolders are not scanned.
        File[] files=dir.listFiles();
        if(files!=null)
        {
            for(int i=0;i<files.length;++i)
            {
                if(isVideoFile(files[i]))
                {
                    videoItems.add(new VideoItem(files[i]));
                }
            }
        }

        if(videoItems.size()==0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }


        // Each stored path is compared with every scanned path; stored paths whose files are no
        // longer in the folder match nothing and are left in the array.
        String json=getSharedPreferences("play_list",MODE_PRIVATE).getString("list","null");
        JSONArray jsonArray;
        if(!json.equals("null")){
            try {
                jsonArray=new JSONArray(json);
                int i,j;
                for(i=0;i<jsonArray.length();++i)
                {
                    for(j=0;j<videoItems.size();++j)
                    {
                        if(jsonArray.getString(i).equals(videoItems.get(j).getPath()))
                        {
                            videoItems.get(j).wasSaved=true;
                            videoItems.get(j).checked=true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Newest first by modification time. The sign of the long difference is used instead of
        // casting it to int, so large gaps cannot overflow: 2000 minus 1000 gives 1000, which
        // returns -1 and puts the first item ahead.
        Collections.sort(videoItems, new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem videoItem, VideoItem t1) {
                long ret=videoItem.file.lastModified()-t1.file.lastModified();
                if(ret>0) return -1;
                if(ret==0) return 0;
                return 1;
            }
        });

        adapter=new PlayListAdapter(videoItems);
        recyclerView.setAdapter(adapter);

        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(dpToPx(5)));
    }
    PlayListAdapter adapter;
    /**
     * Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes
     * 14.
     */
    int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    /**
     * Saved rows are already checked, so this in effect ticks the rest; notifyDataSetChanged
     * rebinds the rows so that their checkboxes show the change.
     */
    public void selectAll()
    {
        for(VideoItem videoItem:videoItems)
        {
            videoItem.checked=true;
        }
        adapter.notifyDataSetChanged();
    }

    class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ItemViewHolder> {

        /**
         * Number of thumbnail decodes running; it is read and changed only while the adapter's
         * monitor is held.
         */
        int loadingCount=0;
        public PlayListAdapter(List<VideoItem> items){
            this.items=items;
        }

        List<VideoItem> items;
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            super.onViewRecycled(holder);

            synchronized (PlayListAdapter.this) {
                // Marks the holder as gone off screen, so a loader still waiting for this row
                // gives up instead of decoding for a view that is being reused.
                holder.state=1; //abort
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(PlayListAddActivity.this).inflate(R.layout.list_item_addvideo,parent,false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            VideoItem videoItem=items.get(position);

            holder.position=position;
            // The abort flag and the path are set under the same lock that loaders hold while they
            // test the flag.
            synchronized (PlayListAdapter.this) {
                holder.state=0; //reset
                holder.path=videoItem.getPath();
            }


            // The placeholder colour is entry position%13, so position 15 uses entry 2.
            int color= myapp.colorList[position%13];
            holder.thumbnail.setImageDrawable(new ColorDrawable(color));
            holder.nameView.setText(videoItem.getName());
            holder.checkBox.setChecked(videoItem.checked);

            // Saved rows cannot be unticked here, so a saved path is never removed through this
            // screen.
            holder.checkBox.setEnabled(!videoItem.wasSaved);
            holder.container.setEnabled(!videoItem.wasSaved);

            // Cache name is cachePath plus the file name plus ".xki", so "a.mp4" maps to
            // "a.mp4.xki"; ThumbnailLoader writes to this same name, so later binds read the
            // thumbnail from disk.
            String fname= myapp.cachePath+videoItem.getName()+".xki";
            File file=new File(fname);
            if(file.exists())
            {
                holder.thumbnail.setImageURI(Uri.parse(fname));
            }else{
                // A thread is started for each bind of a row that has no cached thumbnail.
                Thread thread=new Thread(new ThumbnailLoader(PlayListAdapter.this,holder,videoItem));
                thread.start();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            ImageView thumbnail;
            TextView nameView;
            RelativeLayout container;

            String path;
            int position;
            int state=0;    //定义该项目的可见状态 0：可见   1：超出屏幕抛弃
            
            public ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail=(ImageView) itemView.findViewById(R.id.addvideo_item_thumbnail);
                nameView=(TextView) itemView.findViewById(R.id.addvideo_item_name);
                checkBox=(CheckBox) itemView.findViewById(R.id.addvideo_item_checkbox);
                container=(RelativeLayout) itemView.findViewById(R.id.addvideo_container);

                // A tap on the row goes through the checkbox, so its checked-change listener
                // records the new state.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBox.performClick();
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Writes into the activity's list by adapter position; saveSelectedVideos
                        // later reads the checked flags from that list.
                        videoItems.get(getAdapterPosition()).checked=checked;
                    }
                });
            }
        }
    }

    /**
     * Runs on a worker thread and produces one row's thumbnail, both on screen and in the cache
     * folder.
     */
    class ThumbnailLoader implements Runnable
    {
        PlayListAdapter adapter;
        PlayListAdapter.ItemViewHolder holder;
        VideoItem item;

        ThumbnailLoader(PlayListAdapter adapter, PlayListAdapter.ItemViewHolder holder, VideoItem item) {
            this.adapter = adapter;
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void run() {
            boolean abort=false;
            // All loaders of the adapter lock the adapter, so the check and the count are one
            // step for each of them, and the wait lets the lock go for the others.
            synchronized (adapter)
            {
                // At most one decode runs at a time: a loader leaves this loop only when
                // loadingCount is 0 and raises the count before it releases the lock.
                while(PlayListAddActivity.this.scrollState== RecyclerView.SCROLL_STATE_SETTLING|| adapter.loadingCount>0){
                    try {
                        adapter.wait(100);  //节流
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The abort flag is tested only after a wait, so a loader that finds the list
                    // idle and no decode running on the first check goes ahead directly.
                    if(holder.state==1){
                        abort=true;
                        break;
                    }
                }
                if(!abort) adapter.loadingCount++;
            }



            if(!abort){
                // Can return null for a file that cannot be decoded; ThumbnailUiUpdater handles
                // null, and compress then throws, which leads to the catch below.
                Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(item.getPath(),MediaStore.Images.Thumbnails.MINI_KIND);
                // Posted before the disk write, so the row updates without waiting for the JPEG to
                // be saved.
                PlayListAddActivity.this.runOnUiThread(new ThumbnailUiUpdater(this,bitmap));
                String fname= myapp.cachePath+item.getName()+".xki";
                try (FileOutputStream fileOutputStream=new FileOutputStream(fname)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG,70,fileOutputStream);
                } catch (Exception e) {
                    // Removes the file that FileOutputStream already created, so a broken or empty
                    // cache file is not shown on later binds.
                    File file=new File(fname);
                    if(file.exists())
                    {
                        file.delete();
                    }
                }
            }

            synchronized (adapter) {
                // An aborted loader never counted a decode, so it has none to uncount.
                if(!abort) adapter.loadingCount--;
            }

        }
    }

    /**
     * Runs on the UI thread with the result of one ThumbnailLoader.
     */
    class ThumbnailUiUpdater implements Runnable
    {
        Bitmap bitmap;

        ThumbnailLoader loader;
        ThumbnailUiUpdater(ThumbnailLoader loader,Bitmap bitmap){
            this.loader=loader;
            this.bitmap=bitmap;
        }
        @Override
        public void run() {
            //加载耗时不定，加载完成后holder可能已被复用，需要判断holder的item是否还在
            if(loader.holder.thumbnail!=null&&loader.item.getPath()== loader.holder.path){
                // A null bitmap shows the error image and stores true under the path in the
                // "videoErr" preferences; a decoded bitmap stores false.
                if(bitmap==null)
                {
                    loader.holder.thumbnail.setImageResource(R.drawable.video_error);
                    PlayListAddActivity.this.getSharedPreferences("videoErr",MODE_PRIVATE).edit().putBoolean(loader.item.getPath(),true).apply();

                }else{
                    loader.holder.thumbnail.setImageBitmap(bitmap);
                    PlayListAddActivity.this.getSharedPreferences("videoErr",MODE_PRIVATE).edit().putBoolean(loader.item.getPath(),false).apply();
                }

            }
        }
    }
}
