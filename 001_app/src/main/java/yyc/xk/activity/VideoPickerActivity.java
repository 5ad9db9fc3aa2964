/*
 * Builds its layout in code: a TabLayout above a ViewPager that fills the rest, joined by
 * setupWithViewPager so the tab titles come from the adapter. The two page fragments are created
 * once with the activity and reused by the adapter for positions 0 and 1. A one-shot layout
 * listener starts the video page once it has a width, and back presses go to both pages instead of
 * the default handling.
 */
package yyc.xk.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import yyc.xk.fragment.videoPickerLocal;
import yyc.xk.fragment.videoPickerNew;

/**
 * Picks a video: the device's videos (videoPickerNew) and a folder browser (videoPickerLocal) as two tabs, "mode"
 * the one shown first, "title" in the action bar. A pick ends this screen with result 8979 and the "path".
 */
public class VideoPickerActivity extends AppCompatActivity {
    /**
     * Kept as fields so onBackPressed and the layout listener reach the same instances the pager
     * shows.
     */
    final videoPickerNew videosPage = new videoPickerNew();
    final videoPickerLocal foldersPage = new videoPickerLocal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        final ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter attaches its fragments to a container with an id, so the pager is
        // given a generated one.
        pager.setId(View.generateViewId());
        root.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A height of 0 with a weight of 1 lets the pager take all the space left below the tabs.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? videosPage : foldersPage;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "全部视频" : "文件夹";
            }
        });
        tabs.setupWithViewPager(pager);
        // A "mode" of 0, or no extra at all, shows 全部视频 first; 1 shows 文件夹.
        pager.setCurrentItem(getIntent().getIntExtra("mode", 0));
        // videoPickerNew sizes its cells from the list's width: start it once the page is laid out
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass. It removes itself on the first pass
                // where the video page's view exists and has a nonzero width, so initLayout runs
                // at most once.
                if (videosPage.getView() != null && videosPage.getView().getWidth() > 0) {
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    videosPage.initLayout();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 返回键交给当前显示的页：文件夹页返回上一级（根目录时关闭），视频页直接关闭
    @Override
    public void onBackPressed() {
        // Both pages are called on every back press, the folder page first, and
        // super.onBackPressed is never called, so the screen closes only when one of the pages
        // finishes it.
        foldersPage.navigateUp();
        videosPage.finishIfVisible();
    }
}
