/*
 * STAND-IN for the carrier charge (billing) SDK, which is not available here. It draws plain
 * launch, charge and exit screens and answers every charge request unpaid: activationResult is
 * never set, errorCode and errorMessages say why, and requestDone is raised when it has answered.
 */
import javax.microedition.lcdui.Graphics;

public class ChargeManager extends Thread {
    static int chargeMode = 1;
    static String[] prices = {"0"};
    static int priceIndex;
    static int errorCode;
    static String[][] errorMessages = {{"0", "\u672a\u5f00\u901a"}};
    static String errorDetail = "";
    static boolean requestDone;

    public ChargeManager(GameCore core) {
    }

    public static void init() {
        requestDone = false;
    }

    public void run() {
        errorCode = 0;
        requestDone = true;
    }

    public void start() {
        requestDone = false;
        super.start();
    }

    public static void paintLaunch(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, Graphics.TOP | Graphics.HCENTER);
    }

    public static void keyPressed(int keyCode) {
        MainCanvas.setState((byte) -2);
    }

    public static void drawChargePrompt() {
        SpriteRenderer.addTextItem((byte) 4, "\u662f\u5426\u5f00\u901a\u6e38\u620f?", 120, 150, 17, 0xFFFFFF, 1200);
        setSoftKeys("\u786e\u5b9a", "\u9000\u51fa");
    }

    public static void drawChargeInfo(Graphics g) {
        drawChargePrompt();
    }

    public static void drawExitPrompt(Graphics g) {
        MainCanvas.instance.fillBackground(g, 0);
        SpriteRenderer.addTextItem((byte) 4, "\u662f\u5426\u9000\u51fa?", 120, 150, 17, 0xFFFFFF, 1200);
        setSoftKeys("\u5426", "\u662f");
    }

    public static void drawExitConfirm(Graphics g) {
        MainCanvas.instance.fillBackground(g, 0);
        SpriteRenderer.addTextItem((byte) 4, "\u66f4\u591a\u6e38\u620f?", 120, 150, 17, 0xFFFFFF, 1200);
        setSoftKeys("\u662f", "\u9000\u51fa");
    }

    public static void setSoftKeys(String left, String right) {
        SpriteRenderer.addTextItem((byte) 4, left, MapScene.cameraX, MapScene.cameraY + 319, 36, 0xFFFFFF, 1200);
        SpriteRenderer.addTextItem((byte) 4, right, MapScene.cameraX + 239, MapScene.cameraY + 319, 40, 0xFFFFFF, 1200);
    }
}
