public class ShotState extends Component {

    public int originX;
    public int originY;
    public int turns;
    public int score;
    public int rollOne;
    public int rollTwo;
    public boolean ready = false;
    public int tileX, tileY;
    public int offsetX, offsetY;
    public int dirX, dirY;
    public int frame = 0;
    public boolean active = false;

    public ShotState()
    {
    }

    /**
     * Resets all counters and marks the state ready for a new shot.
     */
    public final void setOrigin(int x, int y)
    {
        this.originX = x;
        this.originY = y;
        this.turns = 0;
        this.score = 0;
        this.rollOne = 0;
        this.rollTwo = 0;
        this.ready = true;
    }

    /**
     * rollTwo is drawn only when rollOne comes out 0; otherwise it stays 0.
     */
    public final void rollDice(int obstacleMin, int obstacleMax, int bonusMin, int bonusMax)
    {
        this.rollOne = 0;
        this.rollTwo = 0;
        this.rollOne = this.game.settings.nextInt(obstacleMin, obstacleMax);

        if (this.rollOne == 0)
            this.rollTwo = this.game.settings.nextInt(bonusMin, bonusMax);
    }

    /**
     * Puts the walker on the centre of the cell, standing still and active.
     */
    public final void place(int x, int y)
    {
        this.tileX = x;
        this.tileY = y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.dirX = 0;
        this.dirY = 0;
        this.active = true;
    }

    /**
     * Each exit is -1 or 1 when that neighbour is open and 0 when it is closed. One open exit is
     * taken at random; with none open the walker stands still.
     */
    public final void setExits(int left, int right, int up, int down)
    {
        int[] exits = {left, right, up, down};
        int open = 0;
        for (int i = 0; i < 4; i++)
        {
            if (exits[i] != 0)
                open++;
        }
        this.dirX = 0;
        this.dirY = 0;
        if (open == 0)
            return;

        int pick = this.game.settings.nextInt(1, open);
        for (int i = 0; i < 4; i++)
        {
            if (exits[i] != 0 && --pick == 0)
            {
                if (i < 2)
                    this.dirX = exits[i];
                else
                    this.dirY = exits[i];
            }
        }
    }
}
