/*
 * Runs a two-mode overlay menu drawn over the game world. In mode 0 the cursor moves through
 * bonusLabels and the matching hintTexts line is shown in the host's ticker. Confirming entry 5
 * switches to mode 1, a centred list of gearNames. open must run before paint, because it resets
 * the cursor and loads the tiled background. handleKey reads GameCanvas.pressedFlags, updates
 * selected and mode, passes choices to HardToDiePayment.claimOption, and clears canvas input at
 * the end of every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen{
	String[] bonusLabels = {
			"双倍经验",
			"双倍金钱",
			"双倍掉落",
			"购买金币",
			"等级提升",
			"极品装备",
			"洗点",
	};
	
	/**
	 * Parallel to bonusLabels: hintTexts[selected] goes to the ticker whenever the mode-0 cursor
	 * moves, so both arrays must keep the same length and order.
	 */
	String[] hintTexts = {
			"#怪物掉落经验翻倍",
			"#怪物掉落金钱翻倍",
			"#怪物掉落物品几率翻倍",
			"#可得到10000金币",
			"#等级提升3级",		
			"#购买一件顶级准备",
			"#取消已加的属性点和技能点",
	
	};
	
	String[] gearNames = {
			"轩辕枪",
			"轩辕头盔",
			"轩辕裤",
			"轩辕衣",
			"轩辕靴",
	};
	
	
	GameScreen host = null;
	
	/**
	 * Indexes bonusLabels in mode 0 and gearNames in mode 1; open and every mode change reset it
	 * to 0.
	 */
	int selected = 0;
	int mode = 0;
	
	int counter = 0;
	

	public MenuScreen(GameScreen host) {
		this.host = host;
	}

	public void open(){
		selected = 0;
		background = ImageUtil.loadImage(background, "/ui/bg.png");
		host.showTicker(hintTexts[selected], true);
	}
	
	private Image background = null;
	
	public void paint(Graphics g){
		host.drawWorld(g);
		host.drawHud(g);
	
		// the background is tiled in 32x32 cells
		int hor = GameScreen.canvas.screenWidth / 32 + 1;
		int vor = GameScreen.canvas.screenHeight / 32 + 1;
 
		for (int ix = 0; ix < hor; ix++) {
			for (int iy = 0; iy < vor; iy++) {
				g.drawImage(background, 32 * ix, 32 * iy, 0);
			}
		}
		ImageUtil.drawOptionList(GameScreen.canvas, bonusLabels, g, this.selected, 0, 0,
				GameScreen.canvas.screenWidth, GameScreen.canvas.screenHeight, this.mode == 0);
	
		GameScreen.drawCornerIcons(g, 0);

		if 	(this.mode == 1){
			// The panel is five text lines plus 10 pixels of padding, centred vertically; the
			// finger sits 10 pixels right of the selected name's end.
			int mh = host.lineHeight * gearNames.length + 10;
			int menuTop = (GameScreen.canvas.screenHeight - mh) / 2;
			ImageUtil.drawPanel(g, 0, menuTop,
					GameScreen.canvas.screenWidth, mh,
					true, 2);
			for (int i = 0; i < gearNames.length; i ++){
				g.drawString(gearNames[i], (GameScreen.canvas.screenWidth - GameCanvas.font.stringWidth(gearNames[i])) / 2, (GameScreen.canvas.screenHeight - mh) / 2 + 5 + host.lineHeight * i, 0);
			}
		
			g.drawImage(GameScreen.fingerImage, GameScreen.canvas.screenWidth / 2 + GameCanvas.font.stringWidth(gearNames[selected]) / 2 + 10, (GameScreen.canvas.screenHeight - mh) / 2 + 10 + host.lineHeight * selected, 0);
		}
	}
	
	public void clearPanel(){
		host.uiBgImage = null;
	}
			
	public void handleKey(){
		
		switch (GameCanvas.pressedFlags) {
		case 1:
		case 4:
		case 512:
		case 2048:{
			if (this.mode == 0){
				this.selected--;
				// Selection wraps around: moving up from 0 lands on the last entry, 6.
				if (this.selected < 0) {
					this.selected = bonusLabels.length - 1;
				}
				host.showTicker(hintTexts[selected], true);
			}
			else if (this.mode == 1){
				this.selected--;
				if (this.selected < 0) {
					this.selected = gearNames.length - 1;
				}
			}
		}	
		break;
		
		case 2:
		case 8:
		case 8192:
		case 32768:{
			if (this.mode == 0){
				this.selected++;
				if (this.selected > bonusLabels.length - 1) {
					this.selected = 0;
				}		
				host.showTicker(hintTexts[selected], true);
			}
			else if (this.mode == 1){
				this.selected++;
				if (this.selected > gearNames.length - 1) {
					this.selected = 0;
				}
			}
		}
		break;
		
		case 16:
		case 32:
		case 4096: {
			if (this.mode == 1){
				// The chosen gear index is stored in the static pendingIndex before claimOption(5)
				// is called.
				pendingIndex = selected;
				HardToDiePayment.claimOption(5);
			}
			else{
				// Entry 5 opens the gear submenu instead of claiming directly.
				if (selected == 5){
					if (mode == 0){
						selected = 0;
						mode = 1;
					}
				}
				else{
					 if (HardToDiePayment.claimOption(this.selected)){
						StringBuffer message = new StringBuffer("已开通");
						message.append(bonusLabels[selected]);
						host.showMessage(message.toString());
					 }
				}
			}
			host.tickerText = null;
		}
		break;
		
		case 64: {
			if (this.mode == 0){
				this.clearPanel();
				host.tickerText = null;
				host.popState();
			}
			else{
				// Back in mode 1 returns to mode 0 with the cursor reset; only mode 0 closes the
				// menu.
				mode --;
				selected = 0;
			}
		}
		break;

		}

		GameScreen.canvas.clearInput();
	}
	
	public static int pendingIndex = 0;
	

};
