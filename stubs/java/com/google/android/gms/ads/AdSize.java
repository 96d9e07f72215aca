package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: the size of an ad view, in dp.
 */
public class AdSize {
    public static final int FULL_WIDTH = -1;

    /**
     * Width and height are ignored; the SDK's AdSize keeps them for getWidth and getHeight.
     */
    public AdSize(int width, int height) {
    }
}
