package com.qihoo.msearch.base.control;

import android.view.View;

/**
 * Base of the controllers of the map screens: each drives one view of a screen (its main view) and
 * reaches the rest of the map UI through the MapMediator.
 */
public abstract class ViewController<T extends View> {
    protected T mainView;
    protected MapMediator mapMediator;

    public void setMediator(MapMediator mapMediator) {
        this.mapMediator = mapMediator;
    }

    public void setMainView(T mainView) {
        this.mainView = mainView;
        initAfterSetMainView(mainView);
    }

    protected abstract void initAfterSetMainView(T mainView);

    /** Drops the view and the mediator, so that a screen that has gone away is not held. */
    public void releaseRefs() {
        mainView = null;
        mapMediator = null;
    }

    /** Called when the controller is no longer used. */
    public void release() {
        releaseRefs();
    }
}
