/*
 * Abstract base for supplying pages to a pager. Subclasses report the page count, create and
 * destroy page objects, match views to those objects, and give page widths and item positions.
 * notifyDataSetChanged alerts both the single registered observer and the observable's observers.
 */
package com.bytedance.adsdk.ugeno.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private DataSetObserver observer;

    public Parcelable saveState() {
        return null;
    }

    /**
     * Replaces any earlier observer, so only the most recently registered one is called.
     */
    void registerDataSetObserver(DataSetObserver dataSetObserver) {
        synchronized (this) {
            this.observer = dataSetObserver;
        }
    }

    public void notifyDataSetChanged() {
        synchronized (this) {
            if (this.observer != null) {
                this.observer.onChanged();
            }
        }
        // Runs after the lock is released, so these observers are not called while the adapter's
        // monitor is held.
        dataSetObservable.notifyChanged();
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object target);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object target);

    public abstract float getPageWidth(int position);

    public abstract int getItemPosition(Object target);
}
