import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite/image caching class
 */
public final class SpriteRenderer {
    
    /** Size of one map image bank; map image ids are bank * IMAGE_BANK_SIZE + index */
    public static final int IMAGE_BANK_SIZE = 200;

    /**
     * Image file name array
     */
    public static final String[] imageNames = {
        "addlifeeft",        // 0  Add life effect
        "airshot",           // 1  Air shot
        "arrow",             // 2  Arrow
        "bar1",              // 3  Bar 1
        "bar2",              // 4  Bar 2
        "bombpot",           // 5  Bomb pot
        "bone",              // 6  Bone
        "bonfire",           // 7  Campfire
        "book",              // 8  Book
        "boss1",             // 9  First boss
        "boss1shandow",      // 10 First boss shadow
        "boss1shot",         // 11 First boss shot
        "boss1shotdis",      // 12 boss1shotdis
        "boss2",             // 13 Second boss
        "boss2Shot",         // 14 Second boss shot
        "box",               // 15 Box
        "button",            // 16 Button
        "camel",             // 17 Camel
        "candraghand",       // 18 Drag prompt hand
        "cantalk",           // 19 Talk prompt
        "cbox",              // 20 cbox
        "conveydoor",        // 21 Transfer door
        "cp",                // 22 cp
        "dead",              // 23 Dead
        "diseft",            // 24 diseft
        "disshot",           // 25 disshot
        "dizziness",         // 26 Dizziness
        "dust",              // 27 Dust
        "enemy_0",           // 28 场景怪物0
        "enemy_1",           // 29 场景怪物1
        "enemyboss",         // 30 Enemy boss
        "explodeeft",        // 31 Explosion
        "explodeeft2",       // 32 Explosion 2
        "fallstone",         // 33 Falling stone
        "fb1",               // 34 fb1
        "fb2",               // 35 fb2
        "fedoor",            // 36 fedoor
        "fire",              // 37 Fire
        "fireball",          // 38 Fireball
        "floorbreak",        // 39 Floor break
        "gameover",          // 40 Game over
        "gameoverbg",        // 41 Game over background
        "gatherpower",       // 42 Gather power effect
        "grass",             // 43 Grass
        "hand",              // 44 Hand
        "head",              // 45 Head
        "hiteft",            // 46 Hit effect
        "hititemeft",        // 47 Hit item effect
        "hpmax",             // 48 HP bar
        "hpmaxbottom",       // 49 HP bar bottom
        "hpmaxeft",          // 50 HP bar effect
        "jar",               // 51 Jar
        "jumppoint",         // 52 Jump point
        "light",             // 53 Light
        "medicinal",         // 54 Medicinal herb
        "menuword",          // 55 Menu words
        "midmenubg",         // 56 Menu middle background image
        "mouse",             // 57 Mouse
        "msgbox",            // 58 Message box
        "name",              // 59 Name
        "npc1",              // 60 NPC1
        "npc2",              // 61 NPC2
        "npc3",              // 62 NPC3
        "npc4",              // 63 NPC4
        "npc6",              // 64 NPC6
        "npc7",              // 65 NPC7
        "npc8",              // 66 NPC8
        "number",            // 67 Number
        "numberbutton",      // 68 Number button
        "openimg",           // 69 openimg
        "powereft",          // 70 Power effect
        "prompt",            // 71 Prompt
        "role0",             // 72 Role 0
        "role1",             // 73 Role 1
        "role2",             // 74 Role 2
        "role2hp",           // 75 Role 2 HP
        "rotateshot",        // 76 Rotating shot
        "save",              // 77 save
        "scorpion",          // 78 scorpion
        "shadow",            // 79 shadow
        "show",              // 80 show
        "sign",              // 81 sign
        "skillicon",         // 82 skillicon
        "skillside",         // 83 skillside
        "stick",             // 84 stick
        "stone",             // 85 stone
        "switch",            // 86 switch
        "taskmsg",           // 87 taskmsg
        "tent1",             // 88 tent1
        "thorn",             // 89 thorn
        "tree",              // 90 tree
        "ui",                // 91 ui
        "ui2",               // 92 ui2
        "water",             // 93 water
        "woodboard",         // 94 woodboard
        "wooddoor",          // 95 wooddoor
        "wordarrow",         // 96 wordarrow
        "m",                 // 97 m
    };
    
    // Image IDs (indices into imageNames)
    public static final byte ADD_LIFE_EFFECT    = 0;   // Add life effect
    public static final byte AIR_SHOT            = 1;   // Air shot
    public static final byte ARROW               = 2;   // Arrow
    public static final byte BAR1                = 3;   // Bar 1
    public static final byte BAR2                = 4;   // Bar 2
    public static final byte BOMB_POT            = 5;   // Bomb pot
    public static final byte BONE                = 6;   // Bone
    public static final byte BONFIRE             = 7;   // Campfire
    public static final byte BOOK                = 8;   // Book
    public static final byte BOSS1               = 9;   // First boss
    public static final byte BOSS1_SHADOW        = 10;  // First boss shadow
    public static final byte BOSS1_SHOT          = 11;  // First boss shot
    public static final byte BOSS1_SHOT_DIS      = 12;  // boss1shotdis
    public static final byte BOSS2               = 13;  // Second boss
    public static final byte BOSS2_SHOT          = 14;  // BOSS2 shot
    public static final byte BOX                 = 15;  // box
    public static final byte BUTTON              = 16;  // Button
    public static final byte CAMEL               = 17;  // Camel
    public static final byte CAN_DRAG_HAND       = 18;  // Drag prompt hand
    public static final byte CAN_TALK            = 19;  // Talk prompt
    public static final byte CBOX                = 20;  // cbox
    public static final byte CONVEY_DOOR         = 21;  // Transfer door
    public static final byte CP                  = 22;  // cp
    public static final byte DEAD                = 23;  // dead
    public static final byte DIS_EFFECT          = 24;  // diseft
    public static final byte DIS_SHOT            = 25;  // disshot
    public static final byte DIZZINESS           = 26;  // Dizziness
    public static final byte DUST                = 27;  // dust
    public static final byte ENEMY_0             = 28;  // 场景怪物0
    public static final byte ENEMY_1             = 29;  // 场景怪物1
    public static final byte ENEMY_BOSS          = 30;  // 场景怪物Boss
    public static final byte EXPLODE_EFFECT      = 31;  // Explosion
    public static final byte EXPLODE_EFFECT2     = 32;  // Explosion 2
    public static final byte FALL_STONE          = 33;  // falling stone
    public static final byte FIREBALL1           = 34;  // fb1
    public static final byte FIREBALL2           = 35;  // fb2
    public static final byte FE_DOOR             = 36;  // fedoor
    public static final byte FIRE                = 37;  // fire
    public static final byte FIREBALL            = 38;  // 火球
    public static final byte FLOOR_BREAK         = 39;  // Floor break
    public static final byte GAME_OVER           = 40;  // Game over
    public static final byte GAME_OVER_BG        = 41;  // Game over background
    public static final byte GATHER_POWER        = 42;  // Gather power effect
    public static final byte GRASS               = 43;  // Grass
    public static final byte HAND                = 44;  // Hand
    public static final byte HEAD                = 45;  // Head
    public static final byte HIT_EFFECT          = 46;  // Hit effect
    public static final byte HIT_ITEM_EFFECT     = 47;  // Hit item effect
    public static final byte HP_MAX              = 48;  // HP bar
    public static final byte HP_MAX_BOTTOM       = 49;  // HP bar bottom
    public static final byte HP_MAX_EFFECT       = 50;  // HP bar effect
    public static final byte JAR                 = 51;  // Jar
    public static final byte JUMP_POINT          = 52;  // Jump point
    public static final byte LIGHT               = 53;  // light
    public static final byte MEDICINAL           = 54;  // medicinal herb
    public static final byte MENU_WORD           = 55;  // Menu words
    public static final byte MID_MENU_BG         = 56;  // Menu middle background image
    public static final byte MOUSE               = 57;  // Mouse
    public static final byte MSG_BOX             = 58;  // Message box
    public static final byte NAME                = 59;  // Name
    public static final byte NPC1                = 60;  // NPC1
    public static final byte NPC2                = 61;  // NPC2
    public static final byte NPC3                = 62;  // NPC3
    public static final byte NPC4                = 63;  // NPC4
    public static final byte NPC6                = 64;  // NPC6
    public static final byte NPC7                = 65;  // NPC7
    public static final byte NPC8                = 66;  // NPC8
    public static final byte NUMBER              = 67;  // Number
    public static final byte NUMBER_BUTTON       = 68;  // Number button
    public static final byte OPEN_IMG            = 69;  // openimg
    public static final byte POWER_EFFECT        = 70;  // Power effect
    public static final byte PROMPT              = 71;  // Prompt
    public static final byte ROLE0               = 72;  // Role 0
    public static final byte ROLE1               = 73;  // Role 1
    public static final byte ROLE2               = 74;  // Role 2
    public static final byte ROLE2_HP            = 75;  // Role 2 HP
    public static final byte ROTATE_SHOT         = 76;  // Rotating shot
    public static final byte SAVE                = 77;  // save
    public static final byte SCORPION            = 78;  // scorpion
    public static final byte SHADOW              = 79;  // shadow
    public static final byte SHOW                = 80;  // show
    public static final byte SIGN                = 81;  // sign
    public static final byte SKILL_ICON          = 82;  // skillicon
    public static final byte SKILL_SIDE          = 83;  // skillside
    public static final byte STICK               = 84;  // stick
    public static final byte STONE               = 85;  // stone
    public static final byte SWITCH              = 86;  // switch
    public static final byte TASK_MSG            = 87;  // taskmsg
    public static final byte TENT1               = 88;  // tent1
    public static final byte THORN               = 89;  // thorn
    public static final byte TREE                = 90;  // tree
    public static final byte UI                  = 91;  // ui
    public static final byte UI2                 = 92;  // ui2
    public static final byte WATER               = 93;  // Water
    public static final byte WOOD_BOARD          = 94;  // woodboard
    public static final byte WOOD_DOOR           = 95;  // Wooden door
    public static final byte WORD_ARROW          = 96;  // WordArrow arrow
    public static final byte M_IMAGE             = 97;  // m

    /** Top-left anchor: (X, Y) is the top-left corner of the item */
    public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /** Bottom-left anchor: (X, Y) is the bottom-left corner of the item */
    public static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;

    /**
     * Cache of loaded images, one slot per image id
     */
    private static Image[][] imageCache = new Image[imageNames.length][1];

    /**
     * Images addressed by ids from 1000 upwards
     */
    private static Image[] bigImageCache = new Image[SpriteRenderer.imageNames.length];
    
    /**
     * Map image banks
     */
    private static Image[][] mapImages = new Image[2][];
    
    // Draw layers
    public static final byte LAYER_BACK = 0;
    public static final byte LAYER_MID = 1;
    public static final byte LAYER_FRONT = 2;
    public static final byte LAYER_TOP = 3;
    
    // Directions
    public static final byte DIR_LEFT  = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP    = 2;
    public static final byte DIR_DOWN  = 3;
    public static final byte DIR_NONE  = 4;
    public static final byte DIR_ALL   = 5;   // All directions
    
    /** Capacity of the draw item ring buffer */
    public static final int MAX_ITEMS = 400;
    /**
     * Next free slot in the parallel item arrays below. Each array is indexed by the same slot
     * number.
     */
    static int writeIndex = 0;
    public static int[] drawOrder = new int[MAX_ITEMS];
    public static short queueLength = 0;
    static short[] regionX = new short[MAX_ITEMS];
    static short[] regionY = new short[MAX_ITEMS];
    static short[] regionW = new short[MAX_ITEMS];
    static short[] regionH = new short[MAX_ITEMS];
    static short[] posX = new short[MAX_ITEMS];
    static short[] posY = new short[MAX_ITEMS];
    static short[] sizeW = new short[MAX_ITEMS];
    static short[] sizeH = new short[MAX_ITEMS];
    static short[] radiusW = new short[MAX_ITEMS];
    static short[] radiusH = new short[MAX_ITEMS];
    /**
     * Depth of the item, the key that the draw queue is sorted by.
     */
    static short[] itemDepth = new short[MAX_ITEMS];
    static short[] imageIndex = new short[MAX_ITEMS];
    /**
     * The anchor of the item, for every item type.
     */
    static int[] itemAnchor = new int[MAX_ITEMS];
    static byte[] itemTransform = new byte[MAX_ITEMS];
    static boolean[] filledFlag = new boolean[MAX_ITEMS];
    static int[] colorValue = new int[MAX_ITEMS];
    static String[] textValue = new String[MAX_ITEMS];
    static byte[] drawType = new byte[MAX_ITEMS];
    
    public static final byte TYPE_PAL15 = 15;
    public static final byte TYPE_PAL14 = 14;
    public static final byte TYPE_PAL13 = 13;
    public static final byte TYPE_PAL12 = 12;
    public static final byte TYPE_PAL11 = 11;
    public static final byte TYPE_PAL10 = 10;
    public static final byte TYPE_PAL9  = 9;
    public static final byte TYPE_PAL8  = 8;
    public static final byte TYPE_PAL7  = 7;
    public static final byte TYPE_PAL6  = 6;
    public static final byte TYPE_IMAGE = 5;
    public static final byte TYPE_TEXT = 4;
    public static final byte TYPE_PAL3 = 3;
    public static final byte TYPE_ARC = 2;
    public static final byte TYPE_RECT = 1;
    public static final byte TYPE_ROUND_RECT = 0;
    

    /**
     *  Helper function, get the image
     * @param imageId
     * @return
     */
    public static Image getImage(int imageId) {
        // Loads an image on first use and caches it in its slot. If loading fails, the slot stays
        // null and the next call tries again.
        Image image = imageCache[imageId][0];
        if(image == null) {
            imageCache[imageId][0] = SpriteRenderer.loadImage(imageNames[imageId]);
            image = imageCache[imageId][0];
        }
        return image;
    }
    
    /**
     * Get the image (map only)
     * @param index
     * @param layer
     * @return
     */
    public static Image getMapImage(int index, int layer) {
        // Splits a map id into bank and index. Example: 437 is bank 2, index 37.
        int id1 = index / IMAGE_BANK_SIZE;
        int id2 = index % IMAGE_BANK_SIZE;
        return mapImages[id1][id2];
    }
    
    /**
     * Create an image
     * @param width
     * @param height
     * @return
     */
    public static Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    /**
     * Loading images
     * @param imgName
     * @return
     */
    public static Image loadImage(String imgName) {
        try {
            // Resources are looked up as /images/<name>.png. On failure the name is printed and
            // null is returned.
            return Image.createImage("/images/" + imgName+ ".png");
        } catch (Exception e) {
            System.out.println("imgName:" + imgName);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reset an image slot to a single image
     * @param index
     */
    public static void resetImageSlot(int index) {
        // Gives the slot a fresh one-element array, so the old image is no longer referenced from
        // here and the next getImage reloads it.
        imageCache[index] = null;
        imageCache[index] = new Image[1];
    }

    /**
     * Clear all images except those specified in the array
     * @param keepIds
     */
    public static void clearImagesExcept(int keepIds[]) {
        // Every id not listed in keepIds is dropped. An empty keepIds clears the whole cache.
        for (int i = 0; i < imageCache.length; i++) {
            boolean toDelete = true;
            for (int j = 0; j < keepIds.length; j++) {
                if (keepIds[j] == i) {
                    toDelete = false;
                    break;
                }
            }
            if (toDelete)
                resetImageSlot(i);
        }
    }
    
    /**
     * Clear map images
     * @param keepIds
     */
    public static void clearMapImagesExcept(int keepIds[]) {
        // Works per bank (0 or 1), not per image. An unlisted bank is set to null.
        for (int i = 0; i < mapImages.length; i++) {
            boolean toDelete = true;
            for (int j = 0; j < keepIds.length; j++) {
                if (keepIds[j] == i) {
                    toDelete = false;
                    break;
                }
            }
            if (toDelete) {
                mapImages[i]= null;
            }
        }
    }

    /**
     * Add text to order list
     * @param kind 渲染类型
     * @param text Text
     * @param x X
     * @param y Y
     * @param anchor Anchor
     * @param color Color
     * @param drawLayer 层次
     */
    public static void addTextItem(byte kind, String text, int x, int y, int anchor, int color, int drawLayer) {
        textValue[writeIndex] = text;
        drawType[writeIndex] = kind;
        posX[writeIndex] = (short) x;
        posY[writeIndex] = (short) y;
        itemAnchor[writeIndex] = anchor;
        colorValue[writeIndex] = color;
        itemDepth[writeIndex] = (short) drawLayer;
        pushQueue();
    }

    /**
     * Add a round rect to the draw order list
     * @param kind Draw type
     * @param x X
     * @param y Y
     * @param width Width
     * @param height Height
     * @param arcWidth Radius of Arc
     * @param arcHeight Radius of Arc
     * @param filled Fill
     * @param anchor Anchor
     * @param color Color
     * @param drawLayer Draw layer
     */
    public static void addRoundShapeItem(byte kind, int x, int y, int width, int height,
            int arcWidth, int arcHeight, boolean filled, int anchor, int color, int drawLayer) {
        
        if(SpriteRenderer.isOnScreen(x, y, width, height, anchor)) {
            drawType[writeIndex] = kind;
            posX[writeIndex] = (short) x;
            posY[writeIndex] = (short) y;
            sizeW[writeIndex] = (short) width;
            sizeH[writeIndex] = (short) height;
            radiusW[writeIndex] = (short) arcWidth;
            radiusH[writeIndex] = (short) arcHeight;
            filledFlag[writeIndex] = filled;
            itemAnchor[writeIndex] = anchor;
            colorValue[writeIndex] = color;
            itemDepth[writeIndex] = (short) drawLayer;
            pushQueue();
        }
    }
    
    /**
     * Add shape to order list
     * @param kind Render type
     * @param x X
     * @param y Y
     * @param width Width
     * @param height Height
     * @param anchor Anchor
     * @param color Color
     * @param drawLayer Draw layer
     */
    public static void addShapeItem(byte kind, int x, int y, int width, int height, int anchor, int color, int drawLayer) {
        if(SpriteRenderer.isOnScreen(x, y, width, height, anchor)) {
            drawType[writeIndex] = kind;
            posX[writeIndex] = (short) x;
            posY[writeIndex] = (short) y;
            sizeW[writeIndex] = (short) width;
            sizeH[writeIndex] = (short) height;
            itemAnchor[writeIndex] = anchor;
            colorValue[writeIndex] = color;
            itemDepth[writeIndex] = (short) drawLayer;
            pushQueue();
        }
    }
    
    /**
     * Add filled shape to order list
     * @param kind Render type
     * @param x X
     * @param y Y
     * @param width Width
     * @param height Height
     * @param filled Fill
     * @param anchor Anchor
     * @param color Color
     * @param drawLayer Draw layer
     */
    public static void addFilledShapeItem(byte kind, int x, int y, int width, int height, boolean filled, int anchor,
            int color, int drawLayer) {
        if(SpriteRenderer.isOnScreen(x, y, width, height, anchor)) {
            drawType[writeIndex] = kind;
            posX[writeIndex] = (short) x;
            posY[writeIndex] = (short) y;
            sizeW[writeIndex] = (short) width;
            sizeH[writeIndex] = (short) height;
            itemAnchor[writeIndex] = anchor;
            colorValue[writeIndex] = color;
            filledFlag[writeIndex] = filled;
            itemDepth[writeIndex] = (short) drawLayer;
            pushQueue();
        }
    }

    /**
     * Add image to order list
     * @param imageId
     * @param x
     * @param y
     * @param anchor
     * @param transform 变形
     * @param drawLayer 绘制层次
     */
    public static void addImageItem(int imageId, int x, int y, int anchor, byte transform, int drawLayer) {
        // Fetching the size loads the image now if it is not cached yet, even when the item turns
        // out to be off screen.
        int width = SpriteRenderer.getImage(imageId).getWidth();
        int height = SpriteRenderer.getImage(imageId).getHeight();
        if(SpriteRenderer.isOnScreen(x, y, width, height, anchor)) {

            imageIndex[writeIndex] = (short) imageId;
            posX[writeIndex] = (short) x;
            posY[writeIndex] = (short) y;
            // Whole image: the source region is (0, 0) to the full width and height.
            regionX[writeIndex] = 0;
            regionY[writeIndex] = 0;
            regionW[writeIndex] = (short) SpriteRenderer.getImage(imageId).getWidth();
            regionH[writeIndex] = (short) SpriteRenderer.getImage(imageId).getHeight();
            itemAnchor[writeIndex] = anchor;
            itemTransform[writeIndex] = transform;
            itemDepth[writeIndex] = (short) drawLayer;
            drawType[writeIndex] = TYPE_IMAGE;
            pushQueue();
        }
    }

    /**
     * Add image region to order list
     * @param imageId
     * @param x
     * @param y
     * @param src_x
     * @param src_y
     * @param width
     * @param height
     * @param anchor
     * @param transform 变形
     * @param drawLayer 绘制层次
     */
    public static void addImageRegionItem(int imageId, int x, int y, int src_x, int src_y, int width, int height, int anchor, byte transform, int drawLayer) {
        if(SpriteRenderer.isOnScreen(x, y, width, height, anchor)) {

            imageIndex[writeIndex] = (short) imageId;
            posX[writeIndex] = (short) x;
            posY[writeIndex] = (short) y;
            regionX[writeIndex] = (short) src_x;
            regionY[writeIndex] = (short) src_y;
            regionW[writeIndex] = (short) width;
            regionH[writeIndex] = (short) height;
            itemAnchor[writeIndex] = anchor;
            itemTransform[writeIndex] = transform;
            itemDepth[writeIndex] = (short) drawLayer;
            drawType[writeIndex] = TYPE_IMAGE;
            pushQueue();
        }
    }
    
    /**
     * Add to list
     * @param imageId
     * @param x
     * @param y
     * @param regArry src_x, src_y, width, height
     * @param anchor
     * @param transform
     * @param drawLayer
     */
    public static void addImageBytesItem(int imageId, int x, int y, byte[] regArry, int anchor, byte transform, int drawLayer) {
        // Byte region values are limited to -128..127. Elements 2 and 3 are used as width and
        // height for culling.
        if (SpriteRenderer.isOnScreen(x, y, regArry[2], regArry[3], anchor)) {
            imageIndex[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            regionX[writeIndex] = (short)regArry[0];
            regionY[writeIndex] = (short)regArry[1];
            regionW[writeIndex] = (short)regArry[2];
            regionH[writeIndex] = (short)regArry[3];
            itemAnchor[writeIndex] = anchor;
            itemTransform[writeIndex] = transform;
            itemDepth[writeIndex] = (short)drawLayer;
            drawType[writeIndex] = TYPE_IMAGE;
            pushQueue();
        }
    }
    
    /**
     * 添加到队列
     * @param imageId
     * @param x
     * @param y
     * @param shortRegion src_x, src_y, width, height
     * @param anchor
     * @param transform
     * @param drawLayer
     */
    public static void addImageShortItem(int imageId, int x, int y, short[] shortRegion, int anchor, byte transform, int drawLayer) {
        // Region layout is src_x, src_y, width, height. The values are stored without conversion.
        if (SpriteRenderer.isOnScreen(x, y, shortRegion[2], shortRegion[3], anchor)) {
            imageIndex[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            regionX[writeIndex] = shortRegion[0];
            regionY[writeIndex] = shortRegion[1];
            regionW[writeIndex] = shortRegion[2];
            regionH[writeIndex] = shortRegion[3];
            itemAnchor[writeIndex] = anchor;
            itemTransform[writeIndex] = transform;
            itemDepth[writeIndex] = (short)drawLayer;
            drawType[writeIndex] = TYPE_IMAGE;
            pushQueue();
        }
    }
    
    /**
     * Add to queue
     * @param imageId
     * @param x
     * @param y
     * @param intRegion src_x, src_y, width, height
     * @param anchor
     * @param transform
     * @param drawLayer
     */
    public static void addImageIntItem(int imageId, int x, int y, int[] intRegion, int anchor, byte transform, int drawLayer) {
        // Int region values are cast to short, so anything outside -32768..32767 wraps.
        if (SpriteRenderer.isOnScreen(x, y, intRegion[2], intRegion[3], anchor)) {
            imageIndex[writeIndex] = (short)imageId;
            posX[writeIndex] = (short)x;
            posY[writeIndex] = (short)y;
            regionX[writeIndex] = (short) intRegion[0];
            regionY[writeIndex] = (short) intRegion[1];
            regionW[writeIndex] = (short) intRegion[2];
            regionH[writeIndex] = (short) intRegion[3];
            itemAnchor[writeIndex] = anchor;
            itemTransform[writeIndex] = transform;
            itemDepth[writeIndex] = (short)drawLayer;
            drawType[writeIndex] = TYPE_IMAGE;
            pushQueue();
        }
    }
    
    /**
     * Rendering method
     * @param g
     * @param i index of the queued item
     */
    public static void drawItem(Graphics g, int i) {
        // Convert world coordinates to screen coordinates
        int drawX = SpriteRenderer.posX[i] - MapScene.cameraX;
        int drawY = SpriteRenderer.posY[i] - MapScene.cameraY;
        
        switch (drawType[i]) {
        case TYPE_ROUND_RECT : // 圆角矩形
            // Resets the clip to the full 240x320 screen before drawing shapes.
            g.setClip(0, 0, 240, 320);
            // Any anchor other than top-left is treated as bottom-left, so the rectangle is moved
            // up by its height.
            if(itemAnchor[i] != ANCHOR_TOP_LEFT) {
                drawY -= sizeH[i];
            }
            g.setColor(colorValue[i]);
            if(filledFlag[i]) {
                g.fillRoundRect(drawX, drawY, sizeW[i], sizeH[i], radiusW[i], radiusH[i]);
            } else {
                g.drawRoundRect(drawX, drawY, sizeW[i], sizeH[i], radiusW[i], radiusH[i]);
            }
            break;
        
        case TYPE_RECT :
            g.setClip(0, 0, 240, 320);
            if(itemAnchor[i] != ANCHOR_TOP_LEFT) {
                drawY -= sizeH[i];
            }
            g.setColor(colorValue[i]);
            if(filledFlag[i]) {
                g.fillRect(drawX, drawY, sizeW[i], sizeH[i]);
            } else {
                g.drawRect(drawX, drawY, sizeW[i], sizeH[i]);
            }
            break;
        case TYPE_ARC:
            g.setClip(0, 0, 240, 320);
            if(itemAnchor[i] != ANCHOR_TOP_LEFT) {
                drawY -= sizeH[i];
            }
            g.setColor(colorValue[i]);
            if(filledFlag[i]) {
                // For arcs, radiusW and radiusH hold the start angle and arc angle rather than
                // radii.
                g.fillArc(drawX, drawY, sizeW[i], sizeH[i], radiusW[i], radiusH[i]);
            } else {
                g.drawArc(drawX, drawY, sizeW[i], sizeH[i], radiusW[i], radiusH[i]);
            }
            break;
        case TYPE_TEXT:
            drawText(g, textValue[i], drawX, drawY, itemAnchor[i], colorValue[i]);
            // Drops the string reference once drawn, so the slot does not keep the text alive
            // until it is reused.
            textValue[i] = null;
            break;
        case TYPE_IMAGE :
            SpriteRenderer.drawImageRegion(g, imageIndex[i], drawX, drawY, regionX[i], regionY[i], regionW[i], regionH[i], itemAnchor[i], itemTransform[i]);
            break;
        }
    }
    
    /**
     * 绘制图片
     * @param imgId
     * @param imgX
     * @param imgY
     * @param srcX
     * @param srcY
     * @param width
     * @param height
     * @param anchor
     * @param regMode
     */
    public static void drawImageRegion(Graphics g, int imgId, int imgX, int imgY, int srcX, int srcY, int width, int height, int anchor, int regMode) {
        Image image;
        // Negative ids are mapped to 127 - id
        int nId = imgId >= 0 ? imgId : 127 - imgId;
        // Id ranges are as follows. Below 200 is a named image from imageNames. From 200 to 999 is
        // a map bank image: 205 is bank 1, index 5. From 1000 up, the image comes from
        // bigImageCache at id % 1000, so 1003 reads slot 3.
        if (nId >= IMAGE_BANK_SIZE) {
            if(nId < 200 * 5) {
                image = getMapImage(nId, 0);
            } else {
                image = bigImageCache[nId % 1000] ;
            }
        } else {
            image = getImage(nId);
        }
        // Maps the stored 0..3 transform codes to Sprite constants. Any other value draws
        // untransformed.
        switch(regMode) {
        case 0:
            regMode = Sprite.TRANS_NONE;
            break;
        case 1:
            regMode = Sprite.TRANS_MIRROR;
            break;
        case 2:
            regMode = Sprite.TRANS_MIRROR_ROT180;
            break;
        case 3:
            regMode = Sprite.TRANS_ROT180;
            break;
        default:
            regMode = Sprite.TRANS_NONE;
            break;
        }
        // Items with a zero or negative size, or a negative source origin, are silently not drawn.
        if (width > 0 && height > 0 && srcX >=0 && srcY >= 0) {
            // Clamps the region to the image so drawRegion never reads past its edge. Example:
            // srcX 10, width 50 on a 40-wide image gives width 30.
            if (srcX + width > image.getWidth()) {// clamp the width to the image
               width = image.getWidth() - srcX;
            }
            if (srcY + height > image.getHeight()) {// clamp the height to the image
               height = image.getHeight() - srcY;
            }
            g.drawRegion(image, srcX, srcY, width, height, regMode, imgX, imgY, anchor);
        }
    }

    /**
     * 锚点(X,Y)的是否在摄像机范围
     */
    public static final boolean isOnScreen(int drawX, int drawY, int width, int height, int anchor) {
        // Screen is 240x320 and positions are world coordinates, made relative to the camera here.
        // For a top-left anchor the item counts as visible if any part overlaps the screen.
        // Example: width 16 at screen x -15 passes, while -16 fails. Any anchor other than the two
        // listed is never on screen, so the item is not queued.
        switch(anchor) {
        case ANCHOR_TOP_LEFT: // 左上角
            if(drawX - MapScene.cameraX > -width && drawX - MapScene.cameraX < 240
                    && drawY - MapScene.cameraY > -height && drawY - MapScene.cameraY < 320) {
                return true;
            }
           break;
        case ANCHOR_BOTTOM_LEFT: // 左下角
           // Here y is the bottom edge. The item passes when that edge is below the top of the
           // screen (y > 0) and less than 320 + height down.
           if(drawX - MapScene.cameraX > -width && drawX - MapScene.cameraX < 240
                && drawY - MapScene.cameraY > 0 && drawY - MapScene.cameraY < 320 + height) {
               return true;
           }
        }
        return false;
    }
    
    /**
     * AABB碰撞检测
     * @param x1
     * @param y1
     * @param w1
     * @param h1
     * @param x2
     * @param y2
     * @param w2
     * @param h2
     * @return
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Callers pass y as the bottom edge, so subtracting the height turns it into the top edge
        // before the test. Edges that only touch still count as overlapping, because the test uses
        // <=.
        y1 -= h1;
        y2 -= h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    } // rectsOverlap

    /**
     * 敌人碰撞
     * @param m
     * @param n
     * @return
     */
    public static boolean actorsOverlap(Actor m, Actor n) {
        // Uses each actor's posX/posY as left and bottom edge with its width and height, as
        // rectsOverlap expects.
        if(rectsOverlap(m.posX, m.posY , m.width, m.height
                 , n.posX, n.posY, n.width, n.height)) {
            return true;
        }
        return false;
    }
    
    /**
     * Draw text
     * @param g
     * @param x
     * @param y
     * @param anchor
     * @param color
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * Rendering queue
     */
    private static void pushQueue() {
        // drawOrder records slots in the order they were queued. writeIndex wraps at MAX_ITEMS, so
        // the 401st item reuses slot 0 and overwrites the first item's data.
        drawOrder[queueLength++] = writeIndex;
        if (++writeIndex == MAX_ITEMS) {
            writeIndex = 0;
        }
    }

    public static int toUnsignedByte(byte b) {
        // Example: byte -1 gives 255.
        int n = b;
        if (n < 0)
            n += 256;
        return n;
    }

    public static boolean testBit(short bits, byte n) {
        // Tests bit n, counting from 0. Example: bits 5 with n 2 gives true.
        return ((bits >> n) & 0x01) == 0x01;
    }
    
    /**
     * 读取整数
     * 
     * @param is
     * @return
     * @throws Exception
     */
    public static final int readInt(InputStream is) throws Exception {
        // Big-endian, reading four bytes with the most significant byte first.
        return (is.read() << 24) | (is.read() << 16) | (is.read() << 8)
                | is.read();
    }

    public static final short readShort(InputStream is) throws Exception {
        // Big-endian, two bytes. Example: 0x01, 0x02 gives 258.
        return (short) ((is.read() << 8) | is.read());
    }

    public static int toUnsignedShort(short s) {
        int n = s;
        // Example: short -1 gives 65535.
        if (n < 0)
            n += 65536;
        return n;
    }
    
    /**
     * Load map pictures
     * 
     * @param imageNames
     * @param slot
     */
    public static void loadImageMap(String[] imageNames, int slot) {
        // Reads the map image package in this order: a short tag, a short image count, then one
        // length byte plus that many UTF-8 bytes per name, then 2 * count unsigned shorts of data
        // offsets, then the PNG data. The data is only read forward, so the stream is never
        // reopened or rewound.
        DataInputStream is = new DataInputStream(SpriteRenderer.class.getResourceAsStream("/imgMapPackage.dat"));
        String tempImageNames[] = null;
        byte[] buffer = null;
        short imgCount = 0;
        try {
            // Header must be 'A'
            char tag = (char) readShort(is);
            // On a bad tag this returns before mapImages[slot] is touched, so the previous bank
            // stays loaded.
            if (tag != 'A') {
                System.out.println("map file format error");
                return;
            }

            // image count
            imgCount = readShort(is);

            // image name array
            tempImageNames = new String[imgCount];
            for (int i = 0; i < tempImageNames.length; i++) {
                int length = is.read();
                buffer = new byte[length];
                is.readFully(buffer);
                tempImageNames[i] = new String(buffer, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recreate mapImages[slot]
        mapImages[slot] = null;
        // The bank has exactly one entry per requested name, in request order. The map id for a
        // name is therefore slot * IMAGE_BANK_SIZE + its position in imageNames.
        mapImages[slot] = new Image[imageNames.length];
        int[] imageOrder = new int[imageNames.length]; // package ids, sorted below
        int[] imageMapId = new int[imageNames.length]; // package id of each requested image
        // Get the current map image sorting list
        for (int i = 0; i < imageNames.length; i++) {
            for (int j = 0; j < tempImageNames.length; j++) {
                if (imageNames[i].equals(tempImageNames[j])) {
                    imageMapId[i] = j;
                    imageOrder[i] = j;
                }
            }
        }

        // Sort imageOrder ascending
        for (int i = 0; i < imageOrder.length; i++) {
            for (int j = i + 1; j < imageOrder.length; j++) {
                int a, b, t;
                if (imageOrder[i] > imageOrder[j]) {
                    a = i; // 如果前一个大于后一个 则交换它们的顺序
                    b = j;
                    t = imageOrder[a];
                    imageOrder[a] = imageOrder[b];
                    imageOrder[b] = t;
                }
            }
        }

        try {
            // 记录了每个数据段的偏移地址
            int[] positionData = new int[imgCount << 1];
            for (int i = 0; i < positionData.length; i++) {
                positionData[i] = toUnsignedShort(readShort(is));
            }
            int imasWHOffset = 0;
            for (int i = 0; i < imageOrder.length; i++) {
                Image im = null;
                // Each image owns a pair of offsets, [start, end), at index 2 * packageId. Its
                // byte count is end minus start.
                int position = positionData[imageOrder[i] * 2];
                int count = positionData[imageOrder[i] * 2 + 1] - position;
                int skip = position - imasWHOffset;
                buffer = new byte[count];

                // Only a forward skip is possible here, which is why imageOrder was sorted. The
                // skip is the gap between the end of the previous block read and the start of this
                // one. Example: blocks at 0..100 and 300..350 give skip 0 and read 100, then skip
                // 200 and read 50.
                is.skipBytes(skip); // 此处滴图片顺序和数据是排列有序滴 没必要返回重新读取
                is.readFully(buffer, 0, count);

                // 确定图片加载到相关的数组
                for (int j = 0; j < imageMapId.length; j++) {
                    if (imageMapId[j] == imageOrder[i]) {
                        mapImages[slot][j] = Image.createImage(buffer, 0, buffer.length);
                        break;
                    }
                }

                // Remembers where the stream now stands, relative to the start of the data area,
                // so the next skip is measured from here.
                imasWHOffset = position + count;
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
