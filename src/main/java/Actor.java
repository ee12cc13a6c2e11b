/**
 * Base class for game actors
 */
public abstract class Actor {

    public static final byte STATE_0                      = 0;
    public static final byte STATE_1                  = 1;
    public static final byte STATE_2               = 2;

    public static final byte STATE_3                       = 3;
    public static final byte STATE_4                       = 4;
    public static final byte STATE_5                         = 5;
    public static final byte STATE_6                         = 6;
    public static final byte STATE_7                    = 7;
    public static final byte STATE_8                   = 8;
    public static final byte STATE_9                      = 9;
    public static final byte STATE_10                     = 10;

    public static final byte STATE_11                       = 11;
    public static final byte STATE_12                         = 12;
    public static final byte STATE_13                         = 13;
    public static final byte STATE_14                       = 14;
    public static final byte STATE_15                          = 15;
    public static final byte STATE_16                     = 16;
    public static final byte STATE_17                           = 17;
    public static final byte STATE_18                       = 18;

    public static final byte STATE_19                     = 19;
    public static final byte STATE_20                    = 20;
    public static final byte STATE_21                    = 21;
    public static final byte STATE_22                     = 22;
    public static final byte STATE_87                     = 87;
    public static final byte STATE_24                           = 24;

    public static final byte STATE_25                           = 25;
    public static final byte STATE_26                           = 26;
    public static final byte STATE_27                        = 27;
    public static final byte STATE_28                        = 28;

    public static final byte STATE_29                         = 29;
    public static final byte STATE_30                         = 30;
    public static final byte STATE_31                         = 31;
    public static final byte STATE_32                         = 32;
    public static final byte STATE_33                         = 33;

    /**
     * NONE is -1, so it differs from every STATE_ and KIND_ code declared here, all of which are
     * zero or positive.
     */
    public static final byte NONE                       = -1;

    /**
     * KIND_ codes reuse the values 0 to 4 that STATE_0 to STATE_4 also hold, so a bare byte does
     * not tell which set it came from; keep each set in its own field.
     */
    public static final byte KIND_0                         = 0;
    public static final byte KIND_1                        = 1;
    public static final byte KIND_2                        = 2;
    public static final byte KIND_3                        = 3;
    public static final byte KIND_4                          = 4;

    public byte kind;            // Sprite type
    /**
     * The overlap test in SpriteRenderer subtracts height from posY, so (posX, posY) is the
     * bottom-left corner; for example, posY 100 with height 30 covers rows 70 to 100.
     */
    public int posX, posY;          // position
    /**
     * The actor's box extends width to the right of posX and height upward from posY. Because the
     * overlap test uses <=, boxes that only touch count as overlapping: posX 10 with width 20
     * reaches 30, so it meets an actor whose posX is 30.
     */
    public int width, height;       // width height
    byte dirA, dirB, dirC;
    public short maxHp, speedY;
    public short hp;
    public short power;
    public short defense;
    public boolean alive;
    public boolean visible;
    public boolean flipped;
    public byte speed;
    public int timer;

    public byte[] frames;
    public byte[][] frameData;
    public short frameIndex;

    public byte phase;

    /**
     * Abstract, so each concrete actor must supply its own per-frame update and render.
     */
    public abstract void update();

    public abstract void render();

}
