/*
 * Holds one community group's id, name, image reference, member count, average steps, admin name,
 * admin flag and unread count, set through the constructor or setters. getGroupId and getGroupid
 * both return groupId, and getImageURL and getGroupImage both return groupImage.
 */
package com.zenmeria.Community.MainPage;

public class CommunityGroup {
    String groupId;
    String groupName;
    String groupImage;
    int memberNum;
    int avgStep;
    String adminName;
    int isAdmin;
    /**
     * Not a constructor argument, so it stays 0 until setUnReadNum is called.
     */
    int unReadNum;

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }




    /**
     * Sets every field but unReadNum; the image argument is stored as groupImage.
     */
    public CommunityGroup(String groupid, String groupName, String image, int memberNum, int avgStep, String adminName, int isAdmin){
        this.groupId = groupid;
        this.groupName = groupName;
        this.groupImage = image;
        this.memberNum = memberNum;
        this.avgStep = avgStep;
        this.adminName = adminName;
        this.isAdmin = isAdmin;
    }

    public String getGroupid(){
        return groupId;
    }

    public String getGroupName(){
        return groupName;
    }

    public String getImageURL(){
        return groupImage;
    }
    public int getMemberNum(){
        return memberNum;
    }
    public int getAvgStep(){
        return avgStep;
    }
    public String getAdminName(){
        return adminName;
    }
    public int getIsAdmin(){
        return isAdmin;
    }

}
