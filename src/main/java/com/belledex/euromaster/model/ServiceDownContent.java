/*
 * Keeps a title and a body text for each language code and returns the pair for one fixed code.
 */
package com.belledex.euromaster.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Service down content with traductions
 */
public class ServiceDownContent implements Serializable {

    /**
     * Stored as passed in, not copied, so later changes to the caller's maps show through getTitle
     * and getContent.
     */
    private final HashMap<String, String> localizedTitles;

    private final HashMap<String, String> localizedContents;

    public ServiceDownContent(final HashMap<String, String> localizedTitles,
                              final HashMap<String, String> localizedContents) {
        this.localizedTitles = localizedTitles;
        this.localizedContents = localizedContents;
    }

    public ServiceDownContent() {
        this(new HashMap<>(), new HashMap<>());
    }

    /**
     * getRegion always returns es, so only that key is looked up; a map without it, including the
     * empty maps from the no-argument constructor, gives null.
     */
    public String getTitle() {
        return localizedTitles.get(getRegion());
    }

    public String getContent() {
        return localizedContents.get(getRegion());
    }

    private static String getRegion() { return "es"; }
}
