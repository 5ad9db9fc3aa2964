/*
 * Runs on the UI thread after ThumbnailLoader has decoded a frame. It fills the row only if the
 * holder's recorded path is still this loader's path string; otherwise the holder now shows
 * another file and the result is dropped. It also stores a per-path flag in the "videoErr"
 * preferences.
 */
package yyc.xk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import ad.mediation.R;

class ThumbnailUpdater implements Runnable {
    final ThumbnailLoader loader;
    final Bitmap bitmap;
    ThumbnailUpdater(ThumbnailLoader loader,Bitmap bitmap){
        this.loader=loader;
        this.bitmap=bitmap;
    }
    @Override
    public void run() {
        if(loader.holder.thumbnail!=null){
            //这里有点绕，加载线程启动前始终对文件的路径字符串进行了备份（由于android holder有可能随时被挪作他用）
            //这里判断是确认：holder在加载缩略图的过程中没有加载新的文件（原来是播放列表第2个文件的缩略图，返回来发现被拿来加载第10个文件的缩略图）
            if(loader.file.getPath()==loader.holder.path) {
                // A null bitmap means the decode failed. The fallback image is shown and the path
                // is flagged true. A later successful load for the same path resets the flag to
                // false.
                if(bitmap==null){
                    //如果解码失败
                    loader.holder.thumbnail.setImageResource(R.drawable.temp_thumbnail);
                    //把错误标记写入
                    SharedPreferences sp=loader.adapter.outerActivity().getSharedPreferences("videoErr", Context.MODE_PRIVATE);
                    sp.edit().putBoolean(loader.file.getPath(),true).apply();//标记为此视频有错误（虽然不一定是不能解码）
                }else{
                    loader.holder.thumbnail.setImageBitmap(bitmap);//写入缩略图
                    //把错误标记写入/改为无错
                    SharedPreferences sp=loader.adapter.outerActivity().getSharedPreferences("videoErr", Context.MODE_PRIVATE);
                    sp.edit().putBoolean(loader.file.getPath(),false).apply();//标记为此视频没有错误
                }
            }
        }
    }
}
