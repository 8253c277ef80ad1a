//道具定义结构
public final class ItemRecord {
	/**
	 * The level bounds are shorts, and nothing here checks that minLevel does not exceed maxLevel.
	 */
	public short minLevel;
	public short maxLevel;
	public short boostX;
	public short boostY;
	public byte flagA;
	public byte flagB;
	public byte category;
	public byte itemId;
}
