/*
 * Gives an object the integer id that HashList uses as its lookup key.
 */
package calralia.model;

public interface Identifiable {
    public int getId();
}
