/*
 * Model for one listed video, holding layout hints for its row and a DownloadData status. The
 * constructor sets a placeholder status, which syncDownloadData later replaces with whatever
 * VideoDownloader last stored for the same URL.
 */
package ad.mediation;

public class DownloadItem {
    public String fileName;
    public String thumbnail;
    public String url;
    public String title;
    public boolean firstRow;
    public boolean lastRow;
    public int type;
    public boolean showTitle;
    public int width;
    public double height;
    public boolean rowStart;
    public boolean rowEnd;
    public DownloadData downloadData;
    public float score=0;
    public String author="";

    public DownloadItem(String fileName, String thumbnail, String url, String title, int type, boolean showTitle, int width,double height,boolean rowStart,boolean rowEnd,boolean firstRow,boolean lastRow) {
        this.fileName = fileName;
        this.thumbnail = thumbnail;
        this.url = url;
        this.title = title;
        this.type = type;
        this.showTitle = showTitle;
        this.downloadData=new DownloadData("无下载","0","0");
        this.width=width;
        this.height=height;
        this.rowStart=rowStart;
        this.rowEnd=rowEnd;
        this.firstRow=firstRow;
        this.lastRow=lastRow;
    }
    /**
     * Looks up by the original unencoded URL, which is the same key VideoDownloader writes. When
     * there is no entry, the current status is kept.
     */
    public void syncDownloadData() {
        DownloadData data = myapp.dmap.get(this.url);
        if (data != null) {
            this.downloadData = data;
        }
    }
    public String getUrl() {
        return url;
    }
    public String getTitle() {
        return title;
    }
    public String getFileName() {
        return fileName;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
