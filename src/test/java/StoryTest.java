/*
 * Checks story behavior in the new game that Playing starts: talking to an actor, map 11's opening
 * and a switch that runs an event. Tests that need a map load it themselves, while the opening
 * test reloads map 11 by setting mapId and entering state 15.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends Playing {
    @Test
    public void talkingOpensTheActorsTextAndOkClosesIt() throws Exception {
        Emu.loadMap(11);
        int[] actor = MapScene.actors[1];
        Emu.hero().posX = actor[0];
        Emu.hero().posY = actor[1] + 8;
        Emu.hero().direction = 0;
        // Facing the actor from 8 below, -5 enters state 10 with the actor's text from actor[8].
        Emu.key(-5);
        assertEquals(10, MainCanvas.currentState);
        assertEquals(actor[8], MainCanvas.textId);
        Emu.ticks(6);
        // actor[3] is 8 while its text is up and 7 once the texts are passed.
        assertEquals(8, actor[3]);
        Emu.pastTexts(game);
        assertEquals(7, actor[3]);
    }

    @Test
    public void mapElevensOpeningRunsOnTheFirstVisitOnly() throws Exception {
        assertEquals(1, GameCore.eventFlags[0][1]);
        game.mapId = 11;
        // Entering state 15 with mapId 11 reloads the map; four ticks after the load ends, the
        // canvas must still be in state 7.
        MainCanvas.setState((byte) 15);
        Emu.waitFor(() -> MainCanvas.currentState == 7 && game.loadStep == 0);
        Emu.ticks(4);
        assertEquals(7, MainCanvas.currentState);
    }

    @Test
    public void aSwitchOpensItsDoorAndTheEventEnds() throws Exception {
        Emu.loadMap(13);
        short[] door = MapScene.objects[17];
        assertEquals(1, door[3]);
        Emu.hero().posX = 120;
        Emu.hero().posY = 288;
        Emu.hold(-4, 20);
        // Walking right stops the hero at posX 160; door[3] is then 0 and an event runs, and
        // door[4] is 0 once the event ends.
        assertEquals(160, Emu.hero().posX);
        assertEquals(0, door[3]);
        assertTrue(game.eventRunning);
        Emu.waitFor(() -> !game.eventRunning);
        assertEquals(0, door[4]);
    }
}
