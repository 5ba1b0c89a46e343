/*
 * Immutable record of an id, a first name, a last name and an avatar, all set once by the
 * constructor and only read afterwards through getters.
 */
package com.lorvirix.app.modeldata;

public class Block {

    private int blockId;
    private String firstName;
    private String lastName;
    private String avatar;

    public Block(int blockId, String firstName, String lastName, String avatar) {
        this.blockId = blockId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
    }

    public int getBlockId() {
        return blockId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }
}
