// Stand-in for ML Kit's FaceDetectorOptions: only the minimum face size changes what the stand-in finds.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    final float minFaceSize;

    private FaceDetectorOptions(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Landmark, contour, classification and performance modes only shape Face members that the stand-in has not. */
    public static class Builder {
        private float minFaceSize = 0.1f;

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setPerformanceMode(int mode) {
            return this;
        }

        /** Face width as a fraction of the image width. */
        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(minFaceSize);
        }
    }
}
