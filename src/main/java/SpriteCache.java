/**
 * Caches Animation objects in four categories, each backed by a list of names that loadConfig
 * reads from /option/ani.txt. getSprite picks the category by its second argument (0 monster, 1
 * npc, 2 magic, 3 sprite), builds an Animation from the name the first time an index is asked for,
 * and returns that same object afterwards; any other category gives null. loadConfig must run
 * first so the arrays exist. clearSprites clears and drops npc, monster and magic entries but
 * keeps sprite objects cached.
 */
public class SpriteCache
{
  public SpriteCache(GameScreen paramGameScreen)
  {
    this.game = paramGameScreen;
  }
  
  public Animation getSprite(int paramInt1, int paramInt2)
  {
    switch (paramInt2)
    {
    case 0: 
      if (this.monsterSprites[paramInt1] == null) {
        this.monsterSprites[paramInt1] = new Animation(this.monsterNames[paramInt1]);
      }
      return this.monsterSprites[paramInt1];
    case 1: 
      if (this.npcSprites[paramInt1] == null) {
        this.npcSprites[paramInt1] = new Animation(this.npcNames[paramInt1]);
      }
      return this.npcSprites[paramInt1];
    case 2: 
      if (this.magicSprites[paramInt1] == null) {
        this.magicSprites[paramInt1] = new Animation(this.magicNames[paramInt1]);
      }
      return this.magicSprites[paramInt1];
    case 3: 
      if (this.spriteObjects[paramInt1] == null) {
        this.spriteObjects[paramInt1] = new Animation(this.spriteNames[paramInt1]);
      }
      return this.spriteObjects[paramInt1];
    }
    return null;
  }
  
  public void clearSprites()
  {
    // The null checks in the loop condition skip categories whose list was missing or empty in the
    // file.
    for (int i = 0; this.npcSprites != null && i < this.npcSprites.length; i++)
    {
      if (this.npcSprites[i] != null) {
        Animation.clear(this.npcSprites[i]);
      }
      this.npcSprites[i] = null;
    }
    for (int i = 0; this.monsterSprites != null && i < this.monsterSprites.length; i++)
    {
      if (this.monsterSprites[i] != null) {
        Animation.clear(this.monsterSprites[i]);
      }
      this.monsterSprites[i] = null;
    }
    for (int i = 0; this.magicSprites != null && i < this.magicSprites.length; i++)
    {
      if (this.magicSprites[i] != null) {
        Animation.clear(this.magicSprites[i]);
      }
      this.magicSprites[i] = null;
    }
  }
  
  public void loadConfig(GameCanvas paramGameCanvas)
  {
    String str = paramGameCanvas.loadTextResource("/option/ani.txt");
    // Each cache array gets its list's length, so a name's index is also its cache index; a list
    // missing from the file leaves that array as it was.
    this.npcNames = parseList(str, "npc", this.npcNames);
    if (this.npcNames != null) {
      this.npcSprites = new Animation[this.npcNames.length];
    }
    this.magicNames = parseList(str, "magic", this.magicNames);
    if (this.magicNames != null) {
      this.magicSprites = new Animation[this.magicNames.length];
    }
    this.monsterNames = parseList(str, "monster", this.monsterNames);
    if (this.monsterNames != null) {
      this.monsterSprites = new Animation[this.monsterNames.length];
    }
    this.spriteNames = parseList(str, "sprite", this.spriteNames);
    if (this.spriteNames != null) {
      this.spriteObjects = new Animation[this.spriteNames.length];
    }
  }
  
  // Reads "<prefix>Count=n" followed by n "@ani=" entries, one per line.
  String[] parseList(String paramString1, String paramString2, String[] paramArrayOfString)
  {
    int i = 0;int j = 0;
    // Looks up e.g. npcCount= and returns null if the key is missing or its count is 0. The count
    // and each entry must end in CRLF; each entry search starts at the end of the previous line,
    // so npcCount=2, @ani=a, @ani=b on separate lines yield {a, b}. The array argument is only
    // replaced, never read.
    j = paramString1.indexOf(String.valueOf(String.valueOf(paramString2)).concat("Count="), 0);
    if (j == -1) {
      return null;
    }
    int k = paramString1.indexOf("\r\n", j);
    int m = Integer.parseInt(paramString1.substring(paramString1.indexOf("=", j) + 1, k));
    if (m == 0) {
      return null;
    }
    paramArrayOfString = new String[m];
    for (int n = 0; n < m; n++)
    {
      j = paramString1.indexOf("=", paramString1.indexOf("@ani=", k));
      k = paramString1.indexOf("\r\n", j);
      paramArrayOfString[n] = paramString1.substring(j + 1, k);
    }
    return paramArrayOfString;
  }
  
  Animation[] magicSprites;
  String[] magicNames;
  Animation[] npcSprites;
  String[] npcNames;
  Animation[] monsterSprites;
  String[] monsterNames;
  Animation[] spriteObjects;
  String[] spriteNames;
  GameScreen game;
}
