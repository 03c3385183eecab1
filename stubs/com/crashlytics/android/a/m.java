package com.crashlytics.android.a;

/**
 * Stand-in for the analytics content-view event: b, c and a set its name, type and id.
 */
public class m {
    private String name;
    private String type;
    private String id;

    public m b(String name) {
        this.name = name;
        return this;
    }

    public m c(String type) {
        this.type = type;
        return this;
    }

    public m a(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String toString() {
        return "name=" + name + ", type=" + type + ", id=" + id;
    }
}
