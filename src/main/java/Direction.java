/**
 * Holds three byte direction constants: BACK -1, NONE 0, FORWARD 1.
 */
public class Direction {
	public static final byte BACK = -1;
	public static final byte NONE = 0;
	public static final byte FORWARD = 1;
}
