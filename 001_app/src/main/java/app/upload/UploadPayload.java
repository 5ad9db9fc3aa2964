/*
 * Upload request holding a URL, body bytes and flags, built through its Builder; compressed and
 * contentType have no builder setters, so built payloads keep them at false and null.
 */
package app.upload;

public class UploadPayload {
  private boolean compressed;
  private boolean encrypted;
  private String contentType;
  private String url;
  private byte[] body;

  public boolean isEncrypted() {
    return encrypted;
  }

  public String getUrl() {
    return url;
  }

  public byte[] getBody() {
    return body;
  }

  public static class Builder {
    private boolean compressed;
    private boolean encrypted;
    private String contentType;
    private String url;
    private byte[] body;

    public UploadPayload build() {
      UploadPayload payload = new UploadPayload();
      payload.url = url;
      payload.contentType = contentType;
      payload.compressed = compressed;
      payload.encrypted = encrypted;
      // The body array is assigned rather than copied, so later changes to it show in both builder
      // and payload.
      payload.body = body;
      return payload;
    }

    public Builder body(byte[] body) {
      this.body = body;
      return this;
    }

    public Builder encrypted(boolean encrypted) {
      this.encrypted = encrypted;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }
  }
}
