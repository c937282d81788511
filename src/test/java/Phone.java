import org.microemu.app.Headless;

/** Test harness: the phone. Starts MicroEmulator headless in this JVM (memory RMS, MIDlets in the system class loader). */
public class Phone {
	private static boolean started;

	/** Starts the emulator once, running the given MIDlet class, or MicroEmulator's own launcher when null. */
	public static synchronized void start(String midlet) {
		if (started) return;
		started = true;
		Headless.main(midlet == null ? new String[] {"--usesystemclassloader"} : new String[] {"--usesystemclassloader", midlet});
	}
}
