package me.welretor.cache.manager;

import java.util.List;

import me.welretor.db.dao.CacheDao;

/**
 * A list of items to store through the given DAO.
 */
public class ListCacheRequest<D extends CacheDao, T> {
    private final D dao;
    private final List<T> items;

    public ListCacheRequest(D dao, List<T> items) {
        this.dao = dao;
        this.items = items;
    }

    public D getDao() {
        return dao;
    }

    public List<T> getItems() {
        return items;
    }
}
