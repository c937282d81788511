package ui;

// The key state under the name ItemList2 uses: the same static fields as ui.KeyState.
public class canvas extends KeyState {
}
