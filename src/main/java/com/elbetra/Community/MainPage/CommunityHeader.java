/*
 * Holds the state of one community list header: a category type, a sort choice, a display name, a
 * count and a pressed flag, all set through the constructor or setters without any checks.
 */
package com.elbetra.Community.MainPage;

public class CommunityHeader {
    /**
     * Stays 0 until setCount is called, because the constructor does not set it.
     */
    private int count;
    private boolean isPress;

    private Community.Type type;
    private SortType sortType;
    private String name;

    public boolean isPress() {
        return isPress;
    }

    public void setPress(boolean press) {
        this.isPress = press;
    }

    public void setType(Community.Type type) {
        this.type = type;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getName() {
        return name;
    }



    public enum SortType {
        None,
        Today,
        Week
    }

    public Community.Type getType() {
        return type;
    }

    public SortType getSortType() {
        return sortType;
    }

    public int getCount() {
        return count;
    }


    /**
     * Leaves count at 0 and isPress false, and stores null arguments as given.
     */
    public CommunityHeader(Community.Type type, SortType sortType, String nm) {
        this.type = type;
        this.sortType = sortType;
        this.name = nm;
    }

    public void setCount(int _count) {
        this.count = _count;
    }
}
