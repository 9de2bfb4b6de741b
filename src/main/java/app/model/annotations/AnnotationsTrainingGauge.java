/*
 * Keeps a gauge's position and a visibility flag that starts false; nothing here draws the gauge
 * or reads the position back.
 */
package app.model.annotations;

import java.awt.Point;

public class AnnotationsTrainingGauge {
    // Takes the navigation arc's place in the layout
    public static final int width = AnnotationsNavigationArc.width;

    private Point position;
    private boolean visible = false;

    public AnnotationsTrainingGauge(Point position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
