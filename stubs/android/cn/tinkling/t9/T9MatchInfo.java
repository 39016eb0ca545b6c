// Stand-in for T9Search (cn.tinkling.t9.T9MatchInfo): a small working replacement of the called
// members only.
package cn.tinkling.t9;

/**
 * Where a T9 query matched inside a T9 key: start and length in key characters.
 */
public class T9MatchInfo {
    private final boolean found;
    private final int start;
    private final int length;

    T9MatchInfo(boolean found, int start, int length) {
        this.found = found;
        this.start = start;
        this.length = length;
    }

    public boolean found() {
        return found;
    }

    public int start() {
        return start;
    }

    public int length() {
        return length;
    }
}
