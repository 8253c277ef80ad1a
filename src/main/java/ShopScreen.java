/*
 * Runs a full-screen trading panel in two forms: with category -1 it shows the player's own items
 * under five type tabs for selling or reading, and otherwise it lists the for-sale items of one
 * shop's categories for buying. handleKey reads GameCanvas.pressedFlags, moves cursor and steps
 * mode through setState, then fits cursor and scrollOffset to the new mode. paint redraws from the
 * same fields every frame and also sets selectedItem, which buyItem then reads. Lowering mode to
 * -1 releases the images and calls context.popState().
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏内商店界面 - 负责商品浏览、购买和出售操作
public class ShopScreen {
	/**
	 * A shop whose category has a single shopItemIds entry opens straight in item mode; the
	 * MODE_PACKAGE test runs first so that shopItemIds is never indexed with -1.
	 */
	public ShopScreen(GameScreen ctx, int shopType) {
		context = ctx;
		category = shopType;
		mode = STATE_LIST;
		if (category != MODE_PACKAGE && ItemData.shopItemIds[category].length == 1) {
			mode = STATE_ITEM;
		}
		cursor = 0;
		listIndex = 0;
		selectedIndex = 0;
		loadImages(category);
	}
	/**
	 * mode 0 chooses a tab, 1 chooses an item, 2 shows the option menu or buy prompt, and 3 is the
	 * sell confirm in the package form only; reaching -1, the same number as MODE_PACKAGE, closes
	 * the screen.
	 */
	private static final int STATE_LIST = 0;
	private static final int STATE_ITEM = 1;
	private static final int STATE_MENU = 2;
	private static final int MODE_PACKAGE = -1;
	private Image bigBackground = null;
	private Image background = null;
	private Image priceIcon = null;
	private Image cashIcon = null;
	private Image selectIcon = null;
	private Image arrowIcon = null;
	private Image numberIcon = null;
	private int originX = 0;
	private int originY = 0;
	private Vector itemList = null;
	/**
	 * Its meaning follows mode: the tab index in mode 0, the item index in mode 1, and the choice
	 * index in modes 2 and 3, where 1 accepts the buy prompt or the sell confirm.
	 */
	private int cursor;
	/**
	 * Index in itemList of the chosen item; it survives the menu and confirm steps so that
	 * setState can return cursor to it.
	 */
	private int selectedIndex;
	private int mode;
	private int listIndex;
	private int spareCount;
	private int spareValue;
	private int dirty = 0;
	private int category;
	private String sellPrompt = null;
	private GameScreen context;
	private String[] options;
	
	public void loadImages(int shopCategory) {
		background = ImageUtil.loadImage(background, "/ui/bg.png");
		bigBackground = ImageUtil.loadImage(bigBackground, "/ui/bigUI.png");
		// Centres the big panel, so a 240x320 screen with a 176x208 image gives originX 32 and
		// originY 56, and all later drawing is offset from these.
		originX = (GameScreen.canvas.screenWidth-bigBackground.getWidth())/2;
		originY = (GameScreen.canvas.screenHeight-bigBackground.getHeight())/2;
		priceIcon = ImageUtil.loadImage(priceIcon, "/ui/price.png");
		cashIcon = ImageUtil.loadImage(cashIcon, "/ui/cash.png");
		numberIcon = ImageUtil.loadImage(numberIcon, "/ui/num.png");
		if (shopCategory == MODE_PACKAGE) {
			selectIcon = ImageUtil.loadImage(selectIcon, "/ui/package_op2.png");
			arrowIcon = ImageUtil.loadImage(arrowIcon, "/ui/package_op.png");
			itemList = context.player.filterByType(listIndex);
		} else {
			selectIcon = ImageUtil.loadImage(selectIcon, "/ui/shopping_op2.png");
			arrowIcon = ImageUtil.loadImage(arrowIcon, "/ui/shopping_op.png");
			itemList = filterShopItems(ItemData.shopItemIds[shopCategory][0]);
		}
	}
	// 按标记筛选该类型下的道具
	public Vector filterShopItems( int type){
		// Starts with room for five elements and grows by five; only items with forSale set are
		// kept, so the result may be empty.
		Vector items= new Vector(5,5);
		for (int i = 0; i < ItemData.itemTypes[type].items.length; i++) {
			if(ItemData.itemTypes[type].items[i].forSale)
				items.addElement(ItemData.itemTypes[type].items[i]);
		}
		return items;
	}
	public void releaseImages(){
		background = null;		
		bigBackground = null;
		itemList = null;
		priceIcon = null;
		cashIcon = null;
		numberIcon = null;
		selectIcon = null;
		arrowIcon = null;
	}
	/**
	 * shopMode true applies the shop rules and false the package rules; callers usually pass
	 * ++mode or --mode, which have already changed the field.
	 */
	public void setState(int newMode, boolean shopMode) {
		mode = newMode;
		if (shopMode) {
			if (mode == STATE_ITEM) {
				scrollOffset = 0;
				cursor = 0;
			} else if (mode == STATE_LIST) {
				cursor = listIndex;
				scrollOffset = 0;
			} else if (mode == STATE_MENU) {
				cursor = 0;
			}
		} else {
			options = null;
			if (mode == STATE_ITEM) {
				sellPrompt = null;
				cursor = selectedIndex;
			} else if (mode == STATE_LIST) {
				cursor = listIndex;
				mode = STATE_LIST;
			} else if (mode == STATE_MENU) {
				Item selItem = (Item) itemList.elementAt(selectedIndex);
				options = null;
				// 任务道具不提供卖出选项
				if (ItemData.itemTypes[selItem.type].column != 3) {
					options = new String[2];
					options[0] = "卖出";
				} else
					options = new String[1];
				// The last option is always the detail entry, so ordinary items get sell and
				// details while column-3 items get details only.
				options[options.length-1] = "详细介绍";
				cursor = 0;
			}
		}
		// This compares mode, not category, with -1: stepping back from mode 0 clears the icons
		// and images and pops this screen.
		if (mode == MODE_PACKAGE) {
			ItemData.clearItemIcons();
			releaseImages();
			context.uiBgImage = null;
			context.popState();
		}
	}
	private int scrollOffset = 0;
	private ActorData selectedItem = null;
	private int scrollChar = 0;
	public void paint(Graphics g) {
		context.drawWorld(g);
		context.drawHud(g);
		int col = 0;
		int row = 0;
		int w =32;
		int h =32;
		// One extra tile per axis covers the remainder, so a width of 240 gives 240/32+1 = 8
		// columns spanning 256 px.
		int l = GameScreen.canvas.screenWidth/w+1;
		int k =GameScreen.canvas.screenHeight / h+1;
		for (int x = 0; x < l; x++) {
			for ( int y = 0; y < k; y++) {
				g.drawImage(background, x*w, y*h, 0);
			}
		}
		
		g.drawImage(bigBackground, originX, originY, 0);
		if (category == MODE_PACKAGE){
			// 背包模式：5列网格显示
			int hdItem=itemList.size();
			// 滚动条外框
			g.setColor(0x000000);	
			g.fillRect(originX + 34, originY + 57, 120, 131);
			g.setColor(0x645247);	
			g.fillRect(originX + 36, originY + 59, 116, 127);
			g.setColor(0x493C33);	
			g.fillRect(originX + 38, originY + 61, 112, 123);
			// 滚动滑块位置
			int iSRHPosi =117 /(itemList.size()/5+1)*(scrollOffset/5);		
			g.setColor(0x000000);	
			g.fillRect(originX + 144, originY + 61+iSRHPosi, 7, 7);
			g.fillRect(originX + 146, originY + 63, 3, 120);
			g.setColor(0xFF8B01);	
			g.fillRect(originX + 146, originY + 63+iSRHPosi, 3, 3);
				g.setColor(0x000000);
			// A 5x6 grid of 20 px cells on a 21 px pitch shows 30 items from scrollOffset, which
			// handleKey keeps a multiple of 5 in this form.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					g.fillRect(originX + 38+21*j, originY + 60+ i*21, 20, 20);
					if (i*5 +j+scrollOffset < hdItem) {
						ItemData.drawItem((Item) itemList.elementAt(i*5+j+scrollOffset),g, originX + 40+j*21, originY + 62+21*i, true);	
					}	
										// The highlight position is taken even for an empty slot;
										// if the selection is scrolled out of view, col and row
										// stay 0.
										if( i*5+j+scrollOffset==selectedIndex){
						col=37+21*j;
						row=59+i*21;	
					}
					
				}
			}
			// 分类标签
			for (int i = 0; i < 5; i++) {
				if( i == listIndex && mode == STATE_LIST )
				{
					ImageUtil.drawFrame( g, selectIcon, originX + 33 + 20 * i, originY + 35, 28, 28, i );
				}
				else
				{
					ImageUtil.drawFrame( g, arrowIcon, originX + 41 + 20 * i, originY + 42, 13, 13, i );
				}
			}
			// 当前选中物品的光标框
			if( mode == STATE_ITEM )
			{
				g.setColor(0xB6FF00);
				g.drawRect(originX+col, originY+row, 22, 22);
				g.drawRect(originX+col+1, originY+row+1, 20, 20);
			}
			// 选项菜单
			else if( mode == STATE_MENU )
			{
				col += originX + 10;
				row += originY + 10;
				// The menu panel sits 10 px right of and below the selected slot, four characters
				// wide, with one line per option.
				ImageUtil.drawPanel( g, col, row, context.charWidth*4+15, context.lineHeight * options.length + 10, true, 3 );
				g.setColor( 0x000000 );
				// 展开菜单内容
				for( int i = 0; i < options.length; i++ )
				{
					g.drawString( options[i], col + 5, row + 2 + i*context.lineHeight , 0);
				}
				// 菜单光标
				g.drawImage( GameScreen.fingerImage, col + options[cursor].length() * (context.charWidth+2)	+ (GameScreen.frameCounter / 3) % 3 , row + 10 + cursor * context.lineHeight - 6, 0 );
			}
			// 出售确认
			else if( sellPrompt != null )
			{
				int[] pos = ImageUtil.drawChoiceDialog(context, sellPrompt, g, cursor);
				g.drawImage( GameScreen.fingerImage, pos[0] + (GameScreen.frameCounter / 3) % 3, pos[1] - 6, 0 );
			}
		}
		else{
			// 商店模式：按类别浏览
			g.setColor( 0x000000 );
			g.fillRect(originX + 46, originY + 36, 109, 19);
			g.fillRect( originX + 46, originY + 57, 109, 69 );
			g.fillRect(originX + 35, originY + 140, 120, 49);
			g.setColor( 0xCCA548 );
			g.fillRect( originX + 48, originY + 38, 105, 15 );
			g.setColor(0xD1C0A5);
			g.fillRect( originX + 37, originY + 142, 116, 45);
			g.setColor(0xF5E2C1);
			g.fillRect( originX + 39, originY + 144, 112, 41);			
			// 物品列表底色
			g.setColor( 0x645247 );
			g.fillRect( originX + 48, originY + 59, 105, 65 );
			g.setColor( 0x4B3221 );
			g.drawString( ItemData.shopNames[category], originX + 146 - GameCanvas.font.stringWidth(ItemData.shopNames[category]), originY + 53 - context.lineHeight, 0 );
			if(ItemData.shopItemIds[category].length!=1){
				// Each category gets a small tab 18 px apart and the active one is redrawn large
				// at listIndex; a single-category shop shows only large frame 5.
				for( int i = 0; i < ItemData.shopItemIds[category].length; i++ )
				{
					// 未选中的分类标签
					ImageUtil.drawFrame( g, arrowIcon, originX + 29, originY + 38 + 18 * i, 13, 13, i );
				}
				
				ImageUtil.drawFrame( g, selectIcon, originX + 23, originY + 31 + 18*listIndex, 28, 28, listIndex );
				
			}else
				ImageUtil.drawFrame( g, selectIcon, originX + 23, originY + 31, 28, 28, 5 );
			// 当前展示的三个物品背景
			for( int i = 0; i < 3; i++ )
			{
				g.setColor( 0x493C33 );
				g.fillRect( originX + 50, originY + 61 + i * 21, 101, 19 );
				g.setColor( 0x000000 );
				g.fillRect( originX + 49, originY + 61 + i * 21, 19, 19 );
			}
			// 道具列表
			int hdItem=itemList.size();
			g.setColor( 0xD1C0A5 );
			// Cleared each frame and set only for the highlighted row outside mode 0; buyItem and
			// the buy prompt read whatever the latest paint left here.
			selectedItem = null;
			for( int q = 0; q < 3 && q + scrollOffset < hdItem; q++ )
			{
				ActorData is = (ActorData)itemList.elementAt( q + scrollOffset );
				ItemData.drawItem(new Item(is.type,is.variant), g, originX + 51, originY + 63 + q * 21, false);
				// 选中框
				if( ( q + scrollOffset ) == selectedIndex && mode != STATE_LIST )
				{
					selectedItem = is;
					g.setColor(0xB6FF00);
					g.drawRect(originX + 48, originY + 60 + q * 21, 21, 21);
					g.drawRect(originX + 49, originY + 61 + q * 21, 19, 19);
					g.setColor( 0xD1C0A5 );
				}
				// 道具名称
				ImageUtil.drawText(GameScreen.canvas,g, is.name, originX + 69 + (82 - GameCanvas.font.stringWidth(is.name))/ 2 + 8, originY + 60 + q * 21 + (19 - context.lineHeight) / 2, 0 );
			}
			// 交易所需金币图片
			g.drawImage( priceIcon, originX + 78, originY + 124, 0 );
			// 商品价格
			if( selectedItem != null  && mode == STATE_ITEM)
			{
				ImageUtil.drawText(g,numberIcon, originX + 121, originY + 129, selectedItem.price+"", 0, false );
				// 商品描述
				String[] desc = ImageUtil.wrapText( ItemData.describeItem( ItemData.createItemInstance( selectedItem.type, selectedItem.variant ) ), 110, GameScreen.canvas );
				g.setClip( originX + 39, originY + 144, 112, 41);
				g.setColor( 0x000000 );
				
				for(int e = 0; e < desc.length; e++ )
				{
					// Lines start 41 px below the clipped box top, just out of view, and rise 1 px
					// per frame as scrollChar grows.
					ImageUtil.drawText(GameScreen.canvas,g, desc[e], originX + 39,originY+144+(context.lineHeight + 2) * e - scrollChar+41, 0 );
				}	
				// Restart once the text has left the box, so lineHeight 14 with 3 lines resets
				// when scrollChar passes 16*3+41 = 89.
				if( ++scrollChar > (context.lineHeight + 2) *desc.length +41) 
{
					scrollChar = 0;
				}
				g.setClip( 0, 0, GameScreen.canvas.screenWidth, GameScreen.canvas.screenHeight );
			}
			// 玩家金币图片	
			g.drawImage( cashIcon, originX + 63, originY + 192, 0 );
			ImageUtil.drawRegion(g, cashIcon, 0, 0, 28, 16, 2, originX + 91, originY + 192, 0);
			// 玩家金币数量
			String coinStr = GameScreen.money+"";
			// Shifts the number left 2.5 px per digit to centre it, so 4 digits move it 10 px.
			ImageUtil.drawText(g,numberIcon, originX + 91 - coinStr.length()*5/2, originY + 196, coinStr,0 , false );
			// 购买确认
			if( mode == STATE_MENU )
			{
				String whatBuy=new StringBuffer("是否购买  #").append(selectedItem.name).append("/  ?").toString();
				int[] pos = ImageUtil.drawChoiceDialog(context, whatBuy, g, cursor);
				g.drawImage( GameScreen.fingerImage, pos[0] + (GameScreen.frameCounter / 3) % 3, pos[1] - 6, 0 );
			}
		}
		
		
		
		GameScreen.drawCornerIcons( g, 0 );
	}
	public void onUpdate() {}
	
	// 购买道具流程：验证金币 → 创建实例 → 加入背包
	public void buyItem(){
		// A price equal to money is accepted and leaves 0; selectedItem must already have been set
		// by paint.
		StringBuffer str=new StringBuffer("购买 #");
		str.append(selectedItem.name);
		if(selectedItem.price<=GameScreen.money)
		{ GameScreen.money-=selectedItem.price;				
			context.player.addItem(ItemData.newInstanceOf(selectedItem));
			str.append("/ 成功");
			context.showMessage(str.toString());
			
		}
		else{	
			str.append("/ 失败");
			context.showTicker(str.toString(), true);
		}
	}

	private String pendingAction = null;
	
	public void sellItem(String action)
	{
		if( action.equals("卖出"))
		{
			// The price is computed before the index moves and before consumeItem, while
			// selectedIndex still names the sold item.
			GameScreen.money += getSellPrice(selectedIndex);
			context.addTip(new StringBuffer("获得").append(getSellPrice(selectedIndex)).append("金").toString());
			Item item = (Item)itemList.elementAt(selectedIndex);
			// For column-0 items the selection steps back one slot whenever it is past the first;
			// for other items it steps back only when exactly one is left.
			if( ItemData.itemTypes[item.type].column != 0)
			{
				if (selectedIndex > 0 && item.quantity ==1)
					selectedIndex --;
			}
			else if( selectedIndex > 0 )
			{
				selectedIndex --;
			}			
			context.player.consumeItem(item);
		}
		itemList = context.player.filterByType(listIndex);
		if( !action.equals("卖出"))
			setState(--mode, false);
	}
	
	public void onMenuAction(String opt)
	{
		pendingAction = opt;
		sellPrompt = null;
		Item item = (Item)itemList.elementAt(selectedIndex);
		if( opt.equals("详细介绍"))
		{
			context.showMessage( ItemData.describeItem(item));
			setState(--mode, false);
		} else if( opt.equals("卖出"))
		{
			ActorData is = ItemData.getItemSpecOf( item);
			if( ItemData.itemTypes[item.type].column == 3 )
			{
				context.showMessage("任务物品不能卖出");
				setState(--mode, false);
			}
			else
			{
				// mode stays 2 here, so handleKey goes on to ++mode and opens the confirm in mode
				// 3.
				sellPrompt = new StringBuffer().append(is.name).append(getSellPrice(selectedIndex)).append("确定？").toString();				
			}
		}
	}
	// 计算出售价格
	int getSellPrice( int sel )
	{
		// The sale value is a tenth of the base price, with column-0 items scaled by whole
		// multiples of useCount in quantity: price 500, quantity 25 and useCount 10 give 2*500/10
		// = 100, and a quantity below useCount gives 0, so useCount must not be 0 there.
		Item item =(Item) itemList.elementAt(sel);
		ActorData dat = ItemData.getItemSpecOf(item);
		
		int worn = 1;
		if (ItemData.itemTypes[item.type].column == 0 )
		{
			worn = item.quantity / dat.useCount;
		}
		return worn * dat.price / 10;
	}
	int getRemainingValue(int slot)
	{
		// Reads the player's inventory rather than itemList and evaluates price -
		// (quantity/useCount)*price, so with price 100 and useCount 10, quantity 5 gives 100 and
		// quantity 10 gives 0.
		Item item = (Item)context.player.inventory.elementAt(slot);
		ActorData data = ItemData.getItemSpecOf(item);
		return data.price - item.quantity / data.useCount * data.price;
	}
	public void handleKey()	
	{	
		
		if(category==MODE_PACKAGE){		
			switch(GameCanvas.pressedFlags) 
			{
			// 上
			case 1:
			case 512:		
				if( mode == STATE_LIST )
				{
					cursor--;
					if(cursor<0)
						cursor=4;
				}
				else if( mode == STATE_ITEM )
				{
					// Up moves one row of five, or to slot 0 from the first row.
					if( cursor >= 5 ) 
						cursor -= 5;
					
					else if( cursor > 0 )
						cursor = 0;
					// Scrolls back to the cursor's row, so cursor 7 with scrollOffset 10 gives
					// scrollOffset 5.
					if (cursor -scrollOffset < 0)
						scrollOffset = cursor / 5*5;
					selectedIndex = cursor;
				}
				else if( mode == STATE_MENU )
				{
					cursor--;
					if( cursor < 0 )
						cursor = options.length - 1;
				}				
				else 
					cursor=0;
				break;
			// 下
			case 2:
			case 32768:
				if( mode == STATE_LIST )
				{
					cursor++;
					if( cursor > 4 )
						cursor = 0;
				}
				else if( mode == STATE_ITEM )
				{	if( cursor < itemList.size() - 5 )
						cursor += 5;
					else if( cursor < itemList.size()- 1 )
						cursor = itemList.size() - 1;
					// Scrolls so the cursor is back within the top three rows, so cursor 15 from
					// offset 0 gives ((15-14)/5+1)*5 = 5.
					if ( cursor - scrollOffset > 14 )
						scrollOffset = ((cursor-14) / 5+1)*5;
					selectedIndex = cursor;
				}
				else if( mode == STATE_MENU )
				{
					cursor++;
					if( cursor > options.length - 1 )
						cursor = 0;
				}
				else 
					cursor=1;
				break;
				
			// 左
			case 4:
			case 2048:	
				if( mode == STATE_LIST )
				{
					cursor--;
					if( cursor < 0 )
						cursor = 4;
				}
				else if( mode == STATE_ITEM )
				{	
					if( cursor > 0 ) 
						cursor--;
					if (cursor -scrollOffset < 0)
						scrollOffset =  cursor / 5*5;
					selectedIndex = cursor;
				}
				else if( mode == STATE_MENU )
				{
					cursor--;
					if( cursor < 0 )
						cursor = options.length - 1;
				}
				else 
					cursor=1;
				break;
			
			// 右
			case 8:
			case 8192:	
				if( mode == STATE_LIST )
				{
					cursor++;
					if( cursor > 4 )
						cursor = 0;
				}
				else if( mode == STATE_ITEM )
				{
					if( cursor < itemList.size() - 1 ) 
						cursor++;
					if ( cursor - scrollOffset > 14)
						scrollOffset = ((cursor-14)/ 5+1)*5;
					selectedIndex = cursor;
				}
				else if( mode == STATE_MENU )
				{
					cursor++;
					if( cursor > options.length - 1 )
						cursor = 0;
				}
				else 
					cursor=0;
				break;
			// 确认
			case 16:
			case 32:							
			case 4096:
				// In mode 3, up and right set cursor to 0 and down and left set it to 1, and only
				// 1 sells.
				if (mode == 3) {
					if (cursor == 1) {
						// 仅当玩家确认是时执行出售
						sellItem(pendingAction);
					}
					// 返回物品视图
					setState(STATE_ITEM, false);
					if (itemList.size() == 0) {
						// 无物品则回到分类视图
						setState(--mode, false);
					}
					break;
				}
				if( mode == STATE_MENU )
				{
					// onMenuAction may already step mode back for details or a quest item; only
					// then does the key stop here, otherwise it falls through to open the confirm.
					onMenuAction( options[cursor] );	
					if (mode != STATE_MENU)
						break;
				}
				// An empty tab cannot be entered, which keeps the mode-1 ticker below from reading
				// a missing element.
				if (mode == STATE_LIST && itemList.size() == 0)
					break;
				
				setState(++mode, false);				
					break;
			// 返回
			case 64:		
				setState(--mode, false);
				break;
			}
			
			switch(mode) 
			{
			case STATE_LIST:
				// 刷新当前分类的物品列表; 换了分类就从第一个物品看起
				if (listIndex != cursor) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
				listIndex = cursor;
				itemList = context.player.filterByType(listIndex);
				context.tickerText=null;
				break;
			case STATE_ITEM:
				// This needs a non-empty list, which the empty-tab checks above keep.
				context.showTicker(ItemData.describeItem((Item) itemList.elementAt(cursor)), true);
				break;
			case STATE_MENU:
				context.tickerText=null;
				break;
			}
		}
		else{
			// In the shop, up and left lower cursor and down and right raise it, and the second
			// switch wraps or clamps it for the current mode.
			switch(GameCanvas.pressedFlags) 
				{
				// 上/左
				case 1:
				case 4:
				case 512:
				case 2048:
					
					cursor--;
					break;
				// 下/右
				case 2:
				case 8:
				case 8192:
				case 32768:

					cursor++;
					break;
				case 16:
					if (mode == STATE_MENU) {
						if (cursor == 1)
							// 购买
							buyItem();
						
							setState(--mode, true);
					}
					else
						setState(++mode, true);
					break;
				case 64:
					setState(--mode, true);
					break;
				case 32:
				case 4096:
					if( mode == STATE_LIST )
					{
						setState(++mode, true);						
					}
					else if( mode == STATE_ITEM )
					{
						setState(++mode, true);				
					}
					else if( mode == STATE_MENU )
					{
						if( cursor == 1 )
						{							
								buyItem();
						}
						setState(--mode, true);
					}
					else
					{
						setState(++mode, true);
					}
				}
				switch(mode) 
				{
				case STATE_LIST:
					if (cursor >= ItemData.shopItemIds[category].length)
						cursor = 0;
					else if (cursor < 0)
						cursor = ItemData.shopItemIds[category].length - 1;
					
					itemList = (filterShopItems(ItemData.shopItemIds[category][cursor] ));
					listIndex = cursor;
					break;
				case STATE_ITEM:
					scrollChar=0;
					// Clamps cursor to the list, then slides the three-row window: from offset 0,
					// cursor 3 gives offset 1, and moving above the window lowers the offset by
					// one.
					if( cursor < 0 )
						cursor = 0;
					else if( cursor > itemList.size() - 1 )
						cursor = itemList.size() - 1;
					if( cursor > scrollOffset + 2 )
						scrollOffset = cursor - 2;
					else if( cursor <= scrollOffset - 1)
						scrollOffset--;
					selectedIndex = cursor;
					break;
				case STATE_MENU:
					// The buy prompt has two choices, wrapping between 0 and 1.
					if( cursor < 0 )
						cursor = 1;
					if( cursor > 1)
						cursor = 0;
					break;
				}			
			}
		GameScreen.canvas.clearInput();
	}
}
