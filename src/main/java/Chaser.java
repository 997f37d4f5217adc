/**
 * Picks one step per call for a moving unit on the 15 by 13 tile grid. think stores the grid and
 * position, renews a random target every 50 calls, forbids directions flanked on one side by a 50
 * tile, and probes the four straight lines. It then turns away from the nearest visible 50 or
 * heads for the target. A roll against aggression decides whether a further step along an open
 * line is taken and flagged as attacking. The result is left in dirX, dirY and attacking.
 */
public final class Chaser extends Screen {

    public boolean attacking = false;
    public int dirX, dirY;
    public int targetX, targetY;
    public int wanderTimer = 0;
    public int aggression = 0;
    private MazeLevel level = null;
    private int posX, posY;
    private int[] blocked = new int[4];

    /**
     * Cells outside the 15 by 13 grid read as -1, so the probes and tryMove treat the edge as an
     * obstacle.
     */
    private int tileAt(int x, int y) {
        if (x < 0 || x >= 15) return -1;
        if (y < 0 || y >= 13) return -1;
        return this.level.tiles[x][y];
    }

    /**
     * A move is accepted only onto a 0 tile whose direction updateBlocked did not mark negative.
     * Each success overwrites dirX and dirY, so among several successful calls the last one wins.
     */
    private boolean tryMove(int dx, int dy) {
        if (tileAt(this.posX + dx, this.posY + dy) != 0) return false;
        if (dx < 0 && this.blocked[0] < 0) return false;
        if (dx > 0 && this.blocked[1] < 0) return false;
        if (dy < 0 && this.blocked[2] < 0) return false;
        if (dy > 0 && this.blocked[3] < 0) return false;
        this.dirX = dx;
        this.dirY = dy;
        return true;
    }

    /**
     * Returns -i when the first non-zero tile within eight steps is 50, i for any other obstacle,
     * and 10 if all eight cells are 0.
     */
    private int probeDistance(int dx, int dy) {
        int i = 1;
        while (i < 9) {
            int tile = tileAt(this.posX + dx * i, this.posY + dy * i);
            if (tile == 50) return -i;
            if (tile != 0) return i;
            i++;
        }
        return 10;
    }

    private int probeDirection(int x, int y, int dx, int dy) {
        int i = 1;
        while (i < 9) {
            int tile = tileAt(x + dx * i, y + dy * i);
            if (tile == 50) return -i;
            if (tile != 0) return i;
            i++;
        }
        return 10;
    }

    /**
     * Tries (a,b), (b,a), (-b,-a), which for (1,0) is right, down, then up; the last one that
     * succeeds sets the direction.
     */
    private void tryDirections(int a, int b) {
        tryMove(a, b);
        tryMove(b, a);
        tryMove(-b, -a);
    }

    private void moveTowardTarget() {
        int dx = this.targetX - this.posX;
        if (dx < 0) dx = -dx;
        int dy = this.targetY - this.posY;
        if (dy < 0) dy = -dy;

        if (dx > dy) {
            if (this.targetX > this.posX) {
                if (tryMove(1, 0)) return;
            } else {
                if (tryMove(-1, 0)) return;
            }
        } else {
            if (this.targetY > this.posY) {
                if (tryMove(0, 1)) return;
            } else {
                if (tryMove(0, -1)) return;
            }
        }

        // This is the fallback when the direct step fails. It tries right, left, down and up in
        // turn for the rolled number of steps and keeps the last success.
        int steps = this.session.settings.nextInt(1, 4);
        int k = 0;
        while (k < steps) {
            int mod4 = k % 4;
            // Cycle through the four directions a random number of times
            if (mod4 == 0) tryMove(1, 0);
            if (mod4 == 1) tryMove(-1, 0);
            if (mod4 == 2) tryMove(0, 1);
            if (mod4 == 3) tryMove(0, -1);
            k++;
        }
    }

    private void updateWanderTarget() {
        if (this.wanderTimer == 0) {
            this.wanderTimer = 50;
            this.targetX = this.session.settings.nextInt(0, 14);
            this.targetY = this.session.settings.nextInt(0, 12);
        }
        this.wanderTimer--;
    }

    /**
     * For each neighbouring cell, the two perpendicular probes are multiplied. The product is
     * negative only when exactly one side sees a 50 first: for example, -2 below and 3 above give
     * -6, which makes tryMove refuse that direction.
     */
    private void updateBlocked() {
        this.blocked[0] = probeDirection(this.posX - 1, this.posY, 0, 1) * probeDirection(this.posX - 1, this.posY, 0, -1);
        this.blocked[1] = probeDirection(this.posX + 1, this.posY, 0, 1) * probeDirection(this.posX + 1, this.posY, 0, -1);
        this.blocked[2] = probeDirection(this.posX, this.posY - 1, 1, 0) * probeDirection(this.posX, this.posY - 1, -1, 0);
        this.blocked[3] = probeDirection(this.posX, this.posY + 1, 1, 0) * probeDirection(this.posX, this.posY + 1, -1, 0);
    }

    public final void think(MazeLevel mazeLevel, int x, int y) {
        this.level = mazeLevel;
        this.posX = x;
        this.posY = y;
        this.attacking = false;
        boolean move = false;
        this.dirX = 0;
        this.dirY = 0;

        updateWanderTarget();
        updateBlocked();

        int left = probeDistance(-1, 0);
        int right = probeDistance(1, 0);
        int up = probeDistance(0, -1);
        int down = probeDistance(0, 1);

        // nearest ends as the negative probe closest to zero, meaning the closest visible 50, or
        // stays -100 when none is seen.
        int nearest = -100;
        if (left < 0 && left > -100) nearest = left;
        if (right < 0 && right > nearest) nearest = right;
        if (up < 0 && up > nearest) nearest = up;
        if (down < 0 && down > nearest) nearest = down;

        // On a 50 tile all four ways are tried in the order right, down, up, left, up, down, and
        // the last success stands.
        if (tileAt(this.posX, this.posY) == 50) {
            tryDirections(1, 0);
            tryDirections(-1, 0);
        }

        // Each direction holding the nearest 50 makes the unit try the opposite way and its sides.
        // The extra step is allowed only when that 50 is three or more cells away.
        if (nearest != -100) {
            if (left == nearest) tryDirections(1, 0);
            if (right == nearest) tryDirections(-1, 0);
            if (up == nearest) tryDirections(0, 1);
            if (down == nearest) tryDirections(0, -1);
            if (nearest < -2) move = true;
        } else {
            moveTowardTarget();
            int maxDist = 0;
            if (left > 0) maxDist = left;
            if (right > maxDist) maxDist = right;
            if (up > maxDist) maxDist = up;
            if (down > maxDist) maxDist = down;
            if (maxDist > 1) move = true;
        }

        // With aggression 2 the threshold is 50, so any roll above 50 cancels the step; with
        // aggression 0, any positive roll cancels it.
        int threshold = this.aggression * 25;
        if (this.session.settings.nextInt(0, 100) > threshold) {
            move = false;
        }

        // Each line whose first obstacle is at least three cells away gets a try, and attacking is
        // set if any of them succeeds.
        if (move) {
            if (left > 2 && tryMove(-1, 0)) this.attacking = true;
            if (right > 2 && tryMove(1, 0)) this.attacking = true;
            if (up > 2 && tryMove(0, -1)) this.attacking = true;
            if (down > 2 && tryMove(0, 1)) this.attacking = true;
        }
    }
}
