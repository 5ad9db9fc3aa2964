package ad.mediation;

public class DownloadItem {
    public String fileName;
    public String thumbnail;
    public String url;
    public String title;
    public boolean free;
    public boolean hasSubtitle;
    public int sortOrder;
    public boolean downloaded;
    public int duration;
    public double rating;
    public boolean hd;
    public boolean vip;
    public DownloadData downloadData;
    public float progress=0;
    public String statusText="";

    public DownloadItem(String fileName, String thumbnail, String url, String title, int sortOrder, boolean downloaded, int duration,double rating,boolean hd,boolean vip,boolean free,boolean hasSubtitle) {
        this.fileName = fileName;
        this.thumbnail = thumbnail;
        this.url = url;
        this.title = title;
        this.sortOrder = sortOrder;
        this.downloaded = downloaded;
        this.downloadData=new DownloadData("无下载","0","0");
        this.duration=duration;
        this.rating=rating;
        this.hd=hd;
        this.vip=vip;
        this.free=free;
        this.hasSubtitle=hasSubtitle;
    }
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
