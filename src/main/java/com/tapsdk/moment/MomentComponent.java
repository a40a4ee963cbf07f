package com.tapsdk.moment;

public enum MomentComponent {
  COMMON(0),
  MOMENT(1),
  VIDEO(2),
  USER(3),
  SCENE(4);

  public final int type;

  MomentComponent(int type) {
    this.type = type;
  }

  /**
   * COMMON and any unknown code map to an empty string.
   */
  public static String toComponent(int type) {
    if (type == MOMENT.type) {
      return "moment-editor";
    } else if (type == VIDEO.type) {
      return "video-editor";
    } else if (type == USER.type) {
      return "user";
    } else if (type == SCENE.type) {
      return "entry";
    }
    return "";

  }

  /**
   * True only for MOMENT (1) and VIDEO (2).
   */
  public static boolean isPublish(int momentComponent) {
    return momentComponent == VIDEO.type || momentComponent == MOMENT.type;
  }
}
