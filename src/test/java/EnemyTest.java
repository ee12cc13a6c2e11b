import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTest {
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
    public void aMeleeEnemyComesAtTheHeroAndItsHitsHurt() throws Exception {
        Emu.loadMap(22);
        Actor2 enemy = game.npcs[0];
        assertEquals(1, enemy.phase);
        hero().posX = enemy.posX + 40;
        hero().posY = enemy.posY;
        int hp = hero().hp;
        int gap = hero().posX - enemy.posX;
        Emu.waitFor(() -> hero().posX - enemy.posX < gap);
        Emu.waitFor(() -> hero().hp < hp);
    }

    @Test
    public void aFireballThatHitsHurts() throws Exception {
        Emu.loadMap(18);
        Actor2 enemy = game.npcs[0];
        assertEquals(0, enemy.phase);
        hero().hp = 3;
        hero().posX = enemy.posX + 56;
        hero().posY = enemy.posY;
        Emu.waitFor(() -> game.projectiles.size() > 0);
        Emu.waitFor(() -> hero().hp < 3);
        assertTrue(hero().posX - enemy.posX > 30);
    }

    @Test
    public void aHeroAtNoHpEndsInTheMainMenuWithHpRestored() throws Exception {
        Emu.loadMap(22);
        Actor2 enemy = game.npcs[0];
        hero().hp = 1;
        hero().posX = enemy.posX + 20;
        hero().posY = enemy.posY;
        Emu.waitState(15);
        Emu.waitState(2);
        for (int i = 0; i < 3; i++) {
            assertEquals(GameCore.heroStats[i][10], GameCore.heroStats[i][12]);
        }
        Emu.newGame();
    }
}
