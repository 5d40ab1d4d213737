/*
 * Checks rules that need no host: NiMidlet's random draws follow java.util.Random from the same
 * seed, and a Mover steps toward its target in proportion to elapsed time and then stops.
 */
import java.util.Random;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules that need no host. */
class RandomAndMoverTest {

    @Test
    void getRandomIntDrawsWhatJavaUtilRandomDrawsFromTheSameSeed() {
        NiMidlet.setSeed(12345L);
        Random random = new Random(12345L);
        // Four kinds of draw take turns each pass, so the shared state must advance exactly as
        // Random's does for each kind of bound.
        for (int i = 0; i < 2000; i++) {
            assertEquals(random.nextInt(), NiMidlet.getRandomInt());
            assertEquals(random.nextInt(100), NiMidlet.getRandomInt(100));
            assertEquals(random.nextInt(64), NiMidlet.getRandomInt(64));
            // (1 << 30) + 1 is a large bound that is not a power of two, where Random may reject a
            // draw and draw again.
            assertEquals(random.nextInt((1 << 30) + 1), NiMidlet.getRandomInt((1 << 30) + 1));
        }
    }

    @Test
    void moverReachesItsTargetAndStops() {
        Mover mover = new Mover();
        // From (0, 0) to (100, -50) over 1000 ms.
        mover.moveTo(100, -50, 1000L);
        GameCanvas.deltaTime = 300;
        mover.update();
        mover.update();
        mover.update();
        // After 3 × 300 = 900 ms the mover is 90% of the way: (90, -45).
        assertEquals(90, mover.posX);
        assertEquals(-45, mover.posY);
        assertTrue(mover.moving);
        // At 1200 ms it is past the duration, so it rests exactly on the target and stops.
        mover.update();
        assertEquals(100, mover.posX);
        assertEquals(-50, mover.posY);
        assertFalse(mover.moving);

        // A zero duration places it at the target at once, with no move under way.
        mover.moveTo(7, 8, 0L);
        assertEquals(7, mover.posX);
        assertEquals(8, mover.posY);
        assertFalse(mover.moving);
    }
}
