/*
 * Value holder for one gallery picture; its fields are set once in the constructor and read only
 * through getters.
 */
package com.app.strim.valuequest.model;

import android.graphics.Bitmap;

/**
 * One picture in the image gallery grid: its thumbnail, a status title, the report name, the file
 * path, the time text and the survey name shown as description.
 */
public class ImageItem {
    /**
     * The thumbnail bitmap stays referenced for as long as the item lives; this class never
     * recycles it.
     */
    private Bitmap image;
    private String title;
    private String name;
    /**
     * Holds the picture's file path, despite the field name.
     */
    private String fileName;
    private String time;
    private String desc;

    /**
     * Arguments are stored as given, with no null checks or copies.
     */
    public ImageItem(Bitmap image, String title, String name, String fileName, String time, String desc) {
        this.image = image;
        this.title = title;
        this.name = name;
        this.fileName = fileName;
        this.time = time;
        this.desc = desc;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }
}
