/*
 * The MIDlet: shows MainCanvas and runs the game loop, one repaint a tick.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable {
    static GameMIDlet instance;
    MainCanvas canvas;
    boolean running;

    protected void startApp() {
        instance = this;
        // Built only once, so resuming after pauseApp shows the same canvas with its state kept.
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        // Only clears the flag, so the loop thread exits at its next check, after its current
        // sleep.
        running = false;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            // Pads each tick to 80 ms: a 30 ms repaint leaves a 50 ms sleep, and an overrun still
            // sleeps 1 ms.
            long wait = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * Relies on instance set by startApp, so it must not run before the MIDlet has started.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public void showMoreGames() {
        try {
            platformRequest(getAppProperty("MIDlet-Info-URL"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
