/*
 * Public-field record filled once by its constructor; the argument order differs from the field
 * order, with id fifth.
 */
package ad.mediation;

public class fqdata {
    public int id;
    public String name;
    public String path;
    public String longName;
    public int mode;
    public String color;
    public fqdata(String name, String path,String longName, int mode, int id,String color) {
        this.name = name;
        this.path = path;
        this.longName = longName;
        this.mode=mode;
        this.color=color;
        this.id = id;
    }
}
