/*
 * Picks menu item 6 twice. OK at its prompt (state 70) returns to the main menu. The right soft
 * key leads to state 71, and pressing it again ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitPromptThenConfirmEndsTheMidlet() throws Exception {
        Emu.toMainMenu();
        MenuTest.select(6);
        Emu.waitState(70);
        Emu.key(-5);
        assertEquals(2, MainCanvas.currentState);
        MenuTest.select(6);
        Emu.waitState(70);
        Emu.key(-7);
        Emu.waitState(71);
        Emu.key(-7);
        Emu.waitFor(() -> !GameMIDlet.instance.running);
    }
}
