/*
 * The game core: owns the map, the three heroes and the enemies, runs a level tick by tick, and
 * holds the tables that are saved (eventFlags, heroStats, inventory).
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameCore {
    /**
     * Story flags, a pair per story step: [n][0] started, [n][1] done.
     */
    static byte[][] eventFlags = new byte[38][2];
    static byte currentPlayer;
    /**
     * Per hero, the 13 columns Hero.applyParams reads: x, y, role, state, direction, active,
     * hidden, speed, variant, power, maxHp, mode, hp.
     */
    static short[][] heroStats = new short[3][13];
    static byte[] inventory = new byte[8];
    static byte partyFlags;
    static boolean isEnding;
    /**
     * Ticks the view still shakes, set by enemies (shakeTicks) and by the falling stone (stoneShakeTicks).
     */
    static int shakeTicks;
    static int stoneShakeTicks;
    /**
     * One-shot effects, each {x, y, type, ticks shown}.
     */
    static Vector effects = new Vector();
    /**
     * Image of each one-shot effect type: 1 blocked shot, 3 heal, 4 dizzy or death, 6 gathering
     * power, 7 explosion, 8 death puff, 9 air shot end, 11 boss shot burst.
     */
    static final byte[] EFFECT_IMAGES = {46, 25, 46, 0, 26, 46, 42, 31, 23, 25, 46, 32};
    /**
     * Exits, one row per arrow of MapScene.drawExitArrows: map, arrow x, arrow y, direction, map
     * entered. Maps 16 and 17 draw no arrow: they are left by their bottom
     * edge, 17 into the second chapter. Map 31 leads on into the third chapter, so no arrow leads
     * back to 29: the heroes come in from 29 at the start spot.
     */
    static final short[][] EXITS = {{11, 152, 320, 1, 12}, {12, 152, 48, 0, 11}, {12, 152, 368, 1, 13},
            {13, 168, 64, 0, 12}, {13, 0, 212, 2, 18}, {13, 352, 212, 3, 14}, {18, 416, 356, 3, 13},
            {14, 0, 420, 2, 13}, {14, 152, 32, 0, 15}, {14, 464, 132, 3, 19}, {19, 0, 212, 2, 14},
            {15, 184, 400, 1, 14}, {15, 72, 208, 0, 16}, {15, 136, 208, 0, 17}, {16, 232, 320, 1, 14},
            {17, 232, 384, 1, 21}, {21, 160, 336, 1, 22}, {22, 216, 80, 0, 21}, {22, 0, 368, 2, 23},
            {23, 464, 96, 3, 22}, {23, 464, 520, 3, 24}, {24, 0, 112, 2, 23}, {24, 272, 80, 0, 25},
            {24, 336, 480, 1, 26}, {25, 56, 80, 0, 24}, {25, 568, 80, 0, 27}, {26, 216, 80, 0, 24},
            {26, 0, 216, 2, 28}, {26, 432, 144, 3, 27}, {26, 216, 480, 1, 29}, {27, 0, 544, 2, 26},
            {28, 752, 376, 3, 26}, {29, 192, 400, 1, 31}, {31, 88, 144, 1, 32}, {32, 552, 576, 0, 31},
            {32, 56, 144, 0, 33}, {32, 168, 144, 0, 34}, {33, 536, 832, 1, 32}, {34, 40, 384, 1, 32}};
    /**
     * What an event sets once its text is read: event, flag row, flag column. Each talk event sets
     * the flag that gated it, so it runs once, and the flags that the story's next step waits for:
     * map 14's villager (5/0, 9/0), map 29's arrival (28/1), map 27's book (26/1), the kind-39 doors
     * and map 33's chest (34/1), map 34's actor 8 (37/1).
     */
    static final byte[][] EVENT_FLAGS = {{0, 0, 1}, {6, 2, 0}, {7, 2, 1}, {7, 5, 0}, {9, 5, 1}, {10, 10, 0}, {10, 9, 0},
            {14, 9, 1}, {16, 18, 0}, {18, 10, 1}, {19, 18, 1}, {20, 19, 1}, {20, 26, 1}, {20, 28, 1}, {25, 29, 1},
            {25, 34, 1}, {25, 37, 1}};
    /**
     * The rare item of each map and the flag that keeps it taken: map, object, flag row.
     */
    static final byte[][] RARE_ITEMS = {{13, 0, 11}, {14, 0, 12}, {19, 0, 31}, {23, 0, 20}, {24, 0, 30}, {32, 6, 35}};
    static final int EVENT_SAVE = 15;
    static final int EVENT_ENDING = 8;
    /**
     * Enemies per map, as Enemy.loadStats reads them: map, x, bottom y, phase, kind, dirA, home x,
     * home y, hp, cueId. Boss 1 (phase 10) makes its entrance (kind 14) on map 12; boss 2 (phase 5)
     * waits on map 34 where its flight turns back.
     */
    static final short[][] SPAWNS = {{12, 152, 200, 10, 14, 0, 152, 200, 12, -1}, {14, 320, 280, 3, 5, 2, 320, 280, 3, -1},
            {18, 200, 240, 0, 5, 1, 200, 240, 3, -1}, {19, 240, 240, 4, 0, 2, 240, 240, 2, -1},
            {22, 120, 240, 1, 5, 1, 120, 240, 4, -1}, {23, 200, 300, 2, 5, 2, 200, 300, 4, -1},
            {25, 300, 160, 1, 5, 1, 300, 160, 4, -1}, {27, 400, 400, 0, 5, 1, 400, 400, 4, -1},
            {28, 300, 300, 2, 5, 3, 300, 300, 4, -1}, {32, 300, 400, 1, 5, 1, 300, 400, 5, -1},
            {33, 300, 600, 0, 5, 1, 300, 600, 5, -1}, {34, 344, 288, 5, 5, 0, 344, 288, 20, EVENT_ENDING}};

    MapScene map;
    Hero[] players = new Hero[3];
    /**
     * The enemies and bosses of the map; foes[0] is the map-34 boss.
     */
    Enemy[] foes = new Enemy[0];
    byte mapId, entryPoint, checkpoint, talkTarget;
    int initStep, loadStep, eventId, nextEvent, idleTicks;
    boolean eventPending, eventRunning, triggerArmed, cutsceneDone, onUpperLayer, groupActive;
    int enemyIndex, holdOffsetX, holdOffsetY, enemyMoveCount, enemyMoveTimer;
    boolean paused, effectsPaused, waitConfirm, confirmed;
    /**
     * The energy gauge: it fills each tick and Hero acts only when it is full (40).
     */
    int energy, attackKind;
    boolean blockDown, downRequested, key0Pressed, key1Pressed, key3Pressed;
    /**
     * Projectiles, each {x, y, image, dx, dy, ticks left}; ticks a hero is safe after a hit; the
     * door a switch opened and the ticks the camera stays on it.
     */
    Vector projectiles = new Vector();
    int hurtTicks, door = -1, doorTicks, bossForm;
    Random random = new Random();

    public GameCore() {
        map = new MapScene(this, 240, 320);
        for (int i = 0; i < players.length; i++) {
            players[i] = new Hero(this);
        }
        // A continued game with no save starts with a new game's tables.
        while (!initNewGame()) {
        }
        initStep = 0;
    }

    public static void spawnEffect(int x, int y, int type, int ticks) {
        effects.addElement(new int[]{x, y, type, ticks});
    }

    public void spawnProjectile(int x, int y, int image, boolean unused, int a, int b, int c, int d, int e) {
        // An aimed boss-1 shot falls a steps down and c across per tick for b ticks; a boss-2 shot
        // strikes where it is put after a ticks; the others fly (b, c) per tick until blocked.
        projectiles.addElement(image == 11 ? new int[]{x, y, image, c, a, b}
                : image == 14 ? new int[]{x, y, image, 0, 0, a} : new int[]{x, y, image, b, c, 40});
    }

    /**
     * Shows text textId in the dialogue box with the given name plate and portrait (-1 none).
     */
    public void showText(int textId, int plate, int portrait) {
        MainCanvas.textId = (short) textId;
        MainCanvas.namePlate = (byte) Math.max(plate, 0);
        MainCanvas.portrait = (byte) portrait;
        MainCanvas.setState((byte) 10);
    }

    public int nextRandom(int n) {
        return (random.nextInt() >>> 1) % (n + 1);
    }

    /**
     * Clip table: short rows, byte row length, then the rows of shorts.
     */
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

    /**
     * Frame table: short frames, then per frame a byte length and its bytes.
     */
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

    /**
     * One step a call; true after the last one.
     */
    public boolean initNewGame() {
        switch (initStep) {
            case 0:
                for (int i = 0; i < eventFlags.length; i++) {
                    eventFlags[i][0] = eventFlags[i][1] = 0;
                }
                break;
            case 1:
                for (int i = 0; i < inventory.length; i++) {
                    inventory[i] = 0;
                }
                break;
            case 2:
                for (int i = 0; i < heroStats.length; i++) {
                    heroStats[i] = new short[]{0, 0, (short) i, 5, 1, 1, 0, 4, 0, 1, 3, 0, 3};
                }
                break;
            case 3:
                currentPlayer = 0;
                partyFlags = 7;
                isEnding = false;
                break;
            case 4:
                mapId = 11;
                entryPoint = 11;
                checkpoint = 0;
                break;
            default:
                break;
        }
        return ++initStep > 5;
    }

    /**
     * One step a call; true after the last one. The heroes stand by the arrow that leads back to
     * the map they came from (entryPoint), at the save point on a continued game (checkpoint), or
     * at the start of a new game.
     */
    public boolean loadLevel() {
        switch (loadStep) {
            case 0:
                map.loadStage(mapId);
                break;
            case 1:
                for (int i = 0; i < players.length; i++) {
                    players[i].applyParams(heroStats[i]);
                }
                break;
            case 2:
                int x = 136, y = 200, dir = 1;
                for (int i = 0; i < EXITS.length; i++) {
                    if (EXITS[i][0] == mapId && EXITS[i][4] == entryPoint) {
                        dir = EXITS[i][3] ^ 1;
                        x = EXITS[i][1] + (dir == 2 ? -24 : dir == 3 ? 24 : 0);
                        y = EXITS[i][2] + (dir == 0 ? -24 : dir == 1 ? 24 : 0);
                    }
                }
                if (checkpoint > 0) {
                    x = MapScene.actors[checkpoint][0];
                    y = MapScene.actors[checkpoint][1] + 24;
                }
                for (int i = 0; i < players.length; i++) {
                    players[i].posX = x;
                    players[i].posY = y;
                    players[i].direction = (byte) dir;
                }
                break;
            case 3:
                foes = new Enemy[0];
                bossForm = 0;
                for (int i = 0; i < SPAWNS.length; i++) {
                    if (SPAWNS[i][0] == mapId && (mapId != 12 || eventFlags[10][0] == 1 && eventFlags[10][1] != 1)
                            && (mapId != 34 || eventFlags[33][1] != 1)) {
                        Enemy enemy = new Enemy(this);
                        short[] stats = new short[9];
                        System.arraycopy(SPAWNS[i], 1, stats, 0, 9);
                        enemy.loadStats(stats);
                        Enemy[] more = new Enemy[foes.length + 1];
                        System.arraycopy(foes, 0, more, 0, foes.length);
                        more[foes.length] = enemy;
                        foes = more;
                    }
                }
                break;
            case 4:
                cutsceneDone = eventRunning = triggerArmed = eventPending = paused = false;
                nextEvent = 0;
                door = -1;
                doorTicks = hurtTicks = 0;
                break;
            case 5:
                effects.removeAllElements();
                projectiles.removeAllElements();
                Hero.effects.removeAllElements();
                Hero.clearX = Hero.clearY = true;
                break;
            default:
                break;
        }
        return ++loadStep > 5;
    }

    /**
     * Writes the heroes back into heroStats and drops what was pending, so that the tables can be
     * saved or a new game begun.
     */
    public void storeHeroes() {
        for (int i = 0; i < players.length; i++) {
            Hero h = players[i];
            heroStats[i] = new short[]{(short) h.posX, (short) h.posY, h.role, 5, h.direction, (short) (h.active ? 1 : 0),
                    (short) (h.hidden ? 1 : 0), h.speed, h.variant, h.power, h.maxHp, h.mode, h.hp};
        }
        eventPending = waitConfirm = confirmed = false;
        key0Pressed = key1Pressed = key3Pressed = downRequested = false;
        initStep = loadStep = 0;
    }

    public void update() {
        if (energy < 40) {
            energy = Math.min(40, energy + (attackKind == 0 ? 4 : 2));
        }
        if (key1Pressed || key3Pressed) {
            attackKind ^= 1;
            key1Pressed = key3Pressed = false;
        }
        if (key0Pressed) {
            key0Pressed = false;
            for (int i = 1; i < players.length; i++) {
                int next = (currentPlayer + i) % players.length;
                if (players[next].active && players[next].hp > 0) {
                    currentPlayer = (byte) next;
                    break;
                }
            }
        }
        Hero hero = players[currentPlayer];
        for (int i = 0; i < players.length; i++) {
            if (players[i].hp > 0 || i == currentPlayer) {
                players[i].update();
            }
        }
        strike(hero);
        takeItem(hero);
        pressSwitches();
        updateMap();
        updateActors();
        if (hurtTicks > 0) {
            hurtTicks--;
        }
        if (doorTicks > 0) {
            doorTicks--;
            map.followTarget(MapScene.objects[door][0] + 8, MapScene.objects[door][1] - 8);
        } else {
            map.followTarget(hero.posX + 8, hero.posY - 4);
        }
        if (cutsceneDone && nextEvent != 0) {
            eventId = nextEvent;
            eventPending = true;
            nextEvent = 0;
        }
        if (eventPending) {
            eventPending = false;
            runEvent(eventId);
        } else if (MainCanvas.currentState == 7) {
            takeExit(hero);
        }
    }

    /**
     * An event shows its text, then sets its flag; the save event saves, the ending event goes
     * through state 15 to the ending scene.
     */
    void runEvent(int id) {
        if (id == EVENT_ENDING) {
            isEnding = true;
            MainCanvas.setState((byte) 15);
            return;
        }
        for (int i = 0; i < EVENT_FLAGS.length; i++) {
            if (EVENT_FLAGS[i][0] == id) {
                eventFlags[EVENT_FLAGS[i][1]][EVENT_FLAGS[i][2]] = 1;
            }
        }
        if (id == EVENT_SAVE) {
            checkpoint = talkTarget;
            try {
                MainCanvas.instance.saveGame();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        showText(160 + id, 0, -1);
    }

    /**
     * The hero played walking (state 4) into an arrow in its direction leaves the map.
     */
    void takeExit(Hero hero) {
        for (int i = 0; i < EXITS.length; i++) {
            short[] exit = EXITS[i];
            if (exit[0] == mapId && hero.state == 4 && hero.direction == exit[3]
                    && SpriteRenderer.rectsOverlap(exit[1] - 8, exit[2] + 8, 32, 32, hero.posX, hero.posY, 16, 8)) {
                if (mapId < 20 && exit[4] > 20 && MainCanvas.activationResult != 1) {
                    // The trial ends with the first chapter: the game goes on only once paid. The
                    // charge screens are drawn from the world's origin.
                    MapScene.setCameraOrigin(0, 0);
                    MainCanvas.setState((byte) 52);
                    return;
                }
                entryPoint = mapId;
                mapId = (byte) exit[4];
                checkpoint = 0;
                storeHeroes();
                MainCanvas.setState((byte) 15);
                return;
            }
        }
    }

    /**
     * A hero's strike frame hits the enemies and breakable objects in its box.
     */
    void strike(Hero hero) {
        int[][] strikes = {{16, 20, 24}, {19, 23, 27}, {24, 30, 35}};
        if (hero.state != 8 || (hero.frame != strikes[hero.role][0] && hero.frame != strikes[hero.role][1]
                && hero.frame != strikes[hero.role][2])) {
            return;
        }
        hero.setBox(hero.role, hero.frame);
        int x = hero.posX + hero.boxX, y = hero.posY + hero.boxY;
        for (int i = 0; i < foes.length; i++) {
            Enemy e = foes[i];
            int[] box = boxOf(e);
            if (e.kind != 7 && (e.phase != 5 || e.kind == 6 || e.kind == 8)
                    && SpriteRenderer.rectsOverlap(x, y, hero.boxW, hero.boxH, box[0], box[1], box[2], box[3])) {
                e.hp -= Math.max(1, hero.power);
                if (e.phase == 1) {
                    e.dirA = hero.direction;
                    e.setState((byte) 6);
                }
                if (e.phase == 10 && (e.kind == 29 || e.kind == 32)) {
                    e.setState((byte) 28);
                } else if (e.phase == 10 && (e.kind == 30 || e.kind == 33)) {
                    e.setState((byte) 27);
                }
            }
        }
        for (int i = 0; i < MapScene.objects.length; i++) {
            short[] o = MapScene.objects[i];
            boolean jar = o[2] == 23 && o[3] == 2;
            if ((jar || o[2] == 29 && o[3] == 0 && hero.role == 1)
                    && SpriteRenderer.rectsOverlap(x, y, hero.boxW, hero.boxH, o[0], o[1], 16, jar ? 16 : 32)) {
                map.setObjectState((byte) i, (byte) (jar ? 1 : 2));
            }
        }
    }

    /**
     * An enemy's box: x, bottom y, width, height. Bosses keep a 0x0 hit size of their own, so
     * theirs covers the body they draw.
     */
    static int[] boxOf(Enemy e) {
        return e.phase == 5 ? new int[]{e.posX - 14, e.posY - 4, 60, 70} : e.phase == 10 ? new int[]{e.posX - 30, e.posY, 56, 66}
                : new int[]{e.posX, e.posY, e.width, e.height};
    }

    /**
     * Boss 1 changes into its first form at two thirds of its HP and its second at one third; a
     * hit in a form (see strike) ends it. Till a form can begin, from kind 5 or 8, its HP stays
     * at the form's threshold.
     */
    void changeForm(Enemy e) {
        int due = e.maxHp * (2 - bossForm) / 3;
        if (e.phase == 10 && e.hp <= due && bossForm < 2) {
            if (e.kind == 5 || e.kind == 8) {
                e.setState((byte) (25 + bossForm++));
            } else {
                e.hp = (short) due;
            }
        }
    }

    /**
     * The hero played walking onto a map's rare item takes it for good: one more heart, up to 6.
     */
    void takeItem(Hero hero) {
        for (int i = 0; i < RARE_ITEMS.length; i++) {
            short[] o = RARE_ITEMS[i][0] == mapId ? MapScene.objects[RARE_ITEMS[i][1]] : null;
            if (o != null && o[3] != 1 && SpriteRenderer.rectsOverlap(o[0], o[1], 16, 16, hero.posX, hero.posY, 16, 8)) {
                map.setObjectState(RARE_ITEMS[i][1], (byte) 1);
                eventFlags[RARE_ITEMS[i][2]][1] = 1;
                hero.maxHp = (short) Math.min(6, hero.maxHp + 1);
                hero.hp = (short) Math.min(hero.maxHp, hero.hp + 1);
            }
        }
    }

    /**
     * A hero or a block touching a switch presses it, and so does a block on a plate; when the
     * group's other switches are down too, its doors open and the camera shows them until they have.
     */
    void pressSwitches() {
        int[][] blocks = MapScene.enemies == null ? new int[0][] : MapScene.enemies;
        for (int i = 0; i < MapScene.objects.length; i++) {
            short[] sw = MapScene.objects[i];
            if (sw[2] != 2 && sw[2] != 7 || sw[3] != 0) {
                continue;
            }
            boolean down = false;
            for (int h = 0; h < players.length && sw[2] == 2; h++) {
                down |= players[h].active && SpriteRenderer.rectsOverlap(sw[0], sw[1], 16, 16, players[h].posX, players[h].posY, 16, 8);
            }
            for (int b = 0; b < blocks.length; b++) {
                down |= sw[2] == 2 ? SpriteRenderer.rectsOverlap(sw[0], sw[1], 16, 16, blocks[b][0], blocks[b][1], 32, 32)
                        : Math.abs(blocks[b][0] - sw[0]) < 16 && Math.abs(blocks[b][1] - sw[1]) < 16;
            }
            if (!down) {
                continue;
            }
            sw[3] = (byte) (sw[10] > 0 ? 2 : 1);
            if (sw[2] == 2) {
                sw[11] = sw[10];
            }
            for (int j = 0; j < MapScene.objects.length && map.isRestOfGroupDown(i); j++) {
                short[] o = MapScene.objects[j];
                if (o[6] == sw[6] && o[7] == 0 && (o[2] == 3 || o[2] == 6 || o[2] == 37 || o[2] == 39)) {
                    map.setObjectState((byte) j, (byte) 0);
                    o[8] = 1;
                    door = j;
                    doorTicks = 25;
                    eventRunning = triggerArmed = true;
                }
            }
        }
    }

    public void paint(Graphics g) {
        int ticks = Math.max(shakeTicks, stoneShakeTicks);
        shakeTicks = stoneShakeTicks = Math.max(ticks - 1, 0);
        int shake = ticks > 0 ? (ticks % 2) * 4 - 2 : 0;
        MapScene.cameraY += shake;
        map.paint(g);
        for (int i = 0; i < players.length; i++) {
            players[i].render();
        }
        for (int i = 0; i < foes.length; i++) {
            foes[i].render();
            Enemy.drawHealthBar(foes[i]);
        }
        Hero.drawEffects();
        for (int i = 0; i < effects.size(); i++) {
            int[] s = (int[]) effects.elementAt(i);
            SpriteRenderer.addImageItem(EFFECT_IMAGES[s[2] % EFFECT_IMAGES.length], s[0], s[1], 3, (byte) 0, 8000);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            int[] p = (int[]) projectiles.elementAt(i);
            SpriteRenderer.addImageRegionItem(p[2], p[0], p[1], 0, 0, 8, 8, 3, (byte) 0, 8000);
        }
        drawHud();
        MapScene.cameraY -= shake;
    }

    /**
     * The party's heads (the hero played first), its hearts, the energy gauge, the skill icons and
     * the talk or grab prompt.
     */
    void drawHud() {
        int x = MapScene.cameraX, y = MapScene.cameraY;
        Hero hero = players[currentPlayer];
        for (int i = 0; i < players.length; i++) {
            Hero h = players[(currentPlayer + i) % players.length];
            if (h.active) {
                SpriteRenderer.addImageRegionItem(45, x + 4 + i * 20, y + 4, 0, 0, i == 0 ? 28 : 16, i == 0 ? 36 : 20, 20, (byte) 0, 9500);
            }
        }
        for (int i = 0; i < hero.hp; i++) {
            SpriteRenderer.addImageRegionItem(91, x + 4 + i * 14, y + 44, 45, 42, 13, 12, 20, (byte) 0, 9500);
        }
        SpriteRenderer.addImageRegionItem(91, x + 4, y + 60, 0, 42, 45, 7, 20, (byte) 0, 9500);
        SpriteRenderer.addFilledShapeItem((byte) 1, x + 5, y + 61, energy * 43 / 40, 5, true, 20, 0xFFD000, 9501);
        SpriteRenderer.addImageRegionItem(82, x + 214, y + 4, attackKind == 0 ? 0 : 36, attackKind == 0 ? 35 : 18, 17, 17, 20, (byte) 0, 9500);
        SpriteRenderer.addImageRegionItem(82, x + 200, y + 8, attackKind == 0 ? 36 : 54, attackKind == 0 ? 18 : 5, 12, 12, 20, (byte) 0, 9500);
        // Over the hero, the icon of what OK would start: talk or grab.
        int prompt = MainCanvas.currentState != 7 || hero.state != 5 ? -1 : canTalk() ? 19 : canGrab() ? 18 : -1;
        if (prompt >= 0) {
            SpriteRenderer.addImageItem(prompt, hero.posX, hero.posY - 40, 36, (byte) 0, 9500);
        }
    }

    public void updateMap() {
        map.updateAnimations();
        map.updateObjects();
    }

    /**
     * Enemies act, dead ones are dropped once their death has played, and then their cue runs;
     * effects, shots and enemy contact run; a hit hurts the hero played and flashes the view.
     */
    public void updateActors() {
        Hero hero = players[currentPlayer];
        for (int i = 0; i < foes.length; i++) {
            Enemy e = foes[i];
            int timer = e.timer;
            boolean dying = e.kind == 7, pending = eventPending;
            changeForm(e);
            e.update();
            int[] box = boxOf(e);
            if (e.kind == 7) {
                // Enemy raises the cue on the death's first tick; it waits till the death has played.
                eventPending = pending;
                if (dying && e.timer == timer && e.cueId != -1) {
                    eventId = e.cueId;
                    eventPending = true;
                }
            }
            if (dying && e.kind == 7 && e.timer == timer && !(mapId == 34 && i == 0)) {
                Enemy[] rest = new Enemy[foes.length - 1];
                System.arraycopy(foes, 0, rest, 0, i);
                System.arraycopy(foes, i + 1, rest, i, rest.length - i);
                foes = rest;
                i--;
            } else if (e.kind != 7 && SpriteRenderer.rectsOverlap(box[0], box[1], box[2], box[3], hero.posX, hero.posY, 16, 16)) {
                hurt(hero);
            } else if (e.phase == 1 && e.kind == 8 && (e.frame == 19 || e.frame == 23 || e.frame == 26)) {
                // The melee enemy's strike frames reach out with their own box.
                e.setBox(1, e.frame);
                if (SpriteRenderer.rectsOverlap(e.posX + e.boxX, e.posY + e.boxY, e.boxW, e.boxH, hero.posX, hero.posY, 16, 16)) {
                    hurt(hero);
                }
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] s = (int[]) effects.elementAt(i);
            if (++s[3] > 8) {
                effects.removeElementAt(i);
            }
        }
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            int[] p = (int[]) projectiles.elementAt(i);
            p[0] += p[3];
            p[1] += p[4];
            boolean hits = SpriteRenderer.rectsOverlap(p[0] - 4, p[1] + 4, 8, 8, hero.posX, hero.posY, 16, 16);
            if (--p[5] <= 0 || p[2] != 14 && (hits || !map.isPassable(p[0], p[1]))) {
                projectiles.removeElementAt(i);
                if (hits) {
                    hurt(hero);
                }
            }
        }
    }

    void hurt(Hero hero) {
        if (hurtTicks == 0 && hero.hp > 0) {
            hero.hp--;
            hurtTicks = 20;
            map.flashing = true;
        }
    }

    public void keyPressed(int keyCode) {
        players[currentPlayer].handleKey(keyCode);
    }

    public void keyReleased() {
        players[currentPlayer].handleKeyRelease();
    }

    /**
     * The point just ahead of the hero played, in its facing direction.
     */
    int[] ahead() {
        Hero hero = players[currentPlayer];
        int[][] steps = {{0, -8}, {0, 8}, {-16, 0}, {16, 0}};
        return new int[]{hero.posX + 8 + steps[hero.direction][0], hero.posY - 4 + steps[hero.direction][1]};
    }

    public boolean canTriggerAt(int x, int y) {
        return doorTicks == 0 && MapScene.cameraX == map.clampCameraX(x + 8) && MapScene.cameraY == map.clampCameraY(y - 4);
    }

    public boolean isTalking() {
        return MainCanvas.currentState == 10;
    }

    /**
     * The map actor the hero played would walk into, at the two points its walking tests one step
     * ahead, or -1.
     */
    int actorAhead() {
        Hero h = players[currentPlayer];
        int s = h.speed;
        int[] d = new int[][]{{1, -8 - s, 15, -8 - s}, {1, s, 15, s}, {-s, -7, -s, -1}, {16 + s, -7, 16 + s, -1}}[h.direction];
        int a = map.findActorAt(h.posX + d[0], h.posY + d[1]);
        return a >= 0 ? a : map.findActorAt(h.posX + d[2], h.posY + d[3]);
    }

    /**
     * OK facing a map actor talks to it.
     */
    public boolean canTalk() {
        return actorAhead() >= 0;
    }

    /**
     * Shows the actor's text with its own name plate (column 7) and portrait (column 6).
     */
    public void talk() {
        talkTarget = (byte) actorAhead();
        int[] actor = MapScene.actors[talkTarget];
        if (actor[13] != -1) {
            eventId = actor[13];
            eventPending = true;
        }
        map.setActorState(talkTarget, (byte) 8);
        showText(actor[8], actor[7], actor[6]);
    }

    /**
     * OK facing a block grabs it; hero 1 facing a lever takes it.
     */
    public boolean canGrab() {
        int[] p = ahead();
        return map.getTileIndexOf(p[0], p[1]) >= 0 || leverAhead() >= 0;
    }

    public void grab() {
        int[] p = ahead();
        Hero hero = players[currentPlayer];
        int lever = leverAhead();
        if (lever >= 0) {
            // Held, the lever stays pulled and its gates open, until releaseLevers throws them back.
            int gate = map.findGroupPartner((byte) lever);
            map.setObjectState((byte) lever, (byte) 0);
            map.setObjectState((byte) gate, (byte) 0);
            if (MapScene.objects[gate][12] == 1) {
                map.setObjectState((byte) (gate + 1), (byte) 1);
            }
            hero.setState((byte) 14);
            return;
        }
        enemyIndex = map.getTileIndexOf(p[0], p[1]);
        int bx = MapScene.enemies[enemyIndex][0], by = MapScene.enemies[enemyIndex][1];
        switch (hero.direction) {
            case 0:
                hero.posY = by + 8;
                break;
            case 1:
                hero.posY = by - 32;
                break;
            case 2:
                hero.posX = bx + 32;
                break;
            default:
                hero.posX = bx - 16;
                break;
        }
        holdOffsetX = hero.posX - bx;
        holdOffsetY = by - hero.posY;
        MapScene.enemies[enemyIndex][7] = 1;
        hero.setState((byte) 87);
    }

    /**
     * The kind-30 lever just ahead of hero 1 when it is played, or -1.
     */
    int leverAhead() {
        int[] p = ahead();
        int o = currentPlayer == 1 ? map.findObjectAt(p[0], p[1]) : -1;
        return o >= 0 && MapScene.objects[o][2] == 30 ? o : -1;
    }

    /**
     * The first kind-N object in its active state that an air shot touches, or -1.
     */
    public int findObjectIndex(int kind) {
        for (int i = 0; i < Hero.effects.size(); i++) {
            int[] ef = (int[]) Hero.effects.elementAt(i);
            int o = ef[2] == 1 ? map.findObjectAt(ef[0] + 8, ef[1] - 8) : -1;
            if (o >= 0 && MapScene.objects[o][2] == kind) {
                return o;
            }
        }
        return -1;
    }
}
