package app;

// A user row (friend, request, search hit, ranking, achievement ranking). Fields: userId nickname phone detailLabel detailValue rank score time count value; id = userId, name = nickname, key = time.
public class ScoreEntry {
	/**
	 * Every field is a string, rank and score included, and is shown as received.
	 */
	public String userId, id, nickname, name, phone, detailLabel, detailValue, rank, score, time, key, count, value;
}
