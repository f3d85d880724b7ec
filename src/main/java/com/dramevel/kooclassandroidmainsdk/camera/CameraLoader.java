/*
 * Contract that a camera source implements so callers can drive its preview lifecycle, switch
 * lenses and read its orientation.
 */
package com.dramevel.kooclassandroidmainsdk.camera;

public interface CameraLoader {
    void onPreviewFrame();
    void onResume(int width, int height);
    void onPause();
    void switchCamera();
    boolean hasMultipleCamera();
    int getCameraOrientation();
}
