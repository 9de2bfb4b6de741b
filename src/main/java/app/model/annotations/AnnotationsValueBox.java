/*
 * Draws one labelled metric at a fixed spot on the overlay: an optional icon, a small units label
 * and a larger value label, arranged by the box's alignment. The constructor fixes all positions,
 * offsets and fonts once through setupLayout, so afterwards only visibility, the icon and the
 * strings drawn change. A hidden box draws nothing, so callers set visibility and the icon before
 * each draw.
 */
package app.model.annotations;

import app.utils.Size;

import java.awt.Point;
import java.io.IOException;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

public class AnnotationsValueBox {
    /**
     * Total box width in pixels. The RIGHT and CENTER layouts place the icon and value text
     * relative to this width.
     */
    public static final int width = 130;
    private final int iconWidth = 35;
    private final int iconHeight = 35;

    private Point position;
    private boolean visible = false;

    /**
     * The CENTER layout adds 13 to this before the font is loaded, giving 63.
     */
    private int valueTextSize = 50;
    private int unitsTextSize = 30;

    private TextAlignment alignment;
    private Image icon;

    /**
     * Extra horizontal shift of the units text: +6 for LEFT, -6 for RIGHT, 0 for CENTER.
     */
    private int unitsGap = 0;
    private int unitsLabelXOffset = 0;
    private int unitsLabelYOffset = 0;
    private int valueLabelXOffset = 0;
    private int valueLabelYOffset = 0;

    private Point iconPosition;
    /**
     * The heights of these sizes set the vertical layout, and the widths serve as x offsets in the
     * RIGHT and CENTER layouts.
     */
    private Size unitsLabelSize = new Size(95, 35);
    private Size valueLabelSize = new Size(width, 40);

    private TextAlignment valueTextAlignment;
    private TextAlignment unitsTextAlignment;

    private Font valueFont;
    private Font unitsFont;

    private Point valueLabelPosition;
    private Point unitsLabelPosition;

    public AnnotationsValueBox(Point position, TextAlignment alignment) {
        this.position = position;
        this.alignment = alignment;

        setupLayout();
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * With the default sizes this is 40 + 35 = 75 pixels. CENTER boxes report 52 + 35 = 87.
     */
    public int getHeight() { return valueLabelSize.getHeight() + unitsLabelSize.getHeight(); }

    /**
     * Positions are the top-left corners of the labels. Offsets move the text anchor because
     * fillText places text by its baseline and by the edge its alignment names.
     */
    private void setupLayout() {
        switch (alignment) {
            case LEFT:
                unitsGap = 6;
                unitsLabelXOffset = 0;
                // Shifted down by the label height so the baseline sits at the bottom of the
                // label.
                unitsLabelYOffset = unitsLabelSize.getHeight();
                valueLabelXOffset = 0;
                valueLabelYOffset = valueLabelSize.getHeight();
                iconPosition = new Point(position.x, position.y);
                // LEFT puts the icon at the top-left, the units to its right on the same row and
                // the value on the row below. With position (10, 20) the units baseline is at x
                // 10+35+6 = 51, y 20+35-1 = 54, and the value baseline is at x 10, y 20+35+40-1 =
                // 94.
                unitsLabelPosition = new Point(iconPosition.x + iconWidth, position.y);
                valueLabelPosition = new Point(position.x, iconPosition.y + iconHeight);
                valueTextAlignment = TextAlignment.LEFT;
                unitsTextAlignment = TextAlignment.LEFT;
                break;

            case RIGHT:
                unitsGap = -6;
                // RIGHT-aligned text is anchored at the right edge of each label: units at x+95-6,
                // value at x+130, with the icon flush with the box's right edge.
                unitsLabelXOffset = unitsLabelSize.getWidth();
                unitsLabelYOffset = unitsLabelSize.getHeight();
                valueLabelXOffset = valueLabelSize.getWidth();
                valueLabelYOffset = valueLabelSize.getHeight();
                iconPosition = new Point(position.x + width - iconWidth, position.y);
                unitsLabelPosition = new Point(position.x, position.y);
                valueLabelPosition = new Point(position.x, unitsLabelPosition.y + unitsLabelSize.getHeight());
                valueTextAlignment = TextAlignment.RIGHT;
                unitsTextAlignment = TextAlignment.RIGHT;
                break;

            case CENTER:
                valueLabelSize = new Size(width, 52);
                unitsGap = 0;
                unitsLabelXOffset = 0;
                unitsLabelYOffset = unitsLabelSize.getHeight();
                valueLabelXOffset = valueLabelSize.getWidth() / 2;
                valueLabelYOffset = valueLabelSize.getHeight();
                // In CENTER the icon sits 8 pixels left of the box's horizontal middle, the
                // left-aligned units start at the middle, and the centered value is anchored at
                // x+65.
                iconPosition = new Point(position.x + (width / 2) - iconWidth - 8, position.y);
                unitsLabelPosition = new Point(position.x + (width / 2), position.y);
                valueLabelPosition = new Point(position.x, unitsLabelPosition.y + unitsLabelSize.getHeight());
                valueTextAlignment = TextAlignment.CENTER;
                unitsTextAlignment = TextAlignment.LEFT;
                // Must run before the fonts load below, so the CENTER value font is 63 points.
                valueTextSize += 13;
                break;
        }

        try {
            // Each font is loaded from its own stream of the same bundled file, one stream per
            // size.
            valueFont = Font.loadFont(AnnotationsValueBox.class.getClassLoader().getResource("Rajdhani-Bold.ttf").openStream(), valueTextSize);
            unitsFont = Font.loadFont(AnnotationsValueBox.class.getClassLoader().getResource("Rajdhani-Bold.ttf").openStream(), unitsTextSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the text alignment, font and fill on the shared context for each label and leaves them
     * set afterwards. The icon is drawn at its natural size.
     */
    public void draw(GraphicsContext graphicsContext, String value, String units, Color color) {
        if (!visible)
            return;

        // icon
        if (icon != null)
            graphicsContext.drawImage(icon, iconPosition.x, iconPosition.y);

        // units label
        if (units != null) {
            graphicsContext.setTextAlign(unitsTextAlignment);
            graphicsContext.setFont(unitsFont);
            graphicsContext.setFill(color);

            // The -1 lifts each baseline one pixel above the bottom edge of its label.
            graphicsContext.fillText(units, unitsLabelPosition.x + unitsLabelXOffset + unitsGap, unitsLabelPosition.y + unitsLabelYOffset - 1);
        }

        // value label
        if (value != null) {
            graphicsContext.setTextAlign(valueTextAlignment);
            graphicsContext.setFont(valueFont);
            graphicsContext.setFill(color);

            graphicsContext.fillText(value, valueLabelPosition.x + valueLabelXOffset, valueLabelPosition.y + valueLabelYOffset - 1);
        }
    }
}
