/*
 * A Mover that draws either a fixed image or a frame picked from a ChoiceList. update advances the
 * movement, then the frame clock, by GameCanvas.deltaTime. draw uses frame as the animation index
 * and frameTime as the time within that animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Mover {

    public int anchor = Graphics.LEFT | Graphics.TOP;
    /**
     * активен ли спрайт
     */
    public boolean visible = true;

    /**
     * настоящее изоброжение
     */
    private Image image;
    /**
     * анимация
     */
    private ChoiceList anim;
    public int frame;
    public long frameTime = 0;

    public Sprite(Image image) {
        this.image = image;
    }

    public Sprite(ChoiceList anim) {
        this.anim = anim;
        setFrame(0);
    }

    /**
     * Resetting frameTime restarts the chosen animation from its first frame.
     */
    public final void setFrame(int frameIndex) {
        frame = frameIndex;
        frameTime = 0;
    }

    public final void update() {

        super.update();

        frameTime += GameCanvas.deltaTime;
    }

    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        // A fixed image takes precedence, and an animation set with nothing added draws nothing.
        if (image != null) {
            g.drawImage(image, posX, posY, anchor);
        } else if (anim != null && anim.count > 0) {
            final Image frm = anim.getFrame(frame, frameTime);
            if (frm != null) {
                g.drawImage(frm, posX, posY, anchor);
            }
        }
    }
}
