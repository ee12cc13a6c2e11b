/*
 * Drives one playable character. applyParams fills in position and stats and loads the per-role
 * clip tables. handleKey turns key codes into state changes on the active role's object. Once per
 * tick, update picks a frame table by role, state and direction, advances frameIndex, calls move
 * for collision-checked motion and changes state when a sequence ends. render and drawClip then
 * queue that frame at anchorX and anchorY, which only update sets, so update must run first each
 * tick. The static fields, including the effects list that addEffect fills, updateEffects advances
 * and drawEffects draws, are shared by every instance.
 */
import java.util.Vector;

/**
 * Reads and writes the inherited Actor fields posX, posY, role, state, direction, frameIndex,
 * frames, offsets, faceLeft, hp and maxHp directly. Each of update's per-state branches assigns
 * its own frames and offsets before indexing them, so those arrays always come from the branch
 * that is running.
 */
public final class Hero extends Actor
  {
    /**
     * Step size that update passes to move in states 10 and 11, in place of the per-actor speed
     * used in state 4. It is static and public, so changing it changes that pace for every
     * instance at once.
     */
    public static byte pushSpeed=2;
    /**
     * Role ids index clipData and frameTables and pick the image id (72, 73 or 74) in applyParams
     * and drawClip. Any other role value makes update, render and applyParams fall through their
     * switches without doing anything.
     */
    public static final byte ROLE_FIRST=0;
    public static final byte ROLE_SECOND=1;
    public static final byte ROLE_THIRD=2;
    /**
     * Static, so the last constructed instance decides which GameCore every instance and the
     * static effect methods talk to.
     */
    public static GameCore game;
    /**
     * Static flags that move sets to false on any horizontal or vertical block. update resets them
     * per direction after each move call, and handleKey sets both true on key '0'.
     */
    public static boolean clearX=true;
    public static boolean clearY=true;
    public static boolean paused=false;
    public static int lastIndex=-1;
    byte variant;
    byte mode;
    byte role,state,direction;boolean faceLeft,active,hidden;byte[][] offsets;
    /**
     * Each element is an int[10] built by addEffect: 0 x, 1 y, 2 type (1 or 76 are handled), 3
     * direction 0 to 3, 4 and 5 per-tick velocity, 6 and 7 size, 8 tick counter and 9 sprite
     * frame. The list is static, so effects outlive the actor that spawned them.
     */
    static Vector effects=new Vector();
    /**
     * Indexed by role. applyParams fills a slot only while it is still null, so a second
     * applyParams on the same instance reuses the loaded data. Because the field is per instance,
     * each new actor loads its own copy.
     */
    short[][][] clipData=new short[3][][];
    /**
     * Per role, one byte array per frame id. drawClip reads each array as a run of 5-byte parts,
     * and update's frame numbers must stay below this table's length.
     */
    byte[][][] frameTables=new byte[3][][];
    /**
     * Unit for every collision probe, snap and the map clamp in move.
     */
    int tileSize=16;
    /**
     * Top-left corner handed to drawClip, set by update as posX or posY minus the current frame's
     * offset pair so that differently sized frames line up on the same foot position.
     */
    int anchorX;
    int anchorY;
    /**
     * Hit rectangle relative to the actor, written only by setBox. An unmatched role or id leaves
     * the previous values in place.
     */
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    /**
     * Static, so they record the most recent setState call of any instance, not of this one.
     */
    public static byte lastState;
    public static byte newState;
    /**
     * Zeroed at the start of update and then set to posX and posY. render uses them to place image
     * 79 under the sprite, so before the first update they hold 0.
     */
    int drawX;
    int drawY;
    /**
     * Static countdown, lowered by one per update of any instance while above zero and reset to
     * zero by applyParams.
     */
    static byte cooldown;
    boolean airborneFlag;
    /**
     * While true, handleKey ignores every key.
     */
    static boolean locked=false;
    /**
     * Frame id into frameTables[role], chosen by update from the current frames table or set
     * directly in states 14 and 87.
     */
    byte frame;
    /**
     * Counter for drawHealEffect's 12-step table. It only goes back to 0 when the table ends in
     * state 9 or 21.
     */
    byte healFrame=0;
    /**
     * Raised by handleKeyRelease during states 10 and 11. update checks it only when a 4-frame cycle wraps
     * to 0, switches to state 87 and clears it, so the cycle in progress always finishes first.
     */
    boolean pendingAction=false;
    /**
     * Direction history kept by setDir, separate from the inherited direction field that drives
     * animation and movement.
     */
    byte prevDir=1;
    byte dir=1;

    public Hero(GameCore core)
    {
        // Overwrites the shared static reference, so constructing a second actor with another core
        // redirects all instances.
        game=core;
    }

    /**
     * The array must hold at least 13 entries in this order: x, y, role, state, direction, active,
     * hidden, speed, variant, power, maxHp, mode, hp. Entries 5 and 6 become true for any non-zero
     * value.
     */
    public void applyParams(short[] m)
    {
        posX=m[0];
        posY=m[1];
        role=(byte)m[2];
        state=(byte)m[3];
        direction=(byte)m[4];
        active=m[5]!=0;
        hidden=m[6]!=0;
        speed=(byte)m[7];
        variant=(byte)m[8];
        // Passing through byte keeps only the low 8 bits, so 200 becomes -56. The same applies to
        // hp below, so both must lie in -128..127 to survive unchanged.
        power=(short)(byte)m[9];
        maxHp=m[10];
        mode=(byte)m[11];
        hp=(short)(byte)m[12];
        // The size is fixed at 10 whatever the role. Collision in move uses tileSize instead of
        // these values.
        width=10;
        height=10;
        // Resetting the static cooldown here also clears any countdown another instance had
        // running.
        cooldown=0;
        switch(role)
          {
            case ROLE_FIRST:
                // Requests the role's image id before the null check, so it happens on every
                // applyParams call even when the clip tables are already loaded.
                SpriteRenderer.getImage(72);
                // The clip data and frame table are loaded together under one null test on
                // clipData, so the two slots are assumed to be filled or empty as a pair.
                if(clipData[role]==null){clipData[role]=game.loadClipData("role0ClipData.dat");frameTables[role]=game.loadFrameTable("eFrame0.dat");}
                break;
            case ROLE_SECOND:
                SpriteRenderer.getImage(73);
                if(clipData[role]==null){clipData[role]=game.loadClipData("role1ClipData.dat");frameTables[role]=game.loadFrameTable("eFrame1.dat");}
                break;
            case ROLE_THIRD:
                SpriteRenderer.getImage(74);
                if(clipData[role]==null){clipData[role]=game.loadClipData("role2ClipData.dat");frameTables[role]=game.loadFrameTable("eFrame2.dat");}
                break;
            default:break;
          }
    }

    public void standStill()
    {
        // Goes through setState, so frameIndex restarts at 0 and lastState records the state being
        // left.
        setState((byte)5);
    }

    /**
     * Returns false when the point lies inside the inclusive rectangle held in entries 2 to 5 of
     * MapScene.enemies[game.enemyIndex] (x from [2] to [3], y from [4] to [5]), and true
     * otherwise. With bounds 32..128 by 64..160, the point (130,100) fails the x test and yields
     * true.
     */
    public boolean isOutOfZone(int x,int y)
    {
        // In state 4 no point counts as outside, so only the other states that call this are held
        // inside the rectangle.
        if(state==4)return false;
        if(x<=MapScene.enemies[game.enemyIndex][3])
          {
            if(x>=MapScene.enemies[game.enemyIndex][2])
              {
                if(y<=MapScene.enemies[game.enemyIndex][5])
                  {
                    if(y>=MapScene.enemies[game.enemyIndex][4])return false;
                  }
              }
          }
        return true;
    }

    /**
     * Each non-zero axis is handled on its own, and only states 4, 10 and 11 move. Each blocker
     * test snaps posX or posY flush against what it hit, and the final all-clear test re-probes
     * from the possibly snapped position before adding the delta. The ledge and clamp
     * steps follow for every state. With both deltas 0, only the clamp can change the position.
     */
    public void move(int deltaX,int deltaY)
    {
        MapScene sc=game.map;
        // In state 4 the actor's body is probed as tileSize wide. Its bottom probe is at posY-1
        // and its upper probe at posY-tileSize/2+1, seven pixels higher, on the leading edge
        // posX+tileSize+deltaX.
        if(deltaX>0)
          {
            switch(state)
              {
                case 4:
                    if(!sc.isPassable(posX+tileSize+deltaX,posY-1)||!sc.isPassable(posX+tileSize+deltaX,posY-tileSize/2+1))
                      {
                        // Integer division snaps the right edge to the start of the blocked tile.
                        // With posX 30 and deltaX 4, 30+16+4 is 50, 50/16*16 is 48, and posX
                        // becomes 32. setState(5) also ends state 4 on the first contact.
                        posX=(posX+tileSize+deltaX)/tileSize*tileSize-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    // getTileIndexOf returns an index into MapScene.enemies or -1, and the actor
                    // is placed one tile left of that entry's x. Each later test sees the posX the
                    // earlier ones left, so the last hit wins.
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1);
                        posX=MapScene.enemies[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY-1);
                        posX=MapScene.enemies[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    // Scene objects and actors are handled the same way, using their own tables' x
                    // in column 0.
                    if(sc.findObjectAt(posX+tileSize+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize+deltaX,posY-tileSize/2+1);
                        posX=MapScene.objects[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+tileSize+deltaX,posY-1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize+deltaX,posY-1);
                        posX=MapScene.objects[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+tileSize+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.findActorAt(posX+tileSize+deltaX,posY-tileSize/2+1);
                        posX=MapScene.actors[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+tileSize+deltaX,posY-1)!=-1)
                      {
                        int t=sc.findActorAt(posX+tileSize+deltaX,posY-1);
                        posX=MapScene.actors[t][0]-tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    // This re-probe uses the already snapped posX. After the snap to 32 in the
                    // example, 32+16+4 still lands inside the blocked tile, so the delta is not
                    // added and the actor stays flush.
                    if(sc.isPassable(posX+tileSize+deltaX,posY-1)&&sc.isPassable(posX+tileSize+deltaX,posY-tileSize/2+1)
                       &&sc.getTileIndexOf(posX+tileSize+deltaX,posY-1)==-1&&sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1)==-1
                       &&sc.findObjectAt(posX+tileSize+deltaX,posY-tileSize/2+1)==-1&&sc.findObjectAt(posX+tileSize+deltaX,posY-1)==-1
                       &&sc.findActorAt(posX+tileSize+deltaX,posY-tileSize/2+1)==-1&&sc.findActorAt(posX+tileSize+deltaX,posY-1)==-1)
                      {
                        posX+=deltaX;
                      }
                    break;
                // State 10 probes three tiles ahead of posX, at three heights offset by
                // game.holdOffsetY: one pixel above, one tile up and two tiles up. A block here
                // snaps the position but, unlike state 4, keeps the state.
                case 10:
                    if(!sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)
                       ||!sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       ||!sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize+1))
                      {
                        // With posX 100 and deltaX 2, 100+48+2 is 150, which snaps to 144, so posX
                        // becomes 96. This snap also runs when only one of the three heights is
                        // blocked.
                        posX=(posX+tileSize*3+deltaX)/tileSize*tileSize-3*tileSize;
                        clearX=false;
                      }
                    if(sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1);
                        posX=MapScene.objects[t][0]-tileSize*3;
                        clearX=false;
                      }
                    if(sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1);
                        posX=MapScene.objects[t][0]-tileSize*3;
                        clearX=false;
                      }
                    if(sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize+1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize+1);
                        posX=MapScene.objects[t][0]-tileSize*3;
                        clearX=false;
                      }
                    // Only the lower two probe heights are tested against getTileIndexOf here,
                    // while all three are tested against scene objects.
                    if(sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1);
                        posX=MapScene.enemies[t][0]-3*tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1);
                        posX=MapScene.enemies[t][0]-3*tileSize;
                        clearX=false;
                      }
                    // The zone test uses the plain posY-1 height, not the holdOffsetY heights, and
                    // on failure puts the leading edge on the zone's right bound [3].
                    if(isOutOfZone(posX+tileSize*3+deltaX,posY-1))
                      {
                        posX=MapScene.enemies[game.enemyIndex][3]-3*tileSize;
                        clearX=false;
                      }
                    if(sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)
                       &&sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       &&sc.isPassable(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize+1)
                       &&sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&sc.findObjectAt(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize+1)==-1
                       &&sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.getTileIndexOf(posX+tileSize*3+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&!isOutOfZone(posX+tileSize*3+deltaX,posY-1))
                      {
                        posX+=deltaX;
                      }
                    break;
                // State 11 probes two edges: posX+deltaX at the holdOffsetY heights, and the
                // body's leading edge posX+tileSize+deltaX at the same two heights state 4 uses.
                // Both must be clear to move.
                case 11:
                    if(!sc.isPassable(posX+deltaX,posY+game.holdOffsetY-1)
                       ||!sc.isPassable(posX+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       ||!sc.isPassable(posX+deltaX,posY+game.holdOffsetY-tileSize+1))
                      {
                        // Rounds the probed x down to a tile start. With posX 37 and deltaX 2,
                        // 39/16*16 gives 32.
                        posX=(posX+deltaX)/tileSize*tileSize;
                        clearX=false;
                      }
                    if(!sc.isPassable(posX+tileSize+deltaX,posY-1)||!sc.isPassable(posX+tileSize+deltaX,posY-tileSize/2+1))
                      {
                        posX=(posX+tileSize+deltaX)/tileSize*tileSize-tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-1);
                        posX=MapScene.enemies[t][0];
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-tileSize*2+1);
                        posX=MapScene.enemies[t][0];
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY-1);
                        posX=MapScene.enemies[t][0]-tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1);
                        posX=MapScene.enemies[t][0]-tileSize;
                        clearX=false;
                      }
                    // On leaving the zone, posX is set to the zone's right bound itself, not
                    // offset by any tile count as state 10 does.
                    if(isOutOfZone(posX+deltaX,posY-1))
                      {
                        posX=MapScene.enemies[game.enemyIndex][3];
                        clearX=false;
                      }
                    if(sc.isPassable(posX+deltaX,posY+game.holdOffsetY-1)
                       &&sc.isPassable(posX+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       &&sc.isPassable(posX+deltaX,posY+game.holdOffsetY-tileSize+1)
                       &&sc.isPassable(posX+tileSize+deltaX,posY-1)
                       &&sc.isPassable(posX+tileSize+deltaX,posY-tileSize/2+1)
                       &&sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.getTileIndexOf(posX+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&sc.getTileIndexOf(posX+tileSize+deltaX,posY-1)==-1
                       &&sc.getTileIndexOf(posX+tileSize+deltaX,posY-tileSize/2+1)==-1
                       &&!isOutOfZone(posX+deltaX,posY-1))
                      {
                        posX+=deltaX;
                      }
                    break;
                default:break;
              }
          }

        // Moving toward negative x probes the left edge posX+deltaX. For a negative sum, Java
        // division truncates toward zero, so snaps near the map's left edge round toward zero
        // rather than down.
        if(deltaX<0)
          {
            switch(state)
              {
                case 4:
                    if(!sc.isPassable(posX+deltaX,posY-1)||!sc.isPassable(posX+deltaX,posY-tileSize/2+1))
                      {
                        // Puts the left edge just past the blocked tile. With posX 33 and deltaX
                        // -4, 29/16*16 is 16, plus 16 gives 32.
                        posX=(posX+deltaX)/tileSize*tileSize+tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1);
                        // For a tile entry the actor lands two tiles right of the entry's x. Scene
                        // objects use their own sc.hitWidth and actors one tileSize, so each table
                        // carries its own width.
                        posX=MapScene.enemies[t][0]+2*tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY-1);
                        posX=MapScene.enemies[t][0]+2*tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+deltaX,posY-tileSize/2+1);
                        posX=MapScene.objects[t][0]+sc.hitWidth;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+deltaX,posY-1)!=-1)
                      {
                        int t=sc.findObjectAt(posX+deltaX,posY-1);
                        posX=MapScene.objects[t][0]+sc.hitWidth;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.findActorAt(posX+deltaX,posY-tileSize/2+1);
                        posX=MapScene.actors[t][0]+tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+deltaX,posY-1)!=-1)
                      {
                        int t=sc.findActorAt(posX+deltaX,posY-1);
                        posX=MapScene.actors[t][0]+tileSize;
                        clearX=false;
                        setState((byte)5);
                      }
                    if(sc.isPassable(posX+deltaX,posY-1)&&sc.isPassable(posX+deltaX,posY-tileSize/2+1)
                       &&sc.getTileIndexOf(posX+deltaX,posY-1)==-1&&sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1)==-1
                       &&sc.findObjectAt(posX+deltaX,posY-tileSize/2+1)==-1&&sc.findObjectAt(posX+deltaX,posY-1)==-1
                       &&sc.findActorAt(posX+deltaX,posY-tileSize/2+1)==-1&&sc.findActorAt(posX+deltaX,posY-1)==-1)
                      {
                        posX+=deltaX;
                      }
                    break;
                // State 10 probes two tiles behind posX here. The object tests are folded into the
                // first condition, so a scene object and a map block share the same tile-boundary
                // snap.
                case 10:
                    if(!sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)
                       ||!sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       ||!sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize+1)
                       ||sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)!=-1
                       ||sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1
                       ||sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize+1)!=-1)
                      {
                        posX=(posX-tileSize*2+deltaX)/tileSize*tileSize+3*tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1);
                        posX=MapScene.enemies[t][0]+4*tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1);
                        posX=MapScene.enemies[t][0]+4*tileSize;
                        clearX=false;
                      }
                    if(isOutOfZone(posX-tileSize*2+deltaX,posY-1))
                      {
                        // On leaving the zone, posX is placed two tiles right of the zone's left
                        // bound [2].
                        posX=MapScene.enemies[game.enemyIndex][2]+2*tileSize;
                        clearX=false;
                      }
                    if(sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)
                       &&sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       &&sc.isPassable(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize+1)
                       &&sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&sc.findObjectAt(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize+1)==-1
                       &&sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.getTileIndexOf(posX-tileSize*2+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&!isOutOfZone(posX-tileSize*2+deltaX,posY-1))
                      {
                        posX+=deltaX;
                      }
                    break;
                // The mirror of the positive-x state 11 case. The holdOffsetY heights are probed
                // at posX+tileSize+deltaX and the body heights at posX+deltaX.
                case 11:
                    if(!sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-1)
                       ||!sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       ||!sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize+1))
                      {
                        posX=(posX+tileSize+deltaX)/tileSize*tileSize;
                        clearX=false;
                      }
                    if(!sc.isPassable(posX+deltaX,posY-1)||!sc.isPassable(posX+deltaX,posY-tileSize/2+1))
                      {
                        posX=(posX+deltaX)/tileSize*tileSize+tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-1);
                        posX=MapScene.enemies[t][0]+tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize*2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize*2+1);
                        posX=MapScene.enemies[t][0]+tileSize;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY-1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY-1);
                        posX=MapScene.enemies[t][0]+tileSize*2;
                        clearX=false;
                      }
                    if(sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1);
                        posX=MapScene.enemies[t][0]+tileSize*2;
                        clearX=false;
                      }
                    // Leaving the zone here puts posX one tile left of the zone's left bound.
                    if(isOutOfZone(posX+tileSize+deltaX,posY-1))
                      {
                        posX=MapScene.enemies[game.enemyIndex][2]-tileSize;
                        clearX=false;
                      }
                    if(sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-1)
                       &&sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize*2+1)
                       &&sc.isPassable(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize+1)
                       &&sc.isPassable(posX+deltaX,posY-1)
                       &&sc.isPassable(posX+deltaX,posY-tileSize/2+1)
                       &&sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-1)==-1
                       &&sc.getTileIndexOf(posX+tileSize+deltaX,posY+game.holdOffsetY-tileSize*2+1)==-1
                       &&sc.getTileIndexOf(posX+deltaX,posY-1)==-1
                       &&sc.getTileIndexOf(posX+deltaX,posY-tileSize/2+1)==-1
                       &&!isOutOfZone(posX+tileSize+deltaX,posY-1))
                      {
                        posX+=deltaX;
                      }
                    break;
                default:break;
              }
          }

        // Moving toward positive y probes the bottom edge at posX+1 and posX+tileSize-1. Insetting
        // one pixel keeps a wall in the neighbouring column, exactly touching the side, from
        // counting as a block.
        if(deltaY>0)
          {
            switch(state)
              {
                case 4:
                    if(!sc.isPassable(posX+1,posY+deltaY)||!sc.isPassable(posX+tileSize-1,posY+deltaY))
                      {
                        // Snaps posY to the start of the blocked row. With posY 45 and deltaY 4,
                        // 49/16*16 gives 48.
                        posY=(posY+deltaY)/tileSize*tileSize;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+1,posY+deltaY);
                        // Each table uses its own vertical clearance: two tiles above an enemies
                        // entry, the object's own sc.hitHeight above it, half a tile above an actor.
                        posY=MapScene.enemies[t][1]-2*tileSize;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+tileSize-1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize-1,posY+deltaY);
                        posY=MapScene.enemies[t][1]-2*tileSize;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+1,posY+deltaY)!=-1)
                      {
                        int t=sc.findObjectAt(posX+1,posY+deltaY);
                        posY=MapScene.objects[t][1]-sc.hitHeight;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+tileSize-1,posY+deltaY)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize-1,posY+deltaY);
                        posY=MapScene.objects[t][1]-sc.hitHeight;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+1,posY+deltaY)!=-1)
                      {
                        int t=sc.findActorAt(posX+1,posY+deltaY);
                        posY=MapScene.actors[t][1]-tileSize/2;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+tileSize-1,posY+deltaY)!=-1)
                      {
                        int t=sc.findActorAt(posX+tileSize-1,posY+deltaY);
                        posY=MapScene.actors[t][1]-tileSize/2;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.isPassable(posX+1,posY+deltaY)&&sc.isPassable(posX+tileSize-1,posY+deltaY)
                       &&sc.getTileIndexOf(posX+1,posY+deltaY)==-1&&sc.getTileIndexOf(posX+tileSize-1,posY+deltaY)==-1
                       &&sc.findObjectAt(posX+1,posY+deltaY)==-1&&sc.findObjectAt(posX+tileSize-1,posY+deltaY)==-1
                       &&sc.findActorAt(posX+1,posY+deltaY)==-1&&sc.findActorAt(posX+tileSize-1,posY+deltaY)==-1)
                      {
                        posY+=deltaY;
                      }
                    break;
                // State 10 probes two tiles below posY, at three columns offset left by
                // game.holdOffsetX: 1, tileSize-1 and 2*tileSize-1.
                case 10:
                    if(!sc.isPassable(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize-1,posY+tileSize*2+deltaY)
                       ||sc.findObjectAt(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)!=-1
                       ||sc.findObjectAt(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)!=-1
                       ||sc.findObjectAt(posX-game.holdOffsetX+tileSize-1,posY+tileSize*2+deltaY)!=-1)
                      {
                        posY=(posY+tileSize*2+deltaY)/tileSize*tileSize-tileSize*2;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY);
                        posY=MapScene.enemies[t][1]-4*tileSize;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY);
                        posY=MapScene.enemies[t][1]-4*tileSize;
                        clearY=false;
                      }
                    // The zone test uses posX+1 without the holdOffsetX shift, and failure keeps
                    // the probed bottom on the zone's lower bound [5].
                    if(isOutOfZone(posX+1,posY+tileSize*2+deltaY))
                      {
                        posY=MapScene.enemies[game.enemyIndex][5]-2*tileSize;
                        clearY=false;
                      }
                    if(sc.isPassable(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize-1,posY+tileSize*2+deltaY)
                       &&sc.findObjectAt(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)==-1
                       &&sc.findObjectAt(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)==-1
                       &&sc.findObjectAt(posX-game.holdOffsetX+tileSize-1,posY+tileSize*2+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+tileSize*2+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+tileSize*2+deltaY)==-1
                       &&!isOutOfZone(posX+1,posY+tileSize*2+deltaY))
                      {
                        posY+=deltaY;
                      }
                    break;
                // The top probe here is 8 pixels above posY on the holdOffsetX columns, matching
                // the 8-pixel head height used by state 4 when moving toward negative y.
                case 11:
                    if(!sc.isPassable(posX-game.holdOffsetX+1,posY-8+deltaY)||!sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY-8+deltaY))
                      {
                        // With posY 50 and deltaY 2, 50-8+2 is 44, which snaps to 32, so posY
                        // becomes 40.
                        posY=(posY-8+deltaY)/tileSize*tileSize+8;
                        clearY=false;
                      }
                    if(!sc.isPassable(posX+1,posY+deltaY)||!sc.isPassable(posX+tileSize-1,posY+deltaY))
                      {
                        posY=(posY+deltaY)/tileSize*tileSize;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8+deltaY);
                        posY=MapScene.enemies[t][1]-tileSize*2+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-8+deltaY)!=-1)
                      {
                        // The index is fetched with a y of posY-tileSize/2+deltaY. With tileSize
                        // 16 that equals the posY-8 height tested just above.
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-tileSize/2+deltaY);
                        posY=MapScene.enemies[t][1]-tileSize*2+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX+1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+1,posY+deltaY);
                        posY=MapScene.enemies[t][1]-2*tileSize;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize-1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize-1,posY+deltaY);
                        posY=MapScene.enemies[t][1]-2*tileSize;
                        clearY=false;
                      }
                    // When the probed top leaves the zone, posY is set to 8 below the lower bound
                    // [5].
                    if(isOutOfZone(posX+1,posY-8+deltaY))
                      {
                        posY=MapScene.enemies[game.enemyIndex][5]+8;
                        clearY=false;
                      }
                    if(sc.isPassable(posX-game.holdOffsetX+1,posY-8+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY-8+deltaY)
                       &&sc.isPassable(posX+1,posY+deltaY)&&sc.isPassable(posX+tileSize-1,posY+deltaY)
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-8+deltaY)==-1
                       &&sc.getTileIndexOf(posX+1,posY+deltaY)==-1
                       &&sc.getTileIndexOf(posX+tileSize-1,posY+deltaY)==-1
                       &&!isOutOfZone(posX+1,posY-8+deltaY))
                      {
                        posY+=deltaY;
                      }
                    break;
                default:break;
              }
          }

        // The head is treated as 8 pixels above posY, so moving toward negative y probes
        // posY-8+deltaY on the two inset columns.
        if(deltaY<0)
          {
            switch(state)
              {
                case 4:
                    if(!sc.isPassable(posX+1,posY-8+deltaY)||!sc.isPassable(posX+tileSize-1,posY-8+deltaY))
                      {
                        // Places the head at the next tile boundary below the blocked row. With
                        // posY 30 and deltaY -4, the probe y 18 lies in row 16..31, so posY
                        // becomes 16+16+8=40 with the head at 32.
                        posY=(posY-8+deltaY)/tileSize*tileSize+tileSize+8;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+1,posY-8+deltaY);
                        posY=MapScene.enemies[t][1]+8;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY);
                        posY=MapScene.enemies[t][1]+8;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.findObjectAt(posX+1,posY-8+deltaY);
                        posY=MapScene.objects[t][1]+8;
                        clearY=false;
                        setState((byte)5);
                      }
                    // The actor test on the first column sits between the two object tests. Each
                    // assigns posY in turn, so the last matching test decides the final position.
                    if(sc.findActorAt(posX+1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.findActorAt(posX+1,posY-8+deltaY);
                        posY=MapScene.actors[t][1]+tileSize/2;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findObjectAt(posX+tileSize-1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.findObjectAt(posX+tileSize-1,posY-8+deltaY);
                        posY=MapScene.objects[t][1]+8;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.findActorAt(posX+tileSize-1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.findActorAt(posX+tileSize-1,posY-8+deltaY);
                        posY=MapScene.actors[t][1]+tileSize/2;
                        clearY=false;
                        setState((byte)5);
                      }
                    if(sc.isPassable(posX+1,posY-8+deltaY)&&sc.isPassable(posX+tileSize-1,posY-8+deltaY)
                       &&sc.getTileIndexOf(posX+1,posY-8+deltaY)==-1&&sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY)==-1
                       &&sc.findObjectAt(posX+1,posY-8+deltaY)==-1&&sc.findObjectAt(posX+tileSize-1,posY-8+deltaY)==-1
                       &&sc.findActorAt(posX+1,posY-8+deltaY)==-1&&sc.findActorAt(posX+tileSize-1,posY-8+deltaY)==-1)
                      {
                        posY+=deltaY;
                      }
                    break;
                // State 10 probes 8 pixels plus two tiles above posY on the three holdOffsetX
                // columns. A block puts that probe one tile past the blocked row's start, plus the
                // 8-pixel head.
                case 10:
                    if(!sc.isPassable(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize-1,posY-8-tileSize*2+deltaY)
                       ||sc.findObjectAt(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)!=-1
                       ||sc.findObjectAt(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)!=-1
                       ||sc.findObjectAt(posX-game.holdOffsetX+tileSize-1,posY-8-tileSize*2+deltaY)!=-1)
                      {
                        posY=(posY-8-tileSize*2+deltaY)/tileSize*tileSize+tileSize*3+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY);
                        posY=MapScene.enemies[t][1]+2*tileSize+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY);
                        posY=MapScene.enemies[t][1]+2*tileSize+8;
                        clearY=false;
                      }
                    // Leaving the zone puts posY two tiles plus 8 below the upper bound [4], so
                    // the probed top ends on that bound.
                    if(isOutOfZone(posX+1,posY-8-tileSize*2+deltaY))
                      {
                        posY=MapScene.enemies[game.enemyIndex][4]+2*tileSize+8;
                        clearY=false;
                      }
                    if(sc.isPassable(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize-1,posY-8-tileSize*2+deltaY)
                       &&sc.findObjectAt(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)==-1
                       &&sc.findObjectAt(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)==-1
                       &&sc.findObjectAt(posX-game.holdOffsetX+tileSize-1,posY-8-tileSize*2+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+1,posY-8-tileSize*2+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY-8-tileSize*2+deltaY)==-1
                       &&!isOutOfZone(posX+1,posY-8-tileSize*2+deltaY))
                      {
                        posY+=deltaY;
                      }
                    break;
                // State 11 here probes posY+deltaY on the holdOffsetX columns and the head height
                // posY-8+deltaY on the body columns, the mirror of its positive-y case.
                case 11:
                    if(!sc.isPassable(posX-game.holdOffsetX+1,posY+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY+deltaY)
                       ||!sc.isPassable(posX-game.holdOffsetX+tileSize-1,posY+deltaY))
                      {
                        posY=(posY+deltaY)/tileSize*tileSize+tileSize;
                        clearY=false;
                      }
                    if(!sc.isPassable(posX+1,posY-8+deltaY)||!sc.isPassable(posX+tileSize-1,posY-8+deltaY))
                      {
                        posY=(posY-8+deltaY)/tileSize*tileSize+tileSize+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+deltaY);
                        posY=MapScene.enemies[t][1];
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+deltaY);
                        posY=MapScene.enemies[t][1];
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX+1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+1,posY-8+deltaY);
                        posY=MapScene.enemies[t][1]+8;
                        clearY=false;
                      }
                    if(sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY)!=-1)
                      {
                        int t=sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY);
                        posY=MapScene.enemies[t][1]+8;
                        clearY=false;
                      }
                    // The zone test runs at posY+deltaY, and failure places posY on the upper
                    // bound [4].
                    if(isOutOfZone(posX+1,posY+deltaY))
                      {
                        posY=MapScene.enemies[game.enemyIndex][4];
                        clearY=false;
                      }
                    if(sc.isPassable(posX-game.holdOffsetX+1,posY+deltaY)
                       &&sc.isPassable(posX-game.holdOffsetX+tileSize*2-1,posY+deltaY)
                       &&sc.isPassable(posX+1,posY-8+deltaY)&&sc.isPassable(posX+tileSize-1,posY-8+deltaY)
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+1,posY+deltaY)==-1
                       &&sc.getTileIndexOf(posX-game.holdOffsetX+tileSize*2-1,posY+deltaY)==-1
                       &&sc.getTileIndexOf(posX+1,posY-8+deltaY)==-1
                       &&sc.getTileIndexOf(posX+tileSize-1,posY-8+deltaY)==-1
                       &&!isOutOfZone(posX+1,posY+deltaY))
                      {
                        posY+=deltaY;
                      }
                    break;
                default:break;
              }
          }

        // Runs for every state after the axis handling. If the point half the delta below, at the
        // body's horizontal centre, is standable, posY snaps to that row and state 13 starts; its
        // animation adds 64 to posY at frame 5. deltaY/2 truncates, so a delta of 1 probes posY
        // itself.
        if(deltaY>0&&sc.isDropLedgeAt(posX+tileSize/2,posY+deltaY/2))
          {
            posY=(posY+deltaY/2)/tileSize*tileSize;
            setState((byte)13);
          }

        if(deltaX<0)
          {
            // The ledge is only taken when the active role is not 1 and the scene's ledgeSide is 0.
            // It snaps flush like a wall hit and starts state 20 facing direction 2, whose
            // animation shifts posX by -35 or -34 and posY by 32.
            if(GameCore.currentPlayer!=1&&sc.isSideLedgeAt(posX+deltaX,posY+tileSize/4)&&MapScene.ledgeSide==0)
              {
                posX=(posX+deltaX)/tileSize*tileSize+tileSize;
                direction=2;
                setState((byte)20);
              }
          }

        if(deltaX>0)
          {
            // The positive-x counterpart needs ledgeSide 1 and faces direction 3. The probe is at
            // posX+tileSize+deltaX, the body's leading edge.
            if(GameCore.currentPlayer!=1&&sc.isSideLedgeAt(posX+tileSize+deltaX,posY+tileSize/4)&&MapScene.ledgeSide==1)
              {
                posX=(posX+tileSize+deltaX)/tileSize*tileSize-tileSize;
                direction=3;
                setState((byte)20);
              }
          }

        // keep the actor inside the map bounds
        if(MainCanvas.currentState==7)
          {
            // Runs only while MainCanvas.currentState is 7. posX keeps one 16-pixel column of room on the
            // right; with mapSize[0] 20 its maximum is 304. The lower bound of 8 on posY keeps the
            // 8-pixel head on the map.
            posX=(short)Math.max(0,posX);
            posX=(short)Math.min(posX,sc.mapSize[0]*tileSize-tileSize);
            posY=(short)Math.max(8,posY);
            posY=(short)Math.min(posY,sc.mapSize[1]*tileSize);
          }
    }

    /**
     * Queues this actor for drawing from what the latest update computed. It draws nothing itself
     * if update has not yet set frame and the anchors.
     */
    public void render()
    {
        byte[][] rects={{0,0,22,7},{0,7,25,11},{26,0,32,24},{58,0,32,29},{0,24,30,11},{30,24,28,8}};
        byte[][] deathRects={{25,0,28,25},{0,0,25,31},{25,25,20,29}};
        int base=40;
        int ovl;
        // While the game is not paused, the draw order grows with posY, so actors lower on the map
        // get higher order values. While paused, every actor shares order 40.
        if(!game.paused)ovl=30+posY;
        else ovl=40;
        switch(role)
          {
            case ROLE_FIRST:
                // The normal sprite is skipped while hidden, in state 24, and once state 7 has
                // advanced frameIndex to 8. render sees frameIndex after update has incremented
                // it, so the swap starts on the tick that shows the sequence's eighth frame.
                if(!hidden&&state!=24&&(state!=7||frameIndex!=8))
                  {
                    // Image 79 is drawn at drawX and drawY with a fixed order of 25, independent
                    // of the sprite's own order value.
                    SpriteRenderer.addImageItem(79,drawX,drawY,36,(byte)0,25);
                    // drawClip mirrors when faceLeft is false, so direction 3 reuses the
                    // direction-2 frames flipped.
                    drawClip(anchorX,anchorY,frame,!faceLeft,ovl);
                  }
                if(state==7&&frameIndex==8)
                  {
                    // Replaces the sprite with that role's deathRects rectangle from image 40.
                    // Each role uses its own offset from posX and posY.
                    SpriteRenderer.addImageBytesItem(40,posX-21,posY+3,deathRects[0],36,(byte)0,ovl);
                  }
                break;
            case ROLE_SECOND:
                if(!hidden&&state!=24&&(state!=7||frameIndex!=8))
                  {
                    SpriteRenderer.addImageItem(79,drawX,drawY,36,(byte)0,25);
                    drawClip(anchorX,anchorY,frame,!faceLeft,ovl);
                  }
                if(state==7&&frameIndex==8)
                  {
                    SpriteRenderer.addImageBytesItem(40,posX-10,posY+7,deathRects[1],36,(byte)0,ovl);
                  }
                break;
            case ROLE_THIRD:
                if(!hidden&&state!=24&&(state!=7||frameIndex!=8))
                  {
                    SpriteRenderer.addImageItem(79,drawX,drawY,36,(byte)0,25);
                    drawClip(anchorX,anchorY,frame,!faceLeft,ovl);
                  }
                if(state==7&&frameIndex==8)
                  {
                    SpriteRenderer.addImageBytesItem(40,posX-8,posY,deathRects[2],36,(byte)0,ovl);
                  }
                break;
            default:break;
          }
    }

    /**
     * Draws one 25x35 cell of image 75 per call, stepping through the 12-entry index table, and
     * orders it by y+31 so it sorts with the actor.
     */
    public void drawHealEffect(int x,int y)
    {
        byte[][] xy={{0,0,25,35},{25,0,25,35},{50,0,25,35}};
        byte[] index={0,1,2,2,1,0,0,1,2,2,1,0};
        SpriteRenderer.addImageBytesItem(75,x-3,y-1,xy[index[healFrame]],36,(byte)0,y+31);
        healFrame++;
        // At the table's end only states 9 and 21 reset the counter. In state 21 it also switches
        // to 22, so holding state 21 for twelve updates chains into state 22.
        if(healFrame>=index.length)
          {
            if(state==9)
              {
                healFrame=0;
              }
            if(state==21)
              {
                healFrame=0;
                setState((byte)22);
              }
          }
    }

    /**
     * Draws two parts of image 24 at order 9000 for one step of state 24. The second copy uses
     * transform 3 and its own y table, so the pair forms a matching piece above and below. step
     * must be 0 to 4, the length of these tables, which state 24's five frames satisfy.
     */
    public void drawDisEffect(int x,int y,int step)
    {
        byte[][] rct={{0,0,56,32},{56,0,48,30},{60,31,42,16},{0,32,59,32}};
        byte[] index={0,0,1,2,3};
        byte[] x1={-20,-20,-16,-13,-19};
        byte[] y1={-18,-18,-18,-18,-18};
        byte[] x2={-20,-20,-16,-13,-24};
        byte[] y2={14,14,12,-2,14};
        SpriteRenderer.addImageBytesItem(24,x+x1[step],y+y1[step],rct[index[step]],36,(byte)0,9000);
        SpriteRenderer.addImageBytesItem(24,x+x2[step],y+y2[step],rct[index[step]],36,(byte)3,9000);
        if(step>=index.length)
          {
            return;
          }
    }

    /**
     * Once per tick it clears drawX and drawY, counts down cooldown, forces state 7 when hp is
     * gone and then runs the branch for role and state. Most branches choose frames and offsets
     * from direction, pick frame, possibly move, set the anchors and advance frameIndex, wrapping
     * or ending the state at the table's end.
     */
    public void update()
    {
        MapScene sc=game.map;
        drawX=0;
        drawY=0;
        if(cooldown>0)cooldown--;
        // The state!=7 guard keeps the sequence from restarting every tick once it has begun.
        // Clamping hp to 0 keeps a negative value from carrying over.
        if(hp<=0&&state!=7){hp=0;setState((byte)7);}

        switch(role)
          {
            case ROLE_FIRST:
                switch(state)
                  {
                    // State 4 plays 8 entries, each frame held for two ticks, and moves speed
                    // pixels per tick along the direction. Directions 2 and 3 share frames and
                    // differ only in faceLeft and offsets.
                    case 4:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{9,9,10,10,11,11,10,10};
                                offsets=new byte[][]{{3,3},{3,3},{3,2},{3,2},{4,2},{4,2},{3,2},{3,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{3,3,4,4,5,5,4,4};
                                offsets=new byte[][]{{6,2},{6,2},{4,0},{4,0},{5,2},{5,2},{4,0},{4,0}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{6,6,7,7,8,8,7,7};
                                offsets=new byte[][]{{5,2},{5,2},{2,1},{2,1},{4,2},{4,2},{2,1},{2,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{6,6,7,7,8,8,7,7};
                                offsets=new byte[][]{{8,2},{8,2},{7,1},{7,1},{7,2},{7,2},{7,1},{7,1}};
                                break;
                            default:break;
                          }
                        // The frame is taken before move. If move stops the actor with
                        // setState(5), frameIndex is already 0, and the increment below makes
                        // state 5 start its next tick at index 1.
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            move(0,speed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            move(0,-speed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            move(-speed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            move(speed,0);clearX=true;clearY=false;
                          }
                        // drawX and drawY were zeroed at the top, so after this they equal the
                        // post-move position.
                        drawX+=posX;drawY+=posY;
                        // Offsets are subtracted, so a larger offset draws the frame further left
                        // or up. This is how frames of different sizes keep the same foot point.
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // State 5 loops 13 entries, with occasional alternate frames at indices 9 and
                    // 12. Its offsets table is laid out differently: row 0 holds one x per frame
                    // and row 1 a single y.
                    case 5:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{2,2,2,2,2,2,2,2,2,2,2,2,2};
                                offsets=new byte[][]{{2,2,2,2,2,2,2,2,2,2,2,2,2},{2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,0,0,0,0,0,0,0,0,12,0,0,12};
                                offsets=new byte[][]{{13,13,13,13,13,13,13,13,13,12,13,13,12},{2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{1,1,1,1,1,1,1,1,1,13,1,1,13};
                                offsets=new byte[][]{{2,2,2,2,2,2,2,2,2,2,2,2,2},{1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{1,1,1,1,1,1,1,1,1,13,1,1,13};
                                offsets=new byte[][]{{6,6,6,6,6,6,6,6,6,6,6,6,6},{1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        drawX+=posX;drawY+=posY;
                        // Indexes offsets[0] by frameIndex and offsets[1] only at 0, matching the
                        // row layout chosen above. Mixing up the layout would read past the
                        // one-element y row.
                        anchorX=posX-offsets[0][frameIndex];
                        anchorY=posY-offsets[1][0];
                        frameIndex++;if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // The sequence after hp reaches zero. It flips faceLeft at indices 3 and 7 and
                    // draws badge 4 at index 1.
                    case 7:
                        frames=new byte[]{0,1,2,1,0,1,2,1,0};
                        frame=frames[frameIndex];
                        offsets=new byte[][]{{13,2},{2,1},{2,2},{6,1},{13,2},{2,1},{2,2},{6,1},{13,2}};
                        if(frameIndex==1)GameCore.spawnEffect(posX-9,posY-27,4,0);
                        if(frameIndex!=3&&frameIndex!=7){faceLeft=true;}else{faceLeft=false;}
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        // frameIndex is pinned to the last entry, so every later tick in this
                        // state repeats the final frame and calls MainCanvas.setState(15) again.
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=(short)(frames.length-1);
                            MainCanvas.setState((byte)15);
                          }
                        break;
                    // State 8, started by handleKey when attackKind is 0, plays 6 frames once
                    // and returns to state 5 keeping its direction.
                    case 8:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{2,22,24,25,23,2};
                                offsets=new byte[][]{{2,2},{0,0},{15,2},{14,2},{13,2},{2,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,14,16,17,15,0};
                                offsets=new byte[][]{{13,2},{4,0},{7,-17},{1,-9},{1,0},{13,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{1,18,20,21,19,1};
                                offsets=new byte[][]{{2,1},{5,0},{15,0},{10,0},{5,0},{2,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{1,18,20,21,19,1};
                                offsets=new byte[][]{{6,1},{18,0},{7,0},{7,0},{7,0},{6,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        // move(0,0) enters none of the axis branches, so only the map clamp can
                        // change the position during this animation.
                        move(0,0);
                        clearY=false;clearX=false;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // In state 10 the selected enemies entry is pinned beside the actor before
                    // every step and the actor moves pushSpeed along its direction. The entry sits
                    // 32 below, 8 above, 32 left or 16 right, depending on the direction.
                    case 10:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{41,41,42,42};
                                offsets=new byte[][]{{1,2},{1,2},{0,3},{0,3}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{39,39,40,40};
                                offsets=new byte[][]{{0,2},{0,2},{1,2},{1,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{33,33,34,34};
                                offsets=new byte[][]{{2,2},{2,2},{2,2},{2,2}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{33,33,34,34};
                                offsets=new byte[][]{{7,2},{7,2},{5,2},{5,2}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            // Writing the entry before move means move's tile probes see the entry
                            // already beside the actor, not where it was last tick.
                            MapScene.enemies[game.enemyIndex][1]=posY+32;move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        // Only at the wrap of the 4-entry cycle does a pending touch switch to
                        // state 87. A touch early in the cycle still lets the remaining frames
                        // play.
                        frameIndex++;if(frameIndex>=frames.length){frameIndex=0;if(pendingAction){setState((byte)87);pendingAction=false;}}
                        break;
                    // State 11 places the entry exactly as state 10 does but moves the opposite
                    // way along the direction, so the actor keeps facing the entry while backing
                    // away from it.
                    case 11:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{41,41,42,42};
                                offsets=new byte[][]{{1,2},{1,2},{0,3},{0,3}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{38,38,37,37};
                                offsets=new byte[][]{{1,2},{1,2},{0,2},{0,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{36,36,35,35};
                                offsets=new byte[][]{{2,1},{2,1},{2,1},{2,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{36,36,35,35};
                                offsets=new byte[][]{{2,1},{2,1},{2,1},{2,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY+32;move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;if(frameIndex>=frames.length){frameIndex=0;if(pendingAction){setState((byte)87);pendingAction=false;}}
                        break;
                    // The role-0 sequence where posY jumps by -65 at index 11. Until then the
                    // rising y offsets (11 up to 66) draw the sprite climbing while posY stays
                    // put. It ends facing direction 0 in state 5.
                    case 12:
                      {
                        faceLeft=true;
                        frames=new byte[]{2,26,26,26,26,27,28,27,28,27,28,26,26,2};
                        byte[] dy={0,0,0,0,0,0,0,0,0,0,0,-65,0,0};
                        offsets=new byte[][]{{2,2},{6,1},{6,1},{6,1},{6,1},{11,11},{11,22},{11,33},{11,44},{11,55},{11,66},{6,1},{6,1},{2,2}};
                        frame=frames[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;if(frameIndex>=frames.length){frameIndex=0;direction=0;setState((byte)5);}
                        break;
                      }
                    // The state that move starts on a standable landing. At index 5, posY gains 64
                    // while the y offset becomes 65, so anchorY is the old posY minus 1 and the
                    // sprite does not jump. The offsets then shrink by about 13 per tick so the
                    // sprite slides down to its new place.
                    case 13:
                      {
                        faceLeft=true;
                        frames=new byte[]{0,30,30,30,30,29,29,29,29,29,30,30,0};
                        byte[] dy={0,0,0,0,0,64,0,0,0,0,0,0,0};
                        offsets=new byte[][]{{12,2},{14,-2},{14,-2},{14,-2},{14,-2},{18,65},{18,52},{18,37},{18,24},{18,11},{14,-2},{14,-2},{12,2}};
                        frame=frames[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;if(frameIndex>=frames.length){frameIndex=0;direction=1;setState((byte)5);}
                        break;
                      }
                    // Started by a side ledge in move. It needs direction 2 or 3, because only
                    // those cases give dx and dy the 11 entries indexed below. At index 5 the
                    // position jumps 35 sideways and 32 along positive y, and the offsets hide the
                    // jump.
                    case 20:
                      {
                        frames=new byte[]{1,32,32,32,32,31,31,31,32,32,1};
                        byte[] dy={0};
                        byte[] dx={0};
                        switch(direction)
                          {
                            case 2:
                                faceLeft=true;
                                dx=new byte[]{0,0,0,0,0,-35,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{1,1},{12,2},{12,2},{12,2},{12,2},{-14,38},{-6,20},{-3,8},{12,2},{12,2},{1,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                dx=new byte[]{0,0,0,0,0,35,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{7,1},{6,2},{6,2},{6,2},{6,2},{30,38},{22,20},{19,8},{6,2},{6,2},{7,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        posX+=dx[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        clearX=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            switch(direction)
                              {
                                case 2:direction=2;break;
                                case 3:direction=3;break;
                                default:break;
                              }
                            setState((byte)5);
                          }
                        break;
                      }
                    // State 21 for role 0, started by handleKey when attackKind is 1, plays 8
                    // frames once. At index 5 it spawns a type-1 effect one step ahead in the
                    // facing direction, moving 8 pixels per tick.
                    case 21:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{2,22,22,22,22,25,23,2};
                                offsets=new byte[][]{{2,2},{0,1},{0,1},{0,1},{0,1},{14,2},{13,2},{2,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,14,14,14,14,17,15,0};
                                offsets=new byte[][]{{13,2},{4,0},{4,0},{4,0},{4,0},{1,-9},{1,0},{13,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{1,18,18,18,18,21,19,1};
                                offsets=new byte[][]{{2,1},{5,0},{5,0},{5,0},{5,0},{10,0},{5,0},{2,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{1,18,18,18,18,21,19,1};
                                offsets=new byte[][]{{7,1},{18,0},{18,0},{18,0},{18,0},{7,0},{7,0},{7,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        clearY=false;clearX=false;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        // addEffect's arguments are position, type, direction, per-tick velocity,
                        // a 16x16 size, and 0 for both the tick counter and sprite frame.
                        if(frameIndex==5)
                          {
                            switch(direction)
                              {
                                case 0:addEffect(posX,posY-8,1,0,0,-8,16,16,0,0);break;
                                case 1:addEffect(posX,posY+8,1,1,0,8,16,16,0,0);break;
                                case 2:addEffect(posX-16,posY,1,2,-8,0,16,16,0,0);break;
                                case 3:addEffect(posX+16,posY,1,3,8,0,16,16,0,0);break;
                                default:break;
                              }
                          }
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // State 24 forces direction 1 and keeps one offset pair. Each tick it hands
                    // frameIndex (0 to 4) to drawDisEffect, then returns to state 5 after five ticks.
                    case 24:
                        faceLeft=true;
                        frames=new byte[]{0,0,0,0,0};
                        offsets=new byte[][]{{8,2}};
                        frame=frames[frameIndex];
                        direction=1;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        drawDisEffect(posX,posY,frameIndex);
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // State 87 holds a single pose with no frameIndex advance, and keeps the
                    // enemies entry beside the actor every tick. It only ends through handleKey:
                    // OK ends it once isClearOfBlock, and direction keys enter state 10 or 11.
                    case 87:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frame=42;offsets=new byte[][]{{0,3}};
                                MapScene.enemies[game.enemyIndex][1]=posY-8;
                                break;
                            case 1:
                                faceLeft=true;
                                frame=37;offsets=new byte[][]{{0,2}};
                                MapScene.enemies[game.enemyIndex][1]=posY+32;
                                break;
                            case 2:
                                faceLeft=true;
                                frame=35;offsets=new byte[][]{{2,1}};
                                MapScene.enemies[game.enemyIndex][0]=posX-32;
                                break;
                            case 3:
                                faceLeft=false;
                                frame=35;offsets=new byte[][]{{0,1}};
                                MapScene.enemies[game.enemyIndex][0]=posX+16;
                                break;
                            default:break;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];anchorY=posY-offsets[0][1];
                        break;
                    default:break;
                  }
                break;
            case ROLE_SECOND:
                switch(state)
                  {
                    // Role 1's version of the same loop. Only its frame ids and offset pairs
                    // differ from role 0.
                    case 4:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{14,14,15,15,16,16,15,15};
                                offsets=new byte[][]{{1,2},{1,2},{2,2},{2,2},{1,2},{1,2},{2,2},{2,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{8,8,9,9,10,10,9,9};
                                offsets=new byte[][]{{4,1},{4,1},{5,2},{5,2},{4,2},{4,2},{5,2},{5,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{11,11,12,12,13,13,12,12};
                                offsets=new byte[][]{{3,4},{3,4},{3,1},{3,1},{15,3},{15,3},{3,1},{3,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{11,11,12,12,13,13,12,12};
                                offsets=new byte[][]{{3,4},{3,4},{-1,1},{-1,1},{3,3},{3,3},{-1,1},{-1,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            move(0,speed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            move(0,-speed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            move(-speed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            move(speed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // Unlike role 0, role 1's resting state uses one offset pair for all 13
                    // entries, read as offsets[0][0] and offsets[0][1].
                    case 5:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{4,4,4,4,4,4,4,4,4,4,4,4,4};
                                offsets=new byte[][]{{2,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,0,0,0,0,0,0,0,0,1,0,0,1};
                                offsets=new byte[][]{{2,1}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{2,2,2,2,2,2,2,2,2,3,2,2,3};
                                offsets=new byte[][]{{9,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{2,2,2,2,2,2,2,2,2,3,2,2,3};
                                offsets=new byte[][]{{-1,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        frameIndex++;if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // Role 1 keeps role 0's structure but uses its own frame ids, one offset pair
                    // per entry, and a badge one pixel higher.
                    case 7:
                        frames=new byte[]{0,2,4,2,0,2,4,2,0};
                        frame=frames[frameIndex];
                        offsets=new byte[][]{{2,1},{9,1},{2,2},{-1,1},{2,1},{9,1},{2,2},{-1,1},{2,1}};
                        if(frameIndex!=3&&frameIndex!=7){faceLeft=true;}else{faceLeft=false;}
                        if(frameIndex==1)GameCore.spawnEffect(posX-9,posY-28,4,0);
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=(short)(frames.length-1);
                            MainCanvas.setState((byte)15);
                          }
                        break;
                    // Role 1's one-shot plays 9 frames, holding its windup frame for four ticks,
                    // and then returns to state 5.
                    case 8:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{4,25,25,25,25,27,28,26,4};
                                offsets=new byte[][]{{2,2},{1,2},{1,2},{1,2},{1,2},{17,2},{15,2},{12,2},{2,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,17,17,17,17,19,20,18,0};
                                offsets=new byte[][]{{2,1},{2,2},{2,2},{2,2},{2,2},{9,-5},{0,2},{0,2},{2,1}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{2,21,21,21,21,23,24,22,2};
                                offsets=new byte[][]{{9,1},{2,2},{2,2},{2,2},{2,2},{23,1},{19,1},{14,1},{9,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{2,21,21,21,21,23,24,22,2};
                                offsets=new byte[][]{{-1,1},{4,2},{4,2},{4,2},{4,2},{4,1},{4,1},{4,1},{-1,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        move(0,0);
                        clearY=false;clearX=false;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // Same pinning and movement as role 0's state 10, with role 1's frame ids. The
                    // pending check is likewise deferred to the cycle's wrap.
                    case 10:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{38,38,37,37};
                                offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{29,29,30,30};
                                offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{34,34,33,33};
                                offsets=new byte[][]{{9,1},{9,1},{9,1},{9,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{34,34,33,33};
                                offsets=new byte[][]{{5,1},{5,1},{5,1},{5,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY+32;move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            if(pendingAction){setState((byte)87);pendingAction=false;}
                          }
                        break;
                    // Role 1 backs away from the pinned entry just as role 0 does in state 11.
                    case 11:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{38,38,37,37};
                                offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{32,32,31,31};
                                offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{36,36,35,35};
                                offsets=new byte[][]{{7,1},{7,1},{7,1},{7,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{36,36,35,35};
                                offsets=new byte[][]{{5,1},{5,1},{5,1},{5,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY+32;move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            if(pendingAction){setState((byte)87);pendingAction=false;}
                          }
                        break;
                    // Role 1's landing sequence. The same 64-pixel drop at index 5 is masked by y
                    // offsets from 61 down to 8.
                    case 13:
                      {
                        faceLeft=true;
                        frames=new byte[]{0,40,40,40,40,39,39,39,39,39,40,40,0};
                        byte[] dy={0,0,0,0,0,64,0,0,0,0,0,0,0};
                        offsets=new byte[][]{{6,2},{11,1},{11,1},{11,1},{11,1},{4,61},{4,46},{4,35},{4,21},{4,8},{11,1},{11,1},{6,2}};
                        frame=frames[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            direction=1;
                            setState((byte)5);
                          }
                        break;
                      }
                    // A held pose with no frameIndex advance. handleKey leaves it for state 5 when
                    // the active role is 1 and the scene reports no object hit.
                    case 14:
                        faceLeft=false;
                        frame=6;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-6;
                        anchorY=posY-2;
                        break;
                    // Role 1's side-ledge sequence moves 34 pixels sideways at index 5 instead
                    // of role 0's 35.
                    case 20:
                      {
                        frames=new byte[]{2,41,41,41,41,42,42,42,41,41,2};
                        byte[] dy={0};
                        byte[] dx={0};
                        switch(direction)
                          {
                            case 2:
                                faceLeft=true;
                                dx=new byte[]{0,0,0,0,0,-34,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{9,2},{6,2},{6,2},{6,2},{6,2},{-19,37},{-6,24},{0,10},{6,2},{6,2},{9,2}};
                                break;
                            case 3:
                                faceLeft=false;
                                dx=new byte[]{0,0,0,0,0,34,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{3,2},{0,2},{0,2},{0,2},{0,2},{29,37},{16,24},{10,10},{0,2},{0,2},{3,2}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        posX+=dx[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        clearX=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            switch(direction)
                              {
                                case 2:direction=2;break;
                                case 3:direction=3;break;
                                default:break;
                              }
                            setState((byte)5);
                          }
                        break;
                      }
                    // Role 1's state 21 uses the transposed offsets layout, with row 0 the x per
                    // entry and row 1 the y per entry. It spawns a type-76 effect at index 2 and,
                    // toward positive y, places it 16 below posY instead of 8.
                    case 21:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{4,7,7,7,7,7,7,7,7,7,7,7,7,7,7,4};
                                offsets=new byte[][]{{2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2},{2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,5,5,5,5,5,5,5,5,5,5,5,5,5,5,0};
                                offsets=new byte[][]{{2,3,3,3,3,3,3,3,3,3,3,3,3,3,3,2},{1,2,2,2,2,2,2,2,2,2,2,2,2,2,2,1}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{2,6,6,6,6,6,6,6,6,6,6,6,6,6,6,2};
                                offsets=new byte[][]{{9,8,8,8,8,8,8,8,8,8,8,8,8,8,8,9},{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{2,6,6,6,6,6,6,6,6,6,6,6,6,6,6,2};
                                offsets=new byte[][]{{-1,3,3,3,3,3,3,3,3,3,3,3,3,3,3,-1},{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        clearY=false;clearX=false;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][frameIndex];
                        anchorY=posY-offsets[1][frameIndex];
                        if(frameIndex==2)
                          {
                            switch(direction)
                              {
                                case 0:addEffect(posX,posY-8,76,0,0,-8,16,16,0,0);break;
                                case 1:addEffect(posX,posY+16,76,1,0,8,16,16,0,0);break;
                                case 2:addEffect(posX-16,posY,76,2,-8,0,16,16,0,0);break;
                                case 3:addEffect(posX+16,posY,76,3,8,0,16,16,0,0);break;
                                default:break;
                              }
                          }
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // Role 1's copy of state 24. Only the offset pair differs.
                    case 24:
                        faceLeft=true;
                        frames=new byte[]{0,0,0,0,0};
                        offsets=new byte[][]{{6,2}};
                        frame=frames[frameIndex];
                        direction=1;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        drawDisEffect(posX,posY,frameIndex);
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // Role 1's held pose. The entry placement matches the other roles.
                    case 87:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frame=37;offsets=new byte[][]{{1,2}};
                                MapScene.enemies[game.enemyIndex][1]=posY-8;
                                break;
                            case 1:
                                faceLeft=true;
                                frame=31;offsets=new byte[][]{{1,2}};
                                MapScene.enemies[game.enemyIndex][1]=posY+32;
                                break;
                            case 2:
                                faceLeft=true;
                                frame=35;offsets=new byte[][]{{7,1}};
                                MapScene.enemies[game.enemyIndex][0]=posX-32;
                                break;
                            case 3:
                                faceLeft=false;
                                frame=35;offsets=new byte[][]{{5,1}};
                                MapScene.enemies[game.enemyIndex][0]=posX+16;
                                break;
                            default:break;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];anchorY=posY-offsets[0][1];
                        break;
                    default:break;
                  }
                break;
            case ROLE_THIRD:
                switch(state)
                  {
                    // Role 2's walk loop. Like the others, it starts with a two-tick hold on its
                    // first frame.
                    case 4:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{13,13,11,11,12,12,11,11};
                                offsets=new byte[][]{{0,0},{0,0},{2,5},{2,5},{2,0},{2,0},{2,5},{2,5}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{6,6,5,5,7,7,5,5};
                                offsets=new byte[][]{{-1,1},{-1,1},{1,3},{1,3},{3,1},{3,1},{1,3},{1,3}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{8,8,9,9,10,10,9,9};
                                offsets=new byte[][]{{2,2},{2,2},{0,1},{0,1},{2,3},{2,3},{0,1},{0,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{8,8,9,9,10,10,9,9};
                                offsets=new byte[][]{{2,2},{2,2},{-1,1},{-1,1},{1,3},{1,3},{-1,1},{-1,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            move(0,speed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            move(0,-speed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            move(-speed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            move(speed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // Role 2's resting loop uses a single offset pair, as role 1 does.
                    case 5:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{4,4,4,4,4,4,4,4,4,4,4,4,4};
                                offsets=new byte[][]{{1,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,0,0,0,0,0,0,0,0,1,0,0,1};
                                offsets=new byte[][]{{1,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{2,2,2,2,2,2,2,2,2,3,2,2,3};
                                offsets=new byte[][]{{-1,2}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{2,2,2,2,2,2,2,2,2,3,2,2,3};
                                offsets=new byte[][]{{0,2}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)frameIndex=0;
                        break;
                    // Role 2 uses one offset pair for the whole sequence, so flipping faceLeft at
                    // indices 3 and 7 mirrors about that fixed anchor.
                    case 7:
                        frames=new byte[]{0,2,4,2,0,2,4,2,0};
                        frame=frames[frameIndex];
                        offsets=new byte[][]{{1,2}};
                        if(frameIndex!=3&&frameIndex!=7)
                          {
                            faceLeft=true;
                          }
                        else{faceLeft=false;}
                        if(frameIndex==1)GameCore.spawnEffect(posX-9,posY-27,4,0);
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=(short)(frames.length-1);
                            MainCanvas.setState((byte)15);
                          }
                        break;
                    // Role 2's one-shot plays 10 frames, alternating two windup frames before the
                    // four action frames.
                    case 8:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{4,27,28,27,28,30,31,32,29,4};
                                offsets=new byte[][]{{1,2},{0,-1},{0,-1},{0,-1},{0,-1},{2,-2},{2,-2},{2,-2},{2,-2},{1,2}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{0,21,22,21,22,24,25,26,23,0};
                                offsets=new byte[][]{{1,2},{3,0},{4,0},{3,0},{4,0},{0,-35},{0,-30},{0,-38},{0,0},{1,2}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{2,46,33,46,33,35,36,37,34,2};
                                offsets=new byte[][]{{-1,2},{1,2},{1,2},{1,2},{1,2},{43,2},{40,2},{41,2},{7,2},{-1,2}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{2,46,33,46,33,35,36,37,34,2};
                                offsets=new byte[][]{{0,2},{8,2},{8,2},{8,2},{8,2},{7,2},{7,2},{7,2},{7,2},{0,2}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        move(0,0);
                        clearY=false;clearX=false;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length){frameIndex=0;setState((byte)5);}
                        break;
                    // States 9 and 21 share a fixed frame 14 with direction forced to 1.
                    // drawHealEffect advances its own counter: state 9 loops it, and state 21 moves
                    // on to state 22 after twelve ticks.
                    case 9:
                    case 21:
                        faceLeft=true;
                        direction=1;
                        drawX+=posX;drawY+=posY;
                        frame=14;
                        anchorX=posX-3;anchorY=posY-2;
                        drawHealEffect(posX,posY);
                        break;
                    // Role 2's state 10 matches the other roles apart from frames and offsets.
                    case 10:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{45,45,44,44};
                                offsets=new byte[][]{{2,2},{2,2},{2,1},{2,1}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{43,43,42,42};
                                offsets=new byte[][]{{0,2},{0,2},{0,1},{0,1}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{38,38,39,39};
                                offsets=new byte[][]{{4,2},{4,2},{5,1},{5,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{38,38,39,39};
                                offsets=new byte[][]{{8,2},{8,2},{5,1},{5,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY+32;move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            if(pendingAction){setState((byte)87);pendingAction=false;}
                          }
                        break;
                    // Role 2's state 11 matches the other roles apart from frames and offsets.
                    case 11:
                        switch(direction)
                          {
                            case 0:
                                faceLeft=true;
                                frames=new byte[]{45,45,44,44};
                                offsets=new byte[][]{{2,2},{2,2},{2,1},{2,1}};
                                break;
                            case 1:
                                faceLeft=true;
                                frames=new byte[]{43,43,42,42};
                                offsets=new byte[][]{{0,2},{0,2},{0,1},{0,1}};
                                break;
                            case 2:
                                faceLeft=true;
                                frames=new byte[]{40,40,41,41};
                                offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2}};
                                break;
                            case 3:
                                faceLeft=false;
                                frames=new byte[]{40,40,41,41};
                                offsets=new byte[][]{{3,2},{3,2},{3,2},{3,2}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        if(direction==1)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY+32;
                            move(0,-pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==0)
                          {
                            MapScene.enemies[game.enemyIndex][1]=posY-8;
                            move(0,pushSpeed);clearX=false;clearY=true;
                          }
                        else if(direction==2)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX-32;
                            move(pushSpeed,0);clearX=true;clearY=false;
                          }
                        else if(direction==3)
                          {
                            MapScene.enemies[game.enemyIndex][0]=posX+16;
                            move(-pushSpeed,0);clearX=true;clearY=false;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            if(pendingAction){setState((byte)87);pendingAction=false;}
                          }
                        break;
                    // Role 2's landing sequence, with the usual 64-pixel drop at index 5.
                    case 13:
                      {
                        faceLeft=true;
                        frames=new byte[]{0,18,18,18,18,17,17,17,17,17,18,18,0};
                        byte[] dy={0,0,0,0,0,64,0,0,0,0,0,0,0};
                        offsets=new byte[][]{{0,1},{5,3},{5,3},{5,3},{5,3},{4,57},{4,44},{4,35},{4,28},{4,10},{5,3},{5,3},{0,1}};
                        frame=frames[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            direction=1;
                            setState((byte)5);
                          }
                        break;
                      }
                    // Role 2's side-ledge sequence, moving 34 pixels sideways at index 5.
                    case 20:
                      {
                        frames=new byte[]{2,20,20,20,20,19,19,19,20,20,2};
                        byte[] dy={0};
                        byte[] dx={0};
                        switch(direction)
                          {
                            case 2:
                                faceLeft=true;
                                dx=new byte[]{0,0,0,0,0,-34,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{0,1},{2,2},{2,2},{2,2},{2,2},{-16,34},{-7,24},{-1,8},{2,2},{2,2},{0,1}};
                                break;
                            case 3:
                                faceLeft=false;
                                dx=new byte[]{0,0,0,0,0,34,0,0,0,0,0};
                                dy=new byte[]{0,0,0,0,0,32,0,0,0,0,0};
                                offsets=new byte[][]{{0,1},{4,2},{4,2},{4,2},{4,2},{20,34},{11,24},{5,8},{4,2},{4,2},{0,1}};
                                break;
                            default:break;
                          }
                        frame=frames[frameIndex];
                        posX+=dx[frameIndex];
                        posY+=dy[frameIndex];
                        clearY=true;
                        clearX=true;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            switch(direction)
                              {
                                case 2:direction=2;break;
                                case 3:direction=3;break;
                                default:break;
                              }
                            setState((byte)5);
                          }
                        break;
                      }
                    // Reached only from state 21 through drawHealEffect. It plays 5 frames facing
                    // direction 1.
                    case 22:
                        faceLeft=true;
                        direction=1;
                        frames=new byte[]{15,15,16,16,0};
                        frame=frames[frameIndex];
                        offsets=new byte[][]{{1,2},{1,2},{1,2},{1,2},{1,2}};
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[frameIndex][0];
                        anchorY=posY-offsets[frameIndex][1];
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            // Runs once, on the tick the 5 frames run out, because setState below
                            // leaves state 22 right after.
                            GameCore.spawnEffect(posX-6,posY-9,3,0);
                            // restore every character to full health
                            for(int i=0;i<game.players.length;i++)
                              {
                                // Touches every entry of game.players, not just this actor,
                                // including any whose hp is already at maxHp.
                                game.players[i].hp=game.players[i].maxHp;
                              }
                            frameIndex=0;setState((byte)5);
                          }
                        break;
                    // Role 2's copy of state 24.
                    case 24:
                        faceLeft=true;
                        frames=new byte[]{0,0,0,0,0};
                        offsets=new byte[][]{{1,2}};
                        frame=frames[frameIndex];
                        direction=1;
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];
                        anchorY=posY-offsets[0][1];
                        drawDisEffect(posX,posY,frameIndex);
                        frameIndex++;
                        if(frameIndex>=frames.length)
                          {
                            frameIndex=0;
                            setState((byte)5);
                          }
                        break;
                    // Role 2's held pose, with the same entry placement as the other roles.
                    case 87:
                        switch(direction)
                          {
                            case 0:{faceLeft=true;frame=44;offsets=new byte[][]{{2,1}};
                                MapScene.enemies[game.enemyIndex][1]=posY-8;break;}
                            case 1:{faceLeft=true;frame=42;offsets=new byte[][]{{0,1}};
                                MapScene.enemies[game.enemyIndex][1]=posY+32;break;}
                            case 2:{faceLeft=true;frame=41;offsets=new byte[][]{{1,2}};
                                MapScene.enemies[game.enemyIndex][0]=posX-32;break;}
                            case 3:{faceLeft=false;frame=41;offsets=new byte[][]{{3,2}};
                                MapScene.enemies[game.enemyIndex][0]=posX+16;break;}
                            default:break;
                          }
                        drawX+=posX;drawY+=posY;
                        anchorX=posX-offsets[0][0];anchorY=posY-offsets[0][1];break;
                    default:break;
                  }
                break;
            default:break;
          }
    }

    /**
     * Negative codes -1 to -5 and the digit characters map to the same actions. Commands go to
     * game.players[currentPlayer], while setDir updates this instance's dir. The checks within a key
     * are sequential ifs, so a state set by one if is seen by the next.
     */
    public void handleKey(int i)
    {
        if(locked){return;}
        byte m=GameCore.currentPlayer;
        switch(i)
          {
            case -5:
            case '5':
              {
                // In state 5, talking, then grabbing, then a pending confirmation, then a full
                // energy gauge are tried in that order, and only the first that applies acts.
                if(game.players[m].state==5)
                  {
                    if(game.canTalk())
                      {
                        game.talk();
                        break;
                      }
                    if(game.canGrab())
                      {
                        game.grab();
                        break;
                      }
                    if(game.waitConfirm)
                      {
                        game.confirmed=true;
                        break;
                      }
                    // attackKind 0 starts state 8 and 1 starts state 21. energy is
                    // cleared even for any other option, which then does nothing.
                    if(game.energy==40)
                      {
                        switch(game.attackKind)
                          {
                            case 0:
                                game.players[m].setState((byte)8);
                                break;
                            case 1:
                                game.players[m].setState((byte)21);
                                break;
                            default:break;
                          }
                        game.energy=0;
                      }
                    break;
                  }
                if(game.players[m].state==87)
                  {
                    // OK lets go only when isClearOfBlock. Leaving state 87 also
                    // zeroes column 7 of the selected enemies entry and resets the scene's
                    // enemies.
                    if(game.map.isClearOfBlock(game.players[m].direction))
                      {
                        game.players[m].setState((byte)5);
                        MapScene.enemies[game.enemyIndex][7]=0;
                        game.map.resetEnemies();
                      }
                    break;
                  }
                // Applies only when role 1 is active and its object is in state 14. Otherwise
                // game.showText(144,-1,8) is called and the state is kept.
                if(GameCore.currentPlayer==1&&game.players[1].state==14)
                  {
                    if(!game.map.isHeroInGateway())
                      {
                        game.players[1].setState((byte)5);
                        game.map.releaseLevers();
                        break;
                      }
                    game.showText(144,-1,8);
                  }
                break;
              }
            case -4:
            case '6':
                // From rest, a direction key sets the direction and starts state 4. Because state
                // is then 4, the state-87 tests below fail on the same press.
                if(game.players[m].state==5)
                  {
                    game.players[m].direction=3;
                    setDir((byte)3);
                    game.players[m].setState((byte)4);
                  }
                // In state 87, the key toward the current facing starts state 10 and the opposite
                // key starts state 11. For key '6', facing 3 gives 10 and facing 2 gives 11.
                if(game.players[m].state==87&&game.players[m].direction==2)
                  {
                    game.players[m].setState((byte)11);
                  }
                if(game.players[m].state==87&&game.players[m].direction==3)
                  {
                    game.players[m].setState((byte)10);
                  }
                break;
            case -3:
            case '4':
                if(game.players[m].state==5)
                  {
                    game.players[m].direction=2;
                    setDir((byte)2);
                    game.players[m].setState((byte)4);
                  }
                if(game.players[m].state==87&&game.players[m].direction==2)
                  {
                    game.players[m].setState((byte)10);
                  }
                if(game.players[m].state==87&&game.players[m].direction==3)
                  {
                    game.players[m].setState((byte)11);
                  }
                break;
            case -2:
            case '8':
                if(game.players[m].state==5)
                  {
                    game.players[m].direction=1;
                    setDir((byte)1);
                    game.players[m].setState((byte)4);
                  }
                if(game.players[m].state==87&&game.players[m].direction==0)
                  {
                    game.players[m].setState((byte)11);
                  }
                if(game.players[m].state==87&&game.players[m].direction==1)
                  {
                    game.players[m].setState((byte)10);
                  }
                break;
            case -1:
            case '2':
                if(game.players[m].state==5)
                  {
                    // When game.blockDown is set, this key only raises downRequested and does not
                    // start walking.
                    if(!game.blockDown)
                      {
                        game.players[m].direction=0;
                        setDir((byte)0);
                        game.players[m].setState((byte)4);
                      }
                    else
                      {
                        game.downRequested=true;
                      }
                  }
                if(game.players[m].state==87&&game.players[m].direction==0)
                  {
                    game.players[m].setState((byte)10);
                  }
                if(game.players[m].state==87&&game.players[m].direction==1)
                  {
                    game.players[m].setState((byte)11);
                  }
                break;
            case '0':
                // Key '0' acts only in state 5 or 14. It raises key0Pressed and sets both clear
                // flags.
                if(game.players[m].state!=5&&game.players[m].state!=14){break;}
                game.key0Pressed=true;
                clearX=true;
                clearY=true;
                break;
            case '1':
                if(game.players[m].state==5){game.key1Pressed=true;}
                break;
            case '3':
                if(game.players[m].state==5){game.key3Pressed=true;}
                break;
            default:break;
          }
    }

    /**
     * A touch stops state 4 at once. In states 10 and 11 it only marks the touch, and update
     * enters state 87 when the current cycle wraps.
     */
    public void handleKeyRelease()
    {
        if(state==4)
          {
            setState((byte)5);
          }
        if(state==10||state==11)
          {
            pendingAction=true;
          }
    }

    /**
     * The ids matched here equal frame numbers in each role's state 8 tables, for example 16, 20
     * and 24 for role 0. The box is relative to the actor's position.
     */
    public void setBox(int roleId,int frameId)
    {
        switch(roleId)
          {
            case 0:
                switch(frameId)
                  {
                    case 16:
                        boxX=-15;
                        boxY=17;
                        boxW=48;boxH=26;
                        break;
                    // Sideways boxes flip with faceLeft. With faceLeft true, role 0's box covers
                    // posX-24 to posX; otherwise it starts 16 to the right.
                    case 20:boxX=faceLeft?-24:16;boxY=0;boxW=24;boxH=39;break;
                    case 24:boxX=-13;
                        boxY=-8;
                        boxW=44;
                        boxH=45;
                        break;
                    default:break;
                  }break;
            case 1:switch(frameId)
              {
                case 19:boxX=-10;boxY=14;boxW=48;boxH=22;break;
                case 23:boxX=faceLeft?-25:16;boxY=0;boxW=25;boxH=40;break;
                case 27:
                    boxX=-16;
                    boxY=-8;boxW=44;boxH=42;
                    break;
                default:
                    break;
              }break;
            case 2:
                switch(frameId)
                  {
                    case 24:
                        boxX=-6;
                        boxY=27;
                        boxW=32;
                        boxH=35;
                        break;
                    case 30:
                        boxX=-6;boxY=0;boxW=31;boxH=62;break;
                    case 35:
                        boxX=faceLeft?-39:16;boxY=0;boxW=39;boxH=26;
                        break;
                    default:break;
                  }
                break;
            default:break;
          }
    }

    // each clip part is 5 bytes: clip index, x, y, mirrored x, transform
    private void drawClip(int x,int y,int id,boolean flip,int order)
    {
        // frame must index an existing entry of this role's table. The table must be loaded by
        // applyParams first, or the lookup fails on null.
        byte[] data=frameTables[role][id];
        // Uses the same image id per role that applyParams requests.
        int fid=role==0?72:role==1?73:74;
        // Steps five bytes per part, so a table whose length is not a multiple of 5 would read
        // past its end.
        for(int i=0;i<data.length;i+=5)
          {
            // When mirrored, x comes from the part's mirrored field and the transform's low bit is
            // toggled. A part {4,10,2,-3,0} draws at x-3 with transform 1 instead of x+10 with
            // transform 0.
            SpriteRenderer.addImageShortItem(fid,x+data[i+(flip?3:1)],y+data[i+2],
                                  clipData[role][data[i]],36,(byte)(flip?data[i+4]^1:data[i+4]),order);
          }
    }

    public void setState(byte s)
    {
        // Always restarts the new state at frame 0, even when s equals the current state, so
        // re-entering a state replays its animation. lastState and newState are static and shared.
        frameIndex=0;lastState=state;newState=s;state=newState;
    }
    public void setDir(byte d){prevDir=dir;dir=d;}
    public static void updateEffects()
    {
        // Walks the list backwards, so removeElementAt(i) only shifts entries already visited.
        for(int i=effects.size()-1;i>=0;i--)
          {
            int[] ef=(int[])effects.elementAt(i);
            switch(ef[2])
              {
                // A type-1 effect moves by its velocity every tick, and ef[9] alternates 0 and 1
                // as the sprite frame. After 15 ticks it draws badge 9 and is removed; spawned
                // with velocity 8, it has travelled 120 pixels by then.
                case 1:
                  {
                    ef[0]+=ef[4];
                    ef[1]+=ef[5];
                    ef[8]++;ef[9]=ef[8]%2;
                    // Per-direction correction used to place the badge against the sprite's drawn
                    // position.
                    byte[] xAdjust={0,0};
                    switch(ef[3])
                      {
                        case 0: xAdjust=new byte[]{-6,7};break;
                        case 1: xAdjust=new byte[]{-5,6};break;
                        case 2: xAdjust=new byte[]{-5,0};break;
                        case 3: xAdjust=new byte[]{-8,0};break;
                        default:break;
                      }
                    boolean removed=false;
                    if(ef[8]>=15){
                        GameCore.spawnEffect(ef[0]+xAdjust[0]+4,
                                    ef[1]+xAdjust[1]-4,9,0);effects.removeElementAt(i);removed=true;}

                    // When game.findObjectIndex(38) finds an object, that entry's columns 3 to 5
                    // are set from this effect, and the effect is removed if the timeout did not
                    // already remove it.
                    if(game.findObjectIndex(38)!=-1)
                      {
                        int idx=game.findObjectIndex(38);
                        MapScene.objects[idx][5]=(short)ef[3];
                        MapScene.objects[idx][4]=0;
                        MapScene.objects[idx][3]=7;
                        if(!removed){effects.removeElementAt(i);removed=true;}
                      }
                    // Tests a 14x14 box one pixel inside the effect's corner against enemies. The
                    // badge is placed on the side it came from, and an entry whose column 6 is 1
                    // gets a per-direction state: 0 gives 5, 1 gives 6, 2 gives 3, 3 gives 4.
                    if(game.map.findEnemyOverlap(ef[0]+1,ef[1]-1,14,14)!=-1)
                      {int hit=game.map.findEnemyOverlap(ef[0]+1,ef[1]-1,14,14);
                        switch(ef[3])
                          {
                            case 0:
                                GameCore.spawnEffect(ef[0]+xAdjust[0]+4,MapScene.enemies[hit][1],9,0);
                                if(MapScene.enemies[hit][6]==1)
                                  {
                                    game.map.setEnemyState(hit,(byte)5);}
                                break;
                            case 1:
                                GameCore.spawnEffect(ef[0]+xAdjust[0]+4,MapScene.enemies[hit][1]-36,9,0);
                                if(MapScene.enemies[hit][6]==1){game.map.setEnemyState(hit,(byte)6);}break;
                            case 2:
                                GameCore.spawnEffect(MapScene.enemies[hit][0]+20,ef[1]+xAdjust[1]-4,9,0);if(MapScene.enemies[hit][6]==1){game.map.setEnemyState(hit,(byte)3);}break;
                            case 3:
                                GameCore.spawnEffect(MapScene.enemies[hit][0]-10,ef[1]+xAdjust[1]-4,9,0);if(MapScene.enemies[hit][6]==1){game.map.setEnemyState(hit,(byte)4);}break;
                            default:break;
                          }
                        // The removed flag keeps one effect from being removed twice in the same
                        // tick.
                        if(!removed){effects.removeElementAt(i);removed=true;}
                      }break;
                  }
                // A type-76 effect runs a 13-step script. It moves 8 pixels per step for four
                // steps, holds for four, then comes back over four, ending where it started. id
                // cycles 0 to 3 as the sprite cell.
                case 76:
                  {
                    byte[] id={0,1,2,3,0,1,2,3,0,1,2,3,0};
                    byte[] xOff={0};
                    byte[] yOff={0};
                    int check=16;
                    byte[] o={0,0};
                    switch(ef[3])
                      {
                        // check is the probe height used below: 16 for the vertical directions and
                        // 8 for the horizontal ones.
                        case 0:xOff=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};yOff=new byte[]{0,-8,-8,-8,-8,0,0,0,0,8,8,8,8};check=16;
                            o=new byte[]{-3,-3};break;
                        case 1:xOff=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};yOff=new byte[]{0,8,8,8,8,0,0,0,0,-8,-8,-8,-8};check=16;
                            o=new byte[]{-3,16};break;
                        case 2:xOff=new byte[]{0,-8,-8,-8,-8,0,0,0,0,8,8,8,8};yOff=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};check=8;
                            o=new byte[]{-16,-7};break;
                        case 3:xOff=new byte[]{0,8,8,8,8,0,0,0,0,-8,-8,-8,-8};yOff=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};check=8;o=new byte[]{-16,-7};break;
                        default:break;
                      }
                    // The offset for the current step is applied before the counter test. While
                    // game.effectsPaused holds the counter, that step's offset is added again each
                    // tick.
                    ef[0]+=xOff[ef[8]];
                    ef[1]+=yOff[ef[8]];
                    ef[9]=id[ef[8]];
                    if(!game.effectsPaused){ef[8]++;}
                    // ef[8] starts at 0, so the effect is removed once it passes 12, after 13
                    // steps.
                    if(ef[8]>id.length-1)
                      {
                        effects.removeElementAt(i);
                        break;
                      }
                    boolean removed=false;
                    // Probes the corners of a 14-pixel-wide box whose height comes from check, one
                    // pixel inside the effect's cell. Any blocked corner draws badge 1 and removes
                    // the effect.
                    if(!game.map.isShotPassable(ef[0]+1,ef[1]-1)||!game.map.isShotPassable(ef[0]+15,ef[1]-1)||!game.map.isShotPassable(ef[0]+1,ef[1]-check+1)||!game.map.isShotPassable(ef[0]+15,ef[1]-check+1))
                      {
                        GameCore.spawnEffect(ef[0]+o[0]+6,ef[1]+o[1]-5,1,0);
                        effects.removeElementAt(i);
                        removed=true;
                      }

                    // A scene object at the effect's centre whose column 2 is 3 or 6 also ends it
                    // with badge 1.
                    if(game.map.findObjectAt(ef[0]+8,ef[1]-8)!=-1)
                      {
                        int idx=game.map.findObjectAt(ef[0]+8,ef[1]-8);
                        if(MapScene.objects[idx][2]==3||MapScene.objects[idx][2]==6)
                          {
                            GameCore.spawnEffect(ef[0]+o[0]+6,ef[1]+o[1]-5,1,0);
                            if(!removed){effects.removeElementAt(i);}
                          }
                      }break;
                  }
                default:break;
              }
          }
    }

    /**
     * Advances every effect before drawing, so effects removed this tick are not drawn. The size
     * is read after the update.
     */
    public static void drawEffects()
    {
        updateEffects();
        byte[][] x={{0,0,29,28},{29,0,30,28},{1,29,28,30},{30,29,30,30}};
        byte[][] x2={{0,0,21,21},{22,0,21,21},{44,0,21,21},{66,0,21,21}};
        int size=effects.size();
        for(int i=0;i<size;i++)
          {
            int[] ef=(int[])effects.elementAt(i);
            switch(ef[2])
              {
                case 1:
                  {
                    // Directions 0 and 1 use cells 2 and 3 of image 1, and directions 2 and 3 use
                    // cells 0 and 1. ef[9] picks between the two, and the transform sets the
                    // orientation.
                    byte[] frameIds={0};
                    byte[] dx={0};
                    byte[] dy={0};
                    byte[] base={0,0};
                    int trans=0;
                    switch(ef[3])
                      {
                        case 0: frameIds=new byte[]{2,3};dx=new byte[]{0,-1};dy=new byte[]{0,0};base=new byte[]{-6,7};trans=2;break;
                        case 1: frameIds=new byte[]{2,3};dx=new byte[]{0,-1};dy=new byte[]{0,0};base=new byte[]{-5,6};trans=0;break;
                        case 2: frameIds=new byte[]{0,1};dx=new byte[]{0,0};dy=new byte[]{0,0};base=new byte[]{-5,0};trans=0;break;
                        case 3: frameIds=new byte[]{0,1};dx=new byte[]{0,0};dy=new byte[]{0,0};base=new byte[]{-8,0};trans=1;break;
                        default:break;
                      }
                    // The order is 200 plus the effect's y, so effects sort by y above the actors'
                    // 30+posY range.
                    SpriteRenderer.addImageBytesItem(1,
                                          ef[0]+base[0]+dx[ef[9]],
                                          ef[1]+base[1]+dy[ef[9]],
                                          x[frameIds[ef[9]]],36,(byte)trans,200+ef[1]+dy[ef[9]]);
                    break;
                  }
                case 76:
                  {
                    byte[] off={0,0};
                    switch(ef[3])
                      {
                        case 0: off=new byte[]{-2,3};break;
                        case 1: off=new byte[]{-3,3};break;
                        case 2: off=new byte[]{-3,-6};break;
                        case 3: off=new byte[]{-2,-6};break;
                        default:break;
                      }
                    // The cell comes from the 4-frame strip x2 by ef[9], which updateEffects keeps
                    // in 0 to 3.
                    SpriteRenderer.addImageBytesItem(76,
                                          ef[0]+off[0],
                                          ef[1]+off[1],
                                          x2[ef[9]],36,(byte)0,200+ef[1]);
                    break;
                  }
                default:break;
              }
          }
    }

    /**
     * Packs the arguments into the 10-slot layout used by updateEffects and drawEffects. The list
     * is static, so the effect is not tied to this instance.
     */
    public void addEffect(int aX,int aY,int type,int dir,int aDX,int aDY,int aW,int aH,int aPeriod,int aID)
    {
        int[] ef=new int[10];
        ef[0]=aX;
        ef[1]=aY;
        ef[2]=type;
        ef[3]=dir;
        ef[4]=aDX;
        ef[5]=aDY;
        ef[6]=aW;
        ef[7]=aH;
        // Every call in this class passes 0 for both aPeriod and aID, so the tick counter and
        // sprite frame always start at 0.
        ef[8]=aPeriod;
        ef[9]=aID;
        effects.addElement(ef);
    }
  }
