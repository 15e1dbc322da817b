package app.res;

import com.fsapps.speakvoice.translator.plusdictation.R;

/**
 * Attribute ids that ThemeOverlayHelper reads.
 */
public final class ThemeAttrs {

    /** AppCompat's theme attribute. */
    public static final int theme = androidx.appcompat.R.attr.theme;

    /** The app's own attribute naming a theme overlay. */
    public static final int themeOverlay = R.attr.themeOverlay;

    private ThemeAttrs() {
    }
}
