/*
 * Shows one category of wallpapers as a six-column grid that the user can pull to refresh. The
 * category path comes from the fragment arguments. loadWallpapers either reuses the JSON text
 * cached in the activity's stringMap under that path or fetches it on a worker thread, and
 * parseWallpapers turns it into DownloadItem entries with a span width and row-position flags for
 * each. Results and failures are posted back to the UI thread, which either swaps in a new
 * VideoListAdapter or shows the retry button. Visible view holders are released before each
 * adapter swap and again when the view is destroyed.
 */
package yyc.xk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.videolist.VideoListAdapter;

import ad.mediation.DownloadItem;
import ad.mediation.R;
import yyc.xk.activity.FullWallpaperActivity;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.WallpaerActivity;
import ad.mediation.getData;
import ad.mediation.myapp;

/**
 * onDestroyView nulls the view fields, so callbacks posted from worker threads check them for null
 * before touching them.
 */
public class WallpaperList extends Fragment {
    View rootView;
    SwipeRefreshLayout refreshLayout;
    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;
    String path;
    Button emptyButton;
    /**
     * The list the adapter shows. parseWallpapers replaces it with a new list instead of editing
     * it in place, and an item click hands it on to the preview screen.
     */
    List<DownloadItem> wallpapers;
    VideoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fm_listview_wallpaper,container,false);
        refreshLayout = rootView.findViewById(R.id.listwallpaperRefresh);
        refreshLayout.setColorSchemeColors(0xff2196f3);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                emptyButton.setVisibility(View.GONE);
                // A pull always goes to the network, because forceRefresh bypasses the text cached
                // for this path.
                loadWallpapers(true);
            }
        });
        //重试按钮
        emptyButton = rootView.findViewById(R.id.listwallpaperEmptyView);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载失败
                emptyButton.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                ((MainActivity)getActivity()).stringMap.put(path,null);
                loadWallpapers(false);
            }
        });
        emptyButton.setVisibility(View.GONE);
        //云壁纸列表
        wallpapers = new ArrayList<>();
        // Rows are six columns wide. Each item spans its own width, parsed from "width".
        gridLayoutManager = new GridLayoutManager(getActivity(),6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the end of the list take the whole row of 6.
                if(position < wallpapers.size()) {
                    return wallpapers.get(position).width;
                } else {
                    return 6;
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.listwallpaperRectler);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The arguments must carry "path", because this value keys both the fetch and the
        // activity's cache.
        path = getArguments().getString("path");
        loadWallpapers(false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases each holder still on screen before the views are dropped. The cast assumes
        // every child was bound by VideoListAdapter.
        if(gridLayoutManager!=null) {
            //关闭ViewPage时执行
            for(int i = 0; i < gridLayoutManager.getChildCount(); i++) {
                View view = gridLayoutManager.getChildAt(i);
                ((VideoListAdapter.VideoViewHolder)recyclerView.getChildViewHolder(view)).release();
            }
        }
        // Removing the adapter recycles the cached holders too, which unregisters their receivers.
        recyclerView.setAdapter(null);
        rootView = null;
        emptyButton = null;
        refreshLayout.removeAllViews();
        refreshLayout = null;
        recyclerView.removeAllViews();
        recyclerView = null;
        gridLayoutManager = null;
        super.onDestroyView();
    }

    /**
     * Always starts from a fresh empty list, so a JSON error partway through leaves only the items
     * parsed before it. Width defaults to 2 and height to 1.7777, and the image path falls back
     * from wipath to ipath.
     */
    public void parseWallpapers(String data) {
        wallpapers = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.optJSONArray("wdata");
            // surplus is never reset, so firstRow is true only while the running width stays within
            // the first six spans. For widths 2,2,2,2 it goes 4,2,0,-2, so the fourth item is not
            // firstRow.
            int surplus=6;
            int lineSurplus=6;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                int width = object.optInt("width",2);
                surplus=surplus-width;
                boolean firstRow=surplus>=0;
                boolean rowEnd=false;
                // rowStart marks an item starting a row, rowEnd one that fills it exactly. For widths
                // 4,4 the second gives -2, wraps, and restarts at 2 with rowStart set.
                boolean rowStart = lineSurplus == 6;
                lineSurplus=lineSurplus-width;
                if(lineSurplus==0) {
                    rowEnd=true;
                }
                if(lineSurplus<0) {
                    lineSurplus=6-width;
                    rowStart=true;
                }
                DownloadItem downloadItem = new DownloadItem(
                        object.optString("name","null"),
                        object.optString("wipath",object.optString("ipath","null")),
                        object.optString("vpath","null"),
                        object.optString("size","-1.00m"),
                        object.optInt("mode",0),
                        object.optBoolean("showtitle",true),
                        width,
                        object.optDouble("height",1.7777),
                        rowStart,
                        rowEnd,
                        firstRow,
                        false);
                downloadItem.syncDownloadData();
                wallpapers.add(downloadItem);
            }
            // Marks as lastRow the trailing items that fit in one row of 6, walking back at most
            // six items from the end. For widths 2,2,4,2, the last item leaves 4 and the 4-wide
            // item leaves 0, so both are marked; the second item leaves -2 and is not marked.
            int preSurplus=6;
            int preSize = wallpapers.size();
            for(int i=0;i<6;i++) {
                preSize=preSize-1;
                if(preSize>=0) {
                    DownloadItem downloadItem = wallpapers.get(preSize);
                    // A rowEnd item stops the walk unless it is the very last item.
                    if(downloadItem.rowEnd) {
                        if(i!=0) {
                            break;
                        }
                    }
                    preSurplus=preSurplus-downloadItem.width;
                    if(preSurplus>=0) {
                        downloadItem.lastRow=true;
                        wallpapers.set(preSize,downloadItem);
                    }
                }
            }
        }catch (JSONException e) {
            //error
        }
    }

    /**
     * The spinner appears only when a fetch will happen. Reparsing cached text runs without it
     * unless the refresh is forced.
     */
    public void loadWallpapers(final boolean forceRefresh) {
        if(((MainActivity)getActivity()).stringMap.get(path)==null || forceRefresh) {
            refreshLayout.setRefreshing(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache holds raw text, so cached data is parsed again on every load
                    // rather than the parsed list being reused.
                    if(((MainActivity)getActivity()).stringMap.get(path)!=null && !forceRefresh) {
                        parseWallpapers(((MainActivity)getActivity()).stringMap.get(path));
                    }else {
                        String data = getData.getDataV2(path);
                        // The literal httpErr marks a failed fetch. The retry button appears only
                        // when nothing is on screen, so a list shown earlier stays visible after a
                        // failed refresh.
                        if(data.equals("httpErr")) {
                            if(getActivity()!=null )getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopRefreshing();
                                    if(emptyButton!=null && wallpapers.size()==0) {
                                        emptyButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }else {
                            List<DownloadItem> shown = wallpapers;
                            parseWallpapers(data);
                            // Malformed data or an empty list fails as a failed fetch does: the
                            // catch below stops the spinner, the list shown stays, nothing is cached.
                            if(wallpapers.size()==0) {
                                wallpapers = shown;
                                throw new JSONException("no wallpapers");
                            }
                            ((MainActivity)getActivity()).stringMap.put(path,data);
                        }
                    }
                    if(getActivity()!=null && wallpapers.size()>0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity()!=null ) {
                                    stopRefreshing();
                                    if(recyclerView!=null) {
                                        //销毁recyclerView
                                        if(gridLayoutManager!=null) {
                                            // The holders from the old adapter are released before
                                            // the new adapter replaces them, just as onDestroyView
                                            // does.
                                            for(int i = 0; i < gridLayoutManager.getChildCount(); i++) {
                                                View view = gridLayoutManager.getChildAt(i);
                                                ((VideoListAdapter.VideoViewHolder)recyclerView.getChildViewHolder(view)).release();
                                            }
                                        }
                                        //设置布局
                                        Point point = new Point();
                                        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                                        // The adapter receives the display width in pixels from
                                        // point.x.
                                        adapter = new VideoListAdapter(getActivity(), wallpapers, point.x, new VideoListAdapter.OnItemClickListener() {
                                            //启动预览界面
                                            @Override
                                            public void onItemClick(int pos) {
                                                // Hands the whole list over through myapp.l and
                                                // passes the tapped index as the pos extra.
                                                myapp.l=wallpapers;
                                                Intent intent = new Intent();
                                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("yyc", Context.MODE_PRIVATE);
                                                // When no value is stored under this key, the
                                                // full-screen preview is used.
                                                if (sharedPreferences.getBoolean("是否全屏预览", true)) {
                                                    intent.setClass(getActivity(), FullWallpaperActivity.class);
                                                } else {
                                                    intent.setClass(getActivity(), WallpaerActivity.class);
                                                }
                                                intent.putExtra("pos", pos);
                                                startActivity(intent);
                                            }
                                        });
                                        recyclerView.setAdapter(adapter);
                                        // Fades the grid in from fully transparent over 200 ms.
                                        Animation alphaAnim = new AlphaAnimation(0, 1);
                                        alphaAnim.setInterpolator(new AccelerateInterpolator());
                                        alphaAnim.setDuration(200);
                                        recyclerView.startAnimation(alphaAnim);
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e) {
                    // As on a failed fetch, the retry button appears only if no list is on screen.
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopRefreshing();
                                if(emptyButton!=null && wallpapers.size()==0) {
                                    emptyButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Hides the spinner 800 ms later from a separate thread, so it stays visible at least that
     * long after a result. The layout is read on the UI thread only at that point, and by then
     * onDestroyView may have set it to null.
     */
    public void stopRefreshing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SwipeRefreshLayout s = refreshLayout;
                            if (s != null) {
                                s.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
/*载入壁纸*/
