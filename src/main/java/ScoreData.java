/**
 * Plain holder for score, best score, a finish flag and a timer.
 */
public final class ScoreData extends Component {

    public int score;
    public int best;
    public boolean finished = false;
    public int timer = 0;

    public ScoreData()
    {
    }
}
