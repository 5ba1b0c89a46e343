package com.lorvirix.app.modeldata;

/**
 * One row of the drawer or of the settings list: icon, title, optional subtitle, and an optional
 * figure (data_number) drawn in its own colour. Only data_number changes after construction.
 */
public class DrawerItem {

    private String title;
    private String subtitle;
    private int drawable;
    private String data_number;
    private int color;
    /**
     * true for the rows of the settings list, false for those of the drawer.
     */
    private boolean setting;

    /**
     * drawable 0 means no icon, a null subtitle or data_number means nothing shown there.
     */
    public DrawerItem(String title, String subtitle, int drawable, String data_number, int color, boolean setting) {
        this.title = title;
        this.subtitle = subtitle;
        this.drawable = drawable;
        this.data_number = data_number;
        this.color = color;
        this.setting = setting;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getData_number() {
        return data_number;
    }

    public void setData_number(String data_number) {
        this.data_number = data_number;
    }

    public int getColor() {
        return color;
    }

    public boolean isSetting() {
        return setting;
    }
}
