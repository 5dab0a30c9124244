/*
 * Wraps a list of sleep data entries with a getter and setter; the list is null until it is set.
 */
package com.zenmeria.IDT_Wristband;

import java.util.List;

public class Sleep_GsonModel_SleepInfo {

    private List<Sleep_GsonModel_sleepData> list;

    public List<Sleep_GsonModel_sleepData> getList() {
        return list;
    }

    public void setList(List<Sleep_GsonModel_sleepData> list) {
        this.list = list;
    }

}
