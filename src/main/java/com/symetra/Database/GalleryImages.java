/*
 * Wraps a string-keyed map of GalleryImage entries; loadGalleryImages stores the given map
 * reference itself, replacing any earlier one.
 */
package com.symetra.Database;

import java.util.HashMap;

public class GalleryImages {

    public HashMap<String, GalleryImage> galleryImage;

    public GalleryImages(){}

    public void loadGalleryImages(HashMap<String, GalleryImage> galleryImage) {
        this.galleryImage = galleryImage;
    }
}
