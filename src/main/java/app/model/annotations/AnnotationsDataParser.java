/*
 * Gives named, positional access to one split annotation record. The record holds five value
 * boxes, each with a value, colour, image type and units cell, then left and right centre cells,
 * and finally an arc type and angle. setAnnotationData must be called before any getter, and the
 * array is held by reference, not copied. Whether the record carries a centre image description
 * column is read once from AppSettings at construction. Without that column, every index from 12
 * up moves down by one.
 */
package app.model.annotations;

import app.model.AppSettings;

public class AnnotationsDataParser {
    private String[] annotationData = null;
    /**
     * Example: with the value 1, getUpperRightValue reads index 12 instead of 13, and getArcAngle
     * reads index 27 instead of 28.
     */
    private int _workaroundOffsetForMissingColumn = 1;

    public AnnotationsDataParser() {
        // The setting is read only here, so changing it later does not affect an existing parser.
        if (AppSettings.getInstance().didFoundCenterImageDescription) {
            _workaroundOffsetForMissingColumn = 0;
        }
    }

    public void setAnnotationData(String[] annotationParts) {
        annotationData = annotationParts;
    }

    public String getUpperLeftValue() {
        // Index 0 is never read by any getter. No bounds are checked, so a record needs 29 cells
        // with the centre column and 28 without, or the later getters throw
        // ArrayIndexOutOfBoundsException.
        return annotationData[1];
    }

    public String getUpperLeftColor() {
        // Only the exact uppercase "#00FF00" is replaced by "#ffffff"; any other spelling,
        // lowercase included, is returned unchanged. The other colour getters follow the same
        // rule.
        return annotationData[2].equals("#00FF00") ? "#ffffff" : annotationData[2];
    }

    public String getUpperLeftImageType() {
        return annotationData[3];
    }

    public String getUpperLeftValueUnits() {
        return annotationData[4];
    }

    public String getLowerLeftValue() {
        return annotationData[5];
    }

    public String getLowerLeftColor() {
        return annotationData[6].equals("#00FF00") ? "#ffffff" : annotationData[6];
    }

    public String getLowerLeftImageType() {
        return annotationData[7];
    }

    public String getLowerLeftValueUnits() {
        return annotationData[8];
    }

    public String getCenterValue() {
        return annotationData[9];
    }

    public String getCenterColor() {
        return annotationData[10].equals("#00FF00") ? "#ffffff" : annotationData[10];
    }

    public String getCenterImageType() {
        return annotationData[11];
    }

    public String getCenterValueUnits() {
        // With the offset at 1 this reads index 11, the same cell getCenterImageType returns.
        return annotationData[12 - _workaroundOffsetForMissingColumn];
    }

    public String getUpperRightValue() {
        return annotationData[13 - _workaroundOffsetForMissingColumn];
    }

    public String getUpperRightColor() {
        return annotationData[14 - _workaroundOffsetForMissingColumn].equals("#00FF00") ? "#ffffff" : annotationData[14 - _workaroundOffsetForMissingColumn];
    }

    public String getUpperRightImageType() {
        return annotationData[15 - _workaroundOffsetForMissingColumn];
    }

    public String getUpperRightValueUnits() {
        return annotationData[16 - _workaroundOffsetForMissingColumn];
    }

    public String getLowerRightValue() {
        return annotationData[17 - _workaroundOffsetForMissingColumn];
    }

    public String getLowerRightColor() {
        return annotationData[18 - _workaroundOffsetForMissingColumn].equals("#00FF00") ? "#ffffff" : annotationData[18 - _workaroundOffsetForMissingColumn];
    }

    public String getLowerRightImageType() {
        return annotationData[19 - _workaroundOffsetForMissingColumn];
    }

    public String getLowerRightValueUnits() {
        return annotationData[20 - _workaroundOffsetForMissingColumn];
    }

    public String getLeftCenterValue() {
        return annotationData[21 - _workaroundOffsetForMissingColumn];
    }

    public String getLeftCenterColor() {
        return annotationData[22 - _workaroundOffsetForMissingColumn].equals("#00FF00") ? "#ffffff" : annotationData[22 - _workaroundOffsetForMissingColumn];
    }

    public String getRightCenterValue() {
        return annotationData[23 - _workaroundOffsetForMissingColumn];
    }

    public String getRightCenterColor() {
        return annotationData[24 - _workaroundOffsetForMissingColumn].equals("#00FF00") ? "#ffffff" : annotationData[24 - _workaroundOffsetForMissingColumn];
    }

    public String getRightCenterValueUnits() {
        return annotationData[25 - _workaroundOffsetForMissingColumn];
    }

    public String getRightCenterUnitsColor() {
        return annotationData[26 - _workaroundOffsetForMissingColumn].equals("#00FF00") ? "#ffffff" : annotationData[26 - _workaroundOffsetForMissingColumn];
    }

    public String getArcType() {
        return annotationData[27 - _workaroundOffsetForMissingColumn];
    }

    public float getArcAngle() {
        // Throws NumberFormatException when the cell is not a number.
        return Float.parseFloat(annotationData[28 - _workaroundOffsetForMissingColumn]);
    }

}
