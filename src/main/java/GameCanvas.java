/*
 * Runs the game's single canvas. A background thread loops in run, calling update and then paint
 * on whichever GameScreen setScreen made current. Key callbacks record presses in a shared boolean
 * array that screens poll through isKeyDown or consumeKey. All state is static, so the last
 * constructed canvas, stored in instance, owns it. Drawing is confined to a 240x320 area centred
 * on the display, going through a back buffer when the platform does not double-buffer. The
 * volatile flags let the MIDlet thread pause, resume or stop the loop, and frameDone lets a caller
 * block until a requested repaint has been painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static GameCanvas instance;

    private static volatile boolean paused = false;  // if set to true pause thread
    private static volatile boolean quitRequested = false;// if set to true quit thread
    /**
     * Cleared by renderFrame and set at the end of paint, so renderFrame(true) can spin until the
     * repaint it asked for has actually run.
     */
    private static volatile boolean frameDone = false;    // sync main and game threads

    /**
     * Indexed both by key code and by game action code; negative key codes are shifted up by the
     * array length, so -6 lands in slot 94.
     */
    private static boolean[] keys = new boolean[100];
    public static boolean consumeKeysDefault = true;
    public static boolean keyEventsEnabled = false;

    private static long lastSecond;
    private static int framesThisSecond = 0;
    /**
     * Minimum milliseconds per frame within each one-second window; 10 allows at most 100 frames a
     * second.
     */
    private static int frameInterval = 10;

    private static long lastFrameTime;
    public static long now = 0;
    public static long deltaTime = 0;

    private static int width, height;           // размеры экрана
    private static int offsetX, offsetY;        // смещение для центрирования области 240x320

    private static Image backBuffer = null;

    private static GameScreen currentScreen = null;

    /////////////////////////////////////////////////
    // labels
    public static final String emptyLabel = null;
    private static String leftLabel = emptyLabel;
    private static String rightLabel = emptyLabel;
    public static int softKey1, softKey2;

    public GameCanvas() {
        instance = this;

        setFullScreenMode(true);

        // на сколько больше экран чем игра, тобишь центрируем
        width = getWidth();
        height = getHeight();

        // For a 480-wide display offsetX is 240 - 120 = 120; at 240 or less the area starts at the
        // left edge and anything beyond it is clipped.
        offsetX = (width > 240) ? width / 2 - 120 : 0;
        offsetY = (height > 320) ? height / 2 - 160 : 0;

        // The back buffer is made only when the platform does not double-buffer; paint then
        // renders into it and copies it to the screen with one drawImage.
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(240, 320);
        }
    }

    /**
     * ставит паузу
     */
    public static void pause() {
        paused = true;
    }

    /**
     * снимает паузу
     */
    public static synchronized void resume() {
        paused = false;
    }

    /**
     * выходи!
     */
    public static synchronized void requestExit() {
        quitRequested = true;
    }

    /**
     * обрабатывается нажатие
     * @param kcode нажатая кнока
     */
    public final void keyPressed(int kcode) {
        int gcode = -1;
        
        try {
            // Digits, # and * skip the game-action lookup, so they set only their own key slot and
            // never also mark a direction or fire action.
            if ((kcode < KEY_NUM0 || KEY_NUM9 < kcode) && kcode != KEY_POUND && kcode != KEY_STAR) {
                gcode = getGameAction(kcode);
            }
        } catch (Exception e) {
            System.out.println("keyPressed() Error: " + getKeyName(kcode));
            e.printStackTrace();
        }

        // This is the same shift loadResources applies to the soft key codes, so softKey1 and
        // softKey2 index this array directly.
        if (kcode < 0) {
            kcode += keys.length;
        }
        if (kcode >= 0 && kcode < keys.length) {
            if (!keys[kcode]) {
                keys[kcode] = true;
            }
        }

        // The game action is stored as well, so screens can test either the raw key or the action
        // constant.
        if (gcode >= 0 && gcode < keys.length) {
            if (!keys[gcode]) {
                keys[gcode] = true;
            }
        }
    }

    /**
     * обрабатывается отпускание
     * @param kcode отпущенная кнока
     */
    public final void keyReleased(int kcode) {

        // While keyEventsEnabled is false, releases are ignored, so a press stays set until a
        // screen consumes it or clearKeys runs.
        if (!keyEventsEnabled) {
            return;
        }

        int gcode = -1;
        try {
            if ((kcode < KEY_NUM0 || KEY_NUM9 < kcode) && kcode != KEY_POUND && kcode != KEY_STAR) {
                gcode = getGameAction(kcode);
            }
        } catch (Exception e) {
            System.out.println("keyReleased() Error: " + getKeyName(kcode));
            e.printStackTrace();
        }

        if (kcode < 0) {
            kcode += keys.length;
        }
        if (kcode >= 0 && kcode < keys.length) {
            keys[kcode] = false;
        }

        if (gcode >= 0 && gcode < keys.length) {
            keys[gcode] = false;
        }
    }

    /**
     * ф-ция сброса нажатия клавиш
     */
    public static void clearKeys() {
        for (int k = 0; k < keys.length; k++) {
            keys[k] = false;
        }
    }

    /**
     * нажата ли клавиша
     * @param kcode нажатая кнока
     * @return да или нет
     */
    public static boolean isKeyDown(int kcode) {
        return consumeKey(kcode, consumeKeysDefault);
    }

    /**
     * ф-ция обрабатывающая нажатие и использование кнопки
     * @param kcode нажатая кнока
     * @param clearZeroValue сбрасывать ли состояние клавиши
     * @return факт
     */
    public static boolean consumeKey(int kcode, boolean clearZeroValue) {
        // Out-of-range codes, including unshifted negative ones, report false. With clearZeroValue
        // true each press is reported once, and later calls return false until another keyPressed.
        if (kcode >= 0 && kcode < keys.length) {
            boolean flag = keys[kcode];
            if (clearZeroValue) {
                keys[kcode] = false;
            }
            return flag;
        }

        return false;
    }

    /**
     * задает текущую сцену
     * @param scene текущая сцена
     */
    public static void setScreen(GameScreen scene) {
        // The old screen's onExit runs before the new one's onEnter. Passing null leaves no
        // screen, and run and paint then skip update and render.
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        currentScreen = scene;
        if (currentScreen != null) {
            currentScreen.onEnter();
            if (instance != null) {
                instance.setCommandListener(currentScreen);
            }
        }
    }

    /**
     * устанавливает информацию что внизу под меню
     * @param left слева
     * @param right справа
     */
    public static void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    public final void renderFrame(boolean sleepOnWait) {
        frameDone = false;
        // With sleepOnWait false this queues one repaint and returns. With true it keeps
        // requesting repaints and yielding until paint sets frameDone, which lets loading code
        // show progress between steps.
        do {
            repaint();
            if (sleepOnWait) {
                Thread.yield();
            }
        } while (sleepOnWait && !frameDone);
    }

    public final void paint(Graphics g) {

        // The screen and the soft key labels draw into bb, the back buffer when there is one.
        Graphics bb = backBuffer != null ? backBuffer.getGraphics() : g;

        final int w = width;
        final int h = height;

        /////////////////////////////////////////////////////////////////////////
        // fill bg
        g.setColor(0);
        // The whole display is cleared to black so the bands around the centred game area stay
        // blank.
        g.fillRect(0, 0, w, h);

        // игровая область 240x320 по центру экрана
        g.setClip(offsetX, offsetY, 240, 320);
        // After the clip and translate, a screen draws in game coordinates 0..239 by 0..319,
        // whether it draws to g or to the back buffer.
        g.translate(offsetX, offsetY);

        /////////////////////////////////////////////////////////////////////////////////////////
        // render the game
        try {
            if (currentScreen != null) {
                currentScreen.render(bb);
            }

            if (leftLabel != null) {
                BitmapFont.drawText(NiMidlet.FONT_BLUE, "* " + leftLabel, 5, 318, Graphics.BOTTOM | Graphics.LEFT, bb);
            }
            if (rightLabel != null) {
                BitmapFont.drawText(NiMidlet.FONT_BLUE, "# " + rightLabel, 235, 318, Graphics.BOTTOM | Graphics.RIGHT, bb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The translation is undone before the copy because the back buffer is drawn at the
        // explicit offset; the clip still bounds it to the game area.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (backBuffer != null) {
            g.drawImage(backBuffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        }

        frameDone = true;
    }

    public final void run() {
        // Resources load on the game thread before the loop starts, so Splash and the other
        // screens exist by the time Splash.show runs.
        loadResources();

        NiMidlet.Splash.show();

        // main loop until exit is requested
        while (!quitRequested) {
            // first check if paused
            if (paused) { // do nothing, just wait until resumed or quit
                Thread.yield(); // ...but still yield CPU
                continue;
            }

            // get current time in ms
            now = System.currentTimeMillis();
            // Elapsed time is capped at 50 ms, so a stall does not make movers and animations
            // jump. The same cap applies on the first frame, when lastFrameTime is still 0.
            deltaTime = (now - lastFrameTime) > 50 ? 50 : (now - lastFrameTime);
            
            if ((now - lastSecond) >= 1000) {
                framesThisSecond = 0;
                lastSecond = now;
            }
            Thread.yield();

            // Frames are limited per second rather than spaced evenly. For example, 300 ms into a
            // window up to 30 frames may have run, since 30 * 10 <= 300. Once that quota is used,
            // the loop passes without updating until more time has gone by.
            if (framesThisSecond * frameInterval <= now - lastSecond) {
                framesThisSecond++;

                // update the game
                if (currentScreen != null) {
                    currentScreen.update();
                }

                // render the game
                renderFrame(false);

                lastFrameTime = now;
            }

            // pause when the canvas is not shown
            if (!isShown()) {
                // Once paused, the loop restarts only through resume, which startApp calls.
                pause();
            }

        }
    }

    /**
     * грузит все ресурсы при запуске игры
     */
    private void loadResources() {
        try {
            ImageRes.loadMainImages();

            // The font is defined only once, so a later load keeps the existing definition.
            if (!BitmapFont.hasFont(NiMidlet.FONT_BLUE)) {
                final Image imgFont = Image.createImage("/240/font.png");

                final String fontTemplate = ""
                        + "0123456789" // цифры
                        + "абвгдеёжзийклмнопрстуфхцчшщъыьэюя" // кириллица (33)
                        + "#*,.'c"
                        + "-xiv";
                        
                // There is one width per template character, in the same order: 10 digits, 33
                // letters, 6 signs and 4 more, 53 in all. The two lengths must stay equal.
                final int[] fontWidths =
                {
                    // numbers
                    5, 4, 5, 5, 5, 4, 5, 5, 5, 5,
                    // cyrillic letters
                    6, 5, 6, 5, 6, 5, 5, 8, 4, 6,
                    6, 5, 5, 6, 5, 5, 5, 5, 5, 6,
                    5, 6, 6, 6, 5, 6, 7, 6, 7, 5,
                    5, 7, 5,
                    // signs
                    6, 8, 2, 2, 4, 7,
                    // "-xiv"
                    5, 8, 4, 10
                };

                BitmapFont.defineFont(NiMidlet.FONT_BLUE, fontTemplate.toCharArray(), fontWidths, imgFont);
                BitmapFont.setFontMetrics(NiMidlet.FONT_BLUE, 8, 5, 1);
            }

            // Menu is built first because Splash and Game take it as their parent, and Load takes
            // Game.
            NiMidlet.Menu = new MainMenuScreen(null);
            NiMidlet.Splash = new SplashScreen(NiMidlet.Menu);
            NiMidlet.Splash.frameDuration = NiMidlet.LEVEL_END_WAIT_TIME;

            NiMidlet.Game = new CityMapScreen(NiMidlet.Menu);
            NiMidlet.Game.loadProgress();
            // With no city reached yet, the menu offers no Continue; otherwise Continue returns to
            // the city map.
            if (NiMidlet.Game.highestCity == 0) {
                NiMidlet.Menu.setState(MainMenuScreen.STATE_MENU_NO_CONTINUE);
            } else {
                NiMidlet.Menu.setState(MainMenuScreen.STATE_MENU_WITH_CONTINUE);
                NiMidlet.Menu.returnScreen = NiMidlet.Game;
            }

            NiMidlet.Load = new ResultScene(NiMidlet.Game);

            // soft keys
            int i;
            // Every code from -100 to 99 is probed by name, and codes the platform rejects throw
            // and are skipped. Negative matches get 100 added, the same shift keyPressed applies,
            // so a SOFT1 at -6 is stored as 94.
            for (i = -100; i < 100; i++) {
                try {
                    if (getKeyName(i).toUpperCase().equals("SOFT1")) {
                        if (i < 0) {
                            softKey1 = i + 100;
                        } else {
                            softKey1 = i;
                        }
                    } else if (getKeyName(i).toUpperCase().equals("SOFT2")) {
                        if (i < 0) {
                            softKey2 = i + 100;
                        } else {
                            softKey2 = i;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }
}
