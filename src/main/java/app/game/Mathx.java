package app.game;

import java.util.Random;

// Fixed-point helpers: 10-bit fractions
public final class Mathx {
    private static final Random random = new Random();

    // Degrees in, 10-bit fixed out
    public static int sine(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 1024);
    }

    public static int cosine(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 1024);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // Whole part of a 10-bit fixed value
    public static int floor(int v) {
        return v & ~1023;
    }

    // Random value from a to b inclusive
    public static int randomRange(int a, int b) {
        return a + (random.nextInt() >>> 1) % (b - a + 1);
    }
}
