// Stand-in for the StandOut floating-window library (not served here): the window flags its
// callers use.
package wei.mark.standout.constants;

public class StandOutFlags {
	/** A drag on the window's body moves the window. */
	public static final int FLAG_BODY_MOVE_ENABLE = 1;
	/** The window never takes the input focus. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
}
