/*
 * Holds shared overlay constants: a 1280x720 frame and its centre point, a font resource name,
 * default colour strings, named route, mode and value-tag strings, and a parser that turns hex
 * colour strings into AWT colours with a white fallback.
 */
package app.model.annotations;

import java.awt.Color;
import java.awt.Point;

public class AnnotationsConstants {
    public static final int videoResWidth = 1280;
    public static final int videoResHeight = 720;
    /**
     * Integer division of the frame size gives (640, 360).
     */
    public static final Point videoResCenter = new Point(videoResWidth / 2, videoResHeight / 2);
    public static final String fontBoldName = "Rajdhani-Bold.ttf";
    public static final String annotationsOverlayFilePrefix = "annotationsOverlay";
    public static final String valueColor = "#ffffffff";
    public static final String unitsColor = "#ffffffff";
    /**
     * In "#AARRGGBB" form this is white at alpha 0xc0, that is 192 of 255.
     */
    public static final String shadowColor = "#c0ffffff";

    /**
     * These are spelled the same as the constants of AnnotationsNavigationArc.NavigationArcType,
     * so NavigationArcType.valueOf accepts them.
     */
    public static final String OnRoute = "OnRoute";
    public static final String OffRoute = "OffRoute";

    public static final String JustRide = "JustRide";
    public static final String JustTrain = "JustTrain";

    public static final String SPEED_TAG = "speed";
    public static final String SPEED_AVG_TAG = "speed_avg";
    public static final String SPEED_MAX_TAG = "speed_max";
    public static final String SPEED_MOVING_AVG_TAG = "speed_moving_avg";
    public static final String CADENCE_TAG = "cadence";
    public static final String CADENCE_AVG_TAG = "cadence_avg";
    public static final String CADENCE_MAX_TAG = "cadence_max";
    public static final String CADENCE_MIN_TAG = "cadence_min";
    public static final String HEARTRATE_TAG = "heartrate";
    public static final String HEARTRATE_PERCENT_TAG = "heart_percent";
    public static final String HEARTRATE_MAX_TAG = "heart_max";
    public static final String HEARTRATE_MIN_TAG = "heart_min";
    public static final String HEARTRATE_AVG_TAG = "heart_avg";
    public static final String TIME_TAG = "time";
    public static final String TIME_MOVING_TAG = "time_moving";
    public static final String TIME_OF_DAY_TAG = "time_of_day";
    public static final String TIME_TOTAL_LAP_TAG = "time_total_lap";
    public static final String TIME_LAP_TOTAL_TIME_TAG = "time_lap_total_time";
    public static final String TIME_TOTAL_TAG = "time_total";
    public static final String ELEVATION_TAG = "elevation";
    public static final String ELEVATION_MIN_TAG = "elevation_min";
    public static final String ELEVATION_MAX_TAG = "elevation_max";
    public static final String TOTAL_ASCENT_TAG = "total_ascent";
    public static final String TOTAL_DESCENT_TAG = "total_descent";
    public static final String DISTANCE_TAG = "distance";
    public static final String DISTANCE_LAP_TAG = "distance_lap";
    public static final String POWER_TAG = "power";
    public static final String POWER_MAX_TAG = "power_max";
    public static final String POWER_MIN_TAG = "power_min";
    public static final String POWER_AVG_TAG = "power_avg";

    public static Color convertColor(String hexString) {
        // Null, empty and pure green in any letter case all map to the white default without being
        // parsed.
        if (hexString == null || hexString.isEmpty() || hexString.toLowerCase().equals("#00ff00"))
            return defaultColor;
        else {
            // The first character is dropped whatever it is. Eight hex digits can exceed int
            // range, so the value is parsed as a long and the cast keeps the low 32 bits:
            // "#c0ffffff" gives alpha 192 over white. A 7-character "#RRGGBB" gets hasalpha false
            // and is fully opaque.
            try {
                // "#AARRGGBB" carries the alpha first
                return new Color((int) Long.parseLong(hexString.substring(1), 16), hexString.length() == 9);
            } catch (Exception e) {
                // Any parse failure, such as a lone "#" that leaves an empty string, falls back to
                // white.
                return defaultColor;
            }
        }
    }

    /**
     * Static fields initialise in textual order, so defaultColor is still null while this runs. A
     * colour built here must parse, because a fallback would yield null.
     */
    public static final Color yellowColor = convertColor("#ffffff1b");
    public static final Color defaultColor = Color.white;
}
