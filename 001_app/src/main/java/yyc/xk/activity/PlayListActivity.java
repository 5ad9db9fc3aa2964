/*
 * Shows video paths stored as a JSON array string under "list" in the "play_list" preferences; a
 * missing value or the text "null" means an empty list. onCreate first drops paths whose files are
 * gone, then reloadPlayList fills the files list in reverse order. That same list object backs
 * PlaylistAdapter and is edited in place. Rows without a cached thumbnail start a ThumbnailLoader
 * thread, and these threads coordinate through the adapter's lock, loadingCount, each holder's
 * cancelled flag and scrollState. The play mode is kept in the "yyc" preferences and is handed to
 * WallpaperLauncher along with the raw list.
 */
package yyc.xk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ad.mediation.ActivityCallbackHelper;
import ad.mediation.R;
import ad.mediation.SpacingDecoration;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;

import lunar.StorageUtil;

public class PlayListActivity extends AppCompatActivity {
    LinearLayout orderButton, randomButton;
    ImageView orderIcon, randomIcon;
    RecyclerView recyclerView;
    /**
     * Created once and afterwards only cleared and refilled, because the adapter keeps this same
     * instance; assigning a new list here would leave the adapter showing the old one.
     */
    List<File> files;
    PlaylistAdapter adapter;
    LinearLayoutManager layoutManager;
    TextView emptyView, helpText;
    // Written on the UI thread and read by the loader threads.
    volatile int scrollState;
    /**
     * Opaque ARGB colour that is applied to both the status bar and the toolbar background in
     * onCreate.
     */
    int themeColor = 0xff2196f3;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code used when PlayListAddActivity is started from the Add menu item;
        // only result code 999 reloads the list, and any other result leaves it unchanged.
        if (requestCode == 888) {
            if (resultCode == 999) {
                reloadPlayList();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        StorageUtil.setStatusBarColor(this, themeColor);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(new ColorDrawable(themeColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.PlayList));
        recyclerView=findViewById(R.id.list);
        emptyView=findViewById(R.id.emptyView);
        orderButton=findViewById(R.id.orderButton);
        randomButton=findViewById(R.id.randomButton);
        orderIcon=findViewById(R.id.orderIcon);
        randomIcon=findViewById(R.id.randomIcon);
        helpText=findViewById(R.id.HelpText);
        SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
        // Defaults to "order_play" when nothing is stored; any other stored value shows the random
        // icon.
        String playMode = sp.getString("播放模式", "order_play");
        if (playMode.equals("order_play")) {
            orderIcon.setVisibility(ImageView.VISIBLE);
            randomIcon.setVisibility(ImageView.GONE);
        } else {
            orderIcon.setVisibility(ImageView.GONE);
            randomIcon.setVisibility(ImageView.VISIBLE);
        }
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                synchronized (this) {
                    // Loader threads keep waiting while this equals SCROLL_STATE_SETTLING, so no
                    // thumbnails are decoded while the list is flinging.
                    scrollState = newState;
                }
            }
        });
        // The buttons only swap the icons and store the mode; nothing is launched here, because
        // the Play item reads the stored mode when it is tapped.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderIcon.setVisibility(ImageView.VISIBLE);
                randomIcon.setVisibility(ImageView.GONE);
                SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
                sp.edit().putString("播放模式", "order_play").apply();
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderIcon.setVisibility(ImageView.GONE);
                randomIcon.setVisibility(ImageView.VISIBLE);
                SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
                sp.edit().putString("播放模式", "random_play").apply();
            }
        });
        ActivityCallbackHelper api = new ActivityCallbackHelper(this);
        api.start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onScreenOn(){}
            @Override
            public void onUserPresent() {}
            // When the helper calls onScreenOff the screen is closed; the other two callbacks do
            // nothing.
            @Override
            public void onScreenOff() {
                finish();
            }
        });
        // Pruning runs before the first load, so missing files never reach the adapter and the
        // stored list is rewritten without them.
        removeMissingFiles();
        reloadPlayList();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are matched in onOptionsItemSelected.
        menu.add(0, 1, 1, getString(R.string.Add)).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 2, getString(R.string.Play)).setIcon(R.drawable.icon_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(PlayListActivity.this, PlayListAddActivity.class);
                startActivityForResult(intent, 888);
                return true;
            case 2:
                // Does nothing when the stored value is "null". If the stored JSON cannot be
                // parsed, the error is only printed. Either way the item counts as handled.
                SharedPreferences sp = getSharedPreferences("play_list", MODE_PRIVATE);
                String str = sp.getString("list", "null");
                if (!str.equals("null")) {
                    try {
                        JSONArray array = new JSONArray(str);
                        // A list with fewer than two entries is refused with a toast instead of
                        // being launched.
                        if (array.length() >= 2) {
                            // The launcher receives the stored mode string and the unparsed JSON
                            // text, not the files list built for display.
                            WallpaperLauncher launcher = new WallpaperLauncher(this,
                                    getSharedPreferences("yyc", MODE_PRIVATE).getString("播放模式","order_play"),str);
                            launcher.checkAndLaunchEngine();
                        }else{
                            Toast.makeText(this,"至少应添加2个壁纸",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            // Handles the up arrow that setDisplayHomeAsUpEnabled turned on in onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies only the paths whose files still exist, keeping their stored order; for example
     * ["/a.mp4","/b.mp4"] with /a.mp4 gone becomes ["/b.mp4"]. A result with no entries is stored
     * as "null", matching what the readers test for, and nothing is written when the value is
     * unchanged.
     */
    public void removeMissingFiles(){
        SharedPreferences sp = getSharedPreferences("play_list", MODE_PRIVATE);
        String str = sp.getString("list", "null");
        if (!str.equals("null")) {
            try {
                JSONArray array = new JSONArray(str);
                JSONArray existingArray=new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    File videoFile = new File(array.getString(i));
                    if (videoFile.exists()){
                        existingArray.put(array.getString(i));
                    }
                }
                String result=existingArray.toString();
                if(existingArray.length()==0)result="null";
                if(!result.equals(str)){
                    sp=getSharedPreferences("play_list", MODE_PRIVATE);
                    sp.edit().putString("list",result).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are inserted at index 0, which reverses them: stored [A,B,C] is shown as C,B,A. The
     * delete handler relies on this to map a row back to its array index.
     */
    public void reloadPlayList() {
        if (files == null) files = new ArrayList<>();
        else files.clear();
        SharedPreferences sp = getSharedPreferences("play_list", MODE_PRIVATE);
        String str = sp.getString("list", "null");
        if (!str.equals("null")) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    files.add(0, new File(array.getString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(files.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        // The adapter, layout manager and spacing decoration are set up only on the first call;
        // later calls just notify the adapter, so the decoration is never added twice.
        if (adapter == null && layoutManager == null) {
            adapter = new PlaylistAdapter(files);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingDecoration(dpToPx(5f)));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rounds to the nearest pixel; for example, at density 2.75, 5 dp gives 13.75 + 0.5 = 14.25,
     * which truncates to 14.
     */
    int dpToPx(float dp) {
        Resources resources=getResources();
        DisplayMetrics metrics=resources.getDisplayMetrics();
        return (int) (metrics.density*dp+0.5f);
    }

    /**
     * Its monitor is the lock that loader threads hold while they read or change loadingCount and
     * a holder's cancelled flag, and it is also the object they wait on.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder> {
        /**
         * Number of thumbnail decodes under way. A loader counts itself only when this is 0 and
         * subtracts itself when it finishes, so at most one decode runs at a time.
         */
        int loadingCount=0;
        List<File> files;
        public PlaylistAdapter(List<File> files) {
            this.files = files;
        }
        @Override
        public int getItemCount() {
            return files.size();
        }
        @Override
        public void onViewRecycled(@NonNull PlaylistAdapter.ItemViewHolder holder) {
            super.onViewRecycled(holder);
            synchronized (this){
                holder.cancelled=1;//recycle时，让所有该holder的取消信号修改为1
            }
        }
        @NonNull
        @Override
        public PlaylistAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(PlayListActivity.this).inflate(R.layout.playlist_item, parent, false));
        }
        @Override
        public void onBindViewHolder(final PlaylistAdapter.ItemViewHolder holder, final int position) {
            File file = files.get(position);
            holder.position = position;
            // Done under the adapter lock so that a waiting loader sees the reset together with
            // the new path; ThumbnailUpdater compares this path before it applies a bitmap.
            synchronized (this){
                holder.cancelled=0;//加载新内容前将取消信号改为0
                holder.path=file.getPath();//记录当前需要加载的文件的路径
            }
            // Placeholder colour until a thumbnail arrives; the index wraps every 13 rows, so
            // position 15 uses entry 2.
            int color = myapp.colorList[position % 13];
            holder.thumbnail.setImageDrawable(new ColorDrawable(color));
            holder.nameText.setText(file.getName());
            // The cache file is the video's file name plus ".xki" inside myapp.cachePath, and
            // ThumbnailLoader writes it as a JPEG.
            Uri cacheUri = Uri.parse(myapp.cachePath + file.getName() + ".xki");
            String cachePath = myapp.cachePath + file.getName() + ".xki";
            File cacheFile = new File(cachePath);
            // A cached thumbnail is decoded on the UI thread. Without one, each bind starts its
            // own thread, which waits its turn as loadingCount allows.
            if (cacheFile.exists()) {
                holder.thumbnail.setImageURI(cacheUri);
            } else {
                ThumbnailLoader thumbnailLoader =new ThumbnailLoader(this,holder,file);
                Thread thread=new Thread(thumbnailLoader);
                thread.start();
            }
        }
        class ItemViewHolder extends RecyclerView.ViewHolder {
            int position;
            String path;
            /**
             * 0 while the holder is bound to its current file; 1 once it has been recycled.
             */
            int cancelled=0;
            ImageView thumbnail, deleteButton;
            TextView nameText;
            RelativeLayout itemLayout;
            public ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                deleteButton = itemView.findViewById(R.id.deleteButton);
                nameText = itemView.findViewById(R.id.name);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (path.equals("add")) {

                        } else {
                        }
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences sp = getSharedPreferences("play_list", MODE_PRIVATE);
                        String str = sp.getString("list", "null");
                        if (!str.equals("null")) {
                            try {
                                JSONArray array = new JSONArray(str);
                                // getItemCount() is the size of the shared list, which is in
                                // reverse stored order. With 3 rows, tapping row 0 gives aryIndex
                                // 2, the last stored entry. The handler returns early when the
                                // holder has no adapter position (-1).
                                int subIndex = getAdapterPosition();
                                int aryIndex = getItemCount() - 1 - subIndex;
                                if (aryIndex < 0 || subIndex == -1) return;
                                array.remove(aryIndex);
                                // The shared list is shortened before notifyItemRemoved so that
                                // the adapter's count already matches the removal.
                                PlayListActivity.this.files.remove(getAdapterPosition());
                                sp = getSharedPreferences("play_list", MODE_PRIVATE);
                                sp.edit().putString("list", array.toString()).apply();
                                adapter.notifyItemRemoved(subIndex);
                                // When the last row is removed, the "[]" that was just stored is
                                // replaced with "null", the empty marker used throughout this
                                // screen.
                                if(PlayListActivity.this.files.size()==0){
                                    sp = getSharedPreferences("play_list", MODE_PRIVATE);
                                    sp.edit().putString("list", "null").apply();
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        /**
         * Gives the top-level ThumbnailLoader and ThumbnailUpdater access to the activity for
         * scrollState, runOnUiThread and preferences.
         */
        final PlayListActivity outerActivity() {
            return PlayListActivity.this;
        }
    }
}
