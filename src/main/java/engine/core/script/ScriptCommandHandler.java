package engine.core.script;

// Runs one script command for ScriptReader; returns true once the command has finished.
public interface ScriptCommandHandler {
	/**
	 * Returning false keeps the same command, and it is called again next frame.
	 */
	boolean executeCommand(int code);
}
