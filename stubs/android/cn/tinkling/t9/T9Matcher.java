// Stand-in for T9Search (cn.tinkling.t9.T9Matcher): a small working replacement of the called
// members only.
package cn.tinkling.t9;

/**
 * Matches typed keypad digits against a T9 key (one digit per character of the name).
 */
public final class T9Matcher {

    private T9Matcher() {
    }

    /**
     * Never null. Found when the constraint is non-empty and occurs in the key; start is its first
     * index and length its length.
     */
    public static T9MatchInfo matches(String t9Key, String constraint) {
        if (t9Key == null || constraint == null || constraint.isEmpty()) {
            return new T9MatchInfo(false, -1, 0);
        }
        int index = t9Key.indexOf(constraint);
        if (index < 0) {
            return new T9MatchInfo(false, -1, 0);
        }
        return new T9MatchInfo(true, index, constraint.length());
    }
}
