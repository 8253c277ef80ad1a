/*
 * Shows up to two logo images on a white screen, then asks whether to enable music and hands
 * control to screen 1 with the chosen setting. tick moves the phase forward by elapsed ticks or by
 * key press, and paint draws whatever the current phase needs. The canvas comes only from the
 * one-argument constructor used by getInstance, and start must run before tick or paint, since it
 * loads the images and measures the text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MusicPromptScreen implements Renderable {
	static MusicPromptScreen instance=null;
	private GameCanvas canvas=null;
	//动画
	private Image[] images=null;
	
	//其他图片
	private Image musicImage=null;
	
	//属性
	private byte phase=-1;//当前阶段
	/**
	 * Phase 0 shows the first logo, phase 1 the second (or the only) logo, and phase 2 the music
	 * prompt.
	 */
	private final byte phaseZero=0,phaseOne=1,phaseTwo=2;

	private int textHeight;
	private int yesWidth;
	private String promptText;
	private int promptWidth;
	//其他属性
	static int elapsedTicks=0;
	
	public MusicPromptScreen() {
	}
	
	//方法
	/**初始化*/
	public void start() {
		canvas.screenHeight = canvas.getHeight();
		canvas.screenWidth = canvas.getWidth();
		if (GameCanvas.logos != null && GameCanvas.logos.length != 0) {
			//初始化图片
			images = new Image[GameCanvas.logos.length];
			//加载图片
			for (int a_iIndex = 0; a_iIndex < GameCanvas.logos.length; a_iIndex++) {
				images[a_iIndex] = ImageUtil.loadImage(images[a_iIndex],"/".concat(String.valueOf(String.valueOf(GameCanvas.logos[a_iIndex]))));
			}
			// With a single logo, the screen starts in phase 1 with elapsedTicks at 50, so the
			// logo stays about 50 ticks before the prompt.
			phase = (byte) (images.length == 1 ? phaseOne : phaseZero);
			if (images.length == 1) {
				elapsedTicks = 50;
			}
		} else {
			phase = phaseTwo;
		}
		musicImage = ImageUtil.loadImage(musicImage, "/music.png");
		promptText = "是否开启音乐？";
		promptWidth = GameCanvas.font.stringWidth(promptText);
		textHeight = GameCanvas.font.getHeight();
		yesWidth = GameCanvas.font.stringWidth("一");
	}
	/*单例*/
	public static MusicPromptScreen getInstance(GameCanvas a_GameCanvas) {
		if(instance==null){
			instance=new MusicPromptScreen(a_GameCanvas);
		}
		return instance;
	}
	public MusicPromptScreen(GameCanvas a_GameCanvas) {
		canvas=a_GameCanvas;
	}
	//释放图片
	public void release() {
		for (int i = 0; i < GameCanvas.logos.length; i++) {
			images[i] = null;
		}
		musicImage = null;
	}
	
	//循环
	public void tick() {
		elapsedTicks++;
		
		// Time only moves the phase forward: phase 0 from tick 1, phase 1 after 50 and phase 2
		// after 100.
		if (elapsedTicks >= 1 && phase < phaseZero){
			phase=phaseZero;
		}else if (elapsedTicks > 50 && phase < phaseOne) {
				phase=phaseOne;
		}else if (elapsedTicks > 100 && phase < phaseTwo) {
				phase=phaseTwo;
		}
		
		if(GameCanvas.pressedFlags==0){
			return;
		}
		
		// At the prompt, flag 32 starts music at volume 20 and flag 64 leaves it off; both set
		// nextScreen to 1.
		if(phase==phaseTwo){
			switch (GameCanvas.pressedFlags) {
			case 32:
				GameScreen.music.setVolume(20);
				GameScreen.music.play((byte) 0, -1);
				GameCanvas.nextScreen=1;
				GameScreen.musicEnabled=true;
				break;
			case 64:
				GameScreen.music.play((byte) -1, 0);
				GameCanvas.nextScreen=1;
				GameScreen.musicEnabled=false;
				break;
			}
		}else{
			// Before the prompt, flags 16, 32 or 4096 skip ahead one phase.
			switch (GameCanvas.pressedFlags) {
			case 16:
				phase++;
				break;
			case 32:
				phase++;
				break;
			case 4096:
				phase++;
				break;
			}
		}
		// Clearing input stops the same press from being handled again on the next tick.
		canvas.clearInput();
	}
	
	//页面绘制
	public void paint(Graphics g) {
		switch(phase){
		case phaseZero:
		case phaseOne:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			// With only one image, index 0 is drawn in both logo phases.
			g.drawImage(images[images.length == 1 ? phaseZero : phase], (canvas.screenWidth - images[images.length == 1 ? phaseZero : phase].getWidth()) / 2, (canvas.screenHeight - images[images.length == 1 ? phaseZero : phase].getHeight()) / 2, 0);
			break;
		case phaseTwo:
			//基本信息
			g.setColor(16777215);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			g.drawImage(musicImage,(canvas.screenWidth) / 2-15,  (canvas.screenHeight) / 2-30, 0);
			g.setColor(0);
			//提示
			g.drawString(promptText, (canvas.screenWidth-promptWidth)/2, canvas.screenHeight/2,0);
			g.drawString("是", 0, canvas.screenHeight - textHeight, 0);
			g.drawString("否", canvas.screenWidth - yesWidth, canvas.screenHeight - textHeight, 0);
			break;
		default:
			break;
		}
	}
	public void pause() {
		
	}
	public void resume() {
		
	}
	public void onDrag(int x, int y) {
		
	}
	public void onPress(int a_iX, int a_iY) {
		
	}
	
}
