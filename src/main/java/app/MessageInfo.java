package app;

// A message. Fields: messageId kind (0 personal, 1 system notice, 2 friend request) senderId sender body time.
public class MessageInfo {
	public String messageId;
	/**
	 * kind picks the row label in SysMsgScreen and whether selecting it asks to accept a friend
	 * request.
	 */
	public int kind;
	public String senderId, sender, body, time;
}
