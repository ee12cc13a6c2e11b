/*
 * Drives the main menu (state 2) through its entries: cursor wrapping, the help screens, the sound
 * toggle, about and the more-games entry. startUp puts a dynamic proxy in place of the emulator's
 * MicroEmulator. The proxy stores the argument of platformRequest in requested and passes every
 * other call to the real emulator, so the more-games test can read the request. select is also
 * used by LevelTest and SaveTest to pick continue. The tests that open a screen close it with -7
 * and wait for state 2 again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {
    static String requested;

    @BeforeClass
    public static void startUp() throws Exception {
        Emu.toMainMenu();
        // The real emulator is taken before the swap because the proxy forwards every call except
        // platformRequest to it.
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Platform requests are recorded.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requested = (String) args[0];
                        // False is what MIDlet.platformRequest answers when the MIDlet need not
                        // exit before the request is handled.
                        return false;
                    }
                    return method.invoke(real, args);
                }));
    }

    /**
     * Presses -4 until the cursor sits on the entry; it wraps, so any index in 0 to 6 is reached
     * from any start, but an index the cursor never takes keeps it pressing without end.
     */
    static void select(int entry) throws Exception {
        while (MainCanvas.menuIndex != entry) {
            Emu.key(-4);
        }
        Emu.key(-5);
    }

    @Test
    public void mainMenuShowsItsBackdrop() {
        assertEquals(2, MainCanvas.currentState);
        // The menu must have drawn something other than 0 at the point 120,160.
        assertNotEquals(0, Emu.pixel(120, 160));
    }

    @Test
    public void cursorWrapsBothWays() throws Exception {
        // Starting from 0, -3 wraps back to 6 and -4 wraps from 6 to 0, so the last index is 6.
        Emu.key(-3);
        assertEquals(6, MainCanvas.menuIndex);
        Emu.key(-4);
        assertEquals(0, MainCanvas.menuIndex);
        // 54 and 52 are the MIDP codes of the number keys 6 and 4, which step the cursor like -4
        // and -3: 0 to 1, then 1 to 0 to 6.
        Emu.key(54);
        assertEquals(1, MainCanvas.menuIndex);
        Emu.key(52);
        Emu.key(52);
        assertEquals(6, MainCanvas.menuIndex);
        // Brings the cursor from 6 back to 0, where the test began.
        Emu.key(-4);
    }

    @Test
    public void helpEntriesAndBack() throws Exception {
        select(2);
        Emu.waitState(5);
        // Help entry 0 opens state 23, entry 1 state 25 and entry 2 state 26.
        int[] screens = {23, 25, 26};
        for (int entry = 0; entry < 3; entry++) {
            // Each return to state 5 puts the cursor back on 0 before it is moved down entry times
            // with -2.
            Emu.waitFor(() -> MainCanvas.menuIndex == 0);
            for (int i = 0; i < entry; i++) {
                Emu.key(-2);
            }
            Emu.ticks(6);
            Emu.key(-5);
            Emu.waitState(screens[entry]);
            if (screens[entry] == 23) {
                MainCanvas canvas = MainCanvas.instance;
                int scroll = canvas.scrollPos;
                Emu.ticks(3);
                // Screen 23 scrolls by itself, so scrollPos must change within three ticks.
                assertNotEquals(scroll, canvas.scrollPos);
            }
            if (screens[entry] == 25) {
                // Screen 25 has its own cursor over 0 to 4: -3 from 0 wraps to 4, then two -4
                // presses go 4 to 0 to 1.
                Emu.key(-3);
                assertEquals(4, MainCanvas.menuIndex);
                Emu.key(-4);
                Emu.key(-4);
                assertEquals(1, MainCanvas.menuIndex);
            }
            Emu.key(-7);
            Emu.waitState(5);
        }
        Emu.ticks(6);
        Emu.key(-7);
        Emu.waitState(2);
    }

    @Test
    public void soundToggleAndBack() throws Exception {
        select(4);
        Emu.waitState(4);
        int option = MainCanvas.soundOption;
        Emu.key(-4);
        // -4 flips soundOption between 0 and 1, and soundEnabled becomes true only when the option
        // was 1 before, for example 1 turning into 0.
        assertEquals(1 - option, MainCanvas.soundOption);
        assertEquals(option == 1, MainCanvas.soundEnabled);
        Emu.key(-7);
        Emu.waitState(2);
    }

    @Test
    public void aboutAndBack() throws Exception {
        select(5);
        Emu.waitState(6);
        Emu.key(-7);
        Emu.waitState(2);
    }

    @Test
    public void moreGamesOpensTheSuiteAddress() throws Exception {
        select(3);
        // The entry must hand this address to platformRequest, and the canvas must still be in
        // state 2 afterwards.
        assertEquals("http://localhost/", requested);
        assertEquals(2, MainCanvas.currentState);
    }
}
