/*
 * Runs the whole game screen as a state machine held in the byte state: splash images, loading, an
 * intro animation, main and in-game menus, sound settings, help, about, play, pause, level select,
 * level loading, a final message and exit confirmation. Each paint call does the current state's
 * step, queues draw calls in Renderer, then depth-sorts and flushes that queue. keyPressed moves
 * between states through setState, which clears frame, animStep, the player position and Navigator
 * and picks the soft-key row. The shared frame field is a timer in some states and a cursor or
 * page index in others. The highest unlocked level is kept as one int in an RMS record store, read
 * during loading and written when the tutorial ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends Canvas {
    /**
     * Small plain system font, which the constructor also stores in currentFont.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Current screen: -3 to 0 splashes, 14 loading, 16 intro, 2 main menu, 3 in-game menu, 4
     * sound, 5 help, 6 about, 7 play, 9 the soft-key stop screen, 10 level select, 11 level
     * loading, 12 all-cleared message, 13 exit prompt, 15 the pause set by hideNotify.
     */
    static byte state;
    /**
     * The state that was current before the last setState call; screens 4, 5, 6 and 13 return to
     * it.
     */
    private static byte previousState;
    /**
     * Shared per-state counter: a frame timer in splash, loading and level loading, the cursor row
     * in menus and sound settings, and the page index in help, level select and tutorial text.
     * setState zeroes it, except state 4, which loads Navigator.lastChoice.
     */
    static int frame = 0;


    /**
     * Created at loading frame 5; states 7 and 11 and the play keys dereference it, so they only
     * work after loading has passed that frame.
     */
    static GameWorld game;

    private static int charWidth;
    static int lineHeight;
    static Font currentFont;


    private int bgColor = 0x322222;
    private int textColor = 0xF8DC08;
    private byte splashImage = 0;
    /**
     * x positions for the two soft-key slots; index i matches column i of a softKeyLayouts row.
     */
    public static int []softKeyX = {20, 220};

    /**
     * Each row gives the image band for the left and right slot, with -1 for an empty slot;
     * setState chooses the row per state.
     */
    private static byte[][] softKeyLayouts = new byte[][]{
            {0, 1},
            {0, -1},
            {-1, 1},
            {3, 2}
    };

    /**
     * -1 means no soft keys are drawn for the current state.
     */
    private static   int layoutIndex;

    /**
     * Intro timer; setState(16) zeroes it and each intro paint increments it before it is used.
     */
    private static int animTick = 0;

    /**
     * Row spacing, rows per page and characters per line for the help screen, copied from
     * GameWorld.viewMetrics in the constructor.
     */
    private int rowStep;
    private int rowsPerPage;

    private int charsPerLine;

    /**
     * Page count of the last text drawn by drawWrappedText; keyPressed uses it to clamp frame, so
     * it always refers to the previous paint's text.
     */
    private static int pageCount;


    private final String[] aboutLines = new String[]{
            "示例工作室荣誉出品",
            "客服电话：",
            "010-55501234",
            "Email:",
            "help",
            "@studio.example"
    };

    /**
     * Set by drawMenu from the state; keyPressed reads menuItems[frame], which relies on at least
     * one menu paint having happened.
     */
    private byte[] menuItems;

    /**
     * Counts drawMenu calls since the last setState and drives the menu slide-in and reveal
     * timing.
     */
    private static int animStep = 0;
    /**
     * menuPhase runs from 0 to 3 as the cursor slides to its row; menuDirection is +1 or -1 and
     * sets which side it slides in from.
     */
    private int menuPhase, menuDirection;
    /**
     * Paint count at which every menu item has appeared: 8 + 3 per item + 2, e.g. 25 for the five
     * main items.
     */
    private int revealStep;
    /**
     * Item ids index the textRects rows in drawMenu; keyPressed clamps them with Math.min(5, id),
     * so id 6 takes the same branch as id 5.
     */
    private static final byte[] mainMenuItems = {0, 2, 3, 4, 5};
    private static final byte[] gameMenuItems = {1, 2, 3, 6};
    /**
     * Level-select page 0 to 6: page 0 is the tutorial (level 6) and page n is level n - 1.
     */
    private static int selectedPage = 0;
    /**
     * Story shown on the level-select screen, (selectedPage + 6) % 7: page 0 gives text 6, the
     * tutorial text, and page 1 gives text 0.
     */
    private int storyIndex;
    /**
     * One outline colour per level-select page; its length also sets how many level icons are
     * drawn.
     */
    private final int[] pageColors = {0x52d6b8, 0xfc95bd, 0xf847fd, 0xfcba00, 0x215b7a, 0xd84b7d, 0x2b0a6c};


    private String[] storyTexts = new String[]{
            "邻居为了能从珍妮的恶作剧中缓过劲来,便登记了一次环球旅行来逃避他．他没有注意到的是珍妮跟他一起,在本关中你将学习如何控制珍妮,和如何在这个来自地狱的邻居的身上搞恶作剧．尽情享受吧！",
            "邻居旅游的第一站便是中国,清早他便要去沙滩逛逛,想重新拾起一直在沙滩上度过下半辈子的梦想,不过哪儿有邻居,哪儿就会出现我们的珍妮了.",
            "在充满魅力和蕴涵深厚文化底蕴的中国,喜欢中国文化愚笨的邻居开心的观光着,而珍妮一定要以自己的风格继续保持让邻居“开心”.",
            "在抵达印度后,有些松弛的沙滩非常舒服,邻居尽情的在享受这他的旅行之乐,根本没有注意到珍妮的存在,我们的珍妮这次会采取什么行动让邻居的旅途更“快乐”点？",
            "经受了珍妮的数次恶作剧,邻居已经有点不耐烦了, 所以,一边体形较大的大象已经成为邻居的出气筒. 但动物也都有自己的权利,所以珍妮已经准备为大象报仇了.",
            "准备离开印度回家的邻居,打算在前一天能够好好享受一下这次的沙滩之旅,这次邻居准备的很充分,本以为可以度过愉快的一天,显然他没有将珍妮考虑在内,珍妮打算让邻居在旅途的最后度过很有意义的一天.",
            "教学关卡,在这里,你可以学到游戏中,最基本的操作."
    };

    /**
     * Copies the layout metrics before entering the first splash, so every later screen can read
     * them.
     */
    public MainCanvas() {
        rowStep = GameWorld.viewMetrics[2];
        rowsPerPage = GameWorld.viewMetrics[3];
        charsPerLine = GameWorld.viewMetrics[4];
        setFullScreenMode(true);
        currentFont = font;
        charWidth = GameWorld.viewMetrics[0];
        lineHeight = GameWorld.viewMetrics[1];
        // Starts at the first splash; each splash then advances itself in paint.
        setState((byte) -3);
    }

    /**
     * Every transition goes through here, so its resets (player position, frame, animStep,
     * Navigator) happen on each state change, even when the new state is the same as the old one.
     */
    public static void setState(byte newState) {
        PlayerState.playerX = 0;
        PlayerState.playerY = 0;
        frame = 0;
        // Saved before state is overwritten so that screens 4, 5, 6 and 13 can return to the
        // caller.
        previousState = state;
        state = newState;
        animStep = 0;
        Navigator.reset();
        // layoutIndex picks a row of softKeyLayouts: 5 and 6 show only the second slot, 10 and 13
        // show both, 4 shows only the first. Row 3 is never chosen here.
        switch (state) {
            case 5:
            case 6:
                layoutIndex = 2;
                break;
            case 10:
            case 13:
                layoutIndex = 0;
                break;
            case 4:
                layoutIndex = 1;
                break;
            default:
                layoutIndex = -1;
                break;
        }

        // Extra setup per target state; it runs after the shared reset, so values set here, such
        // as frame in case 4, are not cleared.
        switch (newState) {
            case 2:
            case 11:
                Renderer.resetQueue();
                break;
            case 16:
                animTick = 0;
                break;
            case 7:
                if (!GameWorld.prankPlaying && !GameWorld.levelPassed) {
                    if (GameWorld.playerCaught) {
                        Navigator.go(4);
                    } else if (GameWorld.roundTimedOut) {
                        Navigator.go(5);
                    } else {
                        // The index passed depends on the outcome: 3 if a prank plays or the level
                        // is passed, 4 if caught, 5 if timed out, otherwise currentLevel / 2. The
                        // tutorial, level 6, uses 0.
                        Navigator.go(PlayerState.currentLevel == 6 ? 0 : PlayerState.currentLevel / 2);
                    }
                } else {
                    Navigator.go(3);
                }
                break;
            case 4:
                // Puts the cursor on the option saved last time, 0 or 1.
                frame = Navigator.lastChoice;
                break;
            case 10:
                // Opens on the level after the current one, wrapping at 7: currentLevel 0 gives
                // page 1, and the tutorial's 6 gives page 0.
                selectedPage = (PlayerState.currentLevel+1) % 7;
                messageShown = false;
                gameActive = false;
                stepIndex = 0;
                // Also the tick that moves the level-select cursor sprite, so it restarts on each
                // entry.
                GameWorld.tickCount = 0;
                Renderer.resetQueue();
                break;
        }
    }


    /**
     * Queues a filled 260 by 340 rectangle starting 10 pixels above and left of
     * PlayerState.playerX/playerY. setState zeroes that position, so the box overruns the 240 by
     * 320 area that paint masks at the end.
     */
    public static void drawBox(int color) {
        Renderer.drawRect(
                (byte) 1,
                PlayerState.playerX - 10, PlayerState.playerY - 10,
                260, 340,
                true, 20, color, 0
        );
    }



    /**
     * Sorts Renderer.order by depth, draws in that order, then empties the queue, so everything
     * queued in one paint is drawn once and then dropped.
     */
    private void renderSprites(Graphics graphics) {
        // === 插入排序（按 depth 从小到大）===
        for (int i = 1; i < Renderer.queuedCount; i++) {
            // Entries already in order are skipped. The strict < keeps equal depths in queue
            // order, so sprites on the same depth draw in the order they were queued.
            if (Renderer.depths[Renderer.order[i]] < Renderer.depths[Renderer.order[i - 1]]) {
                int temp = Renderer.order[i];
                int j = i - 1;
                // The first shift needs no test because the check above already found order[i]
                // smaller than its neighbour.
                do {
                    Renderer.order[j + 1] = Renderer.order[j];
                } while (--j >= 0 && Renderer.depths[temp] < Renderer.depths[Renderer.order[j]]);
                Renderer.order[j + 1] = temp;
            }
        }

        // === 按顺序绘制每个精灵 ===
        for (int i = 0; i < Renderer.queuedCount; i++) {
            Renderer.drawQueued(graphics, Renderer.order[i]);
        }

        // === 清空队列 ===
        Renderer.queuedCount = 0;
    }



    private static void drawSoftKeys() {
        // Play, the main menu and the pause overlay show no soft keys even when a layout is set.
        if (state == 15 || state == 2 || state == 7 || layoutIndex == -1) {
            return;
        }
        for (int i = 0; i < softKeyLayouts[layoutIndex].length; i++) {
            // -1 leaves a slot empty. Only the values 0 and 1 draw, picking 17-pixel rows of image
            // 14. softKeyX needs one entry per column of the layout row.
            if (softKeyLayouts[layoutIndex][i] == -1) {
                continue;
            }

            switch (softKeyLayouts[layoutIndex][i]) {
                case 0:
                case 1:
                    Renderer.drawRegion(
                            14,
                            softKeyX[i], 309,
                            0, softKeyLayouts[layoutIndex][i] * 17, 32, 16,
                            3, (byte) 0, 120);
                    break;

            }
        }
    }


    public final void paint(Graphics graphics) {
        // Runs first, so a state changed here is drawn in the same call: at frame 41 of level
        // loading the first play frame is painted immediately.
        switch (state) {
            case 7:
                GameWorld.update();
                break;
            case 11:
                if (frame >= 41) {
                    setState((byte) 7);
                }
                break;
        }
        switch (state) {
            case -3:
            case -2:
            case -1:
            case 0: {
                // On the first frame of each splash, the previous image is released and the next
                // one is loaded. Each splash lasts 25 frames, and -1 moves on to loading (14).
                if (frame == 0) {
                    switch (state) {
                        case -3:
                            splashImage = 57;
                            Renderer.show(57);
                            break;
                        case -2:
                            splashImage = 88;
                            Renderer.hide(57);
                            Renderer.show(88);
                            break;
                        case -1:
                            splashImage = 15;
                            Renderer.hide(88);
                            Renderer.show(15);
                            break;
                        case 0:
                            splashImage = 36;
                            Renderer.hide(15);
                            Renderer.show(36);
                            break;
                    }
                }

                // Each splash is drawn for 25 paints. State 0 draws at the top-left corner, and
                // the others draw centred at 120,160.
                if (frame < 25) {
                    frame++;
                    switch (state) {
                        case -1:
                            drawBox(0);
                            break;
                        default:
                            drawBox(0xffffff);
                            break;
                    }
                    switch (state) {
                        case 0:
                            Renderer.drawSprite(
                                    splashImage, 0, 0,
                                    20, (byte) 0, 0);
                            break;
                        default:
                            Renderer.drawSprite(
                                    splashImage, 120, 160,
                                    3, (byte) 0, 0);
                            break;
                    }
                } else {
                    // Only -3, -2 and -1 have a successor here; -1 goes straight to loading, 14.
                    switch (state) {
                        case -3:
                            setState((byte) -2);
                            break;
                        case -2:
                            setState((byte) -1);
                            break;
                        case -1:
                            setState((byte) 14);
                            break;
                    }
                }
                break;
            }
            // Loading spreads its work over frames 3, 5, 10 and 12 so the bar is redrawn between
            // steps. GameWorld is built before LevelData.loadGameData and loadProgress, and the
            // intro starts at frame 20.
            case 14: {
                drawBox(0);
                frame++;
                Renderer.drawText((byte) 4, "加载中", 120, 160, 33, 0xffffff, 120);
                // The bar is 240 * frame / 20 pixels wide, e.g. 120 at frame 10 and the full 240
                // at frame 20.
                Renderer.drawRect((byte) 1, 0, 166,
                        240 * frame * 1000 / 20 / 1000, 2,
                        true, 20, 0xff0000, 120);
                switch (frame) {
                    case 3:
                        charWidth = GameWorld.viewMetrics[0];
                        lineHeight = GameWorld.viewMetrics[1];
                        break;
                    case 5:
                        game = new GameWorld();
                        break;
                    case 10:
                        LevelData.loadGameData();
                        break;
                    case 12:
                        loadProgress();
                        break;
                }
                if (frame == 20) {
                    setState((byte) 16);
                }
                break;
            }
            case 16: {
                drawBox(0xffffff);

                // Ticks 68 to 70 draw only the white box, a short blank pause between the slide-in
                // and the prompt.
                if (++animTick >= 68 && animTick <= 70) {
                    break;
                }

                int heroX = 0;
                // The panel rises quadratically: offset = 20t + t², so at t = 7 heroY = 538 - 189
                // = 349, and from t = 8 it is held at 320 (538 - 224 = 314 is clamped).
                final int panelOffset = 20 * animTick + animTick * animTick;
                final int heroY = Math.max(538 - panelOffset, 320);

                Renderer.drawSprite(36, 120, 160, 3, (byte) 0, 0);

                // Once heroY settles at 320, the panel sits at y 212.
                final int panelY = heroY - 108;
                short[][] rects = {
                        {0, 0, 352, 68},
                        {0, 67, 352, 69},
                        {0, 136, 352, 66},
                        {0, 203, 352, 65}
                };
                // (animTick / 2) % 4 picks one of the four source rectangles, changing every 2
                // ticks.
                Renderer.drawRegion(
                        40, 120, panelY,
                        rects[(animTick / 2) % 4],
                        33, (byte) 0, 0
                );
                Renderer.drawRect((byte) 1, 0, panelY - 8, 240, 158, true, 20, 0xF8FCD0, 0);
                // Between ticks 12 and 36 sprite 41 is skipped on every other pair of ticks, which
                // makes it blink.
                if (!(animTick >= 12 && animTick <= 36 && animTick / 2 % 2 == 0)) {
                    Renderer.drawSprite(41, 240, heroY, 40, (byte) 0, 0);
                }

                // From tick 40 sprite 38 slides left 30 pixels per tick, x = max(250 - 30t, 5),
                // reaching 5 at t = 9. It blinks while t is 10 to 22.
                if (animTick >= 40) {
                    int t = animTick - 40;
                    heroX = Math.max(250 - t * 30, 5);
                    if (!(t >= 10 && t <= 22 && animTick / 2 % 2 == 0)) {
                        Renderer.drawSprite(38, heroX, 320, 36, (byte) 0, 0);
                    }
                }

                // The prompt shows only when animTick / 3 is odd. keyPressed accepts a key once
                // animTick passes 74.
                if (animTick > 70) {
                    if (animTick / 3 % 2 != 0) {
                        Renderer.drawText((byte) 4, "按任意键继续", 120, 295, 33, 0, 0);
                    }
                    Renderer.drawSprite(37, 120, 0, 17, (byte) 0, 0);
                }

                break;
            }
            case 2:
            case 3:
                drawBox(0xC2DEF4);
                drawMenu();
                break;
            case 4: {
                drawBox(bgColor);
                Renderer.drawText((byte) 4, "声音设置", 120, 40, 17, textColor, 1);
                Renderer.drawText((byte) 4, "声音开", 120, 155, 33, textColor, 2);
                Renderer.drawText((byte) 4, "声音关", 120, 165, 17, textColor, 3);
                // frame 0 puts the cursor on the upper line and frame 1 on the lower one.
                int y = 155 - lineHeight / 2 - 5;
                if (frame == 1) {
                    y = 165 + lineHeight / 2 - 5;
                }
                Renderer.drawCursor(
                        (byte) 2, 120 - charWidth * 3 - 5, y,
                        10, 10, 0, 360, true, 20, textColor, 4
                );
                break;
            }
            case 5: {
                drawBox(bgColor);
                String[] titles = {"游戏介绍:???", "操作方法:???"};
                String[] bodies = new String[10];
                bodies[0] = "                                         脾气暴躁的邻居，每次见到珍妮，都要狠狠的打骂一番，所以珍妮现在要开始教训教训这狂妄自大的家伙了，但是手段却不会相同，为了避免正面的冲突，让对方受的气没处消，是最好的整蛊方法。";
                bodies[1] = "                                         方向键或数字键2，4，6，8：控制方向。2键：到达特定地点。确认键或5键：使用道具。1，3键：切换道具。*键：切换到邻居视窗。";
                bodies[2] = "左软键进入中途菜单，右软键暂停。";
                // Builds one string, then cuts it into charsPerLine slices. The runs of leading
                // spaces in the first two bodies give all-blank slices, and those mark where a
                // section title goes.
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < 3; i++) {
                    buffer.append(bodies[i]);
                }
                String text = buffer.toString();

                int size = text.length() / charsPerLine + 3;
                String[] lines = new String[size];
                int count = 0;
                int skipped = 0;
                int start = 0;
                int end;

                do {
                    // start moves forward before the slice is taken, so the first slice read is
                    // [charsPerLine, 2 * charsPerLine); the first chunk is only spaces and is
                    // never stored.
                    int step = start + charsPerLine;
                    start = step;
                    end = Math.min(step + charsPerLine, text.length());

                    String line = text.substring(start, end);

                    boolean blank = isBlank(line);
                    lines[count++] = line;
                    if (blank) {
                        // 空白段：补齐到新页后插入标题
                        int pad = (rowsPerPage - count % rowsPerPage) % rowsPerPage;

                        if (skipped != 0) {
                            for (int i = 0; i < pad; i++) {
                                lines[count++] = line;
                            }
                        }

                        lines[count++] = titles[skipped];
                        lines[count++] = line;
                        skipped++;

                        // Subtracting charsPerLine cancels the advance at the top of the loop, so
                        // the next slice starts at the first non-space character after the blank
                        // run.
                        start = skipSpaces(text, end) - charsPerLine;
                    }
                } while (end < text.length());

                // tinted is true, so title rows ending in ":???" draw in magenta with that suffix
                // removed.
                pageCount = drawWrappedText(
                        lines, count,
                        rowStep, 120, GameWorld.viewMetrics[5], rowsPerPage,
                        textColor, 315, 100, frame, true
                );

                break;
            }
            case 6: {
                drawBox(bgColor);
                drawAbout();
                break;
            }
            case 7:
                drawBox(0xC8FFFF);
                // The queue is cleared before the world queues its sprites, so the box queued
                // above and the world are drawn in this paint.
                game.clearQueue();
                game.render();


                if(PlayerState.currentLevel == 6 && gameActive){
                    if (messageShown) {
                        drawTutorialText();
                        break;
                    }

                    boolean triggered = false;
                    // Tutorial step conditions: step 0 fires at once; step 1 fires past the door
                    // by 30 or when lastDir is 2; step 2 fires within 5 pixels of the stairs; step
                    // 3 fires near item slot 1; step 4 fires near prank spot 3 in zone 5; step 5
                    // fires more than 10 ticks after the level is passed.
                    switch (stepIndex) {
                        case 0:
                            triggered = true;
                            break;
                        case 1:
                            if ((game.player.zone == 0 && game.player.posX >= Layout.doorRects[0][0] + 30) || game.player.lastDir==2) {
                                triggered = true;
                            }
                            break;
                        case 2:
                            if (game.player.zone == 0
                                    && game.player.posX >= Layout.stairRects[0][0] - 5
                                    && game.player.posX <= Layout.stairRects[0][1] + 5
                                    && !game.player.blocked) {
                                triggered = true;
                            }
                            break;
                        case 3:
                            int slotLeft = PlayerState.itemRects[1][0] - 5;
                            int slotRight = PlayerState.itemRects[1][0] + PlayerState.itemRects[1][2] + 5;
                            if (game.player.zone == 0 && game.player.posX >= slotLeft && game.player.posX <= slotRight && !game.player.blocked) {
                                triggered = true;
                            }
                            break;
                        case 4:
                            int spotLeft = PlayerState.prankRects[3][0] - 5;
                            int spotRight = PlayerState.prankRects[3][0] + PlayerState.prankRects[3][2] + 5;
                            if (game.player.zone == 5 && game.player.posX >= spotLeft && game.player.posX <= spotRight
                                    && !game.player.blocked) {
                                triggered = true;
                            }
                            break;
                        case 5:
                            if (GameWorld.levelPassed && GameWorld.tickCount - GameWorld.tickStart > 10) {
                                triggered = true;
                            }
                            break;
                    }

                    // Shows the step's message from page 0. While messageShown is true, only the
                    // message is drawn, until confirm clears it in keyPressed.
                    if (triggered) {
                        messageShown = true;
                        frame = 0;
                        game.player.stepTarget = 9;
                        game.player.setState((byte)8);
                    }
                }
                break;
            // Drawn until any key; keyPressed case 15 then restores savedState.
            case 15:
                drawBox(0);
                Renderer.drawText((byte) 4, "暂   停", 120, 150, 17, 0xffffff, 1);
                Renderer.drawText((byte) 4, "按任意键继续", 120, 180, 17, 0xffffff, 1);
                break;
            case 9:
                // Source y 34 is the third 17-pixel band of image 14, after the two bands
                // drawSoftKeys uses.
                Renderer.drawRegion(
                        14,
                        120, 160,
                        0, 34, 32, 16,
                        3, (byte) 0, 0
                );
                paused = false;
                break;
            case 10:
                drawBox(0x478EEF);
                drawLevelSelect();
                break;
            case 11: {
                drawBox(0);
                Hud.drawHud(frame, 40, 120, 160);
                // frame is incremented before the switch. Frames not listed call
                // loadLevelImages(frame - 15), which acts only at 15, 18, 20, 22, 25, 28 and 31.
                // Paint moves to state 7 once frame reaches 41.
                switch (++frame) {
                    case 5:
                        game.levelData.loadLayer("mapLayer_0");
                        break;
                    case 8:
                        Renderer.drawMap(game.levelData.mapId, 1);
                        break;
                    case 12:
                        // Tutorial flags are reset for every level; the step checks in play also
                        // need currentLevel 6.
                        messageShown = false;
                        gameActive = true;
                        stepIndex = 0;

                        game.begin();
                        break;
                    default:
                        loadLevelImages(frame - 15);
                        break;
                }
                break;
            }
            // The message shows for 21 paints and then returns to the main menu.
            case 12: {
                drawBox(bgColor);
                frame++;
                Renderer.drawText((byte) 4, "恭喜,全部通关", 120, 160, 33, textColor, 100);
                if (frame > 20) {
                    setState((byte) 2);
                }
                break;
            }
            case 13:
                drawBox(bgColor);
                Renderer.drawText((byte) 4, "退出游戏吗?", 120, 160, 33, textColor, 100);
                break;
        }

        // Soft keys are queued after the screen content and before the sort, so they are drawn in
        // the same pass.
        drawSoftKeys();
        renderSprites(graphics);

        // Resets the clip and paints black over x ≥ 240 and y ≥ 320, hiding anything drawn outside
        // the 240 by 320 area, including the oversized background box.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.setColor(0);
        graphics.fillRect(240, 0, 400, 400);
        graphics.fillRect(0, 320, 400, 400);

    }

    /**
     * Loads images by loading step. Some depend on the level: 71 for levels 2 and 4, and 22 for
     * levels 1, 2 and 4. Index 16 loads the third column of every LevelData.table row.
     */
    private static void loadLevelImages(int index) {
        switch (index) {
            case 0:
                Renderer.show(60);
                break;
            case 3:
                Renderer.show(58);
                break;
            case 5:
                Renderer.show(81);
                break;
            case 7:
                Renderer.show(101);
                Renderer.show(34);
                break;
            case 10:
                if(PlayerState.currentLevel ==2||PlayerState.currentLevel ==4){
                    Renderer.show(71);
                }
                break;
            case 13:
                if(PlayerState.currentLevel ==1||PlayerState.currentLevel ==2||PlayerState.currentLevel ==4){
                    Renderer.show(22);
                }
                break;
            case 16:
                for (int i = 0; i < LevelData.table.length; i++) {
                    Renderer.show(LevelData.table[i][2]);
                }
                break;
        }
    }

    /**
     * Returns the index of the first non-space at or after index, looking at most 50 characters
     * ahead (index + 50 if all are spaces). The text must have 50 characters from index, because
     * substring throws otherwise.
     */
    private static int skipSpaces(String text, int index) {
        String segment = text.substring(index, index + 50);
        char[] chars = segment.toCharArray();
        int skipped = 0;

        for (int i = 0; i < chars.length && chars[i] == ' '; i++) {
            skipped++;
        }

        return index + skipped;
    }


    /**
     * An empty string also counts as blank.
     */
    private static boolean isBlank(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != ' ') {
                return false;
            }
        }
        return true;
    }


    /**
     * Draws one page of rowsPerPage rows and returns the page count. Example: count 17 with
     * rowsPerPage 8 gives (16 / 8) + 1 = 3 pages. count 0 still gives 1. The third argument is
     * the row step, not an x position.
     */
    private static int drawWrappedText(String[] lines, int count,
                                       int lineHeight, int x, int y, int rowsPerPage, int color, int arrowY,
                                       int spacing, int page, boolean tinted) {
        // E.g. pageCount 3: page -1 wraps to 2 and page 3 wraps to 0; in-range pages are
        // unchanged.
        pageCount = (count - 1) / rowsPerPage + 1;
        if (page >= pageCount || page < 0) {
            page = (page + pageCount) % pageCount;
        }
        int first = page * rowsPerPage;



        for (int i = 0; i < rowsPerPage && first + i < count; i++) {
            // trim drops the leading spaces left over from the space-padded source text.
            String text = lines[first + i].trim();
            int rowColor = color;
            if (tinted && text.endsWith(":???")) {
                text = text.substring(0, text.length() - ":???".length());
                rowColor = 0xff00ff;
            }
            Renderer.drawText((byte) 4, text, x, y + i * lineHeight, 17, rowColor, 100);
        }

        // ">>" shows on every page except the last, and "<<" on every page except the first.
        if (page != pageCount - 1) {
            Renderer.drawText((byte) 4, ">>", x + 1,
                    arrowY, 36, color, 100);
        }

        if (page != 0) {
            Renderer.drawText((byte) 4, "<<", x - 1,
                    arrowY, 40, color, 100);
        }

        return pageCount;
    }


    /**
     * Scrolls the title and lines up 2 pixels per paint from y 320. E.g. lineHeight 12 gives a
     * step of 15 and a height of 105, so the block leaves the top at frame 213 and frame goes back
     * to 0.
     */
    private void drawAbout() {
        int lineStep = lineHeight + 3;
        int startY = 320 - (frame << 1);
        int totalHeight = (aboutLines.length + 1) * lineStep;

        Renderer.drawText((byte) 4, "关      于", 120, startY, 17, textColor, 1);

        for (int i = 0; i < aboutLines.length; i++) {
            Renderer.drawText((byte) 4, aboutLines[i], 120, startY + (i + 1) * lineStep, 17, textColor, 100);
        }

        frame++;
        if (startY + totalHeight < 0) {
            frame = 0;
        }
    }


    /**
     * The panels slide in from the right, x = max(290 - 35 * animStep, 100), settling at 100 by
     * animStep 6. Item i's text appears at animStep 8 + 3i, and the cursor appears once revealStep
     * is reached.
     */
    private void drawMenu() {
        switch (state) {
            case 2:
                menuItems = mainMenuItems;
                break;
            case 3:
                menuItems = gameMenuItems;
                break;
        }
        animStep++;
        Renderer.drawSprite(39, 120, 160, 3, (byte) 0, 0);
        int xPos = Math.max(290 - animStep * 35, 100);

        // Each row is {source y, height} in image 56 for one item id. Source x 104 picks the
        // highlighted version.
        int[][] textRects = {
                {0, 26}, {26, 24}, {51, 25}, {77, 25},
                {103, 25}, {128, 25}, {154, 25}
        };

        for (int i = 0; i < menuItems.length; i++) {
            int itemY = 50 + i * 46;
            Renderer.drawSprite(55, xPos, itemY, 3, (byte) 0, 0);
            int highlight = 0;
            if (animStep > revealStep && menuPhase == 3 && i == frame) {
                highlight = 1;
            }
            if (animStep >= 8 + i * 3) {
                Renderer.drawRegion(56, xPos, itemY, highlight * 104,
                        textRects[menuItems[i]][0], 104, textRects[menuItems[i]][1],
                        3, (byte) 0, 0);
            }
        }

        // Set after the loop, so the first paint after entering compares against the previous
        // menu's value.
        revealStep = 8 + menuItems.length * 3 + 2;

        if (animStep == revealStep) {
            menuPhase = 2;
            menuDirection = 1;
        }

        if (animStep >= revealStep) {
            int cursorX = xPos + 98;
            // After a move, menuPhase goes from 0 to 3, so the cursor starts 45 pixels from its
            // row and closes 15 per paint, from above for +1 and from below for -1.
            int cursorY = 50 + 46 * frame - (15 * (3 - menuPhase) * menuDirection);
            Renderer.drawSprite(54, cursorX, cursorY - 3, 20, (byte) 0, 0);
            menuPhase = Math.min(menuPhase + 1, 3);
        }
    }

    /**
     * Draws the level strip, story picture and paged story text for selectedPage. Pages past
     * unlockedLevel + 1 use the locked band (source y 14), so with no save only page 0 is open.
     */
    private void drawLevelSelect() {
        storyIndex = ((selectedPage + 6) + 7) % 7;
        Renderer.drawSprite(72, 32, 56, 20, (byte) 0, 100);
        for (int i = 0; i < 3; i++) {
            Renderer.drawRect(
                    (byte) 1, 55 - i, 95 - i,
                    129 + i * 2, 129 + i * 2,
                    false, 20, pageColors[selectedPage], 100
            );
        }

        Renderer.drawSprite(73, 101, 109, 20, (byte) 0, 100);
        Renderer.drawRegion(74, 103, 111,
                storyIndex * 34, 0, 34, 34,
                20, (byte) 0, 100
        );

        for (int i = 0; i < pageColors.length; i++) {
            int unlocked = (i <= unlockedLevel + 1) ? 0 : 14;
            Renderer.drawRegion(
                    75, 53 + i * 18, 93,
                    i * 26, unlocked,
                    26, 14, 36, (byte) 0,
                    (i == selectedPage ? 1 : 0) + 100
            );
        }

        GameWorld.tickCount++;
        // The cursor sprite moves between two heights 3 pixels apart, every 2 ticks.
        Renderer.drawSprite(76, 53 + selectedPage * 18 + 17, 77 + (GameWorld.tickCount / 2 % 2) * 3, 33, (byte) 0, 100);

        String text = storyTexts[storyIndex];
        int totalSegments = text.length() / 6 + 3;
        String[] segments = new String[totalSegments];
        int segCount = 0;

        // Cuts the story into 6-character pieces, e.g. 20 characters gives 4 pieces and (3 / 3) +
        // 1 = 2 pages of 3 rows.
        do {
            int from = segCount * 6;
            int to = Math.min((segCount + 1) * 6, text.length());
            segments[segCount] = text.substring(from, to);
            segCount++;
        } while (segCount * 6 < text.length());

        // arrowY 640 puts the text arrows in the masked area below 320; sprite 77 marks further
        // pages instead.
        pageCount = drawWrappedText(
                segments, segCount,
                20, 120, 161,
                3, 0xffff00,
                640, 100, frame, false);

        if (frame != pageCount-1) {
            Renderer.drawSprite(77, 181, 221, 40, (byte) 0, 100);
        }
    }


    private boolean paused = false;
    /**
     * Stays true after the first hideNotify, so repeated hides keep the first saved state instead
     * of saving 15.
     */
    private boolean wasHidden = false;

    public final void keyPressed(int key) {
        switch (state) {
            case 15:{
                // Assigned directly rather than through setState, so frame and the other counters
                // keep their values; play and state 9 go to the in-game menu instead.
                state = savedState;
                switch (savedState) {
                    case 7:
                    case 9:
                        setState((byte) 3);
                        break;
                }
                wasHidden = false;
                break;
            }
            case 16:
                if (animTick > 74) {
                    setState((byte) 2);
                }
                break;
            case 2:
            case 3: {
                // Keys are ignored until the reveal is over and the cursor has settled.
                if (revealStep < animStep && menuPhase == 3) {
                    switch (key) {
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            // Main id 0 opens level select and id 1 resumes play. On the main menu
                            // id 5 asks to exit; on the in-game menu id 6 goes back to the main
                            // menu.
                            switch (Math.min(5, menuItems[frame])) {
                                case 0:
                                    setState((byte) 10);
                                    break;
                                case 1:
                                    Renderer.hide(55);
                                    Renderer.hide(56);
                                    setState((byte) 7);
                                    break;
                                case 2:
                                    setState((byte) 4);
                                    return;
                                case 3:
                                    setState((byte) 5);
                                    return;
                                case 4:
                                    setState((byte) 6);
                                    return;
                                case 5:
                                    switch (state) {
                                        case 2:
                                            setState((byte) 13);
                                            break;
                                        case 3:
                                            setState((byte) 2);
                                            break;
                                    }
                                    return;
                            }
                            break;
                        case -2:
                        case KEY_NUM8:
                            if (revealStep < animStep && menuPhase == 3) {
                                if (frame < menuItems.length - 1) {
                                    // Setting menuPhase to 0 also blocks keys for the three paints
                                    // the cursor needs to settle.
                                    menuPhase = 0;
                                    menuDirection = 1;
                                    frame++;
                                }
                            }
                            break;
                        case -1:
                        case KEY_NUM2:
                            if (revealStep < animStep && menuPhase == 3) {
                                if (frame > 0) {
                                    menuPhase = 0;
                                    menuDirection = -1;
                                    --frame;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    case -6:
                    case -5:
                    case KEY_NUM5: {
                        if(frame==1){
                            if(Navigator.lastChoice == 0){
                                Navigator.reset();
                            }
                        }
                        // setState(4) reads this back into frame next time;
                        // setState(previousState) returns to whichever screen opened the settings.
                        Navigator.lastChoice = frame;
                        setState(previousState);
                        break;
                    }
                    case -2:
                    case KEY_NUM8:
                        // The cursor wraps between the two options, 0 and 1.
                        if (++frame == 2) {
                            frame = 0;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (--frame == -1) {
                            frame = 1;
                        }
                        break;
                }
                break;
            }
            case 5: {
                switch (key) {
                    case -7:
                        setState(previousState);
                        break;
                    case -4:
                    case KEY_NUM6:
                        // Clamped by pageCount from the last paint of the help text.
                        if (++frame >= pageCount) {
                            frame = pageCount - 1;
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        if (--frame <= 0) {
                            frame = 0;
                        }
                        break;
                }
                break;
            }
            case 6: {
                switch (key) {
                    case -11:
                    case -7:
                    case -5:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 7: {
                // While a tutorial message is shown, confirm advances the step. After step 6 with
                // levelPassed set, progress is saved with at least level 0 unlocked, and play
                // returns to level select.
                if(PlayerState.currentLevel == 6 && gameActive&&messageShown) {
                    switch (key) {
                        case -5:
                        case KEY_NUM5:
                            messageShown = false;
                            stepIndex++;
                            Hud.tick = GameWorld.tickCount;
                            if (GameWorld.levelPassed && stepIndex == 6) {
                                PlayerState.currentLevel = 0;
                                if(unlockedLevel ==-1){
                                    unlockedLevel=0;
                                }
                                saveProgress();
                                setState((byte) 10);
                            }
                            break;
                        case -3:
                        case KEY_NUM4:
                            if (--frame <= 0) {
                                frame = 0;
                            }
                            break;
                        case -4:
                        case KEY_NUM6:
                            if (++frame >= pageCount) {
                                frame = pageCount - 1;
                            }
                            break;
                    }
                }else if (game.menuOpen) {
                    switch (key) {
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            if (frame == 0) {
                                setState((byte) 11);
                            } else if (frame == 1) {
                                setState((byte) 2);
                            }
                            break;
                        case -1:
                        case KEY_NUM2:
                            frame = 0;
                            break;
                        case -2:
                        case KEY_NUM8:
                            frame = 1;
                            break;
                    }
                } else {
                    game.onKeyPressed(key);
                }
                // Soft-key actions are dropped after a catch, a pass or a timeout, and while
                // moveState is 2 or 10.
                if (GameWorld.playerCaught || GameWorld.levelPassed || GameWorld.roundTimedOut || game.player.moveState == 2 || game.player.moveState == 10) {
                    break;
                }
                switch (key) {
                    case -6:
                        setState((byte) 3);
                        break;
                    case -7:
                        setState((byte) 9);
                        break;
                }
                break;
            }
            case 9: {
                switch (key) {
                    case -7:
                        setState((byte) 7);
                        break;
                }
                break;
            }
            case 10: {
                switch (key) {
                    case -7:
                        setState((byte) 2);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Page 0 runs the tutorial, level 6, with gameActive set; other pages run
                        // level page - 1.
                        if (selectedPage == 0) {
                            gameActive = true;
                            PlayerState.currentLevel = 6;
                        } else {
                            PlayerState.currentLevel = selectedPage - 1;
                        }
                        setState((byte) 11);
                        break;
                    case -4:
                    case KEY_NUM6:
                        // Moving right stops at unlockedLevel + 1, and each move resets frame to
                        // the first story page.
                        if (selectedPage < unlockedLevel + 1) {
                            frame = 0;
                            selectedPage++;
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        if (selectedPage > 0) {
                            frame = 0;
                            --selectedPage;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (++frame >= pageCount) {
                            frame = pageCount - 1;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (frame > 0) {
                            --frame;
                        }
                        break;

                }
                break;

            }
            case 13: {
                switch (key) {
                    case -7:
                        setState(previousState);
                        break;
                    case -6:
                        // Ends the app through the MIDlet and drops the static reference to it.
                        GameMIDlet.instance.destroyApp(true);
                        GameMIDlet.instance.notifyDestroyed();
                        GameMIDlet.instance = null;
                        break;
                }
                break;
            }
        }
    }


    public final void keyReleased(int key) {
        switch (state) {
            case 7:
                game.onKeyReleased(key);
                break;
        }
    }

    private static String saveName = "game" + "HellSea" + "Fif";
    /**
     * Highest unlocked level; -1 when no save exists, which leaves only the tutorial page open.
     */
    static int unlockedLevel ;

    /**
     * Writes unlockedLevel as one 4-byte int. Record 1 is overwritten when the store has records;
     * otherwise the first record is added, which in RMS gets id 1. Errors are printed and ignored.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeInt(unlockedLevel);

            byte[] data = bos.toByteArray();

            bos.close();
            dos.close();

            RecordStore rs = RecordStore.openRecordStore(saveName, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store write error ");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io error");
        }
    }


    /**
     * Reads record 1 into both unlockedLevel and PlayerState.currentLevel, or sets both to -1 when
     * the store is empty. On an error both keep their current values.
     */
    private static void loadProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore(saveName, true);

            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);

                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);

                PlayerState.currentLevel = unlockedLevel = dis.readInt();

                bis.close();
                dis.close();
            } else {
                PlayerState.currentLevel = -1;
                unlockedLevel = -1;
            }
            rs.closeRecordStore();

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io read error ");
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store read error ");
        }
    }

    public final void showNotify() {
        Navigator.reset();
    }

    /**
     * Parks the game in state 15 without setState, so keyPressed can restore the exact screen,
     * frame included.
     */
    public final void hideNotify() {
        Navigator.reset();
        if (!wasHidden) {
            savedState = state;
        }
        wasHidden = true;
        state = 15;
    }
    private byte savedState;
    /**
     * One message per tutorial step, indexed by stepIndex 0 to 5.
     */
    private String[] tutorialTexts = new String[]{
            "欢迎来到教学关卡,在这里你可以学到游戏最基本的操作,请试着用左右方向键或数字键4/6控制主角向左/向右移动",
            "小心！你已经来到别人的地方,不要被那个粗鲁的伯伯发现你,被他逮住肯定不是一件愉快的事情,头顶上的小地图显示你和他两个人的位置,你可以观察左下角得知伯伯想要干什么此外,按下*键可以进入观察模式,在该模式下你可以跟随伯伯的当前行动.",
            "在这里有个梯道,你注意了吗？在梯道按方向键下或数字键8,可以进入下面的地图.",
            "绿色箭头表示该位置有道具可以拿,走到箭头位置按方向键上或数字键2就可以拿到恶搞的道具.",
            "红色箭头表示在该位置可以摆放道具,用数字键1或3选择需要摆放的道具,按数字键5摆放道具",
            "恶搞成功了,在屏幕右上角你可以知道这一关需要恶搞的次数及你已经完成的恶搞次数,只有完成所有需要恶搞的次数才能通过这一关,我们的基础教学也全部结束了"
    };

    /**
     * Draws a 122 by 32 box near the GameWorld anchor and pages the current message 5 characters
     * at a time, one piece per page with frame as the page. E.g. 23 characters gives 5 pages.
     * arrowY -100 puts the text arrows above the screen; two sprite-52 arrows on each side mark
     * the remaining pages instead.
     */
    private void drawTutorialText() {
        int baseY = GameWorld.anchorY - 34;
        int baseX = GameWorld.anchorX + 52;

        int boxY = baseY + 1;
        Renderer.drawRect(
                (byte) 1,
                baseX, boxY,
                122, 32,
                true, 20, 0,
                100
        );
        int count = 0;
        int startIndex = count;
        String[] lines = new String[tutorialTexts[stepIndex].length() / 5 + 3];

        do {
            int from = startIndex * 5;
            int to = Math.min((startIndex + 1) * 5, tutorialTexts[stepIndex].length());
            lines[startIndex] = tutorialTexts[stepIndex].substring(from, to);
            startIndex++;
            count = startIndex * 5;
        } while (count < tutorialTexts[stepIndex].length());

        int textX = baseX + 61;
        int textY = boxY;
        int highlight = 0xffff00;
        int arrowY = boxY + 32;

        pageCount = drawWrappedText(
                lines, startIndex,
                rowStep, textX,
                textY, 1,
                highlight, -100,
                100, frame, false
        );

        if (frame != pageCount - 1) {
            for (int i = 0; i < 2; i++) {
                Renderer.drawSprite(52, textX + (1 + i * 6), arrowY, 36, (byte) 0, 100);
            }
        }

        if (frame != 0) {
            for (int i = 0; i < 2; i++) {
                Renderer.drawSprite(52, textX - (1 + i * 6), arrowY, 40, (byte) 1, 100);
            }
        }
    }


    static {
        // Requests the medium and large system fonts; the returned objects are not kept.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }
    /**
     * messageShown is true while a tutorial message is on screen, stepIndex is the current
     * tutorial step (6 ends it), and gameActive turns the tutorial checks on.
     */
    static boolean messageShown;
    static byte stepIndex;
    static boolean gameActive;
}
