// Stand-in for androidx.camera.core.PreviewConfig of CameraX's early (alpha) API, which Maven
// Central does not serve: the settings of a camera preview, kept but used by nothing since the
// CameraX stand-in opens no camera.
package androidx.camera.core;

import android.util.Size;

public final class PreviewConfig {

    private final Size mTargetResolution;
    private final CameraX.LensFacing mLensFacing;

    private PreviewConfig(Size targetResolution, CameraX.LensFacing lensFacing) {
        mTargetResolution = targetResolution;
        mLensFacing = lensFacing;
    }

    public static final class Builder {

        private Size mTargetResolution;
        private CameraX.LensFacing mLensFacing;

        public Builder() {
        }

        public Builder setTargetResolution(Size resolution) {
            mTargetResolution = resolution;
            return this;
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            mLensFacing = lensFacing;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(mTargetResolution, mLensFacing);
        }
    }
}
