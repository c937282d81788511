package app;

// A scrolling row list; the same as ItemList (its extra members live in BaseComponent).
public class ScrollList extends ItemList {
}
