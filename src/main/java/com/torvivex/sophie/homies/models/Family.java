package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Family node; members holds user uids and invited holds e-mail addresses. The uid is the
 * database key and is not stored inside the node.
 */
public class Family {

    private String familyUid;

    private String name;

    /**
     * Starts empty, so a node read without members still gives an empty list.
     */
    private List<String> members = new ArrayList<>();

    private List<String> invited = new ArrayList<>();

    public Family() {
    }

    /**
     * A null list is kept as an empty one.
     */
    public Family(String name, List<String> members, List<String> invited) {
        this.name = name;
        setMembers(members);
        setInvited(invited);
    }

    /**
     * Excluded so the uid is not written inside the node; it is set from the key after reading.
     */
    @Exclude
    public String getFamilyUid() {
        return familyUid;
    }

    public void setFamilyUid(String familyUid) {
        this.familyUid = familyUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMembers() {
        return members;
    }

    /**
     * Replacing null keeps getMembers never null, the same as getInvited.
     */
    public void setMembers(List<String> members) {
        this.members = members == null ? new ArrayList<String>() : members;
    }

    /**
     * Never null, so a family without invitations can be looped over.
     */
    public List<String> getInvited() {
        return invited;
    }

    public void setInvited(List<String> invited) {
        this.invited = invited == null ? new ArrayList<String>() : invited;
    }
}
