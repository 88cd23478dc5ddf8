// Stand-in for androidx.camera.core.CameraX of CameraX's early (alpha) API, which Maven Central
// does not serve. The camera is a device, so this is a plain stand-in that lets the code run:
// nothing opens a camera, binding starts nothing and no preview output ever arrives.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, Preview... useCases) {
    }

    public static void unbindAll() {
    }

    public enum LensFacing {
        FRONT
    }
}
