/*
 * Names the four screen size classes from smallest to largest, each with a lower-case label that
 * getLabel returns.
 */
package net.melvono.fusiontel.dialer.widget;

/**
 * Size class of the device's screen (Configuration.SCREENLAYOUT_SIZE_*).
 */
public enum ScreenSize {
    SMALL("small"), NORMAL("normal"), LARGE("large"), XLARGE("xlarge");

    private final String label;

    ScreenSize(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
