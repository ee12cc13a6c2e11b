/*
 * Checks the gate met when walking down out of map 17. OK sends the charge request. The right soft
 * key (-7) then leaves an unpaid hero on map 17, or lets a paid one go on to map 21. Pressed at
 * the gate itself, it quits. Tests run in name order because the last one ends the MIDlet. The
 * paid test resets activationResult to 0 afterwards.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The trial's gate at the end of the first chapter; the last test quits the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChargeTest extends Playing {
    /** Walks down out of map 17 into the second chapter. */
    static void walkOutOfTheFirstChapter() throws Exception {
        Emu.loadMap(17);
        Emu.hero().posX = 232;
        Emu.hero().posY = 352;
        Emu.hold(-2, 10);
    }

    @Test
    public void a_unpaidTheGateAsksThenTheRequestIsRefused() throws Exception {
        walkOutOfTheFirstChapter();
        Emu.waitState(52);
        Emu.ticks(2);
        // A zero camera and a black pixel at (230,280) are what the test takes as the gate screen
        // being drawn.
        assertEquals(0, MapScene.cameraX + MapScene.cameraY);
        assertEquals(0, Emu.pixel(230, 280));
        Emu.key(-5);
        Emu.waitState(53);
        // Waits until the request has finished and menuIndex has passed 21 before pressing the
        // soft key.
        Emu.waitFor(() -> ChargeManager.requestDone && MainCanvas.menuIndex > 21);
        Emu.key(-7);
        assertEquals(52, MainCanvas.currentState);
        // An unpaid answer leaves activationResult at 0 and puts the gate back in state 52, with
        // the map unchanged.
        assertEquals(0, MainCanvas.activationResult);
        assertEquals(17, game.mapId);
    }

    @Test
    public void b_paidTheHeroesGoOnToTheNextChapter() throws Exception {
        walkOutOfTheFirstChapter();
        Emu.waitState(52);
        Emu.key(-5);
        Emu.waitFor(() -> ChargeManager.requestDone && MainCanvas.menuIndex > 21);
        // The charge service's answer: paid.
        MainCanvas.activationResult = 1;
        Emu.key(-7);
        Emu.waitState(7);
        // Walking down a little further from where play resumes crosses into map 21.
        Emu.hold(-2, 4);
        Emu.waitFor(() -> game.mapId == 21);
        MainCanvas.activationResult = 0;
    }

    @Test
    public void c_theRightSoftKeyQuits() throws Exception {
        walkOutOfTheFirstChapter();
        Emu.waitState(52);
        Emu.key(-7);
        Emu.waitFor(() -> !GameMIDlet.instance.running);
    }
}
