package com.qihoo360.accounts.ui.base.v;

/**
 * Base of the apps' processors of a sign-in platform; a subclass makes the platform's listener.
 */
public abstract class SampleAuthProcessor implements IAuthListenerProcessor {
}
