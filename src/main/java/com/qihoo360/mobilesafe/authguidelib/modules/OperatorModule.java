package com.qihoo360.mobilesafe.authguidelib.modules;

import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;

/**
 * The guide's module for operations started from outside; it joins the dispatcher with the
 * others and handles no event of its own here.
 */
public class OperatorModule {

    public void init(EventDispatcher eventDispatcher) {
        // no event of its own
    }
}
