// Stand-in for HelpStack (the maker's fork), which no registry serves: an FAQ section or article.
package com.tenmiles.helpstack.e;

public class e_2 {
    private final String id;
    private final String name;
    private final String content;

    private e_2(String id, String name, String content) {
        this.id = id;
        this.name = name;
        this.content = content;
    }

    public static e_2 a(String id, String name) {
        return new e_2(id, name, null);
    }

    public static e_2 a(String id, String name, String content) {
        return new e_2(id, name, content);
    }

    public String c() {
        return name + "\n" + content;
    }

    public String b() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
