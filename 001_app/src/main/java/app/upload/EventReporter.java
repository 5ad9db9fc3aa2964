/*
 * Sends JSON reports to the upload URL built from the data manager's domain: reportSync saves a
 * copy in the direct directory, posts with upload_scene set to direct, and deletes the copy on
 * success; buildRequest only saves to the pending directory and returns the path; reportAsync
 * posts on TaskExecutor without saving a copy.
 */
package app.upload;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.AppState;

import app.fileutil.FileUtils;
import fileutil.TaskExecutor;
import fileutil.UploadPaths;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
  @SuppressLint("StaticFieldLeak")
  private volatile static EventReporter instance;
  private volatile Context context;

  private EventReporter(Context context) {
    this.context = context;
  }

  public static EventReporter getInstance() {
    if (instance == null) {
      instance = new EventReporter(AppState.getAppContext());
    }
    return instance;
  }

  public void reportSync(JSONObject report) {
    if (report == null || report.length() <= 0) {
      return;
    }

    try {
      String head = NetworkStates.buildUploadUrl(AppState.getDataManager().getDomain());
      // The saved copy stays on disk when the post fails or throws, because only a successful
      // result deletes it.
      String path = FileUtils.saveRequest(UploadPaths.getRootDir(context),
              UploadPaths.getDirectDir(), head, report, NetworkStates.getDirectConfig());
      report.put("upload_scene", "direct");
      UploadResult result = NetworkStates.post(head, report.toString());
      if (result.isSuccess()) {
        FileUtils.deleteFile(path);
      }
    } catch (Throwable e) {
      // failures are ignored
    }
  }

  public String buildRequest(JSONObject report) {
    if (report == null || report.length() <= 0) {
      return null;
    }

    try {
      String head = NetworkStates.buildUploadUrl(AppState.getDataManager().getDomain());
      return FileUtils.saveRequest(UploadPaths.getRootDir(context),
              UploadPaths.getPendingDir(), head, report, NetworkStates.getPendingConfig());
    } catch (Throwable e) {
      // Any failure, saving included, gives null, the same result as an empty report.
      return null;
    }
  }

  public void reportAsync(final JSONObject report) {
    if (report == null || report.length() == 0) {
      return;
    }

    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String head = NetworkStates.buildUploadUrl(AppState.getDataManager().getDomain());
        try {
          report.put("upload_scene", "direct");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The post result is ignored, and if the put failed the report is still posted without
        // upload_scene.
        NetworkStates.post(head, report.toString());
      }
    });
  }
}
