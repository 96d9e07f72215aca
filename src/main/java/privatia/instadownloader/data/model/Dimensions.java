/*
 * Holds a media item's pixel height and width as a Serializable value. There are no setters, so
 * both values are fixed by the constructor, and toString prints them for logging or debugging.
 */
package privatia.instadownloader.data.model;

import java.io.Serializable;

/**
 * Pixel size of a media item. The constructor takes the height first, then the width.
 */
public class Dimensions implements Serializable {
    private int height;
    private int width;

    public Dimensions(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "Dimensions{" +
                "height=" + height +
                ", width=" + width +
                '}';
    }
}
