/*
 * A stateless singleton created eagerly with the class, so getInstance() never returns null. Every
 * method ends in one dispatcher cancel by task id, so the three entry points differ only in name.
 */
package v1;

import com.liulishuo.okdownload.OkDownload;

/**
 * The app's handle on its running downloads, over OkDownload's dispatcher. OkDownload has no pause: this program
 * pauses by cancelling (VideoDownloader reports CANCELED as 暂停下载), so pause, cancel and a tap on a running
 * download all cancel the task with that id.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void pause(int id) {
        cancel(id);
    }

    public void cancel(int id) {
        OkDownload.with().downloadDispatcher().cancel(id);
    }

    // DownloadClickerActivity passes -1 when the tap carried no id; no task has that id.
    public void handleClick(int id) {
        cancel(id);
    }
}
