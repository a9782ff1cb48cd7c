/*
 * Describes one product entry, with its name, description, logo and background held as ints and
 * its store link and dashboard URL held as strings. Its selection state is stored as an int but
 * read back as a boolean.
 */
package com.teltevo.tallerbike.model;

public class ProductRegister {

    private int id;
    private int name;
    private int description;
    private int srs_logo;
    private int srs_background;
    private String playStore;
    private String url_dashboard;
    /**
     * Stored as an int rather than a boolean; only the value 1 counts as selected.
     */
    private int is_select;

    public ProductRegister(int id, int name, int description, int srs_logo, int srs_background, String playStore, String url_dashboard) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.srs_logo = srs_logo;
        this.srs_background = srs_background;
        this.playStore = playStore;
        this.url_dashboard = url_dashboard;
        // Each new entry starts unselected, whatever the other arguments are.
        this.is_select = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getSrs_logo() {
        return srs_logo;
    }

    public void setSrs_logo(int srs_logo) {
        this.srs_logo = srs_logo;
    }

    public int getSrs_background() {
        return srs_background;
    }

    public void setSrs_background(int srs_background) {
        this.srs_background = srs_background;
    }

    public String getPlayStore() {
        return playStore;
    }

    public void setPlayStore(String playStore) {
        this.playStore = playStore;
    }

    public String getUrl_dashboard() {
        return url_dashboard;
    }

    public void setUrl_dashboard(String url_dashboard) {
        this.url_dashboard = url_dashboard;
    }

    /**
     * Only exactly 1 reads as true, so values such as 2 or -1 read as not selected.
     */
    public boolean getIs_select() {
        return is_select == 1;
    }

    /**
     * Takes the raw int, so pass 1 to select and any other value to deselect.
     */
    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }
}
