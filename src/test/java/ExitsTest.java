import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ExitsTest extends Playing {
    /** Loads map id the way the exit from map from does, and waits for play. */
    static void arrive(int id, int from) throws Exception {
        game.mapId = (byte) id;
        game.entryPoint = (byte) from;
        MainCanvas.setState((byte) 15);
        inPlay();
    }

    /** Waits for a load to end, past the map's opening text. */
    static void inPlay() throws Exception {
        Emu.waitFor(() -> MainCanvas.currentState == 7 && game.loadStep == 0);
        Emu.pastTexts(game);
    }

    /** Each arrow, from where the heroes arrive by it (as the walk back through the last one left them). */
    @Test
    public void everyArrowIsWalkedThroughFromWhereTheHeroesArrive() throws Exception {
        MainCanvas.activationResult = 1; // the trial gate, 17 into 21
        for (short[] exit : GameCore.EXITS) {
            if (game.mapId != exit[0] || game.entryPoint != exit[4]) {
                arrive(exit[0], exit[4]);
            }
            Emu.hold(-1 - exit[3], 12);
            inPlay();
            assertEquals(Arrays.toString(exit), exit[4], game.mapId);
        }
    }

    /** Hero 2's heal turns it to face down by map 21's down arrow; the party stays. */
    @Test
    public void turningToAnArrowWithoutWalkingStays() throws Exception {
        arrive(21, 22);
        GameCore.currentPlayer = 2;
        Emu.key(49);
        Emu.waitFor(() -> game.energy == 40);
        Emu.key(-5);
        Emu.waitFor(() -> Emu.hero().direction == 1 && Emu.hero().state == 5 || game.mapId != 21);
        Emu.ticks(3);
        assertEquals(21, game.mapId);
    }
}
