package app.view;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * A context themed with one overlay; getThemeResId tells which.
 */
public class ThemeOverlayContext extends ContextThemeWrapper {

    public ThemeOverlayContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
