/*
 * Mutable width and height pair in ints, both set by the constructor.
 */
package app.model;

public class Size {
    public int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
