/**
 * Adds the stats of the item in the player's equipment slot 5 to the player, and grows that item
 * on each tick. refreshStats copies the item's stats into fields and adds them; removeStats
 * subtracts those same fields, so it must run before refreshStats overwrites them. tick assumes
 * slot 5 is filled.
 */
public class EquipBonus
  extends Ghost
{
  public EquipBonus(GameScreen game, byte type, int id, int x, int y, int dir)
  {
    super(game, type, id, x, y, 4, 1);
    setDirection(dir, 1, -1);
    // Type 14 marks a variant 0 item whose count is full at 20, the state tick also reaches.
    if ((game.player.equipped[5] != null) && (game.player.equipped[5].variant == 0) && (game.player.equipped[5].count == 20)) {
      this.type = 14;
    }
  }
  
  public void refreshStats()
  {
    int[] stats = ItemData.getItemStats(this.game.player.equipped[5]);
    this.attack = stats[2];
    this.defense = stats[3];
    this.magicAttack = stats[4];
    this.magicDefense = stats[5];
    this.dodge = stats[6];
    addStats();
  }
  
  public void addStats()
  {
    this.game.player.attack += this.attack;
    this.game.player.defense += this.defense;
    this.game.player.magicAttack += this.magicAttack;
    this.game.player.magicDefense += this.magicDefense;
    this.game.player.dodge += this.dodge;
  }
  
  public void removeStats()
  {
    this.game.player.attack -= this.attack;
    this.game.player.defense -= this.defense;
    this.game.player.magicAttack -= this.magicAttack;
    this.game.player.magicDefense -= this.magicDefense;
    this.game.player.dodge -= this.dodge;
  }
  
  // Variant 0 fills its count up to 20; other variants level up each time the count passes a growing threshold.
  public void tick()
  {
    if (this.game.player.equipped[5].variant == 0)
    {
      if (this.game.player.equipped[5].count == 20) {
        return;
      }
      this.game.player.equipped[5].count += 1;
      if (this.game.player.equipped[5].count >= 20)
      {
        this.game.player.equipped[5].count = 20;
        this.type = 14;
      }
    }
    else if (this.game.player.equipped[5].quantity <= 10)
    {
      // Levels grow only while quantity is at most 10, so it stops at 11; e.g. at quantity 2 the
      // count must pass 50, then resets to 0 and quantity becomes 3.
      this.game.player.equipped[5].count += 1;
      if (this.game.player.equipped[5].count > 30 + this.game.player.equipped[5].quantity * 10)
      {
        this.game.player.equipped[5].count = 0;
        this.game.player.equipped[5].quantity += 1;
        this.game.player.recalcMax();
      }
    }
  }
  
  int dodge = 0;
}
