/*
 * Drives the real BM MIDlet through the Midlet helpers, with one test per game job, checking
 * screens, tiles, counters and pixels while the game thread runs on its own. All tests share the
 * one GameMain instance and the one started MIDlet, so the level, score, saved records and current
 * screen one test leaves behind are where the next one starts. NAME_ASCENDING keeps job01 first,
 * since only it can still see the splash and loading screens. Most tests prepare a session with
 * Midlet.play, which saves a level and lives and then starts a game that reads them back, and then
 * wait for conditions the game thread makes true.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job of the game, in one started MIDlet. job01 watches the start, so the tests run in
 * name order; every other one opens the menu with '#' first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * The same singleton the MIDlet uses, so the fields the tests write here are the ones the game
     * thread reads.
     */
    private static final GameMain game = Midlet.game;

    /**
     * Midlet.start returns at once once the MIDlet is running, so other test classes in the same
     * JVM share this MIDlet.
     */
    @BeforeClass
    public static void startMidlet() {
        Midlet.start();
    }

    /**
     * Counts pixels by exact RGB, with alpha stripped by Midlet.rgb; job03 measures the HUD by
     * area this way.
     */
    private static int count(Image image, int colour) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (Midlet.rgb(image, x, y) == colour) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The blobs array can hold inactive slots, so only the active ones are counted; level 2, for
     * example, gives 20.
     */
    private static int activeBlobs(GameScreen screen) {
        int count = 0;
        for (ShotState blob : (ShotState[]) Midlet.get(screen, "blobs")) {
            if (blob.active) {
                count++;
            }
        }
        return count;
    }

    /** The blob markers of a level, in the order GameScreen reads them. */
    private static Vector<int[]> blobMarkers(int level) {
        // A fresh load, so the markers are read before the game has changed any tile.
        MazeLevel maze = new MazeLevel();
        maze.loadLevel(level);
        Vector<int[]> markers = new Vector<int[]>();
        // x outer and y inner over the 15 by 13 board: marker i here is expected to match blob i
        // in job07.
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 13; y++) {
                if (maze.tiles[x][y] == 101) {
                    markers.addElement(new int[] {x, y});
                }
            }
        }
        return markers;
    }

    @Test
    public void job01StartShowsSplashThenLoadsEveryImageIntoTheMenu() {
        // Only this test sees these screens; every later test finds loading already done.
        Midlet.await("the splash", () -> Midlet.current() instanceof SplashScreen);
        Screen splash = Midlet.current();
        // The menu command is ignored while the splash and the loading screen show.
        Midlet.command();
        assertSame(splash, Midlet.current());
        Midlet.await("the loading screen", () -> Midlet.current() instanceof ProgressScreen);
        // The splash has counted 100 frames by the time the loading screen replaces it.
        assertEquals(100, splash.frames);
        Screen loading = Midlet.current();
        Midlet.command();
        assertSame(loading, Midlet.current());

        Midlet.await("the main menu", () -> Midlet.current() instanceof MenuScreen);
        // Loading ends at progress 100, with one non-null entry for each image the store counts.
        assertEquals(100, Midlet.get(loading, "progress"));
        Vector images = (Vector) Midlet.get(game.images, "images");
        assertEquals(game.images.getCount(), images.size());
        assertFalse(images.contains(null));
        // After loading, busy is set and the record table is filled, with GAMES.EXAMPLE at its
        // last index, 19.
        assertTrue(game.busy);
        assertEquals("GAMES.EXAMPLE", game.highScores.names[19]);
    }

    @Test
    public void job02MenuMovesStopsAtTheEndsAndWakesFromIdle() {
        // The menu has five items, indexes 0 to 4, so six presses each way show the cursor
        // clamping at the ends instead of wrapping.
        MenuScreen menu = Midlet.menu();
        for (int i = 0; i < 6; i++) {
            Midlet.action(Canvas.DOWN);
        }
        assertEquals(4, Midlet.get(menu, "selectedIndex"));
        for (int i = 0; i < 6; i++) {
            Midlet.action(Canvas.UP);
        }
        assertEquals(0, Midlet.get(menu, "selectedIndex"));
        Midlet.action(Canvas.DOWN);
        // '*' has no effect on the menu: the screen and the selection stay the same.
        Midlet.press(Canvas.KEY_STAR);
        assertSame(menu, Midlet.current());
        assertEquals(1, Midlet.get(menu, "selectedIndex"));

        // Starting the counter at 295 and waiting for 300 shows it rises while no key is pressed.
        // The first DOWN after that only wakes the menu and leaves the selection at 1; the second
        // DOWN moves it to 2.
        Midlet.set(menu, "idleTicks", 295);
        Midlet.await("300 idle ticks", () -> (Integer) Midlet.get(menu, "idleTicks") >= 300);
        Midlet.action(Canvas.DOWN);
        assertEquals(1, Midlet.get(menu, "selectedIndex"));
        Midlet.action(Canvas.DOWN);
        assertEquals(2, Midlet.get(menu, "selectedIndex"));
    }

    @Test
    public void job03NewGameStartsOverWithNoLivesElseReplaysTheSavedLevel() {
        // The 77 left in memory must be cleared: a saved session with 0 lives makes the new game
        // start over at level 0, with score 0 and 3 lives.
        game.score = 77;
        GameScreen screen = Midlet.play(4, 0);
        assertEquals(0, game.level);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);

        // The second game is checked through the first game's screen object, so the test relies on
        // the GameScreen being reused.
        Midlet.menu();
        game.level = 1;
        game.lives = 2;
        game.score = 50;
        game.saveRecords();
        // The saved session is read back over what the memory holds.
        game.level = 9;
        Midlet.choose(0);
        Midlet.await("the game screen", () -> Midlet.current() instanceof GameScreen);
        assertEquals(1, game.level);
        assertEquals(2, game.lives);
        assertEquals(50, game.score);
        // Tile (5,1) is 10 on level 1, as RulesTest also asserts, which shows level 1 was loaded
        // and not 9.
        assertEquals(10, ((MazeLevel) Midlet.get(screen, "board")).tiles[5][1]);

        // The HUD shows a white man for each life and a yellow digit for each figure of the score.
        Image board = (Image) Midlet.get(screen, "backBuffer");
        // 2 lives, each a 6 by 10 white figure, give 120 pixels.
        assertEquals(2 * 6 * 10, count(board, 0xFFFFFF));
        // A score of 50 has two digits, each 7 by 9 yellow, giving 126 pixels.
        assertEquals(2 * 7 * 9, count(board, 0xFFFF00));
        // The level banner is detected by a blue pixel at x = 1, halfway down the canvas buffer.
        Midlet.await("the level banner", () -> Midlet.rgb(Midlet.shown(), 1, screen.height / 2) == 0x0000FF);
    }

    @Test
    public void job04WalkingStopsAtWallsAndBlocksAndTheLastAxisWins() {
        // Level 1 with 3 lives, replayed from the saved record, so the hero starts at (1,1) as
        // this test assumes.
        GameScreen screen = Midlet.play(1, 3);
        ShotState hero = (ShotState) Midlet.get(screen, "hero");
        // From (1,1), 9 presses down then right: right wins, and the block at (5,1) stops him.
        Midlet.hold(Canvas.KEY_NUM9);
        // offsetX 0 means he has finished the step into the cell, not just entered it.
        Midlet.await("the hero at (4,1)", () -> hero.tileX == 4 && hero.offsetX == 0);
        // Five more ticks with 9 still held show the block at (5,1) stops him, not just slows him.
        Midlet.ticks(screen, 5);
        assertEquals(4, hero.tileX);
        assertEquals(1, hero.tileY);
        // Each hold is paired with a release so the next step starts with no key down.
        Midlet.release(Canvas.KEY_NUM9);

        // The wall at (4,2) stops him going down.
        Midlet.hold(Midlet.key(Canvas.DOWN));
        Midlet.ticks(screen, 5);
        assertEquals(1, hero.tileY);
        // offsetY 0 as well: he does not even start moving toward the wall.
        assertEquals(0, hero.offsetY);
        Midlet.release(Midlet.key(Canvas.DOWN));

        // Left, then 8: down is the last axis pressed, so he turns down at (3,1) until the block.
        Midlet.hold(Midlet.key(Canvas.LEFT));
        // LEFT stays held, so without the last-axis rule he would keep going left past column 3.
        Midlet.hold(Canvas.KEY_NUM8);
        Midlet.await("the hero at (3,3)", () -> hero.tileX == 3 && hero.tileY == 3 && hero.offsetY == 0);
        Midlet.ticks(screen, 5);
        assertEquals(3, hero.tileX);
        assertEquals(3, hero.tileY);
        Midlet.release(Canvas.KEY_NUM8);
        Midlet.release(Midlet.key(Canvas.LEFT));
    }

    @Test
    public void job05BombsBlockTheWayAndTheBlastBreaksTheBlock() {
        GameScreen screen = Midlet.play(1, 3);
        ShotState hero = (ShotState) Midlet.get(screen, "hero");
        MazeLevel board = (MazeLevel) Midlet.get(screen, "board");
        Bomb[] bombs = (Bomb[]) Midlet.get(screen, "bombs");
        // The score before the blast, so the block is measured as a gain of exactly 2.
        int score = game.score;
        Midlet.hold(Midlet.key(Canvas.RIGHT));
        Midlet.await("the hero at (4,1)", () -> hero.tileX == 4 && hero.offsetX == 0);
        Midlet.release(Midlet.key(Canvas.RIGHT));
        // Two drop attempts on (4,1) leave only bombs[0] active, and the tile becomes 50, the
        // value the board holds under a bomb.
        Midlet.action(Canvas.FIRE);
        Midlet.press(Canvas.KEY_NUM5);
        assertEquals(50, board.tiles[4][1]);
        assertTrue(bombs[0].active);
        assertFalse(bombs[1].active);

        // A step left and back: the bomb stops him.
        Midlet.hold(Canvas.KEY_NUM4);
        // Waiting for column 2 makes sure he has fully left (3,1), so walking back right must face
        // the bomb at (4,1).
        Midlet.await("the hero leaving (3,1)", () -> hero.tileX == 2);
        Midlet.release(Canvas.KEY_NUM4);
        Midlet.hold(Canvas.KEY_NUM6);
        Midlet.await("the hero at (3,1)", () -> hero.tileX == 3 && hero.offsetX == 0);
        // Three more ticks keep him at (3,1) with offset 0: the bomb's tile stops him the way a
        // wall does.
        Midlet.ticks(screen, 3);
        assertEquals(3, hero.tileX);
        assertEquals(0, hero.offsetX);
        Midlet.release(Canvas.KEY_NUM6);

        // Out of the blast at (3,3), where the bomb capacity of one allows no second bomb.
        Midlet.hold(Canvas.KEY_NUM8);
        Midlet.await("the hero at (3,3)", () -> hero.tileY == 3 && hero.offsetY == 0);
        Midlet.release(Canvas.KEY_NUM8);
        // '*' tries a second drop at (3,3); bombs[1] stays inactive.
        Midlet.press(Canvas.KEY_STAR);
        assertFalse(bombs[1].active);

        // The block's score comes last, once the bomb is gone.
        Midlet.await("the blast", () -> game.score == score + 2);
        assertFalse(bombs[0].active);
        assertEquals(0, board.tiles[5][1]);
        assertEquals(0, board.tiles[4][1]);
        // No life is lost: (3,3) is outside the bomb's row and column.
        assertEquals(3, game.lives);
    }

    @Test
    public void job06ItemsRaiseBombCapacityAndFlameRange() {
        GameScreen screen = Midlet.play(1, 3);
        ShotState hero = (ShotState) Midlet.get(screen, "hero");
        ScoreData[] items = (ScoreData[]) Midlet.get(screen, "items");
        // Items of kinds 0 and 1 are placed on (2,1) and (3,1), in the hero's way. Crossing them
        // deactivates both and brings both bombCapacity and flameRange to 2.
        for (int i = 0; i < 2; i++) {
            items[i].tileX = 2 + i;
            items[i].tileY = 1;
            items[i].kind = i;
            items[i].active = true;
        }
        Midlet.hold(Midlet.key(Canvas.RIGHT));
        // Column 4 is enough to wait for, because both item cells have been crossed by then.
        Midlet.await("the hero at (4,1)", () -> hero.tileX == 4);
        Midlet.release(Midlet.key(Canvas.RIGHT));
        assertFalse(items[0].active);
        assertFalse(items[1].active);
        assertEquals(2, Midlet.get(screen, "bombCapacity"));
        assertEquals(2, Midlet.get(screen, "flameRange"));
    }

    @Test
    public void job07BlobsStartOnMarkersOrScatteredWanderAndCatchTheHero() {
        GameScreen screen = Midlet.play(2, 3);
        // Level 2 has no markers, yet 20 blobs are active, so without markers the blobs are spread
        // over the board.
        assertTrue(blobMarkers(2).isEmpty());
        assertEquals(20, activeBlobs(screen));

        // Replayed after a scattered level, only the markers' blobs are left.
        Midlet.play(1, 3);
        // The first game's screen object is read again, because the screen is reused between
        // games.
        ShotState[] blobs = (ShotState[]) Midlet.get(screen, "blobs");
        Vector<int[]> markers = blobMarkers(1);
        assertEquals(markers.size(), activeBlobs(screen));
        // Blob i stands on marker i, in the x-then-y order that blobMarkers reads.
        for (int i = 0; i < markers.size(); i++) {
            assertTrue(blobs[i].active);
            assertArrayEquals(markers.elementAt(i), new int[] {blobs[i].tileX, blobs[i].tileY});
        }
        MazeLevel board = (MazeLevel) Midlet.get(screen, "board");
        ShotState first = blobs[0];
        int x = first.tileX;
        int y = first.tileY;
        // Once the first blob has moved, the tile under each blob is checked to be 0, so no marker
        // value is left beneath a blob.
        Midlet.await("a blob to move", () -> first.tileX != x || first.tileY != y);
        for (int i = 0; i < markers.size(); i++) {
            assertEquals(0, board.tiles[blobs[i].tileX][blobs[i].tileY]);
        }

        ShotState hero = (ShotState) Midlet.get(screen, "hero");
        // Putting a blob on the hero's cell costs one life, taking lives from 3 to 2.
        blobs[0].place(hero.tileX, hero.tileY);
        Midlet.await("the hero caught", () -> game.lives == 2);
    }

    @Test
    public void job08TheChaserTakesABlobsPlaceAndMoves() {
        // Level 5 has a chaser, which takes one marker, so one blob fewer than the markers is
        // active.
        GameScreen screen = Midlet.play(5, 3);
        ShotState chaser = (ShotState) Midlet.get(screen, "chaser");
        assertTrue(chaser.active);
        assertEquals(blobMarkers(5).size() - 1, activeBlobs(screen));
        int x = chaser.tileX;
        int y = chaser.tileY;
        // The chaser is only checked for leaving its start cell, in any direction.
        Midlet.await("the chaser to move", () -> chaser.tileX != x || chaser.tileY != y);

        // A new game starts at level 0, where no chaser is left.
        Midlet.play(0, 0);
        // The same chaser object, now inactive, shows level 0 puts no chaser in play.
        assertFalse(chaser.active);
    }

    @Test
    public void job09ClearingTheLevelShowsVictoryAndStartsTheNextOne() {
        // The score is zeroed so that the 200 asserted later is all the score gained by clearing
        // level 1.
        game.score = 0;
        GameScreen screen = Midlet.play(1, 3);
        // Turning every blob off clears the level without a fight.
        for (ShotState blob : (ShotState[]) Midlet.get(screen, "blobs")) {
            blob.active = false;
        }
        // A green pixel at the same spot as job03's blue one marks the victory banner.
        Midlet.await("the victory banner", () -> Midlet.rgb(Midlet.shown(), 1, screen.height / 2) == 0x00FF00);
        MazeLevel stored = new MazeLevel();
        stored.loadLevel(2);
        MazeLevel board = (MazeLevel) Midlet.get(screen, "board");
        // All tiles are compared with a fresh load of level 2, and the test waits for them because
        // the new board comes after the banner.
        Midlet.await("level 2's board", () -> Arrays.deepEquals(stored.tiles, board.tiles));
        assertEquals(2, game.level);
        assertEquals(200, game.score);

        // The session was saved on the way.
        game.level = 0;
        // Zeroing the level and reloading shows that level 2 was written to the record store.
        game.loadRecords();
        assertEquals(2, game.level);
    }

    @Test
    public void job10DeathFloodsThenReplaysTheLevelOrEndsTheGame() {
        game.score = 0;
        // With 2 lives, the first death replays the level and the second ends the game.
        GameScreen screen = Midlet.play(1, 2);
        ShotState hero = (ShotState) Midlet.get(screen, "hero");
        // A bomb under the hero, who stays on it.
        Midlet.action(Canvas.FIRE);
        // The hero never moves, so the bomb under him takes a life.
        Midlet.await("the hero caught", () -> game.lives == 1);
        // The red flood is detected by the top-left pixel having a red component above 200.
        Midlet.await("the red flood", () -> Midlet.rgb(Midlet.shown(), 0, 0) >> 16 > 200);
        // floodProgress back at 0 marks the flood's end; the same screen then holds level 1 again,
        // with the hero back at (1,1).
        Midlet.await("the level replayed", () -> (Integer) Midlet.get(screen, "floodProgress") == 0);
        assertSame(screen, Midlet.current());
        assertEquals(1, game.level);
        assertEquals(1, hero.tileX);
        assertEquals(1, hero.tileY);

        // The last life: a score of 0 misses the record table, so the menu opens.
        Midlet.action(Canvas.FIRE);
        Midlet.await("the main menu", () -> Midlet.current() instanceof MenuScreen);
        // The game ends with lives and score at 0.
        assertEquals(0, game.lives);
        assertEquals(0, game.score);
    }

    @Test
    public void job11NameEntryTypesDeletesAndRecordsTheName() {
        Midlet.menu();
        game.playerName = "";
        game.score = 5000;
        // showScreen(26) opens NameEntryScreen directly; with 5000 points the new record lands at
        // rank 10.
        game.showScreen(26);
        assertTrue(Midlet.current() instanceof NameEntryScreen);
        // The old rank-10 name, expected to move down to rank 11.
        String tenth = game.highScores.names[10];
        // FIRE types the cell under the cursor: the first cell, then the one to its right, giving
        // the two-letter name.
        Midlet.action(Canvas.FIRE);
        Midlet.action(Canvas.RIGHT);
        Midlet.action(Canvas.FIRE);
        assertEquals("АБ", ((NameEntryScreen) Midlet.current()).playerName);
        // Back across the start of the grid to '<', which deletes, then to the last cell.
        Midlet.action(Canvas.LEFT);
        Midlet.action(Canvas.LEFT);
        Midlet.action(Canvas.LEFT);
        Midlet.action(Canvas.FIRE);
        Midlet.action(Canvas.RIGHT);
        // FIRE on the last cell confirms the name, records it and opens HighScoreScreen.
        Midlet.action(Canvas.FIRE);

        assertTrue(Midlet.current() instanceof HighScoreScreen);
        assertEquals("А", game.playerName);
        assertEquals("А", game.highScores.names[10]);
        assertEquals(5000, game.highScores.scores[10]);
        assertEquals(tenth, game.highScores.names[11]);
        // Clearing the score in memory and reloading shows the table was saved to the store.
        game.highScores.scores[10] = 0;
        game.loadRecords();
        assertEquals(5000, game.highScores.scores[10]);
    }

    @Test
    public void job12RecordsPulseScrollStartOverAndReturn() {
        Midlet.choose(1);
        Midlet.await("the records", () -> Midlet.current() instanceof HighScoreScreen);
        Screen records = Midlet.current();
        // The wait expects scrolling to be under way once frames pass 52.
        Midlet.await("the list scrolling", () -> records.frames > 52);
        // Near the end of the scroll the list leaves the top and starts over.
        records.frames = 300;
        // frames falling below 50 shows the counter was reset.
        Midlet.await("the list starting over", () -> records.frames < 50);
        Midlet.action(Canvas.FIRE);
        assertTrue(Midlet.current() instanceof MenuScreen);
    }

    @Test
    public void job13AboutWrapsTheTextScrollsAndReturns() {
        Midlet.choose(2);
        Midlet.await("the about page", () -> Midlet.current() instanceof MessageScreen);
        MessageScreen about = (MessageScreen) Midlet.current();
        // Stage 2 means the wrapping is done; the about text gives exactly three lines.
        Midlet.await("the text wrapped", () -> (Integer) Midlet.get(about, "stage") == 2);
        assertArrayEquals(new String[] {"Разработчик игры:", "Компания Acme", "WAP.ACME.EXAMPLE"},
                (String[]) Midlet.get(about, "lines"));
        // Three DOWN presses stop at firstLine 2, the last line, so scrolling clamps.
        for (int i = 0; i < 3; i++) {
            Midlet.action(Canvas.DOWN);
        }
        assertEquals(2, Midlet.get(about, "firstLine"));
        Midlet.action(Canvas.UP);
        assertEquals(1, Midlet.get(about, "firstLine"));
        Midlet.action(Canvas.FIRE);
        assertTrue(Midlet.current() instanceof MenuScreen);
    }

    @Test
    public void job17PoundOpensTheMenuAndTheCommandThenSendsFire() {
        Midlet.play(1, 3);
        // '#' during play opens the menu; the command during a new game also returns to the menu.
        Midlet.press(Canvas.KEY_POUND);
        assertTrue(Midlet.current() instanceof MenuScreen);
        Midlet.choose(0);
        Midlet.command();
        assertTrue(Midlet.current() instanceof MenuScreen);

        // The menu as loading opens it (action 2): from here on the command is FIRE on the
        // current screen.
        game.showScreen(2);
        // Two DOWN presses select the about item (index 2), so the command, acting as FIRE, opens
        // the MessageScreen, and a second one returns to the menu.
        for (int i = 0; i < 2; i++) {
            Midlet.action(Canvas.DOWN);
        }
        Midlet.command();
        assertTrue(Midlet.current() instanceof MessageScreen);
        Midlet.command();
        assertTrue(Midlet.current() instanceof MenuScreen);
    }

    @Test
    public void job18PauseAndResumeKeepTheSameScreenAndGame() {
        game.score = 40;
        GameScreen screen = Midlet.play(1, 3);
        BM bm = (BM) MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(bm);
        // Pausing and restarting must keep the same screen manager, displayed canvas and
        // GameScreen; two ticks after that show the game running with its level and score intact.
        bm.pauseApp();
        bm.startApp();
        assertSame(game.screenManager, Midlet.get(bm, "screenManager"));
        assertSame(game.screenManager, display.getCurrent());
        assertSame(screen, Midlet.current());
        Midlet.ticks(screen, 2);
        assertEquals(1, game.level);
        assertEquals(40, game.score);
    }
}
