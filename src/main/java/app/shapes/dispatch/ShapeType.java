/*
 * Two shape kinds, circle and square, each given a number the constructor discards.
 */
package app.shapes.dispatch;

public enum ShapeType {
    CIRCLE (1),
    SQUARE (2);
    ShapeType(int i) {}
}
