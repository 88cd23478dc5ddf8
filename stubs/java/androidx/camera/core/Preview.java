// Stand-in for androidx.camera.core.Preview of CameraX's early (alpha) API, which Maven Central
// does not serve. The CameraX stand-in opens no camera, so the output listener is kept but never
// called.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview {

    private final PreviewConfig mConfig;
    private OnPreviewOutputUpdateListener mListener;

    public Preview(PreviewConfig config) {
        mConfig = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        mListener = listener;
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {

        private final SurfaceTexture mSurfaceTexture;

        private PreviewOutput(SurfaceTexture surfaceTexture) {
            mSurfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture;
        }
    }
}
