/*
 * Groups messages into three lists, gov, sys and activity, each with a getter and a setter; each
 * list stays null until its setter is called.
 */
package cn.dralalio.tujing.model.msg;

import java.util.ArrayList;

public class MsgListResult {
    private ArrayList<Msg> gov, sys, activity;

    public ArrayList<Msg> getGov() {
        return gov;
    }

    public void setGov(ArrayList<Msg> gov) {
        this.gov = gov;
    }

    public ArrayList<Msg> getSys() {
        return sys;
    }

    public void setSys(ArrayList<Msg> sys) {
        this.sys = sys;
    }

    public ArrayList<Msg> getActivity() {
        return activity;
    }

    public void setActivity(ArrayList<Msg> activity) {
        this.activity = activity;
    }
}
