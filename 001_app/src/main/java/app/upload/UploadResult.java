/*
 * Outcome of an upload: a status code plus either a message or JSON data, depending on the
 * constructor used.
 */
package app.upload;

import org.json.JSONObject;

public class UploadResult {
  private final int code;
  private String message;
  private JSONObject data;

  public UploadResult(int code) {
    this.code = code;
  }

  /**
   * Only code 0 counts as success; every other code is a failure.
   */
  public boolean isSuccess() {
    return code == 0;
  }

  public UploadResult(int resultCode, Throwable e) {
    this.code = resultCode;
    if (e != null) {
      this.message = e.getMessage();
    }
  }

  public UploadResult(int code, String msg) {
    this.code = code;
    this.message = msg;
  }

  public UploadResult(int code, JSONObject data) {
    this.code = code;
    this.data = data;
  }
}
