/*
 * Plays short audio tracks from resources through javax.microedition.media players. The players
 * sit in a static array that grows by two when full, so indexes returned by addPlayer stay valid.
 * Each TrackListener creates its Player lazily on start and closes it on stop. Its listener
 * callback keeps playingCount in step with STARTED events and with STOPPED, END_OF_MEDIA or ERROR
 * events. play uses that count to start a track only while nothing else is sounding, and it
 * respects the enabled switch.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 *  Вспомогательный класс для управления проигрователем аудио.
 */
public final class Sound {

    /**
     * количество проигрываемых звуков
     */
    public static int playingCount = 0;
    /**
     * включен ли звук
     */
    public static boolean enabled = true;
    /**
     * проигрывательщек
     */
    private static TrackListener[] players = new TrackListener[2];

    /**
     * запускает
     * @param index индекс трека
     */
    public static void play(int index) {
        // Out-of-range indexes, empty slots and a disabled sound switch are ignored without error.
        if (index < 0 || index >= players.length || !enabled) {
            return;
        }

        TrackListener p = players[index];

        if (p == null) {
            return;
        }
        if (playingCount < 1) // играем, только если ничего не звучит
        {
            p.start();
        }
    }

    /**
     * останавливает
     * @param index индекс трека
     */
    private static void stopPlayer(int index) {
        if (index < 0 || index >= players.length) {
            return;
        }
        TrackListener p = players[index];

        if (p == null) {
            return;
        }
        // The track stops without saving its position, so the next play starts from the last saved
        // mediaTime, which stays 0 unless stop(true, ...) was used; the call waits for the STOPPED
        // event.
        p.stop(false, true);
    }

    /**
     * оставливает все
     */
    public static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stopPlayer(i);
        }
    }

    /**
     * добавляет проигрыватель
     * @param fileName имя трека
     * @param mimeType какой тип
     * @return индекс добавленного проигрывателя
     */
    public static int addPlayer(String fileName, String mimeType) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                players[i] = new TrackListener(fileName, mimeType);
                return i;
            }
        }

        // When every slot is taken, the array is replaced by one two slots longer, with the old
        // entries in the same positions. The recursive call then takes the first new slot, for
        // example index 2 after the initial two.
        TrackListener[] oldPlayers = players;
        players = new TrackListener[oldPlayers.length + 2];
        for (int i = 0; i < oldPlayers.length; i++) {
            players[i] = oldPlayers[i];
            oldPlayers[i] = null;
        }
        return addPlayer(fileName, mimeType);
    }

    /**
     * проигрыватель звуков
     */
    private static final class TrackListener implements PlayerListener {

        private Player player = null;
        private long mediaTime = 0;
        /**
         * имя файла
         */
        public String fileName;
        /**
         * значение типа
         */
        public String mimeType;
        /**
         * стартовал ли
         */
        public boolean started = false;

        TrackListener(String fileName, String mimeType) {
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

        /**
         * обновляет при событии
         * @param player должен стартовать
         * @param event событие
         * @param eventData данные
         */
        public final void playerUpdate(Player player, String event, Object eventData) {
            // started guards the counter, so several end events for one playback, such as
            // END_OF_MEDIA followed by STOPPED, decrement it only once.
            if (event.equals(PlayerListener.STARTED)) {
                started = true;
                playingCount++;
            } else if (event.equals(PlayerListener.STOPPED)
                    || event.equals(PlayerListener.END_OF_MEDIA)
                    || event.equals(PlayerListener.ERROR)) {
                if (started) {
                    started = false;
                    playingCount--;
                }
            }
        }

        /**
         * запускает
         */
        public final void start() {
            try {
                // A player closed by stop is recreated here from the resource, so start works
                // again after any stop.
                if (player == null) {
                    open();
                }

                // A track that is already playing is left alone rather than restarted.
                if (!started) {
                    player.prefetch();
                    // Seeking to mediaTime resumes from the position saved by stop(true, ...);
                    // otherwise mediaTime is 0 or the last saved value.
                    player.setMediaTime(mediaTime);
                    player.start();
                }
            } catch (final Exception ex) {
                System.out.println("start() Error: " + fileName + "; " + mimeType);
                ex.printStackTrace();
            }
        } // start()

        /**
         * оставливает
         * @param getMediaTime запомнить текущую позицию воспроизведения
         * @param wait останавливать, пока не остановится
         */
        public final void stop(boolean getMediaTime, boolean wait) {
            try {
                if (player != null) {
                    if (started) {
                        if (getMediaTime) {
                            mediaTime = player.getMediaTime();
                        }
                        // With wait true, this keeps calling stop until the listener clears
                        // started on a STOPPED, END_OF_MEDIA or ERROR event.
                        do {
                            player.stop();
                        } while (wait && started);
                    }
                    close();
                }
            } catch (final Exception ex) {
                System.out.println("stop(" + getMediaTime + ") Error: " + fileName + "; " + mimeType);
                ex.printStackTrace();
            }
        }

        /**
         * открывает файл
         */
        private void open() {
            try {
                if (player == null) {
                    player = Manager.createPlayer(NiMidlet.Instance.getClass().getResourceAsStream(fileName), mimeType);
                    player.addPlayerListener(this);
                }
            } catch (final Exception ex) {
                System.out.println("_open() Error: " + fileName + "; " + mimeType);
                ex.printStackTrace();
            }
        } // _open()

        /**
         * закрывает файл
         */
        private void close() {
            try {
                if (player != null) {
                    // The listener is removed before closing, and player is reset to null so the
                    // next start builds a new one.
                    player.removePlayerListener(this);
                    player.close();
                    player = null;
                }
            } catch (final Exception ex) {
                System.out.println("_close() Error: " + fileName + "; " + mimeType);
                ex.printStackTrace();
            }
        } // _close()
    } // class TrackListener
}
