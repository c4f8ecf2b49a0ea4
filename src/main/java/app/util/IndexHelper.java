package app.util;

/**
 * Hilfsklasse für 1-basierte Indizes.
 */
public final class IndexHelper {

    /**
     * Alle Indizes (1-basiert).
     */
    public static final int[] VALUES = {1, 2, 3, 4, 5};

    /**
     * Dekrementiert einen Index.
     * @throws NullPointerException bei index = 0
     */
    public static int decrement(int index) {
        // Index 0 is rejected, so the result is never below 0 for valid 1-based input. Negative
        // values are still decremented.
        if (index == 0) {
            throw null;
        }
        return index - 1;
    }
}
