/*
 * Base for every game scene. The canvas calls update and render on whichever scene is current, and
 * calls onEnter and onExit when it switches. goBack returns to the parent given at construction;
 * with a null parent it leaves no current screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen implements CommandListener {

    // предыдущий слой
    private GameScreen parent = null;

    public GameScreen(GameScreen parent) {
        this.parent = parent;
    }

    /**
     * Задает текущий
     */
    public final void show() {
        GameCanvas.setScreen(this);
    }

    /**
     * Задает предыдущий
     */
    public final void goBack() {
        GameCanvas.setScreen(parent);
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public void commandAction(Command c, Displayable d) {
    }
}
