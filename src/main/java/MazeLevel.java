/**
 * Builds the tile grid for one level and keeps it in tiles for other code to read. loadLevel first
 * resets the grid to 0 inside a ring of 20, then fills it by one of three routes. Id 0 gives a
 * random grid with fixed pillars, ids up to the stored count unpack a level from LEVEL_DATA, and
 * higher ids give a four-way symmetric random scatter. The random routes draw their numbers from
 * game.settings.nextInt. The two random routes then reset three top-left interior cells to 0.
 */
public final class MazeLevel extends Component {

    /**
     * Indexed as tiles[x][y], with x from 0 to 14 and y from 0 to 12. Chaser's tileAt uses the
     * same bounds, and Bomb's unchecked scans depend on the 20 ring written by each load route.
     */
    public int[][] tiles;

    /**
     * Packed stored levels, 18 ints per level; loadLevel takes the array length divided by 18 as
     * the number of stored levels.
     */
    public static final int[] LEVEL_DATA = {536883264, 805326912, 1124336448, 1074005040, 1077171203, 858981123, 858980352,
            87359488, 71582516, 860111872, 12288, 279603, 50541636, 1342518597, 889520195, 67372035, 55788864,
            1078277424, 819, 12355, 876823603, 1073938496, 4195072, 805503747, 3159040, 1073758212, 858784564,
            855651124, 4194368, 70266883, 50528304, 50348032, 1073938499, 876823603, 1076887555, 855638064, 816,
            5242884, 875774784, 2109445, 197888, 4211716, 0, 805504256, 1392717891, 1395666947, 55787568, 808452099,
            3145728, 1342375168, 810549252, 860107584, 328963, 810549328, 536870976, 327680, 855900976, 1342190851,
            55588096, 805307392, 1345323781, 54722643, 50660100, 50352949, 50348035, 3343104, 67109635, 855966531,
            84095749, 50594565, 50659381, 1160794112, 84096261, 860902707, 858993459, 810763332, 876888912, 855638016,
            53490496, 1073758275, 859045892, 275251, 1073758208, 1127232580, 279600, 87244832, 1127417088, 858993456,
            1342525443, 855986256, 540229632, 20483, 872435760, 209728, 5439491, 859059008, 810550531, 1078199040,
            53686352, 53497861, 54543363, 209716, 859844688, 84099072, 50660147, 872435760, 64, 1342178560, 540225616,
            1073741824, 53752581, 4472835, 805635328, 71304016, 4, 1128547396, 1157628931, 1397765376, 1346651200,
            1145372672, 275456, 5264452, 1077957888, 84083539, 20563, 858993920, 1345324341, 3166259, 50529027,
            53756995, 1128547136, 72352848, 1347432512, 809513008, 52626179, 53687088, 1076903984, 805307472,
            1414549509, 876888883, 1145259315, 50529027, 50344016, 810562816, 537068800, 50671619, 858993459, 805503747,
            50529027, 859123760, 858981123, 5243651, 53478147, 53478227, 1342505043, 84095024, 808464435, 53687043,
            858981123, 50529027, 53818624, 1342190896, 536884019, 5451779, 860881715, 54805572, 1144210499, 855638096,
            1342518067, 808661040, 875775044, 1145324597, 1345519616, 858992643, 89142067, 1145324612, 1144276224, 0,
            341251, 1397968944, 70464323, 859047221, 327685, 808649779, 1127482112, 859111429, 808452147, 70517587,
            33570869, 809518336, 855913475, 50344757, 340016, 855913283, 872611893, 262149, 894710579, 858993664, 13316,
            810550324, 0, 872432644, 877936642, 3487024, 805634116, 70517824, 70517509, 50344960, 12288, 275264,
            875578164, 84104196, 1392530483, 1077162051, 872435760, 1345324288, 1342177360, 20480, 1077952576, 275203,
            50541573, 17221, 1075, 1124287284, 770, 50331652, 860029763, 872435712, 1128267856, 771, 83886147,
            859849523, 1078984704, 1342177280, 3147008, 1345324291, 858796851, 1283, 855966979, 53686323, 855846960,
            2097200, 805516080, 858980400, 1342374661, 3343155, 858993411, 3166208, 1345323779, 858796851, 55575811,
            50660608, 536871683, 20532, 860111668, 805588997, 1157649411, 1073939459, 4391684, 808465411, 87311156,
            860108084, 70266932, 70270979, 67305536, 72372293, 5505076, 860111668, 805307651, 55574528, 536870960,
            20483, 3485699, 217856, 805524227, 196611, 208976, 892350464, 808464384, 3485696, 805318656, 805503056,
            892358659, 3145776, 3145776, 805306416, 808472624, 1345343536, 540028931, 1145319427, 1128285445, 70464307,
            67110208, 1128480772, 860028976, 858804224, 54739779, 1128481536, 1342190387, 858997556, 4408128,
            1157956611, 858993664, 88097603, 1077167171, 1345335344, 536883200, 805502976, 805503024, 50345219,
            1392521216, 805504259, 87371779, 768, 810747139, 84103216, 50352131, 3158099, 84103216, 3146499, 3146496,
            805503024, 50548784, 3474176, 71304452, 1342198275, 70266944, 1073950771, 50352131, 872628288, 1077949509,
            5525504, 1413760068, 1145254912, 1342505040, 83887104, 1074004032, 1392717875, 53497860, 4195328,
            1073762309, 5244160, 537068371, 50352131, 858993459, 859063300, 1074020403, 1346715717, 1078145028,
            72614996, 859063107, 1128543024, 67392516, 1144213573, 1078281539, 876872768, 67384115, 858993459,
            855966467, 50529536, 50352176, 1342373891, 809844787, 2097984, 4411472, 4521989, 1073742656, 4194371,
            53497924, 1078997763, 1073758208, 1124074816, 345344, 1342391552, 1124093955, 809844787, 196688, 810550016};

    public MazeLevel() {
        // The first index spans 15 columns and the second 13 rows, matching the loops and border
        // tests throughout.
        this.tiles = new int[15][13];
    }

    /**
     * Chooses the route by id: 0 is random, 1 up to the stored count unpacks stored level id-1,
     * and larger ids fall back to scatterBlocks. The opening loop gives every route a zeroed grid
     * with a 20 border.
     */
    public final void loadLevel(int levelId) {
        int i = 0;
        int j = 0;
        for (i = 0; i < 15; i++) {
            for (j = 0; j < 13; j++) {
                this.tiles[i][j] = 0;
                if (i == 0 || j == 0 || i == 14 || j == 12) {
                    this.tiles[i][j] = 20;
                }
            }
        }
        int numLevels = LEVEL_DATA.length / 18;
        if (levelId == 0) {
            generateRandomMap();
            // The random fill can put 10 on these three cells, so they are set back to 0
            // afterwards.
            this.tiles[1][1] = 0;
            this.tiles[1][2] = 0;
            this.tiles[2][1] = 0;
        } else if (levelId <= numLevels) {
            loadPackedLevel(levelId - 1);
        } else {
            scatterBlocks();
            // placeSymmetric may have written 10 or 20 on these same three cells, so they are
            // reset here too.
            this.tiles[1][1] = 0;
            this.tiles[1][2] = 0;
            this.tiles[2][1] = 0;
        }
    }

    /** Unpacks a stored level: 18 ints per level, eight 4-bit tile codes per int. */
    private void loadPackedLevel(int levelIdx) {
        // Level n starts at n*18. The 11 by 13 interior needs 143 codes, which fill 17 ints and
        // seven codes of the eighteenth, so nibblePos starting at 0 lines up with each level's
        // first int.
        int offset = levelIdx * 18;
        int nibblePos = 0;
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 13; col++) {
                this.tiles[row][col] = 0;
                if (row == 0 || col == 0 || row == 14 || col == 12) {
                    this.tiles[row][col] = 20;
                }
            }
        }
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 13; col++) {
                // nibblePos 0 shifts right by 28 and nibblePos 7 by 0, so codes are read from the
                // high nibble down. The mask keeps the low three bits of that nibble.
                int tileVal = (LEVEL_DATA[offset] >> (7 - nibblePos) * 4) & 7;
                // Codes 2, 3, 4 and 5 become 100, 10, 20 and 101, and any other code leaves the
                // cell 0. The write swaps loop indices into tiles[col+1][row+1], so stored codes
                // run along x first and only interior cells are written.
                switch (tileVal) {
                    case 2: this.tiles[col + 1][row + 1] = 100; break;
                    case 3: this.tiles[col + 1][row + 1] = 10; break;
                    case 4: this.tiles[col + 1][row + 1] = 20; break;
                    case 5: this.tiles[col + 1][row + 1] = 101; break;
                }
                // After the eighth code the position wraps to 0 and offset moves on to the next
                // int.
                nibblePos = (nibblePos + 1) & 7;
                if (nibblePos == 0) {
                    offset++;
                }
            }
        }
    }

    /**
     * Cells with both coordinates odd become 10 on a roll above 60, and cells with any even
     * coordinate on a roll above 40. Border cells and cells with both coordinates even are then
     * forced to 20. For example, (1,1) needs a roll over 60, (2,1) needs one over 40, and (2,2) is
     * always 20.
     */
    private void generateRandomMap() {
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 13; j++) {
                this.tiles[i][j] = 0;
                int prob = 60;
                if (i % 2 == 0 || j % 2 == 0) {
                    prob = 40;
                }
                if (this.game.settings.nextInt(0, 100) > prob) {
                    this.tiles[i][j] = 10;
                }
                if (i == 0 || j == 0 || i == 14 || j == 12) {
                    this.tiles[i][j] = 20;
                }
                if (i % 2 == 0 && j % 2 == 0) {
                    this.tiles[i][j] = 20;
                }
            }
        }
    }

    /**
     * Writes the tile at the cell and at its mirrors across both centre lines: (3,2) also fills
     * (11,2), (3,10) and (11,10).
     */
    private void placeSymmetric(int col, int row, int tile) {
        this.tiles[col][row] = tile;
        this.tiles[14 - col][row] = tile;
        this.tiles[col][12 - row] = tile;
        this.tiles[14 - col][12 - row] = tile;
    }

    /** Generate a random but symmetric maze with destructible blocks and walls */
    private void scatterBlocks() {
        // Clear the grid and set the border walls
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 13; j++) {
                this.tiles[i][j] = 0;
                if (i == 0 || j == 0 || i == 14 || j == 12) {
                    this.tiles[i][j] = 20;
                }
            }
        }
        // Place destructible blocks using 4-way symmetry
        int attempts = this.game.settings.nextInt(20, 40);
        for (int k = 0; k < attempts; k++) {
            int col = this.game.settings.nextInt(1, 7);
            int row = this.game.settings.nextInt(1, 6);
            placeSymmetric(col, row, 10);
        }
        // Place some stone too
        int stoneCount = this.game.settings.nextInt(3, 10);
        // This pass runs after the 10 pass, so a 20 overwrites any 10 on the same mirrored cells.
        for (int k = 0; k < stoneCount; k++) {
            int col = this.game.settings.nextInt(1, 7);
            int row = this.game.settings.nextInt(1, 6);
            placeSymmetric(col, row, 20);
        }
    }
}
