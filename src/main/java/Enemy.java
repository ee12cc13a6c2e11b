/**
 * Runs the per-tick behaviour and drawing of several kinds of non-player actors. phase picks the
 * behaviour family, kind acts as the state within it, and timer counts progress through that
 * state. loadStats must run first: it sets phase, kind, direction, home point and hit points, and
 * fills the static clipData cache for the phase. Each update() chooses frame, drawX and
 * drawY from timer-indexed tables and moves through moveBy. It then hands control to one AI
 * routine, which picks the next kind and dirA from distances to the actor at
 * GameCore.currentPlayer. render() only reads what update() left behind and queues sprite pieces
 * through SpriteRenderer.
 */
public final class Enemy extends Actor {

	/**
	 * Set by the first constructor call only; every later instance reuses that core for maps,
	 * actors, random numbers and spawning.
	 */
	static GameCore game;

	/**
	 * Written by update() and read by setHitSize and render(). Depending on phase it indexes
	 * enemyFrameData, bossFrameData, the inline tables of drawDasherFrames or drawBoss2Frames, or
	 * clipData[phase] directly.
	 */
	int frame; // 当前帧索引
	byte pendingState;
	boolean hidden;

	/**
	 * Static, so one counter serves every instance. Each instance's update() lowers it by one,
	 * loadStats resets it to zero for all, and updateCollide only leaves kind 6 for kind 9 once it
	 * reads zero.
	 */
	public static int hitCooldown;

	public final static byte
	STATE_CHASE = 2, STATE_ATTACK = 1, STATE_IDLE = 0, STATE_HURT = 3,
			STATE_DEAD = 4, STATE_FLEE = 5, STATE_STUN = 6, STATE_SPAWN = 10;

	/**
	 * Only setBox assigns these four, and only for type 1 with frames 19, 23 or 26.
	 */
	int boxX, // 角色碰撞箱左上角坐标
			boxY, boxW, boxH;

	/**
	 * Indexed by phase; each entry is a list of four-value rectangles handed to SpriteRenderer.
	 * Because it is static, a phase's list is filled by the first loadStats for that phase and
	 * shared by all later instances. The phase 3 sizes in setHitSize (14 by 9 and 14 by 10) match
	 * the last two values of its first two rectangles.
	 */
	static short[][][] clipData = new short[12][][]; // 组装各个贴图
	/**
	 * drawFrames reads enemyFrameData for phases 0 and 1, and drawBoss1Frames reads bossFrameData for
	 * phase 10. In each record, slot 0 indexes clipData[phase], slot 1 or slot 3 gives the x
	 * offset, slot 2 the y offset, and slot 4 the flag that mirroring XORs with 1.
	 */
	static byte[][] enemyFrameData, bossFrameData; // 每 5 字节一组 [图元索引、x、y、镜像 x、翻转]

	/**
	 * Anchor for the frame, computed in update() as posX and posY plus that tick's offset.
	 * render() passes it to the frame-drawing helpers, while shadows and effects use posX and
	 * posY.
	 */
	int drawX, drawY;

	int spawnX, spawnY;
	/**
	 * Compared per axis, so the alert zone is a square: a player centre 40 px across and 45 px
	 * down is inside it, and one 51 px across is not.
	 */
	public static final byte ALERT_RANGE = 50;
	/**
	 * Home point, read from loadStats data[5] and data[6]. The AI routines switch aiMode to 2 when
	 * the actor is 70 px or more from it on either axis on a tick with timer 0. They drop back to
	 * mode 0 once both axes are within 17 px.
	 */
	int homeX, homeY;
	/**
	 * 0 while neither the player nor the home point triggers anything, 1 while the player centre
	 * is inside the range box, 2 while heading back to homeX, homeY. The AI routines change
	 * speed along with it, and speed is the walk step that update() passes to moveBy.
	 */
	byte aiMode;
	/**
	 * From loadStats data[8]. When it is not -1, the first tick of kind 7 copies it into
	 * game.eventId and sets game.eventPending.
	 */
	byte cueId;

	/**
	 * Row 0 holds kinds 5 and 4 for updateSimple's random pick, and row 1 holds directions 0 to 3,
	 * each twice. The indexes come from game.nextRandom(7), and indexes 0 to 7 fit the eight
	 * entries.
	 */
	byte[][] randomTurnTable = { { 5, 5, 5, 5, 4, 4, 4, 4 },
			{ 0, 0, 2, 2, 1, 1, 3, 3 } };

	public static final byte FACE_LEFT = 0;
	public static final byte FACE_RIGHT = 1;
	public static final byte FACE_DOWN = 2;
	/**
	 * Rebuilt before every use. Each four-entry set alternates a vertical and a horizontal
	 * direction toward the goal, so the index from game.nextRandom(3) chooses which axis to close
	 * first.
	 */
	byte[] choiceBuf = new byte[4];
	/**
	 * Set to 10 when a phase 2 walk ends and lowered each update(); updateChase only starts a
	 * random wander from kind 5 while it is zero.
	 */
	byte attackCooldown = 0;
	/**
	 * Set to 10 when a phase 1 walk ends; updateChaseWide and updateShooter only start a random
	 * wander from kind 5 while it is zero.
	 */
	byte fireCooldown = 0;

	/**
	 * Horizontal step for phase 5 kind 8, added to posX each tick from timer 6 on. That kind sets
	 * it to -2 on its first tick, and updatePatrol changes it to 2 or 0. vSpeed is the matching
	 * vertical step, set to -1, 0 or 1 by updatePatrol.
	 */
	byte hSpeed = -1;
	byte vSpeed = 0;
	/**
	 * Raised by one each time phase 5 kind 9 finishes. At 3, the next end of kind 5 switches to
	 * kind 21, which sets it back to 0.
	 */
	byte strikeCount = 0; // 攻击计数

	public static byte baseSpeed = 2;
	public static byte frameSize = 16; // 动画\素材大小
	/**
	 * Must be 0 for updateCollide to start kind 8 from kind 4.
	 */
	byte attackReady = 0;

	/**
	 * Must be true for updateCollide to leave kind 6 for kind 9; that method clears it when kind 9
	 * reaches the x limits 120 or 525.
	 */
	boolean chasing = false;
	int pauseTimer = 0;

	/**
	 * Step counters for drawSparks (0 to 3), drawGlowFx (0 to 8) and drawShieldFx (0 to 5). Each
	 * advances once per call of its draw method, so these effects animate with render calls, not
	 * with timer.
	 */
	byte spriteAnimFrame = 0;
	byte effectAnimIndex = 0;
	byte shieldAnimIndex = 0;

	/**
	 * Only the first core passed in is kept, because game is static and is assigned only while it
	 * is still null.
	 */
	public Enemy(GameCore core) {
		if (game == null) {
			game = core;
		}
	}

	/**
	 * Handles only type 1; other types, and frames other than 19, 23 and 26, leave the four fields
	 * as they were. For frame 23 the x value depends on alive: -25 when true, 0 when false.
	 */
	public void setBox(int type, int frame) {
		switch (type) {
		case 1:
			switch (frame) {
			case 19:
				boxX = -20;
				boxY = 20;
				boxW = 54;
				boxH = 28;
				return;
			case 23:
				boxX = alive ? -25 : 0;
				boxY = 0;
				boxW = 41;
				boxH = 34;
				return;
			case 26:
				boxX = -10;
				boxY = 0;
				boxW = 46;
				boxH = 47;
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Sets width and height, which moveBy uses for its wall probes, from phase and the frame just
	 * chosen. Phases 0 to 2 always get 16 by 8 and phase 4 gets 10 by 5. In phase 3 only frames 0
	 * and 1 set a size, so other frames keep the previous one, and phases 5 and 10 are never
	 * resized here. update(), moveBy and render() each call it first so the box follows the
	 * current frame.
	 */
	public void setHitSize(int frame) {
		switch (phase) {
		case 0:
		case 1:
		case 2:
			width = 16;
			height = 8;
			break;

		case 3:
			switch (frame) {
			case 0:
				width = 14;
				height = 9;
				return;
			case 1:
				width = 14;
				height = 10;
				return;
			}
			break;

		case 4:
			width = 10;
			height = 5;
			break;
		}
	}

	/**
	 * Queues one sprite piece per five-byte record of enemyFrameData[frame]. Mirroring takes the x
	 * offset from slot 3 instead of slot 1 and flips bit 0 of the slot 4 flag. For a record {2, 5,
	 * -3, 9, 0} at x 100, y 50, clip 2 is drawn at 105, 47 with flag 0, or at 109, 47 with flag 1
	 * when mirrored. Depth is passed through unchanged.
	 */
	private void drawFrames(int x, int y, int frame,
			boolean mirror, int depth) {
		byte[] parts = enemyFrameData[frame];

		for (int i = 0; i < parts.length; i += 5) {
			SpriteRenderer.addImageShortItem(
					28,
					x
							+ parts[i
									+ (mirror ? 3 : 1)],
					y + parts[i + 2], clipData[phase][parts[i]],
					36, (byte) (mirror ? parts[i + 4] ^ 1
							: parts[i + 4]), depth);
		}
	}

	/**
	 * Same record walk as drawFrames but over bossFrameData. The x offset is passed through
	 * SpriteRenderer.toUnsignedByte before being added, while the y offset is added as the signed
	 * byte.
	 */
	private void drawBoss1Frames(int x, int y, int frame,
			boolean mirror, int depth) {
		byte[] parts = bossFrameData[frame];

		for (int i = 0; i < parts.length; i += 5) {
			SpriteRenderer.addImageShortItem(
					9,
					x
							+ SpriteRenderer.toUnsignedByte(parts[i
									+ (mirror ? 3 : 1)]),
					y + parts[i + 2], clipData[phase][parts[i]],
					36, (byte) (mirror ? parts[i + 4] ^ 1
							: parts[i + 4]), depth);
		}
	}
	
	/**
	 * Phase 5 frames come from these inline record lists instead of a loaded table. Only frames 0
	 * to 12 have a list, and the phase 5 branch of update() only assigns frame values 0 to 9
	 * and 12. Frames 10 and 11 hold three records; the rest hold two.
	 */
	private void drawBoss2Frames(int x, int y, int frame, boolean mirror, int depth)
	  {
	    byte[] parts = null;
	    
	    switch (frame)
	    {
	    case 0: 
	      parts = new byte[] { 9, 6, 0, 2, 0, 0, 0, -9, 0, 0 };
	      break;
	    case 1: 
	      parts = new byte[] { 10, 7, 0, 3, 0, 0, 0, -9, 0, 0 };
	      break;
	    case 2: 
	      parts = new byte[] { 9, 8, 0, 4, 0, 1, 0, -8, 0, 0 };
	      break;
	    case 3: 
	      parts = new byte[] { 9, 8, 0, 2, 0, 2, 0, -8, 0, 0 };
	      break;
	    case 4: 
	      parts = new byte[] { 9, 8, 0, 4, 0, 3, 0, -8, 0, 0 };
	      break;
	    case 5: 
	      parts = new byte[] { 9, 0, 0, 10, 0, 4, 0, -6, 0, 0 };
	      break;
	    case 6: 
	      parts = new byte[] { 9, 8, 0, 15, 0, 5, 0, -3, 0, 1 };
	      break;
	    case 7: 
	      parts = new byte[] { 9, 9, 0, 14, 0, 5, 0, -3, 0, 0 };
	      break;
	    case 8: 
	      parts = new byte[] { 9, 0, 0, 19, 0, 6, 1, -5, 0, 0 };
	      break;
	    case 9: 
	      parts = new byte[] { 9, 18, 0, 0, 0, 6, 0, -5, 0, 1 };
	      break;
	    case 10: 
	      parts = new byte[] { 9, 8, 0, 4, 0, 1, 0, -8, 0, 0, 7, 4, -13, 29, 0 };
	      break;
	    case 11: 
	      parts = new byte[] { 9, 8, 0, 4, 0, 1, 0, -8, 0, 0, 8, 1, -10, 27, 0 };
	      break;
	    case 12: 
	      parts = new byte[] { 10, 1, 0, 11, 0, 4, 0, -6, 0, 0 };
	    }
	    
	    // Mirroring works as in drawFrames: slot 3 replaces slot 1 for x, and the low bit of the
	    // flag is flipped.
	    for (int i = 0; i < parts.length; i += 5) {
	      SpriteRenderer.addImageShortItem(13, x + parts[(i + (mirror ? 3 : 1))], y + parts[(i + 2)], clipData[phase][parts[i]], 36, mirror ? 
	      
	        (byte)(parts[(i + 4)] ^ 0x1) : parts[(i + 4)], depth);
	    }
	  }

	/**
	 * Phase 2 frames 0 to 18 are built from these inline record lists. Single-record frames draw
	 * one clip at the anchor itself, while the others combine up to five clips. The phase 2 branch
	 * of update() only sets frame within 0 to 18.
	 */
	private void drawDasherFrames(int x, int y, int frame,
			boolean mirror, int depth) {
		byte[] parts = null;

		switch (frame) {
		case 0:
			parts = new byte[] { 0, 0, 0, 0, 0 };
			break;

		case 1:
			parts = new byte[] { 23, 8, 0, 13, 0, 25, 21, 0, 3, 0, 12,
					8, -7, 0, 0, 18, 0, -11, 25, 0 };
			break;

		case 2:
			parts = new byte[] { 4, 0, 0, 0, 0 };
			break;

		case 3:
			parts = new byte[] { 2, 0, 0, 0, 0 };
			break;

		case 4:
			parts = new byte[] { 1, 0, 0, 0, 0 };
			break;

		case 5:
			parts = new byte[] { 2, 0, 0, 0, 1 };
			break;

		case 6:
			parts = new byte[] { 30, 8, 0, 13, 0, 28, 20, 0, 0, 0, 8, 8,
					-7, 1, 0, 18, 0, -11, 24, 0 };
			break;

		case 7:
			parts = new byte[] { 26, 10, 0, 13, 0, 22, 21, 0, 4, 0, 10,
					8, -9, 4, 0, 11, 29, -6, 0, 0, 18, 0, -12, 25, 0 };
			break;

		case 8:
			parts = new byte[] { 27, 7, 0, 11, 0, 29, 20, 0, 0, 0, 9, 8,
					-8, 0, 0, 18, 0, -11, 23, 0 };
			break;

		case 9:
			parts = new byte[] { 3, 0, 0, 0, 0 };
			break;

		case 10:
			parts = new byte[] { 3, 0, 0, 0, 1 };
			break;

		case 11:
			parts = new byte[] { 13, 0, 0, 0, 0 };
			break;

		case 12:
			parts = new byte[] { 6, 0, 0, 0, 0 };
			break;

		case 13:
			parts = new byte[] { 21, 5, 0, 11, 0, 24, 21, 0, 2, 0, 15,
					8, -7, 0, 0, 18, 0, -7, 23, 0 };
			break;

		case 14:
			parts = new byte[] { 19, 0, -2, 20, 0, 14, 0, -7, 0, 0, 20,
					21, 0, 0, 0 };
			break;

		case 15:
			parts = new byte[] { 7, 0, 0, 0, 0 };
			break;

		case 16:
			parts = new byte[] { 5, 0, 0, 0, 0 };
			break;

		case 17:
			parts = new byte[] { 17, 8, 0, 0, 0, 18, 0, -11, 24, 0 };
			break;

		case 18:
			parts = new byte[] { 16, 0, 0, 0, 0 };
		}

		// Same mirroring rule as drawFrames, with pieces taken from clipData[phase].
		for (int i = 0; i < parts.length; i += 5) {
			SpriteRenderer.addImageShortItem(
					29,
					x
							+ parts[i
									+ (mirror ? 3 : 1)],
					y + parts[i + 2], clipData[phase][parts[i]],
					36, (byte) (mirror ? parts[i + 4] ^ 1
							: parts[i + 4]), depth);
		}
	}

	/**
	 * Reads nine shorts in a fixed order: x, y, phase, kind, dirA, homeX, homeY, maxHp and cueId.
	 * It then resets per-actor and shared values. For the phase, it asks SpriteRenderer for the
	 * images that phase draws and loads the clip rectangles once. hp starts equal to maxHp:
	 * update() switches to kind 7 once hp reaches 0, and drawHealthBar scales its fill by
	 * hp / maxHp.
	 */
	public void loadStats(short[] data) {
		posX = data[0];
		posY = data[1];
		phase = (byte) data[2];
		kind = (byte) data[3];
		dirA = (byte) data[4];
		homeX = data[5];
		homeY = data[6];
		maxHp = data[7];
		cueId = (byte) data[8];
		defense = 1;
		// hitCooldown is static, so loading any actor clears the cooldown for every instance.
		hitCooldown = 0;
		visible = false;
		// A reused instance starts with aiMode 0, so no alert or return state carries over from
		// its previous load.
		aiMode = 0;
		switch (phase) {
		case 0:
			SpriteRenderer.getImage(28);
			SpriteRenderer.getImage(32);
			SpriteRenderer.getImage(70);
			SpriteRenderer.getImage(37);
			SpriteRenderer.getImage(38);
			// Only the first load for a phase reads the files. Phases 0 and 1 read the same two
			// files into their own clipData slots, and both assign the shared enemyFrameData.
			if (clipData[phase] == null) {
				clipData[phase] = game.loadClipData("enemy0ClipData.dat");
				enemyFrameData = game.loadFrameTable("eFrameEmy0.dat");
			}
			hp = maxHp;
			// speed is the walk step in update(), and the AI routines later change it to
			// values between 1 and 4.
			speed = 2;
			break;

		case 1:
			SpriteRenderer.getImage(28);
			if (clipData[phase] == null) {
				clipData[phase] = game.loadClipData("enemy0ClipData.dat");
				enemyFrameData = game.loadFrameTable("eFrameEmy0.dat");
			}
			hp = maxHp;
			speed = 2;
			break;

		// Phase 2 loads no frame table because drawDasherFrames carries its frame records inline.
		case 2:
			SpriteRenderer.getImage(29);
			if (clipData[phase] == null) {
				clipData[phase] = game.loadClipData("enemy1ClipData.dat");
			}
			hp = maxHp;
			speed = 2;
			break;

		case 3:
			SpriteRenderer.getImage(78);
			// Phase 3 needs no file: render() draws one of these five rectangles at a time, picked
			// directly by frame.
			if (clipData[phase] == null) {
				clipData[phase] = new short[][] { { 0, 0, 14, 9 },
						{ 0, 9, 14, 10 }, { 14, 0, 9, 12 }, { 14, 12, 7, 5 },
						{ 14, 17, 7, 3 } };
			}
			hp = maxHp;
			speed = 2;
			break;

		case 4:
			SpriteRenderer.getImage(57);
			// Two rectangles that update() alternates every tick. Setting speed to 4 here makes
			// each patrol leg move 4 px per tick.
			if (clipData[phase] == null) {
				clipData[phase] = new short[][] { { 0, 0, 10, 5 },
						{ 11, 0, 10, 5 } };
			}
			speed = 4;
			hp = maxHp;
			break;

		case 5:
			SpriteRenderer.getImage(13);
			SpriteRenderer.getImage(14);
			SpriteRenderer.getImage(5);
			SpriteRenderer.getImage(31);
			// Twelve rectangles used by drawBoss2Frames. render() also draws the region 74, 162, 32,
			// 13 of image 13, which equals the last entry.
			if (clipData[phase] == null) {
				clipData[phase] = new short[][] { { 0, 0, 53, 51 },
						{ 53, 0, 57, 56 }, { 110, 0, 55, 55 },
						{ 0, 51, 57, 56 }, { 57, 56, 55, 40 },
						{ 0, 107, 68, 58 }, { 68, 96, 63, 66 },
						{ 131, 94, 24, 37 }, { 132, 131, 29, 45 },
						{ 112, 55, 45, 19 }, { 112, 74, 43, 20 },
						{ 74, 162, 32, 13 } };
			}
			hp = maxHp;
			speed = 2;
			break;

		case 10:
			SpriteRenderer.getImage(9);
			SpriteRenderer.getImage(10);
			SpriteRenderer.getImage(11);
			SpriteRenderer.getImage(12);
			// bossFrameData is loaded together with these seven rectangles, and only on the first
			// phase 10 load.
			if (clipData[phase] == null) {
				clipData[phase] = new short[][] { { 0, 0, 52, 66 },
						{ 53, 0, 29, 25 }, { 83, 0, 20, 22 },
						{ 107, 5, 12, 19 }, { 52, 26, 45, 41 },
						{ 97, 26, 45, 41 }, { 121, 0, 21, 17 } };
				bossFrameData = game.loadFrameTable("eFrameBoss1.dat");
			}
			hp = maxHp;
			speed = 2;
			break;
		}
	}

	/**
	 * Starting a kind through here resets timer, so its tables play from the first entry. Code
	 * that assigns kind directly, such as the kind = 4 moves in the AI routines, keeps the current
	 * timer, so the walk table starts at whatever step timer held.
	 */
	public void setState(byte state) {
		timer = 0;
		kind = state;
	}

	/**
	 * Moves along x first and then y. Each move happens only if both probe points on the leading
	 * edge are passable; otherwise the actor snaps flush to the tile edge. posY is the bottom of
	 * the box, which spans height above it. With tileWidth 16, width 16, posX 30 and dx 4, the
	 * probe at x 50 is blocked, so posX becomes 50 / 16 * 16 - 16 = 32, putting the right edge on
	 * the boundary at 48. The y probes use the already updated posX.
	 */
	public void moveBy(int dx, int dy) {
		MapScene map = game.map;

		// Refreshes width and height for the current frame before probing, since every probe point
		// depends on them.
		setHitSize(frame);

		if (dx > 0) {
			if ((map.isPassable(posX + dx + width,
					posY - height + 1))
					&& (map.isPassable(posX + dx + width,
							posY - 1))) {
				posX = (posX + dx);
			} else {
				posX = (posX + dx + width) / map.tileWidth
						* map.tileWidth - width;
			}
		}

		if (dx < 0) {
			if ((map.isPassable(posX + dx, posY - height + 1))
					&& (map.isPassable(posX + dx, posY - 1))) {
				posX = (posX + dx);
			} else {
				// Moving left into a wall puts posX at the start of the next tile column: posX 34
				// with dx -4 probes 30 and lands at 30 / 16 * 16 + 16 = 32.
				posX = (posX + dx) / map.tileWidth
						* map.tileWidth + map.tileWidth;
			}
		}

		if (dy > 0) {
			if ((map.isPassable(posX + width - 1, posY + dy))
					&& (map.isPassable(posX + 1, posY + dy))) {
				posY = (posY + dy);
			} else {
				// Moving down into a wall rounds the probed y down to its tile row, so the bottom
				// rests on that row's top edge: posY 30 with dy 4 gives 34 / 16 * 16 = 32.
				posY = (posY + dy) / map.tileWidth
						* map.tileWidth;
			}
		}

		if (dy < 0) {
			if ((map.isPassable(posX + width - 1, posY - height
					+ dy))
					&& (map.isPassable(posX + 1, posY - height
							+ dy))) {
				posY = (posY + dy);
			} else {
				// Moving up into a wall places the top edge on the next row boundary below the
				// probe. With height 8, posY 40 and dy -4, the probe is at 28 and posY becomes 16
				// + 16 + 8 = 40, so the box top stays at 32.
				posY = (posY - height + dy)
						/ map.tileWidth
						* map.tileWidth
						+ map.tileWidth
						+ height;
			}
		}

		// Only when MainCanvas.currentState is 7 is the position clamped to the map, using a fixed 16
		// px per tile. x stays between 0 and mapSize[0] * 16 - 16, and y between 8 and mapSize[1]
		// * 16; a map 20 tiles wide caps posX at 304.
		if (MainCanvas.currentState == 7) {

			posX = ((short) Math.max(0, posX));
			posX = ((short) Math.min(posX, map.mapSize[0] * 16 - 16));

			posY = ((short) Math.max(8, posY));
			posY = ((short) Math.min(posY, map.mapSize[1] * 16));
		}
	}

	/**
	 * Compares horizontal centres and raw posY values. From kind 5 it enters kind 8 once the other
	 * actor is within 25 px vertically and 90 px horizontally, setting alive when the other lies
	 * to the left. In kind 8 it only re-decides on ticks where timer is a multiple of 28. It turns
	 * when the other is more than 20 px off-centre and returns to kind 5 beyond 30 px vertically
	 * or 90 px horizontally. render() draws phases 0 to 2 mirrored when alive is false.
	 */
	public void turnToward(Actor self, Actor other) {
		int selfX = self.posX + self.width / 2;

		int otherX = other.posX + other.width / 2;

		switch (self.kind) {

		case 5:
			if ((Math.abs(other.posY - self.posY) <= 25)
					&& (Math.abs(otherX - selfX) <= 90)) {
				setState((byte) 8);
				if (selfX > otherX) {
					alive = true;
				} else {
					alive = false;
				}
			}
			break;

		case 8:
			if ((Math.abs(other.posY - self.posY) > 30)
					&& (timer % 28 == 0)) {
				setState((byte) 5);
			} else {
				if ((otherX - selfX > 20) && (timer % 28 == 0)) {
					alive = false;
					if ((otherX - selfX > 90) && (timer % 28 == 0)) {
						setState((byte) 5);
					}
				}
				if ((selfX - otherX > 20) && (timer % 28 == 0)) {
					alive = true;
					if ((selfX - otherX > 90) && (timer % 28 == 0)) {
						setState((byte) 5);
					}
				}
			}
			break;
		}
	}

	/**
	 * Phase 2 AI, run after each update() unless kind is 7. It first moves aiMode between 0, 1 and
	 * 2 using the player range box and the distance to the home point. It sets speed, and so the
	 * walk step, to 1 when calm and 3 when alerted or returning. Then, by kind, it lines up a dash
	 * (kind 8), walks toward the player or home, or wanders in a random direction.
	 */
	public void updateChase(Actor self, Actor[] actors) {
		if (self.kind == 7) {
			return;
		}
		int offsetX = 8;
		int offsetY = 4;

		int selfX = self.posX + self.width / 2;
		// The player point is the player's posX + 8, posY + 4, a fixed offset rather than one
		// based on the player's own size.
		int playerX = actors[GameCore.currentPlayer].posX + offsetX;
		int selfY = self.posY + self.height / 2;
		int playerY = actors[GameCore.currentPlayer].posY + offsetY;

		// Both mode tests run in the same call. At exactly 50 px on an axis, the first test turns
		// mode 0 into 1 and the second turns it straight back to 0.
		if ((Math.abs(selfX - playerX) <= ALERT_RANGE)
				&& (Math.abs(selfY - playerY) <= ALERT_RANGE) && (aiMode == 0)) {
			aiMode = 1;
			speed = 3;
		}
		if (((Math.abs(selfX - playerX) >= ALERT_RANGE) || (Math.abs(selfY - playerY) >= ALERT_RANGE))
				&& (aiMode == 1)) {
			aiMode = 0;
			speed = 1;
		}
		// The home check only runs when timer is 0. In phase 2 that holds throughout kind 5, whose
		// timer never advances, and on the tick a state has just been set.
		if (((Math.abs(selfX - homeX) >= 70) || (Math.abs(selfY - homeY) >= 70))
				&& ((aiMode == 0) || (aiMode == 1)) && (timer == 0)) {
			aiMode = 2;
			speed = 3;
		}
		if ((aiMode == 2) && (Math.abs(selfX - homeX) <= 17)
				&& (Math.abs(selfY - homeY) <= 17)) {
			aiMode = 0;
			speed = 1;
		}

		switch (self.kind) {

		case 4:
			if ((aiMode == 0) && (timer == 0)) {
				setState((byte) 5);
			}
			if (aiMode == 1) {
				// Aligned within 4 px horizontally and within 45 px vertically: face up (dirA 0)
				// if the player is not below, otherwise down (dirA 1), and start kind 8. dirA 2
				// and 3 mean left and right, matching the moveBy signs in update().
				if ((Math.abs(selfX - playerX) < 4)
						&& (Math.abs(selfY - playerY) <= ALERT_RANGE - 5)) {
					if (selfY >= playerY) {
						dirA = 0;
					} else {
						dirA = 1;
					}
					setState((byte) 8);
				}
				if ((Math.abs(selfY - playerY) < 4)
						&& (Math.abs(selfX - playerX) <= ALERT_RANGE - 5)) {
					if (selfX >= playerX) {
						dirA = 2;
					} else {
						dirA = 3;
					}
					setState((byte) 8);
				}
			}
			if (aiMode == 2) {
				if ((Math.abs(selfX - homeX) <= 17)
						&& (Math.abs(selfY - homeY) <= 17)) {
					aiMode = 0;
					setState((byte) 5);
					speed = 1;
				} else if (timer == 0) {
					setState((byte) 5);
				}
			}

			break;

		case 5:
			// A standing actor with nothing to react to picks a random direction from
			// randomTurnTable row 1 and walks, but only once attackCooldown from the previous walk
			// has run out.
			if ((aiMode == 0) && (timer == 0) && (attackCooldown == 0)) {
				dirA = randomTurnTable[1][game.nextRandom(7)];
				setState((byte) 4);
			}
			if (aiMode == 2) {
				// More than 17 px off on both axes: pick randomly between the vertical and the
				// horizontal direction toward home. Equal coordinates satisfy two of the four
				// tests, and the later one wins. For self at 100, 100 and home at 40, 60 the set
				// is {0, 2, 0, 2}, so up or left.
				if ((Math.abs(selfX - homeX) > 17)
						&& (Math.abs(selfY - homeY) > 17)) {
					if ((selfX >= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 2, 0, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX >= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 2, 1, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 3, 0, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 3, 1, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					// kind is assigned directly, so the walk begins at the current timer instead
					// of 0.
					kind = 4;
				} else {
					// At most one axis is more than 17 px off here, because within 17 px on both
					// axes the mode would already have dropped to 0; the actor heads straight
					// along that axis.
					if ((Math.abs(selfX - homeX) > 17)
							&& (Math.abs(selfY - homeY) <= 17)) {
						if (selfX > homeX) {
							dirA = 2;
						} else {
							dirA = 3;
						}
					}
					if ((Math.abs(selfX - homeX) <= 17)
							&& (Math.abs(selfY - homeY) > 17)) {
						if (selfY > homeY) {
							dirA = 0;
						} else {
							dirA = 1;
						}
					}
					kind = 4;
				}
			}
			if (aiMode == 1) {
				// Same line-up test as in kind 4, with 45 written as a literal.
				if ((Math.abs(selfX - playerX) < 4) && (Math.abs(selfY - playerY) <= 45)) {
					if (selfY >= playerY) {
						dirA = 0;
					} else {
						dirA = 1;
					}
					setState((byte) 8);
				}
				if ((Math.abs(selfY - playerY) < 4) && (Math.abs(selfX - playerX) <= 45)) {
					if (selfX >= playerX) {
						dirA = 2;
					} else {
						dirA = 3;
					}
					setState((byte) 8);
				}
				// 4 px or more off on both axes: walk one cycle along a randomly chosen axis
				// toward the player. This test cannot match together with either line-up test
				// above.
				if ((Math.abs(selfX - playerX) >= 4) && (Math.abs(selfY - playerY) >= 4)) {
					if ((selfX >= playerX) && (selfY >= playerY)) {
						choiceBuf = new byte[] { 0, 2, 0, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX >= playerX) && (selfY <= playerY)) {
						choiceBuf = new byte[] { 1, 2, 1, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= playerX) && (selfY >= playerY)) {
						choiceBuf = new byte[] { 0, 3, 0, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= playerX) && (selfY <= playerY)) {
						choiceBuf = new byte[] { 1, 3, 1, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					setState((byte) 4);
				}
			}
			break;
		}
	}

	/**
	 * Phase 1 AI, run when kind is not 7 and game.cutsceneDone is false. Mode handling matches
	 * updateChase. In mode 1, kind 8 starts only at close range: within 16 px vertically
	 * (ALERT_RANGE - 34) or 20 px horizontally (ALERT_RANGE - 30). An aligned player farther than
	 * that makes the actor walk straight at it. Random wandering waits for fireCooldown.
	 */
	public void updateChaseWide(Actor self, Actor[] actors) {
		if (self.kind == 7) {
			return;
		}
		int offsetX = 8;
		int offsetY = 4;

		int selfX = self.posX + self.width / 2;
		int playerX = actors[GameCore.currentPlayer].posX + offsetX;
		int selfY = self.posY + self.height / 2;
		int playerY = actors[GameCore.currentPlayer].posY + offsetY;

		if ((Math.abs(selfX - playerX) <= ALERT_RANGE)
				&& (Math.abs(selfY - playerY) <= ALERT_RANGE) && (aiMode == 0)) {
			aiMode = 1;
			speed = 3;
		}
		if (((Math.abs(selfX - playerX) >= ALERT_RANGE) || (Math.abs(selfY - playerY) >= ALERT_RANGE))
				&& (aiMode == 1)) {
			aiMode = 0;
			speed = 1;
		}
		if (((Math.abs(selfX - homeX) >= 70) || (Math.abs(selfY - homeY) >= 70))
				&& ((aiMode == 0) || (aiMode == 1)) && (timer == 0)) {
			aiMode = 2;
			speed = 3;
		}
		if ((aiMode == 2) && (Math.abs(selfX - homeX) <= 17)
				&& (Math.abs(selfY - homeY) <= 17)) {
			aiMode = 0;
			speed = 1;
		}
		switch (self.kind) {
		case 4:
			if ((aiMode == 0) && (timer == 0)) {
				setState((byte) 5);
			}
			if (aiMode == 1) {
				if ((Math.abs(selfX - playerX) < 4)
						&& (Math.abs(selfY - playerY) <= ALERT_RANGE - 34)) {
					if (selfY >= playerY) {
						dirA = 0;
					} else {
						dirA = 1;
					}
					setState((byte) 8);
				}
				if ((Math.abs(selfY - playerY) < 4)
						&& (Math.abs(selfX - playerX) <= ALERT_RANGE - 30)) {
					if (selfX >= playerX) {
						dirA = 2;
					} else {
						dirA = 3;
					}
					setState((byte) 8);
				}
			}
			if (aiMode == 2) {
				if ((Math.abs(selfX - homeX) <= 17)
						&& (Math.abs(selfY - homeY) <= 17)) {
					aiMode = 0;
					setState((byte) 5);
					speed = 1;
				} else if (timer == 0) {
					setState((byte) 5);
				}
			}
			break;

		case 5:
			if ((aiMode == 0) && (timer == 0) && (fireCooldown == 0)) {
				dirA = randomTurnTable[1][game.nextRandom(7)];
				setState((byte) 4);
			}
			if (aiMode == 2) {
				if ((Math.abs(selfX - homeX) > 17)
						&& (Math.abs(selfY - homeY) > 17)) {
					if ((selfX >= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 2, 0, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX >= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 2, 1, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 3, 0, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 3, 1, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					kind = 4;
				} else {
					if ((Math.abs(selfX - homeX) > 17)
							&& (Math.abs(selfY - homeY) <= 17)) {
						if (selfX > homeX) {
							dirA = 2;
						} else {
							dirA = 3;
						}
					}
					if ((Math.abs(selfX - homeX) <= 17)
							&& (Math.abs(selfY - homeY) > 17)) {
						if (selfY > homeY) {
							dirA = 0;
						} else {
							dirA = 1;
						}
					}
					kind = 4;
				}
			}
			if (aiMode == 1) {
				if ((Math.abs(selfX - playerX) < 4)
						&& (Math.abs(selfY - playerY) <= ALERT_RANGE - 34)) {
					if (selfY >= playerY) {
						dirA = 0;
					} else {
						dirA = 1;
					}
					setState((byte) 8);
				}
				if ((Math.abs(selfY - playerY) < 4)
						&& (Math.abs(selfX - playerX) <= ALERT_RANGE - 30)) {
					if (selfX >= playerX) {
						dirA = 2;
					} else {
						dirA = 3;
					}
					setState((byte) 8);
				}
				// Aligned but beyond striking distance: walk toward the player along the aligned
				// axis. With selfX - playerX at 2 and the player 30 px below, 30 exceeds 16, so
				// dirA becomes 1 and kind 4 starts.
				if ((Math.abs(selfX - playerX) < 4)
						&& (Math.abs(selfY - playerY) > ALERT_RANGE - 34)) {
					if (selfY > playerY) {
						dirA = 0;
					} else {
						dirA = 1;
					}
					setState((byte) 4);
				}
				if ((Math.abs(selfY - playerY) < 4)
						&& (Math.abs(selfX - playerX) > ALERT_RANGE - 30)) {
					if (selfX > playerX) {
						dirA = 2;
					} else {
						dirA = 3;
					}
					setState((byte) 4);
				}
				if ((Math.abs(selfX - playerX) >= 4) && (Math.abs(selfY - playerY) >= 4)) {
					if ((selfX >= playerX) && (selfY >= playerY)) {
						choiceBuf = new byte[] { 0, 2, 0, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX >= playerX) && (selfY <= playerY)) {
						choiceBuf = new byte[] { 1, 2, 1, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= playerX) && (selfY >= playerY)) {
						choiceBuf = new byte[] { 0, 3, 0, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= playerX) && (selfY <= playerY)) {
						choiceBuf = new byte[] { 1, 3, 1, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					setState((byte) 4);
				}
			}
			break;
		}
	}

	/**
	 * Phase 3 AI, with no aiMode. Kind 3 lasts until the player centre leaves a box of half the
	 * screen size on each side, and then standing kind 5 resumes. Kinds 4 and 5 jump to kind 3
	 * once the player is within 30 px on both axes.
	 */
	public void updateSimple(Actor self, Actor[] actors) {
		int offsetX = 8;
		int offsetY = 4;

		int selfX = self.posX + self.width / 2;
		int playerX = actors[GameCore.currentPlayer].posX + offsetX;
		int selfY = self.posY + self.height / 2;
		int playerY = actors[GameCore.currentPlayer].posY + offsetY;

		switch (self.kind) {

		case 3:
			if (!(Math.abs(selfX - playerX) < MapScene.screenWidth / 2 && Math.abs(selfY
					- playerY) < MapScene.screenHeight / 2)) {
				setState((byte) 5);
			}
			break;

		case 4:
			if ((Math.abs(selfX - playerX) <= 30) && (Math.abs(selfY - playerY) <= 30)) {
				setState((byte) 3);
			}
			break;

		case 5:
			// Kind 5 in phase 3 wraps timer to 0 every 16 ticks, so a new random kind (walk or
			// stand) and direction are drawn that often. setState comes first because it resets
			// timer but not dirA. The two nextRandom calls make kind and direction independent. A
			// phase 3 walk only moves for dirA 2 or 3, so picks of 0 or 1 walk in place.
			if (timer == 0) {

				setState(randomTurnTable[0][game.nextRandom(7)]);
				dirA = randomTurnTable[1][game.nextRandom(7)];
			}
			if ((Math.abs(selfX - playerX) <= 30) && (Math.abs(selfY - playerY) <= 30)) {
				setState((byte) 3);
			}
			break;
		}
	}

	/**
	 * Phase 5 AI for kind 8, skipped in kind 7 or once game.cutsceneDone is set. It uses the fixed
	 * reference points posX + 16, posY - 6 for itself and posX + 8, posY - 4 for the player.
	 * update() applies hSpeed and vSpeed from timer 6 of kind 8, and this method steers them.
	 */
	public void updatePatrol(Actor self, Actor[] actors) {
		if ((self.kind == 7) || (game.cutsceneDone)) {
			return;
		}

		int selfX = self.posX + 16;
		int playerX = actors[GameCore.currentPlayer].posX + 8;
		int selfY = self.posY - 6;
		int playerY = actors[GameCore.currentPlayer].posY - 4;
		switch (self.kind) {
		case 8:

			// Moving right with its reference x at 360 or beyond (posX 344): stop, snap to 344,
			// 288 and stand in kind 5.
			if ((selfX >= 360) && (hSpeed == 2)) {

				hSpeed = 0;
				self.posX = 344;
				self.posY = 288;
				setState((byte) 5);
			}
			// An exact match: posX must step onto 200, which with the -2 steps of kind 8 happens
			// only from an even posX.
			if (selfX == 216) {
				hSpeed = 2;
			}
			// When heading right past reference x 288 (posX 272), vertical speed brings posY to
			// exactly 288, one pixel per tick. Otherwise the actor tracks the player's height with
			// a 4 px dead zone.
			if ((hSpeed == 2) && (selfX >= 288)) {
				if (self.posY < 288) {
					vSpeed = 1;
				} else if (self.posY > 288) {
					vSpeed = -1;
				} else {
					vSpeed = 0;
				}
			} else {
				if (playerY - selfY > 4) {
					vSpeed = 1;
				} else if (selfY - playerY > 4) {
					vSpeed = -1;
				} else {
					vSpeed = 0;
				}
			}
			break;
		}
	}

	/**
	 * Phase 0 AI. Like updateChase, but with a 70 px alert box, layers 4 and 2, and ranged
	 * choices. In mode 1 it starts kind 8 when the player is within 20 px on both axes, walks
	 * toward the player when within 45 px, and switches to kind 21 beyond 45 px. Kind 21 gives way
	 * to kind 5 once the player comes back within 45 px.
	 */
	public void updateShooter(Actor self, Actor[] actors) {
		if (self.kind == 7) {
			return;
		}
		int offsetX = 8;
		int offsetY = 4;

		int selfX = self.posX + self.width / 2;
		int playerX = actors[GameCore.currentPlayer].posX + offsetX;
		int selfY = self.posY + self.height / 2;
		int playerY = actors[GameCore.currentPlayer].posY + offsetY;

		if ((Math.abs(selfX - playerX) <= 70) && (Math.abs(selfY - playerY) <= 70)
				&& (aiMode == 0)) {
			aiMode = 1;
			speed = 4;
		}
		if (((Math.abs(selfX - playerX) >= 70) || (Math.abs(selfY - playerY) >= 70))
				&& (aiMode == 1)) {
			aiMode = 0;
			speed = 2;
		}
		if (((Math.abs(selfX - homeX) >= 70) || (Math.abs(selfY - homeY) >= 70))
				&& ((aiMode == 0) || (aiMode == 1)) && (timer == 0)) {
			aiMode = 2;
			speed = 4;
		}
		if ((aiMode == 2) && (Math.abs(selfX - homeX) <= 17)
				&& (Math.abs(selfY - homeY) <= 17)) {
			aiMode = 0;
			speed = 2;
		}
		switch (self.kind) {
		case 4:
			if ((aiMode == 0) && (timer == 0)) {
				setState((byte) 5);
			}
			if (aiMode == 1) {
				if ((Math.abs(selfX - playerX) <= 45) && (Math.abs(selfY - playerY) <= 45)) {
					if ((Math.abs(selfX - playerX) < 20) && (Math.abs(selfY - playerY) < 20)) {
						setState((byte) 8);
					}
				} else {
					setState((byte) 21);
				}
			}
			if (aiMode == 2) {
				if ((Math.abs(selfX - homeX) <= 17)
						&& (Math.abs(selfY - homeY) <= 17)) {
					aiMode = 0;
					setState((byte) 5);
					// Reaching home from a walk sets speed 1, lower than the 2 used by the mode
					// checks above.
					speed = 1;
				} else if (timer == 0) {
					setState((byte) 5);
				}
			}
			break;

		case 5:
			if ((aiMode == 0) && (timer == 0) && (fireCooldown == 0)) {
				dirA = randomTurnTable[1][game.nextRandom(7)];
				setState((byte) 4);
			}
			if (aiMode == 2) {
				if ((Math.abs(selfX - homeX) > 17)
						&& (Math.abs(selfY - homeY) > 17)) {
					if ((selfX >= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 2, 0, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX >= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 2, 1, 2 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY >= homeY)) {
						choiceBuf = new byte[] { 0, 3, 0, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					if ((selfX <= homeX) && (selfY <= homeY)) {
						choiceBuf = new byte[] { 1, 3, 1, 3 };
						dirA = choiceBuf[(game.nextRandom(3))];
					}
					kind = 4;
				} else {
					if ((Math.abs(selfX - homeX) > 17)
							&& (Math.abs(selfY - homeY) <= 17)) {
						if (selfX > homeX) {
							dirA = 2;
						} else {
							dirA = 3;
						}
					}
					if ((Math.abs(selfX - homeX) <= 17)
							&& (Math.abs(selfY - homeY) > 17)) {
						if (selfY > homeY) {
							dirA = 0;
						} else {
							dirA = 1;
						}
					}
					kind = 4;
				}
			}
			if (aiMode == 1) {
				// Within the 45 px box, the four tests split on whether each axis is under 20 px,
				// so exactly one applies. Both close: strike (kind 8). One close: walk along the
				// other axis. Neither close: walk along a random axis toward the player.
				if ((Math.abs(selfX - playerX) <= 45) && (Math.abs(selfY - playerY) <= 45)) {
					if ((Math.abs(selfX - playerX) < 20) && (Math.abs(selfY - playerY) < 20)) {
						setState((byte) 8);
					}
					if ((Math.abs(selfX - playerX) < 20) && (Math.abs(selfY - playerY) >= 20)) {
						if (selfY > playerY) {
							dirA = 0;
						} else {
							dirA = 1;
						}
						setState((byte) 4);
					}
					if ((Math.abs(selfY - playerY) < 20) && (Math.abs(selfX - playerX) >= 20)) {
						if (selfX > playerX) {
							dirA = 2;
						} else {
							dirA = 3;
						}
						setState((byte) 4);
					}
					if ((Math.abs(selfX - playerX) >= 20) && (Math.abs(selfY - playerY) >= 20)) {
						if ((selfX >= playerX) && (selfY >= playerY)) {
							choiceBuf = new byte[] { 0, 2, 0, 2 };
							dirA = choiceBuf[(game.nextRandom(3))];
						}
						if ((selfX >= playerX) && (selfY <= playerY)) {
							choiceBuf = new byte[] { 1, 2, 1, 2 };
							dirA = choiceBuf[(game.nextRandom(3))];
						}
						if ((selfX <= playerX) && (selfY >= playerY)) {
							choiceBuf = new byte[] { 0, 3, 0, 3 };
							dirA = choiceBuf[(game.nextRandom(3))];
						}
						if ((selfX <= playerX) && (selfY <= playerY)) {
							choiceBuf = new byte[] { 1, 3, 1, 3 };
							dirA = choiceBuf[(game.nextRandom(3))];
						}
						setState((byte) 4);
					}
				} else {
					setState((byte) 21);
				}
			}
			break;

		case 21:
			if ((Math.abs(selfX - playerX) <= 45) && (Math.abs(selfY - playerY) <= 45)) {
				setState((byte) 5);
			}
			break;
		}
	}

	/**
	 * AI driven by another actor's position: x for direction and posY differences for vertical
	 * checks. x 120 and 525 act as turning limits; at or past them, alive is forced so the actor
	 * faces back inward. alive true means facing toward smaller x, as the attack test below shows.
	 */
	public void updateCollide(Actor self, Actor other) {
		int selfX = self.posX + self.width / 2;
		int selfBottom = self.posY + self.height;
		int otherX = other.posX + other.width / 2;
		int otherBottom = other.posY + other.height;
		switch (self.kind) {
		case 4:
			if (self.posX <= 120) {
				alive = false;
			}
			if (self.posX >= 525) {
				alive = true;
			}
			if (Math.abs(other.posY - self.posY) <= 10) {
				if (otherX - selfX > 20) {
					alive = false;
				}
				if (selfX - otherX > 20) {
					alive = true;
				}
			} else if (timer == 0) {
				setState((byte) 5);
			}
			// Starts kind 8 when the other actor is within 20 px vertically and 0 to 70 px ahead
			// on the side alive faces, on a tick with timer 0 and attackReady 0. With alive true,
			// selfX 200 and otherX 150, the gap is 50, so the attack starts.
			if ((Math.abs(other.posY - self.posY) <= 20)
					&& (((alive) && (selfX - otherX <= 70) && (selfX - otherX >= 0)) || ((!alive)
							&& (otherX - selfX <= 70) && (otherX - selfX >= 0)))
					&& (timer == 0) && (attackReady == 0)) {
				setState((byte) 8);
			}
			break;

		case 8:
			if (self.posX <= 120) {
				alive = false;
			}
			if (self.posX >= 525) {
				alive = true;
			}
			if (Math.abs(other.posY - self.posY) <= 10) {
				// While in kind 8, facing is only re-checked every 8 ticks. Once the other actor
				// is 75 px or more ahead, the actor returns to walking kind 4.
				if ((otherX - selfX > 20) && (timer % 8 == 0)) {
					alive = false;
				}
				if ((selfX - otherX > 20) && (timer % 8 == 0)) {
					alive = true;
				}
				if (alive) {
					if (selfX - otherX >= 75) {
						setState((byte) 4);
					}
				} else if (otherX - selfX >= 75) {
					setState((byte) 4);
				}
			} else if (timer == 0) {
				setState((byte) 5);
			}
			break;

		case 5:
			setState((byte) 4);
			break;

		// Kind 9 runs until an x limit is reached, then clears chasing, turns back and walks.
		case 9:
			if (self.posX <= 120) {
				alive = false;
				chasing = false;
				setState((byte) 4);
			}
			if (self.posX >= 525) {
				alive = true;
				chasing = false;
				setState((byte) 4);
			}
			break;

		case 6:

			// Waits for the shared hitCooldown to reach zero, faces the other actor (alive false
			// when it is to the right) and enters kind 9.
			if ((hitCooldown == 0) && (chasing)) {
				if (otherX > selfX) {
					alive = false;
				} else {
					alive = true;
				}
				setState((byte) 9);
			}
			break;
		}
	}

	/**
	 * One tick: refresh the box size, count down cooldowns, and force kind 7 when hp is used
	 * up. Then run the phase's animation for the current kind, and finally that phase's AI
	 * routine. Most kinds set frame, drawX and drawY from tables indexed by timer before
	 * advancing timer, so render() afterwards sees timer one step past the frame it draws.
	 */
	public void update() {

		setHitSize(frame);
		if (fireCooldown > 0) {
			fireCooldown = (byte) (fireCooldown - 1);
		}
		if (attackCooldown > 0) {
			attackCooldown = (byte) (attackCooldown - 1);
		}
		if (hitCooldown > 0) {
			hitCooldown -= 1;
		}
		// hp at or below 0 is clamped to 0 and starts kind 7 once. The kind != 7 test stops
		// later ticks from restarting it, and the kind 7 animations hold their last step.
		if ((hp <= 0) && (kind != 7)) {
			hp = 0;

			setState((byte) 7);
		}
		switch (phase) {

		case 0:
			switch (kind) {
			case 4:
				switch (dirA) {
				case 0:
					alive = true;
					// Walk cycle: frames and both offset rows have eight entries indexed by timer,
					// so the walk lasts 8 ticks and moves speed px per tick along dirA.
					frames = new byte[] { 11, 11, 9, 9, 10, 10, 9, 9 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -3, -3, -4, -4, -4, -4, -4, -4 },
							new byte[] { -1, -1, -7, -7, -1, -1, -7, -7 } };
					moveBy(0, -speed);
					break;
				case 1:
					alive = true;
					frames = new byte[] { 4, 4, 3, 3, 5, 5, 3, 3 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -9, -9, -9, -9, -9, -9, -9, -9 },
							new byte[] { -1, -1, -6, -6, -1, -1, -6, -6 } };
					moveBy(0, speed);
					break;
				case 2:
					alive = true;
					frames = new byte[] { 7, 7, 6, 6, 8, 8, 6, 6 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -4, -4, -1, -1, -5, -5, -1, -1 },
							new byte[] { -1, -1, -4, -4, -1, -1, -4, -4 } };
					moveBy(-speed, 0);
					break;
				case 3:
					alive = false;
					frames = new byte[] { 7, 7, 6, 6, 8, 8, 6, 6 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -5, -5, 0, 0, -5, -5, 0, 0 },
							new byte[] { -1, -1, -4, -4, -1, -1, -4, -4 } };
					moveBy(speed, 0);
					break;
				}
				// Here frameData is one row of x offsets and one of y, read as
				// frameData[axis][timer]. Phase 0 kind 8 and all of phase 2 store one [x, y] pair
				// per tick instead.
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					setState((byte) 5);

				}
				break;
			case 5:
				// Standing uses one offset pair per direction. timer cycles 0 to 4, so AI checks
				// that wait for timer 0 fire every fifth tick.
				switch (dirA) {
				case 0:
					alive = true;
					frame = 2;
					frameData = new byte[][] { new byte[] { -2 },
							new byte[] { -1 } };
					break;
				case 1:
					alive = true;
					frame = 0;
					frameData = new byte[][] { new byte[] { -9 },
							new byte[] { -2 } };
					break;
				case 2:
					alive = true;
					frame = 1;
					frameData = new byte[][] { new byte[] { -5 },
							new byte[] { -1 } };
					break;
				case 3:
					alive = false;
					frame = 1;
					frameData = new byte[][] { new byte[] { -1 },
							new byte[] { -1 } };
					break;
				}

				drawX = (posX + frameData[0][0]);
				drawY = (posY + frameData[1][0]);
				timer += 1;
				if (timer >= 5) {
					timer = 0;
				}
				break;
			case 7:
				// Nine-step sequence for kind 7, entered when hp runs out. The cue is raised
				// on its first tick, and alive drops at steps 3 and 7, so those frames draw
				// mirrored. spawnEffect fires at step 7, and timer then sticks at 8, where render()
				// stops drawing this phase.
				frames = new byte[] { 0, 1, 2, 1, 0, 1, 2, 1, 0 };
				frame = frames[timer];
				frameData = new byte[][] {
						new byte[] { -9, -5, -2, -1, -9, -5, -2, -1, -9 },
						new byte[] { -2, -1, -1, -1, -2, -1, -1, -1, -2 } };
				if ((timer == 0) && (cueId != -1)) {
					game.eventId = cueId;
					game.eventPending = true;
				}
				if ((timer == 3) || (timer == 7)) {
					alive = false;
				} else {
					alive = true;
				}
				if (timer == 7) {
					GameCore.spawnEffect(posX - 4, posY - 6, 8,
							0);
				}
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					timer = frames.length - 1;
				}
				break;
			case 8:
				alive = true;
				// 21-tick sequence whose frameData holds one [x, y] pair per tick, subtracted from
				// posX and posY. At timer 13 GameCore.shakeTicks becomes 5. render() ties glow,
				// region and shield effects to timer windows in this kind, and after 21 ticks it
				// returns to kind 5.
				frames = new byte[] { 0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15,
						15, 15, 16, 16, 16, 16, 16, 16, 16, 0 };
				frame = frames[timer];
				frameData = new byte[][] { { 9, 2 }, { 9, 2 }, { 9, 2 },
						{ 9, 2 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 },
						{ 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 },
						{ 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 },
						{ 2, 1 }, { 2, 1 }, { 9, 2 } };
				if (timer == 13) {
					GameCore.shakeTicks = 5;
				}
				drawX = (posX - frameData[timer][0]);
				drawY = (posY - frameData[timer][1]);
				timer += 1;
				if (timer >= frames.length) {
					setState((byte) 5);
				}
				break;
			case 21:
				alive = true;
				frame = 15;
				drawX = (posX - 3);
				drawY = (posY - 3);
				// 八个方向的弹幕速度 [x 速度、y 速度]
				byte[][] spreadDirs = { { 0, 6, 8, 6, 0, -6, -8, -6 },
						{ 8, 6, 0, -6, -8, -6, 0, 6 } };
				// Fires once, on tick 8: eight effects, one per column of spreadDirs. For example,
				// column 1 passes 6 and 6, and column 2 passes 8 and 0.
				if (timer == 8) {
					for (int n = 0; n < 8; n++) {
						game.spawnProjectile(posX + 4, posY - 14,
								38, false, 8, spreadDirs[0][n],
								spreadDirs[1][n], 0, 0);
					}
				}
				timer += 1;
				// Assigning kind and timer directly here has the same effect as setState(5).
				if (timer >= 20) {
					kind = 5;
					timer = 0;
				}
				break;
			}
			// updateShooter runs on every tick of phase 0 and returns early itself in kind 7.
			updateShooter(this, game.players);

			break;
		// Phase 1 repeats phase 0's walk, stand and kind 7 tables, except that a finished walk
		// here sets fireCooldown; kinds 6, 8 and 14 are specific to it.
		case 1:
			switch (kind) {
			case 4:
				switch (dirA) {
				case 0:
					alive = true;
					frames = new byte[] { 11, 11, 9, 9, 10, 10, 9, 9 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -3, -3, -4, -4, -4, -4, -4, -4 },
							new byte[] { -1, -1, -7, -7, -1, -1, -7, -7 } };
					moveBy(0, -speed);
					break;
				case 1:
					alive = true;
					frames = new byte[] { 4, 4, 3, 3, 5, 5, 3, 3 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -9, -9, -9, -9, -9, -9, -9, -9 },
							new byte[] { -1, -1, -6, -6, -1, -1, -6, -6 } };
					moveBy(0, speed);
					break;
				case 2:
					alive = true;
					frames = new byte[] { 7, 7, 6, 6, 8, 8, 6, 6 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -4, -4, -1, -1, -5, -5, -1, -1 },
							new byte[] { -1, -1, -4, -4, -1, -1, -4, -4 } };
					moveBy(-speed, 0);
					break;
				case 3:
					alive = false;
					frames = new byte[] { 7, 7, 6, 6, 8, 8, 6, 6 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -5, -5, 0, 0, -5, -5, 0, 0 },
							new byte[] { -1, -1, -4, -4, -1, -1, -4, -4 } };
					moveBy(speed, 0);
					break;
				}
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					fireCooldown = 10;
					setState((byte) 5);
				}
				break;
			case 5:
				switch (dirA) {
				case 0:
					alive = true;
					frame = 2;
					frameData = new byte[][] { new byte[] { -2 },
							new byte[] { -1 } };
					break;
				case 1:
					alive = true;
					frame = 0;
					frameData = new byte[][] { new byte[] { -9 },
							new byte[] { -2 } };
					break;
				case 2:
					alive = true;
					frame = 1;
					frameData = new byte[][] { new byte[] { -5 },
							new byte[] { -1 } };
					break;
				case 3:
					alive = false;
					frame = 1;
					frameData = new byte[][] { new byte[] { -1 },
							new byte[] { -1 } };
					break;
				}

				drawX = (posX + frameData[0][0]);
				drawY = (posY + frameData[1][0]);
				timer += 1;
				if (timer >= 5) {
					timer = 0;
				}
				break;
			// Slides 1 px per tick along dirA for 5 ticks, then stands.
			case 6:
				switch (dirA) {
				case 0:
					alive = true;
					frame = 12;
					frameData = new byte[][] { new byte[] { -15 },
							new byte[] { -2 } };
					moveBy(0, -1);
					break;
				case 1:
					alive = true;
					frame = 13;
					frameData = new byte[][] { new byte[] { -6 },
							new byte[] { -1 } };
					moveBy(0, 1);
					break;
				case 2:
					alive = false;
					frame = 14;
					frameData = new byte[][] { new byte[] { -9 },
							new byte[] { -1 } };
					moveBy(-1, 0);
					break;
				case 3:
					alive = true;
					frame = 14;
					frameData = new byte[][] { new byte[] { -1 },
							new byte[] { -1 } };
					moveBy(1, 0);
					break;
				}

				drawX = (posX + frameData[0][0]);
				drawY = (posY + frameData[1][0]);
				timer += 1;
				if (timer >= 5) {
					setState((byte) 5);
				}
				break;
			case 7:
				frames = new byte[] { 0, 1, 2, 1, 0, 1, 2, 1, 0 };
				frame = frames[timer];
				frameData = new byte[][] {
						new byte[] { -9, -5, -2, -1, -9, -5, -2, -1, -9 },
						new byte[] { -2, -1, -1, -1, -2, -1, -1, -1, -2 } };
				if ((timer == 0) && (cueId != -1)) {
					game.eventId = cueId;
					game.eventPending = true;
				}
				if ((timer == 3) || (timer == 7)) {
					alive = false;
				} else {
					alive = true;
				}
				if (timer == 7) {
					GameCore.spawnEffect(posX - 4, posY - 6, 8,
							0);
				}
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					timer = frames.length - 1;
				}
				break;
			case 8:
				// Twelve-tick strike per direction that does not move the actor; it returns to
				// kind 5 at the end.
				switch (dirA) {
				case 0:
					alive = true;
					frames = new byte[] { 2, 2, 25, 25, 25, 25, 25, 26, 27, 28,
							28, 28 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -2, -2, -7, -7, -7, -7, -7, -7, -7, -7,
									-7, -7 },
							new byte[] { -1, -1, -2, -2, -2, -2, -2, -1, -1, -1,
									-1, -1 } };
					break;
				case 1:
					alive = true;
					frames = new byte[] { 0, 0, 17, 17, 17, 17, 17, 19, 20, 18,
							18, 18 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -9, -9, -3, -3, -3, -3, -3, -20, -19,
									-19, -19, -19 },
							new byte[] { -2, -2, -2, -2, -2, -2, -2, 3, -1, -1,
									-1, -1 } };
					break;
				case 2:
					alive = true;
					frames = new byte[] { 1, 1, 21, 21, 21, 21, 21, 23, 24, 22,
							22, 22 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -5, -5, -5, -5, -5, -5, -5, -19, -6, -6,
									-6, -6 },
							new byte[] { -1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3,
									3 } };
					break;
				case 3:
					alive = false;
					frames = new byte[] { 1, 1, 21, 21, 21, 21, 21, 23, 24, 22,
							22, 22 };
					frame = frames[timer];
					frameData = new byte[][] {
							new byte[] { -1, -1, -1, -1, -1, -1, -1, -2, -2, -2,
									-2, -2 },
							new byte[] { -1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3,
									3 } };
					break;
				}
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					setState((byte) 5);
				}
				break;
			// Static pose; timer is not advanced.
			case 14:
				frame = 0;
				drawX = (posX - 9);
				drawY = (posY - 2);
				break;
			}
			// The AI is skipped in kind 7 and once game.cutsceneDone is set, so no new choices are
			// made.
			if ((kind != 7) && (!game.cutsceneDone)) {
				updateChaseWide(this, game.players);
			}
			break;
		// Phase 2 stores frameData as one [x, y] pair per tick, and drawY subtracts the y value. A
		// finished walk sets attackCooldown before standing.
		case 2:
			switch (kind) {
			case 4:
				switch (dirA) {
				case 0:
					alive = true;
					frames = new byte[] { 9, 9, 2, 2, 10, 10, 2, 2 };
					frame = frames[timer];
					frameData = new byte[][] { { 2, 1 }, { 2, 1 }, { 2, 2 },
							{ 2, 2 }, { 2, 1 }, { 2, 1 }, { 2, 2 }, { 2, 2 } };
					moveBy(0, -speed);
					break;
				case 1:
					alive = true;
					frames = new byte[] { 5, 5, 4, 4, 3, 3, 4, 4 };
					frame = frames[timer];
					frameData = new byte[][] { { 2, 1 }, { 2, 1 }, { 2, 3 },
							{ 2, 3 }, { 2, 1 }, { 2, 1 }, { 2, 3 }, { 2, 3 } };
					moveBy(0, speed);
					break;
				case 2:
					alive = true;
					frames = new byte[] { 6, 6, 7, 7, 8, 8, 7, 7 };
					frame = frames[timer];
					frameData = new byte[][] { { -11, 2 }, { -11, 2 },
							{ -11, 2 }, { -11, 2 }, { -11, 2 }, { -11, 2 },
							{ -11, 2 }, { -11, 2 } };
					moveBy(-speed, 0);
					break;
				case 3:
					alive = false;
					frames = new byte[] { 6, 6, 7, 7, 8, 8, 7, 7 };
					frame = frames[timer];
					frameData = new byte[][] { { -5, 2 }, { -5, 2 },
							{ -6, 2 }, { -6, 2 }, { -4, 2 }, { -4, 2 },
							{ -6, 2 }, { -6, 2 } };
					moveBy(speed, 0);
					break;
				}
				drawX = (posX + frameData[timer][0]);
				drawY = (posY - frameData[timer][1]);
				timer += 1;
				if (timer >= frames.length) {
					attackCooldown = 10;
					setState((byte) 5);
				}
				break;
			case 5:
				// frameData holds a single pair read at timer, so timer must be 0 here. This case
				// never advances timer, and setState resets it on entry.
				switch (dirA) {
				case 0:
					alive = true;
					frame = 2;
					frameData = new byte[][] { { 2, 2 } };
					break;
				case 1:
					alive = true;
					frame = 0;
					frameData = new byte[][] { { 1, 2 } };
					break;
				case 2:
					alive = true;
					frame = 1;
					frameData = new byte[][] { { -11, 2 } };
					break;
				case 3:
					alive = false;
					frame = 1;
					frameData = new byte[][] { { -7, 1 } };
					break;
				}
				drawX = (posX + frameData[timer][0]);
				drawY = (posY - frameData[timer][1]);
				break;
			// timer climbs to 8 and stays there. render() skips drawing at timers 4, 6 and 8, so
			// the actor blinks and then stays hidden.
			case 7:
				frames = new byte[] { 1, 17, 17, 18, 18, 18, 18, 18, 18 };
				frame = frames[timer];
				switch (dirA) {
				case 0:
				case 2:
					frameData = new byte[][] { { -11, 2 }, { -9, 2 },
							{ -9, 2 }, { -6, 2 }, { -6, 2 }, { -6, 2 },
							{ -6, 2 }, { -6, 2 }, { -6, 2 } };
					break;
				case 1:
				case 3:
					frameData = new byte[][] { { -6, 2 }, { -7, 2 },
							{ -7, 2 }, { -7, 2 }, { -7, 2 }, { -7, 2 },
							{ -7, 2 }, { -7, 2 }, { -7, 2 } };
					break;
				}
				drawX = (posX + frameData[timer][0]);
				drawY = (posY - frameData[timer][1]);
				timer += 1;
				if (timer >= frames.length) {
					timer = 8;
				}
				break;
			case 8:
				// 每帧的冲刺位移
				byte[] dashSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14,
						14, 14, 0 };
				// Ticks 0 to 11 hold still and ticks 12 to 14 move 14 px each through moveBy, so a
				// clear dash covers 42 px and a wall cuts it short. The last tick shows the
				// standing frame again.
				switch (dirA) {
				case 0:
					alive = true;
					frames = new byte[] { 2, 2, 15, 15, 15, 15, 15, 15, 15, 15,
							15, 15, 16, 16, 16, 2 };
					frame = frames[timer];
					frameData = new byte[][] { { 2, 2 }, { 2, 2 }, { 0, 1 },
							{ 0, 0 }, { 0, 1 }, { 0, 0 }, { 0, 1 }, { 0, 0 },
							{ 0, 1 }, { 0, 0 }, { 0, 1 }, { 0, 1 }, { 0, 9 },
							{ 0, 9 }, { 0, 9 }, { 2, 2 } };
					moveBy(0, -dashSteps[timer]);
					break;
				case 1:
					alive = true;
					frames = new byte[] { 0, 0, 11, 11, 11, 11, 11, 11, 11, 11,
							11, 11, 12, 12, 12, 0 };
					frame = frames[timer];
					frameData = new byte[][] { { 1, 2 }, { 1, 2 }, { 0, 1 },
							{ 0, 2 }, { 0, 1 }, { 0, 2 }, { 0, 1 }, { 0, 2 },
							{ 0, 1 }, { 0, 2 }, { 0, 1 }, { 0, 1 }, { 2, 8 },
							{ 2, 8 }, { 2, 8 }, { 1, 2 } };
					moveBy(0, dashSteps[timer]);
					break;
				case 2:
					alive = true;
					frames = new byte[] { 1, 1, 13, 13, 13, 13, 13, 13, 13, 13,
							13, 13, 14, 14, 14, 1 };
					frame = frames[timer];
					frameData = new byte[][] { { -11, 2 }, { -11, 2 },
							{ -9, 2 }, { -8, 2 }, { -9, 2 }, { -8, 2 },
							{ -9, 2 }, { -8, 2 }, { -9, 2 }, { -8, 2 },
							{ -9, 2 }, { -9, 2 }, { -12, 11 }, { -12, 11 },
							{ -12, 11 }, { -11, 2 } };
					moveBy(-dashSteps[timer], 0);
					break;
				case 3:
					alive = false;
					frames = new byte[] { 1, 1, 13, 13, 13, 13, 13, 13, 13, 13,
							13, 13, 14, 14, 14, 1 };
					frame = frames[timer];
					frameData = new byte[][] { { -6, 2 }, { -6, 2 },
							{ -6, 2 }, { -7, 2 }, { -6, 2 }, { -7, 2 },
							{ -6, 2 }, { -7, 2 }, { -6, 2 }, { -7, 2 },
							{ -6, 2 }, { -6, 2 }, { -7, 11 }, { -7, 11 },
							{ -7, 11 }, { -6, 2 } };
					moveBy(dashSteps[timer], 0);
					break;
				}
				drawX = (posX + frameData[timer][0]);
				drawY = (posY - frameData[timer][1]);
				timer += 1;
				if (timer >= frames.length) {
					timer = 0;
					setState((byte) 5);
				}
				break;
			}
			// Phase 2 AI runs for every kind except 7.
			if (kind != 7) {
				updateChase(this, game.players);
			}
			break;
		// Phase 3 keeps no offset table for drawing; render() uses posX and posY directly.
		case 3:
			switch (kind) {
			case 3:
				switch (dirA) {
				case 0:
				case 2:
					alive = true;
					frameData = new byte[][] { new byte[] { 0, 0 },
							new byte[] { 0, 2 }, new byte[] { 1, -2 },
							new byte[] { 0, 0 }, new byte[] { 0, 0 } };
					break;
				case 1:
				case 3:
					alive = false;
					frameData = new byte[][] { new byte[] { 0, 0 },
							new byte[] { 5, 2 }, new byte[] { 1, -2 },
							new byte[] { 0, 0 }, new byte[] { 0, 0 } };
				}

				frames = new byte[] { 1, 2, 3, 4, 4 };
				frame = frames[timer];
				// The hop writes posX and posY directly, bypassing moveBy and its wall checks. For
				// dirA 1 or 3 it shifts by (5, 2), then (1, -2), then zero steps. timer holds at
				// 4, where frameData adds nothing, so the actor stays put until updateSimple
				// leaves kind 3.
				posX += frameData[timer][0];
				posY += frameData[timer][1];
				timer += 1;
				if (timer >= frames.length) {
					timer = 4;
				}
				break;

			// Only dirA 2 and 3 move; 0 and 1 animate in place. After 8 ticks the actor stands
			// again.
			case 4:
				switch (dirA) {
				case 2:
					alive = true;
					moveBy(-speed, 0);
					break;
				case 3:
					alive = false;
					moveBy(speed, 0);
					break;
				}

				frames = new byte[] { 0, 0, 1, 1, 0, 0, 1, 1 };
				frame = frames[timer];
				timer += 1;
				if (timer >= frames.length) {
					timer = 0;
					setState((byte) 5);
				}
				break;
			case 5:
				switch (dirA) {
				case 0:
				case 2:
					alive = true;
					break;
				case 1:
				case 3:
					alive = false;
				}

				// A 16-tick idle loop; wrapping timer to 0 is what lets updateSimple draw a new
				// random kind.
				frames = new byte[] { 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
						1, 1 };
				frame = frames[timer];
				timer += 1;
				if (timer >= frames.length) {
					timer = 0;
				}
				break;
			}

			// updateSimple runs for every phase 3 kind but only acts on kinds 3 to 5.
			updateSimple(this, game.players);
			break;
		case 4:

			// Phase 4 picks frame from a 32-entry alternating table before checking kind.
			// Kinds 0 and 1 walk left and right for 32 ticks each and hand over to each other.
			// With speed 4 from loadStats, each leg covers up to 128 px, less when moveBy hits a
			// wall. No AI routine runs in this phase.
			frames = new byte[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
					1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 };
			frame = frames[timer];
			switch (kind) {

			case 0:
				alive = true;
				moveBy(-speed, 0);
				timer += 1;
				if (timer >= frames.length) {
					timer = 0;
					setState((byte) 1);
				}
				break;
			case 1:
				alive = false;
				moveBy(speed, 0);
				timer += 1;
				if (timer >= frames.length) {
					timer = 0;
					setState((byte) 0);
				}
				break;
			}
			break;
		// Phase 5 alternates standing kind 5 with kind 9 until strikeCount reaches 3, then runs
		// kind 21. While MapScene.objects[0][3] is 2, it keeps standing.
		case 5:
			switch (kind) {

			case 5:

				alive = true;
				frames = new byte[] { 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1 };
				frame = frames[timer];
				frameData = new byte[][] {
						new byte[] { -13 },
						new byte[] { -8, -8, -9, -9, -10, -10, -11, -11, -10,
								-10, -9, -9 } };
				drawX = (posX + frameData[0][0]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {

					// When strikeCount is 3 or more and objects[0][3] is 2, kind 21 is set and the
					// last test only zeroes timer again, so kind 21 still starts.
					if (strikeCount >= 3) {
						setState((byte) 21);
					}
					if ((MapScene.objects[0][3] != 2) && (strikeCount < 3)) {
						setState((byte) 9);
					}
					if (MapScene.objects[0][3] == 2) {
						timer = 0;
					}
				}
				break;
			case 6:
				alive = true;
				// The frame alternates between 12 and 5 every two ticks. A shot fires at ticks 0,
				// 12, and so on up to 60, six in all, and at 72 ticks the actor moves to kind 8.
				frame = (timer % 4 >= 2 ? 12 : 5);
				frameData = new byte[][] {
						new byte[] { -6 },
						new byte[] { -2, -2, -3, -3, -4, -4, -5, -5, -4, -4,
								-3, -3 } };
				if (timer % 12 == 0) {
					GameCore.spawnEffect(posX + 1, posY - 44, 4,
							0);
				}
				drawX = (posX + frameData[0][0]);
				drawY = (posY + frameData[1][timer % 12]);
				timer += 1;
				if (timer >= 72) {
					setState((byte) 8);
				}
				break;
			case 7:
				frame = 5;
				drawX = (posX - 6);
				drawY = (posY - 2);
				frameData = new byte[][] {
						new byte[] { 6, 29, 20, -7, -16 },
						new byte[] { -33, -15, 6, 6, -15 } };
				// The first tick of kind 7 also sets GameCore.eventFlags[33][1]. Shots fire at timers
				// 2, 4, 6 and 8 from offset pairs 0 to 3, since (timer - 2) / 2 gives 0 to 3.
				// timer then sticks at 10, and render() stops drawing from timer 2.
				if ((timer == 0) && (cueId != -1)) {
					game.eventId = cueId;
					game.eventPending = true;
					GameCore.eventFlags[33][1] = 1;
				}
				if ((timer >= 2) && (timer < 9) && (timer % 2 == 0)) {
					GameCore.spawnEffect(posX + frameData[0][(((timer - 2) / 2) % 5)], posY
									+ frameData[1][(((timer - 2) / 2) % 5)], 8, 0);
				}
				timer += 1;
				if (timer >= 10) {
					timer = 10;
				}
				break;
			case 8:
				frames = new byte[] { 2, 3, 2, 3, 2, 3, 7, 6, 8, 9 };
				frame = frames[timer];
				frameData = new byte[][] {
						new byte[] { -13, -13, -13, -13, -13, -13, -14, -13, -5,
								-23 },
						new byte[] { -16, -16, -16, -16, -16, -16, -8, -8, -8,
								-8 } };
				// hSpeed starts at -2. From tick 6, posX and posY change by hSpeed and vSpeed each
				// tick without wall checks. timer loops back to 6, so frames 6 to 9 repeat until
				// updatePatrol sets kind 5.
				if (timer == 0) {
					hSpeed = -2;
				}
				if (timer >= 6) {
					posX += hSpeed;
					posY += vSpeed;
				}
				drawX = (posX + frameData[0][timer]);
				drawY = (posY + frameData[1][timer]);
				timer += 1;
				if (timer >= frames.length) {
					timer = 6;
				}
				break;
			case 9:
				frames = new byte[] { 2, 4, 3, 2, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4,
						4, 2, 2, 2, 2, 2, 2, 2 };
				frame = frames[timer];
				frameData = new byte[][] { { 0, 13, 26, 13, 0 }, { -66 } };
				// Shots at ticks 6, 8, 10, 12 and 14 use x offsets 0, 13, 26, 13, 0, 66 px above
				// posY. Tick 20 places an effect at the player's position, and finishing counts
				// one strike.
				if ((timer >= 6) && (timer < 15) && (timer % 2 == 0)) {
					GameCore.spawnEffect(posX + frameData[0][(((timer - 6) / 2) % 5)], posY
									- 66, 11,
							0);
				}
				if (timer == 20) {
					game.spawnProjectile(game.players[GameCore.currentPlayer].posX,
							game.players[GameCore.currentPlayer].posY, 14,
							false, 12, 0, 0, 0, 0);
				}
				drawX = (posX - 14);
				drawY = (posY - 8);
				timer += 1;
				if (timer >= frames.length) {
					strikeCount += 1;
					setState((byte) 5);
				}
				break;
			case 14:
				alive = true;
				frame = 0;
				drawX = (posX - 13);
				drawY = (posY - 8);
				break;
			case 21:
				frames = new byte[] { 2, 4, 3, 2, 4, 3, 4, 4, 4, 4, 2, 2, 2, 2,
						2, 2, 2 };
				frame = frames[timer];
				// Five shots fire together on tick 6. On tick 12, four entries of
				// MapScene.objects[0] are overwritten, which also ends the objects[0][3] == 2 hold
				// in kind 5.
				if (timer == 6) {
					GameCore.spawnEffect(posX + 1, posY - 78, 11, 0);
					GameCore.spawnEffect(posX + 13, posY - 84,
							11, 0);
					GameCore.spawnEffect(posX + 25, posY - 78,
							11, 0);
					GameCore.spawnEffect(posX + 20, posY - 66,
							11, 0);
					GameCore.spawnEffect(posX + 6, posY - 66,
							11, 0);
				}
				if (timer == 12) {
					MapScene.objects[0][4] = 0;
					MapScene.objects[0][3] = 0;
					MapScene.objects[0][0] = 272;
					MapScene.objects[0][1] = 288;
				}
				drawX = (posX - 14);
				drawY = (posY - 8);
				timer += 1;
				if (timer >= frames.length) {
					setState((byte) 5);
					strikeCount = 0;
				}
				break;
			}

			// updatePatrol returns early in kind 7 and once game.cutsceneDone is set.
			updatePatrol(this, game.players);
			break;
		// Phase 10 has no AI call; its kinds chain through setState. 25 leads to 29, 26 to 30, and
		// 27 and 28 to 31. 29 and 32 alternate, as do 30 and 33. 31 leads to 18, 14 and 18 lead to
		// 5, 8 returns to 5, and 5 leads to 8 while the cutscene flag is unset.
		case 10:
			switch(kind)
			{
			case 5:
		        frames = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 4, 4 };
		        frameData = new byte[][] { { -64 }, { 0 } };
		        frame = frames[timer];
		        drawX = (posX + frameData[0][0]);
		        drawY = (posY - frameData[1][0]);
		        timer += 1;
		        if (timer >= frames.length) {

		        	// Once game.cutsceneDone is true, kind 5 keeps looping instead of moving to
		        	// kind 8.
		        	if(!game.cutsceneDone){
		        		setState((byte) 8);
		        	}
		        	else{
		        		setState((byte) 5);
		        	}

		        }
				break;
			case 7: 
	        frame = 37;
	        frameData = new byte[][] { { -68, -69, -67, -69, -67, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68, -68 }, { 0 } };
	        drawX = (posX + frameData[0][timer]);
	        drawY = (posY - frameData[1][0]);
	        // shakeTicks becomes 20 on tick 1, and tick 17 repeats all five staggered shots at
	        // once. timer clamps at 18, the last offset, where render() draws nothing. On every
	        // tick there, game.nextEvent is set to 18 and game.cutsceneDone to true unless
	        // GameCore.eventFlags[10][1] is 1.
	        if (timer == 1) {
	          GameCore.shakeTicks = 20;
	          MapScene.objects[0][3] = 0;
	        }
	        if ((timer == 5) || (timer == 17)) {
	          GameCore.spawnEffect(posX - 50, posY - 12, 7, 0);
	        }
	        if ((timer == 7) || (timer == 17)) {
	          GameCore.spawnEffect(posX - 21, posY - 21, 7, 0);
	        }
	        if ((timer == 9) || (timer == 17)) {
	          GameCore.spawnEffect(posX + 15, posY - 63, 7, 0);
	        }
	        if ((timer == 11) || (timer == 17)) {
	          GameCore.spawnEffect(posX + 67, posY - 20, 7, 0);
	        }
	        if ((timer == 13) || (timer == 17)) {
	          GameCore.spawnEffect(posX + 22, posY - 15, 7, 0);
	        }
	        timer += 1;
	        if (timer >= frameData[0].length) {
	          timer = frameData[0].length - 1;
	          if (GameCore.eventFlags[10][1] != 1) {
	            game.nextEvent = 18;
	            game.cutsceneDone = true;
	          }
	        }
				break;
			case 8: 
			      frames = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5 };
			      frame = frames[timer];
			      drawX = (posX - 64);
			      drawY = posY;
			      if ((timer == 1) || (timer == 4)) {
			        GameCore.spawnEffect(posX + 10, posY - 58, 6, 0);
			      }
			      // The test reduces to tick 8 always, plus tick 12 while hp is below 10. The
			      // aimed value is 8 times the horizontal gap over the vertical gap, truncated. A
			      // player 40 px right of posX + 2, with playerY - posY + 50 equal to 80, gives 4.
			      if ((timer == 8) || ((hp < 10) && ((timer == 8) || (timer == 12)))) {
			        int playerX = game.players[GameCore.currentPlayer].posX;
			        int playerY = game.players[GameCore.currentPlayer].posY;
			        int slope = (
			          8 * (playerX - posX - 2) / (playerY - posY + 50 == 0 ? 1 : playerY - posY + 50));
			        game.spawnProjectile(posX + 2, posY - 50, 11, false, 8, 22, slope, 0, 0);
			      }
			      timer += 1;
			      if (timer >= frames.length) {
			        setState((byte) 5);
			      }
					break; 
			case 14: 
	        // Queues its images directly from update(): image 10 at the actor, and a 52 by 66
	        // region of image 9 whose y offset moves from -128 to -11 over five ticks. After that,
	        // kind 18 starts at timer 0. render() skips image 10 for kinds 14 and 17.
	        frame = 38;
	        frameData = new byte[][] { { -7 }, { -128, -100, -70, -35, -11 } };
	        drawX = (posX - 68);
	        drawY = posY;
	        if (timer == 1) {
	          GameCore.shakeTicks = 5;
	        }
	        SpriteRenderer.addImageItem(10, posX, posY, 36, (byte)0, posY + 29);
	        SpriteRenderer.addImageRegionItem(9, posX + frameData[0][0], posY + frameData[1][timer], 0, 0, 52, 66, 36, (byte)0, posY + 29);
	        timer += 1;
	        if (timer >= frameData[1].length) {
	          kind = 18;
	          timer = 0;
	        }
				break;
			case 17: 
	        frame = 38;
	        drawX = (posX - 68);
	        drawY = posY;
				break; 
			case 18: 
	        // Steps through frames 37 down to 32 and then 0 over 17 ticks before standing in kind
	        // 5.
	        frames = new byte[] { 37, 37, 37, 37, 37, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 0, 0 };
	        frameData = new byte[][] { { -64, -65, -63, -65, -64, -68, -68, -66, -66, -64, -64, -64, -64, -64, -64, -64, -64 }, { 0 } };
	        frame = frames[timer];
	        drawX = (posX + frameData[0][timer]);
	        drawY = (posY - frameData[1][0]);
	        timer += 1;
	        if (timer >= frames.length) {
	        	setState((byte) 5);
	        }
				break;
			case 25: 
	        // Ten-tick transition; kind 25 then holds in kind 29, and kind 26 in kind 30.
	        frames = new byte[] { 0, 6, 0, 6, 0, 7, 8, 9, 10, 11 };
	        frame = frames[timer];
	        drawX = (posX - 64);
	        drawY = posY;
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 29);
	        }
				break;
			case 26: 
	        frames = new byte[] { 0, 12, 0, 12, 0, 13, 14, 15, 16, 17 };
	        frameData = new byte[][] { { -64, -64, -64, -64, -64, -64, -64, -64, -66, -67 }, { 0 } };
	        frame = frames[timer];
	        drawX = (posX + frameData[0][timer]);
	        drawY = (posY - frameData[1][0]);
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 30);
	        }
				break;
			case 27: 
	        frames = new byte[] { 17, 25, 17, 25, 17, 26, 27, 28, 29, 30, 31, 37 };
	        frame = frames[timer];
	        frameData = new byte[][] { { -67, -67, -67, -67, -67, -67, -67, -67, -67, -67, -67, -68 }, { 0 } };
	        drawX = (posX + frameData[0][timer]);
	        drawY = (posY - frameData[1][0]);
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 31);
	        }
				break;
			case 28: 
	        frames = new byte[] { 11, 18, 11, 18, 11, 19, 20, 21, 22, 23, 24, 37 };
	        frame = frames[timer];
	        frameData = new byte[][] { { -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -64, -68 }, { 0 } };
	        drawX = (posX + frameData[0][timer]);
	        drawY = (posY - frameData[1][0]);
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 31);
	        }
				break;
			// Holds frame 11 for 20 ticks, then fires in kind 32, which returns here; the pair
			// loops with no exit inside update().
			case 29: 
	        frame = 11;
	        drawX = (posX - 64);
	        drawY = posY;
	        timer += 1;
	        if (timer >= 20) {
	          setState((byte) 32);
	        }
				break;
			case 30: 
	        frame = 17;
	        drawX = (posX - 68);
	        drawY = posY;
	        timer += 1;
	        if (timer >= 20) {
	          setState((byte) 33);
	        }
				break;
			case 31: 
	        frame = 37;
	        drawX = (posX - 68);
	        drawY = posY;
	        timer += 1;
	        // Holds frame 37 for 60 ticks before kind 18.
	        if (timer >= 60) {
	          setState((byte) 18);
	        }
				break;
			case 32: 
	        frames = new byte[] { 11, 11, 11, 11, 11, 11, 11, 11, 39, 39, 39, 39, 39, 39 };
	        frame = frames[timer];
	        drawX = (posX - 64);
	        drawY = posY;
	        if ((timer == 1) || (timer == 4)) {
	          GameCore.spawnEffect(posX + 10, posY - 51, 6, 0);
	        }
	        if ((timer == 8) || (timer == 12)) {
	          int playerX = game.players[GameCore.currentPlayer].posX;
	          int playerY = game.players[GameCore.currentPlayer].posY;
	          int slope = 8 * (playerX - posX - 2) / (playerY - posY + 43 == 0 ? 1 : playerY - posY + 43);
	          game.spawnProjectile(posX + 2, posY - 43, 11, false, 8, 22, slope, 0, 0);
	        }
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 29);
	        }
				break;
			case 33: 
	        frames = new byte[] { 17, 17, 17, 17, 17, 17, 17, 17, 40, 40, 40, 40, 40, 40 };
	        frame = frames[timer];
	        drawX = (posX - 67);
	        drawY = posY;
	        if ((timer == 1) || (timer == 4)) {
	          GameCore.spawnEffect(posX + 10, posY - 51, 6, 0);
	        }
	        if ((timer == 8) || (timer == 12)) {
	          int playerX = game.players[GameCore.currentPlayer].posX;
	          int playerY = game.players[GameCore.currentPlayer].posY;
	          int slope = 8 * (playerX - posX - 2) / (playerY - posY + 43 == 0 ? 1 : playerY - posY + 43);
	          game.spawnProjectile(posX + 2, posY - 43,11, false, 8, 22, slope, 0, 0);
	        }
	        timer += 1;
	        if (timer >= frames.length) {
	          setState((byte) 30);
	        }
				break;
			}
	        break;
		}

	}

	/**
	 * Queues three 24 by 3 px shapes 30 px above posY: a filled background, a filled bar 24 *
	 * hp / maxHp px wide, and an unfilled outline. With hp 7 and maxHp 20, the bar is 168 / 20 =
	 * 8 px after integer division.
	 */
	public static final void drawHealthBar(Actor actor) {
		SpriteRenderer.addFilledShapeItem(
				(byte) 1,
				actor.posX - 4,
				actor.posY - 30,
				24,
				3,
				true,
				36,
				16777215,
				actor.posY + 30);

		SpriteRenderer.addFilledShapeItem((byte) 1, actor.posX - 4,
				actor.posY - 30, 24 * actor.hp / actor.maxHp,
				3, true, 36, 16711680, actor.posY + 30);

		SpriteRenderer.addFilledShapeItem((byte) 1, actor.posX - 4,
				actor.posY - 30, 24, 3, false, 36, 0, actor.posY + 30);
	}

	/**
	 * Draws three copies of a 5 by 9 clip around x, y, all on the same step of a four-step cycle.
	 * The y bob goes 0, -1, -2, -1, and step 3 reuses the clip of step 1. spriteAnimFrame advances
	 * on every call and wraps after 3.
	 */
	public void drawSparks(int x, int y)
	{
	  byte[][] clips = { { 0, 0, 5, 9 }, { 5, 0, 5, 9 }, { 10, 0, 5, 9 }, { 5, 0, 5, 9 } };
	  byte[] clipOrder = { 0, 1, 2, 3 };
	  byte[] bobOffsets = { 0, -1, -2, -1 };

	  SpriteRenderer.addImageBytesItem(37, x - 7, y - 25 + bobOffsets[spriteAnimFrame], clips[clipOrder[spriteAnimFrame]], 36, (byte)0, y + 31);
	  SpriteRenderer.addImageBytesItem(37, x + 6, y - 40 + bobOffsets[spriteAnimFrame], clips[clipOrder[spriteAnimFrame]], 36, (byte)0, y + 31);
	  SpriteRenderer.addImageBytesItem(37, x + 18, y - 25 + bobOffsets[spriteAnimFrame], clips[clipOrder[spriteAnimFrame]], 36, (byte)0, y + 31);

	  spriteAnimFrame = ((spriteAnimFrame >= 3) ? 0 : (byte)(spriteAnimFrame + 1));
	}

	/**
	 * Cycles three clips of image 42 three times over nine steps, each step with its own offset.
	 * effectAnimIndex advances per call and wraps at 9.
	 */
	public void drawGlowFx(int x, int y) {
		byte[][] clips = { { 0, 0, 27, 17 }, { 31, 3, 34, 23 },
				{ 0, 18, 31, 21 } };

		byte[] clipOrder = { 0, 1, 2, 0, 1, 2, 0, 1, 2 };

		byte[][] offsets = { { -6, -38 }, { -9, -35 }, { -8, -36 },
				{ -6, -38 }, { -9, -35 }, { -8, -36 }, { -6, -38 },
				{ -9, -35 }, { -8, -36 } };

		SpriteRenderer.addImageBytesItem(42, x
				+ offsets[effectAnimIndex][0], y
				+ offsets[effectAnimIndex][1], clips[clipOrder[effectAnimIndex]], 36,
				(byte) 0, y + 31);

		effectAnimIndex += 1;

		if (effectAnimIndex >= clipOrder.length) {
			effectAnimIndex = 0;
		}
	}

	/**
	 * Builds the effect from image 70 clips on one step of a six-step cycle. It draws eight beam
	 * segments stacked 16 px apart upward from y, eight spark copies around the spark offset, and
	 * a base pair 21 px apart with the second flagged 1. The three sparks 23 px higher get depth y
	 * + 28 and the other five y + 32, while beam and base use y + 31 and y + 29. Base clips 7 and
	 * 8 appear only on steps 0 and 1; steps 2 to 5 select entry 15.
	 */
	public void drawShieldFx(int x, int y) {
		byte[][] clips = { { 0, 0, 55, 35 }, { 55, 0, 26, 16 },
				{ 76, 17, 22, 16 }, { 85, 0, 12, 16 }, { 55, 17, 10, 16 },
				{ 66, 17, 6, 16 }, { 73, 17, 2, 16 }, { 0, 35, 21, 27 },
				{ 23, 35, 7, 14 }, { 31, 35, 23, 20 }, { 55, 34, 23, 18 },
				{ 22, 55, 23, 19 }, { 45, 57, 23, 18 }, { 79, 36, 23, 14 },
				{ 76, 60, 19, 6 }, { 0, 0, 0, 0 } };

		byte[] beamClips = { 1, 2, 3, 4, 5, 6 };
		byte[] beamOffsets = { -5, -3, 2, 3, 5, 7 };
		byte[] sparkClips = { 9, 10, 11, 12, 13, 14 };
		byte[] baseClips = { 7, 8, 15, 15, 15, 15 };

		byte[][] sparkOffsets = { { -18, 6 }, { -18, 6 }, { -18, 7 },
				{ -18, 6 }, { -18, 6 }, { -20, 2 } };

		byte[][] baseOffsets = { { -26, 1 }, { -22, -6 }, { 0, 0 },
				{ 0, 0 }, { 0, 0 }, { 0, 0 } };

		// beamClips and beamOffsets pick one clip and x offset per step, shared by all eight
		// segments.
		for (int i = 0; i < 8; i++) {
			SpriteRenderer.addImageBytesItem(70, x
					+ beamOffsets[shieldAnimIndex], y - i * 16,
					clips[beamClips[shieldAnimIndex]], 36, (byte) 0, y + 31);
		}

		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] - 8,
				y + sparkOffsets[shieldAnimIndex][1] + 5,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 32);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] + 15,
				y + sparkOffsets[shieldAnimIndex][1] + 10,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 32);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] - 15,
				y + sparkOffsets[shieldAnimIndex][1] - 12,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 32);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] + 29 + 8,
				y + sparkOffsets[shieldAnimIndex][1] + 5,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 32);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] + 29 + 15,
				y + sparkOffsets[shieldAnimIndex][1] - 12,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 32);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] - 8,
				y + sparkOffsets[shieldAnimIndex][1] - 23 - 5,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 28);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] + 15,
				y + sparkOffsets[shieldAnimIndex][1] - 23 - 10,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 28);
		SpriteRenderer.addImageBytesItem(70, x
				+ sparkOffsets[shieldAnimIndex][0] + 29 + 8,
				y + sparkOffsets[shieldAnimIndex][1] - 23 - 5,
				clips[sparkClips[shieldAnimIndex]], 36, (byte) 0, y + 28);

		SpriteRenderer.addImageBytesItem(70, x
				+ baseOffsets[shieldAnimIndex][0],
				y + baseOffsets[shieldAnimIndex][1],
				clips[baseClips[shieldAnimIndex]], 36, (byte) 0, y + 29);
		SpriteRenderer.addImageBytesItem(70, x
				+ baseOffsets[shieldAnimIndex][0] + 21,
				y + baseOffsets[shieldAnimIndex][1],
				clips[baseClips[shieldAnimIndex]], 36, (byte) 1, y + 29);

		shieldAnimIndex += 1;

		if (shieldAnimIndex >= sparkClips.length) {
			shieldAnimIndex = 0;
		}
	}

	/**
	 * Reads only what update() left: frame, drawX, drawY, alive, kind and timer. Because
	 * update() advances timer after choosing a frame, the timer tests here refer to the step after
	 * the one drawn.
	 */
	public void render() {
		setHitSize(frame);

		switch (phase) {

		case 0:

			// Draws nothing once kind 7 has stuck at timer 8. drawSparks runs whenever this body
			// is drawn and advances its own counter each time.
			if ((kind != 7) || (timer != 8)) {
				drawFrames(drawX, drawY, frame, !alive, posY + 30);
				drawSparks(posX, posY);

				SpriteRenderer.addImageItem(79, posX, posY, 36, (byte) 0, 30);
			}

			// Kind 8 effects follow its timer: glow for timers 5 to 13, then at 14 a 55 by 35
			// region of image 70, the same rectangle as drawShieldFx's first clip. drawShieldFx
			// runs from 15 until the kind ends at 21 and timer resets.
			if ((kind == 8) && (timer >= 5) && (timer <= 13)) {
				drawGlowFx(posX, posY);
			}

			if ((kind == 8) && (timer == 14)) {
				SpriteRenderer.addImageRegionItem(70, posX - 19, posY + 3,
						0, 0, 55, 35, 36,
						(byte) 0, posY + 31);
			}

			if ((kind == 8) && (timer >= 15)) {
				drawShieldFx(posX, posY);
			}
			break;

		case 1:

			if ((kind == 7) && (timer == 8)) {
				break;
			}
			SpriteRenderer.addImageItem(79, posX, posY, 36, (byte) 0, 30);

			drawFrames(drawX, drawY, frame, !alive, posY + 30);

			break;

		// Hidden on kind 7 timers 4, 6 and 8, which gives a blink that ends invisible, and always
		// hidden in kind 24.
		case 2:
			if (((kind == 7) && ((timer == 4) || (timer == 6) || (timer == 8)))
					|| (kind == 24))
				break;
			drawDasherFrames(drawX, drawY, frame, !alive, posY + 30);

			SpriteRenderer.addImageItem(79, posX, posY, 36, (byte) 0, 30);

			break;

		case 3:

			// Draws one clipData[3] rectangle at posX, posY, with flag 0 while alive and 1
			// otherwise; kind 3 uses a fixed depth of 29 instead of posY + 29.
			SpriteRenderer.addImageShortItem(78, posX, posY, clipData[3][frame], 36,
					alive ? (byte) 0 : (byte) 1, kind == 3 ? 29 : posY + 29);
			break;

		case 4:
			SpriteRenderer.addImageShortItem(57, posX, posY, clipData[4][frame], 36,
					alive ? (byte) 0 : (byte) 1, posY + 29);
			break;

		case 5:
			// Stops drawing from timer 2 of kind 7 onward.
			if ((kind == 7) && (timer >= 2)) {
				break;
			}
			SpriteRenderer.addImageRegionItem(13, posX, posY,
					74, 162,
					32, 13, 36,
					(byte) 0, 30);
			drawBoss2Frames(drawX, drawY, frame, !alive, posY + 30);
			break;

		case 10:

			// Hidden at kind 7's clamped timer 18. Image 10 is left out for kinds 14 and 17, and
			// boss frames are mirrored when alive is true, the reverse of phases 0 to 2.
			if((kind == 7)&&(timer == 18))
				break;
			if((kind != 17)&&(kind != 14))
				SpriteRenderer.addImageItem(10, posX, posY, 36, (byte) 0, 30);

			drawBoss1Frames(drawX, drawY, frame, alive, posY + 30);

			break;
		}
	}
}
