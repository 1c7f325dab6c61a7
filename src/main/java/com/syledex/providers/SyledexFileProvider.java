/*
 * Subclasses the support FileProvider with no added behavior of its own.
 */
package com.syledex.providers;

import android.support.v4.content.FileProvider;

public class SyledexFileProvider extends FileProvider {

	public SyledexFileProvider() {
		super() ;
	}
}
