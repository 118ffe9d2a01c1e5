// Stand-in support: the host's record of what the game shows (chat, sounds, particles, block changes).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every line the stand-in shows a player is kept here and printed. */
public final class Trace {
    public static final List<String> LINES = new CopyOnWriteArrayList<>();
    public static volatile boolean echo = true;

    private Trace() {}

    public static void print(String line) {
        LINES.add(line);
        if (echo) System.out.println(line);
    }

    public static boolean contains(String part) {
        return LINES.stream().anyMatch(l -> l.contains(part));
    }
}
