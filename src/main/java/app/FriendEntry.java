package app;

// A game (a friend's game or a recommended one). Fields: gameName iconUrl downloadUrl label playerCount actionUrl.
public class FriendEntry {
	/**
	 * Fields missing from the server record are empty strings, never null.
	 */
	public String gameName, iconUrl, downloadUrl, label, playerCount, actionUrl;
}
