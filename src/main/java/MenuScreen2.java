/*
 * Runs the title menu as a Renderable: tick advances state once per frame and paint draws whatever
 * that state selects. start loads assets and begins a timed opening sequence in step 0 through 5:
 * a music prompt over an intro animation, a fade, a character animation, a pause with drifting
 * page sprites, a divider animation and a white flash. It then reaches modeDone, where selection
 * moves through a seven-frame menu text strip. Confirming an entry runs activate and sets
 * inSubMenu, which opens one of these: a save-slot list, music and volume settings, help or about
 * text, a scrolling intro, a random info page, or a platform request for canvas.url. The intro and
 * info pages are checked first in tick, paint and handleKey, so they override every other state
 * while they are open.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen2 implements Renderable {

    /**
     * Shared instance created lazily by getInstance; the public constructors can still build
     * others.
     */
    static MenuScreen2 instance = null;
    private GameCanvas canvas = null;
    private String url = "";

    private final byte modeZero = 0x0;
    private final byte modeOne = 0x1;
    private final byte modeTwo = 0x2;
    private final byte modeThree = 0x3;
    private final byte modeFour = 0x4;
    private final byte modeFive = 0x5;
    private final byte modeDone = 99;

    /**
     * Stage of the opening sequence. It is -1 before start and after release, 0 to 5 while
     * animating, and modeDone once the menu accepts navigation. The tick and paint switches have
     * no case for -1.
     */
    private byte step = -0x1;

    /**
     * Index of the highlighted main-menu entry. It is also the frame index into the menuText strip
     * and the key for which sub-screen activate, paint and handleKey use.
     */
    private int selection;
    /**
     * Row inside a sub-screen. For save slots it is 0 to 2, for music settings 0 is the on/off row
     * and 1 the volume row, and for text lists it comes back from drawScrollList.
     */
    private int cursor;

    /**
     * Number of menu entries, which is also the number of equal-height frames stacked in
     * menutext.png.
     */
    private int itemCount = 7;

    /**
     * Highest index selection may reach, set in start. With itemCount 7 it is 6 when canvas.hasUrl
     * is true and 5 otherwise, so entry 6 (open canvas.url) can only be chosen when a URL exists.
     */
    private int lastIndex;

    private Image menuText = null;

    private Animation menuDivider = null;

    private Image menuBackground = null;
    private Image titleImage = null;
    private Image musicIcon = null;
    private Image uiBackground = null;

    private Animation introAnim = null;
    private Animation renAnim1 = null;
    private Animation renAnim2 = null;
    private Animation pageAnim = null;
    /**
     * Three drifting page sprites, each stored as {x, y, animation frame 0..5}.
     */
    private int[][] particles = null;

    private Image tgImage = null;

    private int frameHeight;
    private int frameWidth;

    private boolean inSubMenu = false;

    private String[] options = null;

    /**
     * Static frame counter, incremented on every tick and shared by all instances.
     */
    private static int tick = 0;

    private boolean musicOn;
    /**
     * Volume from 0 to 100 in steps of 10. Keys change it freely and tick clamps it back into
     * range.
     */
    private int volume = 20;

    private boolean introMode = false;
    private Image[] startImages = null;
    /**
     * Which of the two startImages the intro shows: 0 at first, then 1 after about 100 ticks.
     */
    private int introFrame = 0;
    int auxCounter = 0;
    int fadeColor = 0;
    int timer = 2;
    /**
     * Y of the first line of scrolling text. It starts at the screen bottom and scrollText moves
     * it up one pixel per tick.
     */
    int textY;
    Image infoImage = null;
    String[] textLines;
    /**
     * infoImages, infoTexts and infoUrls are parallel arrays indexed by the same random pick in
     * enterInfo, so they must be equally long and non-empty.
     */
    static String[] infoImages;
    static String[] infoTexts;
    static String[] infoUrls;
    boolean infoOpen = false;
    boolean actionPending = false;
    boolean noSaves = false;
    /**
     * Decides whether the back key on the info page quits the app or returns to the menu. It is
     * true except when the page was opened with the back key from the main menu.
     */
    boolean quitMode = true;

    public MenuScreen2() {
    }

    public static MenuScreen2 getInstance(GameCanvas window) {
        if (instance == null) {
            instance = new MenuScreen2(window);
        }

        return instance;
    }

    public MenuScreen2(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Drops asset references and resets navigation so the next start reloads everything;
     * introMode, infoOpen and noSaves are left as they are.
     */
    public void release() {
        cursor = 0;
        selection = 0;
        step = -0x1;
        options = null;
        tgImage = null;
        menuText = null;
        menuDivider = null;
        inSubMenu = false;
        menuBackground = null;
        titleImage = null;
        introAnim = null;
        renAnim1 = null;
        renAnim2 = null;
        pageAnim = null;
        startImages = null;
        musicIcon = null;
        uiBackground = null;
        particles = null;
    }

    public void start() {
        startImages = new Image[2];
        infoOpen = false;
        step = 0x0;
        selection = 0x0;

        pageAnim = new Animation("/menu/page.ani");

        // Each particle starts off-screen to the right, between screenWidth and twice that. Its y
        // is 60 minus ImageUtil.random(30), and it gets a random starting frame.
        particles = new int[0x3][0x3];

        for (int i = 0x0; i < 0x3; i++) {
            particles[i][0x0] = canvas.screenWidth + ImageUtil.random(canvas.screenWidth);
            particles[i][0x1] = 0x3C - ImageUtil.random(0x1E);
            particles[i][0x2] = ImageUtil.random(0x6);
        }

        if (titleImage == null) {
            titleImage = ImageUtil.loadImage(titleImage, "/menu/title1.png");
        }

        introAnim = new Animation("/menu/mo.ani");

        uiBackground = ImageUtil.loadImage(uiBackground, "/UIbg.png");
        musicIcon = ImageUtil.loadImage(musicIcon, "/music.png");

        // Example with itemCount 7: hasUrl gives 7 and then 6 after the decrement below, otherwise
        // 6 and then 5.
        if (canvas.hasUrl) {
            lastIndex = itemCount;
        } else {
            lastIndex = itemCount - 1;
        }

        lastIndex--;

        menuText = ImageUtil.loadImage(menuText, "/menu/menutext.png");
        menuDivider = new Animation("/menu/menudi.ani");
        // Splits the menu strip into one frame per entry; a 210-pixel-high strip gives frames 30
        // pixels high.
        frameHeight = menuText.getHeight() / itemCount;
        frameWidth = menuText.getWidth();

        if (canvas.hasPromo) {
            tgImage = ImageUtil.loadImage(tgImage, "/tg.png");
        }

        menuBackground = ImageUtil.loadImage(menuBackground, "/menu/menubg.png");

        // Refreshes the cached screen size. The particle positions above were computed with the
        // previous cached width.
        canvas.screenWidth = canvas.getWidth();
        canvas.screenHeight = canvas.getHeight();

        // The counter starts at 0 so that step 0 plays introAnim from its first frame.
        timer = 0x0;
    }

    public void tick() {
        tick++;

        // Input is handled before animation, so a skip key applied this tick is already reflected
        // in the step switch below.
        if (canvas.pressedFlags != 0) {
            handleKey();
        }

        if (infoOpen) {
            scrollText();
            return;
        }

        if (introMode) {
            updateIntro();
            return;
        }

        // Each stage counts in timer and resets it to 0 on leaving, because the next stage's frame
        // index and wait length both read timer. Animated stages advance timer only every 3rd, 4th
        // or 2nd frame, which slows playback, and they end when timer equals the animation's last
        // frame index.
        switch (step) {
            case 0:
                if ((canvas.frameCount % 3) == 0) {
                    timer++;
                }

                if (timer == (Animation.getFrameCount(introAnim, 0x0) - 0x1)) {
                    introAnim = null;
                    renAnim2 = new Animation("/menu/ren2.ani");
                    renAnim1 = new Animation("/menu/ren1.ani");
                    timer = 0x0;
                    fadeColor = 0x0;
                    step = 0x1;
                }
                break;
            case 1:
                timer++;
                // With fadeColor set to 0 on entry, paint fills black for timer 1 to 3 and white
                // from 4. At 6 the stage moves to the character animation.
                if (timer == 0x4) {
                    fadeColor = 0xFFFFFF;
                } else if (timer == 0x6) {
                    step = 0x2;
                    timer = 0x0;
                }
                break;
            case 2:
                if ((canvas.frameCount % 4) == 0) {
                    timer++;
                }

                if (timer == (Animation.getFrameCount(renAnim2, 0x0) - 0x1)) {
                    renAnim2 = null;
                    pageAnim = new Animation("/menu/page.ani");
                    timer = 0x0;
                    step = 0x3;
                }
                break;
            case 3:
                timer++;

                // Waits 30 ticks while only the background and particles are drawn.
                if (timer == 30) {
                    timer = 0x0;
                    step = 0x4;
                }
                break;
            case 4:
                if ((canvas.frameCount % 2) == 0) {
                    timer++;
                }

                if (timer == (Animation.getFrameCount(menuDivider, 0x0) - 0x1)) {
                    timer = 0;
                    step = 0x5;
                }
                break;
            case 5:
                timer++;
                // Holds the white fill that paint draws in step 5 for 8 ticks, then the menu
                // becomes interactive.
                if (timer == 8) {
                    timer = 0;
                    step = modeDone;
                }
                break;
            case modeDone:
                break;
        }

        // Particles move only in the stages that draw them. Each tick they move left 3 plus
        // random(3) and down by random(5). Once a particle leaves the left edge or falls below the
        // screen, it re-enters 20 pixels past the right edge at a new height.
        if ((step == 0x3) || (step == 0x4) || (step == modeDone)) {
            for (int i = 0x0; i < 0x3; i++) {
                particles[i][0x0] -= 0x3 + ImageUtil.random(0x3);
                particles[i][0x1] += ImageUtil.random(0x5);
                if ((particles[i][0x0] < 0x0) || (particles[i][0x1] > canvas.screenHeight)) {
                    particles[i][0x0] = canvas.screenWidth + 0x14;
                    particles[i][0x1] = 0x3C - ImageUtil.random(0x1E);
                }

                // The frame advances on every third frame and wraps from 6 to 0, so frames stay in
                // 0..5.
                if ((canvas.frameCount % 3) == 1) {
                    particles[i][0x2]++;
                }
                if (particles[i][0x2] == 0x6) {
                    particles[i][0x2] = 0x0;
                }
            }
        }

        // On the music screen the cursor wraps between its two rows: moving up from 0 gives 1.
        // Volume is clamped here, after handleKey has already changed it by ±10 this tick.
        if (inSubMenu) {
            if (selection == 0x2) {
                if (cursor < 0x0) {
                    cursor = 0x1;
                } else if (cursor > 0x1) {
                    cursor = 0x0;
                }

                if (volume < 0x0) {
                    volume = 0x0;
                } else if (volume > 100) {
                    volume = 100;
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (infoOpen) {
            paintInfo(g);
            return;
        }

        if (introMode) {
            paintIntro(g);
            return;
        }

        // Outside sub-screens, the drawing follows the opening stage. Inside them, it follows
        // which entry was activated.
        if (!inSubMenu) {
            switch (step) {
                case 0x0:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0x0, 0x0, canvas.screenWidth, canvas.screenHeight);
                    g.drawImage(musicIcon, (canvas.screenWidth / 0x2) - 0xF, (canvas.screenHeight / 0x2) - 0x1E, 0x0);
                    g.setColor(0x0);
                    g.drawString("是否开启音乐？", (canvas.screenWidth - canvas.font.stringWidth("是否开启音乐？")) / 0x2, canvas.screenHeight / 0x2, 0x0);
                    g.drawString("是", 0x0, canvas.screenHeight - canvas.fontHeight, 0x0);
                    g.drawString("否", canvas.screenWidth - canvas.fontWidth, canvas.screenHeight - canvas.fontHeight, 0x0);
                    // introAnim plays over the music prompt, using timer as its frame index.
                    Animation.drawFrame(introAnim, g, canvas.screenWidth / 0x2, canvas.screenHeight / 0x2, 0x0, timer, false);
                    break;
                case 0x1:
                    g.setColor(fadeColor);
                    g.fillRect(0x0, 0x0, canvas.screenWidth, canvas.screenHeight);
                    break;
                case 0x2:
                    g.setColor(0x0);
                    g.drawImage(menuBackground, 0x0, 0x0, 0x0);
                    Animation.drawFrame(renAnim1, g, canvas.screenWidth - 0x5F, canvas.screenHeight / 0x2, 0x0, 0x0, false);
                    // While timer is below 7, a full fill in the current colour (black) hides the
                    // background and ren1. renAnim2 is then drawn on top.
                    if (timer < 0x7) {
                        g.fillRect(0x0, 0x0, canvas.screenWidth, canvas.screenHeight);
                    }
                    Animation.drawFrame(renAnim2, g, canvas.screenWidth / 0x2, canvas.screenHeight / 0x2, 0x0, timer, false);
                    break;
                case 0x3:
                    g.drawImage(menuBackground, 0x0, 0x0, 0x0);
                    // frameCount / 3 % 3 loops renAnim1 through frames 0 to 2, one frame every
                    // three frames.
                    Animation.drawFrame(renAnim1, g, canvas.screenWidth - 0x5F, canvas.screenHeight / 0x2, 0x0, (canvas.frameCount / 0x3) % 0x3, false);
                    for (int i = 0x0; i < 0x3; i++) {
                        Animation.drawFrame(pageAnim, g, particles[i][0x0], particles[i][0x1], 0x0, particles[i][0x2], false);
                    }
                    break;
                case 0x4:
                    g.drawImage(menuBackground, 0x0, 0x0, 0x0);
                    Animation.drawFrame(renAnim1, g, canvas.screenWidth - 0x5F, canvas.screenHeight / 0x2, 0x0, (canvas.frameCount / 0x3) % 0x3, false);
                    Animation.drawFrame(menuDivider, g, canvas.screenWidth / 0x2, (canvas.screenHeight / 0x2) + 0x64, 0x0, timer, false);
                    for (int i = 0x0; i < 0x3; i++) {
                        Animation.drawFrame(pageAnim, g, particles[i][0x0], particles[i][0x1], 0x0, particles[i][0x2], false);
                    }
                    break;
                case 0x5:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0x0, 0x0, canvas.screenWidth, canvas.screenHeight);
                    break;
                case modeDone:
                    g.drawImage(menuBackground, 0x0, 0x0, 0x0);
                    Animation.drawFrame(renAnim1, g, canvas.screenWidth - 0x5F, canvas.screenHeight / 0x2, 0x0, (canvas.frameCount / 0x3) % 0x3, false);
                    g.drawImage(titleImage, 0x23, 0x0, 0x0);
                    // Divider animation 1 loops frames 0 to 3. menuText is then drawn just above
                    // the divider, with selection as its frame index.
                    Animation.drawFrame(menuDivider, g, canvas.screenWidth / 0x2, (canvas.screenHeight / 0x2) + 0x64, 0x1, (canvas.frameCount / 0x3) % 0x4, false);
                    ImageUtil.drawFrame(g, menuText, (canvas.screenWidth - frameWidth) / 0x2, ((canvas.screenHeight / 0x2) + 0x64) - 0xB, frameWidth, frameHeight, selection);
                    if (canvas.hasPromo) {
                        g.drawImage(tgImage, canvas.screenWidth - tgImage.getWidth(), canvas.screenHeight - tgImage.getHeight(), 0x0);
                    }
                    for (int i = 0x0; i < 0x3; i++) {
                        Animation.drawFrame(pageAnim, g, particles[i][0x0], particles[i][0x1], 0x0, particles[i][0x2], false);
                    }
                    break;
            }

        } else {
            g.drawImage(uiBackground, 0x0, 0x0, 0x0);
            ImageUtil.drawPanel(g, 0x0, 0x0, canvas.screenWidth, canvas.screenHeight, false, 0x2);

            switch (selection) {
                case 0x1:
                    // Save-slot list from activate. While noSaves is set, a centred band covers it
                    // with a message.
                    ImageUtil.drawOptionList(canvas, options, g, cursor, 0xA, 0xA, canvas.screenWidth - 0x14, canvas.screenHeight - 0x14, true);
                    GameScreen.drawCornerIcons(g, 0x0);
                    if (noSaves) {
                        ImageUtil.drawPanel(g, 0x0, (canvas.screenHeight - (canvas.fontHeight + 0xA)) / 0x2, canvas.screenWidth, canvas.fontHeight + 0xA, true, 0x3);
                        g.setColor(0x0);
                        g.drawString("存档无", (canvas.screenWidth - canvas.font.stringWidth("存档无")) / 0x2, (canvas.screenHeight - canvas.fontHeight) / 0x2, 0x0);
                    }
                    break;
                case 0x2:
                    g.setColor(0xFFFFFF);
                    // The white highlight sits behind the on label in the left half when musicOn
                    // is true. Otherwise it is shifted by half the screen width to sit behind the
                    // off label.
                    g.fillRect(((canvas.screenWidth / 0x2) - canvas.fontWidth * 0x5) / 0x2 + (musicOn ? 0x0 : canvas.screenWidth / 0x2), ((canvas.screenHeight / 0x2) - canvas.fontHeight) / 0x2 - 0x2, canvas.fontWidth * 0x5, canvas.fontHeight + 0x4);
                    if (cursor == 0x1) {
                        g.fillRect((canvas.screenWidth / 0x2 - canvas.fontWidth * 0x4) / 0x2, (canvas.screenHeight / 0x2) - canvas.fontHeight / 0x2 - 0x2, canvas.fontWidth * 0x4, canvas.fontHeight + 0x4);
                    }
                    g.setColor(0x0);
                    g.drawString("音乐开", ((canvas.screenWidth / 0x2) - canvas.fontWidth * 0x3) / 0x2, ((canvas.screenHeight / 0x2) - canvas.fontHeight) / 0x2, 0x0);
                    g.drawString("音乐关", ((canvas.screenWidth / 0x2) - canvas.fontWidth * 0x3) / 0x2 + canvas.screenWidth / 0x2, ((canvas.screenHeight / 0x2) - canvas.fontHeight) / 0x2, 0x0);
                    g.drawString("音量", ((canvas.screenWidth / 0x2) - canvas.fontWidth * 0x2) / 0x2, (canvas.screenHeight / 0x2) - canvas.fontHeight / 0x2, 0x0);
                    g.setColor(0xFFFFFF);
                    // Ten bars of growing height share a bottom edge at screenHeight - 10. Bars
                    // below volume / 10 are filled white, the bar at that index is red, and later
                    // ones are outlined. For volume 20, bars 0 and 1 are white, bar 2 is red and
                    // bars 3 to 9 are outlined. At volume 100 there is no red bar.
                    int bars = volume / 0xA;
                    // Each bar is one twentieth of the width inside a 10-pixel margin, and bar i
                    // starts at x 10 + barWidth/2 + 2*barWidth*i, so bars and gaps alternate.
                    int barWidth = ((canvas.screenWidth - 0xA) - 0xA) / 0x14;
                    int spacing = ((canvas.screenHeight - 0xA) - 0xA) / 0x16;
                    for (int i = 0x0; i < 0xA; i++) {
                        if (i < bars) {
                            g.fillRect(0xA + (barWidth / 0x2) + (barWidth * i) * 0x2, (canvas.screenHeight - 0x14) - (spacing * i), barWidth, 0xA + (spacing * i));
                        } else if (i == bars) {
                            g.setColor(0xFF0000);
                            g.fillRect(0xA + (barWidth / 0x2) + (barWidth * i) * 0x2, (canvas.screenHeight - 0x14) - (spacing * i), barWidth, 0xA + (spacing * i));
                            g.setColor(0xFFFFFF);
                        } else {
                            g.drawRect(0xA + (barWidth / 0x2) + (barWidth * i) * 0x2, (canvas.screenHeight - 0x14) - (spacing * i), barWidth, 0xA + (spacing * i));
                        }
                    }
                    GameScreen.drawCornerIcons(g, 0x0);
                    break;
                case 0x3:
                case 0x4:
                    g.setColor(0xFFFFFF);
                    // paint writes cursor back from drawScrollList's return value. For these
                    // entries handleKey only adds or subtracts one.
                    cursor = ImageUtil.drawScrollList(canvas, g, options, cursor, 0xA, 0xA, canvas.screenWidth - 0x14, canvas.screenHeight - 0x14, false);
                    GameScreen.drawCornerIcons(g, 0x1);
                    break;
            }
        }
    }

    void enterInfo() {
        // One index picks the image, URL and text together from the three static arrays. Text
        // starts at the screen bottom so it scrolls in from below.
        int n = ImageUtil.random(infoImages.length);
        textY = canvas.getHeight();
        infoImage = ImageUtil.loadImage(infoImage, infoImages[n]);
        url = infoUrls[n];
        textLines = ImageUtil.wrapText(infoTexts[n], canvas.getWidth() - 0x14, GameScreen.canvas);
        infoOpen = true;
    }

    void enterIntro() {
        textY = canvas.getHeight();
        startImages[0] = ImageUtil.loadImage(startImages[0], "/menu/start1.png");
        startImages[1] = ImageUtil.loadImage(startImages[1], "/menu/start2.png");
        String txt = canvas.loadTextResource("/intro");
        // The loaded intro text is wrapped without its first character.
        textLines = ImageUtil.wrapText(txt.substring(1, txt.length()), canvas.getWidth() - 0xA, GameScreen.canvas);
        introMode = true;
    }

    void paintIntro(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0x0, 0x0, 0x0);
        g.fillRect(0x0, 0x0, canvas.getWidth(), canvas.getHeight());

        g.setColor(0xFF, 0xFF, 0xFF);
        int fh = canvas.font.getHeight();
        for (int i = 0x0; i < textLines.length; i++) {
            g.drawString(textLines[i], 0x5, textY + (i * (fh + 0x3)), 0x0);
        }

        g.setColor(0x0, 0x0, 0x0);
        // A black band as tall as the current start image hides text that has scrolled up under
        // it. A bottom band keeps the skip label readable.
        g.fillRect(0x0, 0x0, canvas.getWidth(), startImages[introFrame].getHeight());
        if (startImages[introFrame] != null) {
            g.drawImage(startImages[introFrame], (canvas.screenWidth - startImages[introFrame].getWidth()) / 0x2, 0x0, 0x0);
        }
        g.fillRect(0x0, canvas.screenHeight - fh, canvas.getWidth(), fh);
        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawString("跳过", canvas.screenWidth - canvas.font.stringWidth("跳过"), canvas.screenHeight - fh, 0x0);
        g.setColor(oldColor);
    }

    void paintInfo(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(0x0, 0x0, 0x0);
        g.fillRect(0x0, 0x0, canvas.getWidth(), canvas.getHeight());

        g.setColor(0xFF, 0xFF, 0xFF);
        int fh = canvas.font.getHeight();
        for (int i = 0x0; i < textLines.length; i++) {
            g.drawString(textLines[i], 0x5, textY + (i * (fh + 0x3)), 0x0);
        }

        g.setColor(0x0, 0x0, 0x0);
        // The top band is a fixed 60 pixels, the same limit scrollText uses for the end of the
        // scroll.
        g.fillRect(0x0, 0x0, canvas.screenWidth, 0x3C);
        if (infoImage != null) {
            g.drawImage(infoImage, (canvas.screenWidth - infoImage.getWidth()) / 0x2, 0x0, 0x0);
        }
        g.fillRect(0x0, canvas.screenHeight - fh, canvas.getWidth(), fh);
        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawString("去看看", 0x0, canvas.screenHeight - fh, 0x0);
        String s = "返回";
        // The right-hand label names what the back key will do, based on quitMode.
        if (quitMode) {
            s = "退出";
        }
        g.drawString(s, canvas.screenWidth - canvas.font.stringWidth(s), canvas.screenHeight - fh, 0x0);
        g.setColor(oldColor);
    }

    /**
     * Scrolls the text every tick. timer counts up only while the first image is shown; from
     * modeDone it starts at 0, so the second image appears on the 101st tick.
     */
    void updateIntro() {
        scrollText();
        if (introFrame == 0x1) {
            return;
        }

        timer++;
        if (timer > 100) {
            introFrame = 0x1;
        }
    }

    void scrollText() {
        textY--;
        int fh = canvas.font.getHeight();
        // Restarts from the bottom once the whole block has passed above the 60-pixel band. For 10
        // lines with fh 16, the block is 190 pixels, so it wraps when textY drops below -130.
        if (textY < 0x3C - (textLines.length * (fh + 0x3))) {
            textY = canvas.getHeight();
        }
    }

    void handleIntroKey() {
        switch (canvas.pressedFlags) {
            // Only flag 64 leaves the intro. It sets canvas.nextScreen to 0, clears introMode and
            // frees this screen's assets.
            case 64:
                canvas.nextScreen = 0;
                introMode = false;
                release();
                break;
        }

    }

    void handleInfoKey() {
        switch (canvas.pressedFlags) {
            // These flags call canvas.quit and then ask the platform to open the page's URL. Both
            // exceptions are swallowed so the request is attempted even if quit fails.
            case 16:
            case 32:
            case 4096:
                try {
                    canvas.quit();
                } catch (Exception e) {
                }
                try {
                    canvas.midlet.platformRequest(url);
                } catch (ConnectionNotFoundException c) {
                }
                break;
            case 64:
                // The back flag quits when the page came from menu entry 5. When it came from the
                // main-menu back key, it instead clears both infoOpen and inSubMenu and returns to
                // the menu list.
                if (quitMode) {
                    try {
                        canvas.quit();
                    } catch (Exception e) {
                    }
                } else {
                    inSubMenu = false;
                    infoOpen = false;
                }
                // Restores the default so a later visit from entry 5 quits on back again.
                quitMode = true;
                canvas.clearInput();
                break;
        }
    }

    // 激活当前菜单项
    public void activate() {
        // Prepares the sub-screen for the chosen entry before handleKey sets inSubMenu. Entries 0
        // and 5 open the intro or info page, which take precedence over the sub-screen. Entry 6
        // quits and opens canvas.url.
        switch (selection) {
            case 0x0:
                enterIntro();
                break;
            case 0x1:
                options = null;
                // The three save-slot labels are taken in order from canvas.labels.
                options = new String[0x3];
                options[0x0] = canvas.labels[0x0];
                options[0x1] = canvas.labels[0x1];
                options[0x2] = canvas.labels[0x2];
                break;
            case 0x2:
                // The settings screen starts from the current global music flag.
                musicOn = GameScreen.musicEnabled;
                break;
            case 0x3:
                String txt = canvas.loadTextResource("/help");
                // Help text is wrapped without its first character, 40 pixels narrower than the
                // screen.
                options = ImageUtil.wrapText(txt.substring(0x1, txt.length()), canvas.screenWidth - 0x28, canvas);
                break;
            case 0x4:
                options = ImageUtil.wrapText(canvas.aboutText, canvas.screenWidth - 0x28, canvas);
                break;
            case 0x5:
                enterInfo();
                break;
            case 0x6:
                try {
                    canvas.quit();
                } catch (Exception e) {
                }
                try {
                    canvas.midlet.platformRequest(canvas.url);
                } catch (ConnectionNotFoundException c) {
                }
                break;
        }
    }

    // 处理用户按键事件
    public void handleKey() {
        // Intro and info pages take all input first and return before the clearInput call at the
        // end.
        if (infoOpen) {
            handleInfoKey();
            return;
        }

        if (introMode) {
            handleIntroKey();
            return;
        }

        if (inSubMenu == false) {
            // During the opening sequence only the confirm-group flags matter. They jump to
            // modeDone and load the title image and ren1 if skipping happened before they were
            // created. menuDivider and pageAnim already exist from start.
            if (step != modeDone) {
                switch (canvas.pressedFlags) {
                    case 16:
                    case 32:
                    case 4096:
                        step = modeDone;
                        if (titleImage == null) {
                            titleImage = ImageUtil.loadImage(titleImage, "/menu/title1.png");
                        }
                        if (renAnim1 == null) {
                            renAnim1 = new Animation("/menu/ren1.ani");
                        }
                        timer = 0x0;
                        break;
                }
            } else {
                switch (canvas.pressedFlags) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        // Selection wraps at both ends. Moving up from 0 gives lastIndex, and
                        // moving down from lastIndex gives 0.
                        selection--;
                        if (selection < 0x0) {
                            selection = lastIndex;
                        }
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        selection++;
                        if (selection > lastIndex) {
                            selection = 0x0;
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // The cursor is reset before activate so every sub-screen opens on its
                        // first row.
                        cursor = 0x0;
                        activate();
                        inSubMenu = true;
                        break;
                    case 64:
                        // The back flag on the main menu opens the info page only when
                        // canvas.hasPromo is set. quitMode is cleared so back returns here instead
                        // of quitting.
                        if (canvas.hasPromo) {
                            enterInfo();
                            quitMode = false;
                        }
                        break;
                }
            }
        } else {
            // Save slots, help and about share navigation. Only save slots wrap the cursor (0 to
            // 2). While the no-save message is shown, navigation and back return without clearing
            // input.
            if ((selection == 0x1) || (selection == 0x3) || (selection == 0x4)) {
                switch (canvas.pressedFlags) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        if (noSaves) {
                            return;
                        }
                        cursor--;
                        if (selection == 0x1) {
                            if (cursor < 0x0) {
                                cursor = 0x2;
                            }
                        }
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        if (noSaves) {
                            return;
                        }
                        cursor++;
                        if (selection == 0x1) {
                            if (cursor > 0x2) {
                                cursor = 0x0;
                            }
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        if (selection == 0x1) {
                            // Choosing a slot whose label ends with 空 toggles the message instead
                            // of loading. Because the cursor cannot move meanwhile, confirming
                            // again hides it. Any other slot sets canvas.nextScreen to 0 and
                            // passes the slot as canvas.selectedIndex.
                            if (options[cursor].endsWith("空")) {
                                noSaves = !noSaves;
                                break;
                            }
                            canvas.nextScreen = 0;
                            canvas.selectedIndex = cursor;
                        }
                        break;
                    case 64:
                        if (noSaves) {
                            return;
                        }
                        inSubMenu = false;
                        options = null;
                        cursor = 0x0;
                        break;
                }
            } else if (selection == 0x2) {
                // Up and down move between the two rows, and tick wraps the cursor. Left- and
                // right-group flags toggle music on row 0 or change volume by 10 on row 1.
                switch (canvas.pressedFlags) {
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
                        if (cursor == 0x0) {
                            if (musicOn) {
                                musicOn = false;
                            } else {
                                musicOn = true;
                            }
                        } else {
                            volume -= 0xA;
                        }
                        break;
                    case 8:
                    case 8192:
                        if (cursor == 0x0) {
                            if (musicOn) {
                                musicOn = false;
                            } else {
                                musicOn = true;
                            }
                        } else {
                            volume += 0xA;
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // Confirm applies the volume, plays or stops music depending on musicOn,
                        // and closes the screen.
                        GameScreen.music.setVolume(volume);
                        if (musicOn) {
                            GameScreen.music.play((byte) 0, -1);
                        } else {
                            GameScreen.music.play((byte) -1, -1);
                        }
                        inSubMenu = false;
                        options = null;
                        break;
                    case 64:
                        // Back closes without calling GameScreen.music; the edited musicOn and
                        // volume stay in the fields.
                        inSubMenu = false;
                        options = null;
                        break;
                }
            }
        }
        // Reached after every main-menu and sub-screen branch except the early returns while the
        // no-save message is shown.
        canvas.clearInput();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void onPress(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }
}
