/*
 * Builds a tabbed wallpaper browser whose categories come from a list cached on the host
 * MainActivity. onCreateView makes sure a hidden .cache folder exists, wires the retry and filter
 * buttons and calls loadWallpapers. That method fetches the list on a background thread only if
 * MainActivity.dataList is null. It then makes one WallpaperList page per mode-0 entry, stores
 * each entry's page index in its id and posts the adapter to the UI thread. A null result or any
 * exception shows the retry button instead, and the filter dialog uses the stored ids to jump to a
 * tab.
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

public class Wallpapermain extends Fragment
{
    View rootView;
    ViewPager viewPager;
    XTabLayout tabLayout;
    AppCompatImageButton filterButton;
    Button retryButton;
    /**
     * Kept as a field because the cancel and category listeners are attached before the dialog is
     * created, and they read it only when clicked.
     */
    AlertDialog dialog;
    /**
     * Holds only the mode-0 entries in page order; loadWallpapers replaces it on each run, and the
     * filter button does nothing while it is null or empty.
     */
    List<fqdata> folders;
    LayoutInflater layoutInflater;
    WallpaperPagerAdapter pagerAdapter;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.wallpapermain, container, false);
        if (getActivity() != null) {
            // The path is the external files directory followed by "/.cache/", and mkdir creates
            // only that last folder.
            final File file = new File(getActivity().getExternalFilesDir(null) + "/.cache/");
            if (!file.exists()) {
                file.mkdir();
            }
        }
        tabLayout = (XTabLayout) this.rootView.findViewById(R.id.wallpapermaintabs);
        viewPager = (ViewPager) this.rootView.findViewById(R.id.wallpapermainviewPager);
        retryButton = (Button) rootView.findViewById(R.id.wallpapermainretryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Clearing the shared list forces loadWallpapers to fetch it again through
                // getData.getIndexListV2 instead of reusing the cached copy.
                retryButton.setVisibility(View.GONE);
                ((MainActivity)getActivity()).dataList = null;
                loadWallpapers();
            }
        });
        // Both buttons start hidden: retry appears only after a failed load, and filter only after
        // a successful one.
        retryButton.setVisibility(View.GONE);
        filterButton = (AppCompatImageButton) (rootView.findViewById(R.id.wallpapermainfilterButton));
        filterButton.setVisibility(View.GONE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (folders != null && folders.size() > 0) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.bqfiltergroup, null);
                    ((AppCompatImageButton) contentView.findViewById(R.id.bqfiltergroupcancelButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View view) {
                            dialog.dismiss();
                        }
                    });
                    // Each category becomes a padded, centred TextView added to this bqViewGroup
                    // container, which is shown inside the dialog.
                    final bqViewGroup viewGroup = (bqViewGroup)contentView.findViewById(R.id.bqfiltergroupv);
                    final TextView dialogtitle = (TextView) contentView.findViewById(R.id.bqfiltergroupdialogtitle);
                    dialogtitle.setText(getActivity().getString(R.string.classification));
                    for (final fqdata cur : folders) {
                        final TextView tv = new TextView(getActivity());
                        tv.setText(cur.longName);
                        // Color.parseColor throws IllegalArgumentException if the entry's color
                        // string cannot be parsed.
                        tv.setTextColor(Color.parseColor(cur.color));
                        tv.setPadding(54, 15, 54, 15);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundResource(R.drawable.black2trans);
                        tv.setTextSize(13.0f);
                        tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View view) {
                                // cur.id is the page index assigned in loadWallpapers; for
                                // example, the third mode-0 entry has id 2 and selects the third
                                // tab.
                                tabLayout.getTabAt(cur.id).select();
                                dialog.dismiss();
                            }
                        });
                        viewGroup.addView(tv);
                    }
                    dialogBuilder.setView(contentView);
                    // The dialog is assigned before show(), so every listener above finds a
                    // non-null dialog once it can be clicked.
                    dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        });
        loadWallpapers();
        super.onCreate(savedInstanceState);

        return rootView;
    }

    public void loadWallpapers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch happens only when nothing is cached, so a recreated fragment
                    // reuses the activity's list without another network call.
                    if (((MainActivity)getActivity()).dataList == null) {
                        ((MainActivity)getActivity()).dataList = getData.getIndexListV2();
                    }
                    if (((MainActivity)getActivity()).dataList != null) {
                        // A fresh adapter and folder list are built on every run, so a retry does
                        // not add duplicate pages.
                        pagerAdapter = new WallpaperPagerAdapter(getChildFragmentManager());
                        folders = new ArrayList<fqdata>();
                        int index = 0;
                        for (final fqdata cur : ((MainActivity)getActivity()).dataList) {
                            // Entries with any other mode get no page and keep their old id, so
                            // indexes count only mode-0 entries; for modes 0, 1, 0 the two pages
                            // get ids 0 and 1.
                            if (cur.mode == 0) {
                                final Bundle arguments = new Bundle();
                                arguments.putString("path", cur.path);
                                final WallpaperList fragment = new WallpaperList();
                                fragment.setArguments(arguments);
                                pagerAdapter.addPage(fragment, cur.name);
                                cur.id = index;
                                folders.add(cur);
                                ++index;
                            }
                        }
                        // Attaching the adapter and changing button visibility touch views, so
                        // this work is posted to the UI thread instead of running on the worker
                        // thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The adapter and tabs are attached only when myapp.ispj is false,
                                // but the filter button is shown either way.
                                if (!myapp.ispj) {
                                    if (viewPager != null) {
                                        viewPager.setAdapter(pagerAdapter);
                                        tabLayout.setupWithViewPager(viewPager);
                                    }
                                }
                                filterButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else {
                        // A null list after the fetch is treated like an exception: the retry
                        // button is shown, and this happens only if the fragment is still
                        // attached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryButton != null) {
                                        retryButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
                catch (Exception ignored) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (retryButton != null) {
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }
    
    /**
     * Keeps pages and titles in two parallel lists; every page has to be added before the adapter
     * is set on the ViewPager, because getCount reads the list size.
     */
    private static class WallpaperPagerAdapter extends FragmentPagerAdapter
    {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        
        WallpaperPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        public int getCount() {
            return fragments.size();
        }
        
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }
        
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }
        
        /**
         * Adding to both lists together keeps each fragment and its tab title at the same index.
         */
        void addPage(final Fragment fragment, final String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
