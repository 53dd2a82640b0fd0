/*
 * Three view identifier constants, set once when the class loads.
 */
package app.resources;

/**
 * Raw resource identifiers.
 */
public abstract class ResourceIds {

    public static final int firstViewId;
    public static final int secondViewId;
    public static final int thirdViewId;

    static {
        // Blank static finals must each be assigned exactly once here.
        firstViewId = 2131361984;
        secondViewId = 2131362189;
        thirdViewId = 2131362274;
    }
}
