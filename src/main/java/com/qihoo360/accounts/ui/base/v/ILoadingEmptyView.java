package com.qihoo360.accounts.ui.base.v;

/**
 * A page that only shows that work is going on, while its presenter decides where to go.
 */
public interface ILoadingEmptyView {
}
