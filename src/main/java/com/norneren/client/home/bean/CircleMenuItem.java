/*
 * Holds an image id and a title for one menu item, both set by the constructor.
 */
package com.norneren.client.home.bean;

public class CircleMenuItem  {
    public int imageId;
    public String title;

    public CircleMenuItem(int imageId, String title) {
        super();
        this.imageId = imageId;
        this.title = title;
    }
}
