/*
 * Keeps one scene's tile map, camera and its object, actor and enemy tables, advances their
 * per-tick state and queues their sprites through SpriteRenderer. loadStage resets the back
 * buffer, refills actors from spawnStageObjects and enemies from loadEnemies, reads the map
 * resource with loadMapFile, then installs a per-stage object literal whose tile coordinates are
 * scaled to pixels. Each frame, paint clears the view, copies the wrapping back buffer with
 * drawWorld, which draws only newly exposed tiles through drawTileRange, and calls drawFrame to
 * queue exit arrows, objects, enemies and actors; drawEnemies also moves enemies, and drawObjects
 * advances some object kinds. Hit tests such as isPassable, findObjectAt and findOtherEnemy read
 * the tiles and tables, and findObjectAt leaves its matched box in hitWidth and hitHeight for
 * moveEnemy to read. Object, actor and enemy state lives in public static arrays and is partly
 * restored from GameCore.eventFlags on each load.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {
    /**
     * Named byte codes for kinds, phases, animations, directions, codes, sides and steps. Several
     * share a value, for example ANIM_2A and ANIM_2B are both 2 and CODE_21 and CODE_21B are both
     * 21, so two such names cannot appear as separate labels in one switch. The methods in this
     * class compare against literal numbers rather than these names.
     */
    public static final byte OBJ_KIND_0 = 0;
    public static final byte OBJ_KIND_1 = 1;
    public static final byte OBJ_KIND_2 = 2;
    public static final byte OBJ_KIND_3 = 3;
    public static final byte OBJ_KIND_4 = 4;
    public static final byte OBJ_KIND_5 = 5;
    public static final byte OBJ_KIND_6 = 6;
    public static final byte OBJ_KIND_7 = 7;
    public static final byte OBJ_KIND_8 = 8;
    public static final byte OBJ_KIND_9 = 9;
    public static final byte OBJ_KIND_10 = 10;
    public static final byte OBJ_KIND_11 = 11;
    public static final byte OBJ_KIND_12 = 12;
    public static final byte PHASE_0 = 0;
    public static final byte PHASE_1 = 1;
    public static final byte PHASE_3 = 3;
    public static final byte PHASE_2 = 2;
    public static final byte PHASE_5 = 5;
    public static final byte PHASE_4 = 4;
    public static final byte PHASE_6 = 6;
    public static final byte PHASE_7 = 7;
    public static final byte PHASE_8 = 8;
    public static final byte PHASE_9 = 9;
    public static final byte PHASE_10 = 10;
    public static final byte ANIM_2A = 2;
    public static final byte ANIM_0 = 0;
    public static final byte ANIM_1 = 1;
    public static final byte ANIM_2B = 2;
    public static final byte ANIM_3 = 3;
    public static final byte ANIM_4 = 4;
    public static final byte DIR_0 = 0;
    public static final byte DIR_1 = 1;
    public static final byte DIR_2 = 2;
    public static final byte DIR_3 = 3;
    public static final byte DIR_4 = 4;
    public static final byte DIR_5 = 5;
    public static final byte DIR_6 = 6;
    public static final byte DIR_7 = 7;
    public static final byte DIR_8 = 8;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;
    public static final byte CODE_17 = 17;
    public static final byte CODE_18 = 18;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_10B = 10;
    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;
    public static final byte CODE_23 = 23;
    public static final byte CODE_24 = 24;
    public static final byte CODE_25 = 25;
    public static final byte CODE_26 = 26;
    public static final byte CODE_27 = 27;
    public static final byte CODE_28 = 28;
    public static final byte CODE_29 = 29;
    public static final byte CODE_30 = 30;
    public static final byte CODE_31 = 31;
    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;
    public static final byte CODE_34 = 34;
    public static final byte CODE_35 = 35;
    public static final byte CODE_36 = 36;
    public static final byte CODE_37 = 37;
    public static final byte CODE_38 = 38;
    public static final byte CODE_39 = 39;
    public static final byte CODE_40 = 40;
    public static final byte CODE_41 = 41;
    public static final byte CODE_42 = 42;
    public static final byte CODE_13 = 13;
    public static final byte CODE_9 = 9;
    public static final byte CODE_21B = 21;
    public static final byte CODE_11 = 11;
    public static final byte CODE_23B = 23;
    public static final byte CODE_12 = 12;
    public static final byte CODE_22B = 22;
    public static final byte CODE_24B = 24;
    public static final byte CODE_25B = 25;
    public static final byte CODE_26B = 26;
    public static final byte CODE_27B = 27;
    public static final byte SIDE_0 = 0;
    public static final byte SIDE_1 = 1;
    public static final byte SIDE_2 = 2;
    public static final byte SIDE_3 = 3;
    public static final byte SIDE_4 = 4;
    public static final byte SIDE_5 = 5;
    public static final byte SIDE_6 = 6;
    public static final byte SIDE_7 = 7;
    public static final byte SIDE_8 = 8;
    /**
     * Screen size in pixels, set by the constructor and shared by every instance because the
     * fields are static. They bound the camera in clampCameraX, clampCameraY and followTarget and
     * size the back buffer in initBackBuffer.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Tile size in pixels. initBackBuffer resets both to 16 and loadMapFile then overwrites them
     * from the map header; loadStage sizes the buffer before reading the map, so the buffer size
     * is always computed from 16. Several tests, such as moveEnemy and isDropLedgeAt, use
     * tileWidth for vertical distances, which matches the map only while tiles are square.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Map size in tiles: index 0 is the column count and index 1 the row count, each read as an
     * unsigned header byte, so either can be 0 to 255.
     */
    int[] mapSize = new int[2];
    /**
     * Per-tile-index flag words from the map file, indexed with getTileIndex of a tile byte. The
     * tests in this class read bit 1 (isDropLedgeAt), bit 3 (isSideLedgeAt), bit 14
     * (isShotPassable) and bit 15 (isPassable).
     */
    short[] tileTypes;
    /**
     * Image names from the map file, in the same order as tileTypes; loadStage hands them to
     * SpriteRenderer.loadImageMap, and tiles are drawn with image id 200 plus their tile index.
     */
    String[] tileNames;
    /**
     * World pixel of the top-left corner of the view. It is static so the static drawing helpers
     * can cull and scroll against it; followTarget moves it with clamping, while setCameraOrigin
     * sets it directly without any.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Scratch hit box, overwritten by findActorAt, isHeroInGateway and findObjectAt. After
     * findObjectAt returns a match the box belongs to that object, and moveEnemy reads it to push
     * an enemy clear of the object, so no other hit test may run between the two calls.
     */
    int hitWidth;
    int hitHeight;
    /**
     * Tile bytes of the loaded map in column-major order, columns times rows long. A byte holds
     * the rotation in bits 6-7 and the tile index in bits 0-5; the byte -1 marks an empty cell for
     * the draw and passability tests. releaseTiles sets the array to null, and isPassable and
     * isShotPassable answer true while it is.
     */
    byte[] tiles;
    /**
     * Object table of the current stage, replaced by loadStage, where the row layout is described.
     * Rows have 12 or 13 entries, and a stage with no objects gets an empty table rather than
     * null.
     */
    public static short[][] objects;
    public static final byte STEP_0 = 0;
    public static final byte STEP_1 = 1;
    public static final byte STEP_2 = 2;
    public static final byte STEP_3 = 3;
    public static final byte STEP_4 = 4;
    public static final byte STEP_5 = 5;
    public static final byte STEP_6 = 6;
    public static final byte STEP_7 = 7;
    public static final byte STEP_8 = 8;
    public static final byte STEP_9 = 9;
    public static final byte STEP_10 = 10;
    public static final byte STEP_11 = 11;
    public static final byte STEP_12 = 12;
    public static final byte STEP_13 = 13;
    /**
     * Actor slots kept across stages: spawnStageObjects hides every slot and re-enables the ones a
     * map needs with setActorSlot, which leaves index 2 alone, so each slot keeps the kind listed
     * here. Indexes read by this class are 0 and 1 (x and the bottom of the hit box), 2 (kind), 3
     * (state), 4 (counter), 5 (frame), 9 (marker flag, which also advances index 12 through 0 to
     * 3) and 11 (active).
     */
    public static int[][] actors = {{224, 224, 13, 7, 0, 0, 4, 2, 11, 0, 0, 1, 0, 1},
            {176, 96, 9, 7, 0, 0, 3, 1, 6, 0, 0, 1, 0, -1}, {112, 272, 11, 7, 0, 0, 6, 3, 15, 0, 0, 1, 0, 3},
            {80, 240, 12, 7, 0, 0, -1, 4, 17, 0, 0, 1, 0, 4}, {176, 144, 25, 7, 0, 0, -1, 5, 19, 0, 0, 0, 0, -1},
            {416, 128, 21, 7, 0, 0, 7, 6, 19, 0, 0, 0, 0, -1}, {304, 272, 22, 7, 0, 0, 5, 9, 44, 0, 0, 1, 0, 7},
            {304, 272, 26, 7, 0, 0, -1, 13, 100, 0, 0, 1, 0, 15}, {144, 272, 27, 7, 0, 0, -1, 13, 0, 0, 0, 0, 0, -1}};
    /**
     * Stage number given to loadStage; it picks the map file and the object literal, while actors
     * and enemies are picked by game.mapId.
     */
    byte stageId;
    static GameCore game;
    /**
     * Largest camera step in pixels per followTarget call on each axis.
     */
    public static byte scrollSpeed = 6;
    /**
     * Distance from the camera's top-left corner to the point where followTarget and the clamp
     * methods hold the target; loadStage sets 120 and 170 and changes one of them for maps 12 and
     * 34.
     */
    int cameraMarginX;
    int cameraMarginY;
    /**
     * Side of the last side ledge found, written by isSideLedgeAt as a side effect; it keeps its
     * value until the next hit, so it reflects the most recent true result.
     */
    public static byte ledgeSide;
    /**
     * Offsets for the walking kind-21 actor. updateAnimations rebuilds stepTable each tick and
     * copies the row for the current counter into stepX and stepY, which drawActors adds to the
     * sprite position; there is one pair for the whole scene, so the last kind-21 actor updated
     * sets it.
     */
    byte[][] stepTable;
    byte stepX;
    byte stepY;
    /**
     * Enemy rows for the current map: index 0 is x (left edge), 1 y (bottom edge), 2 and 3 the x
     * range, 4 and 5 the y range, 6 an overlay style (2 or 3 adds a sprite), 7 cleared by
     * resetEnemies, 8 the state, 9 a step counter and 10 an alternate-frame flag. The box is two
     * tiles square and moveEnemy keeps it inside the ranges. The array is null on maps without
     * enemies, and several readers check for that first.
     */
    public static int[][] enemies;
    /**
     * Set true elsewhere to start the border flash; drawFlashEffect steps flashIndex through its
     * colour list and clears both at the end.
     */
    boolean flashing = false;
    byte flashIndex = 0;
    /**
     * Four negative and four positive signs; updateObjects multiplies a random distance by an
     * entry picked with game.nextRandom(7) to get the kind-14 shake offsets.
     */
    byte[] signs = {-1, -1, -1, -1, 1, 1, 1, 1};
    /**
     * Pixel offsets added to the kind-14 dust sprite; they are re-rolled when that object's
     * counter reaches 90 and stay fixed until the next roll.
     */
    byte offsetX = 0;
    byte offsetY = 0;
    /**
     * Off-screen image that caches drawn tiles. It is two tiles wider and taller than the screen
     * rounded down to whole tiles, and it wraps in both directions: world pixel p is kept at p
     * modulo bufferWidth (or bufferHeight).
     */
    Image backBuffer;
    int bufferWidth;
    int bufferHeight;
    /**
     * When true, the next drawWorld repaints the whole visible tile range instead of only newly
     * exposed edges.
     */
    boolean bufferDirty;
    /**
     * Inclusive tile rectangle that the buffer currently holds; drawWorld compares it with the
     * camera's range to find which columns and rows to draw.
     */
    int bufferTileX;
    int bufferTileY;
    int bufferEndX;
    int bufferEndY;

    /**
     * Dropping the tile array makes isPassable answer true and isShotPassable answer true until the
     * next map loads.
     */
    public void releaseTiles() {
        tiles = null;
        // Requests a collection so the old tile array can be reclaimed before the next map is
        // allocated.
        System.gc();
    }

    public MapScene(GameCore gameCore, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        setCameraOrigin(0, 0);
        game = gameCore;
        // Runs last because the buffer size is computed from screenWidth and screenHeight stored
        // above.
        initBackBuffer();
    }

    /**
     * No clamping is done here; followTarget and the clamp methods are what keep the camera inside
     * the map.
     */
    public static void setCameraOrigin(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Returns false as soon as another flagged member (index 7 is 1) of the same group (index 6)
     * is in any state other than 2. For example, with three flagged switches in one group,
     * pressing the first still returns false until the other two are both in state 2. Rows with
     * flag 0 are ignored and the row at index itself is skipped.
     */
    public boolean isRestOfGroupDown(int index) {
        for (int j = 0; j < objects.length; j++) {
            if (objects[j][6] == objects[index][6] && objects[j][7] == 1 && j != index && objects[j][3] != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts every flagged row of the group given by objects[index][6] into the state, including
     * index itself only when it is flagged. Each member's counter is zeroed and index 11 is
     * reloaded from index 10, so a kind-2 switch entering state 2 starts its countdown from that
     * value; with 100 in index 10, as on stage 33, it stays down for 100 ticks outside events.
     */
    public void setGroupState(int index, byte state) {
        for (int j = 0; j < objects.length; j++) {
            if (objects[j][6] == objects[index][6] && objects[j][7] == 1) {
                objects[j][4] = 0;
                objects[j][11] = objects[j][10];
                // Cleared for each match, so when the group has no flagged member the flag keeps
                // its old value.
                game.groupActive = false;
                setObjectState((byte) j, state);
            }
        }
    }

    /**
     * Writes position, index 8, the marker flag (9), the active flag (11) and index 13 of one
     * slot. The kind in index 2, the state and the counters keep their previous values, so a
     * slot's state carries over between maps unless something else resets it.
     */
    public void setActorSlot(int slot, int x, int y, int width, int animated, int active, int variant) {
        actors[slot][0] = x;
        actors[slot][1] = y;
        actors[slot][8] = width;
        actors[slot][9] = animated;
        actors[slot][11] = active;
        actors[slot][13] = variant;
    }

    /**
     * Order matters: the tiles are dropped and the buffer reset first, actors and enemies are
     * refilled from game.mapId, the map file then fixes tileWidth and tileHeight, and the final
     * loop scales the new object table. A stage number without a case leaves the tiles released.
     */
    public void loadStage(int stage) {
        stageId = (byte) stage;
        releaseTiles();
        // Marks the buffer dirty, so the first drawWorld after the load repaints every visible
        // tile of the new map.
        initBackBuffer();
        // Actors and enemies are chosen from game.mapId, while tiles and objects come from
        // the stage argument. The two are expected to be the same value.
        spawnStageObjects();
        loadEnemies();
        // onUpperLayer raises the draw order of kinds 40 to 42 and makes findObjectAt skip kind
        // 37; each stage starts with it false.
        game.onUpperLayer = false;
        // With margins 120 and 170, followTarget steers the camera so the target sits 120 pixels
        // from the view's left edge and 170 from its top.
        cameraMarginX = 120;
        cameraMarginY = 170;
        // Map 12 holds the target 30 pixels lower in the view, and map 34 below holds it 80 pixels
        // further left.
        if (game.mapId == 12) {
            cameraMarginY = 200;
        }
        if (game.mapId == 34) {
            cameraMarginX = 40;
        }
        // Each stage rebuilds the object table from scratch. A row holds x, y, kind, state and
        // counter, then frame and group (index 6), a role flag at index 7 (1 marks a group member
        // that setGroupState and isRestOfGroupDown consider), and an armed flag at index 8. Later
        // indexes hold per-kind values. Rows that releaseLevers reads at index 12 must have 13
        // entries.
        switch (stageId) {
            case 11:
                loadMapFile("map1_1.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Coordinates here are in tiles and become pixels in the final loop. The two
                // kind-14 rows start their counters at 0 and 80, so with the 110-tick cycle in
                // updateObjects their dust bursts fire 80 ticks apart.
                objects = new short[][]{{6, 5, 27, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {9, 6, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 16, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 17, 14, 7, 80, 0, 0, 0, 0, 0, 0, 0},
                        {3, 16, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 18, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 16, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 18, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {6, 17, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 17, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {12, 17, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {13, 17, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {4, 12, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                // The literal is rebuilt on every load, so saved progress is reapplied here from
                // GameCore.eventFlags; later cases follow the same pattern.
                if (GameCore.eventFlags[18][1] == 1) {
                    objects[0][3] = 0;
                }
                break;
            case 12:
                loadMapFile("map1_2.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Kind 26 carries its own hit size in indexes 4 and 5, here 32 by 16 pixels;
                // findObjectAt reads them, and the final loop scales only indexes 0 and 1.
                objects = new short[][]{{9, 13, 26, 0, 32, 16, 0, 0, 0, 0, 0, 0},
                        {11, 19, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 16, 14, 7, 70, 0, 0, 0, 0, 0, 0, 0},
                        {15, 17, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 5, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {14, 18, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 21, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 21, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {14, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 8, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 16, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                // Kind 26 blocks only in state 1, so this flag pair decides whether object 0 is
                // solid on this load.
                if (GameCore.eventFlags[10][0] == 1 && GameCore.eventFlags[10][1] != 1) {
                    objects[0][3] = 1;
                }
                break;
            case 13:
                loadMapFile("map1_3.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Rows 16 and 17 share group 1: the kind-2 switch has flag 1 in index 7 and the
                // kind-6 bar has flag 0, which is the row findGroupPartner returns for that group.
                // These rows have 13 entries.
                objects = new short[][]{{20, 5, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 13, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 12, 14, 7, 70, 0, 0, 0, 0, 0, 0, 0}, {18, 18, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 17, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 13, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 6, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {6, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 15, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 18, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 17, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 16, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {21, 15, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {20, 18, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 16, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {11, 17, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {16, 6, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[11][1] == 1) {
                    objects[0][3] = 1;
                }
                break;
            case 14:
                loadMapFile("map1_4.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Kind-14 counters 0, 10, 20 and 30 stagger the four dust bursts 10 ticks apart
                // within the same 110-tick cycle.
                objects = new short[][]{{20, 8, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 10, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0},
                        {10, 23, 14, 7, 10, 0, 0, 0, 0, 0, 0, 0}, {23, 24, 14, 7, 20, 0, 0, 0, 0, 0, 0, 0},
                        {19, 16, 14, 7, 30, 0, 0, 0, 0, 0, 0, 0}, {11, 25, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 18, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 8, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 7, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {25, 20, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 3, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {24, 23, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 27, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {25, 26, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {25, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {27, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {20, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {19, 7, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {21, 7, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {29, 22, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 14, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 16, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {12, 14, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {12, 16, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 24, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {29, 22, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 27, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[12][1] == 1) {
                    objects[0][3] = 1;
                }
                break;
            case 15:
                loadMapFile("map1_5.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{5, 22, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {12, 21, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {11, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 23, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 12, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 23, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {5, 23, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 16:
                loadMapFile("map1_6.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Kind-21 counters 6, 40 and 60 offset the drips: updateObjects shows a frame
                // while the counter is 1 to 5 and wraps it after 81, so each row starts at a
                // different point of the 82-tick loop.
                objects = new short[][]{{5, 6, 28, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 2, 21, 0, 6, 0, 0, 0, 0, 0, 0, 0},
                        {18, 0, 21, 0, 40, 0, 0, 0, 0, 0, 0, 0}, {1, 6, 21, 0, 60, 0, 0, 0, 0, 0, 0, 0},
                        {10, 7, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {10, 8, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {10, 6, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {10, 5, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 6, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 7, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 7, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 7, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 8, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 5, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {13, 6, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 17:
                loadMapFile("map1_7.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{5, 6, 28, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {28, 16, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {29, 16, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {28, 13, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {29, 13, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 5, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {13, 6, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 7, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 5, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 6, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {10, 6, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {9, 7, 22, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 6, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 8, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 5, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {14, 11, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {26, 9, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {19, 15, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 16, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 18:
                loadMapFile("map1_8.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{13, 19, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 1, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {22, 6, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 25, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 9, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 9, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0},
                        {19, 25, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {19, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {9, 2, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {14, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {17, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {22, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 3, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {21, 3, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 19:
                loadMapFile("map1_9.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Groups 1 to 7 each pair one flagged trigger (a kind-2 switch or kind-7 button)
                // with an unflagged kind-3 or kind-6 gate. Group numbers must be unique within a
                // stage, because the group tests compare index 6 across the whole table.
                objects = new short[][]{{23, 14, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0},
                        {25, 22, 3, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0}, {4, 21, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 13, 14, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 19, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {34, 6, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {28, 17, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {29, 22, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {22, 5, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0},
                        {23, 5, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {30, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {31, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {30, 3, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {33, 10, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {52, 12, 2, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0},
                        {48, 14, 6, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {52, 21, 2, 0, 0, 0, 3, 1, 0, 1, 0, 0, 0},
                        {45, 22, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0}, {43, 18, 2, 0, 0, 0, 4, 1, 0, 1, 0, 0, 0},
                        {37, 22, 3, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {7, 8, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {52, 8, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 19, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {23, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {25, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {27, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {29, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {49, 6, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {19, 20, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {48, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {53, 15, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {26, 13, 3, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0}, {30, 16, 3, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0},
                        {38, 15, 6, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0}, {30, 13, 7, 0, 0, 0, 7, 1, 0, 0, 0, 0, 0},
                        {34, 15, 2, 0, 0, 0, 5, 1, 0, 1, 0, 0, 0}, {28, 15, 2, 0, 0, 0, 6, 1, 0, 1, 0, 0, 0}};
                if (GameCore.eventFlags[31][1] == 1) {
                    objects[0][3] = 1;
                }
                break;
            case 21:
                loadMapFile("map2_1.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // An empty table turns every loop over objects into a no-op on this stage.
                objects = new short[0][];
                break;
            case 22:
                loadMapFile("map2_2.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{13, 9, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {14, 9, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 23, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 23:
                loadMapFile("map2_3.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{0, 5, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 19, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {12, 3, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {12, 4, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {22, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {23, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 18, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 18, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[20][1] == 1) {
                    objects[0][3] = 1;
                }
                break;
            case 24:
                loadMapFile("map2_4.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{11, 8, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0}, {8, 26, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
                        {19, 26, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {1, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 9, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {24, 14, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {24, 15, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[30][1] == 1) {
                    objects[0][3] = 1;
                }
                break;
            case 25:
                loadMapFile("map2_5.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Kind-7 buttons read index 11 in drawObjects to choose their image pair: 0 gives
                // rects 0 and 1, 1 gives rects 2 and 3.
                objects = new short[][]{{8, 13, 7, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0}, {15, 15, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {20, 13, 7, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0}, {27, 13, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {31, 18, 7, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0}, {35, 12, 6, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {36, 18, 7, 0, 0, 0, 4, 1, 0, 0, 0, 1, 0}, {35, 11, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {35, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {36, 10, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 26:
                loadMapFile("map2_6.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[0][];
                break;
            case 27:
                loadMapFile("map2_7.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{46, 12, 6, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0},
                        {29, 23, 6, 1, 0, 0, 13, 0, 0, 0, 0, 0, 0}, {43, 9, 3, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0},
                        {8, 28, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {29, 15, 6, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0},
                        {22, 10, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {23, 10, 30, 1, 0, 0, 9, 1, 0, 0, 0, 0, 0},
                        {24, 11, 6, 1, 0, 0, 9, 0, 0, 0, 0, 0, 0}, {26, 46, 7, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0},
                        {27, 49, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {20, 46, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {21, 46, 30, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0}, {23, 47, 6, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {34, 46, 7, 0, 0, 0, 3, 1, 0, 0, 0, 1, 0}, {36, 48, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {45, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {58, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {24, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {47, 26, 2, 0, 0, 0, 4, 1, 0, 1, 0, 0, 0},
                        {50, 31, 6, 1, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {54, 26, 2, 0, 0, 0, 5, 1, 0, 1, 0, 0, 0},
                        {50, 30, 6, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0}, {25, 14, 7, 0, 0, 0, 10, 1, 0, 0, 0, 0, 0},
                        {29, 11, 6, 1, 0, 0, 10, 0, 0, 0, 0, 0, 0}, {26, 17, 2, 0, 0, 0, 11, 1, 0, 1, 0, 0, 0},
                        {22, 19, 6, 1, 0, 0, 11, 0, 0, 0, 0, 0, 0}, {26, 21, 2, 0, 0, 0, 14, 1, 0, 1, 0, 0, 0},
                        {22, 25, 6, 1, 0, 0, 14, 0, 0, 0, 0, 0, 0}, {18, 38, 7, 0, 0, 0, 15, 1, 0, 0, 0, 1, 0},
                        {16, 38, 3, 1, 0, 0, 15, 0, 0, 0, 0, 0, 0}, {15, 38, 2, 0, 0, 0, 16, 1, 0, 1, 0, 0, 0},
                        {14, 32, 3, 1, 0, 0, 16, 0, 0, 0, 0, 0, 0}, {36, 39, 7, 0, 0, 0, 18, 1, 0, 0, 0, 0, 0},
                        {35, 32, 6, 1, 0, 0, 18, 0, 0, 0, 0, 0, 0}, {29, 39, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {30, 39, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {24, 21, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {42, 32, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {42, 33, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {61, 32, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {61, 33, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {45, 7, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {47, 7, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                // This stage restores object 3, the kind-32 row, instead of object 0.
                if (GameCore.eventFlags[26][1] == 1) {
                    objects[3][3] = 1;
                }
                break;
            case 28:
                loadMapFile("map2_8.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{37, 28, 33, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {40, 12, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {20, 26, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 35, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {9, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {32, 6, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {33, 6, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 7, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {19, 7, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {34, 24, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {32, 24, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {11, 6, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {12, 6, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 27, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {13, 29, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {14, 29, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {44, 36, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {43, 36, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {42, 36, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                // This stage sets a flag instead of reading one; loadEnemies reads the same flag
                // on map 26 and lifts enemy 1 to y 224.
                GameCore.eventFlags[27][1] = 1;
                break;
            case 29:
                loadMapFile("map2_9.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{11, 16, 34, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 13, 35, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {9, 13, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 31:
                loadMapFile("map3_1.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{6, 41, 2, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}, {18, 28, 37, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1},
                        {13, 39, 37, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1}, {13, 48, 37, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {14, 8, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 8, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {18, 8, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {19, 8, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {23, 34, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {21, 34, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                break;
            case 32:
                loadMapFile("map3_2.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{31, 31, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {34, 28, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {21, 27, 37, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {31, 17, 39, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 26, 39, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 11, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {7, 28, 24, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {35, 18, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {35, 20, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 9, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {6, 9, 23, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 32, 7, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0}, {5, 29, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[35][1] == 1) {
                    objects[6][3] = 1;
                }
                break;
            case 33:
                loadMapFile("map3_3.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                // Group 3 has three flagged switches whose indexes 10 and 11 are 100, so
                // setGroupState gives each a 100-tick countdown. Group 4 pairs a kind-30 lever
                // with a kind-37 door whose index 12 is 1, so releaseLevers also resets the next
                // row, the second kind-37 door, to state 0.
                objects = new short[][]{{33, 45, 39, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {39, 33, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {42, 30, 33, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {41, 21, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0}, {32, 27, 37, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {37, 21, 7, 0, 0, 0, 2, 1, 0, 0, 0, 1, 0}, {40, 21, 3, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0},
                        {22, 6, 2, 0, 0, 0, 3, 1, 0, 1, 100, 100, 0}, {26, 6, 2, 0, 0, 0, 3, 1, 0, 1, 100, 100, 0},
                        {30, 6, 2, 0, 0, 0, 3, 1, 0, 1, 100, 100, 0}, {32, 13, 3, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0},
                        {19, 37, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {20, 37, 30, 1, 0, 0, 4, 1, 0, 0, 0, 0, 0},
                        {15, 36, 37, 1, 0, 0, 4, 0, 0, 0, 0, 0, 1}, {15, 45, 37, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0},
                        {7, 30, 7, 0, 0, 0, 5, 1, 0, 0, 0, 0, 0}, {2, 30, 6, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0},
                        {3, 29, 2, 0, 0, 0, 6, 1, 0, 1, 0, 0, 0}, {4, 48, 6, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0},
                        {4, 53, 7, 0, 0, 0, 7, 1, 0, 0, 0, 1, 0}, {6, 53, 3, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0},
                        {33, 11, 7, 0, 0, 0, 8, 1, 0, 0, 0, 0, 0}, {15, 57, 3, 1, 0, 0, 8, 0, 0, 0, 0, 0, 0},
                        {16, 53, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 51, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 49, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 47, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 45, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 43, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 41, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 39, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 37, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 35, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 33, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 31, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 29, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 27, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 25, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 23, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 21, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 19, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {18, 19, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 20, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {18, 18, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 17, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {18, 16, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 15, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 49, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 50, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 51, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 52, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 53, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 54, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 17, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 17, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 17, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 54, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 54, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 54, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {15, 16, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {16, 16, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {17, 16, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {15, 15, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 15, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {17, 15, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {16, 54, 26, 0, 48, 16, 0, 0, 0, 0, 0, 0}, {15, 48, 26, 0, 16, 496, 0, 0, 0, 0, 0, 0},
                        {18, 53, 26, 0, 16, 528, 0, 0, 0, 0, 0, 0}};
                // Kind 33 blocks in any state, so this state change only alters its image in
                // drawObjects, where state 0 selects the first rect.
                if (GameCore.eventFlags[34][1] == 1) {
                    objects[2][3] = 0;
                }
                break;
            case 34:
                loadMapFile("map3_4.dat");
                SpriteRenderer.loadImageMap(tileNames, 1);
                objects = new short[][]{{17, 17, 38, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {11, 18, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {17, 12, 37, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
                if (GameCore.eventFlags[33][1] == 1) {
                    objects[2][3] = 0;
                }
                break;
            default:
                break;
        }
        // convert tile coordinates to pixels, anchoring each object at the bottom of its tile
        for (int i = 0; i < objects.length; i++) {
            if (objects != null) {
                objects[i][0] <<= 4;
                objects[i][1] <<= 4;
                // Example: tile (6, 5) becomes x 96 and y 96, the bottom edge of row 5, which is
                // why hit tests look upward from index 1. The shifts multiply by 16 whatever tile
                // size the map declared.
                objects[i][1] += 16;
            }
        }
    }

    /**
     * Fills a fixed 240 by 320 rectangle at the camera origin with colour 0; its size does not
     * follow screenWidth or screenHeight.
     */
    public void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(cameraX, cameraY, 240, 320);
    }

    /**
     * Queues every visible tile as a separate sprite, a path that does not use the back buffer.
     * base is the column-major index of the top-left tile: with 16-pixel tiles, 30 rows and the
     * camera at (32, 48), base is 2 × 30 + 3 = 63.
     */
    public void drawTiles(Graphics graphics) {
        int base = (cameraX / tileWidth) * mapSize[1] + (cameraY / tileHeight);
        // Two extra columns and rows cover tiles that are only partly visible at the view's edges.
        int cols = (screenWidth / tileWidth) + 2;
        int rows = (screenHeight / tileHeight) + 2;
        for (int col = 0; col < cols; col++) {
            int rowStart = base + (col * mapSize[1]);
            for (int idx = rowStart; idx < rowStart + rows; idx++) {
                if (idx < tiles.length && idx >= 0 && tiles[idx] != -1) {
                    // x is taken from the column and y from the row, each multiplied by the other
                    // axis's tile size, which gives world pixels while tiles are square.
                    SpriteRenderer.addImageRegionItem(200 + getTileIndex(tiles[idx]), (idx / mapSize[1]) * tileHeight, (idx % mapSize[1]) * tileWidth, 0, 0, tileWidth, tileHeight, 20, (byte) getTileRotation(tiles[idx]), 20);
                }
            }
        }
    }

    /**
     * The clear and the tile blit draw directly on graphics, while drawFrame only queues sprites
     * for SpriteRenderer.
     */
    public void paint(Graphics graphics) {
        clearBackground(graphics);
        drawWorld(graphics, cameraX, cameraY);
        drawFrame();
    }

    /**
     * Besides queuing sprites this advances game state: drawEnemies moves enemies and drawObjects
     * steps the kinds that animate while drawn, so calling it twice in a tick runs those steps
     * twice.
     */
    public void drawFrame() {
        // Exit arrows are hidden while MainCanvas.currentState is 14 or 15.
        if (!(MainCanvas.currentState == 15 || MainCanvas.currentState == 14)) {
            drawExitArrows(game.mapId);
        }
        drawObjects();
        drawEnemies();
        drawActors();
        if (flashing) {
            drawFlashEffect();
        }
    }

    /**
     * Puts the target at the margin and clamps to the map. Example with 16-pixel tiles, 30
     * columns, a 240-pixel screen and margin 120: x 400 gives 280, capped at 480 - 240 = 240. If
     * the map is narrower than the screen, the cap is negative and wins over the 0 floor.
     */
    public int clampCameraX(int x) {
        return (short) Math.min((short) Math.max((short) (x - cameraMarginX), 0), (mapSize[0] * tileWidth) - screenWidth);
    }

    /**
     * Same rule for y, using cameraMarginY, the row count and screenHeight.
     */
    public int clampCameraY(int y) {
        return (short) Math.min((short) Math.max((short) (y - cameraMarginY), 0), (mapSize[1] * tileHeight) - screenHeight);
    }

    /**
     * The camera moves at most scrollSpeed pixels per call toward the point that keeps the target
     * at the margin, and snaps exactly once it is within that step. For example, with the camera
     * at 0, margin 120 and target 400, the distance is 280, so the camera moves by 6. It is then
     * clamped to the map like clampCameraX. Each axis moves only while its Hero flag is set.
     */
    public void followTarget(int targetX, int targetY) {
        if (Hero.clearX) {
            if (Math.abs((targetX - cameraX) - cameraMarginX) > scrollSpeed) {
                if ((targetX - cameraX) - cameraMarginX >= scrollSpeed) {
                    cameraX += scrollSpeed;
                } else {
                    cameraX -= scrollSpeed;
                }
            } else {
                cameraX = (short) (targetX - cameraMarginX);
            }
            // Floor first, then the map cap, as in clampCameraX, so on a map smaller than the view
            // the negative cap is the final value.
            cameraX = (short) Math.max(cameraX, 0);
            cameraX = (short) Math.min(cameraX, (mapSize[0] * tileWidth) - screenWidth);
        }
        if (Hero.clearY) {
            if (Math.abs((targetY - cameraY) - cameraMarginY) > scrollSpeed) {
                if ((targetY - cameraY) - cameraMarginY >= scrollSpeed) {
                    cameraY += scrollSpeed;
                } else {
                    cameraY -= scrollSpeed;
                }
            } else {
                cameraY = (short) (targetY - cameraMarginY);
            }
            cameraY = (short) Math.max(cameraY, 0);
            cameraY = (short) Math.min(cameraY, (mapSize[1] * tileHeight) - screenHeight);
        }
    }

    /**
     * A drop ledge is inside the map and its tile type has flag bit 1 set. Points with y < 8 are
     * always rejected. The bottom test multiplies mapSize[1] by tileWidth, so it matches the map
     * height only while tiles are square.
     */
    public boolean isDropLedgeAt(int x, int y) {
        // x may reach the left edge of the last column and y must lie between 8 and the map's
        // bottom. tileAt runs only when every bound test passes, because || stops at the first
        // true term.
        if (y < 8 || y >= mapSize[1] * tileWidth || x < 0 || x > (mapSize[0] * tileWidth) - tileWidth || !SpriteRenderer.testBit(tileTypes[getTileIndex(tileAt(x, y))], (byte) 1)) {
            return false;
        }
        return true;
    }

    /**
     * A tile type with flag bit 3 is a side ledge. The rotation of the tile sets ledgeSide: rotation
     * 1 gives 0, and any other rotation gives 1.
     */
    public boolean isSideLedgeAt(int x, int y) {
        if (tileAt(x, y) != -1 && SpriteRenderer.testBit(tileTypes[getTileIndex(tileAt(x, y))], (byte) 3)) {
            if (getTileRotation(tileAt(x, y)) == 1) {
                ledgeSide = 0;
            } else {
                ledgeSide = 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Points outside the map read as -1 from tileAt and count as passable, like empty cells;
     * moveEnemy relies on each enemy's own range to stay in bounds. Otherwise bit 15 of the tile
     * type decides.
     */
    public boolean isPassable(int x, int y) {
        if (tiles == null) {
            return true;
        }
        if (tileAt(x, y) == -1 || SpriteRenderer.testBit(tileTypes[getTileIndex(tileAt(x, y))], (byte) 15)) {
            return true;
        }
        return false;
    }

    /**
     * Same rules as isPassable, except that bit 14 of the tile type decides.
     */
    public boolean isShotPassable(int x, int y) {
        if (tiles == null) {
            return true;
        }
        if (tileAt(x, y) == -1 || SpriteRenderer.testBit(tileTypes[getTileIndex(tileAt(x, y))], (byte) 14)) {
            return true;
        }
        return false;
    }

    // tiles are stored column by column
    private byte tileAt(int x, int y) {
        // Example with 16-pixel tiles and 30 rows: (40, 70) is column 2, row 4, index 64. Java
        // division truncates toward zero, so x from -15 to -1 would give column 0; the x >= 0 test
        // rejects those points.
        int index = ((x / tileWidth) * mapSize[1]) + (y / tileHeight);
        // The row bound is needed because an index past the last row is still inside the array, at
        // the top of the next column.
        if (index >= 0 && index < tiles.length && y < mapSize[1] * tileHeight && x <= mapSize[0] * tileWidth && x >= 0) {
            return tiles[index];
        }
        return -1;
    }

    /**
     * Returns the first row, scanning from 0, that has the same group and flag 0 in index 7; that
     * can be index itself when it is unflagged. Many rows share group 0, so for a group-0 row this
     * gives the first unflagged group-0 row in the table. Returns -1 when none matches or objects
     * is null.
     */
    public int findGroupPartner(byte index) {
        if (objects == null) {
            return -1;
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][6] == objects[index][6] && objects[i][7] == 0) {
                return i;
            }
        }
        return -1;
    }

    // tile byte: bits 6-7 rotation, bits 0-5 tile index
    public static int getTileRotation(int tile) {
        // Example: tile byte -125 (binary 10000011) gives rotation 2 and index 3; the mask removes
        // the sign bits that >> copies in.
        return (tile >> 6) & 3;
    }

    /**
     * Shifting left and then right by 7 leaves bit 6 of the value, the low bit of the rotation
     * field: tile 64 gives 1 and tile 128 gives 0.
     */
    public static int getTileFlag(int tile) {
        return ((tile << 1) >> 7) & 1;
    }

    /**
     * Keeps bits 0-5, so -1, the empty cell, maps to 63.
     */
    public static int getTileIndex(int tile) {
        return tile & 63;
    }

    /**
     * Example: byte -1 becomes 255 and 100 stays 100; loadMapFile uses this so map sizes up to 255
     * tiles per axis read correctly.
     */
    static int toUnsigned(byte b) {
        int value = b;
        if (b < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Queues enough copies of one image side by side at row y to span the screen. offset starts at
     * cameraX × speed / 100 and is stepped by whole widths until the first copy begins less than
     * one width left of the camera. Example: width 128, cameraX 300 and speed 50 give 150, then
     * 278, and three copies at 278, 406 and 534 cover 300 to 540. Speed 100 pins the image to the
     * view; speed 0 aligns it with the world.
     */
    public static void drawScrollingBackground(int image, int y, int speed, int drawOrder) {
        int width = SpriteRenderer.getImage(image).getWidth();
        int height = SpriteRenderer.getImage(image).getHeight();
        int count = (screenWidth / width) + 2;
        int offset = (cameraX * speed * 10) / 1000;
        while (cameraX - offset >= width) {
            offset += width;
        }
        for (int k = 0; k < count; k++) {
            SpriteRenderer.addImageRegionItem(image, offset + (k * width), y, 0, 0, width, height, 20, (byte) 0, drawOrder);
        }
    }

    /**
     * Draws each sprite at its stored position times scale, skipping those that end left of the
     * camera. The list must be sorted by x, because the method returns at the first sprite
     * starting right of the view and later sprites are not drawn. Only x is culled.
     */
    public void drawSpritesScaled(int image, short[][] sprites, boolean z, int drawOrder, int scale) {
        short spriteWidth = (short) SpriteRenderer.getImage(image).getWidth();
        short spriteHeight = (short) SpriteRenderer.getImage(image).getHeight();
        for (int i = 0; i < sprites.length; i++) {
            int x = sprites[i][0] * scale;
            int y = sprites[i][1] * scale;
            if (x > cameraX + screenWidth) {
                return;
            }
            if (x + spriteWidth >= cameraX) {
                SpriteRenderer.addImageRegionItem(image, x, y, 0, 0, spriteWidth, spriteHeight, 20, (byte) 0, drawOrder);
            }
        }
    }

    /**
     * Like drawSpritesScaled without scaling, but a row may carry a repeat count in index 2 that
     * lays that many copies left to right. Example: row {100, 50, 3} with a 16-pixel image draws
     * at x 100, 116 and 132 when 148 reaches cameraX. The row length is judged from row 0 alone,
     * so every row must match it.
     */
    public void drawSpriteList(int image, short[][] sprites, boolean z, int drawOrder) {
        int unusedIndex = 0;
        short spriteWidth = (short) SpriteRenderer.getImage(image).getWidth();
        short spriteHeight = (short) SpriteRenderer.getImage(image).getHeight();
        for (int i = 0; i < sprites.length; i++) {
            byte repeat;
            if (sprites[0].length == 2) {
                repeat = 1;
            } else {
                repeat = (byte) sprites[i][2];
            }
            if (sprites[i][0] > cameraX + screenWidth) {
                return;
            }
            if (sprites[i][0] + spriteWidth * repeat >= cameraX) {
                for (int k = 0; k < repeat; k++) {
                    SpriteRenderer.addImageRegionItem(image, sprites[i][0] + k * spriteWidth, sprites[i][1], 0, 0, spriteWidth, spriteHeight, 36, (byte) 0, drawOrder);
                }
            }
        }
    }

    /**
     * Same mask as getTileIndex.
     */
    public static int getTileIndexOf(int tile) {
        return tile & 63;
    }

    /**
     * An empty cell or a point outside the map yields 63, the same as a real tile with index 63.
     */
    public int tileIndexAt(int x, int y) {
        return getTileIndexOf(tileAt(x, y));
    }

    /**
     * Reads a map resource: two unsigned size bytes (columns, rows), signed tileWidth and
     * tileHeight bytes, columns × rows tile bytes in column-major order, a short count, then count
     * entries of a length byte, that many name bytes and a short tile type.
     */
    public void loadMapFile(String name) {
        // Cleared first so that a read failing early leaves null arrays rather than the previous
        // map's.
        this.tiles = null;
        this.tileTypes = null;
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(name));
        try {
            this.mapSize[0] = toUnsigned(stream.readByte());
            this.mapSize[1] = toUnsigned(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            // Allocated from the header before reading, so the file must hold exactly that many
            // tile bytes for the following fields to line up.
            this.tiles = new byte[this.mapSize[0] * this.mapSize[1]];
            stream.readFully(this.tiles);
            short count = stream.readShort();
            this.tileNames = new String[count];
            this.tileTypes = new short[count];
            for (int i = 0; i < count; i++) {
                byte[] nameBytes = new byte[stream.readByte()];
                stream.readFully(nameBytes);
                // Decoded with the platform's default character encoding.
                this.tileNames[i] = new String(nameBytes);
                this.tileTypes[i] = stream.readShort();
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances each active actor one tick. A marker flag in index 9 cycles index 12 through 0 to 3
     * for drawActors; the kind in index 2 then selects a small state machine over index 3 (state),
     * 4 (counter) and 5 (frame). Each inner case ends with continue, which goes straight to the
     * next actor.
     */
    public void updateAnimations() {
        if (actors == null) {
            return;
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i][11] == 1) {
                // The actor being talked to is held in state 8 while state 10 is active; its
                // counter is not reset here, and the state-8 branches below wrap it back to 0 once
                // it reaches 10.
                if (game.isTalking() && i == game.talkTarget && MainCanvas.currentState == 10) {
                    actors[i][3] = 8;
                }
                if (actors[i][9] == 1) {
                    actors[i][12]++;
                    actors[i][12] = actors[i][12] % 4;
                }
                switch (actors[i][2]) {
                    case 9:
                        switch (actors[i][3]) {
                            case 7:
                                actors[i][4] = 0;
                                continue;
                            case 8:
                                if (++actors[i][4] >= 10) {
                                    actors[i][4] = 0;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 11:
                        switch (actors[i][3]) {
                            case 2: {
                                // Kind 11 alternates: state 7 holds frame 0 for 40 ticks, then
                                // state 2 plays these 18 frames once, counter 0 to 17, and returns
                                // to 7. Entering state 2 from outside needs the counter at 0, as
                                // setActorState gives, for the lookup to stay inside the table.
                                byte[] frames = {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 2, 2, 2, 2};
                                actors[i][5] = frames[actors[i][4]];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 7;
                                }
                                continue;
                            }
                            case 7:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 40) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 2;
                                }
                                continue;
                            case 8:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 10) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 8;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 12:
                    case 13:
                        switch (actors[i][3]) {
                            case 2: {
                                // Kinds 12 and 13 follow the same pattern with 30 idle ticks and a
                                // 14-frame sequence.
                                byte[] frames = {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0};
                                actors[i][5] = frames[actors[i][4]];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 7;
                                }
                                continue;
                            }
                            case 7:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 30) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 2;
                                }
                                continue;
                            case 8:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 10) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 8;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 21:
                        switch (actors[i][3]) {
                            case 3:
                            case 4: {
                                byte[] frames = {3, 3, 2, 2, 4, 4, 2, 2};
                                // State 4 walks right and state 3 left, 2 pixels per tick. The
                                // 8-entry frame list repeats while the state lasts, and the
                                // matching stepTable row gives the offset drawActors applies; for
                                // example at counter 4 in state 3 the sprite is drawn 3 pixels
                                // left and 2 up.
                                if (actors[i][3] == 4) {
                                    actors[i][0] += 2;
                                    this.stepTable = new byte[][]{{-1, 3}, {-1, 3}, {2, 2}, {2, 2}, {-1, 2}, {-1, 2}, {2, 2},
                                            {2, 2}};
                                } else {
                                    actors[i][0] -= 2;
                                    this.stepTable = new byte[][]{{-1, 3}, {-1, 3}, {0, 2}, {0, 2}, {-3, 2}, {-3, 2}, {0, 2},
                                            {0, 2}};
                                }
                                actors[i][5] = frames[actors[i][4]];
                                this.stepX = this.stepTable[actors[i][4]][0];
                                this.stepY = this.stepTable[actors[i][4]][1];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                }
                                continue;
                            }
                            // State 5 shows frame 1 and cycles the counter through 1 to 5; state 7
                            // shows frame 0 and cycles it through 1 to 20.
                            case 5:
                                actors[i][5] = 1;
                                actors[i][4] = actors[i][4] % 5;
                                actors[i][4]++;
                                continue;
                            case 7:
                                actors[i][5] = 0;
                                actors[i][4] = actors[i][4] % 20;
                                actors[i][4]++;
                                continue;
                            case 8:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 10) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 8;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 22:
                        switch (actors[i][3]) {
                            case 2: {
                                // Kind 22 state 2 loops this 22-frame list without leaving the
                                // state; states 7 and 8 hold frame 0 and wrap the counter at 30.
                                byte[] frames = {1, 1, 2, 2, 1, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 1, 1, 1, 1, 1};
                                actors[i][5] = frames[actors[i][4]];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                }
                                continue;
                            }
                            case 7:
                            case 8:
                                actors[i][5] = 0;
                                if (++actors[i][4] >= 30) {
                                    actors[i][4] = 0;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 27:
                        switch (actors[i][3]) {
                            case 0: {
                                // Kind 27 state 0 plays these 14 frames and settles in state 7;
                                // the frame values 0, 2 and 4 index bossRects in drawActors.
                                byte[] frames = {2, 4, 2, 4, 2, 4, 2, 0, 2, 0, 2, 0, 2, 0};
                                actors[i][5] = frames[actors[i][4]];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                    actors[i][3] = 7;
                                }
                                continue;
                            }
                            case 1: {
                                // State 1 plays 13 frames, then moves the actor to (-100, -100),
                                // off the map, and drops to state 7.
                                byte[] frames = {0, 2, 0, 2, 0, 2, 0, 2, 4, 2, 4, 2, 4};
                                actors[i][5] = frames[actors[i][4]];
                                if (++actors[i][4] >= frames.length) {
                                    actors[i][4] = 0;
                                    actors[i][0] = -100;
                                    actors[i][1] = -100;
                                    actors[i][3] = 7;
                                }
                                continue;
                            }
                            case 7:
                            case 8:
                                actors[i][5] = 0;
                                continue;
                            default:
                                continue;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Advances each object one tick by kind; kinds without a case keep their values. Kinds 28, 29
     * in state 2, and 38 are stepped in drawObjects instead, so this method and drawObjects
     * together make up the object tick.
     */
    public void updateObjects() {
        if (objects == null) {
            return;
        }
        for (int i = 0; i < objects.length; i++) {
            switch (objects[i][2]) {
                // Kind 0 cycles its counter 0 to 3; drawObjects uses it for the bounce offset and
                // frame.
                case 0:
                    objects[i][4]++;
                    objects[i][4] = (short) (objects[i][4] % 4);
                    break;
                case 2:
                    switch (objects[i][3]) {
                        case 0:
                            // An armed switch (index 8 is 1) freezes its bob; the counter still
                            // wraps through 0 to 6, within the bob table in drawObjects.
                            if (objects[i][8] == 0) {
                                objects[i][4]++;
                            }
                            objects[i][4] = (short) (objects[i][4] % 7);
                            continue;
                        case 1:
                            objects[i][4] = 0;
                            continue;
                        case 2:
                            objects[i][4] = 0;
                            // The countdown in index 11 runs only outside events. When it reaches
                            // 0, the switch is back up.
                            if (!game.eventRunning && --objects[i][11] <= 0) {
                                setObjectState((byte) i, (byte) 0);
                            }
                            continue;
                        default:
                            continue;
                    }
                case 3:
                case 6:
                case 37:
                case 39:
                    // Kinds 3, 6, 37 and 39 close (state 1) or open (state 0) over three counter
                    // steps, 0 to 3. Once fully open or closed, an armed object releases its
                    // trigger when the player can trigger. This clears every object's armed flag
                    // and ends the event.
                    switch (objects[i][3]) {
                        case 0:
                            if (objects[i][4] > 0) {
                                objects[i][4]--;
                            }
                            if (objects[i][4] == 0 && objects[i][8] == 1 && game.canTriggerAt(game.players[GameCore.currentPlayer].posX, game.players[GameCore.currentPlayer].posY)) {
                                clearTriggers();
                                game.eventRunning = false;
                                objects[i][8] = 0;
                                game.triggerArmed = false;
                            }
                            continue;
                        case 1:
                            if (objects[i][4] < 3) {
                                objects[i][4]++;
                            }
                            if (objects[i][4] == 3 && objects[i][8] == 1 && game.canTriggerAt(game.players[GameCore.currentPlayer].posX, game.players[GameCore.currentPlayer].posY)) {
                                clearTriggers();
                                game.eventRunning = false;
                                objects[i][8] = 0;
                                game.triggerArmed = false;
                            }
                            continue;
                        default:
                            continue;
                    }
                case 14:
                    // Kind 14 cycles: state 7 counts to 100, re-rolling the shake offsets at 90,
                    // then state 2 shows the dust for 10 ticks and returns to 7 with the counter
                    // at 0. A row loaded with counter 80 therefore bursts after 20 ticks instead
                    // of 100.
                    switch (objects[i][3]) {
                        case 2:
                            if (++objects[i][4] >= 10) {
                                objects[i][4] = 0;
                                objects[i][3] = 7;
                            }
                            continue;
                        case 7:
                            if (objects[i][4] == 90) {
                                // Each offset is a random distance times a random sign from signs,
                                // with separate draws for x and y.
                                this.offsetX = (byte) (game.nextRandom(30) * this.signs[(byte) game.nextRandom(7)]);
                                this.offsetY = (byte) (game.nextRandom(30) * this.signs[(byte) game.nextRandom(7)]);
                            }
                            if (++objects[i][4] >= 100) {
                                objects[i][4] = 0;
                                objects[i][3] = 2;
                            }
                            continue;
                        default:
                            continue;
                    }
                case 21:
                    // Kind 21 shows frames 1 to 5 while the counter is 1 to 5 and frame 0
                    // otherwise; the counter wraps from 81 to 0, an 82-tick loop.
                    objects[i][5] = objects[i][4] > 5 ? (short) 0 : objects[i][4];
                    objects[i][4] = (short) (objects[i][4] > 80 ? 0 : objects[i][4] + 1);
                    break;
                case 22: {
                    // Kind 22 state 0 plays these 9 frames, then state 1 holds frame 0 for 31
                    // ticks until its counter passes 30 and starts over. findObjectAt has no
                    // kind-22 case, so these objects do not block.
                    byte[] frames = {1, 2, 3, 3, 3, 3, 3, 2, 1};
                    switch (objects[i][3]) {
                        case 0:
                            objects[i][5] = (short) frames[objects[i][4]];
                            if (++objects[i][4] >= frames.length) {
                                objects[i][4] = 0;
                                objects[i][3] = 1;
                            }
                            continue;
                        case 1:
                            objects[i][5] = 0;
                            if (++objects[i][4] > 30) {
                                objects[i][4] = 0;
                                objects[i][3] = 0;
                            }
                            continue;
                        default:
                            continue;
                    }
                }
                case 23:
                    // Kind 23 in states 0 and 7 rests on frame 3; state 1 plays 6 frames and
                    // returns to 0; state 2 holds frame 0. findObjectAt treats it as solid only in
                    // state 2.
                    switch (objects[i][3]) {
                        case 0:
                        case 7:
                            objects[i][5] = 3;
                            objects[i][4] = 0;
                            continue;
                        case 1: {
                            byte[] frames = {0, 1, 2, 4, 2, 4};
                            objects[i][5] = (short) frames[objects[i][4]];
                            if (++objects[i][4] >= frames.length) {
                                objects[i][4] = 0;
                                objects[i][3] = 0;
                            }
                            continue;
                        }
                        case 2:
                            objects[i][5] = 0;
                            objects[i][4] = 0;
                            continue;
                        default:
                            continue;
                    }
                case 24:
                    // Kind 24 loops between state 7 for 20 ticks and state 2 for 8 ticks, the
                    // length of its drawObjects tables; state 1 holds it still and drawObjects
                    // draws nothing for it.
                    switch (objects[i][3]) {
                        case 1:
                            objects[i][4] = 0;
                            continue;
                        case 2:
                            if (++objects[i][4] >= 8) {
                                objects[i][4] = 0;
                                objects[i][3] = 7;
                            }
                            continue;
                        case 7:
                            if (++objects[i][4] >= 20) {
                                objects[i][4] = 0;
                                objects[i][3] = 2;
                            }
                            continue;
                        default:
                            continue;
                    }
                case 27:
                    switch (objects[i][3]) {
                        case 0:
                            // Kind 27 counts 0 to 5 and then loops 2, 3, 4, 5, so after the first
                            // pass frames 0 and 1 are skipped.
                            objects[i][4] = (short) (objects[i][4] >= 5 ? 2 : objects[i][4] + 1);
                            continue;
                        case 1:
                            objects[i][4] = 0;
                            continue;
                        default:
                            continue;
                    }
                case 28:
                    switch (objects[i][3]) {
                        // Kind 28 in state 1 is zeroed; its falling sequence runs in drawObjects
                        // while the state is 0.
                        case 1:
                            objects[i][4] = 0;
                            objects[i][5] = 0;
                            objects[i][10] = 0;
                            continue;
                        default:
                            continue;
                    }
                case 29:
                    // Kind 29 rests on frame 0 in state 0, where findObjectAt treats it as solid,
                    // and on frame 4 in state 1; state 2 is animated by drawObjects, which ends it
                    // in state 1.
                    switch (objects[i][3]) {
                        case 0:
                            objects[i][4] = 0;
                            objects[i][5] = 0;
                            continue;
                        case 1:
                            objects[i][4] = 0;
                            objects[i][5] = 4;
                            continue;
                        default:
                            continue;
                    }
                case 33:
                    // Kind 33 has no counter; when armed and the player can trigger, it releases
                    // the event the same way as the gates above.
                    if (objects[i][8] == 1 && game.canTriggerAt(game.players[GameCore.currentPlayer].posX, game.players[GameCore.currentPlayer].posY)) {
                        clearTriggers();
                        game.eventRunning = false;
                        objects[i][8] = 0;
                        game.triggerArmed = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disarms every object, not only the one whose trigger fired.
     */
    public void clearTriggers() {
        for (int i = 0; i < objects.length; i++) {
            objects[i][8] = 0;
        }
    }

    /**
     * Unlike setActorState, the counter is kept, so an object entering an animated state continues
     * from its current counter value.
     */
    public void setObjectState(byte index, byte state) {
        objects[index][3] = state;
    }

    /**
     * Zeroing the counter starts the new state's frame sequence from its first entry.
     */
    public void setActorState(byte index, byte state) {
        actors[index][3] = state;
        actors[index][4] = 0;
    }

    /**
     * Every kind-30 object is switched to state 1 together with its unflagged group partner. If
     * the partner's index 12 is 1, the row right after the partner is reset to state 0. That row
     * must exist, and findGroupPartner must find a partner; -1 would index out of bounds.
     */
    public void releaseLevers() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][2] == 30) {
                setObjectState((byte) i, (byte) 1);
                int linked = findGroupPartner((byte) i);
                setObjectState((byte) linked, (byte) 1);
                if (objects[linked][12] == 1) {
                    setObjectState((byte) (linked + 1), (byte) 0);
                }
            }
        }
    }

    /**
     * The test measures the player against the held block in one direction, with a fixed gap per
     * direction. Direction 0 means the player is at least 8 below it, 1 at least 32 above, 2 at
     * least 32 right and 3 at least 16 left.
     */
    public boolean isClearOfBlock(byte dir) {
        switch (dir) {
            case 0:
                // All four tests read the held block's row at game.enemyIndex, so enemies must be
                // loaded for the current map.
                if (game.players[GameCore.currentPlayer].posY - enemies[game.enemyIndex][1] >= 8) {
                    return true;
                }
                break;
            case 1:
                if (enemies[game.enemyIndex][1] - game.players[GameCore.currentPlayer].posY >= 32) {
                    return true;
                }
                break;
            case 2:
                if (game.players[GameCore.currentPlayer].posX - enemies[game.enemyIndex][0] >= 32) {
                    return true;
                }
                break;
            case 3:
                if (enemies[game.enemyIndex][0] - game.players[GameCore.currentPlayer].posX >= 16) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Zeroes index 7 of every enemy and the GameCore move counters; enemies must not be null when
     * this runs.
     */
    public void resetEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i][7] = 0;
        }
        game.enemyMoveCount = 0;
        game.enemyMoveTimer = 0;
    }

    /**
     * Zeroing the step counter gives states 3 to 6 a full 8 ticks in updateEnemies.
     */
    public void setEnemyState(int index, byte state) {
        enemies[index][9] = 0;
        enemies[index][8] = state;
    }

    /**
     * Finds the first active actor whose 16 by 8 box, x + 1 to x + 15 and the 7 pixels above y,
     * contains the point; edges do not count because the comparisons are strict. Example: an actor
     * at (224, 224) is hit by (230, 220) but not by (224, 220).
     */
    public int findActorAt(int x, int y) {
        if (actors == null) {
            return -1;
        }
        this.hitWidth = 16;
        this.hitHeight = 8;
        for (int i = 0; i < actors.length; i++) {
            if (x > actors[i][0] && x < actors[i][0] + this.hitWidth && y > actors[i][1] - this.hitHeight && y < actors[i][1] && actors[i][11] == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The gateways are open kinds 3 and 6, plus kind 37 in any state. Each box is offset by
     * (+1, -1) from the object origin and tested against every active player's 16x8 box.
     */
    public boolean isHeroInGateway() {
        for (int i = 0; i < objects.length; i++) {
            for (int j = 0; j < game.players.length; j++) {
                if ((objects[i][3] == 0 && (objects[i][2] == 3 || objects[i][2] == 6)) || objects[i][2] == 37) {
                    switch (objects[i][2]) {
                        case 3:
                            this.hitWidth = 14;
                            this.hitHeight = 30;
                            break;
                        case 6:
                            this.hitWidth = 30;
                            this.hitHeight = 14;
                            break;
                        case 37:
                            this.hitWidth = 62;
                            this.hitHeight = 14;
                            break;
                        default:
                            break;
                    }
                    if (SpriteRenderer.rectsOverlap(objects[i][0] + 1, objects[i][1] - 1, this.hitWidth, this.hitHeight, game.players[j].posX, game.players[j].posY, 16, 8) && game.players[j].active) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first object whose box contains the point, or -1. The first switch sets hitWidth
     * and hitHeight from the kind (kind 26 takes them from indexes 4 and 5); the second decides
     * whether that kind blocks in its current state. The box spans its width right of x and its
     * height above y, with strict edges, and the matched object's box stays in the fields for the
     * caller.
     */
    public int findObjectAt(int x, int y) {
        if (objects == null) {
            return -1;
        }
        for (int i = 0; i < objects.length; i++) {
            switch (objects[i][2]) {
                case 2:
                case 23:
                case 30:
                case 35:
                case 40:
                    this.hitWidth = 16;
                    this.hitHeight = 16;
                    break;
                case 3:
                case 29:
                    this.hitWidth = 16;
                    this.hitHeight = 32;
                    break;
                case 6:
                case 33:
                case 39:
                    this.hitWidth = 32;
                    this.hitHeight = 16;
                    break;
                case 16:
                    this.hitWidth = 64;
                    this.hitHeight = 16;
                    break;
                case 17:
                    this.hitWidth = 32;
                    this.hitHeight = 48;
                    break;
                case 18:
                    this.hitWidth = 64;
                    this.hitHeight = 16;
                    break;
                case 19:
                    this.hitWidth = 32;
                    this.hitHeight = 16;
                    break;
                case 26:
                    this.hitWidth = objects[i][4];
                    this.hitHeight = objects[i][5];
                    break;
                case 32:
                    this.hitWidth = 32;
                    this.hitHeight = 32;
                    break;
                case 34:
                    this.hitWidth = 48;
                    this.hitHeight = 16;
                    break;
                case 37:
                    this.hitWidth = 64;
                    this.hitHeight = 16;
                    break;
                case 38:
                    this.hitWidth = 22;
                    this.hitHeight = 26;
                    break;
                default:
                    break;
            }
            // Kinds 2, 16 to 19, 30, 32, 33 and 35 block in any state; kinds 3, 6, 26, 34 and 40
            // block only in state 1.
            switch (objects[i][2]) {
                case 2:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                case 32:
                case 33:
                case 35:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight) {
                        return i;
                    }
                    break;
                case 3:
                case 6:
                case 26:
                case 34:
                case 40:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight && objects[i][3] == 1) {
                        return i;
                    }
                    break;
                // Kinds 23 and 38 block only in state 2, and kind 29 below only in state 0.
                case 23:
                case 38:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && objects[i][3] == 2 && y > objects[i][1] - this.hitHeight && y < objects[i][1]) {
                        return i;
                    }
                    break;
                case 29:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && objects[i][3] == 0 && y > objects[i][1] - this.hitHeight && y < objects[i][1]) {
                        return i;
                    }
                    break;
                // Kind 37 blocks in state 1 only while the player is on the lower layer.
                case 37:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight && objects[i][3] == 1
                            && !game.onUpperLayer) {
                        return i;
                    }
                    break;
                case 39:
                    if (x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight && objects[i][3] == 1) {
                        // With flag [34][1] set, a closed kind-39 door is switched to state 0 on
                        // first contact and the scan moves on, so this query can change object
                        // state; the door then opens over the following ticks in updateObjects.
                        if (GameCore.eventFlags[34][1] == 1) {
                            setObjectState((byte) i, (byte) 0);
                            break;
                        }
                        return i;
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Returns the first enemy whose 32 by 32 box at its stored (x, y) overlaps the given box as
     * judged by SpriteRenderer.rectsOverlap; the size is fixed at 32 whatever tileWidth is.
     */
    public int findEnemyOverlap(int x, int y, int w, int h) {
        if (enemies == null) {
            return -1;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (SpriteRenderer.rectsOverlap(enemies[i][0], enemies[i][1], 32, 32, x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first enemy whose box contains the point: x strictly between the enemy's x and x
     * + 32, and y strictly between y - 32 and y, since enemy y is the bottom edge. Returns -1 when
     * enemies is null or none contains it.
     */
    public int getTileIndexOf(int x, int y) {
        if (enemies == null) {
            return -1;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (x > enemies[i][0] && x < enemies[i][0] + 32 && y < enemies[i][1] && y > enemies[i][1] - 32) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same containment test, skipping the enemy at self so moveEnemy's probes do not hit the enemy
     * being moved.
     */
    public int findOtherEnemy(int self, int x, int y) {
        if (enemies == null) {
            return -1;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (x > enemies[i][0] && x < enemies[i][0] + 32 && y < enemies[i][1] && y > enemies[i][1] - 32 && i != self) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Enemy rows per map: x, y, x range, y range, overlay style, then indexes 7 to 10 starting at
     * 0 apart from the alternate-frame flag. Example, map 14: the enemy at (256, 176) has x range
     * 224 to 288 and y range 144 to 176; its 32-pixel box already touches the right and both
     * vertical limits, so only a push to the left moves it, by at most 32 pixels.
     */
    public void loadEnemies() {
        switch (game.mapId) {
            case 11:
            case 12:
            case 13:
            case 21:
            case 24:
            case 29:
            case 31:
            case 34:
                enemies = null;
                break;
            case 14:
                enemies = new int[][]{{256, 176, 224, 288, 144, 176, 1, 0, 0, 0, 0}};
                break;
            case 15:
                enemies = new int[][]{{32, 240, 32, 192, 208, 240, 1, 0, 0, 0, 0}};
                break;
            case 16:
                enemies = new int[][]{{128, 224, 0, 480, 0, 256, 1, 0, 0, 0, 0}, {400, 176, 0, 480, 0, 256, 1, 0, 0, 0, 0}};
                break;
            case 17:
                enemies = new int[][]{{240, 256, 0, 496, 0, 384, 1, 0, 0, 0, 0}, {256, 176, 0, 496, 0, 384, 1, 0, 0, 0, 0}};
                break;
            case 18:
                enemies = new int[][]{{336, 208, 336, 400, 176, 208, 1, 0, 0, 0, 0},
                        {112, 176, 112, 144, 144, 208, 1, 0, 0, 0, 0}, {352, 320, 336, 416, 288, 320, 1, 0, 0, 0, 0}};
                break;
            case 19:
                enemies = new int[][]{{192, 352, 192, 240, 320, 352, 1, 0, 0, 0, 0},
                        {352, 336, 352, 384, 272, 368, 2, 0, 0, 0, 0}, {688, 176, 688, 752, 112, 192, 2, 0, 0, 0, 0}};
                break;
            case 22:
                enemies = new int[][]{{112, 384, 112, 176, 352, 384, 2, 0, 0, 0, 0}};
                break;
            case 23:
                enemies = new int[][]{{320, 208, 288, 352, 176, 208, 2, 0, 0, 0, 0},
                        {272, 336, 240, 304, 304, 336, 2, 0, 0, 0, 0}, {96, 416, 96, 128, 272, 416, 2, 0, 0, 0, 0},
                        {32, 128, 32, 64, 96, 144, 2, 0, 0, 0, 0}};
                break;
            case 25:
                enemies = new int[][]{{176, 272, 128, 208, 192, 272, 1, 0, 0, 0, 0},
                        {336, 224, 320, 400, 192, 288, 1, 0, 0, 0, 0}, {368, 288, 320, 400, 192, 288, 2, 0, 0, 0, 0},
                        {496, 288, 496, 608, 224, 304, 2, 0, 0, 0, 0}, {576, 288, 496, 608, 224, 304, 1, 0, 0, 0, 0}};
                break;
            case 26:
                enemies = new int[][]{{208, 368, 208, 240, 336, 368, 2, 0, 0, 0, 1},
                        {64, 256, 64, 96, 192, 256, 1, 0, 0, 0, 1}};
                // Shares flag [27][1] with stage 28, which sets it; enemy 1 then starts 32 pixels
                // higher.
                if (GameCore.eventFlags[27][1] == 1) {
                    enemies[1][1] = 224;
                }
                break;
            case 27:
                enemies = new int[][]{{128, 560, 128, 160, 528, 592, 1, 0, 0, 0, 1},
                        {416, 720, 416, 448, 688, 752, 1, 0, 0, 0, 0}, {544, 784, 544, 576, 720, 784, 2, 0, 0, 0, 0}};
                break;
            case 28:
                enemies = new int[][]{{640, 176, 608, 672, 144, 208, 1, 0, 0, 0, 1},
                        {560, 208, 560, 592, 144, 208, 2, 0, 0, 0, 0}, {352, 400, 352, 384, 368, 432, 1, 0, 0, 0, 1},
                        {272, 432, 272, 304, 368, 432, 2, 0, 0, 0, 0}, {88, 352, 80, 128, 320, 352, 1, 0, 0, 0, 0},
                        {80, 400, 80, 144, 368, 400, 1, 0, 0, 0, 1}, {80, 448, 80, 144, 416, 448, 1, 0, 0, 0, 0},
                        {656, 480, 656, 720, 448, 480, 2, 0, 0, 0, 0}, {80, 480, 80, 112, 448, 496, 2, 0, 0, 0, 0}};
                break;
            case 32:
                enemies = new int[][]{{48, 528, 16, 144, 496, 704, 2, 0, 0, 0, 0},
                        {288, 288, 256, 320, 256, 288, 3, 0, 0, 0, 0}};
                break;
            case 33:
                enemies = new int[][]{{528, 224, 528, 560, 160, 240, 1, 0, 0, 0, 1}};
                break;
            default:
                break;
        }
    }

    /**
     * Moves enemies in state 3 (left), 4 (right), 5 (up) or 6 (down) by 2 pixels per tick; after 8
     * ticks, 16 pixels, state 7 ends the push. moveEnemy may set state 7 earlier when blocked,
     * which also zeroes the counter.
     */
    public void updateEnemies() {
        if (enemies == null) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            switch (enemies[i][8]) {
                case 3:
                    moveEnemy(i, -2, 0);
                    if (++enemies[i][9] >= 8) {
                        setEnemyState(i, (byte) 7);
                    }
                    break;
                case 4:
                    moveEnemy(i, 2, 0);
                    if (++enemies[i][9] >= 8) {
                        setEnemyState(i, (byte) 7);
                    }
                    break;
                case 5:
                    moveEnemy(i, 0, -2);
                    if (++enemies[i][9] >= 8) {
                        setEnemyState(i, (byte) 7);
                    }
                    break;
                case 6:
                    moveEnemy(i, 0, 2);
                    if (++enemies[i][9] >= 8) {
                        setEnemyState(i, (byte) 7);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves enemy i one step along one axis, or snaps it flush against what blocks it and sets
     * state 7. The enemy is a box two tiles square, x its left edge and y its bottom edge. On the
     * leading edge three probe points are tested against tiles and objects and two against other
     * enemies, then the range in indexes 2 to 5. The final test is the conjunction of the
     * negations of every snap test, so one call never both snaps and moves.
     */
    public void moveEnemy(int i, int dx, int dy) {
        if (enemies != null) {
            int x = enemies[i][0];
            int y = enemies[i][1];
            if (dx < 0) {
                if (!isPassable(x + dx, y - 1) || !isPassable(x + dx, (y - (tileWidth * 2)) + 1) || !isPassable(x + dx, (y - tileWidth) + 1)) {
                    // Snaps the left edge to the right side of the blocking tile column. Example
                    // with 16-pixel tiles: x 112 and dx -2 probe x 110 in column 6 (96 to 111); if
                    // that is solid, x becomes 96 + 16 = 112, so the enemy stays put.
                    enemies[i][0] = ((x + dx) / tileWidth) * tileWidth + tileWidth;
                    setEnemyState(i, (byte) 7);
                }
                // A neighbouring enemy on the left puts this one two tiles to its right, flush
                // against it.
                if (findOtherEnemy(i, x + dx, y - 1) != -1) {
                    int other = findOtherEnemy(i, x + dx, y - 1);
                    enemies[i][0] = enemies[other][0] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, x + dx, (y - (tileWidth * 2)) + 1) != -1) {
                    int other = findOtherEnemy(i, x + dx, (y - (tileWidth * 2)) + 1);
                    enemies[i][0] = enemies[other][0] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + dx, y - 1) != -1) {
                    int obj = findObjectAt(x + dx, y - 1);
                    // hitWidth still holds the box of the object just found, so the enemy ends
                    // flush with that object's right side.
                    enemies[i][0] = objects[obj][0] + this.hitWidth;
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + dx, (y - (tileWidth * 2)) + 1) != -1) {
                    int obj = findObjectAt(x + dx, (y - (tileWidth * 2)) + 1);
                    enemies[i][0] = objects[obj][0] + this.hitWidth;
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + dx, (y - tileWidth) + 1) != -1) {
                    int obj = findObjectAt(x + dx, (y - tileWidth) + 1);
                    enemies[i][0] = objects[obj][0] + this.hitWidth;
                    setEnemyState(i, (byte) 7);
                }
                // The range is tested against the old x plus dx; clamping puts x on the range
                // minimum.
                if (x + dx < enemies[i][2]) {
                    enemies[i][0] = enemies[i][2];
                    setEnemyState(i, (byte) 7);
                }
                if (isPassable(x + dx, y - 1) && isPassable(x + dx, (y - (tileWidth * 2)) + 1) && isPassable(x + dx, (y - tileWidth) + 1) && findOtherEnemy(i, x + dx, y - 1) == -1 && findOtherEnemy(i, x + dx, (y - (tileWidth * 2)) + 1) == -1 && findObjectAt(x + dx, y - 1) == -1 && findObjectAt(x + dx, (y - (tileWidth * 2)) + 1) == -1 && findObjectAt(x + dx, (y - tileWidth) + 1) == -1 && x + dx >= enemies[i][2]) {
                    enemies[i][0] = enemies[i][0] + dx;
                }
            }
            if (dx > 0) {
                if (!isPassable((x + (tileWidth * 2)) + dx, y - 1) || !isPassable((x + (tileWidth * 2)) + dx, (y - (tileWidth * 2)) + 1) || !isPassable((x + (tileWidth * 2)) + dx, (y - tileWidth) + 1)) {
                    // Probes at the right edge, x + two tiles + dx. Example: x 112 and dx 2 probe
                    // 146 in column 9; if solid, x becomes 144 - 32 = 112.
                    enemies[i][0] = (((x + (tileWidth * 2)) + dx) / tileWidth) * tileWidth - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, x + (tileWidth * 2) + dx, y - 1) != -1) {
                    int other = findOtherEnemy(i, x + (tileWidth * 2) + dx, y - 1);
                    enemies[i][0] = enemies[other][0] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1) != -1) {
                    int other = findOtherEnemy(i, x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1);
                    enemies[i][0] = enemies[other][0] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + (tileWidth * 2) + dx, y - 1) != -1) {
                    int obj = findObjectAt(x + (tileWidth * 2) + dx, y - 1);
                    // Only the object's left edge matters when pushing right, so hitWidth is not
                    // needed here.
                    enemies[i][0] = objects[obj][0] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1) != -1) {
                    int obj = findObjectAt(x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1);
                    enemies[i][0] = objects[obj][0] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + (tileWidth * 2) + dx, (y - tileWidth) + 1) != -1) {
                    int obj = findObjectAt(x + (tileWidth * 2) + dx, (y - tileWidth) + 1);
                    enemies[i][0] = objects[obj][0] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                // The right edge may reach the range maximum; past it, x is set so the right edge
                // equals the maximum.
                if (x + (tileWidth * 2) + dx > enemies[i][3]) {
                    enemies[i][0] = enemies[i][3] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (isPassable((x + (tileWidth * 2)) + dx, y - 1) && isPassable((x + (tileWidth * 2)) + dx, (y - (tileWidth * 2)) + 1) && isPassable((x + (tileWidth * 2)) + dx, (y - tileWidth) + 1) && findOtherEnemy(i, x + (tileWidth * 2) + dx, y - 1) == -1 && findOtherEnemy(i, x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1) == -1 && findObjectAt(x + (tileWidth * 2) + dx, y - 1) == -1 && findObjectAt(x + (tileWidth * 2) + dx, (y - (tileWidth * 2)) + 1) == -1 && findObjectAt(x + (tileWidth * 2) + dx, (y - tileWidth) + 1) == -1 && x + (tileWidth * 2) + dx <= enemies[i][3]) {
                    enemies[i][0] = enemies[i][0] + dx;
                }
            }
            // Moving up probes the top edge, y - two tiles + dy, at the left, right and middle
            // columns of the box.
            if (dy < 0) {
                if (!isPassable(x + 1, (y - (tileWidth * 2)) + dy) || !isPassable((x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) || !isPassable((x + tileWidth) - 1, (y - (tileWidth * 2)) + dy)) {
                    // Example: y 176 and dy -2 probe 142 in row 8 (128 to 143); if solid, y
                    // becomes 128 + 48 = 176, keeping the top edge on the row below the blocker.
                    enemies[i][1] = (((y - (tileWidth * 2)) + dy) / tileWidth) * tileWidth + (tileWidth * 3);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, x + 1, (y - (tileWidth * 2)) + dy) != -1) {
                    int other = findOtherEnemy(i, x + 1, (y - (tileWidth * 2)) + dy);
                    enemies[i][1] = enemies[other][1] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, (x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) != -1) {
                    int other = findOtherEnemy(i, (x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy);
                    enemies[i][1] = enemies[other][1] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + 1, (y - (tileWidth * 2)) + dy) != -1) {
                    int obj = findObjectAt(x + 1, (y - (tileWidth * 2)) + dy);
                    // Object y is the object's bottom edge, so adding two tiles puts the enemy's
                    // top edge on it.
                    enemies[i][1] = objects[obj][1] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt((x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) != -1) {
                    int obj = findObjectAt((x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy);
                    enemies[i][1] = objects[obj][1] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt((x + tileWidth) - 1, (y - (tileWidth * 2)) + dy) != -1) {
                    int obj = findObjectAt((x + tileWidth) - 1, (y - (tileWidth * 2)) + dy);
                    enemies[i][1] = objects[obj][1] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                // The range minimum bounds the top edge; clamping puts the top edge on it.
                if (y - (tileWidth * 2) + dy < enemies[i][4]) {
                    enemies[i][1] = enemies[i][4] + (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (isPassable(x + 1, (y - (tileWidth * 2)) + dy) && isPassable((x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) && isPassable((x + tileWidth) - 1, (y - (tileWidth * 2)) + dy) && findOtherEnemy(i, x + 1, (y - (tileWidth * 2)) + dy) == -1 && findOtherEnemy(i, (x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) == -1 && findObjectAt(x + 1, (y - (tileWidth * 2)) + dy) == -1 && findObjectAt((x + (tileWidth * 2)) - 1, (y - (tileWidth * 2)) + dy) == -1 && findObjectAt((x + tileWidth) - 1, (y - (tileWidth * 2)) + dy) == -1 && y - (tileWidth * 2) + dy >= enemies[i][4]) {
                    enemies[i][1] = enemies[i][1] + dy;
                }
            }
            // Moving down probes the bottom edge, y + dy, at the same three columns.
            if (dy > 0) {
                if (!isPassable(x + 1, y + dy) || !isPassable((x + (tileWidth * 2)) - 1, y + dy) || !isPassable((x + tileWidth) - 1, y + dy)) {
                    // Example: y 176 and dy 2 probe 178 in row 11 (176 to 191); if solid, y
                    // becomes 176.
                    enemies[i][1] = ((y + dy) / tileWidth) * tileWidth;
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, x + 1, y + dy) != -1) {
                    int other = findOtherEnemy(i, x + 1, y + dy);
                    enemies[i][1] = enemies[other][1] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findOtherEnemy(i, (x + (tileWidth * 2)) - 1, y + dy) != -1) {
                    int other = findOtherEnemy(i, (x + (tileWidth * 2)) - 1, y + dy);
                    enemies[i][1] = enemies[other][1] - (tileWidth * 2);
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt(x + 1, y + dy) != -1) {
                    int obj = findObjectAt(x + 1, y + dy);
                    // hitHeight is the height of the object just found, so the enemy's bottom
                    // lands on that object's top edge.
                    enemies[i][1] = objects[obj][1] - this.hitHeight;
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt((x + (tileWidth * 2)) - 1, y + dy) != -1) {
                    int obj = findObjectAt((x + (tileWidth * 2)) - 1, y + dy);
                    enemies[i][1] = objects[obj][1] - this.hitHeight;
                    setEnemyState(i, (byte) 7);
                }
                if (findObjectAt((x + tileWidth) - 1, y + dy) != -1) {
                    int obj = findObjectAt((x + tileWidth) - 1, y + dy);
                    enemies[i][1] = objects[obj][1] - this.hitHeight;
                    setEnemyState(i, (byte) 7);
                }
                // The range maximum bounds the bottom edge directly.
                if (y + dy > enemies[i][5]) {
                    enemies[i][1] = enemies[i][5];
                    setEnemyState(i, (byte) 7);
                }
                if (isPassable(x + 1, y + dy) && isPassable((x + (tileWidth * 2)) - 1, y + dy) && isPassable((x + tileWidth) - 1, y + dy) && findOtherEnemy(i, x + 1, y + dy) == -1 && findOtherEnemy(i, (x + (tileWidth * 2)) - 1, y + dy) == -1 && findObjectAt(x + 1, y + dy) == -1 && findObjectAt((x + (tileWidth * 2)) - 1, y + dy) == -1 && findObjectAt((x + tileWidth) - 1, y + dy) == -1 && y + dy <= enemies[i][5]) {
                    enemies[i][1] = enemies[i][1] + dy;
                }
            }
        }
    }

    /**
     * Queues two nested rectangles one pixel apart along the view border in the colour for the
     * current step, then advances the step. After nine calls, one per colour, flashing turns off
     * and the index returns to 0, ready for the next flash.
     */
    public void drawFlashEffect() {
        int[] colors = {16711680, 12648448, 9306114, 12648448, 16711680, 12648448, 9306114, 12648448, 16711680};
        SpriteRenderer.addFilledShapeItem((byte) 1, cameraX, cameraY, screenWidth - 1, screenHeight - 1, false, 20, colors[this.flashIndex], 9000);
        SpriteRenderer.addFilledShapeItem((byte) 1, cameraX + 1, cameraY + 1, screenWidth - 3, screenHeight - 3, false, 20, colors[this.flashIndex], 9000);
        this.flashIndex = (byte) (this.flashIndex + 1);
        if (this.flashIndex >= colors.length) {
            this.flashing = false;
            this.flashIndex = 0;
        }
    }

    public void drawEnemies() {
        if (enemies == null) {
            return;
        }
        byte[][] frames = {{0, 0, 32, 48}, {32, 0, 32, 48}, {64, 0, 24, 24}, {64, 24, 24, 24}};
        // Enemy movement runs from here, so it advances once per drawEnemies call.
        updateEnemies();
        for (int i = 0; i < enemies.length; i++) {
            // Index 10 set to 1 selects the second body frame.
            if (enemies[i][10] != 1) {
                SpriteRenderer.addImageBytesItem(15, enemies[i][0], enemies[i][1], frames[0], 36, (byte) 0, enemies[i][1] + 30);
            } else {
                SpriteRenderer.addImageBytesItem(15, enemies[i][0], enemies[i][1], frames[1], 36, (byte) 0, enemies[i][1] + 30);
            }
            // Styles 2 and 3 add a 24 by 24 overlay 4 pixels right of and 20 above the body; every
            // part of the enemy uses the draw order y + 30.
            if (enemies[i][6] == 2) {
                SpriteRenderer.addImageBytesItem(15, enemies[i][0] + 4, enemies[i][1] - 20, frames[2], 36, (byte) 0, enemies[i][1] + 30);
            }
            if (enemies[i][6] == 3) {
                SpriteRenderer.addImageBytesItem(15, enemies[i][0] + 4, enemies[i][1] - 20, frames[3], 36, (byte) 0, enemies[i][1] + 30);
            }
        }
    }

    /**
     * Clears the active flag of every slot; positions and kinds stay as they were.
     */
    public void hideAllActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i][11] = 0;
        }
    }

    /**
     * Re-enables actor slots for game.mapId from the event flags; every slot is hidden first, so a
     * slot not re-enabled here stays inactive on this map.
     */
    public void spawnStageObjects() {
        hideAllActors();
        game.talkTarget = 0;
        // Slots are filled in order, so a later matching branch for the same slot overrides an
        // earlier one. Example on map 14: with flags [5][1] and [9][1] both 1, slot 5 ends at
        // (416, 160) with 86 in index 8.
        switch (game.mapId) {
            case 11:
                if (GameCore.eventFlags[0][1] == 1) {
                    setActorSlot(1, 176, 96, 6, 0, 1, -1);
                }
                if (GameCore.eventFlags[0][1] == 0) {
                    setActorSlot(0, 224, 224, 11, 0, 1, 1);
                    setActorSlot(1, 176, 96, 6, 0, 1, -1);
                    setActorSlot(2, 112, 272, 15, 0, 1, 3);
                    setActorSlot(3, 80, 240, 17, 0, 1, 4);
                }
                if (GameCore.eventFlags[18][0] == 1 && GameCore.eventFlags[18][1] != 1) {
                    setActorSlot(1, 176, 96, 127, 1, 1, 19);
                }
                if (GameCore.eventFlags[18][1] == 1) {
                    setActorSlot(1, 176, 96, 127, 0, 1, -1);
                }
                break;
            case 12:
                if (GameCore.eventFlags[10][0] == 1 && GameCore.eventFlags[10][1] != 1) {
                    setActorSlot(8, -100, -100, 0, 0, 1, -1);
                }
                break;
            case 13:
                setActorSlot(4, 176, 208, 19, 0, 1, -1);
                setActorSlot(7, 96, 184, 100, 1, 1, 15);
                break;
            case 14:
                // Slot 0 goes to (128, 128) only while flag [2][0] is 1 and [2][1] is not; every
                // other combination gives (144, 112).
                if (GameCore.eventFlags[2][0] == 1) {
                    if (GameCore.eventFlags[2][1] != 1) {
                        setActorSlot(0, 128, 128, 28, 0, 1, -1);
                    } else {
                        setActorSlot(0, 144, 112, 27, 0, 1, -1);
                    }
                } else {
                    setActorSlot(0, 144, 112, 27, 0, 1, -1);
                }
                if (GameCore.eventFlags[2][0] == 0) {
                    setActorSlot(5, 416, 160, 35, 1, 1, 6);
                }
                if (GameCore.eventFlags[2][0] == 1 && GameCore.eventFlags[2][1] != 1) {
                    setActorSlot(5, 416, 160, 35, 0, 1, -1);
                }
                if (GameCore.eventFlags[5][0] == 1 && GameCore.eventFlags[5][1] != 1) {
                    setActorSlot(5, 416, 160, 61, 1, 1, 9);
                }
                if (GameCore.eventFlags[5][1] == 1 && GameCore.eventFlags[6][0] != 1) {
                    setActorSlot(5, 384, 160, 61, 0, 1, -1);
                }
                if (GameCore.eventFlags[9][0] == 1 && GameCore.eventFlags[9][1] != 1) {
                    setActorSlot(5, 96, 352, 86, 1, 1, 14);
                }
                if (GameCore.eventFlags[9][1] == 1) {
                    setActorSlot(5, 416, 160, 86, 0, 1, -1);
                }
                break;
            case 18:
                if (GameCore.eventFlags[2][0] == 1 && GameCore.eventFlags[2][1] != 1) {
                    setActorSlot(6, 304, 272, 44, 1, 1, 7);
                }
                break;
            case 21:
                if (GameCore.eventFlags[18][1] != 1) {
                    setActorSlot(1, 176, 144, 106, 1, 1, 16);
                }
                if (GameCore.eventFlags[18][1] == 1) {
                    setActorSlot(1, 176, 144, 106, 0, 1, -1);
                }
                break;
            case 23:
                if (GameCore.eventFlags[19][1] != 1) {
                    setActorSlot(6, 256, 144, 139, 1, 1, 20);
                }
                break;
            case 26:
                setActorSlot(4, 208, 256, 140, 0, 1, -1);
                setActorSlot(7, 352, 384, 100, 1, 1, 15);
                if (GameCore.eventFlags[29][1] != 1) {
                    setActorSlot(6, 304, 336, 183, 1, 1, 25);
                }
                break;
            case 32:
                setActorSlot(7, 544, 304, 296, 1, 1, 15);
                break;
            case 34:
                if (GameCore.eventFlags[37][1] != 1) {
                    setActorSlot(8, 284, 96, 0, 0, 1, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues each active actor: a bobbing marker when index 9 is 1, then body sprites by kind.
     * Kind 26 advances its own counter here, so its four-step animation runs at the draw rate,
     * while kinds 21, 22 and 27 draw the frames updateAnimations set.
     */
    public void drawActors() {
        if (actors == null) {
            return;
        }
        byte[][] bossRects = {{0, 0, 26, 35}, {27, 0, 27, 34}, {2, 36, 26, 35}, {29, 35, 26, 33}, {0, 0, 0, 0}};
        byte[][] saveRects = {{40, 0, 16, 16}, {0, 0, 19, 15}, {20, 0, 19, 15}};
        byte[][] npc7Rects = {{0, 0, 22, 39}, {22, 0, 24, 39}, {46, 0, 23, 39}};
        byte[][] taskMsgRects = {{0, 0, 11, 13}, {12, 0, 14, 16}, {27, 0, 17, 20}};
        byte[][] npc3Rects = {{0, 0, 21, 31}, {0, 31, 22, 31}, {21, 0, 15, 31}, {36, 0, 18, 32}, {22, 32, 17, 31}};
        for (int i = 0; i < actors.length; i++) {
            if (actors[i][11] == 1) {
                byte[] bob = {0, 1, 2, 1};
                // The marker is centred on x + 8 and sits about 45 pixels above y, cycling through
                // rects 0, 1, 2, 1. Example at phase 1, a 14 by 16 rect: x + 8 - 7 = x + 1 and y -
                // 45 + 8 = y - 37.
                if (actors[i][9] == 1) {
                    SpriteRenderer.addImageBytesItem(87, actors[i][0] + 8 - taskMsgRects[bob[actors[i][12]]][2] / 2, actors[i][1] - 45 + taskMsgRects[bob[actors[i][12]]][3] / 2,
                            taskMsgRects[bob[actors[i][12]]], 36, (byte) 0, actors[i][1] + 30);
                }
                switch (actors[i][2]) {
                    case 9:
                        SpriteRenderer.addImageItem(61, actors[i][0] - 5, actors[i][1], 36, (byte) 0, actors[i][1] + 29);
                        break;
                    case 11:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, 29);
                        SpriteRenderer.addImageItem(63, actors[i][0] - 1, actors[i][1] - 2, 36, (byte) 0, actors[i][1] + 29);
                        break;
                    case 12:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, 29);
                        SpriteRenderer.addImageItem(64, actors[i][0] - 1, actors[i][1] - 2, 36, (byte) 0, actors[i][1] + 29);
                        break;
                    case 13:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, actors[i][1] + 29);
                        SpriteRenderer.addImageItem(60, actors[i][0] - 2, actors[i][1] - 2, 36, (byte) 0, actors[i][1] + 29);
                        break;
                    case 21:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, actors[i][1] + 29);
                        // States 3 and 4 add the walk offsets from updateAnimations and differ
                        // only in the flag argument, 1 for state 3, which walks left, and 0 for
                        // state 4.
                        switch (actors[i][3]) {
                            case 3:
                                SpriteRenderer.addImageBytesItem(62, actors[i][0] + this.stepX, actors[i][1] - this.stepY, npc3Rects[actors[i][5]], 36, (byte) 1, actors[i][1] + 29);
                                continue;
                            case 4:
                                SpriteRenderer.addImageBytesItem(62, actors[i][0] + this.stepX, actors[i][1] - this.stepY, npc3Rects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                                continue;
                            case 5:
                                SpriteRenderer.addImageBytesItem(62, actors[i][0] - 1, actors[i][1] - 2, npc3Rects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                                continue;
                            case 7:
                            case 8:
                                SpriteRenderer.addImageBytesItem(62, actors[i][0] - 2, actors[i][1] - 2, npc3Rects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                                continue;
                            default:
                                continue;
                        }
                    case 22:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, actors[i][1] + 29);
                        switch (actors[i][3]) {
                            case 2:
                                SpriteRenderer.addImageBytesItem(65, actors[i][0] - 3, actors[i][1] - 2, npc7Rects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                                continue;
                            case 7:
                            case 8:
                                SpriteRenderer.addImageBytesItem(65, actors[i][0] - 2, actors[i][1] - 2, npc7Rects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                                continue;
                            default:
                                continue;
                        }
                    case 25:
                        SpriteRenderer.addImageItem(81, actors[i][0] - 3, actors[i][1], 36, (byte) 0, actors[i][1] + 30);
                        break;
                    // The body rect and its y offset follow the counter through frameSel and
                    // yOffsets; the counter then advances and wraps at 4, so frames 1, 1, 2, 2
                    // repeat.
                    case 26: {
                        byte[] frameSel = {1, 1, 2, 2};
                        byte[] yOffsets = {-16, -16, -17, -17};
                        SpriteRenderer.addImageBytesItem(77, actors[i][0], actors[i][1], saveRects[0], 36, (byte) 0, 29);
                        SpriteRenderer.addImageBytesItem(77, actors[i][0] - 2, actors[i][1] + yOffsets[actors[i][4]], saveRects[frameSel[actors[i][4]]], 36, (byte) 0,
                                actors[i][1] + 29);
                        if (++actors[i][4] >= frameSel.length) {
                            actors[i][4] = 0;
                        }
                        break;
                    }
                    case 27:
                        SpriteRenderer.addImageItem(79, actors[i][0], actors[i][1], 36, (byte) 0, actors[i][1] + 29);
                        SpriteRenderer.addImageBytesItem(30, actors[i][0] - 3, actors[i][1], bossRects[actors[i][5]], 36, (byte) 0, actors[i][1] + 29);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Directions 0, 1 and 2 pick frames 0 to 2; direction 3 reuses frame 2 with flag 1. Any other
     * value draws frame 0.
     */
    public void drawExitArrow(int x, int y, int dir) {
        byte[][] rects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
        int frameIdx = 0;
        int flipFlag = 0;
        switch (dir) {
            case 0:
                frameIdx = 0;
                flipFlag = 0;
                break;
            case 1:
                frameIdx = 1;
                flipFlag = 0;
                break;
            case 2:
                frameIdx = 2;
                flipFlag = 0;
                break;
            case 3:
                frameIdx = 2;
                flipFlag = 1;
                break;
            default:
                break;
        }
        SpriteRenderer.addImageBytesItem(2, x, y, rects[frameIdx], 36, (byte) flipFlag, 26);
    }

    /**
     * Arrow positions are world pixels fixed per map number; drawFrame passes game.mapId, and maps
     * without a case draw no arrows.
     */
    public void drawExitArrows(byte stage) {
        switch (stage) {
            case 11:
                drawExitArrow(152, 320, 1);
                break;
            case 12:
                drawExitArrow(152, 48, 0);
                drawExitArrow(152, 368, 1);
                break;
            case 13:
                drawExitArrow(168, 64, 0);
                drawExitArrow(0, 212, 2);
                drawExitArrow(352, 212, 3);
                break;
            case 14:
                drawExitArrow(0, 420, 2);
                drawExitArrow(152, 32, 0);
                drawExitArrow(464, 132, 3);
                break;
            case 15:
                drawExitArrow(184, 400, 1);
                drawExitArrow(72, 208, 0);
                drawExitArrow(136, 208, 0);
                break;
            case 18:
                drawExitArrow(416, 356, 3);
                break;
            case 19:
                drawExitArrow(0, 212, 2);
                break;
            case 21:
                drawExitArrow(160, 336, 1);
                break;
            case 22:
                drawExitArrow(216, 80, 0);
                drawExitArrow(0, 368, 2);
                break;
            case 23:
                drawExitArrow(464, 96, 3);
                drawExitArrow(464, 520, 3);
                break;
            case 24:
                drawExitArrow(0, 112, 2);
                drawExitArrow(272, 80, 0);
                drawExitArrow(336, 480, 1);
                break;
            case 25:
                drawExitArrow(56, 80, 0);
                drawExitArrow(568, 80, 0);
                break;
            case 26:
                drawExitArrow(216, 480, 1);
                drawExitArrow(0, 216, 2);
                drawExitArrow(432, 144, 3);
                drawExitArrow(216, 80, 0);
                break;
            case 27:
                drawExitArrow(0, 544, 2);
                break;
            case 28:
                drawExitArrow(752, 376, 3);
                break;
            case 29:
                drawExitArrow(192, 400, 1);
                break;
            case 31:
                drawExitArrow(88, 144, 1);
                break;
            case 32:
                drawExitArrow(552, 576, 0);
                drawExitArrow(56, 144, 0);
                drawExitArrow(168, 144, 0);
                break;
            case 33:
                drawExitArrow(536, 832, 1);
                break;
            case 34:
                drawExitArrow(40, 384, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Queues every object by kind at the pixel position from loadStage, choosing rects by frame or
     * counter. Kinds 28, 29 in state 2 and 38 also advance their counters and states here, and
     * kind 38 in state 7 moves its own position, so these change only while drawObjects runs.
     */
    public void drawObjects() {
        if (objects == null) {
            return;
        }
        byte[][] cboxRects = {{0, 0, 32, 28}, {32, 9, 32, 19}};
        byte[][] handRects = {{0, 13, 16, 16}, {16, 0, 17, 29}, {33, 0, 18, 29}};
        byte[][] fallStoneRects = {{0, 0, 23, 24}, {0, 25, 27, 26}, {27, 0, 32, 30}, {49, 30, 16, 9}, {27, 31, 22, 15},
                {0, 0, 0, 0}};
        byte[][] conveyDoorRects = {{0, 0, 18, 18}, {0, 19, 18, 56}, {18, 0, 39, 55}, {58, 0, 37, 57}, {18, 55, 37, 60},
                {57, 57, 39, 57}};
        byte[][] jarRects = {{0, 0, 14, 17}, {14, 0, 20, 17}, {34, 0, 22, 16}, {56, 0, 16, 17}, {0, 0, 0, 0}};
        byte[][] thornRects = {{0, 0, 13, 15}, {14, 0, 13, 15}, {0, 16, 13, 17}, {14, 16, 13, 20}};
        byte[][] waterRects = {{0, 1, 3, 6}, {3, 0, 12, 4}, {4, 5, 8, 2}, {0, 0, 0, 0}};
        byte[][] buttonRects = {{0, 0, 32, 32}, {0, 32, 32, 32}, {32, 0, 32, 32}, {32, 32, 32, 32}, {64, 0, 32, 32},
                {64, 32, 32, 32}};
        byte[][] jumpPointRects = {{0, 16, 18, 18}, {0, 0, 16, 16}, {17, 1, 14, 14}, {19, 18, 12, 12}};
        byte[][] switchRects = {{0, 0, 16, 19}, {16, 0, 15, 15}, {31, 0, 15, 15}};
        byte[][] bar1Rects = {{0, 0, 16, 32}, {3, 32, 12, 30}, {28, 0, 12, 39}, {16, 0, 12, 56}};
        byte[][] bar2Rects = {{0, 0, 32, 16}, {32, 27, 26, 15}, {32, 0, 26, 27}, {0, 16, 26, 39}};
        byte[][] dustRects = {{91, 0, 73, 18}, {92, 28, 86, 27}, {94, 58, 89, 41}, {1, 0, 89, 49}, {0, 51, 92, 53}};
        byte[][] hpMaxRects = {{0, 0, 17, 17}, {17, 0, 3, 3}, {20, 0, 5, 5}, {17, 6, 9, 9}, {0, 0, 0, 0}};
        byte[][] treeRects = {{0, 0, 38, 45}, {38, 0, 49, 47}, {0, 47, 57, 46}, {57, 47, 50, 41}, {0, 0, 0, 0}};
        byte[][] wideDoorRects = {{32, 0, 32, 30}, {42, 0, 22, 30}, {51, 0, 13, 30}};
        byte[][] feDoorRects = {{0, 0, 32, 30}, {10, 0, 22, 30}, {19, 0, 13, 30}, {0, 0, 0, 0}};
        byte[][] bombPotRects = {{23, 0, 22, 26}, {0, 0, 22, 26}, {46, 2, 11, 11}, {45, 14, 13, 12}};
        for (int i = 0; i < objects.length; i++) {
            switch (objects[i][2]) {
                case 0: {
                    // Kind 0 steps through frames 1, 2, 3, 0 while its drawn position shifts
                    // diagonally by the bounce table, using the counter from updateObjects.
                    byte[] frameOrder = {1, 2, 3, 0};
                    byte[] bounce = {0, 1, 1, -1};
                    SpriteRenderer.addImageBytesItem(52, objects[i][0] + bounce[objects[i][4]], objects[i][1] - bounce[objects[i][4]], jumpPointRects[frameOrder[objects[i][4]]], 36,
                            (byte) 0, 25);
                    break;
                }
                case 2:
                    switch (objects[i][3]) {
                        case 0: {
                            // An unpressed switch bobs its top piece between 14 and 18 pixels up;
                            // states 1 and 2 draw it pressed at a fixed 12.
                            byte[] bobOffsets = {-14, -15, -16, -17, -18, -17, -16, -15};
                            SpriteRenderer.addImageBytesItem(86, objects[i][0], objects[i][1], switchRects[0], 36, (byte) 0, 25);
                            SpriteRenderer.addImageBytesItem(86, objects[i][0] + 1, objects[i][1] + bobOffsets[objects[i][4]], switchRects[2], 36, (byte) 0,
                                    objects[i][1] + 30);
                            continue;
                        }
                        case 1:
                        case 2:
                            SpriteRenderer.addImageBytesItem(86, objects[i][0], objects[i][1], switchRects[0], 36, (byte) 0, 25);
                            SpriteRenderer.addImageBytesItem(86, objects[i][0] + 1, objects[i][1] - 12, switchRects[1], 36, (byte) 0, objects[i][1] + 30);
                            continue;
                        default:
                            continue;
                    }
                // Bar gates draw their base in every state and an overlay picked by the 0 to 3
                // counter from updateObjects; counter 0 draws only the base.
                case 3:
                    SpriteRenderer.addImageBytesItem(3, objects[i][0], objects[i][1], bar1Rects[0], 36, (byte) 0, 25);
                    if (objects[i][4] != 0) {
                        SpriteRenderer.addImageBytesItem(3, objects[i][0] + 2, objects[i][1] - 4, bar1Rects[objects[i][4]], 36, (byte) 0, objects[i][1] + 30);
                    }
                    break;
                case 4:
                    SpriteRenderer.addImageItem(43, objects[i][0] + 5, objects[i][1], 36, (byte) 0, objects[i][1] + 30 + tileWidth);
                    break;
                case 5:
                    SpriteRenderer.addImageItem(85, objects[i][0] + 1, objects[i][1], 36, (byte) 0, objects[i][1] + 30 + tileWidth);
                    break;
                case 6:
                    SpriteRenderer.addImageBytesItem(4, objects[i][0], objects[i][1], bar2Rects[0], 36, (byte) 0, 25);
                    if (objects[i][4] != 0) {
                        SpriteRenderer.addImageBytesItem(4, objects[i][0] + 3, objects[i][1] - 4, bar2Rects[objects[i][4]], 36, (byte) 0, objects[i][1] + 30);
                    }
                    break;
                case 7:
                    // Index 11 picks the image pair and the state picks within it: state 0 the
                    // first rect, any other state the second.
                    SpriteRenderer.addImageBytesItem(16, objects[i][0], objects[i][1], objects[i][3] == 0 ? buttonRects[objects[i][11] * 2] : buttonRects[objects[i][11] * 2 + 1], 36,
                            (byte) 0, 25);
                    break;
                case 14:
                    switch (objects[i][3]) {
                        case 2: {
                            // Only state 2 draws; each frame lasts two ticks and shifts left as
                            // the dust grows, plus the shake offsets rolled at counter 90.
                            byte[] frameOrder = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                            byte[] xOffsets = {0, 0, -21, -21, -36, -36, -46, -46, -60, -60};
                            SpriteRenderer.addImageBytesItem(27, objects[i][0] + this.offsetX + xOffsets[objects[i][4]], objects[i][1] + this.offsetY, dustRects[frameOrder[objects[i][4]]], 36,
                                    (byte) 0, objects[i][1] + 30 + this.offsetY);
                            continue;
                        }
                        default:
                            continue;
                    }
                case 15:
                    SpriteRenderer.addImageItem(84, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30 + tileWidth);
                    break;
                case 16:
                    SpriteRenderer.addImageItem(17, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 17:
                    SpriteRenderer.addImageItem(88, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 18:
                    SpriteRenderer.addImageItem(17, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 19:
                    SpriteRenderer.addImageItem(7, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 20:
                    SpriteRenderer.addImageItem(6, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 21: {
                    // Frame index 5 comes from updateObjects; each frame picks a rect through
                    // frameOrder and an offset pair, for example frame 3 draws rect 0 at 105
                    // pixels below the object.
                    byte[] frameOrder = {3, 0, 0, 0, 1, 2};
                    byte[][] offsets = {{0, 0, 0, 0, 5, 5}, {0, 0, 40, 105, 112, 112}};
                    SpriteRenderer.addImageBytesItem(93, objects[i][0] - offsets[0][objects[i][5]], objects[i][1] + offsets[1][objects[i][5]], waterRects[frameOrder[objects[i][5]]],
                            20, (byte) 0, 25);
                    break;
                }
                case 22:
                    SpriteRenderer.addImageBytesItem(89, objects[i][0], objects[i][1], thornRects[objects[i][5]], 36, (byte) 0, 25);
                    break;
                case 23:
                    // State 0 draws the body plus a lid piece whose offsets follow the counter;
                    // state 7 draws nothing and other states draw the body only.
                    if (objects[i][3] == 0) {
                        byte[] xOffsets = {0, -6, -6, 0, -6, 0};
                        byte[] yOffsets = {0, 0, -9, -6, -3, 0};
                        byte[] frameOrder = {4, 4, 3, 3, 3, 3};
                        SpriteRenderer.addImageBytesItem(51, objects[i][0] + xOffsets[objects[i][4]], objects[i][1], jarRects[objects[i][5]], 36, (byte) 0, objects[i][1]);
                        SpriteRenderer.addImageBytesItem(51, objects[i][0], objects[i][1] + yOffsets[objects[i][4]], jarRects[frameOrder[objects[i][4]]], 36, (byte) 0,
                                objects[i][1] - 1);
                        break;
                    }
                    if (objects[i][3] != 7) {
                        SpriteRenderer.addImageBytesItem(51, objects[i][0], objects[i][1], jarRects[objects[i][5]], 36, (byte) 0, 25);
                    }
                    break;
                case 24: {
                    byte[] firstFrames = {1, 2, 3, 2, 1, 4, 4, 4};
                    byte[] secondFrames = {4, 4, 4, 1, 2, 3, 2, 1};
                    byte[][] firstOffsets = {{2, 1, -1, 1, 2, 0, 0, 0}, {-12, -11, -9, -11, -12, 0, 0, 0}};
                    byte[][] secondOffsets = {{0, 0, 0, 11, 10, 8, 10, 11}, {0, 0, 0, -4, -3, -1, -3, -4}};
                    // State 1 draws nothing; state 2 adds two moving pieces indexed by the 0 to 7
                    // counter from updateObjects.
                    if (objects[i][3] != 1) {
                        if (objects[i][3] == 2) {
                            SpriteRenderer.addImageBytesItem(48, objects[i][0] + firstOffsets[0][objects[i][4]], objects[i][1] + firstOffsets[1][objects[i][4]],
                                    hpMaxRects[firstFrames[objects[i][4]]], 36, (byte) 0, 26);
                            SpriteRenderer.addImageBytesItem(48, objects[i][0] + secondOffsets[0][objects[i][4]], objects[i][1] + secondOffsets[1][objects[i][4]],
                                    hpMaxRects[secondFrames[objects[i][4]]], 36, (byte) 0, 26);
                        }
                        SpriteRenderer.addImageBytesItem(48, objects[i][0], objects[i][1], hpMaxRects[0], 36, (byte) 0, 25);
                    }
                    break;
                }
                case 25:
                    SpriteRenderer.addImageItem(39, objects[i][0], objects[i][1], 36, (byte) 0, 25);
                    break;
                case 27: {
                    byte[][] offsets = {{0, 0, 11, 10, 9, 10}, {0, 19, 14, 17, 18, 16}};
                    // Only state 0 draws; the counter from updateObjects picks both the rect and
                    // the offset.
                    if (objects[i][3] == 0) {
                        SpriteRenderer.addImageBytesItem(21, objects[i][0] - offsets[0][objects[i][4]], objects[i][1] + offsets[1][objects[i][4]], conveyDoorRects[objects[i][4]], 36,
                                (byte) 0, 30);
                    }
                    break;
                }
                case 28: {
                    // Rows 0 and 1 are x and y offsets for the first piece, rows 2 and 3 for the
                    // second, and rows 4 and 5 the rect indexes stored in indexes 5 and 11; 13
                    // steps in all. The first piece starts 240 pixels above and reaches the
                    // object's position at step 11.
                    short[][] steps = {{-3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -5, -8},
                            {-240, -240, -240, -240, -240, -240, -170, -150, -105, -60, -12, 0, 0},
                            {0, 0, 0, 0, 0, 0, 0, 0, 0, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3},
                            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4}};
                    if (objects[i][3] == 0) {
                        // At step 0 the object jumps to the current player's position and starts a
                        // 5-tick stone shake.
                        if (objects[i][4] == 0) {
                            objects[i][0] = (short) game.players[GameCore.currentPlayer].posX;
                            objects[i][1] = (short) game.players[GameCore.currentPlayer].posY;
                            GameCore.stoneShakeTicks = 5;
                        }
                        objects[i][5] = steps[4][objects[i][4]];
                        objects[i][11] = steps[5][objects[i][4]];
                        SpriteRenderer.addImageBytesItem(33, objects[i][0] + steps[0][objects[i][4]], objects[i][1] + steps[1][objects[i][4]], fallStoneRects[objects[i][5]], 36,
                                (byte) 0, objects[i][1] + 30);
                        SpriteRenderer.addImageBytesItem(33, objects[i][0] + steps[2][objects[i][4]], objects[i][1] + steps[3][objects[i][4]], fallStoneRects[objects[i][11]], 36,
                                (byte) 0, objects[i][1] + 29);
                        // After 13 steps an armed stone goes to state 1 and disarms; an unarmed
                        // one restarts from the player's new position.
                        if (++objects[i][4] >= steps[0].length) {
                            if (objects[i][8] == 1) {
                                objects[i][3] = 1;
                                objects[i][8] = 0;
                            }
                            objects[i][4] = 0;
                        }
                    }
                    break;
                }
                case 29: {
                    byte[][] offsets = {{-11, -15, -20, -17, -17, -17, -17, -17, -17}, {0, 1, 0, -3, 0, -3, 0, -3, 0}};
                    // State 2 plays 9 frames, ending with frames 3 and 4 alternating, then moves
                    // to state 1; other states draw the stored frame from updateObjects 11 pixels
                    // left.
                    if (objects[i][3] == 2) {
                        byte[] frameOrder = {0, 1, 2, 3, 4, 3, 4, 3, 4};
                        objects[i][5] = (short) frameOrder[objects[i][4]];
                        SpriteRenderer.addImageBytesItem(90, objects[i][0] + offsets[0][objects[i][4]], objects[i][1] + offsets[1][objects[i][4]], treeRects[objects[i][5]], 36,
                                (byte) 0, objects[i][1] + 30);
                        if (++objects[i][4] >= frameOrder.length) {
                            objects[i][4] = 0;
                            objects[i][3] = 1;
                        }
                        break;
                    }
                    SpriteRenderer.addImageBytesItem(90, objects[i][0] - 11, objects[i][1], treeRects[objects[i][5]], 36, (byte) 0, objects[i][1] + 30);
                    break;
                }
                // The lever base is drawn in every state; state 1 adds the first handle and any
                // other state the second, 2 pixels left.
                case 30:
                    SpriteRenderer.addImageBytesItem(44, objects[i][0] - 16, objects[i][1], handRects[0], 36, (byte) 0, 25);
                    if (objects[i][3] == 1) {
                        SpriteRenderer.addImageBytesItem(44, objects[i][0], objects[i][1], handRects[1], 36, (byte) 0, objects[i][1] + 15);
                        break;
                    }
                    SpriteRenderer.addImageBytesItem(44, objects[i][0] - 2, objects[i][1], handRects[2], 36, (byte) 0, objects[i][1] + 15);
                    break;
                case 32:
                    SpriteRenderer.addImageItem(8, objects[i][0] + 2, objects[i][1], 36, (byte) 0, objects[i][1] + 30);
                    break;
                case 33:
                    SpriteRenderer.addImageBytesItem(20, objects[i][0], objects[i][1], cboxRects[objects[i][3] == 0 ? 0 : 1], 36, (byte) 0, objects[i][1] + 29);
                    break;
                case 34:
                    if (objects[i][3] == 1) {
                        SpriteRenderer.addImageItem(95, objects[i][0] + 24, objects[i][1], 36, (byte) 0, objects[i][1] + 29);
                        SpriteRenderer.addImageItem(95, objects[i][0], objects[i][1], 36, (byte) 1, objects[i][1] + 29);
                    }
                    break;
                case 35:
                    SpriteRenderer.addImageItem(79, objects[i][0], objects[i][1], 36, (byte) 0, objects[i][1] + 29);
                    // State 1 draws the figure at x - 9 with flag 0, other states at x - 5 with
                    // flag 1.
                    SpriteRenderer.addImageItem(66, objects[i][0] + (objects[i][3] == 1 ? -9 : -5), objects[i][1] - 2, 36,
                            objects[i][3] == 1 ? (byte) 0 : (byte) 1, objects[i][1] + 29);
                    break;
                case 37:
                    // Kind 37 draws four quarters chosen by the 0 to 3 counter from updateObjects;
                    // counter 3 gives the widest rects, 32 pixels each side, and counter 0 draws
                    // nothing.
                    switch (objects[i][4]) {
                        case 1:
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1] - 30, wideDoorRects[2], 36, (byte) 0, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 51, objects[i][1] - 30, wideDoorRects[2], 36, (byte) 1, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1], wideDoorRects[2], 36, (byte) 2, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 51, objects[i][1], wideDoorRects[2], 36, (byte) 3, objects[i][1] + 29);
                            continue;
                        case 2:
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1] - 30, wideDoorRects[1], 36, (byte) 0, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 42, objects[i][1] - 30, wideDoorRects[1], 36, (byte) 1, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1], wideDoorRects[1], 36, (byte) 2, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 42, objects[i][1], wideDoorRects[1], 36, (byte) 3, objects[i][1] + 29);
                            continue;
                        case 3:
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1] - 30, wideDoorRects[0], 36, (byte) 0, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 32, objects[i][1] - 30, wideDoorRects[0], 36, (byte) 1, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1], wideDoorRects[0], 36, (byte) 2, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(36, objects[i][0] + 32, objects[i][1], wideDoorRects[0], 36, (byte) 3, objects[i][1] + 29);
                            continue;
                        default:
                            continue;
                    }
                case 38:
                    switch (objects[i][3]) {
                        case 0: {
                            // State 0 drops the pot over three ticks from 120 and 70 pixels above,
                            // then enters state 2 with the counter at 0.
                            byte[] dropOffsets = {-120, -70, 0};
                            SpriteRenderer.addImageBytesItem(5, objects[i][0], objects[i][1] + dropOffsets[objects[i][4]], bombPotRects[0], 36, (byte) 0, objects[i][1] + 29);
                            if (++objects[i][4] >= dropOffsets.length) {
                                objects[i][4] = 0;
                                objects[i][3] = 2;
                            }
                            continue;
                        }
                        case 2: {
                            // State 2 flickers for 36 ticks, the small top piece alternating by
                            // counter parity, then spawns effect 7 and goes to state 1.
                            byte[] frameOrder = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0,
                                    1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1};
                            SpriteRenderer.addImageBytesItem(5, objects[i][0], objects[i][1], bombPotRects[frameOrder[objects[i][4]]], 36, (byte) 0, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(5, objects[i][0] + 5, objects[i][1] - 21, bombPotRects[objects[i][4] % 2 + 2], 36, (byte) 0,
                                    objects[i][1] + 30);
                            if (++objects[i][4] >= frameOrder.length) {
                                GameCore.spawnEffect(objects[i][0] + 7, objects[i][1] - 7, 7, 0);
                                objects[i][4] = 0;
                                objects[i][3] = 1;
                            }
                            continue;
                        }
                        case 7:
                            // State 7 slides the pot 8 pixels per tick in the direction stored in
                            // index 5 (0 up, 1 down, 2 left, 3 right) for 7 ticks, 56 pixels, then
                            // spawns the same effect, enters state 1 and sets index 5 to 5.
                            // Sliding right also puts game.foes[0] into state 6.
                            switch (objects[i][5]) {
                                case 0:
                                    objects[i][1] -= 8;
                                    break;
                                case 1:
                                    objects[i][1] += 8;
                                    break;
                                case 2:
                                    objects[i][0] -= 8;
                                    break;
                                case 3:
                                    objects[i][0] += 8;
                                    break;
                                default:
                                    break;
                            }
                            SpriteRenderer.addImageBytesItem(5, objects[i][0], objects[i][1], bombPotRects[1], 36, (byte) 0, objects[i][1] + 29);
                            SpriteRenderer.addImageBytesItem(5, objects[i][0] + 5, objects[i][1] - 21, bombPotRects[objects[i][4] % 2 + 2], 36, (byte) 0, objects[i][1] + 30);
                            if (++objects[i][4] >= 7) {
                                GameCore.spawnEffect(objects[i][0] + 7, objects[i][1] - 7, 7, 0);
                                objects[i][4] = 0;
                                objects[i][3] = 1;
                                if (objects[i][5] == 3) {
                                    game.foes[0].setState((byte) 6);
                                }
                                objects[i][5] = 5;
                            }
                            continue;
                        default:
                            continue;
                    }
                case 39:
                    // The door rect is 3 minus the counter, so counter 3, fully closed, draws rect
                    // 0 and counter 0 draws rect 3; the top and bottom halves share it with flags
                    // 0 and 2.
                    SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1] - 30, feDoorRects[3 - objects[i][4]], 36, (byte) 0, objects[i][1] + 29);
                    SpriteRenderer.addImageBytesItem(36, objects[i][0], objects[i][1], feDoorRects[3 - objects[i][4]], 36, (byte) 2, objects[i][1] + 29);
                    break;
                case 40:
                    // On the upper layer kinds 40 to 42 take a higher draw order, 51 or 50 instead
                    // of 25 or 24.
                    SpriteRenderer.addImageItem(34, objects[i][0], objects[i][1], 36, (byte) 0, game.onUpperLayer ? 51 : 25);
                    break;
                case 41:
                    SpriteRenderer.addImageItem(94, objects[i][0] - 16, objects[i][1], 36, (byte) 0, game.onUpperLayer ? 50 : 24);
                    break;
                case 42:
                    SpriteRenderer.addImageItem(35, objects[i][0], objects[i][1], 36, (byte) 0, game.onUpperLayer ? 51 : 25);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sizes the buffer to the screen rounded down to whole 16-pixel tiles plus two tiles each way;
     * a 240 by 320 screen gives 272 by 352. Tile size is set to 16 here, before any map file is
     * read, so the buffer is based on 16.
     */
    void initBackBuffer() {
        this.backBuffer = null;
        this.bufferDirty = true;
        tileWidth = 16;
        tileHeight = 16;
        this.bufferWidth = (screenWidth - (screenWidth % tileWidth)) + (tileWidth * 2);
        this.bufferHeight = (screenHeight - (screenHeight % tileHeight)) + (tileHeight * 2);
        this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
    }

    /**
     * Clips to the w by h target and draws the whole buffer offset so buffer pixel (bufX, bufY)
     * lands at screen (x, y), anchor 20 being top-left; the clip then returns to the full screen.
     */
    void blitBuffer(Graphics g, int bufX, int bufY, int w, int h, int x, int y) {
        g.setClip(x, y, w, h);
        g.drawImage(this.backBuffer, x - bufX, y - bufY, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // the back buffer wraps around in both directions; only newly exposed tile columns/rows are redrawn
    void drawWorld(Graphics g, int camX, int camY) {
        Graphics bufG = this.backBuffer.getGraphics();
        int startTileX = camX / tileWidth;
        // End indexes are inclusive; with 16-pixel tiles and a 240-pixel screen the range is 17
        // columns, exactly the 272-pixel buffer width.
        int endTileX = startTileX + (screenWidth / tileWidth) + 1;
        int startTileY = camY / tileHeight;
        int endTileY = startTileY + (screenHeight / tileHeight) + 1;
        // After a load or reset the whole range is drawn once and remembered as the buffer's
        // contents.
        if (this.bufferDirty) {
            this.bufferDirty = false;
            drawTileRange(bufG, startTileX, startTileY, endTileX, endTileY);
            this.bufferTileX = startTileX;
            this.bufferTileY = startTileY;
            this.bufferEndX = endTileX;
            this.bufferEndY = endTileY;
        }
        // On a horizontal scroll only the columns that entered the view are drawn: to the right
        // from the old end + 1 to the new end, to the left from the new start to the old start -
        // 1. Each goes to the buffer slot at its world x modulo the buffer width, reusing the
        // slots of columns that left the view.
        if (this.bufferTileX != startTileX) {
            int from;
            int to;
            if (this.bufferTileX < startTileX) {
                from = this.bufferEndX + 1;
                to = endTileX;
            } else {
                from = startTileX;
                to = this.bufferTileX - 1;
            }
            drawTileRange(bufG, from, startTileY, to, endTileY);
            this.bufferTileX = startTileX;
            this.bufferEndX = endTileX;
        }
        // The same for rows; it runs after the column update and so uses the new column range.
        if (this.bufferTileY != startTileY) {
            int from2;
            int to2;
            if (this.bufferTileY < startTileY) {
                from2 = this.bufferEndY + 1;
                to2 = endTileY;
            } else {
                from2 = startTileY;
                to2 = this.bufferTileY - 1;
            }
            drawTileRange(bufG, startTileX, from2, endTileX, to2);
            this.bufferTileY = startTileY;
            this.bufferEndY = endTileY;
        }
        // The view's start and end in buffer coordinates. When the end is past the start on both
        // axes one copy is enough; otherwise the view straddles the wrap and is copied in two or
        // four pieces. Example: bufferWidth 272, camX 200, a 240-wide view: srcX 200 and srcEndX
        // 168, so screen x 0 to 71 comes from buffer x 200 and screen x 72 to 239 from buffer x 0.
        int srcX = camX % this.bufferWidth;
        int srcY = camY % this.bufferHeight;
        int srcEndX = (camX + screenWidth) % this.bufferWidth;
        int srcEndY = (camY + screenHeight) % this.bufferHeight;
        if (srcEndX > srcX) {
            if (srcEndY > srcY) {
                blitBuffer(g, srcX, srcY, screenWidth, screenHeight, 0, 0);
                return;
            }
            blitBuffer(g, srcX, srcY, screenWidth, screenHeight - srcEndY, 0, 0);
            blitBuffer(g, srcX, 0, screenWidth, srcEndY, 0, screenHeight - srcEndY);
        } else if (srcEndY > srcY) {
            blitBuffer(g, srcX, srcY, screenWidth - srcEndX, screenHeight, 0, 0);
            blitBuffer(g, 0, srcY, srcEndX, screenHeight, screenWidth - srcEndX, 0);
        } else {
            blitBuffer(g, srcX, srcY, screenWidth - srcEndX, screenHeight - srcEndY, 0, 0);
            blitBuffer(g, srcX, 0, screenWidth - srcEndX, srcEndY, 0, screenHeight - srcEndY);
            blitBuffer(g, 0, srcY, srcEndX, screenHeight - srcEndY, screenWidth - srcEndX, 0);
            blitBuffer(g, 0, 0, srcEndX, srcEndY, screenWidth - srcEndX, screenHeight - srcEndY);
        }
    }

    /**
     * Draws tiles from (startX, startY) to (endX, endY) inclusive into their wrapped buffer cells,
     * stepping the cell by one tile and wrapping at the buffer edge instead of taking a modulo for
     * every tile.
     */
    void drawTileRange(Graphics bufG, int startX, int startY, int endX, int endY) {
        int rowY = (startY * tileHeight) % this.bufferHeight;
        for (int ty = startY; ty <= endY; ty++) {
            int bufX = (startX * tileWidth) % this.bufferWidth;
            for (int tx = startX; tx <= endX; tx++) {
                byte tile = tileAt(tx * tileWidth, ty * tileHeight);
                int tileIdx = getTileIndex(tile);
                int rot = getTileRotation(tile);
                // Each tile is clipped to its own cell so the draw cannot spill into neighbouring
                // cells; an empty or off-map cell is filled with one fixed colour instead.
                if (tile != -1) {
                    bufG.setClip(bufX, rowY, tileWidth, tileHeight);
                    SpriteRenderer.drawImageRegion(bufG, 200 + tileIdx, bufX, rowY, 0, 0, tileWidth, tileHeight, 20, rot);
                    bufG.setClip(cameraX, cameraY, 240, 320);
                } else {
                    bufG.setClip(bufX, rowY, tileWidth, tileHeight);
                    bufG.setColor(9755647);
                    bufG.fillRect(bufX, rowY, tileWidth, tileHeight);
                    bufG.setClip(cameraX, cameraY, 240, 320);
                }
                bufX += tileWidth;
                if (bufX >= this.bufferWidth) {
                    bufX -= this.bufferWidth;
                }
            }
            rowY += tileHeight;
            if (rowY >= this.bufferHeight) {
                rowY -= this.bufferHeight;
            }
        }
    }
}
