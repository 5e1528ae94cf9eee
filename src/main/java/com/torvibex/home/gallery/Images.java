/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvibex.home.gallery;

public class Images {
}
