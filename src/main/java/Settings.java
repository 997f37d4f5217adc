import java.util.Random;

/**
 * The game's random numbers. nextInt, nextRange and randomInt are one draw under three names: a
 * uniformly random int from min to max, both included.
 */
public final class Settings {

    private Random random = new Random();

    public final int nextInt(int min, int max)
    {
        return min + this.random.nextInt(max - min + 1);
    }

    public final int nextRange(int min, int max)
    {
        return nextInt(min, max);
    }

    public final int randomInt(int min, int max)
    {
        return nextInt(min, max);
    }
}
