/*
 * Turns the ride's annotation rows for a video time range into a numbered sequence of overlay PNGs
 * in one directory, one image per row. Rows are processed one at a time: each is drawn on a fresh
 * overlay, and the next row starts only after the previous file write reports success, so files
 * are written in order. The completion handler receives the directory once every row is written,
 * or null when no row list comes back or a write fails.
 */
package app.model.annotations;

import app.model.RideDataManager;
import app.utils.Callback;

import java.io.File;
import java.util.ArrayList;

public class AnnotationsOverlayGenerator {
    private RideDataManager rideDataManager;
    private Callback<String> completionHandler;
    /**
     * Counter used in the file names. It is reset on each generateAnnotations call, so a second
     * run into the same directory overwrites the earlier files.
     */
    private int annotationsOverlayIndex = 0;
    private String outputDirectory;

    public AnnotationsOverlayGenerator(RideDataManager rideDataManager) {
        this.rideDataManager = rideDataManager;
    }

    /**
     * The handler and output directory are kept in fields because the chain of execute calls
     * continues from write callbacks. Start and end times are in milliseconds.
     */
    public void generateAnnotations(long videoStartTimeMills, long videoEndTimeMills, String outputDirectory, Callback<String> completionHandler) {
        this.completionHandler = completionHandler;
        ArrayList<String[]> annotationDataLines = rideDataManager.getAnnotationDataLinesInTimeRange(videoStartTimeMills, videoEndTimeMills);

        // A null list ends the run with null. An empty list instead completes with the directory
        // and writes no files.
        if (annotationDataLines == null) {
            completionHandler.onCompletion(null);
            return;
        }

        this.outputDirectory = outputDirectory;
        annotationsOverlayIndex = 0;
        execute(annotationDataLines);
    }

    private void execute(ArrayList<String[]> annotationDataLines) {
        if (annotationDataLines.size() == 0) {
            completionHandler.onCompletion(outputDirectory);
            return;
        }

        // Taking the head removes it from the list the manager returned, so the list is empty when
        // the chain finishes.
        String[] annotationData = annotationDataLines.remove(0);
        AnnotationsOverlay overlay = new AnnotationsOverlay();
        overlay.setLayoutType("up");
        overlay.draw(annotationData);

        // The index is zero-padded to six digits, so index 7 gives annotationsOverlay000007.png
        // and the names sort in frame order.
        String overlayFilePath = String.format(outputDirectory + File.separator + "annotationsOverlay" + "%06d.png", annotationsOverlayIndex);
        annotationsOverlayIndex++;

        overlay.writeToFile(overlayFilePath,  success -> {
            if (success) {
                // The next row starts inside the write callback, so each step begins on the
                // previous file's writer thread.
                execute(annotationDataLines);
            } else {
                completionHandler.onCompletion(null);
            }
        });
    }
}
