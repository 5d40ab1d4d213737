import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {
    /**
     * Frames are shown in this order, each for frameDuration.
     */
    private String[] frameImagePaths = {"/240/sp_ms.png", "/240/sp_a.png"};
    private int frameIndex;
    private Image frameImage;
    private long elapsedTime;
    /**
     * Set by the caller; left at zero every frame advances on the first update.
     */
    public long frameDuration;

    /** Initializes the splash screen. */
    public SplashScreen(GameScreen parent) {
        super(parent);
    }

    /** Resets state when the splash becomes visible. */
    public final void onEnter() {
        frameIndex = 0;
        elapsedTime = 0L;
    }

    /** Releases loaded image and requests garbage collection. */
    public final void onExit() {
        frameImage = null;
        System.gc();
    }

    /** Advances through splash frames and finishes after the last one. */
    public final void update() {
        elapsedTime += GameCanvas.deltaTime;
        // When the last frame is passed goBack() is called; frameIndex is then past the array, so
        // a later render would fail the image load, which is caught.
        if (elapsedTime >= frameDuration) {
            frameIndex++;
            if (frameIndex >= frameImagePaths.length) {
                goBack();
            }

            elapsedTime = 0L;
            // Dropping the image makes render load the next frame lazily, keeping only one splash
            // image in memory.
            frameImage = null;
        }

        // Input is swallowed so key presses made during the splash don't reach the next screen.
        GameCanvas.clearKeys();
    }

    /** Draws the current splash image. */
    public final void render(Graphics g) {
        try {
            if (frameImage == null) {
                frameImage = Image.createImage(frameImagePaths[frameIndex]);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (frameImage != null) {
            g.drawImage(frameImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
