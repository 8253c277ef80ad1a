public class Item
{
  public Item() {}
  
  public Item(int paramInt1, int paramInt2)
  {
    this.type = paramInt1;
    this.variant = paramInt2;
    this.basePrice = ItemData.itemTypes[paramInt1].items[paramInt2].level;
    if (ItemData.itemTypes[paramInt1].items[paramInt2].powA != 0) {
      this.attributes = new int[ItemData.itemTypes[paramInt1].items[paramInt2].powA][3];
    }
  }
  
  int type;
  int variant;
  int basePrice;
  int count = 0;
  
  int[][] attributes;
}
