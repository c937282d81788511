package app;

// A rank category. Fields: id kind (parent id, "-1" = root) key (filter) name.
public class RankEntry {
	/**
	 * All fields are strings; compare kind with "-1" using equals, not ==.
	 */
	public String id, kind, key, name;
}
