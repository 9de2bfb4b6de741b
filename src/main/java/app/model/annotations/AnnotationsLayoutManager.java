/*
 * Eagerly builds a single shared registry holding one layout, "up", centred on the frame's x of
 * 640.
 */
package app.model.annotations;

import java.util.HashMap;

public class AnnotationsLayoutManager {
    private static final AnnotationsLayoutManager instance = new AnnotationsLayoutManager();
    private HashMap<String, AnnotationsLayout> layoutMap = new HashMap<String, AnnotationsLayout>();

    private AnnotationsLayoutManager() {
        layoutMap.put("up", new AnnotationsLayout("up", AnnotationsConstants.videoResCenter.getX()));
    }

    public static AnnotationsLayoutManager getInstance() {
        return instance;
    }

    /**
     * Returns null for any id other than "up".
     */
    public AnnotationsLayout getLayout(String id) {
        return layoutMap.get(id);
    }
}
