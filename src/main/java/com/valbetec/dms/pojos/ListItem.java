/*
 * Subclasses override only the row texts they need. Serializable lets a row object travel through
 * Java serialization, but that works for a subclass only if its own fields are serializable too.
 */
package com.valbetec.dms.pojos;

import java.io.Serializable;

/**
 * Base of every record shown as a row of a generic list. It declares no JSON field, so a subclass
 * may use any key (id, name, objectType, ...) without Gson finding the name twice in the
 * hierarchy. The row texts are null unless a subclass overrides them.
 */
public class ListItem implements Serializable {

    /**
     * The row's main text.
     */
    public String getTitle() {
        return null;
    }

    /**
     * The row's second line.
     */
    public String getSubtitle() {
        return null;
    }

    /**
     * The row's third text, where the row layout has one.
     */
    public String getAnotherSubtitle() {
        return null;
    }
}
