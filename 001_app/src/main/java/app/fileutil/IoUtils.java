/*
 * Closes a Closeable, ignoring null and swallowing any Throwable that close raises.
 */
package app.fileutil;

import java.io.Closeable;

public final class IoUtils
{
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Throwable e)
            {
                // do nothing
            }
        }
    }
}
