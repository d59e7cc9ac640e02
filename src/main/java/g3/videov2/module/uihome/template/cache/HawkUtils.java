package g3.videov2.module.uihome.template.cache;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in Hawk under one key. The list returned by getListAllDataCache is the same instance
 * for the life of this object; every call reloads it from Hawk first, so other instances on the
 * same key are seen, and every change is written back.
 */
public class HawkUtils<T> {
    private final String key;
    private final ArrayList<T> listAllDataCache = new ArrayList<>();

    public HawkUtils(String key) {
        this.key = key;
    }

    private void load() {
        List<T> stored = Hawk.get(key);
        listAllDataCache.clear();
        if (stored != null) listAllDataCache.addAll(stored);
    }

    private void save() {
        Hawk.put(key, listAllDataCache);
    }

    public ArrayList<T> getListAllDataCache() {
        load();
        return listAllDataCache;
    }

    public void addCacheItem(T item) {
        load();
        listAllDataCache.add(item);
        save();
    }

    /** Puts the item first, dropping an earlier copy, so the newest entry leads the list. */
    public void addCacheItemIsExist(T item) {
        load();
        listAllDataCache.remove(item);
        listAllDataCache.add(0, item);
        save();
    }

    public boolean isItemExist(T item) {
        load();
        return listAllDataCache.contains(item);
    }

    public void removeItem(T item) {
        load();
        listAllDataCache.remove(item);
        save();
    }
}
