package com.talviren.ixnetix.home.activitys.item;

/**
 * Row data of a video post: its title, description, cover image and video address.
 */
public class ColumnVideoBean {
    private String title;
    private String description;
    private String imageUrl;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
