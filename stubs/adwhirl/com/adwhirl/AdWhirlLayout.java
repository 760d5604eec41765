/*
 * Stand-in for AdWhirl's layout (an ad mediation SDK, not served): it shows the view a network's
 * adapter pushes, and on rollover asks the adapter for the next ad.
 */
package com.adwhirl;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

    /** The adapter side of a custom network. */
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    /** The mediation settings that the adapters read. */
    public static class Extra {
        public int cycleTime;
    }

    public final Extra extra = new Extra();

    private AdWhirlInterface adapter;

    /** How many ads were rolled over to. */
    public int rollovers;

    public AdWhirlLayout(Context context) {
        super(context);
    }

    public void setAdWhirlInterface(AdWhirlInterface adapter) {
        this.adapter = adapter;
        adapter.adWhirlGeneric();
    }

    public void pushSubView(View view) {
        if (view.getParent() != this) {
            removeAllViews();
            addView(view);
        }
    }

    public void rollover() {
        rollovers++;
        if (adapter != null) {
            adapter.adWhirlGeneric();
        }
    }
}
