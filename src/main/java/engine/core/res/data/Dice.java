package engine.core.res.data;

import engine.scene.ResourceLoader;

// Game parameter table (not random): roll(row, col) is the value in that cell of /pt.plte.
/* pt.plte, text tokens: ROWS COLS, then any number of triples ROW COL VALUE; unlisted cells are 0.
 * Rows are item ids: column 3 price (or message index), 6 stat index, 7 amount. */
public class Dice {
	private static int[] table = new int[0];
	private static int rows;
	private static int cols;

	public static void setTable(ResourceLoader in) {
		rows = in.nextInt();
		cols = in.nextInt();
		// A new table drops every earlier value, so unlisted cells are 0.
		table = new int[rows * cols];
		while (in.hasMore()) {
			int r = in.nextInt();
			int c = in.nextInt();
			int v = in.nextInt();
			// Triples outside ROWS x COLS are dropped. A later triple for the same cell overwrites
			// an earlier one.
			if (r >= 0 && r < rows && c >= 0 && c < cols) {
				table[r * cols + c] = v;
			}
		}
	}

	public static int roll(int row, int col) {
		if (row < 0 || row >= rows || col < 0 || col >= cols) {
			return 0;
		}
		return table[row * cols + col];
	}
}
