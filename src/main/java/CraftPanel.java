/*
 * Runs a two-slot crafting screen in which the player combines one type 6 item with one type 9
 * item. The player picks each ingredient from a grid of filtered inventory items, confirms it in a
 * dialog, then presses the craft button. handleKey moves between four modes (0 slot row and
 * button, 1 item grid, 2 confirm removal, 3 confirm placement) and starts the animation. paint
 * draws each frame and also advances that animation: it calls craft at step 3 and gives the result
 * to the player when the drop ends. init must run before paint or handleKey, and again after
 * releaseImages.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CraftPanel
{
  public CraftPanel(GameScreen paramGameScreen)
  {
    this.game = paramGameScreen;
  }
  
  public void init()
  {
    // Indexes 0 and 1 match slotCursor values 0 and 1; slotCursor 2 is the craft button, not a
    // slot.
    this.slots = new Item[2];
    this.slotCursor = 0;
    this.bgImage = ImageUtil.loadImage(this.bgImage, "/ccshop/ccbg.png");
    this.scrollImage = ImageUtil.loadImage(this.scrollImage, "/ccshop/sc.png");
    this.titleImage = ImageUtil.loadImage(this.titleImage, "/ccshop/titleF.png");
    this.buttonImage = ImageUtil.loadImage(this.buttonImage, "/ccshop/buttonF.png");
    this.buttonBgImage = ImageUtil.loadImage(this.buttonBgImage, "/ccshop/buttonbg.png");
    // Centres the background; every coordinate in paint is an offset from originX/originY, so the
    // whole layout moves with it.
    this.originX = ((GameScreen.canvas.screenWidth - this.bgImage.getWidth()) / 2);
    this.originY = ((GameScreen.canvas.screenHeight - this.bgImage.getHeight()) / 2);
    // Only items whose type is in ingredientTypes reach the grid; itemCursor indexes this vector
    // and its size drives scrolling.
    this.items = this.game.player.filterItems(this.ingredientTypes);
  }
  
  /**
   * The slot index is also passed as the frame argument, so the two slots use different frames;
   * the item is drawn one pixel in to sit inside the 18 px border, and an empty slot shows only
   * the frame.
   */
  public void drawSlot(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    ImageUtil.drawFrame(paramGraphics, this.scrollImage, paramInt1, paramInt2, 18, 18, paramInt3);
    if (this.slots[paramInt3] != null) {
      ItemData.drawItem(this.slots[paramInt3], paramGraphics, paramInt1 + 1, paramInt2 + 1, false);
    }
  }
  
  /**
   * Precondition: both slots hold items and one is type 9, which handleKey checks before it sets
   * animating; a null slot would throw here. The product is left in result for the end of the
   * animation to hand over.
   */
  public boolean craft()
  {
    for (int i = 0; i < this.slots.length; i++) {
      if (this.slots[i].type == 9)
      {
        // Roll a random tier; the result is offset by the type 9 ingredient's variant.
        int j = ImageUtil.random(100);
        int k = 0;
        // Tiers by roll: below 30 gives 0, 30 to 54 gives 1, 55 to 74 gives 2, 75 to 84 gives 3,
        // 85 to 94 gives 4, 95 to 99 gives 5.
        if (j >= 30)
        {
          if (j < 55) {
            k = 1;
          } else if (j < 75) {
            k = 2;
          } else if (j < 85) {
            k = 3;
          } else if (j < 95) {
            k = 4;
          } else if (j < 100) {
            k = 5;
          }
        }
        // Each tier spans three variants of type 6; e.g. roll 60 gives tier 2, and an ingredient
        // of variant 1 yields variant 1 + 2*3 + 1 = 8.
        this.result = ItemData.createItemInstance(6, 1 + k * 3 + this.slots[i].variant);
        break;
      }
    }
    // The ingredients are taken only after the product is chosen; clearing the slots means another
    // craft needs both refilled.
    this.game.player.consumeItem(this.slots[0]);
    this.game.player.consumeItem(this.slots[1]);
    this.slots[0] = null;
    this.slots[1] = null;
    return true;
  }
  
  public void paint(Graphics paramGraphics)
  {
    paramGraphics.drawImage(this.bgImage, this.originX, this.originY, 0);
    ImageUtil.drawFrame(paramGraphics, this.titleImage, this.originX + 109, this.originY + 37, 34, 20, 1);
    ImageUtil.drawFrame(paramGraphics, this.scrollImage, this.originX + 102, this.originY + 63, 18, 18, 2);
    // At rest the slots sit at (62,43) and (62,83) from the origin, 40 px apart.
    if (!this.animating) {
      for (int i = 0; i < 2; i++) {
        drawSlot(paramGraphics, this.originX + 62, this.originY + 43 + 40 * i, i);
      }
    } else {
      // Centre point of the animation; slots are drawn at centre plus or minus the offset, minus 9
      // to centre an 18 px slot. With the starting offset (0,20) this gives y 43 and 83, the
      // resting positions, so the animation starts without a jump.
      int j = this.originX + 62 + 9;
      int k = this.originY + 63 + 9;
      // Step 0 swings the offset round a 20 px circle as angle falls from 370 to 0 by 10 (37
      // frames); step 1 swings it back to 370, so angle ends where it began and the next craft
      // needs no reset.
      if (this.animStep == 0)
      {
        this.angle -= 10;
        this.offsetX = ((int)(20.0D * Math.sin(Math.toRadians(this.angle))));
        this.offsetY = ((int)(20.0D * Math.cos(Math.toRadians(this.angle))));
        if (this.angle <= 0) {
          this.animStep += 1;
        }
      }
      else if (this.animStep == 1)
      {
        this.angle += 10;
        this.offsetX = ((int)(20.0D * Math.sin(Math.toRadians(this.angle))));
        this.offsetY = ((int)(20.0D * Math.cos(Math.toRadians(this.angle))));
        if (this.angle >= 370) {
          this.animStep += 1;
        }
      }
      else if (this.animStep == 2)
      {
        // After step 1, cos(370°) makes offsetY 19; dropping by one per frame it reaches exactly
        // 0, so the equality test ends the step with both slots on the centre.
        this.offsetX = 0;
        this.offsetY -= 1;
        if (this.offsetY == 0) {
          this.animStep += 1;
        }
      }
      else if (this.animStep == 3)
      {
        // craft runs once, here; the offset returns to (0,20) so the emptied slots reappear at
        // rest, and floatY restarts the result drop from 0.
        if (craft())
        {
          this.floatY = 0;
          this.offsetX = 0;
          this.offsetY = 20;
        }
        else
        {
          this.animating = false;
          this.animStep = 0;
        }
        this.animStep = 8;
      }
      else if (this.animStep == 8)
      {
        // The result and a copy of the centre frame move down 3 px per frame; after 31 frames
        // floatY is 93, past 90, and the item is given to the player.
        ImageUtil.drawFrame(paramGraphics, this.scrollImage, this.originX + 102, this.originY + 63 + this.floatY, 18, 18, 2);
        ItemData.drawItem(this.result, paramGraphics, this.originX + 103, this.originY + 64 + this.floatY, false);
        this.floatY += 3;
        if (this.floatY > 90)
        {
          this.animating = false;
          this.animStep = 0;
          this.game.player.addItem(this.result);
          this.items = null;
          // The grid is rebuilt because craft consumed ingredients and a new item was added, so
          // indexes into the old vector no longer match.
          this.items = this.game.player.filterItems(this.ingredientTypes);
          StringBuffer localStringBuffer = new StringBuffer("恭喜你获得 *");
          localStringBuffer.append(ItemData.getItemSpec(this.result.type, this.result.variant).name);
          this.game.showMessage(localStringBuffer.toString());
        }
      }
      // Moving marker before step 8: frameCounter/2%4 picks one of four heights, 0, 7, 14 or 21 px
      // below the frame top, changing every second frame.
      if (this.animStep <= 7)
      {
        paramGraphics.setColor(16726171);
        paramGraphics.drawLine(this.originX + 135, this.originY + 63 + 7 * (GameScreen.frameCounter / 2 % 4), this.originX + 150, this.originY + 63 + 7 * (GameScreen.frameCounter / 2 % 4));
      }
      // Slot 1 uses centre plus offset and slot 0 centre minus offset, so they stay opposite each
      // other on the circle.
      drawSlot(paramGraphics, j + this.offsetX - 9, k + this.offsetY - 9, 1);
      drawSlot(paramGraphics, j - this.offsetX - 9, k - this.offsetY - 9, 0);
    }
    // Top-left of the highlight rectangle; left at 0 in modes 2 and 3, where no rectangle is
    // drawn.
    int i = 0;
    int j = 0;
    switch (this.mode)
    {
    case 0: 
      // The 21 px rectangle starts 2 px above and left of an 18 px slot so it surrounds it.
      if (this.slotCursor == 0)
      {
        i = this.originX + 60;
        j = this.originY + 41;
      }
      else if (this.slotCursor == 1)
      {
        i = this.originX + 60;
        j = this.originY + 81;
      }
      else if ((this.slotCursor == 2) && (this.flashTimer <= 0))
      {
        ImageUtil.drawFrame(paramGraphics, this.buttonBgImage, this.originX + 108, this.originY + 94, 36, 12, 0);
      }
      break;
    case 1: 
      // Five columns of 21 px cells; e.g. itemCursor 7 with scrollOffset 0 is column 2, row 1, at
      // (78,138) from the origin.
      int k = this.itemCursor - this.scrollOffset;
      i = this.originX + 36 + k % 5 * 21;
      j = this.originY + 117 + k / 5 * 21;
      break;
    }
    // Set to 3 when crafting starts, so the pressed button frame shows for three painted frames.
    if (this.flashTimer > 0)
    {
      ImageUtil.drawFrame(paramGraphics, this.buttonBgImage, this.originX + 108, this.originY + 94, 36, 12, 1);
      this.flashTimer -= 1;
    }
    ImageUtil.drawFrame(paramGraphics, this.buttonImage, this.originX + 116, this.originY + 95, 21, 10, 1);
    int k = this.items.size();
    // Up to 15 items (three rows of five) from scrollOffset, which is always a multiple of 5 so
    // rows stay aligned.
    for (int m = 0; m < 15; m++) {
      if (this.scrollOffset + m < k) {
        ItemData.drawItem((Item)this.items.elementAt(this.scrollOffset + m), paramGraphics, this.originX + 38 + m % 5 * 21, this.originY + 119 + m / 5 * 21, true);
      }
    }
    // The scroll thumb moves only past 15 items, by 58/(rows) per scrolled row with integer
    // division; e.g. 30 items give 58/6 = 9, so scrollOffset 10 (row 2) puts it at 118 + 18 = 136.
    int n = 118;
    if (k > 15) {
      n += 58 / (k / 5) * (this.scrollOffset / 5);
    }
    paramGraphics.setColor(0);
    paramGraphics.fillRect(this.originX + 142, this.originY + n, 7, 7);
    paramGraphics.setColor(16747265);
    paramGraphics.fillRect(this.originX + 144, this.originY + n + 2, 3, 3);
    // The prompt names the grid item to place in mode 3 or the slot item to remove in mode 2;
    // drawChoiceDialog returns where the pointer image goes, bobbing by frameCounter/3%3.
    if ((this.mode == 2) || (this.mode == 3))
    {
      StringBuffer localStringBuffer = new StringBuffer("是否将 *");
      if (this.mode == 3) {
        localStringBuffer.append(ItemData.getItemSpec(((Item)this.items.elementAt(this.itemCursor)).type, ((Item)this.items.elementAt(this.itemCursor)).variant).name).append("/放入");
      } else {
        localStringBuffer.append(ItemData.getItemSpec(this.slots[this.slotCursor].type, this.slots[this.slotCursor].variant).name).append("/卸下");
      }
      int[] arrayOfInt = ImageUtil.drawChoiceDialog(this.game, localStringBuffer.toString(), paramGraphics, this.dialogCursor);
      paramGraphics.drawImage(GameScreen.fingerImage, arrayOfInt[0] + 5 + GameScreen.frameCounter / 3 % 3, arrayOfInt[1] - 6, 0);
    }
    // The button has its own highlight, so no rectangle is drawn for it.
    if ((this.mode == 0) && (this.slotCursor == 2)) {
      return;
    }
    if ((this.mode == 0) || (this.mode == 1))
    {
      paramGraphics.setColor(12058369);
      paramGraphics.drawRect(i, j, 21, 21);
      paramGraphics.drawRect(i + 1, j + 1, 19, 19);
    }
  }
  
  public void handleKey()
  {
    // Keys are dropped while animating, so slots and mode cannot change until paint finishes the
    // sequence.
    if (this.animating)
    {
      GameScreen.canvas.clearInput();
      return;
    }
    if (this.mode == 0) {
      // pressedFlags is matched as a whole value, so a value holding more than one of these codes
      // matches no case.
      switch (GameCanvas.pressedFlags)
      {
      case 32768: 
      case 2048: 
      case 4: 
      case 2: 
        // slotCursor cycles 0, 1, 2 (button) and wraps both ways.
        this.slotCursor += 1;
        if (this.slotCursor > 2) {
          this.slotCursor = 0;
        }
        break;
      case 8192: 
      case 512: 
      case 8: 
      case 1: 
        this.slotCursor -= 1;
        if (this.slotCursor < 0) {
          this.slotCursor = 2;
        }
        break;
      case 4096: 
      case 16: 
        if (this.slotCursor != 2) {
          if (this.slots[this.slotCursor] == null)
          {
            // Items of both ingredient types are counted together, so at least two must be in the
            // grid; this also keeps elementAt(0) below valid.
            if ((this.items == null) || (this.items.size() < this.ingredientTypes.length))
            {
              this.game.showMessage("背包中没有足够的材料");
              GameScreen.canvas.clearInput();
              return;
            }
            if (this.itemCursor > this.items.size() - 1) {
              this.itemCursor = (this.items.size() - 1);
            }
            // The grid always opens on the first item with the top row showing.
            this.itemCursor = 0;
            this.scrollOffset = 0;
            this.game.showTicker(ItemData.describeItem((Item)this.items.elementAt(this.itemCursor)), true);
            this.mode += 1;
          }
          else
          {
            // A filled slot opens the removal confirmation instead of the grid.
            this.mode = 2;
          }
        } else {
          if ((this.slots[0] == null) || (this.slots[1] == null))
          {
            this.game.showMessage("请先放入道具");
            break;
          }
          // Crafting needs one type 6 and one type 9, in either order; it only sets animating and
          // the button flash here, and paint does the rest.
          if (((this.slots[0].type == 6) && (this.slots[1].type == 9)) || ((this.slots[0].type == 9) && (this.slots[1].type == 6)))
          {
            this.animating = true;
            this.animStep = 0;
            this.flashTimer = 3;
          }
          else if (this.slots[0].type == 6)
          {
            this.game.showMessage("缺少魂晶，无法合成");
          }
          else if (this.slots[0].type == 9)
          {
            this.game.showMessage("缺少宠物蛋，无法合成");
          }
        }
        break;
      case 64: 
        this.game.popState();
      }
    } else if (this.mode == 1) {
      switch (GameCanvas.pressedFlags)
      {
      case 32768: 
      case 2: 
        // Down moves one row; past the end it undoes the move and, if a shorter last row lies
        // below, jumps to the last item. E.g. 12 items, cursor 8: 13 is out, back to 8, row 1 <
        // row 2, so cursor becomes 11.
        this.itemCursor += 5;
        if (this.itemCursor >= this.items.size())
        {
          this.itemCursor -= 5;
          if (this.itemCursor / 5 < this.items.size() / 5) {
            this.itemCursor = (this.items.size() - 1);
          }
        }
        // Keeps the cursor within the 15 visible cells: ((cursor-14)/5+1)*5 puts its row at the
        // bottom, e.g. cursor 15 gives scrollOffset 5.
        if (this.itemCursor - this.scrollOffset > 14) {
          this.scrollOffset = ((this.itemCursor - 14) / 5 + 1);
          this.scrollOffset *= 5;
        }
        this.game.showTicker(ItemData.describeItem((Item)this.items.elementAt(this.itemCursor)), true);
        break;
      case 8192: 
      case 8: 
        // Right stops at the last item and may cross into the next row.
        this.itemCursor += 1;
        if (this.itemCursor >= this.items.size()) {
          this.itemCursor -= 1;
        }
        if (this.itemCursor - this.scrollOffset > 14) {
          this.scrollOffset = ((this.itemCursor - 14) / 5 + 1);
          this.scrollOffset *= 5;
        }
        this.game.showTicker(ItemData.describeItem((Item)this.items.elementAt(this.itemCursor)), true);
        break;
      case 2048: 
      case 4: 
        this.itemCursor -= 1;
        if (this.itemCursor < 0) {
          this.itemCursor = 0;
        }
        // Moving above the visible area scrolls so the cursor's row becomes the top row.
        if (this.itemCursor - this.scrollOffset < 0) {
          this.scrollOffset = (this.itemCursor / 5);
          this.scrollOffset *= 5;
        }
        this.game.showTicker(ItemData.describeItem((Item)this.items.elementAt(this.itemCursor)), true);
        break;
      case 512: 
      case 1: 
        // Up is undone when it would go above the first row.
        this.itemCursor -= 5;
        if (this.itemCursor < 0) {
          this.itemCursor += 5;
        }
        if (this.itemCursor - this.scrollOffset < 0) {
          this.scrollOffset = (this.itemCursor / 5);
          this.scrollOffset *= 5;
        }
        this.game.showTicker(ItemData.describeItem((Item)this.items.elementAt(this.itemCursor)), true);
        break;
      case 4096: 
      case 16: 
        this.mode = 3;
        this.game.tickerText = null;
        break;
      case 64: 
        this.mode = 0;
        this.game.tickerText = null;
      }
    } else if ((this.mode == 2) || (this.mode == 3)) {
      switch (GameCanvas.pressedFlags)
      {
      case 32768: 
      case 8192: 
      case 8: 
      case 2: 
        // dialogCursor toggles between two choices; only choice 1 acts, and choice 0 just closes
        // the dialog.
        this.dialogCursor += 1;
        if (this.dialogCursor > 1) {
          this.dialogCursor = 0;
        }
        break;
      case 2048: 
      case 512: 
      case 4: 
      case 1: 
        this.dialogCursor -= 1;
        if (this.dialogCursor < 0) {
          this.dialogCursor = 1;
        }
        break;
      case 4096: 
      case 16: 
        if (this.dialogCursor == 1) {
          if (this.mode == 3)
          {
            Item localItem = (Item)this.items.elementAt(this.itemCursor);
            // Type 6 variant 0 is accepted only once its count reaches 20, type 9 always, anything
            // else, including other type 6 variants, is refused. The slot holds a reference to the
            // inventory item itself.
            if ((localItem.type == 6) && (localItem.variant == 0))
            {
              if (localItem.count < 20) {
                this.game.showMessage("宠物蛋营养不足，无法孵化");
              } else {
                this.slots[this.slotCursor] = localItem;
              }
            }
            else if (localItem.type == 9) {
              this.slots[this.slotCursor] = localItem;
            } else {
              this.game.showMessage("无法放入宠物");
            }
          }
          else
          {
            this.slots[this.slotCursor] = null;
          }
        }
        // Any confirm press returns to the slot row, whatever the choice.
        this.mode = 0;
        this.dialogCursor = 0;
      }
    }
    GameScreen.canvas.clearInput();
  }
  
  public void onHide() {}
  
  public void releaseImages()
  {
    this.bgImage = null;
    this.scrollImage = null;
    this.titleImage = null;
    this.buttonImage = null;
    this.buttonBgImage = null;
    System.gc();
  }
  
  GameScreen game;
  int originX;
  int originY;
  private Image bgImage;
  private Image scrollImage;
  private Image titleImage;
  private Image buttonImage;
  private Image buttonBgImage;
  /**
   * Inventory items of the ingredient types; rebuilt by init and after each craft.
   */
  private Vector items = null;
  int slotCursor = 0;
  int dialogCursor = 0;
  int itemCursor = 0;
  /**
   * 0 slot row, 1 item grid, 2 confirm removal, 3 confirm placement.
   */
  int mode = 0;
  Item[] slots = null;
  /**
   * Index of the first visible grid item; always a multiple of 5.
   */
  int scrollOffset = 0;
  boolean animating = false;
  /**
   * 0 and 1 circle the slots, 2 merges them, 3 crafts, 8 drops the result.
   */
  int animStep = 0;
  int[] ingredientTypes = { 6, 9 };
  int flashTimer = 0;
  Item result = null;
  
  int floatY = 0;
  /**
   * Starts at 370 for step 0 to count down from; each animation brings it back to 370.
   */
  int angle = 370;
  int offsetX = 0;int offsetY = 20;
}
