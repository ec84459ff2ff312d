/*
 * Holds Poi objects in insertion order, with lookup by index or by id.
 */
package cn.dralalio.tujing.model;

import cn.dralalio.tujing.bean.Poi;

import java.util.ArrayList;

/**
 * 图层管理
 */
public class MapObjectContainer {
    private ArrayList<Poi> container;

    public MapObjectContainer() {
        this.container = new ArrayList<>();
    }

    public void addObject(Poi object) {
        container.add(object);
    }

    public void removeObject(Poi object) {
        container.remove(object);
    }

    /**
     * An out-of-range index throws from ArrayList.get.
     */
    public Poi getObject(int index) {
        return container.get(index);
    }

    /**
     * Scans the list in order and returns the first Poi with a matching id, or null if none
     * matches.
     */
    public Poi getObjectById(long id) {
        for (Poi object : container) {
            if (object.getPoiId() == id) {
                return object;
            }
        }
        return null;
    }

    public int size() {
        return container.size();
    }
}
