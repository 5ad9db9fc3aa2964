/*
 * Declares a handle whose single operation opens a k_2 editor and may throw IOException.
 */
package app.diskcache;

import java.io.IOException;

import w2.k_2;

public interface CacheEditable
{
    k_2 openEditor() throws IOException;
}
