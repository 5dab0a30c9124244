/*
 * Enumerates sync categories with integer codes 0 to 3 and gives two ways to look one up from an
 * int.
 */
package com.zenmeria.walking.sdk;

public enum SyncDataType {
    All(0),
    Step(1),
    Sleep(2),
    TodayStep(3);
    
    private int _value = 0;
    
    SyncDataType(int value){
        _value = value;
    }
    
    public int value(){
        return _value;
    }
    
    /**
     * Matches by ordinal and returns null when nothing matches; for example, 7 gives null.
     */
    public static SyncDataType valueOf(int value){
        for(SyncDataType type : SyncDataType.values()){
            if(type.ordinal() == value){
                return type;
            }
        }
        return null;
    }
    
    /**
     * Matches by value and falls back to All; for example, 7 gives All.
     */
    public static SyncDataType fromInt(int i){
        for(int j=0;j < SyncDataType.values().length;j++){
            if(SyncDataType.values()[j].value() == i){
                return SyncDataType.values()[j];
            }
        }
        return SyncDataType.All;  
    }
}
