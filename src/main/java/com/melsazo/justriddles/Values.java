/*
 * Holds two package-visible constants: levels per category and levels per row.
 */
package com.melsazo.justriddles;

public class Values {
    static final int lvlsPerCategory = 50;
    static final int lvlsPerRow = 5;
}
