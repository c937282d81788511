package app;

// A line of a friend's feed. Fields: name (the text).
public class FriendInfo {
	/**
	 * Empty when the server record has no field.
	 */
	public String name;
}
