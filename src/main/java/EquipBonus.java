public class EquipBonus
  extends Ghost
{
  public EquipBonus(GameScreen paramGameScreen, byte paramByte1, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramGameScreen, paramByte1, paramInt1, paramInt2, paramInt3, 4, 1);
    setDirection(paramInt4, 1, -1);
    if ((paramGameScreen.player.equipped[5] != null) && (paramGameScreen.player.equipped[5].variant == 0) && (paramGameScreen.player.equipped[5].count == 20)) {
      this.type = 14;
    }
  }
  
  public void refreshStats()
  {
    int[] arrayOfInt = ItemData.getItemStats(this.game.player.equipped[5]);
    this.attack = arrayOfInt[2];
    this.defense = arrayOfInt[3];
    this.magicAttack = arrayOfInt[4];
    this.magicDefense = arrayOfInt[5];
    this.extraCap = arrayOfInt[6];
    addStats();
  }
  
  public void addStats()
  {
    this.game.player.attack += this.attack;
    this.game.player.defense += this.defense;
    this.game.player.magicAttack += this.magicAttack;
    this.game.player.magicDefense += this.magicDefense;
    this.game.player.dodge += this.extraCap;
  }
  
  public void removeStats()
  {
    this.game.player.attack -= this.attack;
    this.game.player.defense -= this.defense;
    this.game.player.magicAttack -= this.magicAttack;
    this.game.player.magicDefense -= this.magicDefense;
    this.game.player.dodge -= this.extraCap;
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
    else if (this.game.player.equipped[5].basePrice <= 10)
    {
      this.game.player.equipped[5].count += 1;
      if (this.game.player.equipped[5].count > 30 + this.game.player.equipped[5].basePrice * 10)
      {
        this.game.player.equipped[5].count = 0;
        this.game.player.equipped[5].basePrice += 1;
        this.game.player.recalcMax();
      }
    }
  }
  
  int extraCap = 0;
}
