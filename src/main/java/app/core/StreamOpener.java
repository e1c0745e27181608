/*
 * Contract for opening an okio Source for a path, which may throw IOException.
 */
package app.core;

import java.io.IOException;
import okio.Source;

public interface StreamOpener {
    Source open(String path) throws IOException;
}
