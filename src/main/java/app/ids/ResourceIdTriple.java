package app.ids;

/**
 * Holds three consecutive fixed integer resource ids, all assigned once in a static initializer
 * when the class loads.
 */
public abstract class ResourceIdTriple {

    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId = 2131100556;
        secondResourceId = 2131100557;
        thirdResourceId = 2131100558;
    }

}
