import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the real NiMidlet in MicroEmulator's headless host (record store in memory, MIDlet classes
 * from this class path), presses keys on its canvas and reads what the screens keep.
 */
final class Host {
    /**
     * Negative codes are the device's non-phone keys; tap reads them through getGameAction.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    /**
     * Phone keys use their character codes: '*' 42, '#' 35, '4' 52, '5' 53.
     */
    static final int STAR = 42, POUND = 35, KEY_4 = 52, KEY_5 = 53;

    /** How long the splash screen stayed current at start. */
    static long splashMillis;

    /**
     * Does what Headless.main does, with one step between setting up the host and starting the
     * MIDlet: a non-null progress {side, furthest stage, sound 0/1} is saved first as the game's
     * record.
     */
    static void start(int[] progress) throws Exception {
        Headless headless = new Headless();
        Common host = get(headless, "emulator");
        host.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", "NiMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The record is written before initMIDlet, so the game finds it on its first read.
        if (progress != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(progress[0]);
            out.writeInt(progress[1]);
            out.writeBoolean(progress[2] != 0);
            // The store is new, so this record gets id 1, the id saved() reads.
            RecordStore store = host.getRecordStoreManager().openRecordStore("CITY", true);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        }
        host.initMIDlet(true);
        // Splash is null until the MIDlet sets it, so the wait checks for null before comparing
        // screens.
        waitFor("the splash", () -> NiMidlet.Splash != null && screen() == NiMidlet.Splash, 20000);
        long shown = System.currentTimeMillis();
        waitFor("the menu", () -> screen() == NiMidlet.Menu, 20000);
        // Timed from the first poll that saw the splash, so the value is a little below the true
        // time.
        splashMillis = System.currentTimeMillis() - shown;
    }

    /** The saved record as {side, furthest stage, sound 0/1}. */
    static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("CITY", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Same layout that start writes: int side, int stage, boolean sound.
        int[] record = {in.readInt(), in.readInt(), in.readBoolean() ? 1 : 0};
        store.closeRecordStore();
        return record;
    }

    static GameScreen screen() {
        return get(GameCanvas.class, "currentScreen");
    }

    static int menuState() {
        return (Integer) get(NiMidlet.Menu, "currentState");
    }

    static MeteorGameScene battle() {
        return get(NiMidlet.Game, "battleController");
    }

    /**
     * The condition is checked before the deadline, so a condition that already holds returns at
     * once. Polls every 2 ms.
     */
    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game thread is back at the top of its loop, past the frame under way. */
    static void settle() {
        // GameCanvas.now changes once a frame, so any change means a frame boundary has passed.
        long now = GameCanvas.now;
        waitFor("the game loop", () -> GameCanvas.now != now, 2000);
    }

    static void press(int key) {
        // Settling first puts presses made one after another into different frames.
        settle();
        GameCanvas.instance.keyPressed(key);
    }

    static void release(int key) {
        // After the game has exited there is no canvas, and the release is skipped.
        if (GameCanvas.instance != null) {
            GameCanvas.instance.keyReleased(key);
        }
    }

    /** Presses a key, waits up to a second for the game to read it, then lets it go. */
    static void tap(int key) {
        // Phone keys keep their own code as the slot; other keys use their game action if it is
        // above 0, else their code plus 100 (SOFT_RIGHT -7 gives 93).
        boolean phoneKey = (key >= 48 && key <= 57) || key == STAR || key == POUND;
        int action = phoneKey ? 0 : GameCanvas.instance.getGameAction(key);
        int slot = action > 0 ? action : key < 0 ? key + 100 : key;
        boolean[] keys = get(GameCanvas.class, "keys");
        press(key);
        long end = System.currentTimeMillis() + 1000;
        // The slot goes false once the game has read the key; the wait gives up after a second.
        while (keys[slot] && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        release(key);
    }

    /** Drops the menu's target at the cursor and waits until the burst is over. */
    static void fireMenu(BooleanSupplier chosen) {
        Sprite target = get(NiMidlet.Menu, "targetSprite");
        // The burst counts as over when the target is hidden and no projectile is left, or as soon
        // as `chosen` holds.
        BooleanSupplier over = () -> chosen.getAsBoolean() || !target.visible && get(NiMidlet.Menu, "projectile") == null;
        tap(FIRE);
        // the target lands, hides and starts the burst in one frame: what is seen mid-frame is
        // checked again once that frame is done
        do {
            settle();
            waitFor("the burst", over, 3000);
            settle();
        } while (!over.getAsBoolean());
    }

    /** Moves the menu cursor by one short press (4 px) and waits until it rests. */
    static void nudge(int key) {
        Sprite cursor = get(NiMidlet.Menu, "cursor");
        press(key);
        waitFor("the cursor to move", () -> cursor.moving, 2000);
        release(key);
        waitFor("the cursor to rest", () -> !cursor.moving && (Integer) get(NiMidlet.Menu, "aimOffsetY") == 0, 2000);
    }

    /** Aims at menu ball row `row` and fires as that row's ball passes under the cursor, until `chosen`. */
    static void choose(int row, BooleanSupplier chosen) {
        Sprite cursor = get(NiMidlet.Menu, "cursor");
        // Aiming at a row means the cursor sits 9 px above the row's y.
        int y = ((int[]) get(NiMidlet.Menu, "ballRowYs"))[row] - 9;
        // A nudge moves 4 px, so being within 4 px is as close as the cursor can get.
        while (Math.abs(cursor.posY - y) > 4) {
            nudge(cursor.posY < y ? DOWN : UP);
        }
        // Up to five shots, since a shot can miss a ball that is moving.
        for (int i = 0; i < 5 && !chosen.getAsBoolean(); i++) {
            Sprite ball = ((Sprite[]) get(NiMidlet.Menu, "balls"))[row];
            // frame 1 (DIR_TO_RIGHT) crosses to the right, frame 0 to the left; fire while the
            // ball's centre is 10 to 30 px short of the cursor, so it is under it 250 ms later
            waitFor("ball " + row, () -> {
                // Example: cursor at 120 and ball at 70, moving right, gives 120 - 70 - 40 = 10,
                // so it fires.
                int lead = (cursor.posX - ball.posX - 40) * (ball.frame == 1 ? 1 : -1);
                return lead >= 10 && lead <= 30;
            }, 15000);
            fireMenu(chosen);
        }
        assertTrue(chosen.getAsBoolean(), "menu row " + row + " not chosen");
    }

    /** From the map or a battle: '#' opens the menu, its second row a new game, `sideKey` the side. */
    static void newGame(int sideKey) {
        tap(POUND);
        waitFor("the menu", () -> screen() == NiMidlet.Menu, 2000);
        choose(1, () -> menuState() == MainMenuScreen.STATE_STORY);
        tap(sideKey);
        waitFor("the map", () -> screen() == NiMidlet.Game, 2000);
    }

    /** From the map at rest: FIRE opens the loading screen, 5 starts the battle. */
    static MeteorGameScene enterBattle() {
        Sprite cursor = get(NiMidlet.Game, "cursor");
        waitFor("the map cursor", () -> screen() == NiMidlet.Game && !cursor.moving, 3000);
        tap(FIRE);
        waitFor("the loading screen", () -> screen() == NiMidlet.Load, 3000);
        tap(KEY_5);
        waitFor("the battle", () -> screen() == battle(), 3000);
        return battle();
    }

    /** Moves the battle cursor to `lane`, waits for the cooldown named and fires once. */
    static void fireAt(MeteorGameScene battle, int lane, String cooldown) {
        // KEY_5 moves the battle cursor one lane right and KEY_4 one lane left.
        while ((Integer) get(battle, "cursorLane") != lane) {
            tap((Integer) get(battle, "cursorLane") < lane ? KEY_5 : KEY_4);
        }
        waitFor(cooldown, () -> (Long) get(battle, cooldown) <= 0, 3000);
        tap(FIRE);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            return (T) field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
