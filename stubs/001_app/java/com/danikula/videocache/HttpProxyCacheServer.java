// Stand-in for AndroidVideoCache's caching proxy (com.danikula.videocache.HttpProxyCacheServer), a library that is not
// served to this build. It runs no local server: getProxyUrl hands back the URI of the cached file when a complete
// cache file exists (cacheDirectory/<generated name>) and the caller allows it, and the original URL otherwise.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        // A file still being filled would carry the ".download" suffix: one under the plain name is complete.
        File cacheFile = new File(cacheDirectory, fileNameGenerator.generate(url));
        if (allowCachedFileUri && cacheFile.exists()) {
            return Uri.fromFile(cacheFile).toString();
        }
        return url;
    }

    public static class Builder {
        // The app sets both the directory and the naming.
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, fileNameGenerator);
        }
    }
}
