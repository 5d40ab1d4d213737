/*
 * Runs a nine-lane column battle drawn in 20-pixel rows, where one side stacks units into columns
 * and the other knocks them down with falling notes; the mode passed to begin decides which side
 * the player takes. begin has to run before update, because it sets the unit pool that addUnit
 * draws from and seeds every column. Each update resolves landed notes through hitLane, checks the
 * end conditions, recomputes a speed from recent hits every three seconds, reads the cursor and
 * fire keys, and runs the opposing side on spawnPeriod. render, the end checks and the moat rule
 * all read the column heights that addUnit and hitLane change.
 */
import javax.microedition.lcdui.Graphics;

public final class MeteorGameScene extends GameScreen {

    /**
     * X centre of each column in pixels; the static block fills it with 24, 48 … 216, so there are
     * nine lanes 24 px apart.
     */
    private static final int[] laneXs;
    private static final int laneCount;
    /**
     * Unit kind stacked in each lane, one of the CityMapScreen BUILD constants; addUnit replaces
     * it only when the lane is empty, so an emptied lane keeps its old kind until it next grows.
     */
    private int[] laneKinds = new int[ laneCount ];
    /**
     * Rows per lane, each 20 px tall above the baseline at y 285; a lane is full at 15 rows, since
     * 14 * 20 = 280 stays below 285 and 15 * 20 = 300 reaches it.
     */
    private int[] laneCounts = new int[ laneCount ];
    /**
     * Hits a keep lane still needs before its top row falls: 2 for a fresh row, 1 after the first
     * hit, which is when render adds the damage overlay.
     */
    private int[] laneSteps = new int[ laneCount ];
    private int[] spawnPool;
    private int garrisonType;
    private static final int animForward;
    private static final int animBackward;
    private static final int animCount;
    private Sprite[] noteSprites = new Sprite[ 10 ];
    /**
     * Lane each note sprite was aimed at, read when that note lands.
     */
    private int[] noteLanes = new int[ 10 ];
    private ChoiceList effectFrames = new ChoiceList( 3 );
    /**
     * Up to ten live particle emitters; a null slot is free for spawnEffect, and update nulls a
     * slot once its emitter has no particles left.
     */
    private ParticleEmitter[] effects = new ParticleEmitter[ 10 ];
    private Sprite cursorSprite;
    private int cursorLane;
    private int mode;
    /**
     * Milliseconds of the result banner left before the outcome is reported.
     */
    private long endTimer;
    private boolean finished;
    private boolean won;
    /**
     * Counts down each 3000 ms window after which speed and spawnPeriod are recomputed.
     */
    private long scoreTimer;
    private int speed;
    /**
     * Cooldown the opposing side waits between actions: 3000 / speed ms.
     */
    private long spawnPeriod;
    /**
     * Hits per 3 s window: slot 0 is the current window and slot 2 the oldest.
     */
    private int[] hitHistory = new int[ 3 ];
    /**
     * launchCooldown gates notes and buildCooldown gates new units for whichever side does each;
     * update lowers both by deltaTime, so they can go slightly below zero.
     */
    private long launchCooldown;
    private long buildCooldown;
    private static final int arrowLeft;
    private static final int arrowRight;
    private static final int arrowCount;
    private ChoiceList arrowGroup = new ChoiceList( arrowCount );
    private Sprite arrowSprite;
    /**
     * Sound played each time spawnEffect starts an emitter.
     */
    private int musicId = Sound.addPlayer( "/midi/meteor.mid", "audio/midi" );

    public MeteorGameScene( GameScreen parent ) {
        super( parent );
        loadResources();
    }

    public final void onEnter() {
        GameCanvas.setLabels( GameCanvas.emptyLabel, "меню" );
        GameCanvas.keyEventsEnabled = false;
    }

    public final void render( Graphics g ) {
        g.drawImage( ImageRes.buildingImages[ ImageRes.buildingSlot0 ], 0, 0, Graphics.LEFT | Graphics.TOP );
        for ( int i = 0; i < laneCount; i++ ) {
            int topSlot = 0;
            int bodySlot = 0;
            int topRows = 1;
            // A kind matching none of these branches leaves slot 0 for both images.
            if ( laneKinds[ i ] == CityMapScreen.BUILD_WALL ) {
                topSlot = ImageRes.buildingSlot1;
                bodySlot = ImageRes.buildingSlot2;
            } else if ( laneKinds[ i ] == CityMapScreen.BUILD_TOWER ) {
                topSlot = ImageRes.buildingSlot3;
                bodySlot = ImageRes.buildingSlot4;
            } else if ( laneKinds[ i ] == CityMapScreen.BUILD_GATE ) {
                topSlot = ImageRes.buildingSlot5;
                bodySlot = ImageRes.buildingSlot6;
            } else if ( laneKinds[ i ] == CityMapScreen.BUILD_FLAG ) {
                topSlot = ImageRes.buildingSlot11;
                bodySlot = ImageRes.buildingSlot12;
                topRows = 2;
            } else if ( laneKinds[ i ] == CityMapScreen.BUILD_KEEP ) {
                topSlot = ImageRes.buildingSlot7;
                bodySlot = ImageRes.buildingSlot8;
            } else if ( laneKinds[ i ] == CityMapScreen.BUILD_MOAT ) {
                topSlot = ImageRes.buildingSlot9;
                bodySlot = ImageRes.buildingSlot10;
            }
            for ( int j = 0; j < laneCounts[ i ]; j++ ) {
                // Bottom edge of row j: row 0 sits at 285 and row 3 at 225.
                int y = 285 - j * 20;
                // The top image replaces row count - topRows and the loop stops there, so a 4-row
                // flag lane draws body rows 0 and 1 and its top at row 2, while other kinds put
                // the top on their last row.
                if ( j == laneCounts[ i ] - topRows ) {
                    g.drawImage( ImageRes.buildingImages[ topSlot ], laneXs[ i ], y, Graphics.BOTTOM | Graphics.HCENTER );
                    break;
                }
                g.drawImage( ImageRes.buildingImages[ bodySlot ], laneXs[ i ], y, Graphics.BOTTOM | Graphics.HCENTER );
                // The damage overlay goes on the row just under the keep's top once it has taken
                // one hit.
                if ( laneKinds[ i ] == CityMapScreen.BUILD_KEEP && laneSteps[ i ] == 1 && j == laneCounts[ i ] - 2 ) {
                    g.drawImage( ImageRes.mainImages[ ImageRes.keepDamage ], laneXs[ i ], y, Graphics.BOTTOM | Graphics.HCENTER );
                }
                // The lane base is drawn beside the bottom row, except under a heavy garrison.
                if ( j == 0 && garrisonType != CityMapScreen.GARRISON_HEAVY ) {
                    g.drawImage( ImageRes.mainImages[ ImageRes.laneBase ], laneXs[ i ] + 12, 285, Graphics.BOTTOM | Graphics.RIGHT );
                }
            }
        }
        arrowSprite.draw( g );
        for ( int i = 0; i < noteSprites.length; i++ ) {
            if ( noteSprites[ i ] != null ) {
                noteSprites[ i ].draw( g );
            }
        }
        for ( int i = 0; i < effects.length; i++ ) {
            if ( effects[ i ] != null ) {
                effects[ i ].renderParticles( g );
            }
        }
        if ( !finished ) {
            cursorSprite.draw( g );
        }
        if ( finished ) {
            String message = "поражение";
            if ( won ) {
                message = "победа";
            }
            BitmapFont.drawText( NiMidlet.FONT_BLUE, message, 120, 160, Graphics.BOTTOM | Graphics.HCENTER, g );
        }
    }

    public final void update() {
        // The scene hands control to the menu and stops updating this frame.
        if ( GameCanvas.isKeyDown( GameCanvas.softKey2 ) || GameCanvas.isKeyDown( GameCanvas.KEY_POUND ) ) {
            // Setting returnScreen first lets the menu's continue option come back to this scene.
            NiMidlet.Menu.returnScreen = this;
            NiMidlet.Menu.setState( MainMenuScreen.STATE_MENU_WITH_CONTINUE );
            NiMidlet.Menu.show();
            GameCanvas.instance.repaint();
            return;
        }
        if ( finished ) {
            // After the round ends, notes, the arrow and effects keep animating for the 2000 ms
            // banner; only then is the outcome passed to NiMidlet.Game, with 0 as the second
            // argument.
            endTimer -= GameCanvas.deltaTime;
            if ( endTimer <= 0L ) {
                NiMidlet.Game.onBattleFinished( won, 0 );
                NiMidlet.Game.show();
                GameCanvas.instance.repaint();
                return;
            }
        }
        for ( int i = 0; i < noteSprites.length; i++ ) {
            Sprite s = noteSprites[ i ];
            // A note that has reached its target lands as a hit on its lane and is freed. Only in
            // SIDE_ELEMENT mode does a landed hit feed the speed history.
            if ( s.visible ) {
                // A note that is visible but no longer moving has landed; it is hidden first so
                // launchNote can reuse its slot.
                if ( !s.moving ) {
                    s.visible = false;
                    boolean hit = hitLane( noteLanes[ i ] );
                    if ( mode == CityMapScreen.SIDE_ELEMENT && hit ) {
                        hitHistory[ 0 ]++;
                    }
                }
                s.update();
            }
        }
        // Once the arrow stops, a new pass is picked at even odds: a zero-duration move to one
        // edge (x -80 or 240), then a move to the other edge lasting 1000 to 3999 ms, with the
        // frame matching the direction.
        if( !arrowSprite.moving ) {
            if( NiMidlet.getRandomInt( 100 ) >= 50 ) {
                arrowSprite.setFrame( arrowRight );
                arrowSprite.moveTo( -80, arrowSprite.posY, 0 );
                arrowSprite.moveTo( 240, arrowSprite.posY, NiMidlet.getRandomInt( 3000 ) + 1000 );
            } else {
                arrowSprite.setFrame( arrowLeft );
                arrowSprite.moveTo( 240, arrowSprite.posY, 0 );
                arrowSprite.moveTo( -80, arrowSprite.posY, NiMidlet.getRandomInt( 3000 ) + 1000 );
            }
        }
        // Win and loss conditions. SIDE_ELEMENT clears columns and wins when all are empty, but
        // loses as soon as any column is full. SIDE_CITY builds columns and wins when all
        // are full, but loses if all empty.
        boolean empty = true;
        boolean full = false;
        if ( !finished ) {
            for ( int i = 0; i < laneCount; i++ ) {
                if ( laneCounts[ i ] > 0 ) {
                    empty = false;
                    break;
                }
            }
            if ( mode == CityMapScreen.SIDE_ELEMENT ) {
                full = false;
                for ( int i = 0; i < laneCount; i++ ) {
                    if ( laneCounts[ i ] * 20 >= 285 ) {
                        full = true;
                        break;
                    }
                }
            } else if ( mode == CityMapScreen.SIDE_CITY ) {
                full = true;
                for ( int i = 0; i < laneCount; i++ ) {
                    if ( laneCounts[ i ] * 20 < 285 ) {
                        full = false;
                        break;
                    }
                }
            }
            if ( empty || full ) {
                finished = true;
                endTimer = 2000L;
                // Only one outcome can hold per mode: SIDE_CITY wins on full and loses on empty,
                // SIDE_ELEMENT the reverse.
                won = mode == CityMapScreen.SIDE_CITY ? full : empty;
            }
            scoreTimer -= GameCanvas.deltaTime;
            if ( scoreTimer <= 0L ) {
                speed = 0;
                for ( int i = 0; i < hitHistory.length; i++ ) {
                    speed += hitHistory[ i ];
                }
                // average of the history, rounded half up
                int frac = speed * 10 / hitHistory.length - speed / hitHistory.length * 10;
                speed /= hitHistory.length;
                speed += frac >= 5 ? 1 : 0;
                // Lower difficulty takes more off the speed, and SIDE_CITY is slowed more at
                // each tier.
                if ( NiMidlet.Game.selectedCity >= 10 ) {
                    if ( mode == CityMapScreen.SIDE_CITY ) {
                        speed--;
                    }
                } else if ( NiMidlet.Game.selectedCity >= 5 ) {
                    if ( mode != CityMapScreen.SIDE_CITY ) {
                        speed--;
                    } else {
                        speed -= 2;
                    }
                } else if ( mode == CityMapScreen.SIDE_CITY ) {
                    speed -= 4;
                } else {
                    speed -= 2;
                }
                // The floor of 1 keeps the divisor below non-zero: speed 2 gives a 1500 ms
                // spawnPeriod, and speed 1 gives 3000 ms.
                if ( speed < 1 ) {
                    speed = 1;
                }
                spawnPeriod = 3000L / speed;
                // Shifts every window one slot older, dropping the oldest, so the next average
                // covers the last three windows.
                for ( int i = hitHistory.length - 1; i > 0; i-- ) {
                    hitHistory[ i ] = hitHistory[ i - 1 ];
                }
                hitHistory[ 0 ] = 0;
                scoreTimer = 3000L;
            }
            // The cursor wraps around at both ends.
            if ( GameCanvas.isKeyDown( GameCanvas.KEY_NUM4 ) || GameCanvas.isKeyDown( GameCanvas.LEFT ) ) {
                cursorLane--;
                if ( cursorLane < 0 ) {
                    cursorLane = laneCount - 1;
                }
                moveCursor( 50L );
            } else if ( GameCanvas.isKeyDown( GameCanvas.KEY_NUM5 ) || GameCanvas.isKeyDown( GameCanvas.RIGHT ) ) {
                cursorLane++;
                if ( cursorLane >= laneCount ) {
                    cursorLane = 0;
                }
                moveCursor( 50L );
            }
            // The player acts on the cursor lane: they shoot in
            // SIDE_ELEMENT and stack a unit in SIDE_CITY. Stacking is refused on a full
            // column.
            if ( ( !cursorSprite.moving && GameCanvas.isKeyDown( GameCanvas.KEY_NUM6 ) ) || GameCanvas.isKeyDown( GameCanvas.FIRE ) ) {
                if ( mode == CityMapScreen.SIDE_ELEMENT ) {
                    if ( launchCooldown <= 0L ) {
                        launchNote( cursorLane );
                        launchCooldown = 300L;
                    }
                } else if ( mode == CityMapScreen.SIDE_CITY && buildCooldown <= 0L && laneCounts[ cursorLane ] * 20 < 285 ) {
                    addUnit( cursorLane );
                    // In SIDE_CITY the player's own builds feed the history, so faster building
                    // makes the opposing fire faster; in SIDE_ELEMENT the landed hits speed up the
                    // opposing builds instead.
                    hitHistory[ 0 ]++;
                    buildCooldown = 300L;
                }
            }
            if ( mode == CityMapScreen.SIDE_CITY ) {
                // The opposing side acts on a timer. In SIDE_CITY it fires at a random
                // non-empty lane; the !empty check means such a lane exists.
                if ( launchCooldown <= 0L && !empty ) {
                    int lane;
                    do {
                        lane = NiMidlet.getRandomInt( laneCount );
                    } while ( laneCounts[ lane ] == 0 );
                    launchNote( lane );
                    launchCooldown = spawnPeriod;
                }
            } else if ( mode == CityMapScreen.SIDE_ELEMENT && buildCooldown <= 0L ) {
                // In SIDE_ELEMENT it retries random lanes until it finds one below the full height.
                int lane;
                // This loop ends only if some lane is still below 15 rows.
                do {
                    lane = NiMidlet.getRandomInt( laneCount );
                } while ( laneCounts[ lane ] * 20 >= 285 );
                // A moat may decline to grow, yet the cooldown is still spent.
                addUnit( lane );
                buildCooldown = spawnPeriod;
            }
        }
        cursorSprite.update();
        arrowSprite.update();
        for ( int i = 0; i < effects.length; i++ ) {
            if ( effects[ i ] != null ) {
                effects[ i ].updateParticles();
                if ( !effects[ i ].hasParticles() ) {
                    effects[ i ] = null;
                }
            }
        }
        // Cooldowns keep counting down after the round ends, but nothing acts on them then.
        if ( launchCooldown > 0L ) {
            launchCooldown -= GameCanvas.deltaTime;
        }
        if ( buildCooldown > 0L ) {
            buildCooldown -= GameCanvas.deltaTime;
        }
    }

    /**
     * config[0] is the pool of unit kinds that new columns draw from, and config[1][0] is the
     * garrison type. The speed history restarts at zero, and scoreTimer 0 forces a recalculation on
     * the first frame.
     */
    public final void begin( int mode, int[][] config ) {
        this.mode = mode;
        finished = false;
        scoreTimer = 0L;
        for ( int i = 0; i < hitHistory.length; i++ ) {
            hitHistory[ i ] = 0;
        }
        spawnPool = config[ 0 ];
        garrisonType = config[ 1 ][ 0 ];
        // The medium and heavy garrisons hide the passing arrow.
        if ( garrisonType == CityMapScreen.GARRISON_MEDIUM || garrisonType == CityMapScreen.GARRISON_HEAVY ) {
            // Visibility alone is switched here; update keeps moving the arrow either way.
            arrowSprite.visible = false;
        } else {
            arrowSprite.visible=true;
        }
        for ( int i = 0; i < laneCount; i++ ) {
            // Only the count is reset; the lane's old kind stays until addUnit sees it empty and
            // draws a new one.
            laneCounts[ i ] = 0;
            // Each lane gets one to three addUnit calls, so a flag lane starts with 2 to 6 rows
            // and a moat may end up shorter.
            int count = NiMidlet.getRandomInt( 3 ) + 1;
            for ( int j = 0; j < count; j++ ) {
                addUnit( i );
            }
        }
    }

    /**
     * Applies one landed note to a lane and returns true only when a row was actually removed,
     * which update counts as a hit in SIDE_ELEMENT; afterwards it re-checks every moat lane.
     */
    private boolean hitLane( int lane ) {
        boolean scored = false;
        int stack = laneCounts[ lane ];
        int type = laneKinds[ lane ];
        if ( stack > 0 ) {
            if ( type == CityMapScreen.BUILD_WALL || type == CityMapScreen.BUILD_TOWER || type == CityMapScreen.BUILD_GATE ) {
                laneCounts[ lane ]--;
                scored = true;
            } else if ( type == CityMapScreen.BUILD_KEEP ) {
                // A keep row needs two hits; the first only lowers laneSteps to 1.
                laneSteps[ lane ]--;
                if ( laneSteps[ lane ] <= 0 ) {
                    laneCounts[ lane ]--;
                    laneSteps[ lane ] = 2;
                    scored = true;
                }
            } else if ( type == CityMapScreen.BUILD_FLAG ) {
                // Flag lanes grow and shrink by two, so their count stays even and never drops
                // below zero.
                laneCounts[ lane ] -= 2;
                scored = true;
            }
            // The effect plays for any note hitting a non-empty lane, even when no row falls, as
            // on a keep's first hit or a moat.
            spawnEffect( lane );
        }
        // a moat lane shrinks when neither neighbour is at least as high
        for ( int i = 0; i < laneCount; i++ ) {
            if ( laneCounts[ i ] != 0 && laneKinds[ i ] == CityMapScreen.BUILD_MOAT ) {
                boolean leftDrop = true;
                boolean rightDrop = true;
                // Only a non-moat neighbour at least as tall holds a moat up, and a grid edge
                // never does: a 4-row moat in lane 0 beside a 3-row wall drops to 3, then holds.
                if ( i > 0 && laneKinds[ i - 1 ] != CityMapScreen.BUILD_MOAT && laneCounts[ i - 1 ] >= laneCounts[ i ] ) {
                    leftDrop = false;
                }
                if ( i < laneCount - 1 && laneKinds[ i + 1 ] != CityMapScreen.BUILD_MOAT && laneCounts[ i + 1 ] >= laneCounts[ i ] ) {
                    rightDrop = false;
                }
                if ( leftDrop && rightDrop ) {
                    laneCounts[ i ]--;
                    spawnEffect( i );
                }
            }
        }
        return scored;
    }

    /**
     * Adds one row to a lane, or two for a flag, choosing a new kind first if the lane is empty.
     */
    private void addUnit( int lane ) {
        boolean grew = false;
        do {
            if ( laneCounts[ lane ] == 0 ) {
                laneKinds[ lane ] = pickUnitKind();
                laneSteps[ lane ] = laneKinds[ lane ] == CityMapScreen.BUILD_KEEP ? 2 : 1;
            }
            if ( laneKinds[ lane ] == CityMapScreen.BUILD_MOAT ) {
                // A moat grows only next to a strictly taller lane of any kind; an existing moat
                // without one returns unchanged, while an empty one loops and draws a new kind.
                if ( ( lane > 0 && laneCounts[ lane - 1 ] > laneCounts[ lane ] ) || ( lane < laneCount - 1 && laneCounts[ lane + 1 ] > laneCounts[ lane ] ) ) {
                    grew = true;
                } else if ( laneCounts[ lane ] > 0 ) {
                    return;
                }
            } else {
                grew = true;
            }
        } while( !grew );
        laneCounts[ lane ] += laneKinds[ lane ] == CityMapScreen.BUILD_FLAG ? 2 : 1;
    }

    private void launchNote( int lane ) {
        for ( int i = 0; i < noteSprites.length; i++ ) {
            if ( !noteSprites[ i ].visible ) {
                // Lanes 0 to 6 launch from the next lane to the right with the forward frame, and
                // lanes 7 and 8 from the lane to the left with the backward frame.
                int dir = lane < laneCount - 2 ? lane + 1 : lane - 1;
                int anim = lane < laneCount - 2 ? animForward : animBackward;
                noteSprites[ i ].moveTo( laneXs[ dir ], 0, 0L );
                noteSprites[ i ].setFrame( anim );
                // The target is half the stack height, count * 10 px above the baseline: 6 rows
                // give y 225.
                int y = 285 - laneCounts[ lane ] * 20 / 2;
                // The fall takes 50 ms per whole 20 px of target depth: y 225 gives 11 * 50 = 550
                // ms. If all ten sprites are in flight, no note is launched.
                noteSprites[ i ].moveTo( laneXs[ lane ], y, 50L * ( y / 20 ) );
                noteSprites[ i ].visible = true;
                noteLanes[ i ] = lane;
                break;
            }
        }
    }

    private void spawnEffect( int lane ) {
        for ( int i = 0; i < effects.length; i++ ) {
            if ( effects[ i ] == null ) {
                effects[ i ] = new ParticleEmitter( 20, effectFrames );
                int y = 285;
                // The emitter sits on the lane's current top row after any removal, so 4 rows give
                // y 225, and 0 or 1 rows give the baseline.
                if ( laneCounts[ lane ] >= 2 ) {
                    y = 285 - ( laneCounts[ lane ] - 1 ) * 20;
                }
                effects[ i ].originX = laneXs[ lane ];
                effects[ i ].originY = y;
                effects[ i ].lifeTime = 2000L;
                effects[ i ].spread = 50;
                effects[ i ].stepTime = 200L;
                effects[ i ].spawnParticles();
                Sound.play( musicId );
                break;
            }
        }
    }

    /**
     * Each pool entry is equally likely, so a kind listed twice is drawn twice as often.
     */
    private int pickUnitKind() {
        int index = NiMidlet.getRandomInt( spawnPool.length );
        return spawnPool[ index ];
    }

    private void moveCursor( long duration ) {
        // The cursor is anchored at its top, at y 0 above the selected lane.
        cursorSprite.moveTo( laneXs[ cursorLane ], 0, duration );
    }

    private void loadResources() {
        cursorSprite = new Sprite( ImageRes.mainImages[ ImageRes.battleCursor ] );
        cursorSprite.anchor = Graphics.TOP | Graphics.HCENTER;
        // One frame group is shared by all ten note sprites.
        ChoiceList group = new ChoiceList( animCount );
        group.addFrame( animForward, ImageRes.mainImages[ ImageRes.noteForward ] );
        group.addFrame( animBackward, ImageRes.mainImages[ ImageRes.noteBackward ] );
        for ( int i = 0; i < noteSprites.length; i++ ) {
            noteSprites[ i ] = new Sprite( group );
            noteSprites[ i ].anchor = Graphics.BOTTOM | Graphics.HCENTER;
            noteSprites[ i ].visible = false;
        }

        arrowGroup.addFrame( arrowLeft, ImageRes.mainImages[ ImageRes.travelLeft ] );
        arrowGroup.addFrame( arrowRight, ImageRes.mainImages[ ImageRes.travelRight ] );
        arrowSprite = new Sprite( arrowGroup );
        arrowSprite.anchor = Graphics.BOTTOM | Graphics.LEFT;
        // The arrow rides a baseline at y 305, below the columns' baseline of 285.
        arrowSprite.moveTo(0, 305, 0 );

        effectFrames.addFrame( 0, ImageRes.mainImages[ ImageRes.particleFrameA ] );
        effectFrames.addFrame( 1, ImageRes.mainImages[ ImageRes.particleFrameB ] );
        // A zero duration puts the cursor on lane 0 straight away.
        moveCursor( 0L );
    }

    static {
        int x = 12;
        // The first += lifts x from 12 to 24 and each later one adds 24, up to 216; laneCount
        // follows from this length.
        laneXs = new int[]{ x += 12, x += 24, x += 24, x += 24, x += 24, x += 24, x += 24, x += 24, x += 24 };
        laneCount = laneXs.length;
        int i = 0;
        // Frame ids 0 and 1 for the note frames, and animCount sizes their group.
        animForward = i++;
        animBackward = i++;
        animCount = i;
        arrowLeft=0;
        arrowRight=1;
        arrowCount=arrowRight+1;
    }
}
