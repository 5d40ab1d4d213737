/*
 * Starts from a saved record (destroy side, furthest stage index 3, sound off) and walks, in
 * order: the menu with continue, the map's stage choice, the loading screen, a battle, the menu
 * opened from that battle, and new games on both sides. All tests share one MIDlet, so each one
 * starts on the screen the previous one left.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A start with saved progress (destroy side, furthest stage 4, sound off): map, loading, new game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgressTest {

    @BeforeAll
    static void start() throws Exception {
        // The record saves stage index 3, so stages 0 to 3 are unlocked.
        Host.start(new int[] {CityMapScreen.SIDE_ELEMENT, 3, 0});
    }

    private static void continueToMap() {
        // On the six-ball menu, row 0 is continue.
        Host.choose(0, () -> Host.screen() == NiMidlet.Game);
    }

    @Test
    @Order(1)
    void savedProgressOffersContinue() {
        assertEquals(MainMenuScreen.STATE_MENU_WITH_CONTINUE, Host.menuState());
        assertEquals(6, ((Sprite[]) Host.get(NiMidlet.Menu, "balls")).length);
        // Continue returns to the map screen.
        assertSame(NiMidlet.Game, NiMidlet.Menu.returnScreen);
        assertFalse(Sound.enabled);
    }

    @Test
    @Order(2)
    void mapMovesOverUnlockedStagesAndFireWaitsForTheCursorToRest() {
        // Goes to the map, back to the menu and to the map again, so continue is shown to work
        // twice.
        continueToMap();
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.screen() == NiMidlet.Menu, 2000);
        continueToMap();
        // The map opens on the furthest unlocked stage.
        assertEquals(3, NiMidlet.Game.selectedCity);
        assertEquals("меню", Host.get(GameCanvas.class, "rightLabel"));

        Host.tap(Host.RIGHT);
        // RIGHT from stage index 3 wraps to 0, so only the unlocked stages 0 to 3 are visited.
        Host.waitFor("wrap to stage 1", () -> NiMidlet.Game.selectedCity == 0, 1000);
        Host.tap(Host.LEFT);
        // LEFT from 0 wraps back to the furthest unlocked stage.
        Host.waitFor("wrap to stage 4", () -> NiMidlet.Game.selectedCity == 3, 1000);
        Host.tap(Host.LEFT);
        Host.waitFor("stage 3", () -> NiMidlet.Game.selectedCity == 2, 1000);

        Sprite cursor = Host.get(NiMidlet.Game, "cursor");
        Host.press(Host.FIRE);
        // FIRE is held while the cursor is still moving; until it rests, the screen must stay the
        // map.
        while (cursor.moving) {
            assertSame(NiMidlet.Game, Host.screen());
        }
        Host.waitFor("the loading screen", () -> Host.screen() == NiMidlet.Load, 3000);
    }

    @Test
    @Order(3)
    void loadingShowsEpisodeAndTitleFillsItsGaugeThenFiveStartsTheBattle() {
        Host.settle(); // the stage loads within the map's frame that opened this screen
        // The loading screen shows the chosen stage counted from one: selectedCity 2 shows 3.
        assertEquals(3, NiMidlet.Load.score);
        assertEquals("штормовое предупреждение", NiMidlet.Load.label);
        assertEquals(ImageRes.buildingSlotCount, NiMidlet.Load.maxValue);
        // A full gauge: progress has reached maxValue, which is the building slot count.
        assertEquals(NiMidlet.Load.maxValue, NiMidlet.Load.progress);
        assertEquals("начать", Host.get(GameCanvas.class, "rightLabel"));

        // Key 5 leaves the loading screen for the battle.
        Host.tap(Host.KEY_5);
        Host.waitFor("the battle", () -> Host.screen() == Host.battle(), 2000);
    }

    @Test
    @Order(4)
    void poundInBattleOpensMenuWhoseContinueReturnsToTheSameBattle() {
        MeteorGameScene battle = Host.battle();
        Host.tap(Host.POUND);
        Host.waitFor("the menu", () -> Host.screen() == NiMidlet.Menu, 2000);
        // The menu opened from the battle keeps that battle as the screen to return to.
        assertSame(battle, NiMidlet.Menu.returnScreen);
        // Continue brings back the same scene object, not a new battle.
        Host.choose(0, () -> Host.screen() == battle);
        assertEquals("меню", Host.get(GameCanvas.class, "rightLabel"));
    }

    @Test
    @Order(5)
    void newGameStarStartsBuildSideRightSoftKeyDestroySideBothAtStageOne() throws Exception {
        // '*' starts the build side with both the stage reached and the stage chosen at 0, and
        // saves that at once.
        Host.newGame(Host.STAR);
        assertEquals(CityMapScreen.SIDE_CITY, NiMidlet.Game.playerSide);
        assertEquals(0, NiMidlet.Game.highestCity);
        assertEquals(0, NiMidlet.Game.selectedCity);
        assertArrayEquals(new int[] {CityMapScreen.SIDE_CITY, 0, 0}, Host.saved());

        // The right soft key starts the destroy side, again from stage 0.
        Host.newGame(Host.SOFT_RIGHT);
        assertEquals(CityMapScreen.SIDE_ELEMENT, NiMidlet.Game.playerSide);
        assertArrayEquals(new int[] {CityMapScreen.SIDE_ELEMENT, 0, 0}, Host.saved());
    }
}
