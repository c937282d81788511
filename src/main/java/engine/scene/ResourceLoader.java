package engine.scene;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import engine.core.res.data.Dice;

// Reads resources and splits the engine's text data files into tokens; load() reads the parameter table of Dice.
/* Text data files (sprite data, /mission.dat, scripts, pt.plte) are UTF-8 tokens separated by blanks:
 * a number is an Integer token, "quoted text" or any other word is a String token, # starts a comment
 * up to the end of the line, and each line end is the EOL token (only scripts care about lines). */
public class ResourceLoader {
	/**
	 * EOL is compared by identity, so it must be this exact object.
	 */
	public static final Object EOL = new Object();
	private Vector tokens = new Vector();
	private int pos;

	// Loads the parameter table (pt.plte, read by Dice.roll); a missing file leaves the table empty.
	public static void load(String name) {
		try {
			// The leading slash is added because getResourceAsStream treats a name without it as
			// relative to this class's package.
			Dice.setTable(open(name.startsWith("/") ? name : "/" + name));
		} catch (IOException e) {
			System.out.println("no " + name);
		}
	}

	public static byte[] read(String path) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("missing " + path);
		}
		byte[] buf = new byte[1024];
		byte[] data = new byte[0];
		int n;
		// Reads until read() returns 0 or -1, copying the data into a larger array for each chunk.
		while ((n = in.read(buf)) > 0) {
			byte[] more = new byte[data.length + n];
			System.arraycopy(data, 0, more, 0, data.length);
			System.arraycopy(buf, 0, more, data.length, n);
			data = more;
		}
		in.close();
		return data;
	}

	public static ResourceLoader open(String path) throws IOException {
		return new ResourceLoader(new String(read(path), "UTF-8"));
	}

	public ResourceLoader(String text) {
		int i = 0;
		int len = text.length();
		while (i < len) {
			char c = text.charAt(i);
			if (c == '\n') {
				tokens.addElement(EOL);
				i++;
			} else if (c == ' ' || c == '\t' || c == '\r') {
				i++;
			} else if (c == '#') {
				// The comment stops before the '\n', so the line still ends with EOL.
				while (i < len && text.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '"') {
				// An unclosed quote runs to the end of the text. There is no escape, so quoted
				// text cannot contain a quote.
				int end = text.indexOf('"', i + 1);
				if (end < 0) {
					end = len;
				}
				// Quoted text stays a String even if it is digits, and it can span lines without
				// any EOL.
				tokens.addElement(text.substring(i + 1, end));
				i = end + 1;
			} else {
				int start = i;
				// A word ends only at a blank, so # or " inside a word stays part of it.
				while (i < len && " \t\r\n".indexOf(text.charAt(i)) < 0) {
					i++;
				}
				String word = text.substring(start, i);
				try {
					tokens.addElement(new Integer(Integer.parseInt(word)));
				} catch (NumberFormatException e) {
					// Numbers outside the int range become String tokens.
					tokens.addElement(word);
				}
			}
		}
	}

	// Next raw token (Integer, String or EOL), null at the end.
	public Object next() {
		return pos < tokens.size() ? tokens.elementAt(pos++) : null;
	}

	// True when a token other than EOL is left; skips the line ends before it.
	public boolean hasMore() {
		// Because line ends are skipped here, nextInt and nextString ignore line structure.
		while (pos < tokens.size() && tokens.elementAt(pos) == EOL) {
			pos++;
		}
		return pos < tokens.size();
	}

	public int nextInt() {
		Object o = hasMore() ? next() : null;
		// A String token where a number is expected reads 0 but is still consumed. The end of the
		// tokens also reads 0.
		return o instanceof Integer ? ((Integer) o).intValue() : 0;
	}

	public String nextString() {
		return hasMore() ? next().toString() : "";
	}
}
