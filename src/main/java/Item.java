public class Item
{
  public Item() {}
  
  public Item(int paramInt1, int paramInt2)
  {
    this.type = paramInt1;
    this.variant = paramInt2;
    this.basePrice = ItemData.itemTypes[paramInt1].items[paramInt2].useCount;
    if (ItemData.itemTypes[paramInt1].items[paramInt2].socketCount != 0) {
      this.attributes = new int[ItemData.itemTypes[paramInt1].items[paramInt2].socketCount][3];
    }
  }
  
  int type;
  int variant;
  int basePrice;
  int count = 0;
  
  int[][] attributes;
}
