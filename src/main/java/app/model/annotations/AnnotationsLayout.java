/*
 * Works out pixel positions for every overlay element from one horizontal centre. The centre value
 * box sits at y 80, and the navigation arc and the training gauge share the row below it. Centred
 * labels go under the arc, and two columns of value boxes flank the centre. All elements are
 * created in the constructor and exposed through public fields.
 */
package app.model.annotations;

import app.utils.Size;

import java.awt.Point;

import javafx.scene.text.TextAlignment;

public class AnnotationsLayout {
    public String id;

    public AnnotationsLabel trainingLeftLabel;
    public AnnotationsLabel trainingRightLabel;

    public AnnotationsLabel trainingRightUnitsLabel;

    public AnnotationsLabel navigationOffRouteLabel;
    public AnnotationsLabel navigationCenterLabel;
    public AnnotationsLabel navigationCenterUnitsLabel;

    public AnnotationsValueBox upperLeftValueBox;
    public AnnotationsValueBox lowerLeftValueBox;
    public AnnotationsValueBox upperRightValueBox;
    public AnnotationsValueBox lowerRightValueBox;
    public AnnotationsValueBox centerValueBox;

    public AnnotationsNavigationArc navigationArc;
    public AnnotationsTrainingGauge trainingGauge;

    private double overlayCenterX;

    private final int arcVerticalSpace = 40;
    private final int valueBoxVerticalSpace = 40;
    private final int valueBoxCenterHorizontalSpace = 230;

    public AnnotationsLayout(String id, double centerX) {
        this.id = id;
        this.overlayCenterX = centerX;

        Point upCenterValueBoxPosition = new Point((int)(overlayCenterX - AnnotationsValueBox.width / 2.0), 80);
        centerValueBox = new AnnotationsValueBox(upCenterValueBoxPosition, TextAlignment.CENTER);

        // The arc and gauge y both use 80 + centre box height + 40. With centre 640 the arc x is
        // 640 - 330/2 = 475. The arc always gets the 1280x720 frame size, whatever centre is
        // passed.
        Point upNavigationArcPosition = new Point((int) overlayCenterX - AnnotationsNavigationArc.width / 2, upCenterValueBoxPosition.y + centerValueBox.getHeight() + arcVerticalSpace);
        this.navigationArc = new AnnotationsNavigationArc(upNavigationArcPosition, new Size(AnnotationsConstants.videoResWidth, AnnotationsConstants.videoResHeight));

        Size centerNavigationLabelSize = new Size(80, 20);
        // The label is centred under the arc: x = 475 + (330 - 80) / 2 = 600 for centre 640, and y
        // is the arc's bottom edge. The off-route label sits 20 + 15 = 35 pixels lower.
        Point centerLabelPosition = new Point(upNavigationArcPosition.x + (AnnotationsNavigationArc.width - centerNavigationLabelSize.getWidth()) / 2, upNavigationArcPosition.y + AnnotationsNavigationArc.height);
        navigationCenterLabel = new AnnotationsLabel(centerLabelPosition, centerNavigationLabelSize, TextAlignment.CENTER);
        Point offRouteLabelPosition = new Point(upNavigationArcPosition.x + (AnnotationsNavigationArc.width - centerNavigationLabelSize.getWidth()) / 2, centerLabelPosition.y + centerNavigationLabelSize.getHeight() + 15);
        navigationOffRouteLabel = new AnnotationsLabel(offRouteLabelPosition, centerNavigationLabelSize, TextAlignment.CENTER);

        Point upTrainingGaugePosition = new Point((int) overlayCenterX - AnnotationsTrainingGauge.width / 2, upCenterValueBoxPosition.y + centerValueBox.getHeight() + arcVerticalSpace);
        this.trainingGauge = new AnnotationsTrainingGauge(upTrainingGaugePosition);

        Size centerTrainingLeftLabelSize = new Size(80, 20);
        Size centerTrainingRightLabelSize = new Size(80, 20);
        Point upLeftCenterLabelPosition = new Point(upTrainingGaugePosition.x, upTrainingGaugePosition.y + 65);
        trainingLeftLabel = new AnnotationsLabel(upLeftCenterLabelPosition, centerTrainingLeftLabelSize, TextAlignment.LEFT);
        // The right label takes its y from the arc rather than the gauge. The two are equal only
        // because both use the same expression, so changing one means changing the other.
        Point upRightCenterLabelPosition = new Point(upTrainingGaugePosition.x + AnnotationsTrainingGauge.width - centerTrainingRightLabelSize.getWidth(), upNavigationArcPosition.y + 65);
        trainingRightLabel = new AnnotationsLabel(upRightCenterLabelPosition, centerTrainingRightLabelSize, TextAlignment.RIGHT);

        // Left boxes end 230 pixels left of the centre and right boxes start 230 pixels right of
        // it. Left boxes are right-aligned and right boxes left-aligned, so text sits toward the
        // middle.
        Point upUpperLeftValueBoxPosition = new Point((int)(overlayCenterX - AnnotationsValueBox.width - valueBoxCenterHorizontalSpace), upCenterValueBoxPosition.y + centerValueBox.getHeight());
        upperLeftValueBox = new AnnotationsValueBox(upUpperLeftValueBoxPosition, TextAlignment.RIGHT);
        Point upUpperRightValueBoxPosition = new Point((int)(overlayCenterX + valueBoxCenterHorizontalSpace), upCenterValueBoxPosition.y + centerValueBox.getHeight());
        upperRightValueBox = new AnnotationsValueBox(upUpperRightValueBoxPosition, TextAlignment.LEFT);

        // Lower boxes go under the upper ones with a 40-pixel gap. The right one reuses the left
        // upper y, which matches because both upper boxes share one y.
        Point upLowerLeftValueBoxPosition = new Point((int)(overlayCenterX - AnnotationsValueBox.width - valueBoxCenterHorizontalSpace), upUpperLeftValueBoxPosition.y + upperLeftValueBox.getHeight() + valueBoxVerticalSpace);
        lowerLeftValueBox = new AnnotationsValueBox(upLowerLeftValueBoxPosition, TextAlignment.RIGHT);
        Point upLowerRightValueBoxPosition = new Point((int)(overlayCenterX + valueBoxCenterHorizontalSpace), upUpperLeftValueBoxPosition.y + upperRightValueBox.getHeight() + valueBoxVerticalSpace);
        lowerRightValueBox = new AnnotationsValueBox(upLowerRightValueBoxPosition, TextAlignment.LEFT);
    }

    public String getId() {
        return id;
    }
}
