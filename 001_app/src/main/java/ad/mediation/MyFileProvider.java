/*
 * An empty FileProvider subclass; all behaviour comes from the support-library FileProvider.
 */
package ad.mediation;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}
