/*
 * Draws one text value inside a fixed box on a JavaFX canvas, using a font loaded from a bundled
 * resource at size 26. The anchor point is worked out once at construction from the box and its
 * alignment. draw then only fills text there, unless the label is hidden or the value is null.
 */
package app.model.annotations;

import app.utils.Size;

import java.awt.Point;
import java.io.IOException;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

public class AnnotationsLabel {
    private final Size size;

    private Point position;

    private int valueTextSize = 26;
    private Point valueLabelPosition;
    private int valueLabelXOffset = 0;
    private int valueLabelYOffset = 0;

    private boolean visible = true;

    private TextAlignment alignment;

    private Font font;

    public AnnotationsLabel(Point position, Size size, TextAlignment alignment) {
        this.position = position;
        this.size = size;
        this.alignment = alignment;

        try {
            // On IOException the stack trace is printed and font stays null, but the label is
            // still built.
            font = Font.loadFont(JavaFXGraphicsTest.class.getClassLoader().getResource(AnnotationsConstants.fontBoldName).openStream(), valueTextSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        setupLayout();
    }

    private void setupLayout() {
        // These defaults also cover JUSTIFY, which no case handles, giving it the same anchor as
        // LEFT.
        valueLabelXOffset = 0;
        valueLabelYOffset = size.getHeight();
        valueLabelPosition = new Point(position.x, position.y);

        // Text is anchored at the baseline, so the value is drawn at the bottom of the label box
        switch (alignment) {
            case LEFT: {
                valueLabelXOffset = 0;
                valueLabelYOffset = size.getHeight();
            }
            break;

            case RIGHT: {
                // Right-aligned text ends at x, so the anchor is the box's right edge.
                valueLabelXOffset = size.getWidth();
                valueLabelYOffset = size.getHeight();
            }
            break;

            case CENTER: {
                valueLabelXOffset = size.getWidth() / 2;
                valueLabelYOffset = size.getHeight();
            }
            break;
        }

    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Point getPosition() {
        return position;
    }

    public Size getSize() {
        return size;
    }

    public void draw(GraphicsContext graphicsContext, String value, Color color) {
        if (!visible) return;

        if (value != null) {
            // Alignment, font and fill are set on the shared context without save/restore, so they
            // persist for later drawing.
            graphicsContext.setTextAlign(alignment);
            graphicsContext.setFont(font);
            graphicsContext.setFill(color);
            // Example: a CENTER box at (600, 392) sized 80x20 puts text centred on x 640, with its
            // baseline at y 411, one pixel above the bottom edge.
            graphicsContext.fillText(value, valueLabelPosition.x + valueLabelXOffset, valueLabelPosition.y + valueLabelYOffset - 1);
        }
    }
}
