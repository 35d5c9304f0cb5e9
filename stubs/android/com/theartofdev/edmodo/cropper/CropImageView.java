// Stand-in for Android-Image-Cropper's CropImageView (no registry here serves it). Only its
// Guidelines enum is used; the stand-in CropImageActivity crops without an interactive view.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
