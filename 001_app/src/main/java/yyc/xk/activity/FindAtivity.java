/*
 * Shows a searchable six-column grid of wallpaper items and opens a preview of the one tapped.
 * fetchData fetches JSON on a worker thread, and loadWallpapers parses it into allItems with
 * grid-row flags. Back on the UI thread, an adapter over allItems is installed and dataLoaded is
 * set. From then on, each edit of the search field scores every item against the query by name and
 * author, keeps the matches sorted by score, recomputes their row flags, and installs a new
 * adapter and layout manager over that result. A tap stores the list on screen in myapp.l and
 * starts a preview activity with the tapped position.
 */
package yyc.xk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.videolist.VideoListAdapter;
import ad.mediation.DownloadItem;
import ad.mediation.R;
import ad.mediation.getData;
import ad.mediation.myapp;

public class FindAtivity extends AppCompatActivity {

    /**
     * Filled on the worker thread by loadWallpapers and read on the UI thread afterwards; items
     * are shared with filteredList, so score and row flags set by a search change these same
     * objects.
     */
    List<DownloadItem> allItems;
    VideoListAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    EditText searchInput;
    ProgressBar progressBar;
    Button retryButton;
    Button emptyView;
    /**
     * Set only after the first adapter is installed; until then text changes do nothing.
     */
    boolean dataLoaded = false;
    LinearLayout container;
    /**
     * Rebuilt on every text change; the click listener and span lookup of the latest search read
     * it.
     */
    List<DownloadItem> filteredList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        // Same blue as the action bar background set below; applyStatusBarColor prints and ignores
        // any exception.
        applyStatusBarColor(0xff2196f3);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff2196f3));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        recyclerView = (RecyclerView) findViewById(R.id.myrv);
        searchInput = (EditText)findViewById(R.id.et);
        container = (LinearLayout)findViewById(R.id.container);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setSelected(true);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Before data is loaded, filteredList keeps its earlier value, null at first.
                if(dataLoaded) {
                    filteredList = new ArrayList<>();
                    // parallelStream needs API 24, and older devices take the sequential loop,
                    // which scores the same way. forEachOrdered keeps the list's order, so items
                    // with equal scores stay in it on both paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        allItems.parallelStream().forEachOrdered(new Consumer<DownloadItem>() {
                            @Override
                            public void accept(final DownloadItem item) {
                                // Example: query "AB", name "ABC": 2 matching chars give 2/√3/√2 ≈
                                // 0.82, and the substring bonus makes 10.82. Query "AZ" scores
                                // only 1/√3/√2 ≈ 0.41. An empty name gives 0/0 = NaN, which no
                                // later step replaces and which fails the > 0 test, so that item
                                // is left out.
                                float wtb = 0f;
                                if(text.toString().length() > 0) {
                                    String temps = text.toString().toUpperCase();
                                    // The middle dot is removed from the name so that it does not
                                    // block the substring match.
                                    String bt = item.getFileName().toUpperCase().replace("·", "");
                                    String bt2 = item.author.toUpperCase();
                                    float c = countMatchingChars(temps, bt);
                                    int l1 = bt.length();
                                    int l2 = temps.length();
                                    wtb = (float) (c*1f/Math.sqrt(l1) / Math.sqrt(l2));
                                    if (bt.contains(temps))
                                        wtb += 10;
                                    float c2 = countMatchingChars(temps, bt2);
                                    int l22 = bt2.length();
                                    int l12 = temps.length();
                                    // The author ratio replaces the score only when it is
                                    // larger, while its substring bonus goes onto the name score.
                                    // An empty author gives 0/0 = NaN, and because comparisons
                                    // with NaN are false, the name score is kept.
                                    float t2 = (float) (c2*1f/Math.sqrt(l22) / Math.sqrt(l12));
                                    if (bt2.contains(temps))
                                        wtb += 10;
                                    if(t2>wtb)
                                        wtb = t2;
                                }

                                // An empty query keeps every item with score 0, so the sort below
                                // leaves the loaded order unchanged.
                                if(wtb > 0 || text.toString().length() == 0) {
                                    // score is the sort key read by the comparator below.
                                    item.score = wtb;
                                    synchronized (this) {
                                        filteredList.add(item);
                                    }
                                }
                            }
                        });
                    else
                        for (int i = 0; i < allItems.size(); i++) {
                            // The same scoring as the stream path, written as a plain loop for
                            // devices below API 24.
                            float wtb = 0;
                            if(text.toString().length() > 0) {
                                String temps = text.toString().toUpperCase();
                                String bt = allItems.get(i).getFileName().toUpperCase().replace("·", "");
                                String bt2 = allItems.get(i).author.toUpperCase();
                                float c = countMatchingChars(temps, bt);
                                int l1 = bt.length();
                                int l2 = temps.length();
                                wtb = (float) (c*1f/Math.sqrt(l1) / Math.sqrt(l2));
                                if (bt.contains(temps))
                                    wtb += 10;
                                float c2 = countMatchingChars(temps, bt2);
                                int l22 = bt2.length();
                                int l12 = temps.length();
                                float t2 = (float) (c2*1f/Math.sqrt(l22) / Math.sqrt(l12));
                                if (bt2.contains(temps))
                                    wtb += 10;
                                if(t2>wtb)
                                    wtb = t2;
                            }

                            if (wtb > 0 || text.toString().length() == 0) {
                                allItems.get(i).score = wtb;
                                filteredList.add(allItems.get(i));
                            }
                        }
                    // Sorts by descending score; Collections.sort is stable, so items with equal
                    // scores keep the list's order.
                    Collections.sort(filteredList, new Comparator<DownloadItem>() {
                        @Override
                        public int compare(DownloadItem o1, DownloadItem o2) {
                            if(o1.score>o2.score)
                                return -1;
                            else if(o1.score == o2.score)
                                return 0;
                            else
                                return 1;
                        }
                    });
                    //计算是否是6空位逻辑
                    int span = 6;
                    // s2 counts the columns left in the current row, while span counts down across
                    // the whole list and never resets.
                    int s2 = 6;
                    // Lays items into rows of 6 grid columns by their width. firstRow marks items that
                    // fit entirely in the first row, rowStart marks an item that starts a row, and rowEnd
                    // marks one that ends exactly at column 6. Widths 2,4,3,3 give rowStart on items 1
                    // and 3, rowEnd on items 2 and 4, and firstRow on items 1 and 2.
                    for (int index = 0; index < filteredList.size(); index++) {
                        DownloadItem dl = filteredList.get(index);
                        span -= dl.width;
                        boolean firstRow = span >= 0;
                        boolean rowStart = s2 == 6;
                        s2 -= dl.width;
                        boolean rowEnd = s2 == 0;
                        // An item wider than what is left starts a new row: after a 3-wide item, a
                        // 4-wide one gives s2 = -1 and is reset to 2. rowEnd stays false in that
                        // case even if the item fills its new row.
                        if (s2 < 0) {
                            s2 = 6 - dl.width;
                            rowStart = true;
                        }
                        dl.rowStart = rowStart;
                        dl.rowEnd = rowEnd;
                        dl.firstRow = firstRow;
                        // Cleared on every item because earlier searches may have set it on these
                        // shared objects; the loop below sets it again for the new tail.
                        dl.lastRow = false;
                    }
                    //计算是否是6空位逻辑（结束）

                    //显示字幕的逻辑
                    if (filteredList.size() != 0) {
                        int len = filteredList.size();
                        int cz = 6;
                        // Walks back over at most 6 trailing items and marks those that fit in the
                        // last row. It stops at a rowEnd item other than the final one, because that
                        // item closes the row before. With widths 2,4,3,3 only the two 3-wide
                        // items are marked.
                        for (int i = 0; i <6; i++) {
                            len--;
                            if (len >= 0) {
                                DownloadItem dl = filteredList.get(len);
                                if(  dl.rowEnd && i != 0 )
                                    break;
                                //每次只处理6个数据（理论上）
                                cz -= dl.width;
                                if (cz >= 0) {
                                    dl.lastRow = true;
                                    filteredList.set(len, dl);
                                }
                            }
                        }
                        // The empty-results button is shown only when nothing matched, and hidden
                        // again once something does.
                        emptyView.setVisibility(View.GONE);
                    }
                    else
                        emptyView.setVisibility(View.VISIBLE);
                    //显示字幕的逻辑（结束）

                    VideoListAdapter filterAdapter = new VideoListAdapter(FindAtivity.this, filteredList, getWindowManager().getDefaultDisplay().getWidth(), new VideoListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Published at tap time so that position indexes the same filtered
                            // list the preview activity reads.
                            myapp.l = filteredList;
                            Intent intent = new Intent();
                            SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
                            // Reads a boolean from the "yyc" preferences, default true: true opens
                            // FullWallpaperActivity, false opens WallpaerActivity.
                            boolean b = sp.getBoolean("是否全屏预览", true);
                            if(b)
                                intent.setClass(FindAtivity.this, FullWallpaperActivity.class);
                            else
                                intent.setClass(FindAtivity.this, WallpaerActivity.class);
                            intent.putExtra("pos", position);
                            startActivity(intent);
                        }
                    });
                    recyclerView.setAdapter(filterAdapter);
                    // Fades the new result in over 200 ms, from transparent to opaque.
                    Animation animation = new AlphaAnimation(0.0f,1.0f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(200);
                    recyclerView.startAnimation(animation);
                    // A new layout manager for each search, because its span lookup must read the
                    // current filteredList; positions past the list take the full 6 columns.
                    gridLayoutManager = new GridLayoutManager(FindAtivity.this, 6);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if(position < filteredList.size())
                                return filteredList.get(position).width;
                            return 6;
                        }

                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Created before any fetch so the initial span lookup and loadWallpapers both have a list.
        allItems = new ArrayList<>();
        progressBar = (ProgressBar)findViewById(R.id.pro);
        retryButton = (Button) findViewById(R.id.retry);
        retryButton.setVisibility(View.GONE);
        // Retry hides itself, shows the spinner again and refetches; loadWallpapers appends to
        // allItems.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                fetchData();
            }
        });
        emptyView = (Button)findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // The initial layout manager sizes cells from allItems, which the first adapter shows.
        gridLayoutManager = new GridLayoutManager(FindAtivity.this, 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position < allItems.size())
                    return allItems.get(position).width;
                return 6;
            }

        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // When myapp.ispj is true, nothing is fetched, and the search stays inactive because
        // dataLoaded is never set.
        if(!myapp.ispj)
            fetchData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        //释放gridLayoutManager上使用的控件
        if (gridLayoutManager != null) {
            // Releases the holder of each child attached to the latest layout manager; the cast
            // expects every child to be bound by VideoListAdapter.
            for (int i = 0; i < gridLayoutManager.getChildCount(); i++) {
                View child = gridLayoutManager.getChildAt(i);
                VideoListAdapter.VideoViewHolder holder = (VideoListAdapter.VideoViewHolder) recyclerView.getChildViewHolder(child);
                holder.release();
            }
        }
        // Removing the adapter recycles the cached holders too, which unregisters their receivers.
        recyclerView.setAdapter(null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends the analytics page "WallpaperFind"; onResume begins it, so each visible span is
        // recorded once.
        TalkingDataSDK.onPageEnd(this, "WallpaperFind");
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        TalkingDataSDK.onPageBegin(this,"WallpaperFind");
    }

    /**
     * Called from fetchData's worker thread; it fills allItems and sets each item's row flags. The
     * UI thread only binds the list after this returns.
     */
    public void loadWallpapers(String json)
    {
        int span = 6, sy = 6;
        // Malformed JSON is thrown on below, so fetchData shows the retry button as for a failed
        // fetch.
        try {
            JSONObject jobj = new JSONObject(json);
            // A missing "wdata" gives null here, and length() then throws; fetchData's general
            // catch shows the retry button for that too.
            JSONArray jarr = jobj.optJSONArray("wdata");
            for (int index = 0; index < jarr.length(); index++) {
                JSONObject jobj2 = jarr.optJSONObject(index);
                String pName = jobj2.optString("name","null");
                // The image path prefers "wipath", falls back to "ipath", and then to the text
                // "null".
                String url = jobj2.optString("wipath",jobj2.optString("ipath","null"));
                String downloadUrl = jobj2.optString("vpath","null");
                String fileSize = jobj2.optString("size","-1.00m");
                int mode = jobj2.optInt("mode",0);
                boolean showtitle = jobj2.optBoolean("showtitle",true);
                // A default width of 2 gives three items per 6-column row.
                int width = jobj2.optInt("width",2);
                double height = jobj2.optDouble("height",1.7777);
                // The same row bookkeeping as the search path: span over the whole list marks
                // first-row items, and sy tracks the current row and wraps when an item overflows
                // it.
                span -= width;
                boolean firstRow = span >= 0;
                boolean rowStart = sy == 6;
                sy -= width;
                boolean rowEnd = sy == 0;
                if (sy < 0) {
                    sy = 6 - width;
                    rowStart = true;
                }

                DownloadItem dl = new DownloadItem(pName,url,downloadUrl,fileSize,mode,showtitle,width,height,rowStart,rowEnd,firstRow,false);
                // author is the title's first line without @ and ©. Single-line titles get an
                // empty one and so match only by name.
                if(dl.title.contains("\n"))
                    dl.author = dl.title.substring(0, dl.title.indexOf("\n")).replace("@", "").replace("©", "");
                else
                    dl.author = "";
                dl.syncDownloadData();
                allItems.add(dl);
            }
            //显示字样逻辑
            int len = allItems.size();
            int tz = 6;
            for (int i = 0; i <6; i++) {
                len--;
                if (len >= 0) {
                    DownloadItem dl = allItems.get(len);
                    if( dl.rowEnd && i != 0 )
                        break;
                    tz -= dl.width;
                    if (tz >= 0) {
                        dl.lastRow = true;
                        allItems.set(len, dl);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void applyStatusBarColor(int color) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the characters of s1 that occur anywhere in s2, with each position of s1 counted
     * once, so repeats in s1 all count. "AA" against "A" gives 2, "AB" against "ABC" gives 2, and
     * an empty string on either side gives 0.
     */
    public int countMatchingChars(String s1, String s2)
    {
        int num = 0;
        char[] a1 = s1.toCharArray();
        char[] a2 = s2.toCharArray();
        for (int i = 0; i < a1.length; i++)
        {
            for(int j=0;j<a2.length;j++)
            {
                if(a1[i]==a2[j])
                {
                    num++;
                    break;
                }
            }
        }
        return num;
    }

    /**
     * Network and parsing run off the UI thread, and all view changes are posted back with
     * runOnUiThread. The "httpErr" text and any thrown exception, including a parse failure from
     * loadWallpapers, both hide the spinner and show the retry button.
     */
    public void fetchData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = getData.getFindDataV2();
                    if (json.equals("httpErr")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                if (retryButton != null)
                                    retryButton.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        loadWallpapers(json);
                        //加载图片
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                // ispj is checked again here; when it is set, only the spinner is
                                // hidden and no adapter is installed.
                                if (!myapp.ispj) {
                                    if(recyclerView == null) return;
                                    // Set before the adapter is built, on the UI thread, so text
                                    // changes from now on filter the completed allItems.
                                    dataLoaded = true;
                                    adapter = new VideoListAdapter(FindAtivity.this, allItems, recyclerView.getWidth(), new VideoListAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            // A tap on the unfiltered grid publishes allItems, so
                                            // the position indexes that list.
                                            myapp.l = allItems;
                                            Intent intent = new Intent();
                                            SharedPreferences sp = getSharedPreferences("yyc", MODE_PRIVATE);
                                            boolean b = sp.getBoolean("是否全屏预览", true);
                                            if(b)
                                                intent.setClass(FindAtivity.this, FullWallpaperActivity.class);
                                            else
                                                intent.setClass(FindAtivity.this, WallpaerActivity.class);
                                            intent.putExtra("pos", position);
                                            startActivity(intent);
                                        }
                                    });
                                    // The layout manager from onCreate stays in place, and its
                                    // span lookup already reads allItems.
                                    recyclerView.setAdapter(adapter);
                                    Animation animation = new AlphaAnimation(0.0f,1.0f);
                                    animation.setInterpolator(new AccelerateInterpolator());
                                    animation.setDuration(200);
                                    recyclerView.startAnimation(animation);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            if (retryButton != null)
                                retryButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }
}
