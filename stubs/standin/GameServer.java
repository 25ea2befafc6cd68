/*
 * Stand-in for the maker's game server (its key-value store), behind the client stand-ins in
 * com.dalsavia.games.client: one in-memory store that both GametournamentApi and GameuserApi use,
 * and that a host can seed and read, and the messages MessagingApi pushes. beforeCompareAndSet,
 * when set, runs just before each compare-and-set, where another player's write can land.
 */
package standin;

import com.dalsavia.games.client.model.MessagingKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer {

    public static final Map<String, String> store = new ConcurrentHashMap<>();
    public static volatile Runnable beforeCompareAndSet;
    /** The messages pushed to players, in order */
    public static final List<MessagingKey> messages = Collections.synchronizedList(new ArrayList<MessagingKey>());

    public static void reset() {
        store.clear();
        messages.clear();
        beforeCompareAndSet = null;
    }

    /** Stores the value only when the stored one equals expected. */
    public static synchronized boolean compareAndSet(String key, String expected, String value) {
        Runnable other = beforeCompareAndSet;
        if (other != null)
            other.run();
        if (!expected.equals(store.get(key)))
            return false;
        store.put(key, value);
        return true;
    }
}
