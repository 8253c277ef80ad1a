/**
 * Plain per-cell map record holding type, variant and data values.
 */
public final class Tile {
    public byte type,
            variant;
    public short data;
}
