/*
 * Adapts download-engine callbacks into calls on a shared ListenerDispatcher, which does the
 * per-task handling. Subclasses supply the dispatcher and receive its results through the
 * ListenerDispatcher.Callback interface that this class implements. Byte, failure, start and
 * resume events are forwarded to the dispatcher, while the header and retry callbacks do nothing
 * here.
 */
package download.listener;

import java.util.List;
import java.util.Map;

import app.download.DownloadStatus;
import app.download.ResumeFailReason;
import download.DownloadListener;
import download.DownloadTask;
import resume.ResumeInfo;

/**
 * 下载监听基础实现，监听状态下发
 */
public abstract class BaseDownloadListener
        implements DownloadListener, dispatch.ListenerDispatcher.Callback {

    final dispatch.ListenerDispatcher dispatcher;

    /**
     * Registers this object as the dispatcher's callback before any subclass constructor code
     * runs, so events forwarded later can come back to it.
     */
    BaseDownloadListener(dispatch.ListenerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        dispatcher.setCallback(this);
    }

    @SuppressWarnings("WeakerAccess")
    public void bindRequest(dispatch.ListenerDispatcher.Extension request) {
        dispatcher.setExtension(request);
    }

    @Override
    public void onDataReceived(DownloadTask downloadTask, int id, long requestBytes) {
        // Only the task and the block id reach the dispatcher; requestBytes is not passed on.
        dispatcher.dataReceived(downloadTask, id);
    }


    @Override
    public void onHeadersReceived(DownloadTask downloadTask, int id, Map<String, List<String>> headers) {

    }


    @Override
    public void onResponseHeaders(DownloadTask downloadTask, Map<String, List<String>> headers) {

    }

    @Override
    public final void onBytesWritten(DownloadTask downloadTask, int id, long increaseBytes) {
        dispatcher.bytesWritten(downloadTask, id, increaseBytes);
    }


    @Override
    public void onRetry(DownloadTask downloadTask, int times, long value) {

    }

    /**
     * Final so that subclasses cannot route failures around the dispatcher.
     */
    @Override
    public final void onTaskFailed(DownloadTask task, DownloadStatus status,
                                   Exception ex) {
        dispatcher.taskFailed(task, status, ex);
    }


    /**
     * A fresh start and a resume share taskReady: the flag is false here and true in
     * onTaskResumed. resumeFailReason is not forwarded.
     */
    @Override
    public final void onTaskStarted(DownloadTask downloadTask, ResumeInfo resumeInfo,
                                    ResumeFailReason resumeFailReason) {
        dispatcher.taskReady(downloadTask, resumeInfo, false);
    }

    @Override
    public final void onTaskResumed(DownloadTask downloadTask, ResumeInfo resumeInfo) {
        dispatcher.taskReady(downloadTask, resumeInfo, true);
    }


}
