/*
 * Renders one frame of ride annotations onto a fixed-size transparent JavaFX canvas and saves it
 * as a PNG. draw clears the canvas, loads the data row into a shared parser, then has each of the
 * layout's five value boxes and its navigation widgets paint themselves with the parsed values,
 * colors and icons. setLayoutType must be called before draw paints anything, and
 * setVisible(false) still lets draw clear the canvas. writeToFile takes a snapshot on the JavaFX
 * application thread, encodes it to PNG on a new background thread and reports success through a
 * callback.
 */
package app.model.annotations;

import app.utils.Callback;
import app.utils.ColorConverter;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import javax.imageio.ImageIO;

public class AnnotationsOverlay {
    private AnnotationsLayout annotationsLayout;
    /**
     * The canvas size comes from the video resolution constants, so every overlay image written
     * has the frame size of the video it is laid over.
     */
    private final Canvas canvas = new Canvas(AnnotationsConstants.videoResWidth, AnnotationsConstants.videoResHeight);
    /**
     * One graphics context is reused for every frame, so state set on it, such as the shadow
     * effect, carries over between draw calls unless it is saved and restored.
     */
    private final GraphicsContext graphicsContext = canvas.getGraphicsContext2D();
    private boolean visible = true;
    /**
     * A transparent fill keeps unpainted pixels see-through in snapshots, so the overlay can be
     * composited over video.
     */
    private SnapshotParameters snapshotParameters = new SnapshotParameters();
    /**
     * The parser holds state: draw loads each row into it and then reads every field back from it.
     */
    private AnnotationsDataParser annotationDataParser = new AnnotationsDataParser();

    public AnnotationsOverlay() {
        snapshotParameters.setFill(Color.TRANSPARENT);
        // The one-pixel dark shadow applies to all text, images and arcs drawn later through this
        // context.
        graphicsContext.setEffect(new DropShadow(1, 0, 0, Color.valueOf("#454545")));
    }

    public void setLayoutType(String annotationsLayoutType) {
        // Stays null if the manager has no layout of that name; draw then only clears the canvas.
        annotationsLayout = AnnotationsLayoutManager.getInstance().getLayout(annotationsLayoutType);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Shows a box only when the data names an image type. The icon is replaced only when that type
     * maps to a loaded image; otherwise the box keeps whatever icon it had before.
     */
    private void updateValueBoxImageType(AnnotationsValueBox valueBox, String imageType) {
        if (valueBox == null)
            return;

        // The box is hidden first, so a box whose type is null or empty in this frame draws
        // nothing, even if it was visible in the previous frame.
        valueBox.setVisible(false);

        if (imageType == null || imageType.isEmpty())
            return;

        Image image = AnnotationsResourceManager.getInstance().getResource(imageType);

        // The box is made visible even when the type has no icon, so its value and units text
        // still draw.
        valueBox.setVisible(true);
        if (image != null)
            valueBox.setIcon(image);
    }

    /**
     * Draws one row of annotation data. If the row is empty, the overlay is hidden or no layout is
     * set, only the cleared canvas remains.
     */
    public void draw(String[] annotationData) {
        // Each call draws a new frame; the drop shadow would keep the cleared pixels
        graphicsContext.save();
        // The effect is removed only for the clear. The restore below brings the drop shadow back
        // for the drawing that follows.
        graphicsContext.setEffect(null);
        graphicsContext.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        graphicsContext.restore();

        // The clear runs before this check, so a hidden overlay yields a fully transparent frame
        // rather than the previous frame.
        if (!visible)
            return;

        if (annotationsLayout == null)
            return;

        if (annotationData.length == 0)
            return;

        // Load annotation data
        annotationDataParser.setAnnotationData(annotationData);

        // Center value box
        String centerValueBoxUnits = annotationDataParser.getCenterValueUnits();
        String centerValueBoxValue = annotationDataParser.getCenterValue();
        String centerValueBoxColor = annotationDataParser.getCenterColor();
        String centerValueBoxImageType = annotationDataParser.getCenterImageType();
        // Visibility and icon are set before drawing because the box's draw returns early when the
        // box is hidden.
        updateValueBoxImageType(annotationsLayout.centerValueBox, centerValueBoxImageType);
        // ColorConverter turns the color string from the data into the JavaFX Color used for both
        // the units text and the value text.
        annotationsLayout.centerValueBox.draw(graphicsContext, centerValueBoxValue, centerValueBoxUnits, ColorConverter.convertColor(centerValueBoxColor));

        // Upper left value box
        String upperLeftValueBoxUnits = annotationDataParser.getUpperLeftValueUnits();
        String upperLeftValueBoxValue = annotationDataParser.getUpperLeftValue();
        String upperLeftValueBoxColor = annotationDataParser.getUpperLeftColor();
        String upperLeftValueBoxImageType = annotationDataParser.getUpperLeftImageType();
        updateValueBoxImageType(annotationsLayout.upperLeftValueBox, upperLeftValueBoxImageType);
        annotationsLayout.upperLeftValueBox.draw(graphicsContext,
                upperLeftValueBoxValue,
                upperLeftValueBoxUnits,
                ColorConverter.convertColor(upperLeftValueBoxColor));

        // Lower left value box
        String lowerLeftValueBoxUnits = annotationDataParser.getLowerLeftValueUnits();
        String lowerLeftValueBoxValue = annotationDataParser.getLowerLeftValue();
        String lowerLeftValueBoxColor = annotationDataParser.getLowerLeftColor();
        String lowerLeftValueBoxImageType = annotationDataParser.getLowerLeftImageType();
        updateValueBoxImageType(annotationsLayout.lowerLeftValueBox, lowerLeftValueBoxImageType);
        annotationsLayout.lowerLeftValueBox.draw(graphicsContext,
                lowerLeftValueBoxValue,
                lowerLeftValueBoxUnits,
                ColorConverter.convertColor(lowerLeftValueBoxColor));

        // Upper right value box
        String upperRightValueBoxUnits = annotationDataParser.getUpperRightValueUnits();
        String upperRightValueBoxValue = annotationDataParser.getUpperRightValue();
        String upperRightValueBoxColor = annotationDataParser.getUpperRightColor();
        String upperRightValueBoxImageType = annotationDataParser.getUpperRightImageType();
        updateValueBoxImageType(annotationsLayout.upperRightValueBox, upperRightValueBoxImageType);
        annotationsLayout.upperRightValueBox.draw(graphicsContext,
                upperRightValueBoxValue,
                upperRightValueBoxUnits,
                ColorConverter.convertColor(upperRightValueBoxColor));

        // Lower right value box
        String lowerRightValueBoxUnits = annotationDataParser.getLowerRightValueUnits();
        String lowerRightValueBoxValue = annotationDataParser.getLowerRightValue();
        String lowerRightValueBoxColor = annotationDataParser.getLowerRightColor();
        String lowerRightValueBoxImageType = annotationDataParser.getLowerRightImageType();
        updateValueBoxImageType(annotationsLayout.lowerRightValueBox, lowerRightValueBoxImageType);
        annotationsLayout.lowerRightValueBox.draw(graphicsContext,
                lowerRightValueBoxValue,
                lowerRightValueBoxUnits,
                ColorConverter.convertColor(lowerRightValueBoxColor));

        // navigation arc
        String arcType = annotationDataParser.getArcType();
        float arcAngle = annotationDataParser.getArcAngle();
        // The arc type picks the widget. "JustTrain" shows only the training gauge, "JustRide"
        // shows neither widget, and any other type goes on to the navigation branches below.
        boolean isJustTrain = arcType.equals("JustTrain");

        String centerLeftValue = annotationDataParser.getLeftCenterValue();
        // Both widgets are reset to hidden on every frame, so only the one chosen below ends up
        // visible.
        annotationsLayout.navigationArc.setVisible(false);
        annotationsLayout.trainingGauge.setVisible(false);
        if (isJustTrain) {
            annotationsLayout.trainingGauge.setVisible(true);
        } else if (!arcType.equals("JustRide")) {
            String centerRightValue = annotationDataParser.getRightCenterValue();
            String centerRightValueColor = annotationDataParser.getRightCenterColor();
            String centerRightUnitsValue = annotationDataParser.getRightCenterValueUnits();

            // A left-center value of "no gps", in any letter case, overrides the arc type: the arc
            // is drawn in its off-route style with a red NO GPS label and no distance text.
            if (centerLeftValue.toLowerCase().equals("no gps")) {
                annotationsLayout.navigationArc.setVisible(true);
                annotationsLayout.navigationArc.draw(graphicsContext, arcAngle, AnnotationsNavigationArc.NavigationArcType.OffRoute);
                annotationsLayout.navigationCenterLabel.draw(graphicsContext, "NO GPS", Color.RED);
            } else if (arcType.equals("OffRoute")) {
                annotationsLayout.navigationArc.setVisible(true);
                annotationsLayout.navigationOffRouteLabel.draw(graphicsContext, "Off Route", Color.RED);
                annotationsLayout.navigationArc.draw(graphicsContext, arcAngle, AnnotationsNavigationArc.NavigationArcType.OffRoute);
                annotationsLayout.navigationCenterLabel.draw(graphicsContext, centerRightValue + " " + centerRightUnitsValue, ColorConverter.convertColor(centerRightValueColor));
            } else if (arcType.equals("OnRoute")) {
                annotationsLayout.navigationArc.setVisible(true);
                annotationsLayout.navigationArc.draw(graphicsContext, arcAngle, AnnotationsNavigationArc.NavigationArcType.OnRoute);
                annotationsLayout.navigationCenterLabel.draw(graphicsContext, centerRightValue + " " + centerRightUnitsValue, ColorConverter.convertColor(centerRightValueColor));
            }
        }
    }

    /**
     * The handler runs on the JavaFX application thread and receives the snapshot image.
     */
    private void createSnapshot(Callback<WritableImage> completionHandler) {
        // Snapshots must be taken on the JavaFX application thread
        Platform.runLater(() -> {
            // A new image each time: a file still being written keeps its own
            completionHandler.onCompletion(canvas.snapshot(snapshotParameters, null));
        });
    }

    /**
     * Returns at once. The handler later gets true only if ImageIO wrote the PNG, and false when
     * an IOException is thrown or no writer is found. It runs on the background thread, not on the
     * JavaFX thread.
     */
    public void writeToFile(String imageFilePath, Callback<Boolean> completionHandler) {
        createSnapshot(image -> {
            Runnable runnable = () -> {
                File file = new File(imageFilePath);
                // Converts the JavaFX image to an AWT image that ImageIO can encode.
                RenderedImage renderedImage = SwingFXUtils.fromFXImage(image, null);
                boolean isWritten = false;
                try {
                    isWritten = ImageIO.write(renderedImage, "png", file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the caller hears back even when the write throws.
                    completionHandler.onCompletion(isWritten);
                }

            };
            // Encoding and disk I/O run on their own thread, so the JavaFX thread that took the
            // snapshot is not held up by file writes.
            new Thread(runnable).start();
        });
    }
}
