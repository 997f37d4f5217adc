/**
 * Plain holder for score, best score, a finish flag and a timer; GameScreen's items also use it
 * for their cell and kind.
 */
public final class ScoreData extends Component {

    public int score;
    public int best;
    public boolean finished = false;
    public int timer = 0;
    public int tileX, tileY;
    public int kind;
    public boolean active = false;

    public ScoreData()
    {
    }
}
