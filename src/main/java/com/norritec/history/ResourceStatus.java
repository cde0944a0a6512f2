/*
 * Two-state flag: starts at NO_RES, useDatabase moves it to RES_DB, reset returns it to NO_RES,
 * and isNone and isDatabase query it.
 */
package com.norritec.history;

public class ResourceStatus {
    ResourceState state = ResourceState.NO_RES;

    public enum ResourceState {NO_RES, RES_DB}

    public boolean isNone() {
        return state == ResourceState.NO_RES;
    }

    public void reset() {
        state = ResourceState.NO_RES;
    }

    public void useDatabase(int id) {
        state = ResourceState.RES_DB;
    }

    public boolean isDatabase() {
        return state == ResourceState.RES_DB;
    }


}
