/** Offsets added to everything drawn on the map while it shakes. */
public class ScreenShake {
    static int offsetX;
    static int offsetY;
    static int ticks;

    /** Shakes for the given number of ticks. */
    static void start(int n) {
        ticks = n;
    }

    /** Moves the offsets one tick; they return to zero when the shake ends. */
    static void tick() {
        if (ticks > 0) {
            ticks--;
            offsetX = ticks % 2 == 0 ? 3 : -3;
            offsetY = ticks % 2 == 0 ? -2 : 2;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }
}
