/*
 * Checks keys against the hero's moves. Walking left stops at a wall. OK attacks once energy
 * reaches 40. Key 1 selects the skill and key 3 switches back. Key 0 cycles heroes and skips one
 * that is inactive. OK beside a block grabs it for pushing. Tests that depend on the current hero
 * set currentPlayer first, and the party test restores the flag it cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControlsTest extends Playing {
    @Test
    public void walkingMovesTheHeroUntilAWall() throws Exception {
        Emu.loadMap(11);
        int x = Emu.hero().posX;
        Emu.hold(-3, 3);
        assertTrue(Emu.hero().posX < x);
        Emu.hold(-3, 50);
        // The wall stops the hero at x 16, and the camera never scrolls below 0.
        assertEquals(16, Emu.hero().posX);
        assertTrue(MapScene.cameraX >= 0);
    }

    @Test
    public void attackLowersAnEnemysHp() throws Exception {
        Emu.loadMap(14);
        Enemy enemy = game.foes[0];
        Emu.hero().posX = enemy.posX - 16;
        Emu.hero().posY = enemy.posY;
        Emu.hero().direction = 3;
        // OK attacks only once energy is at 40, so the test waits for that first.
        Emu.waitFor(() -> game.energy == 40);
        int hp = enemy.hp;
        Emu.key(-5);
        Emu.ticks(10);
        assertTrue(enemy.hp < hp);
    }

    @Test
    public void skillSwitchThenTheAirShotFires() throws Exception {
        Emu.loadMap(11);
        GameCore.currentPlayer = 0;
        Emu.key(49);
        assertEquals(1, game.attackKind);
        Emu.waitFor(() -> game.energy == 40);
        Emu.key(-5);
        Emu.waitFor(() -> Hero.effects.size() > 0);
        // Index 2 of the first hero effect is 1 for the air shot; the hero then reaches state 5.
        assertEquals(1, ((int[]) Hero.effects.elementAt(0))[2]);
        Emu.waitFor(() -> Emu.hero().state == 5);
        Emu.key(51);
        assertEquals(0, game.attackKind);
    }

    @Test
    public void zeroSwitchesToTheNextHeroInTheParty() throws Exception {
        Emu.loadMap(11);
        GameCore.currentPlayer = 0;
        game.players[1].active = false;
        Emu.key(48);
        // With hero 1 inactive, 0 goes from hero 0 to 2 and then wraps back to 0.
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
        Emu.hero().posX = x + 32;
        Emu.hero().posY = block[1];
        Emu.hero().direction = 2;
        Emu.key(-5);
        // Facing left (direction 2) from 32 px right of the block, OK grabs it and puts the hero
        // in state 87. Moving left then pushes the block, which keeps the 32 px gap: with the
        // block at 200, the hero starts at 232.
        assertEquals(87, Emu.hero().state);
        Emu.hold(-3, 4);
        Emu.ticks(6);
        assertTrue(block[0] < x);
        assertEquals(Emu.hero().posX - 32, block[0]);
    }
}
