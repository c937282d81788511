package core;

// The key state under the name GameLauncher uses: the same static fields as ui.KeyState.
public class KeyState extends ui.KeyState {
}
