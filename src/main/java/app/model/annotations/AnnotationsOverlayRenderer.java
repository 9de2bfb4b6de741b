/*
 * Thin wrapper that passes a video path and an overlay-image directory to FFMPEGUtils and returns
 * its string result.
 */
package app.model.annotations;

import app.utils.FFMPEGUtils;

public class AnnotationsOverlayRenderer {

    public AnnotationsOverlayRenderer() {

    }

    public String render(String videoFilePath, String annotationsDirectoryPath) {
        return FFMPEGUtils.renderAnnotations(videoFilePath, annotationsDirectoryPath);
    }
}
