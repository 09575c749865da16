/*
 * Three vertical placements, each carrying a full lowercase name and a one-letter short code in
 * public mutable fields.
 */
package calralia;

public enum VerticalPosition {
    TOP("top", "t"),
    MIDDLE("middle", "m"),
    BOTTOM("bottom", "b");

    VerticalPosition(String name, String sortName) {
        this.name = name;
        this.sortName = sortName;
    }

    public String name;
    public String sortName;
}
