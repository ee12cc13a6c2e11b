import org.junit.Test;
public class ScratchTest {
    @Test public void run() throws Exception {
        Emu.start();
        System.out.println("state " + MainCanvas.lastState);
        Emu.key(-5);
        Emu.waitState(-2);
        Emu.waitState(-1);
        Emu.waitState(20);
        Emu.ticks(3);
        Emu.key(-5);
        Emu.waitState(0);
        Emu.key(-5);
        Emu.waitState(2);
        System.out.println("menu " + Integer.toHexString(Emu.pixel(120,160)));
    }
}
