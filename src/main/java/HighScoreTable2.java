/**
 * Holds twenty scores in descending order with a name per slot. findRank returns the first slot
 * the new score matches or beats, so ties go above older entries, or 999 when none qualify.
 * addRecord shifts the lower entries down one, dropping the last, writes the new entry and asks
 * the game's storage to save.
 */
public final class HighScoreTable2 extends Component {
    public String[] names = new String[20];
    public int[] scores = new int[20];

    public HighScoreTable2() {
        for (int i = 0; i < 20; i++) {
            this.names[i] = "GAMES.EXAMPLE";
            this.scores[i] = 9999 - 500 * i;
            if (this.scores[i] < 99) {
                this.scores[i] = 99;
            }
        }
    }

    public final int findRank(int score) {
        int rank = 999;
        for (int i = 0; i < 20; i++) {
            if (score >= this.scores[i]) {
                rank = i;
                break;
            }
        }
        return rank;
    }

    public final void addRecord(String playerName, int score) {
        int rank = findRank(score);
        if (rank > 20) {
            return;
        }
        // Example: the default scores 9999, 9499, 8999 give 9000 rank 2; slots 2 to 18 move down
        // one and slot 19 is lost.
        for (int i = 18; i >= rank; i--) {
            this.scores[i + 1] = this.scores[i];
            this.names[i + 1] = this.names[i];
        }
        this.scores[rank] = score;
        this.names[rank] = playerName;

        super.game.storage.saveToStore();
    }
}
