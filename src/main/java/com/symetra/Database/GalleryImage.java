/*
 * Defines a gallery image record holding an id, a depend_id and a file string, ordered by id so
 * collections of images can be sorted.
 */
package com.symetra.Database;

public class GalleryImage implements Comparable<GalleryImage> {
    public Integer id;
    public Integer depend_id;
    public String file;

    public GalleryImage(){}
    public GalleryImage(Integer id, Integer depend_id, String file) {
        this.id = id;
        this.depend_id = depend_id;
        this.file = file;
    }

    /**
     * A null id on either side makes the two compare as equal (0); otherwise the result follows
     * Integer order, e.g. ids 3 and 7 give a negative value.
     */
    public int compareTo(GalleryImage aImg) {
        if(id != null && aImg.id != null) return id.compareTo(aImg.id);
        return 0;
    }

}
