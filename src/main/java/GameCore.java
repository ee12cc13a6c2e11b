/*
 * The game core: owns the map, the three heroes and the enemies, and the tables that are saved.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameCore {
    static byte[][] eventFlags = new byte[38][2];
    static byte currentPlayer;
    static short[][] heroStats = new short[3][13];
    static byte[] inventory = new byte[8];
    static byte partyFlags;
    static boolean isEnding;
    static int storyStep;
    static int effectTimer;

    MapScene map;
    KeyInput[] players = new KeyInput[3];
    Actor2[] npcs = new Actor2[0];
    byte mapId, entryPoint, checkpoint, talkTarget;
    int initStep, loadStep, eventId, nextStage, idleTicks;
    boolean eventPending, eventRunning, triggerArmed, cutsceneDone, onUpperLayer, groupActive;
    int enemyIndex, holdOffsetX, holdOffsetY, enemyMoveCount, enemyMoveTimer;
    boolean paused, effectsPaused, waitConfirm, confirmed;
    int pendingCommand, commandOption;
    boolean blockDown, downRequested, key0Pressed, key1Pressed, key3Pressed;
    Random rnd = new Random();

    public GameCore() {
        map = new MapScene(this, 240, 320);
        for (int i = 0; i < players.length; i++) {
            players[i] = new KeyInput(this);
        }
    }

    public static void spawnEffect(int x, int y, int type, int unused) {
    }

    public void spawnEffect(int x, int y, int image, boolean z, int p5, int dx, int dy, int p8, int p9) {
    }

    public void addEffect(int textId, int a, int b) {
    }

    public int nextRandom(int n) {
        return (rnd.nextInt() >>> 1) % (n + 1);
    }

    public short[][] loadClipData(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
            short[][] rows = new short[in.readShort()][in.readByte()];
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public byte[][] loadFrameTable(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
            byte[][] frames = new byte[in.readShort()][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new byte[in.readByte()];
                in.readFully(frames[i]);
            }
            in.close();
            return frames;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean initNewGame() {
        return true;
    }

    public boolean loadLevel() {
        return true;
    }

    public void reset() {
    }

    public void loadScene(int textId, int index, int anchor) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void updateMap() {
    }

    public void updateActors() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased() {
    }

    public boolean canTriggerAt(int x, int y) {
        return true;
    }

    public boolean isTalking() {
        return false;
    }

    public boolean isFireHeld() {
        return false;
    }

    public void fire() {
    }

    public boolean isMenuKeyHeld() {
        return false;
    }

    public void menu() {
    }

    public int findObjectIndex(int kind) {
        return -1;
    }
}
