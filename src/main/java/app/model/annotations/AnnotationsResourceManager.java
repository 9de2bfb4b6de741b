/*
 * Loads annotation icons from the classpath into a map keyed by the image-type strings found in
 * the data, and shares them through a single eagerly built instance. Many keys name the same file,
 * but each put loads its own copy of the image. getResource returns null for an unknown type,
 * which the overlay treats as having no icon.
 */
package app.model.annotations;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javafx.scene.image.Image;

public class AnnotationsResourceManager {
    /**
     * Filled only in the constructor. No method adds or removes entries afterwards, so lookups
     * always see the same set.
     */
    private HashMap<String, Image> iconsMap = new HashMap<>();
    /**
     * Created when the class is initialized, so every icon is loaded the first time getInstance is
     * called.
     */
    private static final AnnotationsResourceManager instance = new AnnotationsResourceManager();

    /**
     * Each key is an image-type string as it appears in the annotation data. Each value is the
     * icon for that metric family: speed, cadence, heart rate, time, elevation, distance or power.
     */
    private AnnotationsResourceManager() {
        iconsMap.put("speed", loadImage("ic_annotation_speed.png"));
        iconsMap.put("speed_avg", loadImage("ic_annotation_speed.png"));
        iconsMap.put("speed", loadImage("ic_annotation_speed.png"));
        iconsMap.put("speed_max", loadImage("ic_annotation_speed.png"));
        iconsMap.put("speed_moving_avg", loadImage("ic_annotation_speed.png"));

        iconsMap.put("cadence", loadImage("ic_annotation_cadence.png"));
        iconsMap.put("cadence_avg", loadImage("ic_annotation_cadence.png"));
        iconsMap.put("cadence_max", loadImage("ic_annotation_cadence.png"));
        iconsMap.put("cadence_min", loadImage("ic_annotation_cadence.png"));

        iconsMap.put("heartrate", loadImage("ic_annotation_heartrate.png"));
        iconsMap.put("heart_max", loadImage("ic_annotation_heartrate.png"));
        iconsMap.put("heart_min", loadImage("ic_annotation_heartrate.png"));
        iconsMap.put("heart_avg", loadImage("ic_annotation_heartrate.png"));
        iconsMap.put("heart_percent", loadImage("ic_annotation_heartrate.png"));

        iconsMap.put("time_moving", loadImage("ic_annotation_time.png"));
        iconsMap.put("time_of_day", loadImage("ic_annotation_time.png"));
        iconsMap.put("time_total_lap", loadImage("ic_annotation_time.png"));
        iconsMap.put("time_total", loadImage("ic_annotation_time.png"));
        iconsMap.put("time", loadImage("ic_annotation_time.png"));
        iconsMap.put("time_lap_total_time", loadImage("ic_annotation_time.png"));

        iconsMap.put("elevation", loadImage("ic_annotation_elevation.png"));
        iconsMap.put("elevation_min", loadImage("ic_annotation_elevation.png"));
        iconsMap.put("elevation_max", loadImage("ic_annotation_elevation.png"));
        // Ascent and descent use their own icon files rather than the shared elevation icon.
        iconsMap.put("total_ascent", loadImage("ic_annotation_accent.png"));
        iconsMap.put("total_descent", loadImage("ic_annotation_decent.png"));

        iconsMap.put("distance", loadImage("ic_annotation_distance.png"));
        iconsMap.put("distance_lap", loadImage("ic_annotation_distance.png"));

        iconsMap.put("power", loadImage("ic_annotation_power.png"));
        iconsMap.put("power_max", loadImage("ic_annotation_power.png"));
        iconsMap.put("power_min", loadImage("ic_annotation_power.png"));
        iconsMap.put("power_avg", loadImage("ic_annotation_power.png"));
    }

    public static AnnotationsResourceManager getInstance() {
        return instance;
    }

    /**
     * Looks the file up by name on the classpath and decodes it into an Image. Try-with-resources
     * closes the stream once decoding is done. Returns null if opening or reading throws an
     * IOException.
     */
    private Image loadImage(String type) {
        try (InputStream stream = AnnotationsOverlay.class.getClassLoader().getResource(type).openStream()) {
            return new Image(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Image getResource(String type) {
        // Returns null when the type has no entry.
        return iconsMap.get(type);
    }
}
