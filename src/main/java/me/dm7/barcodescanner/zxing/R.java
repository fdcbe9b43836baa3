package me.dm7.barcodescanner.zxing;

public final class R {

  private R() {}

  public static final class color {
    public static int viewfinder_border = 0x7f060338;
    public static int viewfinder_laser = 0x7f060339;
    public static int viewfinder_mask = 0x7f06033a;

    private color() {}
  }

  public static final class id {
    public static int camera_preview = 0x7f0a00f7;
    public static int view_finder_view = 0x7f0a03b3;

    private id() {}
  }

  public static final class integer {
    public static int viewfinder_border_length = 0x7f0b0046;
    public static int viewfinder_border_width = 0x7f0b0047;

    private integer() {}
  }

  public static final class layout {
    public static int merge_camera_preview_view_finder = 0x7f0d0085;

    private layout() {}
  }
}
