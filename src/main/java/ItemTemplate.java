public class ItemTemplate {
	public ItemTemplate() {
	}

	public String name;

	public int iconId;
	public int rarity;

	public byte typeCode;
	public int sortOrder;
	public int stackLimit;
	public boolean tradable = true;
	public int basePrice;
	public int sellPrice;
	public int durability;
	public int weight;
	public int level;
	public int effectGrid;

	public int[][] statTable;
	public int[][] attributeTable;
}
