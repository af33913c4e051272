package app.state;

/**
 * Counters reset on logout.
 */
public class Counters {
    public static int firstCount = 0;
    public static int secondCount = 0;
    public static int thirdCount = 0;
}
