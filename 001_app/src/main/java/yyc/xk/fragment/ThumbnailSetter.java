/*
 * Runs on the UI thread to put a loader's bitmap into its row and to record in the "videoErr"
 * preferences, keyed by file path, whether thumbnail creation failed.
 */
package yyc.xk.fragment;

import android.content.Context;
import android.graphics.Bitmap;

import ad.mediation.R;

class ThumbnailSetter implements Runnable{
    ThumbnailLoader loader;
    Bitmap bitmap;
    ThumbnailSetter(ThumbnailLoader loader,Bitmap bitmap){
        this.loader=loader;
        this.bitmap=bitmap;
    }
    @Override
    public void run() {
        // The holder may have been rebound to another file by now, so the bitmap is applied only
        // while holder.path still refers to this loader's file.
        if(loader.holder.thumbnail!=null&&
        loader.file.getPath()==loader.holder.path){
            // A null bitmap means no thumbnail could be made. The row gets the placeholder
            // drawable and the path is flagged true.
            if(bitmap==null){
                loader.holder.thumbnail.setImageResource(R.drawable.init);
                loader.adapter.getFragment().getActivity().getSharedPreferences("videoErr",Context.MODE_PRIVATE).edit().putBoolean(loader.file.getPath(),true).apply();
            }else{
                loader.holder.thumbnail.setImageBitmap(bitmap);
                loader.adapter.getFragment().getActivity().getSharedPreferences("videoErr",Context.MODE_PRIVATE).edit().putBoolean(loader.file.getPath(),false).apply();
            }
        }
    }
}
