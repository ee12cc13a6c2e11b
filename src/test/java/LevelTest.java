/*
 * Plays the game from the main menu to check where each kind of start lands and how map exits
 * work. startUp deletes the save once for the class, so the continue test expects map 11 with 3 hp
 * for the first hero. The new-game test walks from map 11 to map 12 and back, reading entryPoint
 * as the map just left. Both tests end in backToMainMenu, so the other test can start from the
 * main menu whichever one runs first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    static GameCore game;

    @BeforeClass
    public static void startUp() throws Exception {
        Emu.toMainMenu();
        MainCanvas.instance.deleteSaveData();
    }

    @Test
    public void continueWithNoSaveStartsTheDefaultMap() throws Exception {
        MenuTest.select(0);
        Emu.waitState(7);
        game = MainCanvas.instance.game;
        assertEquals(11, game.mapId);
        assertEquals(3, game.players[0].hp);
        backToMainMenu();
    }

    @Test
    public void newGameThenExitsBothWays() throws Exception {
        game = Emu.newGame();
        assertEquals(11, game.mapId);
        assertEquals(1, GameCore.eventFlags[0][1]);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, game.players[i].role);
            assertTrue(game.players[i].posX > 0 && game.players[i].posY > 0);
        }
        // A short hold of -2 must raise posY before the longer hold carries the hero through the
        // exit to map 12.
        int y = game.players[0].posY;
        Emu.hold(-2, 3);
        assertTrue(game.players[0].posY > y);
        Emu.hold(-2, 40);
        Emu.waitState(7);
        assertEquals(12, game.mapId);
        assertEquals(11, game.entryPoint);
        // Holding the opposite key, -1, leads back to map 11, and entryPoint swaps from 11 to 12.
        Emu.hold(-1, 20);
        Emu.waitState(7);
        assertEquals(11, game.mapId);
        assertEquals(12, game.entryPoint);
        backToMainMenu();
        Emu.newGame();
        assertEquals(11, game.mapId);
        backToMainMenu();
    }

    /** In-game menu, its last entry, confirm: back to the main menu. */
    static void backToMainMenu() throws Exception {
        // Key -6 opens state 3, then -1 and -5 pick the last entry; a second -5 in state 73
        // finishes at state 2.
        Emu.key(-6);
        Emu.waitState(3);
        Emu.ticks(6);
        Emu.key(-1);
        Emu.key(-5);
        Emu.waitState(73);
        Emu.key(-5);
        Emu.waitState(2);
    }
}
