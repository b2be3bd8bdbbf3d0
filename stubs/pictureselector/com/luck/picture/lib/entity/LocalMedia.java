// Stand-in for PictureSelector v2's LocalMedia (com.luck.picture.lib, whose support-library builds
// no registry serves), written from the app's calls: one picked item, known by the path of a local
// file that can be read directly (PictureSelector.obtainMultipleResult copies content: items into
// the app's cache first).
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;

    public LocalMedia() {
    }

    /** The absolute path of the picked file on this device. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
