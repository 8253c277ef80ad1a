/*
 * Runs the item-combining screen. Two material slots and a combine button sit above a five-column
 * grid of the player's items. `handleKey` moves between modes: slot navigation, grid browsing,
 * quantity entry, and place/remove confirmation. `render` draws the current mode and, once
 * combining starts, steps an animation frame by frame: slots orbit, flash, `compose` runs, and the
 * result slides out. `loadImages` must run before `render`, because drawing needs its images,
 * origin and item list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CompoundScreen {

	GameScreen game;

	int originX;

	int originY;

	private Image background;

	private Image slotImage;

	private Image titleImage;

	private Image buttonImage;

	private Image buttonBgImage;

	private Vector items = null;

	/**
	 * Index 0 and 1 are the two material slots; 2 is the combine button, so navigation wraps over
	 * three positions.
	 */
	int selSlot = 0;

	int confirmIndex = 0;

	int listIndex = 0;

	/**
	 * 0 navigates slots and button, 1 browses the item grid, 2 confirms removing a slotted item, 3
	 * confirms placing the grid item, 4 picks a quantity.
	 */
	int mode = 0;

	Item[] slots = null;

	int scrollOffset = 0;

	boolean animating = false;

	int animPhase = 0;

	int[] ownedTypes = new int[] { 0, 1, 2, 3, 4, 8 };

	int flashTimer = 0;

	Item result = null;

	int slideOffset = 0;

	int quantity = 0;

	/**
	 * Angle in degrees of the orbit animation. Phase 0 winds it down to 0 and phase 1 back up to
	 * 370, so each run starts from the same value.
	 */
	int angle = 370;

	int offsetX = 0;

	/**
	 * The default 20 matches the orbit radius, so at rest the slots sit 20 px above and below the
	 * orbit centre.
	 */
	int offsetY = 20;

	public CompoundScreen(GameScreen gs) {
		game = gs;
	}

	public void loadImages() {
		// Each load starts with both slots empty and the cursor on slot 0.
		slots = new Item[2];
		selSlot = 0;
		background = ImageUtil.loadImage(background, "/ccshop/ccbg.png");
		slotImage = ImageUtil.loadImage(slotImage, "/ccshop/sc.png");
		titleImage = ImageUtil.loadImage(titleImage, "/ccshop/titleF.png");
		buttonImage = ImageUtil.loadImage(buttonImage, "/ccshop/buttonF.png");
		buttonBgImage = ImageUtil.loadImage(buttonBgImage, "/ccshop/buttonbg.png");
		// Centres the background on the screen; all later drawing is offset from this origin.
		originX = (GameScreen.canvas.screenWidth - background.getWidth()) / 2;
		originY = (GameScreen.canvas.screenHeight - background.getHeight()) / 2;
		// Only items whose type is in ownedTypes appear in the grid.
		items = game.player.filterItems(ownedTypes);
	}

	public void drawSlot(Graphics canvas, int newX, int newY, int _index) {
		// The slot frame is 18x18, and the item is drawn one pixel inside it.
		ImageUtil.drawFrame(canvas, slotImage, newX, newY, 18, 18, _index);
		if (slots[_index] != null) {
			ItemData.drawItem(slots[_index], canvas, newX + 1, newY + 1, true);
		}
	}

	public boolean compose() {
		// The result is kept in a field so animation phase 8 can draw it and later hand it to the
		// player.
		result = GameScreen.matchFormula(slots[0], slots[1]);
		if (result == null) {
			game.showMessage("你所选的物品无法合成");
			return false;
		}
		// On a match, the exact counts placed in each slot are removed from the player before the
		// slots are cleared.
		game.player.consumeItems(slots[0].type, slots[0].variant,
				slots[0].count);
		game.player.consumeItems(slots[1].type, slots[1].variant,
				slots[1].count);
		slots[0] = null;
		slots[1] = null;
		return true;
	}

	public void render(Graphics canvas) {

		int wx = 0;
		int wy = 0;
		int temp = 0;
		int itemsSize = 0;
		temp = 0;
		canvas.drawImage(background, originX, originY, 0);
		ImageUtil.drawFrame(canvas, titleImage, originX + 109, originY + 37, 34,
				20, 0);
		ImageUtil.drawFrame(canvas, slotImage, originX + 102, originY + 63, 18,
				18, 2);
		if (!animating) {
			for (int i = 0; i < 2; i++) {
				drawSlot(canvas, originX + 62, originY + 43 + 40 * i, i);
			}
		} else {
			// (wx, wy) is the centre of the 18 px orbit frame at (originX+62, originY+63).
			wx = originX + 62 + 9;
			wy = originY + 63 + 9;

			if (animPhase == 0) {
				angle -= 10;
				// For example, the first frame takes angle from 370 to 360, giving offsetX 0 and
				// offsetY 20.
				offsetX = (int) (20 * Math.sin(Math.toRadians(angle)));
				offsetY = (int) (20 * Math.cos(Math.toRadians(angle)));
				if (angle <= 0)
					animPhase++;
			} else if (animPhase == 1) {
				angle += 10;
				offsetX = (int) (20 * Math.sin(Math.toRadians(angle)));
				offsetY = (int) (20 * Math.cos(Math.toRadians(angle)));
				// Phase 1 stops at 370: offsetY becomes int(20*cos 10°) = 19 and offsetX becomes
				// 3, so phase 2 then takes 19 frames to reach 0.
				if (angle >= 370)
					animPhase++;
			} else if (animPhase == 2) {
				offsetX = 0;
				--offsetY;
				if (offsetY == 0) {
					animPhase++;
				}
			} else if (animPhase >= 3 && animPhase != 8) {
				// phases 3 to 7 flash the whole screen; phase 7 performs the combination
				if (animPhase == 3) {
					canvas.setColor(0xffffff);
				} else if (animPhase == 5) {
					canvas.setColor(0x000000);
				} else if (animPhase == 6) {
					canvas.setColor(0xffffff);
				} else if (animPhase == 7) {
					if (compose()) {
						slideOffset = 0;
						offsetX = 0;
						offsetY = 20;
					} else {
						animating = false;
						animPhase = 0;
					}
				}
				// Each flash phase lasts one frame and returns early, so slots, cursor and grid
				// are not drawn. Phase 4 sets no colour, so it fills with the colour already
				// current.
				animPhase++;
				canvas.fillRect(0, 0, GameScreen.canvas.screenWidth,
						GameScreen.canvas.screenHeight);
				return;
			} else if (animPhase == 8) {
				ImageUtil.drawFrame(canvas, slotImage, originX + 102, originY + 63
						+ slideOffset, 18, 18, 2);
				ItemData.drawItem(result, canvas, originX + 103, originY + 64
						+ slideOffset, true);
				slideOffset += 3;
				// At 3 px per frame, the slide ends on the 31st frame, when slideOffset reaches
				// 93.
				if (slideOffset > 90) {
					animating = false;
					animPhase = 0;
					game.player.addItem(result);
					items = null;
					// The list is rebuilt so the grid shows the consumed materials and the new
					// item.
					items = game.player.filterItems(ownedTypes);
					StringBuffer temp0 = new StringBuffer("恭喜你获得 *");
					temp0.append(ItemData.getItemSpec(result.type, result.variant).name);
					game.showMessage(temp0.toString());
				}
			}
			if (animPhase <= 7) {
				canvas.setColor(0x8deeee);
				// frameCounter/2%4 gives 0..3, so the scan line steps 7 px down every two frames.
				// For example, a counter of 10 draws it at originY+70.
				canvas.drawLine(originX + 135, originY + 63 + 7
						* (GameScreen.frameCounter / 2 % 4), originX + 150, originY + 63
						+ 7 * (GameScreen.frameCounter / 2 % 4));
			}
			// Slot 1 is drawn at +offset and slot 0 at −offset; subtracting 9 turns the centre
			// into the frame's top-left. At offsetY 20, slot 0's centre is at originY+52, matching
			// its static position.
			drawSlot(canvas, wx + offsetX - 9, wy + offsetY - 9, 1);
			drawSlot(canvas, wx - offsetX - 9, wy - offsetY - 9, 0);
		}

		switch (mode) {
		case 0:
			if (selSlot == 0) {
				wx = originX + 60;
				wy = originY + 41;
			} else if (selSlot == 1) {
				wx = originX + 60;
				wy = originY + 81;
			} else if (selSlot == 2 && flashTimer <= 0) {
				ImageUtil.drawFrame(canvas, buttonBgImage, originX + 108, originY + 94,
						36, 12, 0);
			}
			break;
		case 1:
			temp = listIndex - scrollOffset;
			// Grid position is relative to the scroll window. For example, listIndex 7 with
			// scrollOffset 0 gives column 2, row 1, at (originX+78, originY+138).
			wx = originX + 36 + temp % 5 * 21;
			wy = originY + 117 + temp / 5 * 21;
			break;
		}
		if (flashTimer > 0) {
			ImageUtil.drawFrame(canvas, buttonBgImage, originX + 108, originY + 94,
					36, 12, 1);
			--flashTimer;
		}
		ImageUtil
				.drawFrame(canvas, buttonImage, originX + 116, originY + 95, 21, 10, 0);
		itemsSize = items.size();
		// Fifteen cells (three rows of five) are visible starting at scrollOffset.
		for (int i = 0; i < 15; i++) {
			if (scrollOffset + i < itemsSize) {
				ItemData.drawItem((Item) items.elementAt(scrollOffset + i),
						canvas, originX + 38 + i % 5 * 21, originY + 119
								+ i / 5 * 21, true);
			}
		}

		temp = 118;
		if (itemsSize > 15) {
			// The thumb moves 58/(rows) px per scrolled row. For example, 30 items at scrollOffset
			// 10 give 58/6 = 9, times 2, so temp becomes 136.
			temp += (58 / (itemsSize / 5)) * (scrollOffset / 5);
		}

		canvas.setColor(0x00);
		canvas.fillRect(originX + 142, originY + temp, 7, 7);
		canvas.setColor(0xff8b01);
		canvas.fillRect(originX + 144, originY + temp + 2, 3, 3);

		if (mode == 2 || mode == 3) {
			StringBuffer temp0 = new StringBuffer("是否将 *");
			// Mode 3 names the grid item about to be placed; mode 2 names the item in the selected
			// slot.
			if (mode == 3) {
				temp0.append(ItemData.getItemSpec(((Item) items
						.elementAt(listIndex)).type, ((Item) items
						.elementAt(listIndex)).variant).name);
				temp0.append("/放入");
			} else {
				temp0.append(ItemData.getItemSpec(slots[selSlot].type,
						slots[selSlot].variant).name);
				temp0.append("/卸下");
			}

			int[] _x = ImageUtil.drawChoiceDialog(game, temp0.toString(), canvas,
					confirmIndex);
			canvas.drawImage(GameScreen.fingerImage, _x[0] + 5 + GameScreen.frameCounter / 3
					% 3, _x[1] - 6, 0);
		}

		// The highlight box appears only while navigating slots or the grid, and not when the
		// button is selected.
		if (!(mode == 0 && selSlot == 2) && (mode == 0 || mode == 1)) {
			canvas.setColor(0xB7FF01);
			canvas.drawRect(wx, wy, 21, 21);
			canvas.drawRect(wx + 1, wy + 1, 19, 19);
		}

		if (mode == 4) {
			ImageUtil.drawPanel(canvas, originX + 120 - (GameCanvas.fontWidth * 4 + 10), originY + 110
					- (GameCanvas.fontHeight + 10), GameCanvas.fontWidth * 3 + 10, GameCanvas.fontHeight + 10, true, 2);
			StringBuffer sb0 = new StringBuffer("@数目/ ");
			sb0.append(quantity);
			ImageUtil.drawText(GameScreen.canvas, canvas, sb0.toString(), originX + 120 - (GameCanvas.fontWidth * 4 + 10)
					+ 5, originY + 110 - (GameCanvas.fontHeight + 10) + 5, 0);
		}

	}

	public void handleKey() {

		// Input is discarded until the animation finishes.
		if (animating) {
			GameScreen.canvas.clearInput();
			return;
		}

		if (mode == 0) {
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 8:
			case 512:
			case 8192:
				if ((--selSlot) < 0) {
					selSlot = 2;
				}
				break;
			case 2:
			case 4:
			case 2048:
			case 32768:
				if ((++selSlot) > 2) {
					selSlot = 0;
				}
				break;
			case 16:
			case 4096:
				if (selSlot != 2) {
					if (slots[selSlot] == null) {
						// Opening the grid needs at least two listed items; listIndex is then
						// clamped in case the list shrank.
						if (items == null || items.size() < 2) {
							game.showMessage("背包中没有足够的材料");
							GameScreen.canvas.clearInput();
							return;
						}
						if ((listIndex > items.size() - 1)) {
							listIndex = items.size() - 1;
						}
						game.showTicker(ItemData.describeItem(((Item) items
								.elementAt(listIndex))), true);
						// An empty slot opens the grid (mode 1); a filled slot asks whether to
						// remove it (mode 2).
						mode++;
					} else {
						mode = 2;
					}
				} else {
					if (slots[0] != null && slots[1] != null) {
						animating = true;
						animPhase = 0;
						// Both slots must be filled. flashTimer shows the pressed button for three
						// frames while the animation starts.
						flashTimer = 3;
					} else {
						game.showMessage("请先放入道具");
					}
				}
				break;
			case 64:
				game.popState();
				break;
			}
		} else if (mode == 1) {
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 512:
				// Vertical moves go one row of five. Moving up past the first row undoes the move.
				if ((listIndex -= 5) < 0) {
					listIndex += 5;
				}
				if ((listIndex - scrollOffset) < 0) {
					// Scrolls up so the selected row becomes the top visible row.
					scrollOffset = listIndex / 5 * 5;
				}
				game.showTicker(ItemData.describeItem(((Item) items
						.elementAt(listIndex))), true);
				break;
			case 2:
			case 32768:
				if ((listIndex += 5) >= items.size()) {
					listIndex -= 5;
					// If a full row down overshoots but a later row exists, the cursor jumps to
					// the last item. For example, with 12 items, listIndex 8 → 13 → back to 8, and
					// since 8/5=1 < 12/5=2 it becomes 11.
					if ((listIndex / 5) < (items.size() / 5)) {
						listIndex = items.size() - 1;
					}
				}
				if ((listIndex - scrollOffset) > 14) {
					// Keeps the selection inside the 15-cell window. For example, listIndex 15
					// with scrollOffset 0 gives ((1/5)+1)*5 = 5.
					scrollOffset = ((listIndex - 14) / 5 + 1) * 5;
				}
				game.showTicker(ItemData.describeItem(((Item) items
						.elementAt(listIndex))), true);
				break;
			case 4:
			case 2048:
				if ((--listIndex) < 0) {
					listIndex = 0;
				}
				if ((listIndex - scrollOffset) < 0) {
					scrollOffset = listIndex / 5 * 5;
				}
				game.showTicker(ItemData.describeItem(((Item) items
						.elementAt(listIndex))), true);
				break;
			case 8:
			case 8192:
				if ((++listIndex) >= items.size()) {
					listIndex--;
				}
				if ((listIndex - scrollOffset) > 14) {
					scrollOffset = ((listIndex - 14) / 5 + 1) * 5;
				}
				game.showTicker(ItemData.describeItem(((Item) items
						.elementAt(listIndex))), true);
				break;
			case 16:
			case 4096:
				// Only type 8 items are accepted; they go to quantity entry starting at 0.
				if (((Item) items.elementAt(listIndex)).type == 8) {
					mode = 4;
					quantity = 0;
				} else {
					game.showMessage("请选择合成材料");
				}
				game.tickerText = null;
				break;
			case 64:
				mode = 0;
				game.tickerText = null;
				break;
			}
		} else if (mode == 2 || mode == 3) {
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 4:
			case 512:
			case 2048:
				if ((--confirmIndex) < 0) {
					confirmIndex = 1;
				}
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				if ((++confirmIndex) > 1) {
					confirmIndex = 0;
				}
				break;
			case 16:
			case 4096:
				if (confirmIndex == 1) {
					if (mode == 3) {
						Item temp0 = (Item) items.elementAt(listIndex);
						// A new Item holds only type, variant and the chosen quantity, so compose
						// later consumes exactly that count.
						slots[selSlot] = new Item(temp0.type, temp0.variant);
						slots[selSlot].count = quantity;
					} else {
						slots[selSlot] = null;
					}
				}
				// Confirming or declining both return to slot navigation with the choice reset to
				// 0.
				mode = 0;
				confirmIndex = 0;
				break;
			}
		} else if (mode == 4) {
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 4:
			case 512:
			case 2048:
				// The quantity cannot exceed how many of that item the player holds.
				if ((++quantity) > game.player.countItem(((Item) items
						.elementAt(listIndex))))
					quantity--;
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				if ((--quantity) < 0) {
					quantity = 0;
				}
				break;
			case 16:
			case 4096:
				// Confirming a quantity opens the placement dialog (mode 3).
				mode = 3;
				break;
			case 64:
				mode = 0;
				break;
			}

		}
		GameScreen.canvas.clearInput();
	}

	public void onEnter() {
	}

	public void releaseImages() {
		// Only image references are dropped; slots and the item list stay, and loadImages rebuilds
		// them.
		this.background = null;
		this.slotImage = null;
		this.titleImage = null;
		this.buttonImage = null;
		this.buttonBgImage = null;
		System.gc();
	}

}
