import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the MIDlet in MicroEmulator headless and drives it with keys, as a player would. */
public class Emu {
    static void start() throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet",
                "--propertiesjad", "Game.jad"});
        waitFor(() -> MainCanvas.instance != null);
    }

    /** From the launch screen through the logo, splash, loading and "press any key" to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        key(-5);
        waitState(20);
        waitFor(() -> MainCanvas.menuIndex > 2);
        key(-5);
        waitState(0);
        key(-5);
        waitState(2);
    }

    interface Cond {
        boolean ok();
    }

    static void waitFor(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + MainCanvas.currentState);
            }
            Thread.sleep(20);
        }
    }

    static void waitState(int state) throws Exception {
        waitFor(() -> MainCanvas.currentState == state);
    }

    static void ticks(int n) throws Exception {
        Thread.sleep(90L * n);
    }

    static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(30);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    /** The hero being played. */
    static Hero hero() {
        return MainCanvas.instance.game.players[GameCore.currentPlayer];
    }

    /** Holds a key down for the given ticks. */
    static void hold(int code, int ticks) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        ticks(ticks);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    /** From the main menu into play on a new game, past the map's opening text. */
    static GameCore newGame() throws Exception {
        MenuTest.select(1);
        waitState(7);
        return pastTexts(MainCanvas.instance.game);
    }

    /** Reads on through any text the map opens with. */
    static GameCore pastTexts(GameCore game) throws Exception {
        for (ticks(3); MainCanvas.currentState == 10; ticks(3)) {
            while (MainCanvas.currentState == 10) {
                key(-5);
            }
        }
        waitState(7);
        return game;
    }

    /** Loads a map the way an exit does, and waits for play. */
    static GameCore loadMap(int id) throws Exception {
        GameCore game = MainCanvas.instance.game;
        game.mapId = (byte) id;
        game.entryPoint = (byte) id;
        MainCanvas.setState((byte) 15);
        waitFor(() -> MainCanvas.currentState == 7 && game.loadStep == 0);
        return pastTexts(game);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
