import javax.microedition.lcdui.Image;

/**
 * Set of animations, each an array of frames plus its total run time. count is how many have been
 * added, at most the constructor size.
 */
public final class ChoiceList {

    private int frameCount;
    private Image[][] frames;
    private long[] durations; // total run time of every animation
    public int count = 0;

    /**
     * создает набор анимаций
     * @param animations количество анимаций
     */
    public ChoiceList(int animations) {
        // With 0 animations the arrays stay null, and nothing can be added.
        frameCount = animations;
        if (animations > 0) {
            frames = new Image[frameCount][];
            durations = new long[frameCount];
        }
    }

    /**
     * добавляет анимацию из одного кадра
     * @param frames не используется
     * @param image кадр
     */
    public final void addFrame(int frames, Image image) {
        // The frames argument is ignored. The one-frame animation gets run time 0, so getFrame
        // always returns that frame.
        appendFrames(new Image[]{image}, 0);
    }

    /**
     * добавляет кадры в анимацию
     * @param frm кадры анимации
     * @param runTime общее время анимации
     */
    private void appendFrames(Image[] frm, long runTime) {
        if (frm == null || frm.length == 0) {
            return;
        }
        // Adding more animations than the constructor size throws.
        frames[count] = frm;
        durations[count++] = runTime;
    }

    /**
     * получает кадр для анимации
     * @param index индекс
     * @param time время кадра
     * @return кадр анимации
     */
    public final Image getFrame(int index, long time) {
        long ft;
        if (frames[index].length > 1 && durations[index] > 0) {
            // Worked example with 4 frames over 400 ms (100 ms each): time 250 gives frame 2. Time
            // 400 gives 4, clamped to 3, so the first loop ends on the last frame. Time 800 gives
            // frame 0.
            ft = time % durations[index];

            long id = durations[index] / frames[index].length;
            // When the run time is shorter than the frame count, each frame gets 0 ms and only the
            // first frame is shown.
            if (id > 0) {
                int fm = (int) ((time <= durations[index] && ft <= 0 ? time : ft) / id);
                if (fm >= frames[index].length) {
                    fm--; // время равно длительности - последний кадр
                }
                return frames[index][fm];
            } else {
                return frames[index][0];

            }
        } else {
            return frames[index][0];
        }
    }
}
