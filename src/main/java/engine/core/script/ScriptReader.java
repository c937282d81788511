package engine.core.script;

import java.io.IOException;
import java.util.Vector;

import engine.scene.ResourceLoader;

// Runs a script command by command through a ScriptCommandHandler, one call per frame (update()).
/* Script (text, UTF-8, see ResourceLoader): one command per line, CODE then its arguments; numbers are the
 * int arguments (getCodeAt(0), (1) ...) and "quoted text" the string arguments (getArgAt(0) ...), e.g.
 *   0 "#c1Hello#c0 world"   # show a text
 *   2 14                    # wait 14 frames
 * Blank lines and # comments are skipped. The string parameters (addString) are separate from the commands. */
public class ScriptReader {
	private ScriptCommandHandler handler;
	private Vector codes = new Vector();
	private Vector ints = new Vector();
	private Vector args = new Vector();
	private Vector strings = new Vector();
	private int pc;
	private boolean running;
	private boolean paused;

	/**
	 * Only the handler is kept. The other arguments are ignored.
	 */
	public ScriptReader(ScriptCommandHandler handler, boolean unused, int a, int b, int c) {
		this.handler = handler;
	}

	public void openScript(String path) throws IOException {
		load(ResourceLoader.open(path));
	}

	// Runs script text given as a string instead of a file.
	public void parseString(String text) {
		load(new ResourceLoader(text));
	}

	private void load(ResourceLoader in) {
		codes.removeAllElements();
		ints.removeAllElements();
		args.removeAllElements();
		Vector n = new Vector();
		Vector s = new Vector();
		Object t;
		do {
			t = in.next();
			if (t instanceof Integer) {
				n.addElement(t);
			} else if (t instanceof String) {
				s.addElement(t);
			} else {
				// EOL or the end of the tokens (null) closes a line. A line with no number is
				// dropped along with its strings.
				if (n.size() > 0) {
					// The first number is the code and the rest are its int arguments. Strings
					// keep their own order wherever they stand among the numbers.
					codes.addElement(n.elementAt(0));
					int[] v = new int[n.size() - 1];
					for (int i = 0; i < v.length; i++) {
						v[i] = ((Integer) n.elementAt(i + 1)).intValue();
					}
					String[] a = new String[s.size()];
					s.copyInto(a);
					ints.addElement(v);
					args.addElement(a);
				}
				n.removeAllElements();
				s.removeAllElements();
			}
		} while (t != null);
		pc = 0;
		// The string parameters are not cleared, so they carry over into a newly loaded script.
		running = codes.size() > 0;
	}

	// One frame: runs the current command; it moves on when the command reports it has finished.
	public void update() {
		if (!running || paused) {
			return;
		}
		if (handler.executeCommand(((Integer) codes.elementAt(pc)).intValue())) {
			pc++;
			// After the last command pc equals the command count and the script stops.
			running = pc < codes.size();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setPaused(boolean b) {
		paused = b;
	}

	// Int argument i of the current command (0 if absent).
	public int getCodeAt(int i) {
		// Past the end, or with nothing loaded, every argument reads 0.
		int[] v = pc < ints.size() ? (int[]) ints.elementAt(pc) : new int[0];
		return i >= 0 && i < v.length ? v[i] : 0;
	}

	// String argument i of the current command ("" if absent).
	public String getArgAt(int i) {
		String[] a = pc < args.size() ? (String[]) args.elementAt(pc) : new String[0];
		return i >= 0 && i < a.length ? a[i] : "";
	}

	public void addString(String s) {
		strings.addElement(s);
	}

	// Adds a string parameter and resumes the loaded script.
	public void pushString(String s) {
		addString(s);
		// Resumes only while commands remain. A finished script stays stopped, and paused is left
		// as it is.
		running = pc < codes.size();
	}

	public String getStringAt(int i) {
		return i >= 0 && i < strings.size() ? (String) strings.elementAt(i) : "";
	}

	public int getIntAt(int i) {
		try {
			// A missing or non-numeric parameter reads 0.
			return Integer.parseInt(getStringAt(i));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void clearStrings() {
		strings.removeAllElements();
	}

	// Stops and drops the script and the string parameters.
	public void clear() {
		codes.removeAllElements();
		ints.removeAllElements();
		args.removeAllElements();
		clearStrings();
		pc = 0;
		running = false;
	}

	public void release() {
		// Clearing sets running to false, so update() returns before it touches the dropped
		// handler.
		clear();
		handler = null;
	}
}
