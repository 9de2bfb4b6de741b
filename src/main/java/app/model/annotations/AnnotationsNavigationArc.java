/*
 * Draws a navigation arc image and a direction arrow placed by angle on a JavaFX canvas, turning
 * both red when off route. The arc starts hidden, so setVisible(true) is needed before draw paints
 * anything. draw paints the arc, then hands the angle to drawArcArrow. drawArcArrow sorts the
 * angle into a band, picks a pivot, position and rotation, and draws the arrow on top.
 */
package app.model.annotations;

import app.utils.Size;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.transform.Rotate;

public class AnnotationsNavigationArc {
    public static final int width = 330;
    public static final int height = 57;

    private Size overlaySize;
    private Point position;
    private Point arrowPosition;

    public enum NavigationArcType {OnRoute, OffRoute};

    private boolean visible = false;
    private final int arrowWidth = 22;
    private final int arrowHeight = 23;
    private Image arcImage;
    private Image arrowImageUp;
    private Image arrowImageDown;

    private int arcInnerCircleUpperLeftX;
    private int arcInnerCircleUpperLeftY;
    private int arcInnerCircleWidth = 630;

    private int arcOuterCircleUpperLeftX;
    private int arcOuterCircleUpperLeftY;
    private int arcOuterCircleWidth = 570;

    public AnnotationsNavigationArc(Point position, Size overlaySize) {
        this.position = position;
        this.overlaySize = overlaySize;
        arrowPosition = new Point((int) position.getX() + width / 2 - arrowWidth / 2, (int) position.getY() + 18);

        // With the 1280x720 frame these give (325, 225) for the 630-wide circle and (355, 202) for
        // the 570-wide one. The rotation pivots are therefore (640, 540) and (640, 487).
        arcInnerCircleUpperLeftX = (overlaySize.getWidth() - arcInnerCircleWidth) / 2;
        arcInnerCircleUpperLeftY = (overlaySize.getHeight() - arcInnerCircleWidth) / 2 + 180;

        arcOuterCircleUpperLeftX = (overlaySize.getWidth() - arcOuterCircleWidth) / 2;
        arcOuterCircleUpperLeftY = (overlaySize.getHeight() - arcOuterCircleWidth) / 2 + 127;

        try {
            // On IOException the images not yet loaded stay null, and draw paints nothing while
            // arcImage is null.
            InputStream arcIcon = AnnotationsNavigationArc.class.getClassLoader().getResource("ic_annotation_navigation_arc.png").openStream();
            arcImage = new Image(arcIcon);

            InputStream arrowUpIcon = AnnotationsNavigationArc.class.getClassLoader().getResource("ic_annotation_navigation_arc_arrow_up.png").openStream();
            arrowImageUp = new Image(arrowUpIcon);

            InputStream arrowDownIcon = AnnotationsNavigationArc.class.getClassLoader().getResource("ic_annotation_navigation_arc_arrow_down.png").openStream();
            arrowImageDown = new Image(arrowDownIcon);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    // A fill colour does not reach drawImage: the red is blended over the image instead
    private void tintRed(GraphicsContext graphicsContext) {
        // SRC_ATOP paints the red input only where the image already has pixels, keeping its
        // alpha. Callers must restore the context afterwards, or later draws stay red.
        graphicsContext.setEffect(new Blend(BlendMode.SRC_ATOP, null, new ColorInput(0, 0, overlaySize.getWidth(), overlaySize.getHeight(), Color.RED)));
    }

    private void drawArcArrow(GraphicsContext graphicsContext, int arrowAngle, NavigationArcType arcType) {
        boolean isFwd = false;
        boolean isRed = false;

        // The up or down image is chosen from the angle as passed in, before the band remapping
        // below changes it.
        isFwd = ((arrowAngle >= 0) && (arrowAngle <= 90)) || ((arrowAngle >= 270) && (arrowAngle <= 360));

        double arrowPositionX = position.x + width / 2 - arrowWidth / 2;
        double arrowPositionY = arcInnerCircleUpperLeftY;

        double arrowPivotX = arcInnerCircleUpperLeftX + arcInnerCircleWidth / 2;
        double arrowPivotY = arcInnerCircleUpperLeftY + arcInnerCircleWidth / 2;

        // The divisions are integer constants, so the bands are (30, 90], (270, 330], (90, 150],
        // (150, 210] and (210, 270]. Angles at or below 30, above 330, or negative keep the
        // defaults and are rotated by their own value about the 630-wide circle's centre. For
        // example, 350 turns 350 degrees about (640, 540).
        if ((arrowAngle > 60 / 2) && (arrowAngle <= 180 / 2)) {
            // Example: 45 falls here, so the arrow sits at x 640 + 165 = 805, just under the arc's
            // right end, and turns 90 degrees about its own corner.
            arrowPositionX = overlaySize.getWidth() / 2 + width / 2;
            arrowPositionY = position.y + height - 5;

            arrowPivotX = arrowPositionX;
            arrowPivotY = arrowPositionY;

            arrowAngle = 90;
        } else if ((arrowAngle > 540 / 2) && (arrowAngle <= 660 / 2)) {
            arrowPositionX = overlaySize.getWidth() / 2 - width / 2;
            arrowPositionY = position.y + height - 5 + arrowHeight;

            arrowPivotX = arrowPositionX;
            arrowPivotY = arrowPositionY;

            arrowAngle = 270;
        } else if ((arrowAngle > 180 / 2) && (arrowAngle <= 300 / 2)) {
            arrowAngle = 324;

            arrowPositionX = position.x + width / 2 - arrowWidth / 2 ;
            arrowPositionY = arcOuterCircleUpperLeftY - arrowHeight;

            arrowPivotX = arcOuterCircleUpperLeftX + arcOuterCircleWidth / 2;
            arrowPivotY = arcOuterCircleUpperLeftY + arcOuterCircleWidth / 2;
        } else if ((arrowAngle > 300 / 2) && (arrowAngle <= 420 / 2)) {
            // Example: 180 becomes 0, so the down arrow sits unrotated just above the 570-wide
            // circle's top.
            arrowAngle = arrowAngle - 180;

            arrowPositionX = position.x + width / 2 - arrowWidth / 2 ;
            arrowPositionY = arcOuterCircleUpperLeftY - arrowHeight;

            arrowPivotX = arcOuterCircleUpperLeftX + arcOuterCircleWidth / 2;
            arrowPivotY = arcOuterCircleUpperLeftY + arcOuterCircleWidth / 2;
        } else if ((arrowAngle > 420 / 2) && (arrowAngle <= 540 / 2)) {
            arrowAngle = 36;

            arrowPositionX = position.x + width / 2 - arrowWidth / 2 ;
            arrowPositionY = arcOuterCircleUpperLeftY - arrowHeight;

            arrowPivotX = arcOuterCircleUpperLeftX + arcOuterCircleWidth / 2;
            arrowPivotY = arcOuterCircleUpperLeftY + arcOuterCircleWidth / 2;
        }

        isRed = arcType == NavigationArcType.OffRoute;

        Image arrowImage = isFwd ? arrowImageUp : arrowImageDown;
        graphicsContext.save();
        Rotate r = new Rotate(arrowAngle, arrowPivotX, arrowPivotY);
        // setTransform replaces, rather than composes with, any transform already on the context;
        // save and restore put the previous one back.
        graphicsContext.setTransform(r.getMxx(), r.getMyx(), r.getMxy(), r.getMyy(), r.getTx(), r.getTy());
        if (isRed) {
            graphicsContext.setFill(javafx.scene.paint.Color.RED);
            tintRed(graphicsContext);
        } else {
            graphicsContext.setFill(javafx.scene.paint.Color.WHITE);
        }
        graphicsContext.drawImage(arrowImage, arrowPositionX, arrowPositionY);
        graphicsContext.restore();
    }

    public void draw(GraphicsContext graphicsContext, float arrowAngle, NavigationArcType arcType) {
        boolean isRed = false;
        if (!visible) return;

        if (arcImage != null) {
            isRed = arcType == NavigationArcType.OffRoute;
            graphicsContext.save();
            if (isRed) {
                graphicsContext.setFill(javafx.scene.paint.Color.RED);
                tintRed(graphicsContext);
            } else {
                graphicsContext.setFill(javafx.scene.paint.Color.WHITE);
            }

            graphicsContext.drawImage(arcImage, position.x, position.y);
            graphicsContext.restore();

            // The float is truncated toward zero, so 30.9 becomes 30 and takes the default band
            // rather than (30, 90].
            drawArcArrow(graphicsContext, (int) arrowAngle, arcType);
        }
    }
}
