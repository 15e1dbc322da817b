/*
 * Robolectric test of ThemeOverlayHelper.wrapWithTheme on an AppTheme context. A themeOverlay
 * attribute wraps the context in a ThemeOverlayContext that carries that overlay. A theme
 * attribute in either namespace is applied on top of the overlay. With no attribute, or when the
 * context already carries the overlay, the given context comes back unchanged.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.fsapps.speakvoice.translator.plusdictation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import app.view.ThemeOverlayContext;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {
    private final Context base = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private static AttributeSetBuilder dark() {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.themeOverlay, "@style/ThemeOverlay.AppCompat.Dark");
    }

    private static boolean isLight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        // isLightTheme resolves to non-zero data for light themes, so this check tells the dark
        // overlay apart from a light theme layered over it.
        return value.data != 0;
    }

    @Test
    public void wrapsWithNamedOverlayAndThemeAttributeOnTop() {
        Context dark = ThemeOverlayHelper.wrapWithTheme(base, dark().build(), 0, 0);
        assertEquals(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark, ((ThemeOverlayContext) dark).getThemeResId());
        assertFalse(isLight(dark));
        for (int theme : new int[]{android.R.attr.theme, androidx.appcompat.R.attr.theme}) {
            assertTrue(isLight(ThemeOverlayHelper.wrapWithTheme(base,
                    dark().addAttribute(theme, "@style/ThemeOverlay.AppCompat.Light").build(), 0, 0)));
        }
        // An empty attribute set yields the same instance, not a new wrapper.
        assertSame(base, ThemeOverlayHelper.wrapWithTheme(base, Robolectric.buildAttributeSet().build(), 0, 0));
        // Wrapping an already dark-wrapped context with the same overlay returns that context as
        // it is.
        assertSame(dark, ThemeOverlayHelper.wrapWithTheme(dark, dark().build(), 0, 0));
    }
}
