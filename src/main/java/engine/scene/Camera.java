package engine.scene;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The view over the world (static position, scroll step, clamping) and the tile map; an instance follows a target.
/* Map file (binary, big-endian, DataInputStream): UTF tileset image path ("" = none), short cols, short rows,
 * byte[cols*rows] collision codes (0 air, 1 solid, 3 platform, 2/4 slopes), byte[cols*rows] tile images
 * (0 = empty, n = the n-th 16x16 tile of the tileset, row by row). Row-major; tiles are 16 pixels. */
public class Camera {
	/**
	 * These fields are shared by every instance. Each constructor overwrites the view size, tile
	 * size and clamp flag for all of them.
	 */
	private static int x;
	private static int y;
	private static int stepX;
	private static int stepY;
	private static int viewW;
	private static int viewH;
	private static int tile = 16;
	private static boolean enabled;
	private static int cols;
	private static int rows;
	private static byte[] codes = new byte[0];
	private static byte[] images = new byte[0];
	private static Image tileset;
	private short targetKey;
	private byte targetGroup;

	public Camera(int viewWidth, int viewHeight, int tileSize, boolean state) {
		viewW = viewWidth;
		viewH = viewHeight;
		tile = tileSize;
		enabled = state;
	}

	public static void init() {
		x = 0;
		y = 0;
		stepX = 0;
		stepY = 0;
	}

	public static void shutdown() {
		init();
		cols = 0;
		rows = 0;
		codes = new byte[0];
		images = new byte[0];
		tileset = null;
	}

	// true lets the view leave the world bounds (no clamping).
	public static void setEnabled(boolean b) {
		enabled = b;
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	// This frame's scroll step; apply() moves the view by it.
	public static void setX(int d) {
		stepX = d;
	}

	public static void setY(int d) {
		stepY = d;
	}

	public static void apply() {
		// The step applies once and is then reset, so it must be set again each frame to keep
		// scrolling.
		setPosition(x + stepX, y + stepY);
		stepX = 0;
		stepY = 0;
	}

	public static void setPosition(int px, int py) {
		x = px;
		y = py;
		if (!enabled) {
			// Clamps to 0..world-view, e.g. 20 cols of 16 with view 240 gives x 0..80. A world
			// smaller than the view pins it at 0.
			x = Math.max(0, Math.min(x, getWorldWidth() - viewW));
			y = Math.max(0, Math.min(y, getWorldHeight() - viewH));
		}
	}

	public static int getWorldWidth() {
		return cols * tile;
	}

	public static int getWorldHeight() {
		return rows * tile;
	}

	// Collision code of the tile under pixel (px, py); outside the map: 0 above it, 1 (solid) elsewhere.
	public static byte getTile(int px, int py) {
		// Above the map is air so the top does not block. The sides and bottom are solid.
		if (py < 0) {
			return 0;
		}
		if (px < 0 || px >= getWorldWidth() || py >= getWorldHeight()) {
			return 1;
		}
		return codes[py / tile * cols + px / tile];
	}

	public static int tileRow(long py) {
		return (int) (py / tile);
	}

	public static int getCameraCol(int px) {
		// Division truncates toward zero, so px from -15 to 15 all give column 0.
		return px / tile;
	}

	public static void loadMap(String path) {
		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(ResourceLoader.read(path)));
			String image = in.readUTF();
			cols = in.readShort();
			rows = in.readShort();
			codes = new byte[cols * rows];
			images = new byte[cols * rows];
			in.readFully(codes);
			in.readFully(images);
			// An empty path means no tileset, and paintMap then draws grey blocks.
			tileset = image.length() == 0 ? null : Image.createImage(image);
		} catch (IOException e) {
			System.out.println("map " + path + ": " + e);
		}
		// The view is reset even when loading failed.
		init();
	}

	// Draws the tiles in view (solid tiles as grey blocks when the map has no tileset).
	public static void paintMap(Graphics g) {
		// Tiles per tileset row, at least 1 so the division below is safe. Example: width 64 gives
		// 4, and tile n=6 comes from source (16,16).
		int perRow = tileset == null ? 1 : Math.max(1, tileset.getWidth() / tile);
		for (int r = Math.max(0, y / tile); r < rows && r * tile < y + viewH; r++) {
			for (int c = Math.max(0, x / tile); c < cols && c * tile < x + viewW; c++) {
				// Masking keeps tile numbers 128..255 positive.
				int n = images[r * cols + c] & 0xFF;
				if (tileset != null && n > 0) {
					g.drawRegion(tileset, (n - 1) % perRow * tile, (n - 1) / perRow * tile, tile, tile, 0,
							c * tile - x, r * tile - y, Graphics.TOP | Graphics.LEFT);
				} else if (tileset == null && codes[r * cols + c] != 0) {
					g.setColor(0x808080);
					g.fillRect(c * tile - x, r * tile - y, tile, tile);
				}
			}
		}
	}

	public void setTarget(short key, byte group) {
		targetKey = key;
		targetGroup = group;
	}

	// Centres the view on the target set by setTarget, looked up by code in the pool of its group.
	public void followAll(GameObject group0, GameObject group1, GameObject group2) {
		// Any group other than 0 or 1 uses group2.
		GameObject o = targetGroup == 0 ? group0 : targetGroup == 1 ? group1 : group2;
		int i = o.find(targetKey);
		if (i >= 0) {
			setPosition(o.getX(i) - viewW / 2, o.getY(i) - viewH / 2);
		}
	}

	public void dispose(boolean all) {
		targetKey = -1;
		if (all) {
			shutdown();
		}
	}
}
