package engine.core.app;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

import engine.scene.ResourceLoader;

// The mission table: the open tasks of the chapter in play (slot 0 is the current one) and their progress.
/* /mission.dat, text tokens (see ResourceLoader): CHAPTERS, then per chapter: TASKS, then per task 8 numbers:
 *   KIND (0 kill NEED units of CODE, 3 reach tile COL,ROW of map MAP) MAP COL ROW CODE NEED SCRIPT ARG
 * SCRIPT and ARG are handed to the script that the completion starts (getScript and getScriptArg).
 * ROW is the tile row of the hero's feet (y / 16). Task states: 0 waiting, 2 current, 3 done. */
public class Controller {
	private static int[][] tasks = new int[0][];
	private static int[] states = new int[0];
	private static int[] kills = new int[0];
	private static int[] open = new int[0];
	private static int openCount;
	private static int chapter;
	private static byte chapterState;

	public static void setChapter(int ch, byte state) {
		chapter = ch;
		chapterState = state;
	}

	// Loads chapter ch's tasks as the open list; the first becomes current.
	public static void loadFile(String path, int ch) {
		try {
			ResourceLoader in = ResourceLoader.open(path);
			int chapters = in.nextInt();
			// Earlier chapters must still be read token by token to reach chapter ch. Chapters
			// after ch are never read.
			for (int c = 0; c < chapters && c <= ch; c++) {
				int n = in.nextInt();
				if (c == ch) {
					tasks = new int[n][8];
				}
				for (int t = 0; t < n; t++) {
					for (int k = 0; k < 8; k++) {
						int v = in.nextInt();
						if (c == ch) {
							tasks[t][k] = v;
						}
					}
				}
			}
			// When ch is past the last chapter the loop never assigns tasks, so it is emptied here
			// rather than keeping the previous chapter's tasks.
			if (ch >= chapters) {
				tasks = new int[0][];
			}
		} catch (IOException e) {
			tasks = new int[0][];
		}
		// Progress is kept by task id. open maps a slot to a task id, so an id stays valid when
		// clearSlot shifts the slots.
		states = new int[tasks.length];
		kills = new int[tasks.length];
		open = new int[tasks.length];
		openCount = tasks.length;
		for (int t = 0; t < openCount; t++) {
			open[t] = t;
		}
		activate();
	}

	private static void activate() {
		// Only a waiting task becomes current. A task already done stays 3 when it moves into slot
		// 0.
		if (openCount > 0 && states[open[0]] == 0) {
			states[open[0]] = 2;
		}
	}

	// Stores the chapter and its state in the record store "mission" (read back by savedChapter()).
	public static void saveChapter(int ch) {
		try {
			RecordStore rs = RecordStore.openRecordStore("mission", true);
			// The chapter is stored as one signed byte, so only -128..127 reads back unchanged.
			byte[] data = { (byte) ch, chapterState };
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, 2);
			} else {
				// The store only ever holds this one record, and the first record added to a new
				// store gets id 1.
				rs.setRecord(1, data, 0, 2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveChapter " + e);
		}
	}

	// The chapter in play (set by setChapter).
	public static int getChapter() {
		return chapter;
	}

	// The chapter last stored by saveChapter, or the one in play when nothing was stored.
	public static int savedChapter() {
		try {
			RecordStore rs = RecordStore.openRecordStore("mission", true);
			int ch = rs.getNumRecords() == 0 ? chapter : rs.getRecord(1)[0];
			rs.closeRecordStore();
			return ch;
		} catch (Exception e) {
			return chapter;
		}
	}

	public static int getCount() {
		return openCount;
	}

	private static int field(int i, int k) {
		// An invalid slot gives -1, so the kind checks against 0 or 3 fail for it.
		return i >= 0 && i < openCount ? tasks[open[i]][k] : -1;
	}

	public static int getSlotType(int i) {
		return field(i, 0);
	}

	// The hero is on tile (col, row) of map: completes open task i if it is to reach that tile.
	public static void reachTile(int map, int i, int col, int row) {
		if (field(i, 0) == 3 && field(i, 1) == map && field(i, 2) == col && field(i, 3) == row) {
			states[open[i]] = 3;
		}
	}

	// Id of open task i, for getTaskState.
	public static int getTaskId(int i) {
		return i >= 0 && i < openCount ? open[i] : -1;
	}

	public static int getTaskState(int id) {
		return id >= 0 && id < states.length ? states[id] : 0;
	}

	// A unit of that code was killed: counts for every open kill task on it, done at NEED kills.
	public static void countKill(int code) {
		for (int i = 0; i < openCount; i++) {
			int t = open[i];
			// The short-circuit counts only matching kill tasks. With NEED 3 the third kill sets
			// 3, and later kills keep counting but the state stays done.
			if (tasks[t][0] == 0 && tasks[t][4] == code && ++kills[t] >= tasks[t][5]) {
				states[t] = 3;
			}
		}
	}

	public static int getCode(int i) {
		return field(i, 4);
	}

	// State of the first open task on that code (3 when done), 0 if none.
	public static int getCodeState(int code) {
		for (int i = 0; i < openCount; i++) {
			if (tasks[open[i]][4] == code) {
				return states[open[i]];
			}
		}
		return 0;
	}

	public static int getScript(int i) {
		return field(i, 6);
	}

	public static int getScriptArg(int i) {
		return field(i, 7);
	}

	// Removes open task i; the next one becomes current.
	public static void clearSlot(int i) {
		if (i < 0 || i >= openCount) {
			return;
		}
		openCount--;
		// This shifts the later slots down, e.g. open {4,5,6} with slot 0 cleared becomes {5,6}.
		// The ids keep their states and kills.
		System.arraycopy(open, i + 1, open, i, openCount - i);
		activate();
	}

	// Number of open tasks from index from on that have that kind and code.
	public static int countTasks(int from, int kind, int code) {
		int n = 0;
		// A negative from counts from slot 0.
		for (int i = Math.max(0, from); i < openCount; i++) {
			if (tasks[open[i]][0] == kind && tasks[open[i]][4] == code) {
				n++;
			}
		}
		return n;
	}

	public static int getSlotState(int i) {
		return i >= 0 && i < openCount ? states[open[i]] : 0;
	}
}
