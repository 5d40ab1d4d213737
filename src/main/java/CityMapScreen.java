/*
 * Runs the campaign map, where the player moves a cursor among the unlocked stages and FIRE starts
 * a battle for the chosen stage behind a loading screen. selectedCity indexes three parallel
 * tables of 15 stages each: cityLayouts, cityTitles and the x,y pairs in cityPositions.
 * highestCity is the furthest unlocked stage and bounds cursor movement. startCampaign resets
 * progress, and onBattleFinished unlocks the next stage after a win on the furthest one. Both
 * write playerSide, highestCity and the sound flag to record 1 of the CITY record store, which
 * loadProgress reads back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class CityMapScreen extends GameScreen {
    /**
     * One controller is reused for every battle; update sets it as the loading screen's
     * returnScene before calling begin.
     */
    private MeteorGameScene battleController = new MeteorGameScene(this);
    private Sprite cursor;

    /**
     * Static initializers run in textual order, so SIDE_CITY is 0 and SIDE_ELEMENT is 1; the
     * BUILD_ (0 to 5) and GARRISON_ (0 to 2) groups below count the same way.
     */
    private static int counter = 0;
    /**
     * Passed to startCampaign and stored as playerSide; the story screen maps its two choices to
     * these.
     */
    public static final int SIDE_CITY = counter++;
    public static final int SIDE_ELEMENT = counter++;

    public int playerSide;
    /**
     * Sum of points from battles won since startCampaign; saveProgress does not write it, so
     * loadProgress cannot restore it.
     */
    private int battleScore;
    private static int buildCounter = 0;
    public static final int BUILD_WALL = buildCounter++;
    public static final int BUILD_TOWER = buildCounter++;
    public static final int BUILD_GATE = buildCounter++;
    public static final int BUILD_KEEP = buildCounter++;
    public static final int BUILD_MOAT = buildCounter++;
    public static final int BUILD_FLAG = buildCounter++;

    private static int spareCounter = 0;

    static {
        spareCounter++;
        spareCounter++;
        spareCounter++;
    }

    private static int garrisonCounter = 0;
    public static final int GARRISON_LIGHT = garrisonCounter++;
    public static final int GARRISON_MEDIUM = garrisonCounter++;
    public static final int GARRISON_HEAVY = garrisonCounter++;
    public static final int GARRISON_COUNT = garrisonCounter;

    /** Definitions of city buildings and garrison size for each stage. */
    private static final int[][][] cityLayouts = {
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE},
            {GARRISON_LIGHT}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE},
            {GARRISON_MEDIUM}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE},
            {GARRISON_HEAVY}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT},
            {GARRISON_LIGHT}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT},
            {GARRISON_MEDIUM}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT},
            {GARRISON_HEAVY}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT, BUILD_FLAG},
            {GARRISON_LIGHT}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT, BUILD_FLAG},
            {GARRISON_MEDIUM}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_MOAT, BUILD_FLAG},
            {GARRISON_HEAVY}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG},
            {GARRISON_LIGHT}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG},
            {GARRISON_MEDIUM}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG},
            {GARRISON_HEAVY}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG, BUILD_MOAT},
            {GARRISON_LIGHT}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG, BUILD_MOAT},
            {GARRISON_MEDIUM}},
        {{BUILD_WALL, BUILD_TOWER, BUILD_GATE, BUILD_KEEP, BUILD_FLAG, BUILD_MOAT},
            {GARRISON_HEAVY}}
    };

    /**
     * Holds flat x,y pairs, so stage i sits at (cityPositions[2i], cityPositions[2i+1]); for
     * example, stage 1 is at (198,69).
     */
    private static final int[] cityPositions = {
        21,79, 198,69, 199,122, 165,64, 184,64, 62,185,
        146,89, 162,102, 54,64, 150,61, 162,45, 7,136,
        27,94, 154,77, 101,107};

    private String[] cityTitles = {
        "трущебы 1970", "замок вассала xi в.",
        "штормовое предупреждение", "берлин 1980",
        "замок графа xii в.", "буря", "мадрид 1990",
        "замок барона xiii в", "торнадо",
        "лондон  2000", "замок маркиза xiv в.", "канун апокалипсиса",
        "нью-йорк 2008", "замок короля xv в.",
        "апокалипсис"
    };

    public int selectedCity;
    /**
     * The furthest unlocked stage; onBattleFinished keeps it at most cityLayouts.length - 1, which
     * is 14.
     */
    public int highestCity;

    /** Prepares the city map and battle controller. */
    public CityMapScreen(GameScreen parent) {
        super(parent);
        initCursor();
    }

    /** Sets the soft keys, stops the music and places the cursor on the selected city. */
    public final void onEnter() {
        GameCanvas.setLabels(GameCanvas.emptyLabel, "меню");
        GameCanvas.keyEventsEnabled = false;
        Sound.stopAll();
        // A zero duration snaps the cursor straight onto the selected stage instead of gliding
        // there.
        animateCursor(0L);
    }

    public final void render(Graphics g) {
        g.drawImage(ImageRes.mainImages[ImageRes.mapBackground], 0, 0, Graphics.LEFT | Graphics.TOP);
        cursor.draw(g);
        BitmapFont.drawText(NiMidlet.FONT_BLUE, "эпизод: " + (selectedCity + 1), 115, 20, Graphics.LEFT | Graphics.BOTTOM, g);
    }

    public final void update() {
        // Opens the menu with its continue entry and this screen as returnScreen; keys are cleared
        // and the frame ends, so the press is not also read as map input.
        if (GameCanvas.isKeyDown(GameCanvas.softKey2) || GameCanvas.isKeyDown(GameCanvas.KEY_POUND)) {
            NiMidlet.Menu.returnScreen = this;
            NiMidlet.Menu.setState(MainMenuScreen.STATE_MENU_WITH_CONTINUE);
            NiMidlet.Menu.show();
            GameCanvas.clearKeys();
            return;
        }

        if (GameCanvas.isKeyDown(GameCanvas.LEFT)) {
            // Pressing left at stage 0 wraps to highestCity and pressing right past it wraps to 0,
            // so only unlocked stages are reachable. For example, with highestCity 4, left from 0
            // gives 4.
            --selectedCity;
            if (selectedCity < 0) {
                selectedCity = highestCity;
            }

            animateCursor(500L);
        } else if (GameCanvas.isKeyDown(GameCanvas.RIGHT)) {
            ++selectedCity;
            if (selectedCity > highestCity) {
                selectedCity = 0;
            }

            animateCursor(500L);
        }

        // A battle starts only after the cursor has settled; during a 500 ms glide, FIRE is
        // ignored.
        if (!cursor.moving && GameCanvas.isKeyDown(GameCanvas.FIRE)) {
            NiMidlet.Load.returnScene = battleController;
            // The loading screen shows the one-based episode number and the stage title.
            NiMidlet.Load.score = selectedCity + 1;
            NiMidlet.Load.label = cityTitles[selectedCity];
            NiMidlet.Load.setSelected(false);
            NiMidlet.Load.show();
            // Draws the loading screen once before the blocking image load, so it stays visible
            // during the load.
            GameCanvas.instance.renderFrame(true);
            // Element [1][0] of a layout is the stage's garrison constant, used here to pick the
            // building images. begin then receives the whole layout: the building list in [0] and
            // the garrison in [1].
            ImageRes.loadBuildingImages(cityLayouts[selectedCity][1][0]);
            NiMidlet.Load.setSelected(true);
            battleController.begin(playerSide, cityLayouts[selectedCity]);
            GameCanvas.clearKeys();
        }

        cursor.update();
    }

    /**
     * If the CITY store does not exist, openRecordStore with false throws
     * RecordStoreNotFoundException; the catch prints it and leaves the fields unchanged.
     */
    public final void loadProgress() {
        try {
            RecordStore cityStore;
            if ((cityStore = RecordStore.openRecordStore("CITY", false)) == null) {
                return;
            }

            // An empty store returns from inside the try, so selectedCity is not set either.
            if (cityStore.getNumRecords() == 0) {
                return;
            }

            // Record 1 holds playerSide, highestCity and the music flag, in the order
            // saveProgress writes them.
            ByteArrayInputStream byteStream = new ByteArrayInputStream(cityStore.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            playerSide = dataStream.readInt();
            highestCity = dataStream.readInt();
            Sound.enabled = dataStream.readBoolean();
            dataStream.close();
            byteStream.close();
            cityStore.closeRecordStore();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Runs after a successful read or a caught failure, placing the cursor on the furthest
        // unlocked stage.
        selectedCity = highestCity;
    }

    /**
     * Writes 9 bytes: two ints and a boolean, in the order that loadProgress reads them.
     */
    public final void saveProgress() {
        try {
            RecordStore cityStore = RecordStore.openRecordStore("CITY", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(playerSide);
            dataStream.writeInt(highestCity);
            dataStream.writeBoolean(Sound.enabled);
            dataStream.flush();
            byte[] data = byteStream.toByteArray();
            // In a record store the first added record gets ID 1, so later saves overwrite that
            // single record.
            if (cityStore.getNumRecords() == 0) {
                cityStore.addRecord(data, 0, data.length);
            } else {
                cityStore.setRecord(1, data, 0, data.length);
            }

            dataStream.close();
            byteStream.close();
            cityStore.closeRecordStore();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Saves immediately, so a restart before any win reloads stage 0 on the new side.
     */
    public final void startCampaign(int side) {
        playerSide = side;
        battleScore = 0;
        selectedCity = 0;
        highestCity = 0;
        animateCursor(0L);
        saveProgress();
    }

    /**
     * A win always adds points but unlocks only when the won stage is the furthest one and another
     * stage exists. For example, with highestCity 3 and selectedCity 3, a win makes highestCity 4,
     * glides the cursor there in 500 ms and saves; winning stage 1 again only adds points.
     */
    public final void onBattleFinished(boolean success, int points) {
        if (success) {
            battleScore += points;
            if (selectedCity == highestCity && highestCity < cityLayouts.length - 1) {
                ++highestCity;
                selectedCity = highestCity;
                animateCursor(500L);
                saveProgress();
            }
        }

        System.out.println("Battle done");
    }

    private void animateCursor(long duration) {
        cursor.moveTo(cityPositions[selectedCity * 2], cityPositions[selectedCity * 2 + 1], duration);
    }

    /**
     * Reads ImageRes.mainImages, so those images must be loaded before this screen is constructed;
     * the centred anchor puts the cursor's middle on the stage point.
     */
    private void initCursor() {
        cursor = new Sprite(ImageRes.mainImages[ImageRes.mapCursor]);
        cursor.anchor = Graphics.HCENTER | Graphics.VCENTER;
    }
}
