/*
 * Drives the title menu, where each entry rides on a ball gliding along its own row and is chosen
 * by aiming a cursor and firing at it. In the two menu states, update moves the balls and steers
 * the cursor with eased offsets. It drops targetSprite from the top edge onto the cursor, and on
 * landing it starts a particle burst and hit-tests the balls. Once the burst ends or 500 ms pass,
 * the hit ball's item is acted on. The other states show a text page answered by '*' or soft key
 * 1, or by '#' or soft key 2. setState rebuilds or clears the balls, sets the soft-key labels and
 * remembers previousState for going back.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends GameScreen {
    // Menu states / item types.
    private static int counter = 0;
    public static final int STATE_MENU_NO_CONTINUE = counter++;
    public static final int STATE_MENU_WITH_CONTINUE = counter++;
    public static final int STATE_STORY = counter++;
    public static final int STATE_SOUND = counter++;
    public static final int STATE_HELP = counter++;
    public static final int STATE_CREDITS = counter++;
    public static final int STATE_EXIT = counter++;

    /**
     * No balls exist until the first setState call builds them.
     */
    private int currentState = STATE_MENU_NO_CONTINUE;
    /**
     * The state left by the last setState call; submenus return to it, so they go back to
     * whichever menu variant opened them.
     */
    private int previousState;

    /**
     * Items are numbered 0 to 5 and also index itemLabels; ITEM_COUNT is 6.
     */
    private static int itemCounter = 0;
    private static final int ITEM_CONTINUE = itemCounter++;
    private static final int ITEM_NEW_GAME = itemCounter++;
    private static final int ITEM_SOUND = itemCounter++;
    private static final int ITEM_HELP = itemCounter++;
    private static final int ITEM_CREDITS = itemCounter++;
    private static final int ITEM_EXIT = itemCounter++;
    private static final int ITEM_COUNT = itemCounter;
    private String[] itemLabels = new String[ITEM_COUNT];

    private static final int[] newGameItems = {
        ITEM_NEW_GAME, ITEM_SOUND, ITEM_HELP, ITEM_CREDITS, ITEM_EXIT};

    /**
     * Continue comes first; these six items use all six entries of ballRowYs.
     */
    private static final int[] continueGameItems = {
        ITEM_CONTINUE, ITEM_NEW_GAME, ITEM_SOUND, ITEM_HELP, ITEM_CREDITS, ITEM_EXIT};

    /**
     * The current menu's items, one per ball at the same index; this is null outside the menu
     * states.
     */
    private int[] activeItems;

    /**
     * Frame 0 of ballFrames holds the travelLeft image and frame 1 the travelRight image;
     * DIR_COUNT (2) sizes the list.
     */
    private static int dirCounter = 0;
    private static final int DIR_TO_LEFT = dirCounter++;
    private static final int DIR_TO_RIGHT = dirCounter++;
    private static final int DIR_COUNT = dirCounter;

    private ChoiceList ballFrames = new ChoiceList(DIR_COUNT);

    // Moving balls and projectile.
    private Sprite[] balls;
    /**
     * The ball hit by the last shot, or -1 after createBalls. That ball is stopped and not
     * relaunched, and its item is handled when the burst ends.
     */
    private int selectedBall;
    /**
     * Non-null from a shot's landing until its handling finishes.
     */
    private ParticleEmitter projectile;
    /**
     * The bottom y of each ball row, indexed by the ball's position in activeItems.
     */
    private int[] ballRowYs = {160, 189, 215, 244, 277, 308};

    // Aim markers and target overlay.
    private Sprite cursor;
    /**
     * 0 when no arrow was taken this frame, otherwise 1 for left, 2 right, 3 up and 4 down.
     */
    private int aimDirection = 0;
    /**
     * Bounds both how close to a screen edge the cursor may be for an arrow to count and the size
     * of each offset (±12); with an aimStep of 4, an offset reaches the bound in three frames.
     */
    private int aimMargin = 12;
    private int aimStep = aimMargin / 3;
    /**
     * The cursor's displacement per move, eased toward ±aimMargin while an arrow is held and back
     * to 0 after release.
     */
    private int aimOffsetX;
    private int aimOffsetY;
    private Sprite targetSprite;
    private ChoiceList effectFrames = new ChoiceList(3);

    public GameScreen returnScreen;

    /**
     * Caps the wait after a landing at 500 ms, even if particles remain.
     */
    private long timeLeft;

    private int menuMusicId = Sound.addPlayer("/midi/menu.mid", "audio/midi");

    /** Initializes the main menu screen. */
    public MainMenuScreen(GameScreen parent) {
        super(parent);
        initLabels();
    }

    /** Resets state and starts the menu music. */
    public final void onEnter() {
        GameCanvas.clearKeys();
        GameCanvas.setLabels(GameCanvas.emptyLabel, GameCanvas.emptyLabel);
        Sound.stopAll();
        Sound.play(menuMusicId);
    }

    /** Draws menu items based on the current state. */
    public final void render(Graphics g) {
        if (currentState == STATE_MENU_NO_CONTINUE || currentState == STATE_MENU_WITH_CONTINUE) {
            g.drawImage(ImageRes.mainImages[ImageRes.menuBackground], 0, 0, Graphics.LEFT | Graphics.TOP);

            // Each label is drawn 40 px right of its ball's left edge and 8 px above its bottom.
            if (balls != null) {
                for (int i = 0; i < balls.length; i++) {
                    balls[i].draw(g);
                    BitmapFont.drawText(NiMidlet.FONT_BLUE, itemLabels[activeItems[i]], balls[i].posX + 40, balls[i].posY - 8, Graphics.HCENTER | Graphics.BOTTOM, g);
                }
            }

            if (cursor != null) {
                cursor.draw(g);
            }

            targetSprite.draw(g);
            if (projectile != null) {
                projectile.renderParticles(g);
            }
        } else if (currentState == STATE_STORY) {
            BitmapFont.drawText(NiMidlet.FONT_BLUE, "сторона", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, g);
        } else if (currentState == STATE_CREDITS) {
            String[] lines = {
                "разработка",
                "петров иван",
                "",
                "гейм дизайн",
                "смирнов олег",
                "",
                "графика",
                "смирнов олег"
            };

            // Credits lines are stacked 20 px apart, starting at y 40.
            int y = 40;
            for (int i = 0; i < lines.length; i++) {
                BitmapFont.drawText(NiMidlet.FONT_BLUE, lines[i], 120, y, Graphics.HCENTER | Graphics.TOP, g);
                y += 20;
            }
        } else if (currentState == STATE_HELP) {
            String[] lines = {
                "при игре за стихию, ваша цель разбить полностью все дома на уровне. стрелка вверху указывает куда вы нацелены. стреляйте клавишей '6' или 'ок'. передвигайте прицел стрелками или '4'-'5'. ",
                "при игре за город, цель - достроить до верху все дома на уровне. стрелка вверху указывает выбранный дом. достроить этаж - клавиши '6' и 'ок'. выбирать дом стрелочками или кнопками '4'-'5'. "
            };

            // Both help paragraphs wrap at 220 px, centred on x 120, starting at y 30 and y 150.
            BitmapFont.drawWrappedText(NiMidlet.FONT_BLUE, lines[0], 120, 30, 1, 220, Graphics.HCENTER | Graphics.TOP, g);
            BitmapFont.drawWrappedText(NiMidlet.FONT_BLUE, lines[1], 120, 150, 1, 220, Graphics.HCENTER | Graphics.TOP, g);
        } else if (currentState == STATE_SOUND) {
            BitmapFont.drawText(NiMidlet.FONT_BLUE, "использовать звук", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, g);
        } else if (currentState == STATE_EXIT) {
            BitmapFont.drawText(NiMidlet.FONT_BLUE, "действительно выйти", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
    }

    /** Updates menu input and transitions. */
    public final void update() {
        // An exception in any state is printed and ends only that frame.
        try {
            if (currentState == STATE_MENU_NO_CONTINUE || currentState == STATE_MENU_WITH_CONTINUE) {
                if (balls != null) {
                    for (int i = 0; i < balls.length; i++) {
                        // Each idle ball other than the hit one is relaunched at random: a
                        // zero-length move puts it at one edge, then it glides to the other (-80
                        // to 240, or back) over 2000 ms plus getRandomInt(3000). The frame is set
                        // to match the direction.
                        if (!balls[i].moving && i != selectedBall) {
                            if (NiMidlet.getRandomInt(100) >= 50) {
                                balls[i].setFrame(DIR_TO_RIGHT);
                                balls[i].moveTo(-80, balls[i].posY, 0L);
                                balls[i].moveTo(240, balls[i].posY, NiMidlet.getRandomInt(3000) + 2000);
                            } else {
                                balls[i].setFrame(DIR_TO_LEFT);
                                balls[i].moveTo(240, balls[i].posY, 0L);
                                balls[i].moveTo(-80, balls[i].posY, NiMidlet.getRandomInt(3000) + 2000);
                            }
                        }

                        balls[i].update();
                    }
                }

                // When the cursor is hidden, which is outside menu input, only the ball movement
                // above runs.
                if (cursor == null || !cursor.visible) {
                    return;
                }

                // Steering is read only while the cursor is still, so each 100 ms move finishes
                // before the next one starts.
                if (!cursor.moving) {
                    int dir = 0;
                    // Later checks override earlier ones, so DOWN beats UP, which beats RIGHT,
                    // which beats LEFT. Because && short-circuits, a key is not consumed when the
                    // cursor is within aimMargin of that edge.
                    if (cursor.posX >= aimMargin && GameCanvas.consumeKey(GameCanvas.LEFT, false)) {
                        dir = 1;
                    }

                    if (cursor.posX <= 240 - aimMargin && GameCanvas.consumeKey(GameCanvas.RIGHT, false)) {
                        dir = 2;
                    }

                    if (cursor.posY >= aimMargin && GameCanvas.consumeKey(GameCanvas.UP, false)) {
                        dir = 3;
                    }

                    if (cursor.posY <= 320 - aimMargin && GameCanvas.consumeKey(GameCanvas.DOWN, false)) {
                        dir = 4;
                    }

                    if (aimDirection != dir) {
                        aimDirection = dir;
                    }

                    // Any axis not being pushed decays toward 0 by aimStep.
                    if (aimDirection != 1 && aimOffsetX < 0) {
                        aimOffsetX += aimStep;
                    }

                    if (aimDirection != 2 && aimOffsetX > 0) {
                        aimOffsetX -= aimStep;
                    }

                    if (aimDirection != 3 && aimOffsetY < 0) {
                        aimOffsetY += aimStep;
                    }

                    if (aimDirection != 4 && aimOffsetY > 0) {
                        aimOffsetY -= aimStep;
                    }

                    // The pushed axis grows by aimStep up to ±aimMargin. For example, holding
                    // RIGHT from rest gives offsets 4, 8, 12, 12, so the cursor speeds up;
                    // releasing gives 8, 4, 0.
                    if (aimDirection == 1 && aimOffsetX > -aimMargin) {
                        aimOffsetX -= aimStep;
                    }

                    if (aimDirection == 2 && aimOffsetX < aimMargin) {
                        aimOffsetX += aimStep;
                    }

                    if (aimDirection == 3 && aimOffsetY > -aimMargin) {
                        aimOffsetY -= aimStep;
                    }

                    if (aimDirection == 4 && aimOffsetY < aimMargin) {
                        aimOffsetY += aimStep;
                    }

                    // Moves the cursor by the offset over 100 ms; with both offsets at 0, it stays
                    // put.
                    if (aimOffsetX != 0 || aimOffsetY != 0) {
                        cursor.moveTo(cursor.posX + aimOffsetX, cursor.posY + aimOffsetY, 100L);
                    }
                }

                // The target jumps to the top edge above the cursor, then falls onto the cursor
                // over 250 ms.
                if (GameCanvas.isKeyDown(GameCanvas.FIRE)) {
                    targetSprite.moveTo(cursor.posX, 0, 0L);
                    targetSprite.moveTo(cursor.posX, cursor.posY, 250L);
                    targetSprite.visible = true;
                }

                cursor.update();
                targetSprite.update();
                // A visible target that has stopped has landed: it is hidden, and a 20-particle
                // burst starts at the landing point.
                if (targetSprite.visible && !targetSprite.moving) {
                    targetSprite.visible = false;
                    projectile = new ParticleEmitter(20, effectFrames);
                    projectile.originX = targetSprite.posX;
                    projectile.originY = targetSprite.posY;
                    projectile.spread = 50;
                    projectile.lifeTime = 2000L;
                    projectile.stepTime = 200L;
                    projectile.spawnParticles();
                    timeLeft = 500L;

                    // The hit box of each ball is anchored bottom-left: x from posX to posX+80 and
                    // y from posY-18 to posY. For example, a ball at (30,189) is hit by a landing
                    // at (70,180). Only the first ball hit is stopped, and a miss leaves
                    // selectedBall unchanged.
                    for (int i = 0; i < balls.length; i++) {
                        if (balls[i].posX <= targetSprite.posX && balls[i].posY - 18 <= targetSprite.posY && balls[i].posX + 80 >= targetSprite.posX && balls[i].posY >= targetSprite.posY) {
                            balls[i].stop();
                            selectedBall = i;
                            break;
                        }
                    }
                }

                if (projectile == null) {
                    return;
                }

                projectile.updateParticles();
                // Waits while particles remain and the cap has not run out, and continues as soon
                // as either ends. At 50 ms per frame, the cap runs out on the tenth frame, since
                // 500 − 10·50 is not above 0.
                if (projectile.hasParticles() && (timeLeft -= GameCanvas.deltaTime) > 0L) {
                    return;
                }

                // With no hit since createBalls, selectedBall is -1, and only the burst is
                // cleared.
                if (selectedBall >= 0) {
                    handleMenuItem(activeItems[selectedBall]);
                }

                projectile = null;
            } else if (currentState == STATE_STORY) {
                // '*' and '#' are paired with the two soft keys.
                if (GameCanvas.isKeyDown(GameCanvas.KEY_STAR) || GameCanvas.isKeyDown(GameCanvas.softKey1)) {
                    // Soft key 1 starts a campaign on the city side and soft key 2 one on the
                    // element side, matching the labels set in setState; startCampaign saves
                    // before the map is shown.
                    NiMidlet.Game.startCampaign(CityMapScreen.SIDE_CITY);
                    NiMidlet.Game.show();
                    GameCanvas.clearKeys();
                } else if (GameCanvas.isKeyDown(GameCanvas.KEY_POUND) || GameCanvas.isKeyDown(GameCanvas.softKey2)) {
                    NiMidlet.Game.startCampaign(CityMapScreen.SIDE_ELEMENT);
                    NiMidlet.Game.show();
                    GameCanvas.clearKeys();
                }
            } else if (currentState == STATE_SOUND) {
                if (GameCanvas.isKeyDown(GameCanvas.KEY_STAR) || GameCanvas.isKeyDown(GameCanvas.softKey1)) {
                    // Turning sound on restarts the menu music at once; either answer calls
                    // setState(previousState), which rebuilds that menu's balls.
                    Sound.enabled = true;
                    Sound.play(menuMusicId);
                    setState(previousState);
                } else if (GameCanvas.isKeyDown(GameCanvas.KEY_POUND) || GameCanvas.isKeyDown(GameCanvas.softKey2)) {
                    Sound.enabled = false;
                    Sound.stopAll();
                    setState(previousState);
                }
            } else if (currentState == STATE_CREDITS) {
                // Credits and help can be left only with '#' or soft key 2.
                if (GameCanvas.isKeyDown(GameCanvas.KEY_POUND) || GameCanvas.isKeyDown(GameCanvas.softKey2)) {
                    setState(previousState);
                    GameCanvas.clearKeys();
                }
            } else if (currentState == STATE_HELP) {
                if (GameCanvas.isKeyDown(GameCanvas.KEY_POUND) || GameCanvas.isKeyDown(GameCanvas.softKey2)) {
                    setState(previousState);
                }
            } else if (currentState == STATE_EXIT) {
                if (GameCanvas.isKeyDown(GameCanvas.KEY_STAR) || GameCanvas.isKeyDown(GameCanvas.softKey1)) {
                    // Stops sound and saves map progress, including Sound.enabled, before exit is
                    // called.
                    Sound.stopAll();
                    NiMidlet.Game.saveProgress();
                    NiMidlet.Instance.exit();
                } else if (GameCanvas.isKeyDown(GameCanvas.KEY_POUND) || GameCanvas.isKeyDown(GameCanvas.softKey2)) {
                    setState(previousState);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Applies a state's setup: balls, soft-key labels, and GameCanvas key events, which are
     * enabled only in the two menu states. An unknown state returns early without changing
     * anything.
     */
    public final void setState(int state) {
        if (state == STATE_MENU_NO_CONTINUE) {
            createBalls(newGameItems);
            GameCanvas.setLabels(GameCanvas.emptyLabel, GameCanvas.emptyLabel);
            GameCanvas.keyEventsEnabled = true;
        } else if (state == STATE_MENU_WITH_CONTINUE) {
            createBalls(continueGameItems);
            GameCanvas.setLabels(GameCanvas.emptyLabel, GameCanvas.emptyLabel);
            GameCanvas.keyEventsEnabled = true;
        } else if (state == STATE_STORY) {
            createBalls(null);
            GameCanvas.setLabels("город", "стихия");
            GameCanvas.keyEventsEnabled = false;
        } else if (state == STATE_SOUND) {
            createBalls(null);
            GameCanvas.setLabels("да", "нет");
            GameCanvas.keyEventsEnabled = false;
        } else if (state == STATE_HELP) {
            createBalls(null);
            GameCanvas.setLabels(GameCanvas.emptyLabel, "меню");
            GameCanvas.keyEventsEnabled = false;
        } else if (state == STATE_CREDITS) {
            createBalls(null);
            GameCanvas.setLabels(GameCanvas.emptyLabel, "меню");
            GameCanvas.keyEventsEnabled = false;
        } else if (state == STATE_EXIT) {
            createBalls(null);
            GameCanvas.setLabels("да", "нет");
            GameCanvas.keyEventsEnabled = false;
        } else {
            return;
        }

        // previousState must take the state being left before currentState changes.
        previousState = currentState;
        currentState = state;
    }

    /**
     * Creates the set of balls displayed on the menu.
     */
    private void createBalls(int[] items) {
        // A null array clears the balls and hides the cursor, which ends update at its visibility
        // check. Otherwise it makes one ball per item, resets selectedBall to -1 and centres the
        // cursor at (120,160).
        activeItems = items;
        if (activeItems == null) {
            balls = null;
            cursor.visible = false;
        } else {
            cursor.visible = true;
            balls = new Sprite[activeItems.length];
            selectedBall = -1;
            // At most six items fit, one per ballRowYs entry. Each ball starts idle at x 0, so
            // update launches it on the next frame.
            for (int i = 0; i < balls.length; i++) {
                balls[i] = new Sprite(ballFrames);
                balls[i].anchor = Graphics.BOTTOM | Graphics.LEFT;
                balls[i].moveTo(0, ballRowYs[i], 0L);
            }

            cursor.moveTo(120, 160, 0L);
        }
    }

    /**
     * Continue shows returnScreen only if one was set; otherwise the shot has no effect.
     */
    private void handleMenuItem(int menuItem) {
        if (menuItem == ITEM_CONTINUE) {
            if (returnScreen != null) {
                Sound.stopAll();
                returnScreen.show();
                GameCanvas.clearKeys();
            }
        } else if (menuItem == ITEM_NEW_GAME) {
            setState(STATE_STORY);
        } else if (menuItem == ITEM_SOUND) {
            setState(STATE_SOUND);
        } else if (menuItem == ITEM_HELP) {
            setState(STATE_HELP);
        } else if (menuItem == ITEM_CREDITS) {
            setState(STATE_CREDITS);
        } else if (menuItem == ITEM_EXIT) {
            setState(STATE_EXIT);
        }
    }

    /**
     * Reads ImageRes.mainImages, so those images must be loaded before construction; a failure
     * while adding the ball frames is printed and skipped.
     */
    private void initLabels() {
        itemLabels[ITEM_CONTINUE] = "продолжить";
        itemLabels[ITEM_NEW_GAME] = "новая игра";
        itemLabels[ITEM_SOUND] = "звук";
        itemLabels[ITEM_HELP] = "помощь";
        itemLabels[ITEM_CREDITS] = "авторы";
        itemLabels[ITEM_EXIT] = "выход";

        try {
            ballFrames.addFrame(DIR_TO_LEFT, ImageRes.mainImages[ImageRes.travelLeft]);
            ballFrames.addFrame(DIR_TO_RIGHT, ImageRes.mainImages[ImageRes.travelRight]);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        cursor = new Sprite(ImageRes.mainImages[ImageRes.menuCursor]);
        cursor.anchor = Graphics.HCENTER | Graphics.VCENTER;
        targetSprite = new Sprite(ImageRes.mainImages[ImageRes.menuTarget]);
        // The bottom-centre anchor makes the landing point the cursor point, which the hit test
        // and the burst origin both use.
        targetSprite.anchor = Graphics.BOTTOM | Graphics.HCENTER;
        targetSprite.visible = false;
        effectFrames.addFrame(0, ImageRes.mainImages[ImageRes.particleFrameA]);
        effectFrames.addFrame(1, ImageRes.mainImages[ImageRes.particleFrameB]);
    }
}
