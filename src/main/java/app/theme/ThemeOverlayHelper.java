/*
 * Wraps a context in a ThemeOverlayContext when a view's attributes or default style name a
 * themeOverlay, so the view builds with that overlay. wrapWithTheme reads the overlay id and
 * returns the original context when the id is 0 or the context already carries that same overlay,
 * which avoids nesting it twice. Otherwise it applies android:theme, or ThemeAttrs.theme as a
 * fallback, on top of the new context.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.res.ThemeAttrs;

import app.view.ThemeOverlayContext;

public abstract class ThemeOverlayHelper {
    private static final int[] ATTRS = new int[]{android.R.attr.theme, ThemeAttrs.theme};
    private static final int[] APPEARANCE_ATTRS = new int[]{ThemeAttrs.themeOverlay};

    private static int resolveThemeResId(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, ATTRS);
        int themeId = a.getResourceId(0, 0);
        int overlayId = a.getResourceId(1, 0);
        a.recycle();
        // android:theme takes priority. For example, if it is unset (0) and ThemeAttrs.theme names
        // a style, that style's id is returned, and the result is 0 when neither is set.
        return themeId == 0 ? overlayId : themeId;
    }

    private static int readAppearanceResId(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        // Passing defStyleAttr and defStyleRes lets the overlay come from the view's default style
        // as well as from its XML attributes.
        TypedArray a =
                context.obtainStyledAttributes(
                        attributeSet, APPEARANCE_ATTRS, defStyleAttr, defStyleRes);
        int appearanceId = a.getResourceId(0, 0);
        a.recycle();
        return appearanceId;
    }

    public static Context wrapWithTheme(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        int appearanceId = readAppearanceResId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean contextTheme = context instanceof ThemeOverlayContext
                && ((ThemeOverlayContext) context).getThemeResId() == appearanceId;
        if (appearanceId != 0 && !contextTheme) {
            Context themedContext = new ThemeOverlayContext(context, appearanceId);
            // The theme attributes are read from the original context
            int themeId = resolveThemeResId(context, attributeSet);
            if (themeId != 0) {
                // force=true makes the theme's values override any that the overlay also defines.
                themedContext.getTheme().applyStyle(themeId, true);
            }
            return themedContext;
        }
        return context;
    }
}
