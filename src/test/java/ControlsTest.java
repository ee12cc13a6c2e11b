import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControlsTest {
    static GameCore game;

    @BeforeClass
    public static void startUp() throws Exception {
        Emu.toMainMenu();
        game = Emu.newGame();
    }

    static KeyInput hero() {
        return game.players[GameCore.currentPlayer];
    }

    @Test
    public void walkingMovesTheHeroUntilAWall() throws Exception {
        Emu.loadMap(11);
        int x = hero().posX;
        Emu.hold(-3, 3);
        assertTrue(hero().posX < x);
        Emu.hold(-3, 50);
        assertEquals(16, hero().posX);
        assertTrue(MapScene.cameraX >= 0);
    }

    @Test
    public void attackLowersAnEnemysHp() throws Exception {
        Emu.loadMap(14);
        Actor2 enemy = game.npcs[0];
        hero().posX = enemy.posX - 16;
        hero().posY = enemy.posY;
        hero().direction = 3;
        Emu.waitFor(() -> game.pendingCommand == 40);
        int hp = enemy.speedX;
        Emu.key(-5);
        Emu.ticks(10);
        assertTrue(enemy.speedX < hp);
    }

    @Test
    public void skillSwitchThenTheAirShotFires() throws Exception {
        Emu.loadMap(11);
        GameCore.currentPlayer = 0;
        Emu.key(49);
        assertEquals(1, game.commandOption);
        Emu.waitFor(() -> game.pendingCommand == 40);
        Emu.key(-5);
        Emu.waitFor(() -> KeyInput.effects.size() > 0);
        assertEquals(1, ((int[]) KeyInput.effects.elementAt(0))[2]);
        Emu.waitFor(() -> hero().state == 5);
        Emu.key(51);
        assertEquals(0, game.commandOption);
    }

    @Test
    public void zeroSwitchesToTheNextHeroInTheParty() throws Exception {
        Emu.loadMap(11);
        GameCore.currentPlayer = 0;
        game.players[1].active = false;
        Emu.key(48);
        assertEquals(2, GameCore.currentPlayer);
        Emu.key(48);
        assertEquals(0, GameCore.currentPlayer);
        game.players[1].active = true;
    }

    @Test
    public void aGrabbedBlockIsPushed() throws Exception {
        Emu.loadMap(14);
        GameCore.currentPlayer = 0;
        int[] block = MapScene.enemies[0];
        int x = block[0];
        hero().posX = x + 32;
        hero().posY = block[1];
        hero().direction = 2;
        Emu.key(-5);
        assertEquals(87, hero().state);
        Emu.hold(-3, 4);
        Emu.ticks(6);
        assertTrue(block[0] < x);
        assertEquals(hero().posX - 32, block[0]);
    }
}
