public class ShotState extends Component {

    public int originX;
    public int originY;
    public int turns;
    public int score;
    public int rollOne;
    public int rollTwo;
    public boolean ready = false;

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
}
