import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest extends Playing {
    /** Enters a map by the exit from map from, as a player does. */
    static void enter(int id, int from) throws Exception {
        game.mapId = (byte) id;
        game.entryPoint = (byte) from;
        MainCanvas.setState((byte) 15);
        Emu.waitFor(() -> MainCanvas.currentState == 7 && game.loadStep == 0);
        Emu.pastTexts(game);
    }

    /** Attack (option 0) or skill (1), chosen with 3, done with OK from a spot once the gauge is full. */
    static void act(int option, int x, int y, int dir) throws Exception {
        if (game.attackKind != option) {
            Emu.key(51);
        }
        Emu.waitFor(() -> game.energy == 40);
        Emu.hero().posX = x;
        Emu.hero().posY = y;
        Emu.hero().direction = (byte) dir;
        Emu.key(-5);
    }

    @Test
    public void bossOneFoughtByKeysShowsBothFormsAndItsDefeatRunsEventEighteen() throws Exception {
        enter(19, 14);
        enter(12, 11);
        Enemy boss = game.foes[0];
        boolean[] seen = new boolean[40];
        long end = System.currentTimeMillis() + 120000;
        while (boss.kind != 7 && System.currentTimeMillis() < end) {
            seen[boss.kind] = true;
            if (game.energy == 40) {
                // Above the boss, where its shots fall away from the hero.
                act(0, 144, 120, 1);
            }
            Emu.ticks(1);
        }
        assertTrue(seen[25] && seen[26]);
        Emu.waitState(10);
        assertEquals(178, MainCanvas.textId);
        assertEquals(1, GameCore.eventFlags[10][1]);
        Emu.pastTexts(game);
    }

    @Test
    public void bossTwoFoughtByKeysDiesAndTheEndingFollows() throws Exception {
        enter(34, 32);
        Enemy boss = game.foes[0];
        short[] bomb = MapScene.objects[0];
        long end = System.currentTimeMillis() + 240000;
        while (boss.kind != 7 && System.currentTimeMillis() < end) {
            if (bomb[3] == 2) {
                // The air shot slides the bomb into the boss, which is stunned.
                act(1, bomb[0] - 72, bomb[1], 3);
                Emu.waitFor(() -> bomb[3] != 2);
            } else if (boss.kind == 6 && game.energy == 40) {
                act(0, boss.posX - 34, boss.posY - 8, 3);
            } else if (boss.kind == 8) {
                Emu.hero().posX = 100;
            } else if (game.projectiles.size() > 0 && Math.abs(((int[]) game.projectiles.elementAt(0))[0] - Emu.hero().posX) < 24) {
                // Steps aside from the strike aimed where the hero stands.
                Emu.hold(Emu.hero().posX > 150 ? -3 : -4, 8);
            }
            Emu.ticks(1);
        }
        Emu.waitState(15);
        boolean puffs = false;
        for (int i = 0; i < GameCore.effects.size(); i++) {
            puffs |= ((int[]) GameCore.effects.elementAt(i))[2] == 8;
        }
        assertTrue("the death played before the ending", puffs);
        Emu.waitState(18);
        Emu.waitState(10);
        assertEquals(223, MainCanvas.textId);
        while (MainCanvas.currentState == 10) {
            Emu.key(-5);
        }
        Emu.waitState(2);
        assertEquals(1, GameCore.eventFlags[33][1]);
    }
}
