// Stand-in for Android-Image-Cropper's CropImageView (only its CropShape is used).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }
}
