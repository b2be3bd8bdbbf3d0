// Stand-in for PictureSelector v2's PictureMimeType (com.luck.picture.lib, whose support-library
// builds no registry serves), written from the app's calls: the media kind passed to
// PictureSelector.openGallery / openCamera. Only pictures are asked for.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The kind code for pictures: the gallery offers image/* and the camera takes a photo. */
    public static int ofImage() {
        return 1;
    }
}
