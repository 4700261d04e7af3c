/*
 * An empty class with no fields or methods.
 */
package com.qihoo.msearch.view;

public class Snippet {
}
