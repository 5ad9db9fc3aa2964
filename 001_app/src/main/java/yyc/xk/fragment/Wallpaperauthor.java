/*
 * Hosts a tab bar and pager of wallpaper categories. loadIndex fetches the category index on a
 * worker thread and keeps it in MainActivity.dataList for reuse. It builds one WallpaperList page
 * for each entry whose mode is 1 and passes that entry's path as the page argument. Each kept
 * entry gets its tab position as id, which the menu dialog uses to jump to a tab from a grid of
 * coloured tags. A failure shows a retry button, which clears the stored index and loads again.
 */
package yyc.xk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ad.mediation.R;
import yyc.xk.activity.MainActivity;
import ad.mediation.bqViewGroup;
import ad.mediation.fqdata;
import ad.mediation.getData;
import ad.mediation.myapp;

public class Wallpaperauthor extends Fragment {
    View rootView;
    Button retryButton;
    XTabLayout tabLayout;
    ViewPager pager;
    LayoutInflater inflater;
    FragmentTabAdapter pagerAdapter;
    List<fqdata> indexList;
    AlertDialog dialog;
    AppCompatImageButton menuButton;
    /**
     * Set on every onCreateView and cleared by loadIndexOnce, so that method starts at most one
     * load per created view.
     */
    boolean needsLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsLoad = true;
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fm_wallpaper,container,false);
        if(getActivity()!=null) {
            // Creates the .cache folder under the app's external files directory if it is absent;
            // mkdir creates only that last folder.
            File f = new File(getActivity().getExternalFilesDir(null) + "/.cache/");
            if (!f.exists()) {
                f.mkdir();
            }
        }
        tabLayout = rootView.findViewById(R.id.fmWallpaerTableLayout);
        pager = rootView.findViewById(R.id.fmWallpaperPager);
        //重试按钮
        retryButton = rootView.findViewById(R.id.fmWallpaperReTry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载失败
                retryButton.setVisibility(View.GONE);
                //重新加载
                ((MainActivity)getActivity()).dataList=null;
                loadIndex();
            }
        });
        retryButton.setVisibility(View.GONE);
        /*菜单按钮*/
        menuButton = rootView.findViewById(R.id.fmWpMenu);
        // Stays hidden until loadIndex has built the tabs.
        menuButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on every tap, with one tag for each category kept by
                // loadIndex.
                if(indexList!=null && indexList.size()>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View viewlayout = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_seltype, null);
                    ((AppCompatImageButton)viewlayout.findViewById(R.id.dlgBack)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    bqViewGroup tagView = viewlayout.findViewById(R.id.dlgTagRect);
                    TextView dialogTitle = viewlayout.findViewById(R.id.dlgTitle2);
                    dialogTitle.setText(getActivity().getString(R.string.ever_status));
                    for (final fqdata entry : indexList) {
                        TextView tag = new TextView(getActivity());
                        tag.setText(entry.longName);
                        // entry.color must be a string that Color.parseColor accepts; otherwise it
                        // throws IllegalArgumentException.
                        tag.setTextColor(Color.parseColor(entry.color));
                        tag.setPadding(54,15,54,15);
                        tag.setGravity(Gravity.CENTER);
                        tag.setBackgroundResource(R.drawable.shape_button_2);
                        tag.setTextSize(13);
                        tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // entry.id is the tab position assigned in loadIndex, so it
                                // matches the order of the pages.
                                tabLayout.getTabAt(entry.id).select();
                                dialog.dismiss();
                            }
                        });
                        tagView.addView(tag);
                    }
                    builder.setView(viewlayout);
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
        super.onCreate(savedInstanceState);
        return rootView;
    }

    public void loadIndex() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An index stored by an earlier load is reused, and getIndexListV2 is called
                    // only when none is stored.
                    if (((MainActivity)getActivity()).dataList==null) {
                        ((MainActivity)getActivity()).dataList = getData.getIndexListV2();
                    }
                    // A null result counts as a failure and leaves dataList null, so the next
                    // attempt fetches again.
                    if (((MainActivity)getActivity()).dataList==null) {
                        //加载失败
                        if(getActivity()!=null ) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(retryButton!=null) {
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        return;
                    } else {
                        // A new adapter and a new index list are built on every call, even when
                        // the stored index is reused.
                        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
                        indexList=new ArrayList<>();
                        int count=0;
                        for (fqdata e : ((MainActivity)getActivity()).dataList) {
                            if (e.mode== 1) {
                                //构造Fragment
                                Bundle bundle = new Bundle();
                                bundle.putString("path", e.path);
                                Fragment fragment = new WallpaperList();
                                fragment.setArguments(bundle);
                                pagerAdapter.addFragment(fragment, e.name);
                                // Ids count only the kept entries. For modes 1,0,1 the ids are 0
                                // and 1, which match the tab positions.
                                e.id=count;
                                indexList.add(e);
                                count++;
                            }
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When myapp.ispj is true, the pages are built but never attached to
                            // the pager.
                            if (!myapp.ispj) {
                                if (pager != null) {
                                    pager.setAdapter(pagerAdapter);
                                    tabLayout.setupWithViewPager(pager);
                                }
                            }
                            // Shown even when the pager was not attached, so the dialog can still
                            // list the kept entries.
                            menuButton.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    //加载失败
                    if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(retryButton!=null) {
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void loadIndexOnce() {
        if(needsLoad) {
            needsLoad=false;
            loadIndex();
        }
    }

    /**
     * Keeps the page fragments and their titles in two parallel lists, and addFragment appends to
     * both, so index i gives a page and its title. Pages are served from this list rather than
     * created on demand for each position.
     */
    private static class FragmentTabAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment,String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
/*载入页面*/
