/*
 * Saves and restores the player name, score, lives, level and a 20-entry high-score list on the
 * game object, prefixed by the format tag 21. readState reads the fields in exactly the order
 * writeState writes them. A stream with any other tag leaves the game untouched. An IOException
 * ends reading early and keeps whatever was already assigned.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HighScoreTable extends RecordStorage {

    public final void readState(DataInputStream stream) {
        try {
            int version = stream.readInt();
            if (version == 21) {
                game.playerName = stream.readUTF();
                game.score = stream.readInt();
                game.lives     = stream.readInt();
                game.level   = stream.readInt();
                for (int i = 0; i < 20; i++) {
                    game.highScores.scores[i] = stream.readInt();
                    game.highScores.names[i] = stream.readUTF();
                }
            }
            return;
        } catch (IOException e) {
            return;
        }
    }

    public final void writeState(DataOutputStream o) {
        try {
            o.writeInt(21);
            o.writeUTF(game.playerName);
            o.writeInt(game.score);
            o.writeInt(game.lives);
            o.writeInt(game.level);
            for (int i = 0; i < 20; i++) {
                o.writeInt(game.highScores.scores[i]);
                o.writeUTF(game.highScores.names[i]);
            }
            return;
        } catch (IOException e) {
            return;
        }
    }
}
