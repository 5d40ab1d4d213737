/*
 * Plays battles on both sides through the real key path, in one emulated MIDlet whose saved record
 * puts it on the destroy side at stage 0. The tests share that MIDlet and run in their set order,
 * so each one starts from the map and the record the previous one left. Each test enters a battle
 * with Host.enterBattle, then lay rewrites the scene's lane arrays by reflection into a tiny
 * board. Host.fireAt or the opponent then plays the battle to its end, and endOf checks how long
 * the result shows and reads whether it was won.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Battles on both sides, played with the keys. Each battle starts from a small board laid out in
 * the scene's lanes, so that it ends in seconds.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {

    @BeforeAll
    static void start() throws Exception {
        // a record with sound off and nothing unlocked: the menu starts a new game on the destroy side
        Host.start(new int[] {CityMapScreen.SIDE_ELEMENT, 0, 0});
        // Row 0 of the five-ball menu is fired at until the menu reaches its story state; '#' from
        // there leads on to the map.
        Host.choose(0, () -> Host.menuState() == MainMenuScreen.STATE_STORY);
        Host.tap(Host.POUND);
        Host.waitFor("the map", () -> Host.screen() == NiMidlet.Game, 2000);
    }

    /**
     * Lays out the board after the battle's first frame (where the opponent may fire at once) and
     * its notes have landed; `first` is written before the rest, so no half-written board ends the
     * battle.
     */
    private static void lay(MeteorGameScene battle, int firstLane, int first, int rest) {
        // A positive scoreTimer shows the scene has run its first frame, so the board is not
        // written before that frame sets things up.
        Host.waitFor("the first frame", () -> (Long) Host.get(battle, "scoreTimer") > 0, 3000);
        // Lets the frame under way finish, so a note launched in it is already visible to the
        // check below.
        Host.settle();
        // With no note sprite visible, no hit is still on its way to land on the board laid below.
        Host.waitFor("the notes in flight", () -> !notesInFlight(battle), 3000);
        // Field.get returns the scene's own arrays, so the writes below change the live board.
        int[] counts = Host.get(battle, "laneCounts");
        int[] kinds = Host.get(battle, "laneKinds");
        for (int i = 0; i < counts.length; i++) {
            // Only plain walls, so the keep, flag and moat rules do not change how a hit or a
            // build moves a count.
            kinds[i] = CityMapScreen.BUILD_WALL;
        }
        // For example, lay(battle, 0, 2, 0) gives counts {2, 0, 0, ...}: only lane 0 holds units,
        // two of them.
        counts[firstLane] = first;
        for (int i = 0; i < counts.length; i++) {
            if (i != firstLane) {
                counts[i] = rest;
            }
        }
    }

    /**
     * True while any note sprite is visible; an empty sprite array gives false.
     */
    private static boolean notesInFlight(MeteorGameScene battle) {
        for (Sprite note : (Sprite[]) Host.get(battle, "noteSprites")) {
            if (note.visible) {
                return true;
            }
        }
        return false;
    }

    private static boolean finished(MeteorGameScene battle) {
        return (Boolean) Host.get(battle, "finished");
    }

    /** The result shows until its 2 s have run out, then the map is back; returns whether it was won. */
    private static boolean endOf(MeteorGameScene battle) {
        // The time left is read before the wait, so the elapsed check below measures from this
        // moment.
        long left = (Long) Host.get(battle, "endTimer");
        long shown = System.currentTimeMillis();
        assertTrue(finished(battle) && left > 0 && Host.screen() == battle, "no result showing");
        Host.waitFor("the map", () -> Host.screen() == NiMidlet.Game, 5000);
        // Allows 60 ms for polling and frame steps: with 2000 ms left, at least 1940 ms must pass
        // before the map comes back.
        assertTrue(System.currentTimeMillis() - shown >= left - 60, "the result went too soon");
        return (Boolean) Host.get(battle, "won");
    }

    @Test
    @Order(1)
    void destroySideClearingEveryColumnWinsAndUnlocksTheNextStage() throws Exception {
        MeteorGameScene battle = Host.enterBattle();
        lay(battle, 0, 2, 0);
        int[] counts = Host.get(battle, "laneCounts");
        long end = System.currentTimeMillis() + 30000;
        // counts is the live array, so each pass sees the hits so far and fires at the lowest lane
        // that still holds units.
        while (!finished(battle)) {
            assertTrue(System.currentTimeMillis() < end, "the columns were not cleared");
            for (int lane = 0; lane < counts.length; lane++) {
                if (counts[lane] > 0) {
                    Host.fireAt(battle, lane, "launchCooldown");
                    // Also stops on finished, because the last hit may end the battle before its
                    // note is seen to land.
                    Host.waitFor("the note", () -> !notesInFlight(battle) || finished(battle), 3000);
                    break;
                }
            }
        }
        assertTrue(endOf(battle));
        // Clearing stage 0 raises the furthest stage to 1, and the record saves {destroy side, 1,
        // sound off}.
        assertEquals(1, NiMidlet.Game.highestCity);
        assertArrayEquals(new int[] {CityMapScreen.SIDE_ELEMENT, 1, 0}, Host.saved());
    }

    @Test
    @Order(2)
    void destroySideColumnOfFifteenLoses() throws Exception {
        MeteorGameScene battle = Host.enterBattle();
        // Lane 0 at 15 loses with no key pressed; the other lanes hold 1 each, so no lane is
        // empty.
        lay(battle, 0, 15, 1);
        Host.waitFor("the result", () -> finished(battle), 2000);
        assertFalse(endOf(battle));
        // A loss leaves the furthest stage and the record as the first test saved them.
        assertEquals(1, NiMidlet.Game.highestCity);
        assertArrayEquals(new int[] {CityMapScreen.SIDE_ELEMENT, 1, 0}, Host.saved());
    }

    @Test
    @Order(3)
    void buildSideFiringAddsUnitsRefusedOnFullColumnEveryColumnFullWins() throws Exception {
        // '*' in the side choice starts a new game on the build side.
        Host.newGame(Host.STAR);
        MeteorGameScene battle = Host.enterBattle();
        // Lane 0 holds 14 and every other lane is full at 15, so one unit in lane 0 fills the
        // board.
        lay(battle, 0, 14, 15);
        int[] counts = Host.get(battle, "laneCounts");
        Host.fireAt(battle, 1, "buildCooldown");
        Host.settle();
        assertEquals(15, counts[1]);
        // The refused fire starts no cooldown, so buildCooldown is still at or below zero.
        assertTrue((Long) Host.get(battle, "buildCooldown") <= 0, "a full column took a unit");

        long end = System.currentTimeMillis() + 30000;
        while (!finished(battle)) {
            assertTrue(System.currentTimeMillis() < end, "the columns were not filled");
            for (int lane = 0; lane < counts.length; lane++) {
                // Only lane 0 is below 15 here, so the loop fires at lane 0 until it is full.
                if (counts[lane] < 15) {
                    Host.fireAt(battle, lane, "buildCooldown");
                    Host.settle();
                    break;
                }
            }
        }
        assertTrue(endOf(battle));
        // The build-side win saves {build side, 1, sound off}.
        assertArrayEquals(new int[] {CityMapScreen.SIDE_CITY, 1, 0}, Host.saved());
    }

    @Test
    @Order(4)
    void buildSideEveryColumnEmptyLoses() {
        MeteorGameScene battle = Host.enterBattle();
        // On the build side only lane 4 holds a unit; with no key pressed, the opponent's hits
        // take it and the battle is lost.
        lay(battle, 4, 1, 0);
        Host.waitFor("the last unit to fall", () -> finished(battle), 10000);
        assertFalse(endOf(battle));
        // The loss keeps the furthest stage at 1.
        assertEquals(1, NiMidlet.Game.highestCity);
    }

    @Test
    @Order(5)
    void pauseAppStopsTheGameLoopStartAppResumesIt() throws Exception {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(NiMidlet.Instance);
        midlet.pauseApp();
        // An unchanged GameCanvas.now across a 50 ms sleep means no frame ran in that time.
        Host.waitFor("the loop to stop", () -> {
            long now = GameCanvas.now;
            Thread.yield();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return GameCanvas.now == now;
        }, 3000);
        long frozen = GameCanvas.now;
        Thread.sleep(300);
        // Proves the loop stays stopped for another 300 ms, not just between two frames.
        assertEquals(frozen, GameCanvas.now);

        midlet.startApp();
        // startApp must get frames running again within 2 s.
        Host.waitFor("the loop to run", () -> GameCanvas.now != frozen, 2000);
    }
}
