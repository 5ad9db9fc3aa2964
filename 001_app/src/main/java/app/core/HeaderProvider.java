/*
 * Supplies extra request headers for a given UniqueIdSource.
 */
package app.core;

import java.util.Map;

public interface HeaderProvider {
    Map<? extends String, ? extends String> provideHeaders(UniqueIdSource source);
}
