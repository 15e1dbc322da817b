/*
 * Holds one fixed integer resource id, set once at class load.
 */
package app.ids;

public abstract class ResourceIdSingle {

    public static final int resourceId;

    static {
        resourceId = 2130903863;
    }
}
