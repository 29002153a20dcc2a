/*
 * Adds nothing to FileProvider and inherits all its behaviour unchanged.
 */
package com.melsazo.justriddles;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
