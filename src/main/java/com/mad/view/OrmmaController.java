package com.mad.view;

import android.content.Context;

/**
 * Base of the native parts that answer a banner's ORMMA calls for one {@link OrmmaView}.
 */
public abstract class OrmmaController {

    protected OrmmaView ormmaView;

    protected Context context;

    /**
     * Both are kept for the subclasses, which act on this view.
     */
    public OrmmaController(OrmmaView ormmaView, Context context) {
        this.ormmaView = ormmaView;
        this.context = context;
    }

    /**
     * Ends every listener the controller has started.
     */
    public abstract void stopAllListeners();
}
