/**
 * One item instance: type and variant index ItemData.itemTypes; quantity starts at the spec's
 * useCount, and a socketed spec gets a row of three ints per socket.
 */
public class Item
{
  public Item() {}
  
  public Item(int type, int variant)
  {
    this.type = type;
    this.variant = variant;
    this.quantity = ItemData.itemTypes[type].items[variant].useCount;
    if (ItemData.itemTypes[type].items[variant].socketCount != 0) {
      this.attributes = new int[ItemData.itemTypes[type].items[variant].socketCount][3];
    }
  }
  
  int type;
  int variant;
  int quantity;
  int count = 0;
  
  int[][] attributes;
}
