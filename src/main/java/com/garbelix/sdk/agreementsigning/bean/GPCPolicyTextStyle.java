package com.garbelix.sdk.agreementsigning.bean;

/**
 * How a policy title is drawn: bold, italic and a text colour; a null colour keeps the default.
 */
public class GPCPolicyTextStyle {
    public boolean bold;
    public boolean italic;
    public String color;

    /**
     * The three values are given only here; there are no setters, though the fields are public.
     */
    public GPCPolicyTextStyle(boolean bold, boolean italic, String color) {
        this.bold = bold;
        this.italic = italic;
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public String getColor() {
        return color;
    }
}
