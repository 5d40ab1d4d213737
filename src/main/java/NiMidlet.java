/*
 * Starts the game as a MIDlet and holds what the rest of the game shares: the screen singletons,
 * font ids, timing constants, a seeded random number generator and a loader for packed image
 * files. The constructor creates the canvas and the font table. On its first call startApp shows
 * the canvas and starts a thread running the canvas loop, which builds the screens; on later calls
 * it resumes that loop. pauseApp and destroyApp only set canvas flags, and destroyApp also drops
 * the shared references.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class NiMidlet extends MIDlet {
    private static long seed;                                       // текущий сид
    public static NiMidlet Instance = null;                         // мидлет

    private Thread gameThread = null;                               // игровой поток

    public static SplashScreen Splash;
    public static MainMenuScreen Menu;
    public static CityMapScreen Game;
    public static ResultScene Load;

    public static final String PATH_IMAGE = "/240";                 // где храняться картинки
    public static final String PATH_MIDI = "/midi";                 // где храняться миди

    ////////////////////////////////////////////////////////////////
    // шрифты
    private static int fontCounter = 0;
    /**
     * Static initializers run in order, so FONT_BLUE is 0 and FONT_COUNT is 1. A new font id must
     * go between these two lines to be counted.
     */
    public static final int FONT_BLUE = fontCounter++;
    public static final int FONT_COUNT = fontCounter;

    /**
     * задержка окончания уровня
     */
    public static final long LEVEL_END_WAIT_TIME = 2 * 1000;
    
    /**
     * количество всплывающей текста
     */
    public static final int FLYING_TEXT_COUNT = 5;
    public static final int STAR_COUNT = 10;
    public static final int STAR_BIG_COUNT = 3;

    ////////////////////////////////////////////////////////////////

    public NiMidlet() {
        Instance = this;

        setSeed(System.currentTimeMillis());

        new GameCanvas();

        new BitmapFont(FONT_COUNT);
    }

    public void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception ex) {
            System.out.println("exit() Error");
            ex.printStackTrace();
        }
    }

    /**
     * задает сид
     * @param seed сид
     */
    public static void setSeed(long seed) {
        // The seed is mixed with a fixed constant and kept to 48 bits, the width next works in.
        NiMidlet.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    }

    /**
     * получает случайное число
     * @param bits бит
     * @return рандомное число
     */
    private static int next(int bits) {
        // This is one step of a 48-bit linear congruential generator, returning the top bits of
        // the state; next(31), for example, gives a value from 0 to 2^31 - 1.
        seed = (seed * 0x5DEECE66DL + 0xB) & ((1L << 48) - 1);
        return (int) (seed >>> (48 - bits));
    }

    /**
     * получает случайное целое
     * @return рандомное число
     */
    public static int getRandomInt() {
        return next(32);
    }

    /**
     * получает случайное целое в случайном диапазоне
     * @param n рандом
     * @return рандомное число
     */
    public static int getRandomInt(int n) {

        // For a power of two the high bits are scaled down directly: with n = 8, next(31) * 8 >>
        // 31 gives 0 to 7.
        if ((n & -n) == n) { // i.e., n is a power of 2
            return (int) ((n * (long) next(31)) >> 31);
        }

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    public void startApp() {
        if (GameCanvas.instance != null) {
            // The thread is created only once; later startApp calls, after pauseApp, just clear
            // the pause flag.
            if (gameThread == null) {
                gameThread = new Thread(GameCanvas.instance);
                Display.getDisplay(this).setCurrent(GameCanvas.instance);
                gameThread.start();
            } else {
                GameCanvas.resume();
            }
        }
    }

    public void pauseApp() {
        if (GameCanvas.instance != null) {
            GameCanvas.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (GameCanvas.instance != null) {
            GameCanvas.requestExit();
        }
        GameCanvas.instance = null;
        gameThread = null;
        Instance = null;
        System.gc();
    }

    /**
     * грузит ресурсы с картинками
     * @param images загружаемые ресурсы
     * @param resIsImportant какие ресурсы важные
     * @param file путь к файлу
     */
    public static void loadImageRes(Image[] images, boolean[] resIsImportant, String file) {
        // The file starts with a count, then that many byte sizes, then the images back to back in
        // the same order.
        DataInputStream dis = new DataInputStream(Instance.getClass().getResourceAsStream(file));
        try {
            final int resQty = dis.readInt();
            final int[] resSizes = new int[resQty];
            for (int i = 0; i < resQty; i++) {
                resSizes[i] = dis.readInt();
            }
            // Unneeded images are released and collected before any decoding, so their memory is
            // free for the new ones.
            if (resIsImportant != null) {
                for (int i = 0; i < resQty && i < images.length; i++) {
                    if (!resIsImportant[i] && images[i] != null) {
                        images[i] = null;
                    }
                }
            }
            System.gc();
            if (Load != null) {
                Load.maxValue = resQty;
                Load.progress = 0;
            }
            for (int i = 0; i < resQty && i < images.length; i++) {
                if (resIsImportant != null) {
                    // Important images already loaded are kept and their bytes skipped; only
                    // missing ones are decoded.
                    if (resIsImportant[i]) {
                        if (images[i] != null) {
                            dis.skipBytes(resSizes[i]);
                        } else {
                            images[i] = readImage(dis, resSizes[i]);
                        }
                    } else {
                        dis.skipBytes(resSizes[i]);
                        images[i] = null;
                    }
                } else {
                    images[i] = readImage(dis, resSizes[i]);
                }
                // Each entry advances the loading screen and waits until it is painted, so
                // progress shows while the game thread is busy loading.
                if (Load != null) {
                    Load.progress++;
                    GameCanvas.instance.renderFrame(true);
                    Thread.yield();
                }
            }
            dis.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * читает из файла
     * @param dis что читаем
     * @param resSize размер результата
     * @return итоговая картинка
     */
    private static Image readImage(DataInputStream dis, int resSize) {
        final byte[] imgBuff = new byte[resSize];
        Image img = null;
        try {
            dis.readFully(imgBuff);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Entries of 10 bytes or fewer decode to no image and leave their slot null.
        if (imgBuff.length > 10) {
            img = Image.createImage(imgBuff, 0, imgBuff.length);
        }
        return img;
    }
}
