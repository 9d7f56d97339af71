/*
 * Stand-in for the car's GPS receiver (a device): the position the start or a test sets, and where the car
 * is as it drives along a route (the navigation stand-in moves it).
 */
package host;

public class Gps {
    private static double[] position;
    private static float speed;

    public static synchronized void set(double latitude, double longitude, float speedMetresPerSecond) {
        position = new double[]{latitude, longitude};
        speed = speedMetresPerSecond;
    }

    /** {latitude, longitude}, or null while there is no fix. */
    public static synchronized double[] position() {
        return position == null ? null : position.clone();
    }

    public static synchronized float speed() {
        return speed;
    }
}
