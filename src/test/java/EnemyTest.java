/*
 * Checks enemies in live play. A melee foe on map 22 closes in and hurts the hero. Boss one shoots
 * level with a hero 50 px above it. A fireball on map 18 hurts from a distance. Dying at 1 HP ends
 * in the main menu with every hero's HP refilled. Repeated strikes remove an enemy. Each test
 * places the hero through its fields and then waits on game state rather than on a fixed delay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest extends Playing {
    @Test
    public void aMeleeEnemyComesAtTheHeroAndItsHitsHurt() throws Exception {
        Emu.loadMap(22);
        Enemy enemy = game.foes[0];
        // The melee foe is in phase 1 and the fireball foe in phase 0; both tests depend on this.
        assertEquals(1, enemy.phase);
        Emu.hero().posX = enemy.posX + 40;
        Emu.hero().posY = enemy.posY;
        int hp = Emu.hero().hp;
        int gap = Emu.hero().posX - enemy.posX;
        // The hero does not move, so a gap below 40 shows that the enemy came closer.
        Emu.waitFor(() -> Emu.hero().posX - enemy.posX < gap);
        Emu.waitFor(() -> Emu.hero().hp < hp);
    }

    @Test
    public void bossOneShootsAtAHeroLevelWithItsMuzzle() throws Exception {
        BossTest.enter(19, 14);
        BossTest.enter(12, 11);
        Enemy boss = game.foes[0];
        Emu.waitFor(() -> boss.kind == 5);
        // Open floor 40 px right of the boss and 50 px up, level with where its shot leaves.
        Emu.hero().posX = boss.posX + 40;
        Emu.hero().posY = boss.posY - 50;
        // One full cycle, from kind 5 through 8 and back to 5, before the hero's height is checked
        // again.
        Emu.waitFor(() -> boss.kind == 8);
        Emu.waitFor(() -> boss.kind == 5);
        assertEquals(boss.posY - 50, Emu.hero().posY);
    }

    @Test
    public void aFireballThatHitsHurts() throws Exception {
        Emu.loadMap(18);
        Enemy enemy = game.foes[0];
        assertEquals(0, enemy.phase);
        Emu.hero().hp = 3;
        Emu.hero().posX = enemy.posX + 56;
        Emu.hero().posY = enemy.posY;
        Emu.waitFor(() -> game.projectiles.size() > 0);
        Emu.waitFor(() -> Emu.hero().hp < 3);
        // The hit lands while the hero is still more than 30 px away, so it came from the fireball
        // and not from contact.
        assertTrue(Emu.hero().posX - enemy.posX > 30);
    }

    @Test
    public void aHeroAtNoHpEndsInTheMainMenuWithHpRestored() throws Exception {
        Emu.loadMap(22);
        Enemy enemy = game.foes[0];
        Emu.hero().hp = 1;
        Emu.hero().posX = enemy.posX + 20;
        Emu.hero().posY = enemy.posY;
        // State 15 is the load state that loadMap also sets; the game then reaches state 2, the
        // main menu.
        Emu.waitState(15);
        Emu.waitState(2);
        for (int i = 0; i < 3; i++) {
            // For each of the three heroes, stats index 12 must equal index 10 again after the
            // death.
            assertEquals(GameCore.heroStats[i][10], GameCore.heroStats[i][12]);
        }
        // Puts the game back into play on a new game.
        Emu.newGame();
    }

    @Test
    public void anEnemyBeatenByStrikesIsRemoved() throws Exception {
        Emu.loadMap(14);
        Enemy enemy = game.foes[0];
        Emu.hero().hp = 3;
        // At most 20 strikes, each from 24 px left facing right; the loop stops early once foes is
        // empty.
        for (int i = 0; i < 20 && game.foes.length > 0; i++) {
            Emu.waitFor(() -> game.energy == 40);
            Emu.hero().posX = enemy.posX - 24;
            Emu.hero().posY = enemy.posY;
            Emu.hero().direction = 3;
            Emu.key(-5);
        }
        // A beaten enemy ends with kind 7 before it is removed from foes.
        assertEquals(7, enemy.kind);
        assertEquals(0, game.foes.length);
    }
}
