// Stand-in for Toro's PlayerSelector: DEFAULT picks the first candidate in order, NONE picks nothing.
package im.ene.toro;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.widget.Container;

public interface PlayerSelector {
    Collection<ToroPlayer> select(Container container, List<ToroPlayer> candidates);

    PlayerSelector DEFAULT = (container, candidates) ->
            candidates.isEmpty() ? Collections.emptyList() : Collections.singletonList(candidates.get(0));
    PlayerSelector NONE = (container, candidates) -> Collections.emptyList();
}
