/**
 * Tracks one bomb's grid cell, countdown and blast reach. place arms it, and tick lowers the
 * countdown by one per call, stopping at zero. computeRange scans a MazeLevel grid once to fix the
 * reach in four directions, and resets the countdown to 10 on that first scan.
 */
public final class Bomb extends Component {

    public int tileX, tileY;
    public boolean active = false;
    public int timer = 0;
    public int leftRange, rightRange, upRange, downRange;
    public int maxRange = 1;
    public boolean rangeComputed = false;
    public boolean byHero = false;

    public final void place(int col, int row, int delay) {
        this.tileX = col;
        this.tileY = row;
        this.active = true;
        // The countdown is 50 ticks per delay unit, so a delay of 3 gives 150 tick calls before it
        // reaches 0.
        this.timer = 50 * delay;
        this.rangeComputed = false;
    }

    public final void tick() {
        if (this.timer == 0) return;
        this.timer--;
    }

    /**
     * Each direction counts the run of 0 tiles, adds one if the next tile is 10, adds one more if
     * the tile after that is 50, then clamps to maxRange. With maxRange 3 and tiles 0, 10, 20 to
     * the left, the result is 2. The scans have no bounds check and stop only on a non-zero tile.
     */
    public final void computeRange(MazeLevel mazeLevel) {
        if (this.rangeComputed) return;
        this.timer = 10;

        this.leftRange = 0;
        while (mazeLevel.tiles[this.tileX - this.leftRange - 1][this.tileY] == 0) {
            this.leftRange++;
        }
        if (mazeLevel.tiles[this.tileX - this.leftRange - 1][this.tileY] == 10) this.leftRange++;
        if (mazeLevel.tiles[this.tileX - this.leftRange - 1][this.tileY] == 50) this.leftRange++;
        if (this.leftRange > this.maxRange) this.leftRange = this.maxRange;

        this.rightRange = 0;
        while (mazeLevel.tiles[this.tileX + this.rightRange + 1][this.tileY] == 0) {
            this.rightRange++;
        }
        if (mazeLevel.tiles[this.tileX + this.rightRange + 1][this.tileY] == 10) this.rightRange++;
        if (mazeLevel.tiles[this.tileX + this.rightRange + 1][this.tileY] == 50) this.rightRange++;
        if (this.rightRange > this.maxRange) this.rightRange = this.maxRange;

        this.upRange = 0;
        while (mazeLevel.tiles[this.tileX][this.tileY - this.upRange - 1] == 0) {
            this.upRange++;
        }
        if (mazeLevel.tiles[this.tileX][this.tileY - this.upRange - 1] == 10) this.upRange++;
        if (mazeLevel.tiles[this.tileX][this.tileY - this.upRange - 1] == 50) this.upRange++;
        if (this.upRange > this.maxRange) this.upRange = this.maxRange;

        this.downRange = 0;
        while (mazeLevel.tiles[this.tileX][this.tileY + this.downRange + 1] == 0) {
            this.downRange++;
        }
        if (mazeLevel.tiles[this.tileX][this.tileY + this.downRange + 1] == 10) this.downRange++;
        if (mazeLevel.tiles[this.tileX][this.tileY + this.downRange + 1] == 50) this.downRange++;
        if (this.downRange > this.maxRange) this.downRange = this.maxRange;

        this.rangeComputed = true;
    }
}
