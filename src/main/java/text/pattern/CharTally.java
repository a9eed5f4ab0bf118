package text.pattern;

/**
 * The count starts at 1, not 0.
 */
public class CharTally {

    public int count;
    public final char ch;

    public CharTally(final char ch) {
        this.ch = ch;
        this.count = 1;
    }
}
