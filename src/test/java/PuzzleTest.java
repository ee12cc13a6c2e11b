/*
 * Checks puzzle objects on maps loaded one by one into the single new game that Playing starts for
 * the class. Each test loads a map, places the current hero by setting posX and posY, holds
 * direction keys and then reads index 3 of the object arrays in MapScene. play switches heroes
 * with key 48 when two heroes must take part.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PuzzleTest extends Playing {
    @Test
    public void aBlockPushedOntoAPlateOpensItsDoor() throws Exception {
        Emu.loadMap(25);
        GameCore.currentPlayer = 0;
        // The block is an entry of MapScene.enemies, while the plate and the door are entries of
        // MapScene.objects.
        int[] block = MapScene.enemies[0];
        short[] plate = MapScene.objects[0];
        short[] door = MapScene.objects[1];
        Emu.hero().posX = 240;
        Emu.hero().posY = 272;
        // After a leftward approach, -5 starts the push; the hold goes on until block[0] is 128
        // and the hero is in state 87.
        Emu.hold(-3, 20);
        Emu.key(-5);
        Emu.hold(-3, 30);
        Emu.waitFor(() -> block[0] == 128 && Emu.hero().state == 87);
        Emu.ticks(2);
        // A second -5 takes the hero to state 5, ending that push.
        Emu.key(-5);
        assertEquals(5, Emu.hero().state);
        Emu.hero().posX = 136;
        Emu.hero().posY = 300;
        // Then the block is pushed up from below until block[1] is 224, which sets plate[3] to 1
        // and door[3] to 0.
        Emu.hold(-1, 12);
        Emu.key(-5);
        Emu.hold(-1, 30);
        Emu.waitFor(() -> block[1] == 224);
        Emu.ticks(2);
        assertEquals(1, plate[3]);
        assertEquals(0, door[3]);
    }

    /** Switches with 0 until the given hero is played. */
    static void play(int hero) throws Exception {
        while (GameCore.currentPlayer != hero) {
            // A hero number that the 0 key never selects keeps this loop running without end.
            Emu.key(48);
        }
    }

    @Test
    public void heroOneTakesALeverAndThrowsItBackOnceItsGateIsClear() throws Exception {
        Emu.loadMap(27);
        GameCore.currentPlayer = 0;
        // From hero 0, a single press of key 48 selects hero 1.
        Emu.key(48);
        assertEquals(1, GameCore.currentPlayer);
        short[] lever = MapScene.objects[6];
        short[] gate = MapScene.objects[7];
        Emu.hero().posX = 320;
        Emu.hero().posY = 176;
        Emu.hold(-4, 20);
        Emu.key(-5);
        // Taking the lever puts hero 1 in state 14 while lever[3] and gate[3] stay 0.
        assertEquals(14, Emu.hero().state);
        assertEquals(0, lever[3]);
        assertEquals(0, gate[3]);
        // Not while another hero stands in the open gate.
        play(0);
        Emu.hero().posX = 400;
        Emu.hero().posY = 208;
        Emu.hold(-1, 4);
        play(1);
        // With hero 0 moved up into the gate, throwing the lever shows text 144 instead, and hero
        // 1 keeps the lever.
        Emu.key(-5);
        Emu.waitState(10);
        assertEquals(144, MainCanvas.textId);
        Emu.pastTexts(game);
        assertEquals(14, Emu.hero().state);
        assertEquals(0, gate[3]);
        play(0);
        // Once hero 0 steps back down out of the gate, the throw works: state 5 for the hero, and
        // 1 for both lever[3] and gate[3].
        Emu.hold(-2, 4);
        play(1);
        Emu.key(-5);
        assertEquals(5, Emu.hero().state);
        assertEquals(1, lever[3]);
        assertEquals(1, gate[3]);
    }

    @Test
    public void aTimedSwitchComesBackUpOnItsOwn() throws Exception {
        Emu.loadMap(33);
        short[] timed = MapScene.objects[7];
        Emu.hero().posX = 320;
        Emu.hero().posY = 96;
        Emu.hold(-4, 20);
        // Standing on the switch sets timed[3] to 2; stepping off with -3 lets it return to 0 by
        // itself.
        assertEquals(2, timed[3]);
        Emu.hold(-3, 5);
        Emu.waitFor(() -> timed[3] == 0);
    }

    @Test
    public void aJarBreaksWhenStruckFromTheSide() throws Exception {
        Emu.loadMap(18);
        GameCore.currentPlayer = 0;
        short[] jar = MapScene.objects[5];
        Emu.hero().posX = 96;
        Emu.hero().posY = 160;
        Emu.hold(-3, 16);
        // The hero stops at posX 64, next to the jar, after walking left from 96.
        assertEquals(64, Emu.hero().posX);
        // The strike waits until game.energy is 40, and jar[3] must have left 2 ten ticks after
        // it.
        Emu.waitFor(() -> game.energy == 40);
        Emu.key(-5);
        Emu.ticks(10);
        assertNotEquals(2, jar[3]);
    }

    @Test
    public void walkingDownIntoATreeStopsAtItsTop() throws Exception {
        Emu.loadMap(22);
        Emu.hero().posX = 208;
        Emu.hero().posY = 96;
        Emu.hold(-2, 20);
        // The hero stops 32 above index 1 of object 0; if that index were 160, posY would end at
        // 128.
        assertEquals(MapScene.objects[0][1] - 32, Emu.hero().posY);
    }
}
