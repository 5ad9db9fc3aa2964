/*
 * Wires a BaseDownloadListener to a new ListenerExtension. The extension is bound to the
 * dispatcher as its request handler and reports back through the ExtensionCallback methods. Their
 * empty final bodies here keep subclasses from overriding them. The nested Factory supplies the
 * dispatcher's per-id model objects.
 */
package download.listener;

import app.download.DownloadStatus;
import download.DownloadTask;
import resume.ResumeCause;
import resume.ResumeInfo;

/**
 * 下载器监听实现
 *
 */
public abstract class DownloadListenerImpl extends BaseDownloadListener implements dispatch.ListenerExtension.ExtensionCallback {
    /**
     * The order of steps is: super builds the dispatcher and registers this object as its
     * callback, then this object becomes the extension's callback, and last the extension is bound
     * to the dispatcher.
     */
    private DownloadListenerImpl(dispatch.ListenerExtension extension) {
        super(new dispatch.ListenerDispatcher<dispatch.ListenerExtension.ListenerModel>(new Factory()));
        extension.setExtensionCallback(this);
        bindRequest(extension);
    }

    @Override
    public final void onConnected(DownloadTask task, long value) {
    }

    @Override
    public final void onTaskPaused(DownloadTask task, ResumeInfo info, boolean resumed, dispatch.ListenerDispatcher.Model model) {
    }

    @Override
    public final void onBlockStarted(DownloadTask task, int id, ResumeCause cause) {
    }


    @Override
    public final void onTaskError(DownloadTask task, DownloadStatus status, Exception ex, dispatch.ListenerDispatcher.Model model) {
    }

    @Override
    public final void onProgress(DownloadTask task, int id, long bytes) {
    }

    public DownloadListenerImpl() {
        this(new dispatch.ListenerExtension());
    }

    /**
     * Creates a new ListenerModel for each id the dispatcher asks for.
     */
    static private class Factory implements dispatch.ModelHandler.ModelCreator<dispatch.ListenerExtension.ListenerModel> {

        @Override
        public dispatch.ListenerExtension.ListenerModel create(int id) {
            return new dispatch.ListenerExtension.ListenerModel(id);
        }
    }


}
