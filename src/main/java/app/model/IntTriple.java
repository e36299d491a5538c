/*
 * Mutable group of three ints, each set from the same-named constructor argument.
 */
package app.model;

public class IntTriple {
    public int first, second, third;

    public IntTriple(int first, int second, int third) {
        this.second = second;
        this.first = first;
        this.third = third;
    }
}
