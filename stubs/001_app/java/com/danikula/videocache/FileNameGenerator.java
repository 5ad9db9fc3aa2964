// Stand-in for AndroidVideoCache's cache-file naming (com.danikula.videocache FileNameGenerator), a library that is
// not served to this build. It names the cache file of a URL inside the cache directory.
package com.danikula.videocache;

public interface FileNameGenerator {
    String generate(String url);
}
