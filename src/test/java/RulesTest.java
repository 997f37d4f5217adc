/*
 * Checks the rules the game jobs rely on by calling the game's classes directly, so most results
 * do not depend on the game thread's timing. Midlet only starts the MIDlet and opens the menu,
 * which provides the shared GameMain, its record store, fonts and screens. Tests share that
 * singleton and its saved records, so each one first sets every field it asserts on. The last test
 * pauses a running GameScreen and steps its private bomb methods by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, through the game's own classes; the record store, screens and
 * fonts come from the MIDlet started under MicroEmulator.
 */
public class RulesTest {

    /**
     * The same singleton the MIDlet uses.
     */
    private static final GameMain game = Midlet.game;

    @BeforeClass
    public static void startMidlet() {
        Midlet.start();
        // Opening the menu waits for loading, so highScores exists before any test reads it.
        Midlet.menu();
    }

    /** A level whose inside is all free, with its border walls. */
    private static MazeLevel emptyLevel() {
        // Level 22 supplies only the border; clearing every inner cell leaves walls on rows 0 and
        // 12 and on columns 0 and 14.
        MazeLevel maze = new MazeLevel();
        maze.loadLevel(22);
        for (int x = 1; x < 14; x++) {
            for (int y = 1; y < 12; y++) {
                maze.tiles[x][y] = 0;
            }
        }
        return maze;
    }

    /** The three cells of the start corner that levels 0 and above 21 keep free. */
    private static boolean startCorner(int x, int y) {
        // Both coordinates at least 1 with a sum of at most 3: (1,1), (1,2) and (2,1).
        return x >= 1 && y >= 1 && x + y <= 3;
    }

    @Test
    public void levelsUnpackInsideTheBorderOrAreGeneratedWithPillarsOrMirrored() {
        MazeLevel maze = new MazeLevel();
        maze.loadLevel(1);
        // Level 1 has walls of 20 all around its border.
        for (int x = 0; x < 15; x++) {
            assertEquals(20, maze.tiles[x][0]);
            assertEquals(20, maze.tiles[x][12]);
        }
        for (int y = 0; y < 13; y++) {
            assertEquals(20, maze.tiles[0][y]);
            assertEquals(20, maze.tiles[14][y]);
        }
        // Sample cells of level 1: 100 at (1,1), a block at (5,1), a wall at (7,1) and a blob
        // marker (101) at (13,1); on level 21, 100 is at (1,3).
        assertEquals(100, maze.tiles[1][1]);
        assertEquals(10, maze.tiles[5][1]);
        assertEquals(20, maze.tiles[7][1]);
        assertEquals(101, maze.tiles[13][1]);
        maze.loadLevel(21);
        assertEquals(100, maze.tiles[1][3]);

        maze.loadLevel(0);
        // Level 0 is generated: every cell with both coordinates even is a wall, and the start
        // corner is free.
        for (int x = 0; x < 15; x += 2) {
            for (int y = 0; y < 13; y += 2) {
                assertEquals(20, maze.tiles[x][y]);
            }
        }
        assertEquals(0, maze.tiles[1][1] + maze.tiles[1][2] + maze.tiles[2][1]);

        maze.loadLevel(22);
        assertEquals(0, maze.tiles[1][1] + maze.tiles[1][2] + maze.tiles[2][1]);
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 13; y++) {
                // Level 22 is mirrored left to right and top to bottom. Cells whose mirror falls
                // in a start corner are skipped, because the free corner breaks the symmetry
                // there.
                if (!startCorner(x, y) && !startCorner(14 - x, y) && !startCorner(x, 12 - y)) {
                    assertEquals(maze.tiles[x][y], maze.tiles[14 - x][y]);
                    assertEquals(maze.tiles[x][y], maze.tiles[x][12 - y]);
                }
            }
        }
    }

    @Test
    public void blastRangeStopsAtWallsTakesTheBlockOrBombItEndsOnAndIsCapped() {
        // Worked case, with the bomb at (7,6) and maxRange 3: going left, (6,6) is free and the
        // block at (5,6) is taken, giving 2. Going right, the wall at (8,6) gives 0. Going up, the
        // bomb at (7,5) is taken, giving 1. Going down, free cells are capped at 3. The timer then
        // reads 10.
        MazeLevel maze = emptyLevel();
        maze.tiles[5][6] = 10;
        maze.tiles[8][6] = 20;
        maze.tiles[7][5] = 50;
        Bomb bomb = new Bomb();
        bomb.maxRange = 3;
        bomb.place(7, 6, 1);
        bomb.computeRange(maze);
        assertEquals(2, bomb.leftRange);
        assertEquals(0, bomb.rightRange);
        assertEquals(1, bomb.upRange);
        assertEquals(3, bomb.downRange);
        assertEquals(10, bomb.timer);
    }

    @Test
    public void recordTableRanksTiesAboveMissesBelowTheLastAndShiftsOnAdd() {
        HighScoreTable2 table = new HighScoreTable2();
        // In the default table, 4999 ranks 10, so a tie goes above the existing entry, and 498
        // misses, which is returned as 999. Adding a record moves the old 4999 to rank 11, and
        // rank 19 still holds 999.
        assertEquals(10, table.findRank(4999));
        assertEquals(999, table.findRank(498));
        table.addRecord("Н", 4999);
        assertEquals("Н", table.names[10]);
        assertEquals(4999, table.scores[10]);
        assertEquals(4999, table.scores[11]);
        assertEquals(999, table.scores[19]);
    }

    @Test
    public void storedSessionReadsBackAndAForeignRecordLeavesItAlone() {
        game.playerName = "Пётр";
        game.score = 321;
        game.lives = 1;
        game.level = 4;
        game.highScores.scores[3] = 7;
        // The session is saved, every field is zeroed in memory, and the values are loaded back.
        game.saveRecords();
        game.playerName = "";
        game.score = 0;
        game.lives = 0;
        game.level = 0;
        game.highScores.scores[3] = 0;
        game.loadRecords();
        assertEquals("Пётр", game.playerName);
        assertEquals(321, game.score);
        assertEquals(1, game.lives);
        assertEquals(4, game.level);
        assertEquals(7, game.highScores.scores[3]);

        // The plain RecordStorage writes a record that starts with 0, not 21.
        new RecordStorage().saveToStore();
        game.score = 5;
        // Loading after the foreign record changes neither the score of 5 nor the name, so that
        // record is ignored.
        game.loadRecords();
        assertEquals(5, game.score);
        assertEquals("Пётр", game.playerName);
    }

    @Test
    public void nameEntryStopsAtTheTopWrapsAndConfirmsAnEmptyNameAsQuestionMarks() {
        Midlet.menu();
        game.playerName = "";
        game.score = 6000;
        game.showScreen(26);
        NameEntryScreen entry = (NameEntryScreen) Midlet.current();
        // UP from the top row leaves the cursor at 0, but five DOWN presses bring it back to 0, so
        // down wraps.
        Midlet.action(Canvas.UP);
        assertEquals(0, Midlet.get(entry, "cursor"));
        for (int i = 0; i < 5; i++) {
            Midlet.action(Canvas.DOWN);
        }
        assertEquals(0, Midlet.get(entry, "cursor"));
        // Two LEFT presses from the first cell reach '<'; one RIGHT from there reaches the last
        // cell.
        Midlet.action(Canvas.LEFT);
        Midlet.action(Canvas.LEFT);
        // '<' on an empty name changes nothing.
        Midlet.action(Canvas.FIRE);
        assertEquals("", entry.playerName);
        Midlet.action(Canvas.RIGHT);
        Midlet.action(Canvas.FIRE);
        assertEquals("???", game.playerName);
        // The empty name is confirmed as "???" and stored at the rank 6000 finds.
        assertEquals("???", game.highScores.names[game.highScores.findRank(6000)]);
    }

    @Test
    public void aboutTextBreaksAtHashAndAfterTheLastSpaceThatFits() {
        Midlet.choose(2);
        Midlet.await("the about page", () -> Midlet.current() instanceof MessageScreen);
        MessageScreen page = (MessageScreen) Midlet.current();
        Midlet.await("the about text wrapped", () -> (Integer) Midlet.get(page, "stage") == 2);
        String text = "раз два три четыре пять шесть семь восемь девять десять";
        // Each '#' breaks a line, so "а##б#" gives "а", an empty line and "б". The words that
        // follow are wrapped to page.width - 8, every line but the last ends with its breaking
        // space, and joining the lines restores the text.
        page.setMessage("а##б#" + text);
        Midlet.await("the text wrapped", () -> (Integer) Midlet.get(page, "stage") == 2);
        String[] lines = (String[]) Midlet.get(page, "lines");
        assertArrayEquals(new String[] {"а", "", "б"}, new String[] {lines[0], lines[1], lines[2]});
        assertTrue(lines.length > 4);
        StringBuffer joined = new StringBuffer();
        for (int i = 3; i < lines.length; i++) {
            assertTrue(Font.getDefaultFont().stringWidth(lines[i]) <= page.width - 8);
            assertTrue(i == lines.length - 1 || lines[i].endsWith(" "));
            joined.append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void walkersTakeOnlyOpenExitsAndStandWhenNoneIs() {
        ShotState walker = new ShotState();
        // With no exit open, the walker stands still. With left and down open, 100 draws must each
        // pick one of the two, and both must come up.
        walker.setExits(0, 0, 0, 0);
        assertEquals(0, walker.dirX | walker.dirY);
        boolean left = false;
        boolean down = false;
        for (int i = 0; i < 100; i++) {
            walker.setExits(-1, 0, 0, 1);
            left |= walker.dirX == -1 && walker.dirY == 0;
            down |= walker.dirX == 0 && walker.dirY == 1;
            assertTrue(walker.dirX == -1 && walker.dirY == 0 || walker.dirX == 0 && walker.dirY == 1);
        }
        assertTrue(left && down);
    }

    @Test
    public void chaserFleesBombsHeadsForItsTargetAndAttacksWhenAggressive() {
        MazeLevel maze = emptyLevel();
        Chaser chaser = new Chaser();
        // A bomb two cells to the left: he turns away from it.
        maze.tiles[5][6] = 50;
        chaser.think(maze, 7, 6);
        assertTrue(chaser.dirX != -1 && (chaser.dirX != 0 || chaser.dirY != 0));
        assertFalse(chaser.attacking);

        // In a dead end opening right, he heads for a target to the right.
        maze = emptyLevel();
        // From (1,1), the border and the wall at (1,2) leave only (2,1) open, with (3,1) walled
        // beyond it; with the target at (5,1), the chaser picks dirX 1.
        maze.tiles[3][1] = 20;
        maze.tiles[1][2] = 20;
        chaser.targetX = 5;
        chaser.targetY = 1;
        chaser.wanderTimer = 10;
        chaser.think(maze, 1, 1);
        assertEquals(1, chaser.dirX);
        assertEquals(0, chaser.dirY);

        // At the highest aggression, open ground always brings a bomb.
        chaser.aggression = 4;
        chaser.think(emptyLevel(), 7, 6);
        assertTrue(chaser.attacking);
    }

    @Test
    public void blastKillsBlobsAndTheChaserDestroysItemsSetsOffBombsAndScoresForTheHeroOnly() {
        GameScreen screen = Midlet.play(1, 3);
        // Pausing stops the game thread from stepping bombs; two ticks let the pause take hold
        // before the test moves pieces.
        screen.paused = true;
        try {
            // Paused, the game leaves the bombs to the test, which steps them itself.
            Midlet.ticks(screen, 2);
            ShotState hero = (ShotState) Midlet.get(screen, "hero");
            ShotState chaser = (ShotState) Midlet.get(screen, "chaser");
            ShotState[] blobs = (ShotState[]) Midlet.get(screen, "blobs");
            ScoreData item = ((ScoreData[]) Midlet.get(screen, "items"))[0];
            Bomb[] bombs = (Bomb[]) Midlet.get(screen, "bombs");
            for (ShotState blob : blobs) {
                blob.active = false;
            }
            // The hero is placed at (3,3), out of reach; the chaser, a blob and an item are placed
            // near (1,1) and (1,2), in reach of the bombs.
            hero.place(3, 3);
            chaser.place(2, 1);
            blobs[0].place(1, 3);
            item.tileX = 2;
            item.tileY = 1;
            item.active = true;
            int score = game.score;

            // The chaser's bombs: the second lies in the first one's cross.
            Midlet.call(screen, "placeBomb", 1, 1);
            for (int i = 0; i < 30; i++) {
                Midlet.call(screen, "updateBombs");
            }
            Midlet.call(screen, "placeBomb", 1, 2);
            while (bombs[0].active) {
                Midlet.call(screen, "updateBombs");
            }
            assertTrue(bombs[1].active && bombs[1].timer < 10);
            while (bombs[1].active) {
                Midlet.call(screen, "updateBombs");
            }
            assertFalse(chaser.active);
            assertFalse(blobs[0].active);
            assertFalse(item.active);
            // The chaser's bombs add no score and cost no life.
            assertEquals(score, game.score);
            assertEquals(3, game.lives);

            // The hero's bomb scores the blob it kills.
            hero.place(1, 1);
            Midlet.call(screen, "dropBomb");
            hero.place(3, 3);
            blobs[1].place(2, 1);
            while (bombs[0].active) {
                Midlet.call(screen, "updateBombs");
            }
            assertFalse(blobs[1].active);
            // The blob killed by the hero's bomb raises the score by 20.
            assertEquals(score + 10 * 2, game.score);
        } finally {
            // Unpausing in finally keeps a failed test from leaving the shared screen paused.
            screen.paused = false;
        }
    }
}
