/*
 * Runs the in-game player menu, a five-tab screen layered over the game world; update() handles
 * input and paint() draws each frame. While currentTab is -1 a tab header with a title animation
 * is shown, and confirming calls the matching enter method, which loads that tab's images and
 * resets the cursors it uses. From then on, update sends keys to the tab's handle method and paint
 * calls its draw method, until backing out calls the tab's exit method and sets currentTab back to
 * -1. The fields cursor, subMode, optionCursor, menuOptions and helpLines are shared by every tab
 * and mean different things in each. onEnter must run before the first paint, because it loads the
 * background and panel images and works out panelX and panelY.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerMenu {
	private GameScreen game;

	/**
	 * -1 means no tab is open and the header is shown; otherwise it holds one of the tab constants
	 * 0..4, which update and paint both switch on.
	 */
	private int currentTab = -1;
	/**
	 * Depth inside the open tab; its values differ per tab. Attribute tab: 0 editing, 1 confirm
	 * dialog. Bag: 0 browsing, 1 option menu, 3 quick-slot choice. Skill: 0 tree, 1 option menu.
	 * System: 0 option list, 1 the chosen page.
	 */
	private int subMode = 0;
	private int cursor = 0;

	private Image bgImage = null;
	private Image panelImage = null;
	/**
	 * Index of the first bag item shown in the 5-wide grid. The scroll code only ever sets it to
	 * multiples of 5.
	 */
	private int scrollTop = 0;

	private Animation titleAnim = null;
	/**
	 * Action index played from titleAnim in the header: 6 and 5 are set on entry and when idle, 7
	 * starts closing, and 0..4 follow hoverTab. animFrame counts paint ticks, and the frame drawn
	 * is animFrame / 3.
	 */
	int transitionState = 0;
	int animFrame = 0;
	/**
	 * Top-left corner of the centred panel image. Every tab's drawing is offset from it.
	 */
	int panelX = 0;
	int panelY = 0;

	private Image engFont = null;
	private Image stateFont = null;
	private Image numFont = null;
	private Image tabIconSelected = null;
	private Image tabIcon = null;
	private Image mainImage = null;
	/**
	 * Bag category 0..4, passed to filterByType to build itemList.
	 */
	private int tabIndex = 0;
	/**
	 * Items of the current bag category. It is rebuilt after every action that can change the
	 * inventory.
	 */
	private Vector itemList = null;
	/**
	 * Index 0..5 into player.equipped. It is drawn as 2 columns by 3 rows, so index = row * 2 +
	 * col.
	 */
	private int slotCursor = 0;
	/**
	 * Absolute index into itemList, not relative to scrollTop.
	 */
	private int listCursor = 0;
	private int focusArea = 0; // 0=tab, 1=equip slots, 2=item list
	private Item selectedItem = null;
	/**
	 * Labels of the open option menu. runOption and runSkillOption dispatch on the label string
	 * itself, so a label and its comparison must stay identical.
	 */
	private String[] menuOptions = null;

	private Image skillPointImage = null;
	/**
	 * targetPos is the skill tree position that moveTowards actually moves and that drawSkill
	 * receives; currentPos is the point it eases toward. The starting (100,100), or (250,250)
	 * after leaving the skill tab, makes the tree slide in on entry.
	 */
	private int[] targetPos = new int[] { 100, 100 };
	private int[] currentPos = new int[2];
	/**
	 * True while the skill tree slides in after enterSkill; drawSkillTab clears it once targetPos
	 * reaches the viewport centre.
	 */
	public boolean moving = false;
	private ActorState selectedSkill = null;
	/**
	 * Candidate skill found by navigation. selectSkill commits it to selectedSkill and cursor.
	 */
	private ActorState pendingSkill = null;
	/**
	 * Shared: the highlighted row of the skill option menu, the first visible row of the task
	 * list, and the chosen option in the system tab.
	 */
	private int optionCursor = 0;
	private String[] descLines = null;
	/**
	 * Pixel offset of the skill description scroll. drawSkillTab raises it by one each frame.
	 */
	private int textScroll = 0;

	private Image taskFont = null;
	/**
	 * Number of task rows that fit in the 76 px list box, and the height of each.
	 */
	private int rowCount = 0;
	private int rowHeight = 0;
	private boolean headerFocus = true; // true = current task row, false = task list

	private Image optionMenuImage = null;
	private Image optionIconImage = null;
	private Image optionSetImage = null;

	/**
	 * The five tab constants are used as case labels in update and paint, and they match the order
	 * of tabNames.
	 */
	private final int bagTab = 1;
	private final int attrTab = 0;
	private final int skillTab = 2;
	private final int taskTab = 3;
	private final int systemTab = 4;
	private int hoverTab = 0;
	int unusedIndex = 0;
	/**
	 * Shared text rows: task names in the task tab, save slot labels or wrapped help text in the
	 * system tab.
	 */
	private String[] helpLines = null;
	/**
	 * Task ids in the same order as helpLines while the task tab is open.
	 */
	private int[] taskIds = null;
	private String[] tabNames = { "\u5c5e\u6027", "\u80cc\u5305", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf" };
	/**
	 * Working copies of the music switch and volume. The music player only receives them when the
	 * music page is confirmed.
	 */
	private boolean musicOn = false;
	private int volume = 0;
	/**
	 * Set while the skill option menu lists shortcut keys rather than skill actions.
	 */
	boolean assigningShortcut = false;

	public PlayerMenu(GameScreen game) {
		this.game = game;
	}

	public void onEnter() {
		// Each call reloads the background and panel, restarts the opening action 6 from the
		// header, and copies the live music settings into the editable fields.
		bgImage = ImageUtil.loadImage(bgImage, "/ui/bg.png");
		panelImage = ImageUtil.loadImage(panelImage, "/ui/bigUI.png");
		titleAnim = new Animation("/ui/menuPackage.ani");
		currentTab = -1;
		transitionState = 6;
		// Centres the panel; for example, a 240 px screen and a 176 px panel give panelX = 32.
		panelX = (GameScreen.canvas.screenWidth - panelImage.getWidth()) / 2;
		panelY = (GameScreen.canvas.screenHeight - panelImage.getHeight()) / 2;
		optionCursor = 0;
		cursor = 0;
		hoverTab = 0;
		subMode = 0;
		musicOn = GameScreen.musicEnabled;
		volume = MusicPlayer.volume;
	}

	/**
	 * Loads the images of the attribute tab.
	 */
	public void enterAttr() {
		// Loads the letter, stat label and digit strips that drawAttrTab slices into frames;
		// subMode 0 starts in editing rather than the dialog.
		engFont = ImageUtil.loadImage(engFont, "/ui/eng.png");
		stateFont = ImageUtil.loadImage(stateFont, "/ui/statefont.png");
		numFont = ImageUtil.loadImage(numFont, "/ui/num.png");
		subMode = 0;
	}

	/**
	 * Releases the images of the attribute tab.
	 */
	public void exitAttr() {
		engFont = null;
		stateFont = null;
		numFont = null;
	}

	/**
	 * Draws the attribute tab.
	 * @param g
	 */
	public void drawAttrTab(Graphics g) {
		// Draws nested filled rectangles for the portrait box, the level/HP/MP/experience box and
		// the two stat columns.
		g.setColor(0);
		g.fillRect(panelX + 34, panelY + 36, 120, 68);
		g.fillRect(panelX + 34, panelY + 106, 120, 82);
		g.setColor(16114369);
		g.fillRect(panelX + 36, panelY + 38, 38, 64);
		g.setColor(13746341);
		g.fillRect(panelX + 38, panelY + 40, 34, 60);
		g.setColor(6574663);
		g.fillRect(panelX + 74, panelY + 38, 78, 64);
		g.fillRect(panelX + 36, panelY + 108, 116, 78);
		g.setColor(4799539);
		g.fillRect(panelX + 76, panelY + 40, 74, 60);
		g.fillRect(panelX + 38, panelY + 110, 54, 74);
		g.fillRect(panelX + 94, panelY + 110, 56, 74);

		// player portrait
		Animation sp = game.spriteLoader.getSprite(game.player.type, game.player.spriteKind);
		Animation.drawFrame(sp, g, panelX + 55, panelY + 91, 1, 0, false);

		// Four label frames, 0..3, sit 15 px apart beside the level, HP/MP and experience values
		// drawn below at y 43, 58, 73 and 88.
		for (int i = 0; i < 4; i++) {
			ImageUtil.drawFrame(g, engFont, panelX + 77, panelY + 45 + 15
					* i, 15, 6, i);
		}
		// Ten stat cells in 2 columns of 5; cell index i * 5 + j, so i = 1, j = 2 is stat 7 drawn
		// 57 px to the right. Only cells 0..3 show a pending bonus, matching the four rows the
		// cursor cycles through.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 5; j++) {
				ImageUtil.drawFrame(g, stateFont, panelX + 41 + i * 57,
						panelY + 112 + 15 * j, 21, 10, i * 5 + j);
				if (i * 5 + j < 4) {
					game.player
							.drawBonus(g, numFont, i * 5 + j, panelX + 31
									+ i * 57, panelY + 112 + 15 * j);
				}
				game.player.drawStat(g, numFont, i * 5 + j, panelX + 69
						+ i * 57, panelY + 112 + 15 * j, 1);
			}
		}
		ImageUtil.drawText(g, numFont, panelX + 94, panelY + 43,
				game.player.playerLevel + "", 1, false);
		ImageUtil.drawText(g, numFont, panelX + 94, panelY + 58,
				game.player.hp + "" + "/" + game.player.maxHp, 1,
				false);
		ImageUtil.drawText(g, numFont, panelX + 94, panelY + 73,
				game.player.mp + "" + "/" + game.player.maxMp, 1,
				false);
		ImageUtil.drawText(g, numFont, panelX + 94, panelY + 88,
				game.player.experience + "" + "/" + game.player.nextLevelExp, 1,
				false);
		// The finger marks row cursor and shifts 0, 1, 2 px as frameCounter / 3 % 3 cycles, a full
		// cycle every 9 frames.
		if (subMode == 0) {
			// arrow beside the attribute being changed
			g.drawImage(GameScreen.fingerImage, panelX + 83 + GameScreen.frameCounter / 3 % 3,
					panelY + 110 + 15 * cursor, 0);
		} else if (subMode == 1) {
			// Confirm dialog for the pending attribute points; the returned position places the
			// finger on the highlighted choice.
			int[] pos = ImageUtil.drawChoiceDialog(game, "\u662f\u5426\u786e\u5b9a\u5c5e\u6027\u5206\u914d\uff1f", g,
					cursor);
			g.drawImage(GameScreen.fingerImage, pos[0], pos[1] - 5, 0);
		}
	}

	/**
	 * Key handling of the attribute tab.
	 */
	public void handleAttrKeys() {
		// pressedFlags is matched as an exact value, so only one flag at a time triggers a case;
		// each case groups the flags that share an action.
		switch (GameCanvas.pressedFlags) {
		case 1:
		case 512:
			// In the dialog only choices 0 and 1 exist, so this flag pair and the next one just
			// toggle between them; in editing the cursor wraps over rows 0..3.
			if (subMode == 1 && cursor == 0) {
				cursor = 1;
				break;
			}
			cursor--;
			if (cursor < 0) {
				cursor = 3;
			}
			break;
		case 2:
		case 32768:
			if (subMode == 1 && cursor == 1) {
				cursor = 0;
				break;
			}
			cursor++;
			if (cursor > 3) {
				cursor = 0;
			}
			break;
		// In editing, flags 4/2048 and 8/8192 take one point from or give one point to the
		// attribute on row cursor through changeStat.
		case 4:
		case 2048:
			if (subMode == 1 && cursor == 0) {
				cursor = 1;
				break;
			}
			if (subMode == 0) {
				game.player.changeStat(cursor, -1);
			}
			break;
		case 8:
		case 8192:
			if (subMode == 1 && cursor == 1) {
				cursor = 0;
				break;
			}
			if (subMode == 0) {
				game.player.changeStat(cursor, 1);
			}
			break;
		// In the dialog, choice 1 commits the points through beginTurn and choice 0 rolls them
		// back; both return to editing first. If bonuses are still pending after that, or when
		// confirm is pressed while editing, the dialog opens again with cursor 0.
		case 16:
		case 32:
		case 4096:
			if (subMode == 1) {
				if (cursor == 1) {
					game.player.beginTurn();
				} else {
					game.player.rollbackBonuses();
				}
				subMode = 0;
			}
			if (game.player.hasBonus()) {
				subMode++;
				cursor = 0;
			}
			break;
		// Backing out while points are pending opens the dialog instead of leaving, so the player
		// must commit or roll back before the header returns. In the dialog, back only resets the
		// choice.
		case 64:
			if (subMode == 0) {
				if (game.player.hasBonus()) {
					subMode++;
				} else {
					exitAttr();
					currentTab = -1;
				}
			}
			cursor = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the images of the bag tab.
	 */
	public void enterBag() {
		// Starts on category 0 at the top of the list with focus on the category row. slotCursor
		// and listCursor are not reset here; exitBag resets them.
		stateFont = ImageUtil.loadImage(stateFont, "/ui/statefont.png");
		numFont = ImageUtil.loadImage(numFont, "/ui/num.png");
		tabIconSelected = ImageUtil.loadImage(tabIconSelected,
				"/ui/package_op2.png");
		tabIcon = ImageUtil.loadImage(tabIcon, "/ui/package_op.png");
		mainImage = ImageUtil.loadImage(mainImage, "/ui/main.png");
		tabIndex = 0;
		scrollTop = 0;
		subMode = 0;
		focusArea = 0;
		itemList = game.player.filterByType(tabIndex);
	}

	/**
	 * Releases the images of the bag tab.
	 */
	public void exitBag() {
		stateFont = null;
		numFont = null;
		tabIconSelected = null;
		tabIcon = null;
		mainImage = null;
		selectedItem = null;
		focusArea = 0;
		slotCursor = 0;
		listCursor = 0;
	}

	/**
	 * Draws the bag tab.
	 * @param g
	 */
	public void drawBagTab(Graphics g) {
		g.setColor(0);
		g.fillRect(panelX + 34, panelY + 36, 120, 68);
		g.fillRect(panelX + 34, panelY + 120, 120, 68);
		g.setColor(6574663);
		g.fillRect(panelX + 36, panelY + 38, 116, 64);
		g.fillRect(panelX + 36, panelY + 122, 116, 64);
		g.setColor(4799539);
		g.fillRect(panelX + 38, panelY + 40, 112, 61);
		g.fillRect(panelX + 38, panelY + 123, 112, 61);
		g.drawImage(mainImage, panelX + 53, panelY + 42, 0);

		// stats and the change the selected item would bring
		ActorData ag = null;
		ActorData agg = null;
		// Stat differences are shown only while a list item in category 0 or 2 is focused;
		// selectedItem has been set by the end of handleBagKeys.
		if (focusArea == 2 && (tabIndex == 0 || tabIndex == 2)) {
			ag = ItemData.getItemSpecOf(selectedItem);
			if (game.player.equipped[selectedItem.type >= 5 ? 5
					: selectedItem.type] != null) {
				agg = ItemData
						.getItemSpecOf(game.player.equipped[selectedItem.type >= 5 ? 5
								: selectedItem.type]);
			}
		}
		// Draws stats 5..8 with their current values, then, if an item is hovered, the change
		// equipping it would make.
		for (int i = 0; i < 4; i++) {
			ImageUtil.drawFrame(g, stateFont, panelX + 104, panelY + 43
					+ 15 * i, 21, 10, 5 + i);
			game.player.drawStat(g, numFont, 5 + i, panelX + 130, panelY
					+ 45 + 15 * i, 1);
			if (ag != null) {
				int attr = 0;
				// For specs with element 6 the stats come from a fresh instance carrying the stack
				// quantity, because getItemStats works on an item; other specs read magic[2..5]
				// directly.
				if (ag.element == 6) {
					Item item = ItemData.newInstanceOf(ag);
					item.quantity = selectedItem.quantity;
					int[] maa = ItemData.getItemStats(item);
					attr = maa[2 + i];
				} else {
					attr = ag.magic[2 + i];
				}
				if (agg != null) {
					if (agg.element == 6) {
						Item item = ItemData.newInstanceOf(agg);
						item.quantity = game.player.equipped[5].quantity;
						int[] maa = ItemData.getItemStats(item);
						attr -= maa[2 + i];
					} else {
						attr -= agg.magic[2 + i];
					}
				}
				// Only a nonzero difference is drawn; for example, hovered 12 against equipped 8
				// draws "+4", and 5 against 9 draws "-4".
				if (attr > 0) {
					ImageUtil.drawText(g, numFont, panelX + 153, panelY
							+ 45 + 15 * i, "+" + attr, 1, false);
				} else if (attr < 0) {
					ImageUtil.drawText(g, numFont, panelX + 153, panelY
							+ 45 + 15 * i, attr + "", 1, false);
				}
			}
		}

		// six equipment slots
		int fx = 0;
		int fy = 0;
		g.setColor(0);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 2; col++) {
				g.fillRect(panelX + 38 + 42 * col, panelY + 39 + row * 21, 20,
						20);
				if (game.player.equipped[row * 2 + col] != null) {
					ItemData.drawItem(game.player.equipped[row * 2 + col], g,
							panelX + 40 + 42 * col, panelY + 41 + row * 21,
							true);
				}
				if (focusArea == 1 && row * 2 + col == slotCursor) {
					fx = 37 + 42 * col;
					fy = 38 + row * 21;
				}
			}
		}

		// item grid, 3 rows of 5
		int lastRow = itemList.size();
		g.setColor(0);
		// Cell (row, col) shows item row * 5 + col + scrollTop; with scrollTop 5, row 1 col 2
		// shows item 12.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 5; col++) {
				g.fillRect(panelX + 38 + 21 * col, panelY + 123 + row * 21, 20,
						20);
				if (row * 5 + col + scrollTop < lastRow) {
					ItemData.drawItem((Item) itemList.elementAt(row * 5 + col
							+ scrollTop), g, panelX + 40 + col * 21, panelY
							+ 125 + 21 * row, true);
				}
				if (focusArea == 2 && row * 5 + col + scrollTop == listCursor) {
					fx = 37 + 21 * col;
					fy = 122 + row * 21;
				}
			}
		}
		// selection frame
		if (focusArea > 0) {
			g.setColor(11992832);
			g.drawRect(panelX + fx, panelY + fy, 22, 22);
			g.drawRect(panelX + fx + 1, panelY + fy + 1, 20, 20);
		}

		// category tabs
		for (int i = 0; i < 5; i++) {
			if (i == tabIndex && focusArea == 0) {
				ImageUtil.drawFrame(g, tabIconSelected,
						panelX + 22 + 20 * i, panelY + 98, 28, 28, i);
			} else {
				ImageUtil.drawFrame(g, tabIcon, panelX + 30 + 20 * i,
						panelY + 105, 13, 13, i);
			}
		}
		// Scrollbar step: v = 53 / (rows + 1) with rows = size / 5, and the knob sits v px per
		// scrolled row. For example, 23 items give v = 53 / 5 = 10, and scrollTop 10 puts the knob
		// 20 px down.
		int v=53/(itemList.size()/5+1);
		int yPos=v* (scrollTop/5);
		g.setColor(0, 0, 0);
		g.fillRect(panelX+144,panelY+124+yPos, 7, 7);// list scroll bar
		g.fillRect(panelX+146,panelY+126, 3, 56);
		g.setColor(16747265);
		g.fillRect(panelX+146,panelY+126+yPos, 3, 3);

		// item option menu
		if (subMode == 1 || subMode == 3) {
			int w = game.charWidth * 4 + 10;
			int h = menuOptions.length * (game.lineHeight + 4) + 6;
			ImageUtil.drawPanel(g, panelX + fx + 10, panelY + fy + 10, w, h,
					true, 3);
			g.setColor(0);
			for (int i = 0; i < menuOptions.length; i++) {
				g.drawString(menuOptions[i], panelX + fx + 15, panelY + fy + 15
						+ i * (game.lineHeight + 4), 0);
				if (i == cursor) {
					g.drawImage(GameScreen.fingerImage, panelX + fx + w + GameScreen.frameCounter
							/ 3 % 3, panelY + fy + 15 + i
							* (game.lineHeight + 4), 0);
				}
			}
		}
	}

	/**
	 * Key handling of the bag tab.
	 */
	public void handleBagKeys() {
		// Same exact-flag matching as the attribute tab. Focus moves between the category row (0),
		// the equipment slots (1) and the item grid (2).
		switch (GameCanvas.pressedFlags) {
		case 1:
		case 512:
			// From the category row this flag pair enters the slots. In the slots it moves up a
			// row, 2 indices. In the grid it moves up 5 indices; moving above the first row
			// returns focus to the category row. When the cursor rises above the visible window,
			// scrollTop snaps to its row start, so 12 with scrollTop 10 becomes 7 with scrollTop
			// 5.
			if (subMode == 0) {
				if (focusArea == 0) {
					focusArea = 1;
				} else if (focusArea == 1) {
					slotCursor -= 2;
					if (slotCursor < 0) {
						slotCursor = 0;
					}
				} else if (focusArea == 2) {
					listCursor -= 5;
					if (listCursor < 0) {
						listCursor = 0;
						focusArea = 0;
					}
					if (listCursor - scrollTop < 0) {
						scrollTop = (listCursor / 5) * 5;
					}
				}
			} else if (subMode == 1 || subMode == 3) {
				cursor--;
				if (cursor < 0) {
					cursor = menuOptions.length - 1;
				}
			}
			break;
		case 2:
		case 32768:
			if (subMode == 0) {
				// The grid can only take focus when the category has items.
				if (focusArea == 0 && itemList.size() != 0) {
					focusArea = 2;
				} else if (focusArea == 1) {
					// Moving down past the last slot row clamps to slot 5 and hands focus back to
					// the category row.
					slotCursor += 2;
					if (slotCursor > 5) {
						slotCursor = 5;
						focusArea = 0;
					}
				} else if (focusArea == 2) {
					// Moving down clamps to the last item. When the cursor passes the 15 visible
					// cells, scrollTop becomes ((listCursor - 14) / 5 + 1) * 5; for example,
					// cursor 15 with scrollTop 0 gives 5, so items 5..19 show.
					listCursor += 5;
					if (listCursor >= itemList.size()) {
						listCursor = itemList.size() - 1;
					}
					if (listCursor - scrollTop > 14) {
						scrollTop = ((listCursor - 14) / 5 + 1) * 5;
					}
				}
			} else if (subMode == 1 || subMode == 3) {
				cursor++;
				if (cursor >= menuOptions.length) {
					cursor = 0;
				}
			}
			break;
		case 4:
		case 2048:
			if (subMode == 0) {
				// On the category row, flags 4/2048 and 8/8192 cycle the categories 0..4 with wrap
				// and rebuild itemList.
				if (focusArea == 0) {
					tabIndex--;
					if (tabIndex < 0) {
						tabIndex = 4;
					}
					itemList = game.player.filterByType(tabIndex);
				} else if (focusArea == 1) {
					slotCursor--;
					if (slotCursor < 0) {
						slotCursor = 0;
					}
				} else if (focusArea == 2) {
					listCursor--;
					if (listCursor < 0) {
						listCursor = 0;
						focusArea = 0;
					}
					if (listCursor - scrollTop < 0) {
						scrollTop = (listCursor / 5) * 5;
					}
				}
			}
			break;
		case 8:
		case 8192:
			if (subMode == 0) {
				if (focusArea == 0) {
					tabIndex++;
					if (tabIndex > 4) {
						tabIndex = 0;
					}
					itemList = game.player.filterByType(tabIndex);
				} else if (focusArea == 1) {
					slotCursor++;
					if (slotCursor > 5) {
						slotCursor = 5;
						focusArea = 0;
					}
				} else if (focusArea == 2) {
					listCursor++;
					if (listCursor >= itemList.size()) {
						listCursor = itemList.size() - 1;
					}
					if (listCursor - scrollTop > 14) {
						scrollTop = ((listCursor - 14) / 5 + 1) * 5;
					}
				}
			}
			break;
		case 16:
		case 32:
		case 4096:
			// On the category row confirm only clears input and returns early, skipping the ticker
			// refresh at the end.
			if (subMode == 0) {
				game.tickerLines = null;
				if (focusArea == 0) {
					GameScreen.canvas.clearInput();
					return;
				} else if (focusArea == 1) {
					selectedItem = null;
					// An empty slot takes subMode down here, and the shared increment below brings
					// it back to 0, so no menu opens.
					selectedItem = game.player.equipped[slotCursor];
					if (selectedItem != null) {
						menuOptions = new String[1];
						menuOptions[0] = "\u5378\u4e0b";
					} else {
						subMode--;
					}
				} else if (focusArea == 2) {
					// The option set depends on the column of the item type: columns 0 and 2 get
					// equip, 1 gets use and quick key, and all of them get sort and details.
					if (ItemData.itemTypes[selectedItem.type].column == 0
							|| ItemData.itemTypes[selectedItem.type].column == 2) {
						menuOptions = new String[3];
						menuOptions[0] = "\u88c5\u5907";
						menuOptions[1] = "\u7269\u54c1\u6574\u7406";
						menuOptions[2] = "\u7269\u54c1\u8be6\u60c5";
					} else if (ItemData.itemTypes[selectedItem.type].column == 1) {
						menuOptions = new String[4];
						menuOptions[0] = "\u4f7f\u7528";
						menuOptions[1] = "\u5feb\u6377\u952e";
						menuOptions[2] = "\u7269\u54c1\u6574\u7406";
						menuOptions[3] = "\u7269\u54c1\u8be6\u60c5";
					} else {
						menuOptions = new String[2];
						menuOptions[0] = "\u7269\u54c1\u6574\u7406";
						menuOptions[1] = "\u7269\u54c1\u8be6\u60c5";
					}
				}
				subMode++;
				cursor = 0;
			} else if (subMode == 1) {
				game.tickerLines = null;
				runOption(menuOptions[cursor]);
			} else if (subMode == 3) { // assign the item to a quick slot
				game.player.autoSlots[cursor][0] = selectedItem.type;
				game.player.autoSlots[cursor][1] = selectedItem.variant;
				subMode = 0;
			}
			break;
		case 64:
			// In browsing, back leaves the tab; inside a menu it returns to browsing.
			if (subMode == 0) {
				selectedItem = null;
				exitBag();
				currentTab = -1;
				game.tickerLines = null;
			} else {
				subMode = 0;
			}
			cursor = 0;
			break;
		default:
			break;
		}
		// After every key, selectedItem is re-read from the focused grid and its description goes
		// to the ticker. An empty list pushes focus back to the category row, and with no item the
		// ticker text is cleared.
		if (focusArea == 2) {
			if (itemList.size() == 0) {
				listCursor = 0;
				focusArea = 0;
			} else {
				selectedItem = (Item) itemList.elementAt(listCursor);
				game.showTicker(ItemData.describeItem(selectedItem), true);
			}
		} else if (focusArea == 1) {
			selectedItem = game.player.equipped[slotCursor];
			if (selectedItem != null) {
				game.showTicker(ItemData.describeItem(selectedItem), true);
			}
		} else {
			game.tickerText = null;
		}
		if (selectedItem == null) {
			game.tickerText = null;
		}
	}

	/**
	 * Loads the images of the skill tab.
	 */
	public void enterSkill() {
		// Sets moving so the tree slides in from its last targetPos, selects skill 0 at cursor 0,
		// and wraps its description to 108 px.
		numFont = ImageUtil.loadImage(numFont, "/ui/num.png");
		skillPointImage = ImageUtil.loadImage(skillPointImage,
				"/ui/skillpoint.png");
		moving = true;
		cursor = 0;
		subMode = 0;
		selectedSkill = SkillTable.getSkill(cursor);
		descLines = ImageUtil.wrapText(SkillTable.describeSkill(game.player,
				selectedSkill), 108, GameScreen.canvas);
	}

	/**
	 * Releases the images of the skill tab.
	 */
	public void exitSkill() {
		numFont = null;
		skillPointImage = null;
		selectedSkill = null;
		pendingSkill = null;
		descLines = null;
	}

	/**
	 * Draws the skill tab.
	 * @param g
	 */
	public void drawSkillTab(Graphics g) {
		g.setColor(0);
		g.fillRect(panelX + 34, panelY + 36, 120, 101);
		g.fillRect(panelX + 34, panelY + 139, 120, 49);
		g.setColor(13746341);
		g.fillRect(panelX + 36, panelY + 141, 116, 45);
		g.setColor(16114369);
		g.fillRect(panelX + 38, panelY + 143, 112, 41);
		g.setColor(6574663);
		g.fillRect(panelX + 36, panelY + 38, 116, 97);
		g.setColor(4799539);
		g.fillRect(panelX + 38, panelY + 40, 112, 93);

		// remaining skill points
		g.drawImage(skillPointImage, panelX + 83, panelY + 36, 0);
		ImageUtil.drawText(g, numFont, panelX + 132, panelY + 41,
				game.player.skillPoints + "", 0, false);

		// skill tree
		int w = 112;
		int h = 79;
		int fx = panelX + 38;
		int fy = panelY + 54;
		// During the slide-in, the destination is the viewport centre less 8 px for a 16 px icon.
		// targetPos halves its distance each frame until it arrives and moving clears. Afterwards
		// it keeps easing toward currentPos, which selectSkill sets.
		if (moving) {
			currentPos[0] = fx + (w - 16) / 2;
			currentPos[1] = fy + (h - 16) / 2;
			moveTowards(targetPos, currentPos);
			if (targetPos[0] == currentPos[0]
					&& targetPos[1] == currentPos[1]) {
				moving = false;
			}
		} else {
			moveTowards(targetPos, currentPos);
		}
		SkillTable.drawSkill(game.player, cursor, g, fx, fy, w, h,
				targetPos);

		// scrolling description
		g.setClip(panelX + 38, panelY + 143, 112, 41);
		g.setColor(0);
		for (int i = 0; i < descLines.length; i++) {
			ImageUtil.drawText(GameScreen.canvas, g, descLines[i], panelX + 38, panelY
					+ 143 + i * (game.lineHeight + 2) - textScroll + 41, 0);
		}
		textScroll++;
		if (textScroll > (game.lineHeight + 2) * descLines.length + 41) {
			textScroll = 0;
		}

		// reset the clip
		g.setClip(0, 0, GameScreen.canvas.screenWidth, GameScreen.canvas.screenHeight);

		// skill option menu
		int cx = 0;
		int cy = 0;
		if (subMode == 0) {
			cx = fx + (w + 42) / 2;
			cy = fy + h / 2;
		} else if (subMode == 1) {
			int pw = game.charWidth * 4 + 10;
			int ph = menuOptions.length * (game.lineHeight + 4) + 6;
			int fx2 = fx + (w - pw) / 2;
			int fy2 = fy + (h - ph) / 2;
			ImageUtil.drawPanel(g, fx2, fy2, pw, ph, true, 3);
			g.setColor(0x4e8fd4);
			for (int i = 0; i < menuOptions.length; i++) {
				g.drawString(menuOptions[i], fx2 + 5, fy2 + 5 + i
						* (game.lineHeight + 4), 0);
			}
			cx = fx2 + pw / 3 * 2;
			cy = fy2 + 10 + optionCursor * (game.lineHeight + 4);
		}
		g.drawImage(GameScreen.fingerImage, cx + GameScreen.frameCounter / 3 % 3, cy, 0);
	}

	/**
	 * Key handling of the skill tab.
	 */
	public void handleSkillKeys() {
		// Tree navigation only acts once the easing has settled (currentPos equals targetPos), so
		// a new move cannot start mid-slide. Flags 1/512 and 2/32768 use prevSkill and nextSkill;
		// the other pair steps index by one within the category.
		switch (GameCanvas.pressedFlags) {
		case 1:
		case 512:
			if (subMode == 0) {
				if (currentPos[0] == targetPos[0]
						&& currentPos[1] == targetPos[1]) {
					pendingSkill = SkillTable.prevSkill(selectedSkill);
					if (pendingSkill != null) {
						selectSkill();
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				optionCursor--;
				if (optionCursor < 0) {
					optionCursor = menuOptions.length - 1;
				}
			}
			break;
		case 2:
		case 32768:
			if (subMode == 0) {
				if (currentPos[0] == targetPos[0]
						&& currentPos[1] == targetPos[1]) {
					pendingSkill = SkillTable.nextSkill(selectedSkill);
					if (pendingSkill != null) {
						selectSkill();
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				optionCursor++;
				if (optionCursor >= menuOptions.length) {
					optionCursor = 0;
				}
			}
			break;
		case 4:
		case 2048:
			if (subMode == 0) {
				if (currentPos[0] == targetPos[0]
						&& currentPos[1] == targetPos[1]) {
					pendingSkill = SkillTable.findSkill(selectedSkill.category,
							selectedSkill.index - 1);
					if (pendingSkill != null) {
						SkillTable.skillOffset(cursor, pendingSkill.skillPos);
						selectSkill();
					}
				}
			}
			break;
		case 8:
		case 8192:
			if (subMode == 0) {
				if (currentPos[0] == targetPos[0]
						&& currentPos[1] == targetPos[1]) {
					pendingSkill = SkillTable.findSkill(selectedSkill.category,
							selectedSkill.index + 1);
					if (pendingSkill != null) {
						selectSkill();
					}
				}
			}
			break;
		case 16:
		case 32:
		case 4096:
			// The menu ends with the point-purchase label in every case. If the skill cannot be
			// learned, that label is all; if it is unlearned, a learn label comes first; if it is
			// learned, an upgrade label comes first, plus a shortcut label unless the SkillTable
			// entry at the learned record's level has effectType -1.
			if (subMode == 0) {
				menuOptions = null;
				optionCursor = 0;
				if (!SkillTable.canLearnSkill(game.player, cursor)) {
					menuOptions = new String[1];
					menuOptions[0] = "\u8d2d\u4e70\u70b9\u6570";
				} else {
					if (game.player.skills[cursor] == null) {
						menuOptions = new String[2];
						menuOptions[0] = "\u4fee\u70bc";
					} else {
						int skillId = game.player.skills[cursor].level;
						if (SkillTable.getSkill(skillId).effectType == -1) {
							menuOptions = new String[2];
							menuOptions[0] = "\u5347\u7ea7";
						} else {
							menuOptions = new String[3];
							menuOptions[0] = "\u5347\u7ea7";
							menuOptions[1] = "\u5feb\u6377\u952e";
						}
					}
					menuOptions[menuOptions.length - 1] = "\u8d2d\u4e70\u70b9\u6570";
				}
				if (menuOptions == null) {
					subMode--;
				}
			}
			// subMode bookkeeping with the shared increment below: runSkillOption subtracts 2, so
			// a normal option ends at 0 and closes the menu. The shortcut option adds 1 first, so
			// the menu stays at 1 with the key labels. Picking a key writes skillSlots and also
			// ends at 0.
			if (subMode == 1) {
				if (!assigningShortcut) {
					runSkillOption(menuOptions[optionCursor]);
				} else { // assign the skill to a shortcut key
					game.player.skillSlots[optionCursor] = cursor;
					subMode -= 2;
					assigningShortcut = false;
				}
			}
			subMode++;
			break;
		case 64:
			if (subMode == 0) {
				// Parking targetPos at (250,250) makes the next enterSkill slide the tree in from
				// there.
				targetPos[0] = 250;
				targetPos[1] = 250;
				currentTab = -1;
				cursor = 0;
				game.tickerLines = null;
			} else {
				subMode = 0;
				assigningShortcut = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the images of the task tab.
	 */
	public void enterTask() {
		taskFont = ImageUtil.loadImage(taskFont, "/ui/taskFont.png");
		// Rows fit the 76 px box: fontHeight 12 gives 76 / 20 = 3 rows of 76 / 3 = 25 px.
		rowCount = 76 / (GameCanvas.fontHeight + 8);
		rowHeight = 76 / rowCount;
		optionCursor = 0;
		headerFocus = true;
		buildTaskList();
	}

	/**
	 * Releases the images of the task tab.
	 */
	public void exitTask() {
		taskFont = null;
		taskIds = null;
		helpLines = null;
	}

	/**
	 * Draws the task tab.
	 * @param g
	 */
	public void drawTaskTab(Graphics g) {
		g.setColor(0);
		g.fillRect(panelX + 34, panelY + 36, 120, 49);
		g.fillRect(panelX + 34, panelY + 87, 120, 101);
		g.setColor(13746341);
		g.fillRect(panelX + 36, panelY + 38, 116, 19);
		g.fillRect(panelX + 36, panelY + 89, 116, 19);
		g.setColor(16114369);
		g.fillRect(panelX + 38, panelY + 40, 112, 15);
		g.fillRect(panelX + 38, panelY + 91, 112, 15);
		g.setColor(6574663);
		g.fillRect(panelX + 36, panelY + 57, 116, 26);
		g.fillRect(panelX + 36, panelY + 108, 116, 78);
		g.setColor(4799539);
		g.fillRect(panelX + 38, panelY + 59, 112, 22);
		// one background row per visible task
		for (int i = 0; i < rowCount; i++) {
			g.fillRect(panelX + 38, panelY + 110 + i * rowHeight, 112,
					rowHeight - 2);
		}

		ImageUtil.drawFrame(g, taskFont, panelX + 69, panelY + 42, 47, 11, 0);
		ImageUtil.drawFrame(g, taskFont, panelX + 69, panelY + 93, 47, 11, 1);
		// current task
		String keeper = "\u65e0";
		g.setColor(0);
		if (game.player.selected != -1) {
			keeper = TaskConfig.tasks[game.player.selected].text;
		}
		g.drawString(keeper, panelX + 45, panelY + 59
				+ (22 - GameCanvas.fontHeight) / 2, 0);

		// task list
		if (helpLines != null) {
			int count = rowCount > helpLines.length ? helpLines.length
					: rowCount;
			for (int i = 0; i < count; i++) {
				if (!headerFocus && i + optionCursor == cursor) {
					g.setColor(11992832);
					g.drawRect(panelX + 38, panelY + 110 + i * rowHeight, 112,
							rowHeight - 2);
					g.drawRect(panelX + 37, panelY + 109 + i * rowHeight, 114,
							rowHeight);
					g.setColor(0);
				}
				g.drawString(helpLines[i + optionCursor], panelX + 45, panelY
						+ 110 + i * rowHeight
						+ (rowHeight - 2 - GameCanvas.fontHeight) / 2, 0);
			}
		}
		g.setColor(11992832);
		if (headerFocus) {
			g.drawRect(panelX + 37, panelY + 58, 114, 24);
			g.drawRect(panelX + 38, panelY + 59, 112, 22);
		}
	}

	/**
	 * Key handling of the task tab; up and down move through the tasks, confirm shows the task text.
	 */
	public void handleTaskKeys() {
		// Flags 1, 4 and 512 step up; from the first list row they move focus back to the
		// current-task header. If cursor rises above the first visible row, optionCursor follows
		// it.
		switch (GameCanvas.pressedFlags) {
		case 1:
		case 4:
		case 512:
			if (!headerFocus) {
				if (cursor == 0) {
					headerFocus = true;
				} else {
					cursor--;
				}
			}
			if (optionCursor >= cursor) {
				optionCursor = cursor;
			}
			break;
		case 2:
		case 8:
		case 32768:
			// Without listed tasks the down flags do nothing, so focus stays on the header.
			if (taskIds == null || taskIds.length <= 0) {
				return;
			}
			if (headerFocus) {
				headerFocus = false;
			} else {
				if (cursor < taskIds.length - 1) {
					cursor++;
				}
			}
			// Keeps the cursor on the last visible row: with rowCount 3 and cursor 4, optionCursor
			// becomes 2 and rows 2..4 show.
			if ((cursor - rowCount) >= 0) {
				optionCursor = cursor - rowCount + 1;
			}
			break;
		case 16:
		case 32:
		case 4096:
			// The header shows the current task and a list row shows its own id. The intro text is
			// read from "/option/taskintro/<id>.txt".
			int taskId = -1;
			if (headerFocus) {
				if (game.player.selected != -1) {
					taskId = game.player.selected;
				}
			} else {
				taskId = taskIds[cursor];
			}
			if (taskId != -1) {
				StringBuffer desc = new StringBuffer("/option/taskintro/");
				desc.append(taskId);
				desc.append(".txt");
				String content = GameScreen.canvas.loadTextResource(desc.toString());
				// For a kill task, the count is found by matching killTarget[0] against the first
				// column of killCounts and appending the second. If no row matches, no count is
				// appended.
				if (TaskConfig.tasks[taskId].killTarget != null) {
					content = content + "\u5df2\u6740\u6b7b#";
					for (int i = 0; i < game.killCounts.length; i++) {
						int mid = game.killCounts[i][0]; // monster id
						if (mid == TaskConfig.tasks[taskId].killTarget[0]) {
							content = content
									+ String
											.valueOf(game.killCounts[i][1]); // kills so far
							break;
						}
					}
					content = content + "/\u53ea";
				}
				game.showMessage(content);
			} else {
				game.showMessage("\u672a\u63a5\u5230\u4efb\u52a1");
			}
			break;
		case 64:
			currentTab = -1;
			exitTask();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the images of the system tab.
	 */
	public void enterSystem() {
		// Resets the option cursor and page; optionCursor is reused here as the chosen option.
		optionMenuImage = ImageUtil.loadImage(optionMenuImage,
				"/ui/option_memu.png");
		optionIconImage = ImageUtil.loadImage(optionIconImage, "/ui/op.png");
		optionSetImage = ImageUtil
				.loadImage(optionSetImage, "/ui/option_set.png");
		cursor = 0;
		optionCursor = 0;
		subMode = 0;
	}

	/**
	 * Releases the images of the system tab.
	 */
	public void exitSystem() {
		optionMenuImage = null;
		optionIconImage = null;
		optionSetImage = null;
	}

	/**
	 * Draws the system tab.
	 * @param g
	 */
	public void drawSystemTab(Graphics g) {
		// Five option buttons 24 px apart; the highlighted one gets an icon on each side, the
		// right one drawn through drawRegion.
		if (subMode == 0) {
			g.setColor(0);
			g.fillRect(panelX + 34, panelY + 36, 120, 152);
			g.setColor(6574919);
			g.fillRect(panelX + 36, panelY + 38, 116, 148);
			g.setColor(4799539);
			g.fillRect(panelX + 38, panelY + 40, 112, 144);
			g.drawImage(optionSetImage, panelX + 63, panelY + 40, 0);
			// option buttons
			for (int i = 0; i < 5; i++) {
				g.setColor(0);
				g.fillRect(panelX + 47, panelY + 63 + i * 24, 94, 20);
				if (i == cursor) {
					g.setColor(16770048);
					g.fillRect(panelX + 49, panelY + 65 + i * 24, 90, 16);
					g.setColor(16747008);
					g.fillRect(panelX + 51, panelY + 67 + i * 24, 86, 12);
					g.drawImage(optionIconImage, panelX + 26, panelY + 61 + i
							* 24, 0);
					ImageUtil.drawRegion(g, optionIconImage, 0, 0, 25, 24,
							2, panelX + 137, panelY + 61 + i * 24, 0);
				} else {
					g.setColor(16114369);
					g.fillRect(panelX + 49, panelY + 65 + i * 24, 90, 16);
					g.setColor(13746341);
					g.fillRect(panelX + 51, panelY + 67 + i * 24, 86, 12);
				}
				ImageUtil.drawFrame(g, optionMenuImage, panelX + 70,
						panelY + 67 + i * 24, 47, 11, i);
			}
		} else if (subMode == 1) {
			if (optionCursor == 2) { // help text
				g.setColor(0);
				g.fillRect(panelX + 34, panelY + 36, 120, 152);
				g.setColor(16114369);
				g.fillRect(panelX + 36, panelY + 38, 116, 148);
				g.setColor(13746341);
				g.fillRect(panelX + 38, panelY + 40, 112, 144);
				g.setColor(0);
				// drawScrollList returns the scroll position, which is written back into cursor,
				// so drawing the help page also updates its state.
				cursor = ImageUtil.drawScrollList(GameScreen.canvas, g, helpLines,
						cursor, panelX + 39, panelY + 42, 110, 140, false);
			} else if (optionCursor == 1) { // save slots
				// Three save slot buttons 45 px apart, each label centred in the 86 px inner bar.
				for (int i = 0; i < 3; i++) {
					g.setColor(0);
					g.fillRect(panelX + 47, panelY + 55 + i * 45, 94, 20);
					if (i == cursor) {
						g.setColor(16770048);
						g.fillRect(panelX + 49, panelY + 57 + i * 45, 90, 16);
						g.setColor(16747008);
						g.fillRect(panelX + 51, panelY + 59 + i * 45, 86, 12);
						g.drawImage(optionIconImage, panelX + 26, panelY + 53
								+ i * 45, 0);
						ImageUtil.drawRegion(g, optionIconImage, 0, 0,
								25, 24, 2, panelX + 137, panelY + 53 + i * 45,
								0);
					} else {
						g.setColor(16114369);
						g.fillRect(panelX + 49, panelY + 57 + i * 45, 90, 16);
						g.setColor(13746341);
						g.fillRect(panelX + 51, panelY + 59 + i * 45, 86, 12);
					}
					g.setColor(0);
					g.drawString(helpLines[i], panelX + 51
							+ (86 - GameCanvas.font.stringWidth(helpLines[i]))
							/ 2, panelY + 59 + i * 45
							+ (12 - game.lineHeight) / 2, 0);
				}
			} else if (optionCursor == 3) { // music switch and volume
				g.setColor(0);
				g.fillRect(panelX + 34, panelY + 36, 120, 152);
				g.setColor(6574919);
				g.fillRect(panelX + 36, panelY + 38, 116, 148);
				g.setColor(4799539);
				g.fillRect(panelX + 38, panelY + 40, 112, 144);
				g.setColor(0xffffff);
				// A label turns highlighted only when it matches the current switch state and row
				// 0 has the cursor.
				if (musicOn && cursor == 0) {
					g.setColor(0xff0000);
				}
				g.drawString("\u97f3\u4e50\u5f00", panelX + 42, panelY + 51, 0);
				g.setColor(0xffffff);
				if (!musicOn && cursor == 0) {
					g.setColor(0xff0000);
				}
				g.drawString("\u97f3\u4e50\u5173", panelX + 98, panelY + 51, 0);
				g.setColor(0xffffff);
				// volume / 10 bars are filled. For example, volume 70 fills bars 0..6, bar 7 is
				// filled highlighted when the cursor is on the volume row, and the rest are
				// outlined. Bar i is 1 + 8i px tall with its bottom fixed.
				int kp = volume / 10;
				int w = 5;
				int h = 8;
				for (int i = 0; i < 10; i++) { // ten rising volume bars
					if (i < kp) {
						g.fillRect(panelX + 45 + i * 10, panelY + 177 - i * h,
								w, 1 + i * h);
					} else if (i == kp && cursor == 1) {
						g.setColor(0xff0000);
						g.fillRect(panelX + 45 + i * 10, panelY + 177 - i * h,
								w, 1 + i * h);
						g.setColor(0xffffff);
					} else {
						g.drawRect(panelX + 45 + i * 10, panelY + 177 - i * h,
								w, 1 + i * h);
					}
				}
			}
		}
		if (subMode == 1 && optionCursor == 4) {
			int[] pos = ImageUtil.drawChoiceDialog(game, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", g,
					cursor);
			g.drawImage(GameScreen.fingerImage, pos[0] + GameScreen.frameCounter / 3 % 3,
					pos[1] - 6, 0);
		}
	}

	/**
	 * Key handling of the system tab.
	 */
	public void handleSystemKeys() {
		// On the music page, the first two flag pairs pick row 0 (switch) or 1 (volume), clamped
		// below. The other pair toggles the switch or steps volume by 10. Confirm pushes both to
		// the music player, playing the current track or track -1; back returns to the list
		// without pushing them.
		if (subMode == 1 && optionCursor == 3) { // music settings
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 512:
				cursor--;
				break;
			case 2:
			case 32768:
				cursor++;
				break;
			case 4:
			case 2048:
				if (cursor == 0) {
					if (musicOn) {
						musicOn = false;
					} else {
						musicOn = true;
					}
				} else {
					volume -= 10;
				}
				break;
			case 8:
			case 8192:
				if (cursor == 0) {
					if (musicOn) {
						musicOn = false;
					} else {
						musicOn = true;
					}
				} else {
					volume += 10;
				}
				break;
			case 16:
			case 32:
			case 4096:
				GameScreen.music.setVolume(volume);
				if (musicOn) {
					GameScreen.music.play(MusicPlayer.currentTrack, -1);
				} else {
					GameScreen.music.play((byte) -1, -1);
				}
				subMode--;
				cursor = 0;
				break;
			case 64:
				subMode--;
				cursor = 0;
				break;
			default:
				break;
			}
			// Clamps after the switch: cursor stays in 0..1 and volume in 0..100, so 100 + 10
			// stays 100.
			if (cursor < 0) {
				cursor = 0;
			} else if (cursor > 1) {
				cursor = 1;
			}
			if (volume < 0) {
				volume = 0;
			} else if (volume > 100) {
				volume = 100;
			}
		} else if (subMode == 1 && optionCursor == 4) {
			// Exit dialog: any direction toggles between the two choices; confirming choice 1 goes
			// to the main menu, and choice 0 returns to the option list.
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 4:
			case 512:
			case 2048:
				cursor--;
				if (cursor < 0) {
					cursor = 1;
				}
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				cursor++;
				if (cursor > 1) {
					cursor = 0;
				}
				break;
			case 16:
			case 32:
			case 4096:
				if (cursor == 1) {
					game.returnToMainMenu();
				} else {
					subMode = 0;
					optionCursor = 0;
					cursor = 0;
				}
				break;
			default:
				break;
			}
		} else {
			// option list
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 4:
			case 512:
				cursor--;
				break;
			case 2:
			case 8:
			case 32768:
				cursor++;
				break;
			case 16:
			case 32:
			case 4096:
				// Confirming on the list records the choice in optionCursor and prepares its page.
				// Option 0 closes the whole menu, 1 loads the three save labels, 2 wraps the help
				// text to 100 px, 4 opens the exit dialog, and 3 needs nothing before the
				// increment below moves to subMode 1.
				if (subMode == 0) {
					optionCursor = cursor;
					cursor = 0;
					helpLines = null;
					switch (optionCursor) {
					case 0:
						close();
						break;
					case 1:
						helpLines = new String[3];
						helpLines[0] = GameScreen.canvas.labels[0];
						helpLines[1] = GameScreen.canvas.labels[1];
						helpLines[2] = GameScreen.canvas.labels[2];
						break;
					case 2:
						helpLines = ImageUtil.wrapText(GameScreen.canvas
								.loadTextResource("/help"), 100, GameScreen.canvas);
						break;
					case 4:
						cursor = 0;
						break;
					default:
						break;
					}
				} else if (optionCursor == 1 && subMode == 1) {
					if (HardToDiePayment.claimOption(7)) {
						HardToDiePayment.spareValue = cursor;
						GameSaveManager saver = new GameSaveManager(game,
								GameScreen.canvas);
						saver.saveSlot(HardToDiePayment.spareValue);
						helpLines[HardToDiePayment.spareValue] = GameScreen.canvas.labels[HardToDiePayment.spareValue]; // refresh the slot title
						saver = null;
					}
					subMode--;
				}
				// At subMode 1 on other pages confirm does nothing, because this increment only
				// runs below 1.
				if (subMode != 1) {
					subMode++;
				}
				break;
			case 64:
				// Backing out of the list leaves the tab and leaves subMode at -1; enterSystem
				// resets it. Backing out of a page returns to the list.
				if (subMode == 0) {
					currentTab = -1;
					exitSystem();
				}
				subMode--;
				break;
			default:
				break;
			}
			// Wraps cursor over the three save slots on that page and over the five options on the
			// list.
			if (optionCursor == 1 && subMode == 1) {
				if (cursor < 0) {
					cursor = 2;
				} else if (cursor > 2) {
					cursor = 0;
				}
			}
			if (subMode == 0) {
				if (cursor < 0) {
					cursor = 4;
				} else if (cursor > 4) {
					cursor = 0;
				}
			}
		}
	}

	public void paint(Graphics g) {
		// The world and HUD are drawn first, and the menu covers them.
		game.drawWorld(g);
		game.drawHud(g);
		// Enough 32 px tiles to cover the screen including a partial edge tile; a 240 px width
		// gives 8 columns.
		int mx = GameScreen.canvas.screenWidth / 32 + 1;
		int my = GameScreen.canvas.screenHeight / 32 + 1;

		// tiled background
		for (int x = 0; x < mx; x++) {
			for (int y = 0; y < my; y++) {
				g.drawImage(bgImage, x * 32, y * 32, 0);
			}
		}
		// panel frame of an open tab
		if (currentTab != -1) {
			g.drawImage(panelImage, panelX, panelY, 0);
		}
		switch (currentTab) {
		case -1:
			// tab selection header
			int tw = 100 + GameCanvas.font.stringWidth("\u4e00\u4e8c");
			ImageUtil.drawPanel(g, (GameScreen.canvas.screenWidth - tw) / 2, 0, tw,
					GameCanvas.fontHeight + 10, true, 3);
			g.setColor(0x000000);
			g.drawString(tabNames[hoverTab], (GameScreen.canvas.screenWidth - tw) / 2 + 50, 5,
					0);
			// Each animation frame is held for 3 paint ticks. At the last frame action 6 moves to
			// 5, action 5 moves to the hovered tab's action, action 7 closes the menu, and a tab
			// action holds on its last frame.
			Animation.drawFrame(titleAnim, g, GameScreen.canvas.screenWidth / 2, GameScreen.canvas.screenHeight / 2,
					transitionState, animFrame / 3, false);
			if (animFrame / 3 < Animation.getFrameCount(titleAnim,
					transitionState) - 1) {
				animFrame++;
			} else {
				if (transitionState == 6) {
					transitionState = 5;
					animFrame = 0;
				} else if (transitionState == 7) {
					close();
					animFrame = 0;
				} else if (transitionState == 5) {
					transitionState = hoverTab;
					animFrame = 0;
				}
			}
			break;
		case attrTab:
			drawAttrTab(g);
			break;
		case bagTab:
			drawBagTab(g);
			break;
		case skillTab:
			drawSkillTab(g);
			break;
		case taskTab:
			drawTaskTab(g);
			break;
		case systemTab:
			drawSystemTab(g);
			break;
		default:
			break;
		}

		GameScreen.drawCornerIcons(g, 0);
	}

	/**
	 * Moves posi, and only posi, half the remaining gap toward pos on each axis; integer division
	 * truncates, and a gap of one is closed outright. From 100 toward 130 it takes 115, 122, 126,
	 * 128, 129, 130.
	 */
	public void moveTowards(int[] posi, int[] pos) {
		int dx = posi[0] - pos[0];
		int dy = posi[1] - pos[1];
		if (dx < 0) {
			posi[0] -= dx / 2;
			if (dx == -1) {
				posi[0]++;
			}
		} else if (dx > 0) {
			posi[0] -= dx / 2;
			if (dx == 1) {
				posi[0]--;
			}
		}
		if (dy < 0) {
			posi[1] -= dy / 2;
			if (dy == -1) {
				posi[1]++;
			}
		} else if (dy > 0) {
			posi[1] -= dy / 2;
			if (dy == 1) {
				posi[1]--;
			}
		}
	}

	public void onHide() {

	}

	/**
	 * Dispatches on the chosen label. Equip steps the cursor back one because the item leaves the
	 * list. Use resets the cursor when the last unit is consumed. Sort, equip, use and unequip all
	 * rebuild itemList so the grid matches the inventory.
	 */
	void runOption(String option) {
		if (option.equals("\u7269\u54c1\u6574\u7406")) {
			game.player.sortItems();
			listCursor = 0;
			itemList = game.player.filterByType(tabIndex);
		} else if (option.equals("\u88c5\u5907")) {
			game.player.equip(selectedItem);
			if (listCursor > 0) {
				listCursor--;
			}
			itemList = game.player.filterByType(tabIndex);
		} else if (option.equals("\u7269\u54c1\u8be6\u60c5")) {
			game.showMessage(ItemData.describeItem(selectedItem));
		} else if (option.equals("\u5feb\u6377\u952e")) {
			menuOptions = null;
			menuOptions = new String[2];
			menuOptions[0] = "*\u952e";
			menuOptions[1] = "#\u952e";
			// subMode 4 becomes 3 after the final decrement, which opens the quick-slot choice
			// that handleBagKeys acts on.
			subMode = 4;
		} else if (option.equals("\u4f7f\u7528")) {
			if (selectedItem.quantity == 1) {
				listCursor = 0;
			}
			game.player.useItem(selectedItem);
			itemList = game.player.filterByType(tabIndex);
		} else if (option.equals("\u5378\u4e0b")) {
			game.player.unequip(selectedItem);
			itemList = game.player.filterByType(tabIndex);
		}
		// For every other option this takes the option menu from 1 back to browsing.
		subMode--;
		cursor = 0;
	}

	void runSkillOption(String option) {
		// cursor holds the selected skill's tree position, set by selectSkill, so ab is the
		// SkillTable entry for that position.
		ActorState ab = SkillTable.getSkill(cursor);
		if (option.equals("\u5feb\u6377\u952e")) {
			menuOptions = null;
			menuOptions = new String[4];
			menuOptions[0] = "1\u952e";
			menuOptions[1] = "3\u952e";
			menuOptions[2] = "7\u952e";
			menuOptions[3] = "9\u952e";
			optionCursor = 0;
			assigningShortcut = true;
			subMode++;
		} else if (option.equals("\u8be6\u7ec6\u4ecb\u7ecd")) {
			game.showTicker(SkillTable.describeSkill(game.player, ab), true);
		} else if (option.equals("\u8d2d\u4e70\u70b9\u6570")) {
			HardToDiePayment.claimOption(10);
		} else if (option.equals("\u4fee\u70bc")) {
			if (game.player.skillPoints == 0) {
				game.showMessage("\u6ca1\u6709\u6280\u80fd\u70b9");
			} else {
				game.player.skills[cursor] = new ListView(game, ab.kind,
						ab.skillPos, 1);
				game.skillSystem.applyStats(game.player.skills[cursor]);
				if (ab.effectType == -1 && ab.maxLevel == 0) {
					game.skillSystem.addAttribute(ab.offsets[0], ab.offsets[1]);
					game.player.recalcMax();
				}
				game.player.skillPoints--;
				StringBuffer message = new StringBuffer("\u300a");
				message.append(ab.name);
				message.append("\u300b\u4fee\u70bc\u6210\u529f");
				game.showMessage(message.toString());
			}
		} else if (option.equals("\u5347\u7ea7")) {
			// Upgrading needs a point and stops at skillLevel 9. Below that it raises the level,
			// applies stats, adds offsets[2] for the same kind of entry, rewraps the description
			// and spends the point. At the cap no point is spent and only the message changes.
			if (game.player.skillPoints == 0) {
				game.showMessage("\u6ca1\u6709\u6280\u80fd\u70b9");
			} else {
				StringBuffer message = new StringBuffer("\u300a");
				message.append(ab.name);

				if (game.player.skills[cursor].skillLevel < 9) {
					game.player.skills[cursor].skillLevel++;
					game.skillSystem.applyStats(game.player.skills[cursor]);
					if (ab.effectType == -1 && ab.maxLevel == 0) {
						game.skillSystem.addAttribute(ab.offsets[0], ab.offsets[2]);
						game.player.recalcMax();
					}
					descLines = ImageUtil.wrapText(SkillTable.describeSkill(
							game.player, ab), 108, GameScreen.canvas);
					game.player.skillPoints--;
					message.append("\u300b\u5347\u7ea7\u6210\u529f");
				} else {
					message.append("\u300b\u5df2\u5230\u9876\u7ea7");
				}

				game.showMessage(message.toString());
			}
		}
		subMode -= 2;
	}

	public void selectSkill() {
		// The offset is measured from the current position to the pending skill's position.
		// targetPos jumps by it and then eases back to currentPos, its old value, which gives the
		// slide between skills.
		int[] offset = SkillTable.skillOffset(cursor, pendingSkill.skillPos);
		currentPos[0] = targetPos[0];
		currentPos[1] = targetPos[1];
		targetPos[0] = targetPos[0] + offset[0];
		targetPos[1] = targetPos[1] + offset[1];
		cursor = pendingSkill.skillPos;
		selectedSkill = pendingSkill;
		descLines = ImageUtil.wrapText(SkillTable.describeSkill(game.player,
				selectedSkill), 108, GameScreen.canvas);
		textScroll = 0; // restart the description scroll
	}

	public void update() {
		switch (currentTab) {
		case -1:
			// In the header, the two flag groups step hoverTab through 0..4 with wrap, confirm
			// opens that tab through its enter method, and back starts closing action 7, which
			// paint finishes by calling close.
			switch (GameCanvas.pressedFlags) {
			case 1:
			case 4:
			case 512:
			case 2048:
				hoverTab--;
				if (hoverTab == -1) {
					hoverTab = 4;
				}
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				hoverTab++;
				if (hoverTab > 4) {
					hoverTab = 0;
				}
				break;
			case 16:
			case 32:
			case 4096:
				currentTab = hoverTab;
				switch (hoverTab) {
				case attrTab:
					enterAttr();
					break;
				case bagTab:
					enterBag();
					break;
				case skillTab:
					enterSkill();
					break;
				case taskTab:
					enterTask();
					break;
				case systemTab:
					enterSystem();
					break;
				default:
					break;
				}
				cursor = 0;
				break;
			case 64:
				transitionState = 7;
				break;
			default:
				break;
			}
			// Every header tick that is not closing restarts action 5 at frame 0.
			if (transitionState != 7) {
				transitionState = 5;
				animFrame = 0;
			}
			break;
		case attrTab:
			handleAttrKeys();
			break;
		case bagTab:
			handleBagKeys();
			break;
		case skillTab:
			handleSkillKeys();
			break;
		case taskTab:
			handleTaskKeys();
			break;
		case systemTab:
			handleSystemKeys();
			break;
		default:
			break;
		}
		// Input is cleared after each update, so one press acts only once.
		GameScreen.canvas.clearInput();
	}

	public void buildTaskList() {
		Vector removeKill = new Vector();
		// Every index whose cooldown equals 1 becomes task id index + TaskConfig.mainCount; with
		// mainCount 10, cooldowns[2] == 1 lists task 12. The ids are kept as strings and parsed
		// back.
		for (int i = 0; i < game.player.cooldowns.length; i++) {
			if (game.player.cooldowns[i] == 1) {
				removeKill.addElement(String.valueOf(i + TaskConfig.mainCount));
			}
		}
		int size = removeKill.size();
		helpLines = null;
		if (size != 0) {
			taskIds = new int[size];
			helpLines = new String[size];
			for (int i = 0; i < size; i++) {
				taskIds[i] = Integer.parseInt(removeKill.elementAt(i)
						.toString());
				helpLines[i] = TaskConfig.tasks[taskIds[i]].text;
			}
		}
		removeKill = null;
	}

	public void close() { // releases the menu images and leaves the menu
		// Reached from the system tab's first option and from the end of the closing animation.
		// Only the background, panel and system images are dropped here, and popState then leaves
		// the menu.
		bgImage = null;
		panelImage = null;
		exitSystem();
		game.popState();
	}
}
