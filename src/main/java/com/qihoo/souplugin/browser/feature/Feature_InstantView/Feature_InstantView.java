package com.qihoo.souplugin.browser.feature.Feature_InstantView;

import com.qihoo.souplugin.browser.feature.FeatureBase;

/**
 * The instant view of the multitab browser: the page is shown as it loads, with no extension of
 * its own over the other features.
 */
public class Feature_InstantView extends FeatureBase {
}
