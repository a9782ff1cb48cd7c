/*
 * Describes one image slot, given either by URL (photo_url, photo_url_large) or by an image string
 * and its hash, with int flags for the main and enabled status. Each constructor fills a different
 * subset of fields, so unset strings stay null and unset ints stay 0. isMain and is_enable turn
 * the int flags into booleans by comparing them with 1.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class Photo implements Serializable {

    private int id;
    private String photo_url;
    private String photo_url_large;
    private String image;
    private String image_hash;
    private int main;
    private int is_enable;
    private int id_category;
    private String name_category;
    private int type_id;

    /** An empty slot (id 0) with the given enable flag. */
    public Photo(int is_enable) {
        this.is_enable = is_enable;
    }

    /**
     * Only the URL is set; id and is_enable stay 0, so is_enable() reports false.
     */
    public Photo(String photo_url) {
        this.photo_url = photo_url;
    }

    /**
     * Existing photo with its id, URL and enable flag; main stays 0 until setMain is called.
     */
    public Photo(int id, String photo_url, int is_enable) {
        this.id = id;
        this.photo_url = photo_url;
        this.is_enable = is_enable;
    }

    /** An image for an order's attached files: id is the order's id, type_id the kind of owner (2 = order). */
    public Photo(String image, int id, int type_id) {
        this.image = image;
        this.id = id;
        this.type_id = type_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_url_large() {
        return photo_url_large;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_hash() {
        return image_hash;
    }

    public void setImage_hash(String image_hash) {
        this.image_hash = image_hash;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public void setIs_enable(int is_enable) {
        this.is_enable = is_enable;
    }

    public int getId_category() {
        return id_category;
    }

    public String getName_category() {
        return name_category;
    }

    /**
     * True only for exactly 1; 0, 2 or a negative value all count as not main.
     */
    public boolean isMain() {
        return main == 1;
    }

    /**
     * Uses the same rule as isMain, so only 1 means enabled; the raw int has no getter.
     */
    public boolean is_enable() {
        return is_enable == 1;
    }
}
