package engine.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A pool (layer) of animated entities addressed by slot index; subclasses give the entities their behaviour.
/* Each entity: foot point x,y, velocity dx,dy, type (its sprite data in Effects), code, variant, amount,
 * direction, facing (2 left = mirrored, 3 right), mark, animation and step. Boxes come from the current frame.
 * Accessors take -1 (what find returns for a missing code): reads give 0, writes are ignored. */
public class GameObject {
	private boolean active;
	private int count;
	/**
	 * used means the slot is taken. removed marks it to be freed, and it stays used until the end
	 * of updateAll.
	 */
	private boolean[] used;
	private boolean[] removed;
	private int[] x;
	private int[] y;
	private int[] dx;
	private int[] dy;
	private short[] type;
	private short[] code;
	private byte[] variant;
	private byte[] amount;
	private byte[] dir;
	private byte[] facing;
	private byte[] mark;
	private byte[] slot;
	private int[] anim;
	private int[] step;
	private int[] tick;

	public GameObject(boolean active) {
		this.active = active;
	}

	// Callbacks: lifecycle, every frame per live entity, and when an entity's animation has played through.
	public void onEnter() {
	}

	public void onExit() {
	}

	public void onReset() {
	}

	public void update(int i) {
	}

	public void onActionEnd(int i) {
	}

	// Pool setup: capacity and group id (0 board, 1 panel, 2 stage, 3 hero, 4 effects).
	public void setLayer(int capacity, byte group) {
		// New arrays drop every entity already in the pool.
		count = capacity;
		used = new boolean[capacity];
		removed = new boolean[capacity];
		x = new int[capacity];
		y = new int[capacity];
		dx = new int[capacity];
		dy = new int[capacity];
		type = new short[capacity];
		code = new short[capacity];
		variant = new byte[capacity];
		amount = new byte[capacity];
		dir = new byte[capacity];
		facing = new byte[capacity];
		mark = new byte[capacity];
		slot = new byte[capacity];
		anim = new int[capacity];
		step = new int[capacity];
		tick = new int[capacity];
	}

	public int getCount() {
		return count;
	}

	public void clear() {
		for (int i = 0; i < count; i++) {
			used[i] = false;
		}
	}

	public void release() {
		clear();
		// With count 0, ok() rejects every index.
		count = 0;
	}

	// Script command 8: 0 stops the pool's update/onActionEnd callbacks (animations go on), anything else resumes them.
	public void setFlag(int f) {
		active = f != 0;
	}

	public int spawn(int px, int py, short t, byte d, byte unused, boolean flip, String label, byte v, byte a, byte an, short c) {
		for (int i = 0; i < count; i++) {
			// Takes the first free slot. A full pool returns -1.
			if (!used[i]) {
				return spawnAt(i, px, py, t, d, unused, flip, label, v, a, an, c);
			}
		}
		return -1;
	}

	public int showEffect(int px, int py, short t, byte d, byte unused, boolean flip, String label, byte v, byte a, byte an, short c) { return spawn(px, py, t, d, unused, flip, label, v, a, an, c); }

	/**
	 * Overwrites the slot even if it is in use.
	 */
	public int spawnAt(int i, int px, int py, short t, byte d, byte unused, boolean flip, String label, byte v, byte a, byte an, short c) {
		if (!ok(i)) {
			return -1;
		}
		used[i] = true;
		removed[i] = false;
		x[i] = px;
		y[i] = py;
		dx[i] = 0;
		dy[i] = 0;
		type[i] = t;
		code[i] = c;
		variant[i] = v;
		amount[i] = a;
		dir[i] = d;
		facing[i] = (byte) (flip ? 2 : 3);
		mark[i] = 0;
		// The slot is looked up once at spawn, so registering the type later does not reach
		// existing entities. The byte cast needs slots below 128.
		slot[i] = (byte) Effects.slotOf(t);
		setAnim(i, an);
		return i;
	}

	// Index of the first live entity with that code, or -1.
	public int find(short c) {
		for (int i = 0; i < count; i++) {
			// Entities marked removed are not found, even before they are freed.
			if (used[i] && !removed[i] && code[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public int findUnit(short c) { return find(c); }
	public int lookup(short c) { return find(c); }

	/**
	 * Only the range is checked, so accessors on a free slot read its stale data.
	 */
	private boolean ok(int i) {
		return i >= 0 && i < count;
	}

	public int getX(int i) {
		return ok(i) ? x[i] : 0;
	}

	public int getY(int i) {
		return ok(i) ? y[i] : 0;
	}

	public void setX(int i, int v) {
		if (ok(i)) {
			x[i] = v;
		}
	}

	public void setY(int i, int v) {
		if (ok(i)) {
			y[i] = v;
		}
	}

	public void setPosition(int i, int px, int py) {
		setX(i, px);
		setY(i, py);
	}

	public void placeAt(int i, int px, int py) { setPosition(i, px, py); }

	// Puts the foot point in the middle of the bottom of tile (col, row).
	public void setTile(int i, int col, int row) { setPosition(i, col * 16 + 8, row * 16 + 15); }

	public int getDx(int i) {
		return ok(i) ? dx[i] : 0;
	}

	public int getDy(int i) {
		return ok(i) ? dy[i] : 0;
	}

	public void setVelocity(int i, byte vx, byte vy) {
		if (ok(i)) {
			dx[i] = vx;
			dy[i] = vy;
		}
	}

	public void setOffset(int i, byte vx, byte vy) { setVelocity(i, vx, vy); }

	// Moves the entity by its velocity (the subclasses call it from update).
	public void step(int i) {
		if (ok(i)) {
			x[i] += dx[i];
			y[i] += dy[i];
		}
	}

	public short getType(int i) {
		return ok(i) ? type[i] : 0;
	}

	public short getKind(int i) { return getType(i); }

	public short getCode(int i) {
		return ok(i) ? code[i] : 0;
	}

	public short getSubType(int i) { return getCode(i); }
	public short getTypeId(int i) { return getCode(i); }

	public int getVariant(int i) {
		return ok(i) ? variant[i] : 0;
	}

	public int getLevel(int i) { return getVariant(i); }

	public int getAmount(int i) {
		return ok(i) ? amount[i] : 0;
	}

	public int getAttackBonus(int i) { return getAmount(i); }

	public void setAmount(int i, byte v) {
		if (ok(i)) {
			amount[i] = v;
		}
	}

	public int getDirection(int i) {
		return ok(i) ? dir[i] : 0;
	}

	public int getSide(int i) { return getDirection(i); }

	// 2 faces left (drawn mirrored), 3 faces right.
	public void setFacing(int i, byte f) {
		if (ok(i)) {
			facing[i] = f;
		}
	}

	public byte getFacing(int i) {
		return ok(i) ? facing[i] : 0;
	}

	public void setMark(int i, byte m) {
		if (ok(i)) {
			mark[i] = m;
		}
	}

	public int getMark(int i) {
		return ok(i) ? mark[i] : 0;
	}

	public boolean isRemoved(int i) {
		// Also true for an index out of range and for a free slot.
		return !ok(i) || !used[i] || removed[i];
	}

	// The slot is freed at the end of this frame's updateAll.
	public void setRemoved(int i, boolean b) {
		if (ok(i)) {
			removed[i] = b;
		}
	}

	public void setDead(int i, boolean b) { setRemoved(i, b); }

	// Plays animation a of the entity's sprite data from its first step.
	public void setAnim(int i, int a) {
		if (ok(i)) {
			step[i] = 0;
			tick[i] = 0;
			anim[i] = a;
		}
	}

	public int getAnim(int i) {
		return ok(i) ? anim[i] : 0;
	}

	private short[] steps(int i) {
		short[][] a = Effects.anims[slot[i]];
		// An animation index out of range, or one with no steps, falls back to animation 0.
		return anim[i] >= 0 && anim[i] < a.length && a[anim[i]].length > 0 ? a[anim[i]] : a[0];
	}

	// Current frame id (from the animation step), used to fire things on a given frame.
	public int getFrame(int i) {
		if (!ok(i) || !used[i] || slot[i] < 0 || steps(i).length == 0) {
			return 0;
		}
		short[] s = steps(i);
		// A step past the animation reads the first step's frame.
		return step[i] * 2 < s.length ? s[step[i] * 2] : s[0];
	}

	// Value k (0..13) of the current frame's data: 6..9 body box, 10..13 attack box; x offsets mirrored.
	private short box(int i, int k) {
		if (!ok(i) || !used[i] || slot[i] < 0) {
			return 0;
		}
		short[] f = Effects.frames[slot[i]];
		int base = getFrame(i) * 14;
		// A frame id outside the data uses frame 0.
		if (base < 0 || base + 14 > f.length) {
			base = 0;
		}
		// Mirroring flips the box about the foot point. x -4 with w 10 spans -4..6 facing right
		// and -6..4 facing left.
		if ((k == 6 || k == 10) && facing[i] == 2) {
			return (short) -(f[base + k] + f[base + k + 2]);
		}
		return f[base + k];
	}

	public short getBoxX(int i) { return box(i, 6); }
	public short getBoxY(int i) { return box(i, 7); }
	public short getBoxW(int i) { return box(i, 8); }
	public short getBoxH(int i) { return box(i, 9); }
	public short getW(int i) { return getBoxW(i); }
	public short getWidth(int i) { return getBoxW(i); }
	public short getH(int i) { return getBoxH(i); }
	public short getHeight(int i) { return getBoxH(i); }
	public short getHitX(int i) { return box(i, 10); }
	public short getHitY(int i) { return box(i, 11); }
	public short getHitW(int i) { return box(i, 12); }
	public short getHitH(int i) { return box(i, 13); }

	// Overlap of entity i's box in a with entity j's box in b (true = body box, false = attack box).
	public static boolean collide(GameObject a, int i, boolean aBody, GameObject b, int j, boolean bBody) {
		if (a.isRemoved(i) || b.isRemoved(j)) {
			return false;
		}
		int k = aBody ? 6 : 10;
		int m = bBody ? 6 : 10;
		int ax = a.x[i] + a.box(i, k);
		int ay = a.y[i] + a.box(i, k + 1);
		int bx = b.x[j] + b.box(j, m);
		int by = b.y[j] + b.box(j, m + 1);
		// Boxes with zero width or height never collide. The strict comparisons mean touching
		// edges, such as 0..10 and 10..20, do not overlap.
		return a.box(i, k + 2) > 0 && a.box(i, k + 3) > 0 && b.box(j, m + 2) > 0 && b.box(j, m + 3) > 0
				&& ax < bx + b.box(j, m + 2) && bx < ax + a.box(i, k + 2)
				&& ay < by + b.box(j, m + 3) && by < ay + a.box(i, k + 3);
	}

	// One frame: update and animate every live entity, then free the removed ones (an inactive pool only animates).
	public void updateAll() {
		for (int i = 0; i < count; i++) {
			if (!used[i] || removed[i]) {
				continue;
			}
			// An inactive pool skips update but keeps animating.
			if (active) {
				update(i);
			}
			// update may have removed the entity, and then it is not animated.
			if (removed[i] || !used[i] || slot[i] < 0 || !Effects.active) {
				continue;
			}
			short[] s = steps(i);
			if (step[i] * 2 >= s.length) {
				step[i] = 0;
			}
			// A step lasts TICKS frames, e.g. with TICKS 3 it advances every third frame. TICKS 1
			// or less advances every frame.
			if (s.length == 0 || ++tick[i] < s[step[i] * 2 + 1]) {
				continue;
			}
			tick[i] = 0;
			// The animation wraps to its first step. onActionEnd fires once per playthrough, and
			// only for an active pool.
			if (++step[i] * 2 >= s.length) {
				step[i] = 0;
				if (active) {
					onActionEnd(i);
				}
			}
		}
		for (int i = 0; i < count; i++) {
			// Freeing happens after the loop, so indices stay valid for the whole frame.
			if (removed[i]) {
				used[i] = false;
			}
		}
	}

	// Draws each live entity's current frame at its position less the camera's.
	public void paint(Graphics g) {
		for (int i = 0; i < count; i++) {
			if (!used[i] || removed[i] || slot[i] < 0) {
				continue;
			}
			short[] f = Effects.frames[slot[i]];
			int base = getFrame(i) * 14;
			if (base < 0 || base + 14 > f.length) {
				base = 0;
			}
			int px = x[i] - Camera.getX();
			int py = y[i] - Camera.getY();
			Image img = Effects.images[slot[i]];
			// Without an image the body box is drawn as a white outline.
			if (img == null) {
				g.setColor(0xFFFFFF);
				g.drawRect(px + getBoxX(i), py + getBoxY(i), getBoxW(i), getBoxH(i));
			} else if (f[base + 2] > 0 && f[base + 3] > 0) {
				boolean flip = facing[i] == 2;
				// Mirroring reverses the x offset, e.g. ox -4 with sw 16 covers px-4..px+12 facing
				// right and px-12..px+4 facing left.
				g.drawRegion(img, f[base], f[base + 1], f[base + 2], f[base + 3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						flip ? px - f[base + 4] - f[base + 2] : px + f[base + 4], py + f[base + 5], Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
