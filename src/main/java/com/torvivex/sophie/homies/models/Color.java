package com.torvivex.sophie.homies.models;

/**
 * Named colour offered for rewards; not android.graphics.Color. Equal to another Color with the
 * same hex, and also to a String holding that hex, ignoring case.
 */
public class Color {

    private String hex;

    private String name;

    public Color(String hex, String name) {
        this.hex = hex;
        this.name = name;
    }

    public String getHex() {
        return hex;
    }

    public String getName() {
        return name;
    }

    /**
     * Accepts a String so a stored reward colour can be matched against the list directly.
     */
    @Override
    public boolean equals(Object o) {
        // Not symmetric: String.equals never matches a Color, so the Color must be the receiver,
        // e.g. color.equals("#ff0000").
        if (o instanceof String) {
            return hex.equalsIgnoreCase((String) o);
        }
        if (o instanceof Color) {
            return hex.equalsIgnoreCase(((Color) o).hex);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercased so the hash agrees with the case-insensitive equals: "#FF0000" and "#ff0000"
        // hash alike.
        return hex.toLowerCase().hashCode();
    }
}
