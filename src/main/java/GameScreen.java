/*
 * Runs one level of a maze game on a 15 by 13 tile grid, with square cells scaled to the screen.
 * Walls, blocks, floor and HUD are pre-rendered into backBuffer, and tick and paint then work on
 * top of it. board.tiles is shared state: movement checks read it, bombs write 50 into it, and
 * blasts turn blocks into floor, after which drawBoard must redraw the buffer. reset, through
 * startLevel, must run before tick or paint, because it loads the grid, turns the marker cells
 * into the hero, blobs and chaser, and clears the bomb and item pools. The level ends in one of
 * two ways: a catch starts a growing flood that switches screens, or a cleared board starts
 * messageTimer, which then calls nextLevel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {
    /**
     * Pixel position of tile (0,0). It sits one cell left of and above the centred 13 by 11 span,
     * so column 1 and row 1 start at that span's corner.
     */
    private int offsetX;
    private int offsetY;

    /**
     * cellWidth and tileH are forced equal in the constructor, so every cell is square.
     */
    private int cellWidth;
    private int tileH;

    /**
     * Inset that centres a sprite the size of flameItemImage inside a cell; see the note before
     * its assignment.
     */
    private int padX;
    private int padY;

    /**
     * tiles is indexed [x][y] over 15 columns and 13 rows. Only code 0 counts as walkable for the
     * hero and walkers.
     */
    private MazeLevel board = new MazeLevel();

    /**
     * Holds floor, walls, blocks and HUD. It is redrawn only on level start and after a bomb
     * finishes, because those are the only times drawn codes change.
     */
    private Image backBuffer;

    private Image wallImage;
    private Image blockImage;
    private Image floorImage;
    private Image bombItemImage;
    private Image flameItemImage;
    private Image[] blobFrames = new Image[3];
    private Image[] fuseFrames = new Image[2];
    /**
     * Eight frames, two per facing: heroFacing (0, 2, 4 or 6) plus walkTick % 2.
     */
    private Image[] heroFrames = new Image[8];
    private Image[] explosionFrames = new Image[5];
    private Image burnImage;
    private Image[] chaserFrames = new Image[2];

    /**
     * Fixed pools whose slots are reused through an active flag (particles use frame > 0). When
     * every slot is busy, a new spawn is dropped.
     */
    private PanelDrawableA[] blobs = new PanelDrawableA[20];
    private Bomb[] bombs = new Bomb[20];
    private ScoreData[] items = new ScoreData[20];
    private ShotState[] particles = new ShotState[10];
    private PanelDrawableB hero = new PanelDrawableB();
    /**
     * Picks the chaser's direction each time the chaser reaches a cell centre, and can ask for a
     * bomb through attacking.
     */
    private Chaser steering = new Chaser();
    private PanelDrawableB chaser = new PanelDrawableB();
    /**
     * Each axis holds -1, 0 or 1 from the keys. preferVertical decides which axis moveHero steers
     * first, and the axis steered second wins when both can move.
     */
    private int horizontalInput;
    private int verticalInput;
    public boolean preferVertical = false;
    /**
     * Base index into heroFrames: 0 moving down, 2 up, 4 left, 6 right. The last value stays when
     * the hero stops.
     */
    private int heroFacing;
    private int walkTick;
    /**
     * Both start at 1 on each level and grow only by collecting items.
     */
    private int flameRange;
    private int bombCapacity;
    /**
     * Zero while the hero is alive. A catch sets it to 1, then each tick adds 4, and it doubles as
     * the flood's height in pixels. While it is non-zero the hero cannot move and cannot be caught
     * again.
     */
    private int floodProgress = 0;
    /**
     * Fixes the flood's column pattern for one death, so the columns grow steadily instead of
     * flickering.
     */
    private int floodSeed = 0;
    private int levelBannerTimer = 0;
    /**
     * Set to 50 when the board is cleared. The victory banner shows while it is 19 down to 1, and
     * at 1 tick calls nextLevel.
     */
    private int messageTimer = 0;
    public boolean paused = false;
    public HudPanel hud = null;

    /**
     * Ping-pong sequence, so the three blob frames animate back and forth.
     */
    private static final int[] blobFrameOrder = {0, 1, 0, 2};
    /**
     * Pixels the hero moves per tick. startLevel overwrites it with a value from 2 to 4 based on
     * cell size.
     */
    public int heroStep = 4;

    /**
     * Geometry example for a 176 by 208 screen: cell = min(176/14, 208/12) = min(12, 17) = 12,
     * offsetX = (176 - 156)/2 - 12 = -2, offsetY = (208 - 132)/2 - 12 = 26.
     */
    public GameScreen() {
        this.wallImage = super.session.images.getImage("x");
        this.blockImage = super.session.images.getImage("w");
        this.floorImage = super.session.images.getImage("gnd");
        this.bombItemImage = super.session.images.getImage("bnb");
        this.flameItemImage = super.session.images.getImage("bnf");
        this.burnImage = super.session.images.getImage("bld");
        
        this.cellWidth = super.session.screenWidth / 14;
        this.tileH = super.session.screenHeight / 12;

        if (this.cellWidth < this.tileH) {
            this.tileH = this.cellWidth;
        } else {
            this.cellWidth = this.tileH;
        }
        // Column 0 and column 14 fall outside the centred span; with the example numbers column 0
        // starts at x = -2.
        this.offsetX = (super.session.screenWidth - 13 * this.cellWidth) / 2 - this.cellWidth;
        this.offsetY = (super.session.screenHeight - 11 * this.tileH) / 2 - this.tileH;

        for (int i = 0; i < 20; i++) {
            this.blobs[i] = new PanelDrawableA();
        }
        for (int i = 0; i < 20; i++) {
            this.bombs[i] = new Bomb();
        }
        for (int i = 0; i < 20; i++) {
            this.items[i] = new ScoreData();
        }
        for (int i = 0; i < 10; i++) {
            this.particles[i] = new ShotState();
        }
        this.fuseFrames[0] = super.session.images.getImage("bs");
        this.fuseFrames[1] = super.session.images.getImage("bb");
        this.chaserFrames[0] = super.session.images.getImage("e0");
        this.chaserFrames[1] = super.session.images.getImage("e1");
        // Items, the fuse, the hero and the chaser all use this one pad, so they are centred only
        // when they match flameItemImage's size.
        this.padX = (this.cellWidth - this.flameItemImage.getWidth()) / 2;
        this.padY = (this.tileH - this.flameItemImage.getHeight()) / 2;
        for (int i = 0; i < 3; i++) {
            this.blobFrames[i] = super.session.images.getImage("bl" + i);
        }
        for (int i = 0; i < 8; i++) {
            this.heroFrames[i] = super.session.images.getImage("h" + i);
        }
        for (int i = 0; i < 5; i++) {
            this.explosionFrames[i] = super.session.images.getImage("b" + i);
        }
        // Screen-sized, so drawBuffer can blit it at (0,0) and cover the whole frame.
        this.backBuffer = Image.createImage(super.session.screenWidth, super.session.screenHeight);

        // Pulls the board up until row 1 starts 6 pixels from the top. Example: offsetY 26, tileH
        // 12, so 38 > 10 and offsetY becomes 26 - 32 = -6.
        if (this.offsetY + this.tileH > 10) {
            this.offsetY -= (this.offsetY + this.tileH) - 6;
        }
        // The HUD takes the board geometry as it stands after the pull-up and before the centring
        // shift below.
        this.hud = new HudPanel(this.offsetX, this.offsetY, this.cellWidth, this.tileH);
        // Once the pull-up above has run, the second term is 0 and this is simply the margin that
        // centres the HUD panel vertically. Board and HUD shift together because the HUD was built
        // with the pre-shift offsets.
        int shift = ((super.session.screenHeight - this.hud.getPanelHeight()) / 2) - ((this.offsetY + this.tileH) - 6);
        this.hud.moveBy(shift);
        this.offsetY += shift;
    }

    /**
     * With lives left, the current level is rebuilt and score is kept. With none, level, score and
     * lives are reset first.
     */
    public final void reset() {
        super.reset();
        if (super.session.lives == 0) {
            resetGame();
        }
        startLevel();
    }

    private void resetGame() {
        super.session.level = 0;
        super.session.score = 0;
        super.session.lives = 3;
    }

    /**
     * Order matters: loadLevel must refill tiles before loadBlobs and placeHero consume the 101
     * and 100 markers, and releaseChaser must follow loadBlobs because it takes over a blob's
     * slot. drawBoard can come first because it draws only codes 10 and 20.
     */
    private void startLevel() {
        this.board.loadLevel(super.session.level);
        drawBoard(this.backBuffer.getGraphics());
        loadBlobs();
        placeHero();
        releaseChaser();
        this.horizontalInput = 0;
        this.verticalInput = 0;
        this.bombCapacity = 1;
        this.flameRange = 1;
        this.floodProgress = 0;
        this.heroFacing = 0;
        this.walkTick = 0;
        this.levelBannerTimer = 30;
        this.messageTimer = 0;
        // Step scales with cell size: 2, plus 1 at 11 pixels, plus 1 more at 16. Example: a
        // 12-pixel cell gives 3.
        this.heroStep = 2;
        if (this.cellWidth >= 11) {
            this.heroStep++;
        }
        if (this.cellWidth >= 16) {
            this.heroStep++;
        }
        // Bombs and items from the previous attempt are cleared. Particles are left to fade on
        // their own.
        for (int i = 0; i < 20; i++) {
            this.bombs[i].active = false;
        }
        for (int i = 0; i < 20; i++) {
            this.items[i].active = false;
        }
    }

    /**
     * The bonus uses the new level number. Example: finishing level 2 raises level to 3 and adds
     * 300.
     */
    private void nextLevel() {
        super.session.level++;
        super.session.score += 100 * super.session.level;
        super.session.saveRecords();
        startLevel();
    }

    private void releaseChaser() {
        // The chaser appears on levels 5, 9 and 13, and on every level from 15 on; one left alive
        // from an earlier level is cleared.
        this.chaser.active = false;
        if (super.session.level >= 15 || super.session.level == 5 || super.session.level == 9 || super.session.level == 13) {
            // The chosen blob is the last active one among the first count slots. If none of them
            // is active, no chaser appears.
            int count = super.session.settings.nextInt(1, 20);
            int chosen = -1;
            for (int i = 0; i < count; i++) {
                if (this.blobs[i].active) {
                    chosen = i;
                }
            }
            if (chosen >= 0) {
                this.blobs[chosen].active = false;
                this.chaser.place(this.blobs[chosen].tileX, this.blobs[chosen].tileY);
                // Aggression goes 0 up to level 15, 1 for levels 16 to 20, 2 for 21 to 25, and 3
                // beyond that.
                this.steering.aggression = 0;
                if (super.session.level > 15) {
                    this.steering.aggression = 1;
                }
                if (super.session.level > 20) {
                    this.steering.aggression = 2;
                }
                if (super.session.level > 25) {
                    this.steering.aggression = 3;
                }
            }
        }
    }

    private void placeHero() {
        // (1,1) is used when the level has no start marker. With several markers, the last one in
        // scan order wins and all of them are cleared to floor.
        int x = 1;
        int y = 1;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 13; j++) {
                // 100 marks the hero's start cell
                if (this.board.tiles[i][j] == 100) {
                    this.board.tiles[i][j] = 0;
                    x = i;
                    y = j;
                }
            }
        }
        this.hero.place(x, y);
    }

    private void loadBlobs() {
        int blobIndex = 0;
        boolean found = false;
        // Blobs left alive from an earlier attempt or level are cleared first.
        for (int i = 0; i < 20; i++) {
            this.blobs[i].active = false;
        }
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 13; j++) {
                // 101 marks a blob's start cell
                if (this.board.tiles[i][j] == 101) {
                    found = true;
                    this.board.tiles[i][j] = 0;
                    this.blobs[blobIndex].place(i, j);
                    // The index stops at 19, so any markers past the twentieth keep re-placing the
                    // last slot.
                    if (blobIndex < 19) {
                        blobIndex++;
                    }
                }
            }
        }
        // Blobs are scattered only when the level holds no blob marker at all.
        if (!found) {
            scatterBlobs();
        }
    }

    /**
     * Walks the grid in raster order (x fastest, wrapping at the end). Each blob lands a random
     * number of qualifying cells after the previous one. A cell qualifies only if it is floor and
     * x + y > 6, which keeps blobs out of the top-left corner. All 20 slots are placed.
     */
    private void scatterBlobs() {
        int blobIndex = 0;
        int x = 0;
        int y = 0;
        do {
            int remaining = super.session.settings.nextInt(7, 30);
            do {
                if (++x == 15) {
                    x = 0;
                    if (++y == 13) {
                        y = 0;
                    }
                }
                if (x + y > 6 && this.board.tiles[x][y] == 0) {
                    remaining--;
                }
            } while (remaining > 0);
            this.blobs[blobIndex].place(x, y);
        } while (++blobIndex < 20);
    }

    private void drawBlast(Graphics graphics, Bomb bomb) {
        // Top-left of an explosion frame centred in the bomb's cell. Each arm below steps from
        // here by whole cells.
        int x = this.offsetX + bomb.tileX * this.cellWidth + (this.cellWidth - this.explosionFrames[0].getWidth()) / 2;
        int y = this.offsetY + bomb.tileY * this.tileH + (this.tileH - this.explosionFrames[0].getHeight()) / 2;
        for (int dist = 0; dist < bomb.leftRange + 1; dist++) {
            // dist 0 draws the centre cell, so the other three arms start at 1. Adding dist to the
            // frame index makes the flames ripple outward.
            graphics.drawImage(this.explosionFrames[(bomb.timer + dist) % 5], x - dist * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int dist = 1; dist < bomb.rightRange + 1; dist++) {
            graphics.drawImage(this.explosionFrames[(bomb.timer + dist) % 5], x + dist * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int dist = 1; dist < bomb.upRange + 1; dist++) {
            graphics.drawImage(this.explosionFrames[(bomb.timer + dist) % 5], x, y - dist * this.tileH, Graphics.TOP | Graphics.LEFT);
        }
        for (int dist = 1; dist < bomb.downRange + 1; dist++) {
            graphics.drawImage(this.explosionFrames[(bomb.timer + dist) % 5], x, y + dist * this.tileH, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawBombs(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (bomb.active) {
                int x = this.offsetX + bomb.tileX * this.cellWidth;
                int y = this.offsetY + bomb.tileY * this.tileH;
                // Timer above 9 is the fuse stage and 9 or less is the blast stage. The fuse
                // flickers every two ticks above 24 and every tick below 25. Example: timer 30
                // gives 15 % 2 = 1, timer 20 gives 0.
                if (bomb.timer > 9) {
                    int frame = bomb.timer / 2 % 2;
                    if (bomb.timer < 25) {
                        frame = bomb.timer % 2;
                    }
                    // Frame 0 is drawn one pixel right and down of frame 1, so the fuse appears to
                    // pulse.
                    graphics.drawImage(this.fuseFrames[frame], x + this.padX + 1 - frame, y + this.padY + 1 - frame, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawBlast(graphics, bomb);
                }
            }
        }
    }

    private void drawBlobs(Graphics graphics) {
        for (int blobIndex = 0; blobIndex < 20; blobIndex++) {
            if (this.blobs[blobIndex].active) {
                int x = this.offsetX + this.blobs[blobIndex].tileX * this.cellWidth + this.blobs[blobIndex].offsetX + (this.cellWidth - this.blobFrames[0].getWidth()) / 2;
                int y = this.offsetY + this.blobs[blobIndex].tileY * this.tileH + this.blobs[blobIndex].offsetY + (this.tileH - this.blobFrames[0].getHeight()) / 2;
                // The frame advances every 4 ticks, and adding blobIndex shifts each blob's phase.
                // Example: frames 8 and blob 3 give 11/4 = 2, and order[2] = 0.
                graphics.drawImage(this.blobFrames[blobFrameOrder[(super.frames + blobIndex) / 4 % 4]], x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawItems(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            ScoreData item = this.items[i];
            if (item.active) {
                Image img = this.bombItemImage;
                int x = this.offsetX + item.tileX * this.cellWidth;
                int y = this.offsetY + item.tileY * this.tileH;
                // Kind 0 shows the bomb item and kind 1 the flame item. Any other kind keeps the
                // bomb item image.
                if (item.kind == 0) {
                    img = this.bombItemImage;
                }
                if (item.kind == 1) {
                    img = this.flameItemImage;
                }
                graphics.drawImage(img, x + this.padX, y + this.padY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawParticles(Graphics graphics) {
        for (int i = 0; i < 10; i++) {
            ShotState particle = this.particles[i];
            if (particle.frame > 0) {
                // Frames 4 to 1 map to explosionFrames[3] to [0], and decayParticles lowers the
                // frame each tick, so the animation plays in reverse over four ticks.
                Image image = this.explosionFrames[particle.frame - 1];
                int x = this.offsetX + particle.tileX * this.cellWidth;
                int y = this.offsetY + particle.tileY * this.tileH;
                graphics.drawImage(image, x + (this.cellWidth - 17) / 2, y + (this.tileH - 17) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawHero(Graphics graphics) {
        int x = this.offsetX + this.hero.tileX * this.cellWidth + this.hero.offsetX;
        int y = this.offsetY + this.hero.tileY * this.tileH + this.hero.offsetY;
        // Alternates the two frames of the current facing on every moving tick. Standing still
        // freezes the pose.
        int frame = this.heroFacing + this.walkTick % 2;
        graphics.drawImage(this.heroFrames[frame], x + this.padX, y + this.padY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawChaser(Graphics graphics) {
        int x = this.offsetX + this.chaser.tileX * this.cellWidth + this.chaser.offsetX;
        int y = this.offsetY + this.chaser.tileY * this.tileH + this.chaser.offsetY;
        // Two frames, switching every 3 ticks.
        graphics.drawImage(this.chaserFrames[super.frames / 3 % 2], x + this.padX, y + this.padY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawBuffer(Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Tiles the floor image over the whole screen from (0,0), so the margins outside the board
     * also get floor.
     */
    private void drawFloor(Graphics graphics) {
        int width = this.floorImage.getWidth();
        int height = this.floorImage.getHeight();
        for (int y = 0; y < super.session.screenHeight; y += height) {
            for (int x = 0; x < super.session.screenWidth; x += width) {
                graphics.drawImage(this.floorImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Code 20 gets a grey fill under the wall image, and code 10 draws the block image over the
     * floor. Every other code, including bomb cells, shows only floor, so bombs need no redraw of
     * the buffer.
     */
    private void drawBoard(Graphics graphics) {
        drawFloor(graphics);

        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 13; y++) {
                int color = 0x000000;
                switch (this.board.tiles[x][y]) {
                    case 20:
                        color = 0xCCCCCC;
                        break;
                    case 10:
                    default:
                        break;
                }
                if (color != 0x000000) {
                    graphics.setColor(color);
                    graphics.fillRect(this.offsetX + x * this.cellWidth, this.offsetY + y * this.tileH, this.cellWidth, this.tileH);
                }
                switch (this.board.tiles[x][y]) {
                    case 10:
                        graphics.drawImage(this.blockImage, this.offsetX + x * this.cellWidth, this.offsetY + y * this.tileH, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 20:
                        graphics.drawImage(this.wallImage, this.offsetX + x * this.cellWidth, this.offsetY + y * this.tileH, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

        // The HUD lives in the buffer too, so it is refreshed only when the board is redrawn.
        this.hud.drawHud(graphics);
    }

    private void drawFlood(Graphics graphics) {
        if (this.floodProgress == 0) {
            return;
        }
        // A linear congruential sequence mod 1000 gives each 5-pixel column its own height and
        // shade. Starting from floodSeed makes every frame of one death repeat the same pattern.
        // The red channel ranges from 255 down to 206.
        int value = floodSeed * 111;
        for (int column = 0; column < super.session.screenWidth / 5; column++) {
            value = (value * 171 + 213) % 1000;
            graphics.setColor(255 - value / 20, 0, 0);
            // Column height is floodProgress scaled by 1 + value/1000 and clamped to
            // [floodProgress, screenHeight]. Example: progress 40 with value 500 gives 60.
            int top = this.floodProgress + this.floodProgress * value / 1000;
            if (top > super.session.screenHeight) {
                top = super.session.screenHeight;
            }
            if (top < floodProgress) {
                top = floodProgress;
            }
            graphics.fillRect(column * 5, 0, 5, top);
            graphics.drawImage(this.burnImage, column * 5, top - 1, Graphics.TOP | Graphics.LEFT);
        }
        // Once the shortest column would reach the bottom, control passes to screen 25.
        if (floodProgress >= super.session.screenHeight) {
            super.session.showScreen(25);
        }
    }

    /**
     * A full-width strip one font height plus 2 pixels tall, centred vertically, with outlined
     * text centred horizontally on it.
     */
    private void drawBanner(Graphics graphics, String text, int color, int textColor) {
        int bannerHeight = Screen.getFontHeight(graphics) + 2;
        graphics.setColor(color);
        graphics.fillRect(0, super.height / 2 - bannerHeight / 2, super.width, bannerHeight);
        Screen.drawOutlinedText(graphics, text, super.width / 2, super.height / 2 - bannerHeight / 2, textColor);
    }

    /**
     * The draw order sets the layers: buffer, items, bombs, blobs, chaser, hero, particles, flood,
     * then banners. The hero is hidden once the flood is 8 pixels tall.
     */
    public final void paint(Graphics graphics) {
        drawBuffer(graphics);
        drawItems(graphics);
        drawBombs(graphics);
        drawBlobs(graphics);
        if (this.chaser.active) {
            drawChaser(graphics);
        }
        if (this.floodProgress < 8) {
            drawHero(graphics);
        }
        drawParticles(graphics);
        drawFlood(graphics);

        if (this.paused) {
            drawBanner(graphics, "ПАУЗА", 0x00FFFF, 0xFFFFFF);
        }
        if (this.levelBannerTimer > 0) {
            drawBanner(graphics, "УРОВЕНЬ " + super.session.level, 0x0000FF, 0xFFFF00);
        }
        if (this.messageTimer > 0 && this.messageTimer < 20) {
            drawBanner(graphics, "ПОБЕДА!", 0x00FF00, 0xFFFFFF);
        }
    }

    /**
     * On the row centre the hero may turn only into a free neighbouring cell, but mid-cell it may
     * continue or reverse freely. When it is off the row centre and no vertical key is held, a
     * free side cell makes it slide vertically back toward the centre, which helps it round
     * corners. Example: offsetY 3 gives dirY -1.
     */
    private void steerHorizontal() {
        if (this.horizontalInput == 0) {
            return;
        }
        if (this.hero.offsetY == 0) {
            if (this.hero.offsetX == 0) {
                if (isFree(this.horizontalInput, 0)) {
                    this.hero.dirX = this.horizontalInput;
                }
            } else {
                this.hero.dirX = this.horizontalInput;
            }
        } else if (this.verticalInput == 0 && isFree(this.horizontalInput, 0)) {
            this.hero.dirY = 1;
            if (this.hero.offsetY > 0) {
                this.hero.dirY = -1;
            }
        }
        // Only one axis may move per tick, so a horizontal choice cancels the vertical one.
        if (this.hero.dirX != 0) {
            this.hero.dirY = 0;
        }
    }

    /**
     * Mirrors steerHorizontal with the axes swapped: turns are checked only at the column centre,
     * and a held vertical key nudges the hero back toward that centre.
     */
    private void steerVertical() {
        if (this.verticalInput == 0) {
            return;
        }
        if (this.hero.offsetX == 0) {
            if (this.hero.offsetY == 0) {
                if (isFree(0, this.verticalInput)) {
                    this.hero.dirY = this.verticalInput;
                }
            } else {
                this.hero.dirY = this.verticalInput;
            }
        } else if (this.horizontalInput == 0 && isFree(0, this.verticalInput)) {
            this.hero.dirX = 1;
            if (this.hero.offsetX > 0) {
                this.hero.dirX = -1;
            }
        }
        if (this.hero.dirY != 0) {
            this.hero.dirX = 0;
        }
    }

    private void moveHero() {
        // Directions start from zero every tick, so the hero stops as soon as no input can move
        // it.
        this.hero.dirX = 0;
        this.hero.dirY = 0;
        if (this.preferVertical) {
            steerVertical();
            steerHorizontal();
        } else {
            steerHorizontal();
            steerVertical();
        }
        if (this.floodProgress > 0) {
            this.hero.dirX = 0;
            this.hero.dirY = 0;
        }
        if (this.hero.dirY > 0) {
            this.heroFacing = 0;
        }
        if (this.hero.dirY < 0) {
            this.heroFacing = 2;
        }
        if (this.hero.dirX < 0) {
            this.heroFacing = 4;
        }
        if (this.hero.dirX > 0) {
            this.heroFacing = 6;
        }
        if (this.hero.dirX != 0 || this.hero.dirY != 0) {
            this.walkTick++;
        }
        this.hero.offsetX += this.hero.dirX * this.heroStep;
        this.hero.offsetY += this.hero.dirY * this.heroStep;
        if (this.hero.dirX > 0) {
            // Snaps to the centre when this step crossed zero, so the hero stops exactly on the
            // cell centre where turn checks apply. Example: step 3, offset -2 becomes +1, which is
            // snapped to 0.
            if (this.hero.offsetX > 0 && this.hero.offsetX - this.hero.dirX * this.heroStep < 0) {
                this.hero.offsetX = 0;
            }
            // Crossing half a cell moves the hero into the next tile and keeps the offset within
            // half a cell of the new centre. Example: cell 12, offset 9 becomes tile + 1 with
            // offset -3.
            if (this.hero.offsetX > this.cellWidth / 2) {
                this.hero.tileX++;
                this.hero.offsetX += -this.cellWidth;
            }
        } else if (this.hero.dirX < 0) {
            if (this.hero.offsetX < 0 && this.hero.offsetX - this.hero.dirX * this.heroStep > 0) {
                this.hero.offsetX = 0;
            }
            if (this.hero.offsetX < (-this.cellWidth) / 2) {
                this.hero.tileX--;
                this.hero.offsetX += this.cellWidth;
            }
        }
        if (this.hero.dirY > 0) {
            if (this.hero.offsetY > 0 && this.hero.offsetY - this.hero.dirY * this.heroStep < 0) {
                this.hero.offsetY = 0;
            }
            if (this.hero.offsetY > this.tileH / 2) {
                this.hero.tileY++;
                this.hero.offsetY += -this.tileH;
                return;
            }
            return;
        }
        if (this.hero.dirY < 0) {
            if (this.hero.offsetY < 0 && this.hero.offsetY - this.hero.dirY * this.heroStep > 0) {
                this.hero.offsetY = 0;
            }
            if (this.hero.offsetY < (-this.tileH) / 2) {
                this.hero.tileY--;
                this.hero.offsetY += this.tileH;
            }
        }
    }

    /**
     * Looks at the neighbour relative to the hero's current tile. Bombs (50), blocks and walls all
     * count as blocked.
     */
    private boolean isFree(int dx, int dy) {
        if (this.board.tiles[this.hero.tileX + dx][this.hero.tileY + dy] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Pressing a horizontal key makes vertical steer first, so the horizontal press is applied
     * last and wins. Releasing a key leaves the preference unchanged.
     */
    private void setHorizontalInput(int value) {
        this.horizontalInput = value;
        if (value != 0) {
            this.preferVertical = true;
        }
    }

    private void setVerticalInput(int value) {
        this.verticalInput = value;
        if (value != 0) {
            this.preferVertical = false;
        }
    }

    /**
     * Passes -1 or 1 for each free neighbour and 0 for each blocked one. The blob's setExits then
     * picks from these. It is called only at an exact cell centre.
     */
    private void chooseExits(PanelDrawableA blob) {
        int left = 0;
        int right = 0;
        int up = 0;
        int down = 0;
        if (this.board.tiles[blob.tileX - 1][blob.tileY] == 0) {
            left = -1;
        }
        if (this.board.tiles[blob.tileX + 1][blob.tileY] == 0) {
            right = 1;
        }
        if (this.board.tiles[blob.tileX][blob.tileY - 1] == 0) {
            up = -1;
        }
        if (this.board.tiles[blob.tileX][blob.tileY + 1] == 0) {
            down = 1;
        }
        blob.setExits(left, right, up, down);
    }

    /**
     * Same neighbour test for a walker. moveChaser then hands the result to steering, which may
     * override it.
     */
    private void chooseExits(PanelDrawableB walker) {
        int left = 0;
        int right = 0;
        int up = 0;
        int down = 0;
        if (this.board.tiles[walker.tileX - 1][walker.tileY] == 0) {
            left = -1;
        }
        if (this.board.tiles[walker.tileX + 1][walker.tileY] == 0) {
            right = 1;
        }
        if (this.board.tiles[walker.tileX][walker.tileY - 1] == 0) {
            up = -1;
        }
        if (this.board.tiles[walker.tileX][walker.tileY + 1] == 0) {
            down = 1;
        }
        walker.setExits(left, right, up, down);
    }

    /**
     * Blobs move one pixel per call along one axis, with horizontal taking precedence. A catch
     * compares tiles, not pixels, so it can happen mid-cell. alive counts blobs before they move.
     */
    private void moveBlobs() {
        int alive = 0;
        for (int blobIndex = 0; blobIndex < 20; blobIndex++) {
            PanelDrawableA blob = this.blobs[blobIndex];
            if (blob.active) {
                alive++;
                if (blob.tileX == this.hero.tileX && blob.tileY == this.hero.tileY && this.floodProgress == 0) {
                    onHeroCaught();
                }
                if (blob.dirX != 0) {
                    blob.offsetX += blob.dirX;
                    if (blob.offsetX > this.cellWidth / 2) {
                        blob.tileX++;
                        blob.offsetX += -this.cellWidth;
                    }
                    if (blob.offsetX < (-this.cellWidth) / 2) {
                        blob.tileX--;
                        blob.offsetX += this.cellWidth;
                    }
                } else {
                    blob.offsetY += blob.dirY;
                    if (blob.offsetY > this.tileH / 2) {
                        blob.tileY++;
                        blob.offsetY += -this.tileH;
                    }
                    if (blob.offsetY < (-this.tileH) / 2) {
                        blob.tileY--;
                        blob.offsetY += this.tileH;
                    }
                }
                if (blob.offsetX == 0 && blob.offsetY == 0) {
                    chooseExits(blob);
                }
            }
        }
        // The win is flagged only once, only when the chaser is gone too, and only while
        // messageTimer is idle.
        if (alive == 0 && this.messageTimer == 0 && !this.chaser.active) {
            this.messageTimer = 50;
        }
    }

    /**
     * The chaser moves one pixel every tick. At each cell centre the free exits are copied into
     * steering, think may change them, and the result is copied back.
     */
    private void moveChaser() {
        PanelDrawableB walker = this.chaser;
        if (walker.dirX != 0) {
            walker.offsetX += walker.dirX;
            if (walker.offsetX > this.cellWidth / 2) {
                walker.tileX++;
                walker.offsetX += -this.cellWidth;
            }
            if (walker.offsetX < (-this.cellWidth) / 2) {
                walker.tileX--;
                walker.offsetX += this.cellWidth;
            }
        } else {
            walker.offsetY += walker.dirY;
            if (walker.offsetY > this.tileH / 2) {
                walker.tileY++;
                walker.offsetY += -this.tileH;
            }
            if (walker.offsetY < (-this.tileH) / 2) {
                walker.tileY--;
                walker.offsetY += this.tileH;
            }
        }
        if (walker.offsetX == 0 && walker.offsetY == 0) {
            chooseExits(walker);
            this.steering.dirX = walker.dirX;
            this.steering.dirY = walker.dirY;
            this.steering.think(this.board, walker.tileX, walker.tileY);
            walker.dirX = this.steering.dirX;
            walker.dirY = this.steering.dirY;
            // The chaser's bomb goes through placeBomb, which refuses a cell that already holds a
            // bomb.
            if (this.steering.attacking) {
                placeBomb(walker.tileX, walker.tileY);
            }
        }
    }

    /**
     * When timer reads 10 the four arm ranges are computed once. While timer is below 11 the cross
     * hits everything in it every tick. At 0 the slot is freed, the cell returns to floor and
     * blocks at the arm ends break.
     */
    private void updateBombs() {
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (bomb.active) {
                bomb.tick();
                if (bomb.timer == 10) {
                    bomb.computeRange(this.board);
                }
                if (bomb.timer < 11) {
                    blastBomb(bomb);
                }
                if (bomb.timer == 0) {
                    bomb.active = false;
                    this.board.tiles[bomb.tileX][bomb.tileY] = 0;
                    breakAroundBomb(bomb);
                }
            }
        }
    }

    /**
     * Pickup compares the hero's tile with the item's. Kind 0 adds one bomb of capacity, kind 1
     * adds one flame range, and other kinds just vanish.
     */
    private void collectItems() {
        for (int i = 0; i < 20; i++) {
            ScoreData item = this.items[i];
            if (item.active && item.tileX == this.hero.tileX && item.tileY == this.hero.tileY) {
                item.active = false;
                switch (item.kind) {
                    case 0:
                        this.bombCapacity++;
                        break;
                    case 1:
                        this.flameRange++;
                        break;
                }
            }
        }
    }

    private void decayParticles() {
        for (int i = 0; i < 10; i++) {
            ShotState particle = this.particles[i];
            if (particle.frame > 0) {
                particle.frame--;
            }
        }
    }

    /**
     * While paused, none of the game updates below run. Up to level 5 blobs move only on even
     * ticks, and from level 6 they move every tick, so their speed doubles.
     */
    public final void tick() {
        super.tick();
        if (!this.paused) {
            if (super.frames % 2 == 0 || super.session.level > 5) {
                moveBlobs();
            }
            if (this.chaser.active) {
                moveChaser();
            }
            decayParticles();
            moveHero();
            collectItems();
            updateBombs();
            // nextLevel runs startLevel, which sets messageTimer back to 0, so the decrement below
            // is skipped on that tick.
            if (this.messageTimer == 1) {
                nextLevel();
            }
            if (this.floodProgress > 0) {
                this.floodProgress += 4;
            }
            if (this.levelBannerTimer > 0) {
                this.levelBannerTimer--;
            }
            if (this.messageTimer > 0) {
                this.messageTimer--;
            }
        }
    }

    /**
     * Loses one life and starts the flood; the flood, not this method, ends the attempt. Records
     * are saved here only when sound is off.
     */
    private void onHeroCaught() {
        spawnParticle(this.hero.tileX, this.hero.tileY);
        super.session.lives--;
        if (!super.session.soundEnabled) {
            super.session.saveRecords();
        }
        this.floodProgress = 1;
        this.floodSeed = super.session.settings.nextInt(13, 29);
    }

    /**
     * Takes the first slot whose frame is 0. With all 10 busy, the particle is simply not shown.
     */
    private void spawnParticle(int x, int y) {
        int index = -1;
        for (int i = 0; i < 10; i++) {
            if (this.particles[i].frame == 0) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        ShotState particle = this.particles[index];
        particle.tileX = x;
        particle.tileY = y;
        particle.frame = 4;
    }

    /**
     * Only the cell at the end of each arm is tested, and breakBlock acts only on code 10. The
     * buffer is then redrawn so broken blocks disappear.
     */
    private void breakAroundBomb(Bomb bomb) {
        breakBlock(bomb.tileX - bomb.leftRange, bomb.tileY, bomb.byHero);
        breakBlock(bomb.tileX + bomb.rightRange, bomb.tileY, bomb.byHero);
        breakBlock(bomb.tileX, bomb.tileY - bomb.upRange, bomb.byHero);
        breakBlock(bomb.tileX, bomb.tileY + bomb.downRange, bomb.byHero);
        drawBoard(this.backBuffer.getGraphics());
    }

    /**
     * Used for the chaser's bombs: range 1, no score. Marking the cell 50 blocks walking into it,
     * because isFree and chooseExits accept only 0.
     */
    private void placeBomb(int x, int y) {
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (bomb.active && x == bomb.tileX && y == bomb.tileY) {
                return;
            }
        }
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (!bomb.active) {
                bomb.maxRange = 1;
                bomb.byHero = false;
                bomb.place(x, y, 1);
                // 50 marks a cell occupied by a bomb
                this.board.tiles[bomb.tileX][bomb.tileY] = 50;
                return;
            }
        }
    }

    /**
     * Counts only the hero's bombs still in the fuse stage, so exploding bombs free capacity.
     * Example: capacity 1 with one hero bomb at timer 20 refuses; at timer 8 it allows. Any active
     * bomb on the hero's cell also refuses.
     */
    private void dropBomb() {
        int count = 0;
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (bomb.active) {
                if (bomb.timer > 9 && bomb.byHero) {
                    count++;
                }
                if (this.hero.tileX == bomb.tileX && this.hero.tileY == bomb.tileY) {
                    return;
                }
            }
        }
        if (count >= this.bombCapacity) {
            return;
        }
        for (int i = 0; i < 20; i++) {
            Bomb bomb = this.bombs[i];
            if (!bomb.active) {
                bomb.maxRange = this.flameRange;
                // byHero is set only for the hero's bombs, and it decides whether kills and broken
                // blocks add score.
                bomb.byHero = true;
                bomb.place(this.hero.tileX, this.hero.tileY, 1);
                this.board.tiles[bomb.tileX][bomb.tileY] = 50;
                return;
            }
        }
    }

    /**
     * Each arm runs from its end to the far end, so the centre cell is hit by both loops. Items
     * anywhere on the cross are destroyed.
     */
    private void blastBomb(Bomb bomb) {
        int left = bomb.tileX - bomb.leftRange;
        int right = bomb.tileX + bomb.rightRange;
        int up = bomb.tileY - bomb.upRange;
        int down = bomb.tileY + bomb.downRange;
        for (int x = left; x <= right; x++) {
            blastCell(x, bomb.tileY, bomb.byHero);
        }
        for (int y = up; y <= down; y++) {
            blastCell(bomb.tileX, y, bomb.byHero);
        }
        for (int i = 0; i < 20; i++) {
            ScoreData item = this.items[i];
            if (item.active) {
                if (item.tileX >= left && item.tileX <= right && item.tileY == bomb.tileY) {
                    item.active = false;
                }
                if (item.tileX == bomb.tileX && item.tileY >= up && item.tileY <= down) {
                    item.active = false;
                }
            }
        }
    }

    private void blastCell(int x, int y, boolean addScore) {
        // The floodProgress guard stops repeat hits from costing another life, because the centre
        // cell is visited by both loops in blastBomb and the cross stays live for several ticks.
        if (x == this.hero.tileX && y == this.hero.tileY && this.floodProgress == 0) {
            onHeroCaught();
        }
        if (this.chaser.active && x == this.chaser.tileX && y == this.chaser.tileY) {
            // Points are awarded only for the hero's bombs: 50 × (level + 1) for the chaser and 10
            // × (level + 1) per blob. Example: a blob at level 3 scores 40.
            if (addScore) {
                super.session.score += 50 * (super.session.level + 1);
            }
            spawnParticle(x, y);
            this.chaser.active = false;
        }
        for (int blobIndex = 0; blobIndex < 20; blobIndex++) {
            if (this.blobs[blobIndex].active && this.blobs[blobIndex].tileX == x && this.blobs[blobIndex].tileY == y) {
                this.blobs[blobIndex].active = false;
                if (addScore) {
                    super.session.score += 10 * (super.session.level + 1);
                }
                spawnParticle(this.blobs[blobIndex].tileX, this.blobs[blobIndex].tileY);
            }
        }
        if (this.board.tiles[x][y] == 50) {
            // a bomb caught in the blast goes off early
            for (int i = 0; i < 20; i++) {
                Bomb bomb = this.bombs[i];
                // Only a bomb whose ranges are not yet computed and whose timer is above 12 is cut
                // to 12, so it skips the rest of its fuse and a chain reaction follows.
                if (bomb.active && x == bomb.tileX && y == bomb.tileY && !bomb.rangeComputed && bomb.timer > 12) {
                    bomb.timer = 12;
                }
            }
        }
    }

    /**
     * Turns a block (code 10) into floor, scores level + 1 for the hero's bombs, and may drop an
     * item into the freed cell. Any other code is left untouched.
     */
    private void breakBlock(int x, int y, boolean addScore) {
        if (this.board.tiles[x][y] == 10) {
            this.board.tiles[x][y] = 0;
            if (addScore) {
                super.session.score += super.session.level + 1;
            }
            spawnParticle(x, y);
            if (super.session.settings.nextInt(0, 100) > 50) {
                spawnItem(x, y);
            }
        }
    }

    /**
     * Takes the first inactive item slot. With all 20 in use, no item appears.
     */
    private void spawnItem(int x, int y) {
        for (int i = 0; i < 20; i++) {
            if (!this.items[i].active) {
                this.items[i].tileX = x;
                this.items[i].tileY = y;
                this.items[i].kind = super.session.settings.nextInt(0, 1);
                this.items[i].active = true;
                return;
            }
        }
    }

    /**
     * Each arrow key sets only its own axis, so a vertical and a horizontal press can be held
     * together.
     */
    public final void onKeyDown(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                setVerticalInput(-1);
                return;
            case Canvas.LEFT:
                setHorizontalInput(-1);
                return;
            case Canvas.RIGHT:
                setHorizontalInput(1);
                return;
            case Canvas.DOWN:
                setVerticalInput(1);
                return;
            case Canvas.FIRE:
            // FIRE and '*' both drop a bomb, and '#' toggles pause.
            case Canvas.KEY_STAR:
                dropBomb();
                return;
            case Canvas.KEY_POUND:
                this.paused = !this.paused;
                return;
            default:
                return;
        }
    }

    /**
     * A release clears the axis only if that axis does not hold the opposite direction. Example:
     * hold LEFT, press RIGHT (input 1), release LEFT, and the input stays 1.
     */
    public final void onKeyUp(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                if (this.verticalInput != 1) {
                    setVerticalInput(0);
                    return;
                }
                return;
            case Canvas.LEFT:
                if (this.horizontalInput != 1) {
                    setHorizontalInput(0);
                    return;
                }
                return;
            case Canvas.RIGHT:
                if (this.horizontalInput != -1) {
                    setHorizontalInput(0);
                    return;
                }
                return;
            case Canvas.DOWN:
                if (this.verticalInput != -1) {
                    setVerticalInput(0);
                    return;
                }
                return;
            case Canvas.FIRE:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            default:
                return;
        }
    }
}
