/*
 * Stand-in for the maker's social and user storage services behind the social library stand-ins:
 * the social users, who is signed in, which of them play the game and their player (BSB) ids, and
 * the device tokens stored. A host seeds and reads it.
 */
package standin;

import com.dalsavia.games.social.SocialUser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialGraph {

    public static volatile String currentUser;
    public static final Map<String, SocialUser> users = new ConcurrentHashMap<>();
    /** Social users who play the game */
    public static final Set<String> players = ConcurrentHashMap.newKeySet();
    /** Social user -> the player ids of the devices the user plays on */
    public static final Map<String, List<String>> bsbIds = new ConcurrentHashMap<>();
    /** Device id on a network -> its tokens */
    public static final Map<String, List<String>> tokens = new ConcurrentHashMap<>();

    public static void reset() {
        currentUser = null;
        users.clear();
        players.clear();
        bsbIds.clear();
        tokens.clear();
    }
}
