/**
 * Moves a point in a straight line to a target over a set time. moveTo arms the motion. update,
 * called once per frame, adds GameCanvas.deltaTime to elapsed and sets each axis to its start plus
 * the elapsed share of the distance, snapping to the target once it would overshoot.
 */
public class Mover {
    
    public int posX = 0;
    public int posY = 0;
    
    public boolean moving = false;
    
    public long duration;
    
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    
    private long elapsed;

    public Mover() {
    }

    public void update() {
        int x, y;
        if (moving) {
            elapsed += GameCanvas.deltaTime;
            long m = 100000L;
            if (posX != targetX) {
                // Scaling by 100000 keeps precision in integer math. Moving 100 px over 500 ms
                // with 50 ms elapsed gives 100*100000/500 = 20000, and 20000 * 50 / 100000 = 10
                // px.
                x = (int) ((targetX - startX) * m / duration * elapsed / m);

                if (Math.abs(targetX - startX) < Math.abs(x)) {
                    posX = targetX;
                } else {
                    posX = startX + x;
                }
            }
            if (posY != targetY) {

                y = (int) ((targetY - startY) * m / duration * elapsed / m);
                if (Math.abs(targetY - startY) < Math.abs(y)) {
                    posY = targetY;
                } else {
                    posY = startY + y;
                }
            }

            if (posX == targetX && posY == targetY) {
                moving = false;
                duration = 0;
            }
        }
    }

    public final void moveTo(int x, int y, long time) {

        startX = posX;
        startY = posY;
        targetX = x;
        targetY = y;
        if (startX == targetX && startY == targetY) {
            posX = targetX;
            posY = targetY;
            return;
        }
        if (time != 0) {
            moving = true;
            elapsed = 0;
            duration = time;
        } else {
            posX = targetX;
            posY = targetY;
        }
    }

    public final void stop() {
        moving = false;
        duration = 0;
    }
}
