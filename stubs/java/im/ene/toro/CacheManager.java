// Stand-in for Toro's CacheManager: the key a Container saves playback state under for an adapter position.
package im.ene.toro;

public interface CacheManager {
    Object getKeyForOrder(int order);
}
