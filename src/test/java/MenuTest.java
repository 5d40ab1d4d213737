/*
 * Walks the menu of a first start with no saved record: splash timing, sound, help, credits,
 * cursor and target, then a new game and exit. All tests share one MIDlet and run in order, each
 * starting on the menu the previous one left. Each job is reached by Host.choose firing the target
 * at a ball row; '#' backs out of a job and '*' confirms it. The last test ends the MIDlet, so it
 * has to run last.
 */
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The menu of a first start, with no saved progress: one MIDlet, jobs in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {

    @BeforeAll
    static void start() throws Exception {
        // A null progress means no record is written before the MIDlet starts.
        Host.start(null);
    }

    @Test
    @Order(1)
    void startShowsTwoSplashFramesThenMenuWithoutContinue() {
        // Host.start measured how long the splash stayed current; it must be at least 3900 ms.
        assertTrue(Host.splashMillis >= 3900, "splash lasted " + Host.splashMillis + " ms");
        assertEquals(MainMenuScreen.STATE_MENU_NO_CONTINUE, Host.menuState());
        // Five balls when there is nothing to continue; with a saved record the menu shows six.
        assertEquals(5, ((Sprite[]) Host.get(NiMidlet.Menu, "balls")).length);
        // No screen to go back to, because no game has been played yet.
        assertNull(NiMidlet.Menu.returnScreen);
    }

    @Test
    @Order(2)
    void soundStarTurnsMusicOnPoundTurnsItOff() {
        // Without a continue row, row 1 is sound; on the six-ball menu, row 1 is the new game.
        Host.choose(1, () -> Host.menuState() == MainMenuScreen.STATE_SOUND);
        Host.tap(Host.STAR);
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_NO_CONTINUE, 2000);
        assertTrue(Sound.enabled);

        Host.choose(1, () -> Host.menuState() == MainMenuScreen.STATE_SOUND);
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_NO_CONTINUE, 2000);
        assertFalse(Sound.enabled);
    }

    @Test
    @Order(3)
    void helpOpensAndPoundReturns() {
        Host.choose(2, () -> Host.menuState() == MainMenuScreen.STATE_HELP);
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_NO_CONTINUE, 2000);
    }

    @Test
    @Order(4)
    void creditsOpenAndPoundReturns() {
        Host.choose(3, () -> Host.menuState() == MainMenuScreen.STATE_CREDITS);
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_NO_CONTINUE, 2000);
    }

    @Test
    @Order(5)
    void heldArrowMovesCursorAndTargetChoosesTheBallItLandsOn() {
        Sprite cursor = Host.get(NiMidlet.Menu, "cursor");
        Host.press(Host.UP);
        Host.waitFor("the cursor to climb", () -> cursor.posY <= 100, 3000);
        Host.release(Host.UP);
        Host.waitFor("the cursor to stop", () -> !cursor.moving && (Integer) Host.get(NiMidlet.Menu, "aimOffsetY") == 0, 2000);
        // The cursor passed y 100 while the key was held and stopped above y 60, so it halts soon
        // after the release.
        assertTrue(cursor.posY > 60, "cursor ran on to " + cursor.posY);

        // above the top row: the target lands on no ball
        Host.fireMenu(() -> false);
        assertEquals(MainMenuScreen.STATE_MENU_NO_CONTINUE, Host.menuState());
        // selectedBall of -1 means the target landed on no ball.
        assertEquals(-1, (int) (Integer) Host.get(NiMidlet.Menu, "selectedBall"));

        // Row 0 of the five-ball menu opens the side choice (the story state).
        Host.choose(0, () -> Host.menuState() == MainMenuScreen.STATE_STORY);
    }

    @Test
    @Order(6)
    void exitPoundReturnsStarSavesAndEndsTheGameLoop() throws Exception {
        // from the side choice: '*' starts a game, '#' on the map brings the menu with "continue"
        Host.tap(Host.STAR);
        Host.waitFor("the map", () -> Host.screen() == NiMidlet.Game, 2000);
        Host.tap(Host.POUND);
        // A game under way turns the menu into the six-ball one with continue.
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_WITH_CONTINUE, 2000);

        // Row 5 exists only on the six-ball menu and opens the exit question.
        Host.choose(5, () -> Host.menuState() == MainMenuScreen.STATE_EXIT);
        // '#' answers no and returns to the menu.
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.menuState() == MainMenuScreen.STATE_MENU_WITH_CONTINUE, 2000);

        Host.choose(5, () -> Host.menuState() == MainMenuScreen.STATE_EXIT);
        assertTrue(gameLoopRuns());
        // '*' answers yes: the game loop must stop within 5 s and the MIDlet instance be cleared.
        Host.tap(Host.STAR);
        Host.waitFor("the game loop to stop", () -> !gameLoopRuns(), 5000);
        assertNull(NiMidlet.Instance);
        // The saved record holds {build side, stage 0, sound off}.
        assertArrayEquals(new int[] {CityMapScreen.SIDE_CITY, 0, 0}, Host.saved());
    }

    /**
     * Scans every live thread's stack for a GameCanvas.run frame, which is there only while the
     * game loop thread runs.
     */
    private static boolean gameLoopRuns() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(e -> e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")));
    }
}
