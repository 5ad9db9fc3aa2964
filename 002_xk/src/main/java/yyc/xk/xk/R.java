package yyc.xk.xk;

/** 编译器生成的资源索引类 */
public final class R {
  public static final class attr {
  }
  public static final class drawable {
    public static final int ic_launcher=0x7f020000;
    public static final int setting=0x7f020001;
    public static final int shape=0x7f020002;
  }
  public static final class id {
    public static final int moreTextView1=0x7f060004;
    public static final int setRelativeLayout1=0x7f060003;
    public static final int setRelativeLayout2=0x7f060005;
    public static final int setRelativeLayout3=0x7f060006;
    public static final int setSwitch1=0x7f060000;
    public static final int setSwitch2=0x7f060001;
    public static final int setSwitch3=0x7f060002;
    public static final int videoImageButton1=0x7f060009;
    public static final int videoLinearLayout1=0x7f060008;
    public static final int videoVideoView1=0x7f060007;
  }
  public static final class layout {
    public static final int main=0x7f030000;
    public static final int set=0x7f030001;
    public static final int video=0x7f030002;
  }
  public static final class string {
    public static final int app_name=0x7f040000;
    public static final int hello_world=0x7f040001;
  }
  public static final class style {
    public static final int AppTheme=0x7f050000;
  }
}
