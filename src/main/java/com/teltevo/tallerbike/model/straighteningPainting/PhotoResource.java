/*
 * Holder for a small and a large int photo value, plus either a paint option string or an int
 * name, depending on which constructor is used.
 */
package com.teltevo.tallerbike.model.straighteningPainting;

public class PhotoResource {

    private int photoSmall;
    private int photoLarge;
    private String optionPaint;
    private int name;

    /**
     * Leaves name at its default 0.
     */
    public PhotoResource(int photoSmall, int photoLarge, String optionPaint) {
        this.photoSmall = photoSmall;
        this.photoLarge = photoLarge;
        this.optionPaint = optionPaint;
    }

    /**
     * Sets optionPaint to an empty string rather than leaving it null, so getOptionPaint() is safe
     * to call on objects built this way.
     */
    public PhotoResource(int photoSmall, int photoLarge, int name) {
        this.photoSmall = photoSmall;
        this.photoLarge = photoLarge;
        this.optionPaint = "";
        this.name = name;
    }

    public int getPhotoSmall() {
        return photoSmall;
    }

    public void setPhotoSmall(int photoSmall) {
        this.photoSmall = photoSmall;
    }

    public int getPhotoLarge() {
        return photoLarge;
    }

    public void setPhotoLarge(int photoLarge) {
        this.photoLarge = photoLarge;
    }

    public String getOptionPaint() {
        return optionPaint;
    }

    public void setOptionPaint(String optionPaint) {
        this.optionPaint = optionPaint;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }
}
