// A small working replacement for xUtils' BitmapDisplayConfig: the app only hands it to
// BitmapUtils.display, which shows the picture as it is.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
