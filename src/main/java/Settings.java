import java.util.Random;

/**
 * The game's random numbers: nextInt draws a uniformly random int from min to max, both included.
 */
public final class Settings {

    private Random random = new Random();

    public final int nextInt(int min, int max)
    {
        return min + this.random.nextInt(max - min + 1);
    }
}
