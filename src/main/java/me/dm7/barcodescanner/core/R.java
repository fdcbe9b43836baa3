package me.dm7.barcodescanner.core;

public final class R {

  private R() {}

  public static final class color {
    public static int viewfinder_border = 2131100472;
    public static int viewfinder_laser = 2131100473;
    public static int viewfinder_mask = 2131100474;

    private color() {}
  }

  public static final class id {
    public static int camera_preview = 2131362039;
    public static int view_finder_view = 2131362739;

    private id() {}
  }

  public static final class integer {
    public static int viewfinder_border_length = 2131427398;
    public static int viewfinder_border_width = 2131427399;

    private integer() {}
  }

  public static final class layout {
    public static int merge_camera_preview_view_finder = 2131558533;

    private layout() {}
  }
}
