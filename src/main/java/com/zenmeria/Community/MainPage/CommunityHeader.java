/*
 * Holds one group row of the community lists: a type that selects how its children are drawn, a
 * sort mode, a display name that also keys the child map, a count and a pressed flag.
 */
package com.zenmeria.Community.MainPage;

public class CommunityHeader {
	
	private Community.Type type;
	
	private SortType sortType;
	
	private String name;
	
	private int count;

	private boolean isPress;
	
    public boolean isPress() {
		return isPress;
	}

	public void setPress(boolean isPress) {
		this.isPress = isPress;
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

	public String getName() { return name; }
    
    public Community.Type getType() {  return type; }   
    
    public SortType getSortType() { return sortType; }  
    
    public int getCount() {
		return count;
	}  
	
    /**
     * Sort modes carried with a header; this class only stores and returns them.
     */
    public enum SortType
    {
    	None,
    	Today,
    	Week
    }
    
    public CommunityHeader(Community.Type type, SortType sortType, String name)
    {
    	this.type = type;
    	this.sortType = sortType;
    	this.name = name;
    }	
	
	public void setCount(int count)
	{
		 this.count = count;
	}
	
}
