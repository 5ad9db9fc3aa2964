/*
 * Abstract component over a VideoView that extends oo0O_2. Its override of i first calls the
 * parent. For five video events, play, pause, resume, progress and finish, it also passes the
 * event name and info to ud; other events reach only the parent.
 */
package app.video.ui;

import android.content.Context;

import com.bytedance.adsdk.ugeno.ud.oo0O_2;
import app.video.widget.VideoView;

public abstract class VideoEventComponent extends oo0O_2<VideoView> {
    public VideoEventComponent(Context context) {
        super(context);
    }

    @Override
    public void i(String event, String info) {
        super.i(event, info);
        switch (event) {
            case "onVideoPlay":
            case "onVideoPause":
            case "onVideoResume":
            case "onVideoProgress":
            case "onVideoFinish":
                ud(event, info);
                break;
        }
    }

    @Override
    public void ud() {
        super.ud();
    }
}
