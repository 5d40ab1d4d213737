/*
 * Checks the rules the game rests on, inside a host that starts on the destroy side at stage 0 and
 * is then paused with no current screen. The battle tests build their own scene and drive it by
 * hand: frames runs update with 50 ms of game time each, and fire presses keys straight on the
 * canvas. Other tests call image loading, image reading, painting, bitmap font drawing and
 * ChoiceList directly and read back pixels or fields. Because the game loop is paused, only these
 * calls move the scenes, and the results do not depend on timing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The rules the jobs rest on, in a running host whose game loop is paused: the scenes here are
 * driven frame by frame, 50 ms a frame.
 */
class RulesTest {
    private static final int WALL = CityMapScreen.BUILD_WALL, KEEP = CityMapScreen.BUILD_KEEP;
    private static final int FLAG = CityMapScreen.BUILD_FLAG, MOAT = CityMapScreen.BUILD_MOAT;

    @BeforeAll
    static void start() throws Exception {
        Host.start(new int[] {CityMapScreen.SIDE_ELEMENT, 0, 0});
        // With the loop paused, update runs only when a test calls it.
        MIDletBridge.getMIDletAccess(NiMidlet.Instance).pauseApp();
        // No current screen, so nothing but the test drives or paints a scene.
        GameCanvas.setScreen(null);
    }

    /** A battle whose first lanes hold the kinds and counts given, the rest empty walls; the opponent holds off. */
    private static MeteorGameScene battle(int mode, int[] kinds, int[] counts) {
        MeteorGameScene battle = new MeteorGameScene(NiMidlet.Game);
        battle.begin(mode, new int[][] {{WALL}, {CityMapScreen.GARRISON_LIGHT}});
        // A million-ms cooldown keeps the opponent from acting: on the destroy side the player
        // launches and the opponent builds, and on the build side the reverse.
        Host.set(battle, mode == CityMapScreen.SIDE_ELEMENT ? "buildCooldown" : "launchCooldown", 1000000L);
        int[] laneKinds = Host.get(battle, "laneKinds");
        int[] laneCounts = Host.get(battle, "laneCounts");
        int[] laneSteps = Host.get(battle, "laneSteps");
        for (int i = 0; i < laneCounts.length; i++) {
            laneKinds[i] = i < kinds.length ? kinds[i] : WALL;
            laneCounts[i] = i < counts.length ? counts[i] : 0;
            // Keeps take two steps per unit; test one shows a keep's first hit takes nothing and
            // its second takes a unit.
            laneSteps[i] = laneKinds[i] == KEEP ? 2 : 1;
        }
        return battle;
    }

    private static void frames(MeteorGameScene battle, int count) {
        for (int i = 0; i < count; i++) {
            // Set before each update, so every frame advances game time by 50 ms.
            GameCanvas.deltaTime = 50;
            battle.update();
        }
    }

    /** Moves the cursor right to `lane`, fires once and runs 2 s, long enough for a note to land. */
    private static int[] fire(MeteorGameScene battle, int lane) {
        while ((Integer) Host.get(battle, "cursorLane") < lane) {
            // Key 5 moves the cursor one lane right; one frame lets the scene read the key.
            GameCanvas.instance.keyPressed(Host.KEY_5);
            frames(battle, 1);
        }
        GameCanvas.instance.keyPressed(Host.FIRE);
        // 40 frames of 50 ms each give the note 2 s to land before the live counts are returned.
        frames(battle, 40);
        return Host.get(battle, "laneCounts");
    }

    @Test
    void hitsTakeUnitsByKind() {
        // Starting counts: keep 3, flag 4, wall 2, moat 2.
        MeteorGameScene battle = battle(CityMapScreen.SIDE_ELEMENT, new int[] {KEEP, FLAG, WALL, MOAT}, new int[] {3, 4, 2, 2});
        assertEquals(3, fire(battle, 0)[0], "a keep's first hit takes no unit");
        assertEquals(2, fire(battle, 0)[0], "its second does");
        assertEquals(2, fire(battle, 1)[1], "a flag goes in pairs");
        // The wall in lane 2 drops from 2 to 1, which leaves the moat in lane 3 at 2 beside
        // neighbours of 1 and 0.
        int[] counts = fire(battle, 2);
        assertEquals(1, counts[2]);
        assertEquals(1, counts[3], "a moat drops once no neighbour is as high");
    }

    @Test
    void moatGrowsOnlyBesideATallerColumn() {
        // On the build side, a moat of 1 stands beside a wall of 3.
        MeteorGameScene battle = battle(CityMapScreen.SIDE_CITY, new int[] {WALL, MOAT}, new int[] {3, 1});
        assertEquals(2, fire(battle, 1)[1]);
        assertEquals(3, fire(battle, 1)[1]);
        // At 3 the moat is no longer below the wall, so the third build leaves it at 3.
        assertEquals(3, fire(battle, 1)[1]);
    }

    @Test
    void spawnPeriodFollowsTheHitsAndTheStageTier() {
        int[][] cases = { // mode, stage, hits in the last three windows, period
            {CityMapScreen.SIDE_ELEMENT, 0, 4, 4, 4, 1500},
            {CityMapScreen.SIDE_ELEMENT, 5, 4, 4, 4, 1000},
            {CityMapScreen.SIDE_ELEMENT, 10, 4, 4, 4, 750},
            {CityMapScreen.SIDE_CITY, 0, 4, 4, 4, 3000},
            {CityMapScreen.SIDE_CITY, 5, 4, 4, 4, 1500},
            {CityMapScreen.SIDE_CITY, 10, 4, 4, 4, 1000},
            {CityMapScreen.SIDE_ELEMENT, 10, 2, 2, 1, 1500},
            {CityMapScreen.SIDE_ELEMENT, 10, 1, 1, 2, 3000}};
        for (int[] c : cases) {
            MeteorGameScene battle = battle(c[0], new int[] {WALL}, new int[] {5});
            // The three hit counts are copied into the scene's own history array.
            System.arraycopy(c, 2, Host.get(battle, "hitHistory"), 0, 3);
            // The stage tier is read from the map's selectedCity.
            NiMidlet.Game.selectedCity = c[1];
            // A single frame is enough to recompute spawnPeriod.
            frames(battle, 1);
            assertEquals(c[5], (long) (Long) Host.get(battle, "spawnPeriod"), Arrays.toString(c));
        }
        // Resets the shared map's stage so later tests start at stage 0.
        NiMidlet.Game.selectedCity = 0;
    }

    @Test
    void loadImageResKeepsLoadedImportantDecodesMissingImportantDropsTheRest() {
        Image kept = Image.createImage(1, 1);
        Image[] images = {kept, null, Image.createImage(1, 1), null};
        // Slot 0 is loaded and important, slot 1 important but missing, slot 2 loaded but not
        // important, and slot 3 neither.
        NiMidlet.loadImageRes(images, new boolean[] {true, true, false, false}, "/240/main.gfx");
        assertSame(kept, images[0]);
        // The decoded slot 1 has the same size as the main set's gauge segment image.
        assertEquals(ImageRes.mainImages[ImageRes.gaugeSegment].getWidth(), images[1].getWidth());
        assertEquals(ImageRes.mainImages[ImageRes.gaugeSegment].getHeight(), images[1].getHeight());
        assertNull(images[2]);
        assertNull(images[3]);
        assertEquals(ImageRes.imageSlotCount, NiMidlet.Load.maxValue);
        // The gauge's maximum is the full image slot count, and its progress moved once for each
        // slot given.
        assertEquals(images.length, NiMidlet.Load.progress);
    }

    @Test
    void readImageFillsItsBufferFromAStreamThatHandsOnFewerBytesARead() throws Exception {
        byte[] png = NiMidlet.class.getResourceAsStream("/240/font.png").readAllBytes();
        // at most 16 bytes a read, as a stream from a packed suite may hand on
        ByteArrayInputStream trickle = new ByteArrayInputStream(png) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Hands on at most 16 bytes a read, so readImage only succeeds if it keeps reading
                // until its buffer is full.
                return super.read(b, off, Math.min(len, 16));
            }
        };
        // readImage is private, so it is called through reflection with the byte count to read.
        Method readImage = NiMidlet.class.getDeclaredMethod("readImage", DataInputStream.class, int.class);
        readImage.setAccessible(true);
        Image image = (Image) readImage.invoke(null, new DataInputStream(trickle), png.length);
        assertEquals(Image.createImage("/240/font.png").getWidth(), image.getWidth());
    }

    /** What the canvas paints on a 360x400 screen, as {@code int} RGB rows. */
    private static int[] painted() {
        Image screen = Image.createImage(360, 400);
        // The whole canvas, labels included, is painted into a 360×400 image.
        GameCanvas.instance.paint(screen.getGraphics());
        int[] rgb = new int[360 * 400];
        screen.getRGB(rgb, 0, 360, 0, 0, 360, 400);
        return rgb;
    }

    @Test
    void withoutPlatformDoubleBufferingTheBackBufferAndTheLabelsShowCentred() {
        // what the constructor sets on a 360x400 screen of a device that does not double-buffer
        Host.set(GameCanvas.class, "width", 360);
        Host.set(GameCanvas.class, "height", 400);
        Host.set(GameCanvas.class, "offsetX", 60);
        Host.set(GameCanvas.class, "offsetY", 40);
        Host.set(GameCanvas.class, "backBuffer", Image.createImage(240, 320));
        try {
            // The map becomes the screen painted, with its soft key labels.
            NiMidlet.Game.show();
            int[] labelled = painted();
            // Clearing the labels and painting again leaves a frame to compare with the first.
            GameCanvas.setLabels(GameCanvas.emptyLabel, GameCanvas.emptyLabel);
            int[] bare = painted();
            // the map reaches the right edge of the game area at x 60 + 239, nothing lies past it
            assertNotEquals(0, labelled[200 * 360 + 299] & 0xFFFFFF);
            assertEquals(0, labelled[200 * 360 + 300] & 0xFFFFFF);
            assertFalse(Arrays.equals(labelled, bare), "the soft key label is covered");
        } finally {
            // Restores the plain 240×320 setup that the other tests share.
            GameCanvas.setScreen(null);
            Host.set(GameCanvas.class, "backBuffer", null);
            Host.set(GameCanvas.class, "offsetX", 0);
            Host.set(GameCanvas.class, "offsetY", 0);
            Host.set(GameCanvas.class, "width", 240);
            Host.set(GameCanvas.class, "height", 320);
        }
    }

    /** The box {left, top, right, bottom} of what `draw` paints on black. */
    private static int[] inked(Consumer<Graphics> draw) {
        Image image = Image.createImage(240, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 60);
        draw.accept(g);
        int[] rgb = new int[240 * 60];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 60);
        // The box starts inverted, so the first inked pixel sets all four sides; with no ink it
        // comes back as {240, 60, -1, -1}.
        int[] box = {240, 60, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha, so only colour counts as ink.
            if ((rgb[i] & 0xFFFFFF) != 0) {
                box[0] = Math.min(box[0], i % 240);
                box[1] = Math.min(box[1], i / 240);
                box[2] = Math.max(box[2], i % 240);
                box[3] = Math.max(box[3], i / 240);
            }
        }
        return box;
    }

    @Test
    void drawTextPlacesTheLineByItsAnchor() {
        // "12": glyphs 4 and 5 px wide, 1 px apart and after, 11 px in all; 9 px high, ascent 8
        int font = NiMidlet.FONT_BLUE;
        // HCENTER at x 120 puts the left edge at 120 − 11 / 2 = 115; the ink ends at 124 because
        // the trailing 1 px column is blank, and with BOTTOM at 50 the 9 inked rows span 42 to 50.
        assertArrayEquals(new int[] {115, 42, 124, 50},
                inked(g -> BitmapFont.drawText(font, "12", 120, 50, Graphics.HCENTER | Graphics.BOTTOM, g)));
        // RIGHT at x 120 puts the 11 px line at 109..119, with ink up to 118; TOP at y 10 gives
        // rows 10 to 18.
        assertArrayEquals(new int[] {109, 10, 118, 18},
                inked(g -> BitmapFont.drawText(font, "12", 120, 10, Graphics.RIGHT | Graphics.TOP, g)));
        // VCENTER at y 20 puts the 9 rows at 16 to 24.
        assertArrayEquals(new int[] {5, 16, 14, 24},
                inked(g -> BitmapFont.drawText(font, "12", 5, 20, Graphics.LEFT | Graphics.VCENTER, g)));
    }

    @Test
    void drawWrappedTextBreaksWhereTheNextWordWouldPassTheWidth() {
        // "11" is 10 px wide and a space 5, so "11 11" is 25
        assertEquals(3, lines(20));
        // At width 25, "11 11" fits exactly and the third word wraps: two lines.
        assertEquals(2, lines(25));
    }

    private static int lines(int maxWidth) {
        Image image = Image.createImage(60, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 60);
        BitmapFont.drawWrappedText(NiMidlet.FONT_BLUE, "11 11 11", 0, 0, 3, maxWidth, Graphics.LEFT | Graphics.TOP, g);
        int[] row = new int[60];
        int lines = 0;
        boolean inked = false;
        for (int y = 0; y < 60; y++) {
            image.getRGB(row, 0, 60, 0, y, 60, 1);
            boolean any = Arrays.stream(row).anyMatch(p -> (p & 0xFFFFFF) != 0);
            // Counts each row where ink begins after a blank row, so lines must be drawn with a
            // gap between them.
            lines += any && !inked ? 1 : 0;
            inked = any;
        }
        return lines;
    }

    @Test
    void choiceListAppendsFramesInCallOrderAndShowsEachAtAnyTime() {
        Image a = Image.createImage(1, 1);
        Image b = Image.createImage(1, 1);
        ChoiceList list = new ChoiceList(2);
        list.addFrame(1, a);
        // The index passed does not decide the order: a, added first, becomes frame 0.
        list.addFrame(0, b);
        assertEquals(2, list.count);
        assertSame(a, list.getFrame(0, 0));
        // Time 123456 still returns b, so the time argument does not pick another frame here.
        assertSame(b, list.getFrame(1, 123456));
    }
}
