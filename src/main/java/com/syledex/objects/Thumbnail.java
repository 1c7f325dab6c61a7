/*
 * Pairs a Bitmap with the image name it goes with, both fixed at construction with no setters.
 */
package com.syledex.objects;

import android.graphics.Bitmap;

public class Thumbnail {
	private Bitmap bitmap ;
	private String img ;
	
	public Thumbnail(Bitmap bitmap, String img) {
		this.bitmap = bitmap ;
		this.img = img ;
	}
	
	public Bitmap getBitmap() {
		return this.bitmap ;
	}
	
	public String getImageName() {
		return this.img ;
	}
}
