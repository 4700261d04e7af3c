/*
 * Empty abstract base type; lists of it carry RelateSugessItem entries between _NewSugHelper,
 * SuggessLoader and its listener.
 */
package com.qihoo.souplugin.view.sugess;

public abstract class SugessItem {
}
