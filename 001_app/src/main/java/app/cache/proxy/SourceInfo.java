/*
 * Immutable holder of a source's url, byte length and mime type; the fields are public and final,
 * and toString prints all three.
 */
package app.cache.proxy;

/**
 * Value object for http source: url, length and mime-type (content-type).
 */
public class SourceInfo {

    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
