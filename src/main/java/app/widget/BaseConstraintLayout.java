/*
 * Abstract ConstraintLayout base that implements k0_2 and passes context and attributes to the
 * parent constructor. Its public static rtlEnabled flag is shared by all instances.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.k0_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements k0_2 {

    public static boolean rtlEnabled;

    protected BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
