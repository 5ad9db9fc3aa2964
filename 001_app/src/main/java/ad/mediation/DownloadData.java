/*
 * Serializable status snapshot of one download, sent as the downloadData intent extra and cached
 * in myapp.dmap.
 */
package ad.mediation;

import java.io.Serializable;

public class DownloadData implements Serializable {
    public String title;
    public String speed;
    public String percent;
    public String message="";
    public int taskId=0;
    public boolean fastMode=false;
    public DownloadData(String title, String speed, String percent) {
        this.title=title;
        this.speed=speed;
        this.percent=percent;
    }
}
