/*
 * Holds a string-keyed map of UserGalleryImage entries, set by the galleryImages method, which
 * shares the field's name.
 */
package com.symetra.Database;

import java.util.HashMap;

public class UserGalleryImages {

    public HashMap<String, UserGalleryImage> galleryImages;

    public UserGalleryImages(){}

    public void galleryImages(HashMap<String, UserGalleryImage> galleryImages) {
        this.galleryImages = galleryImages;
    }
}
