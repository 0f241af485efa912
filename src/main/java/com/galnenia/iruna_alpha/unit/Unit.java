package com.galnenia.iruna_alpha.unit;

import com.galnenia.iruna_alpha.avatar.Pose;
import com.galnenia.iruna_alpha.avatar.RenderableBase;

/** A monster on the field: its kind, owner, status and movement. */
public class Unit extends RenderableBase {
    private final int id;
    private final int typeId;
    private final int level;
    private final Pose pose = new Pose();
    private int ownerId;
    private int nextId;
    private int state;
    private int[] status = new int[3];
    private byte standType;
    private String model;
    /** Where the current move ends, and in how many ms. */
    public float targetX, targetZ;
    public int moveTime;

    public Unit(int id, int typeId, int level) {
        this.id = id;
        this.typeId = typeId;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    /** The monster code: its database record is typeId % 100 at level typeId / 100. */
    public int getTypeId() {
        return typeId;
    }

    public int getLevel() {
        return level;
    }

    public Pose getPose() {
        return pose;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    /** The id the server gave this monster next, until it is transferred to it. */
    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public int getNextId() {
        return nextId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status1, int status2, int status3) {
        status = new int[]{status1, status2, status3};
    }

    public int[] getStatus() {
        return status;
    }

    public void setStandType(byte standType) {
        this.standType = standType;
    }

    /** Takes the monster's model from a field archive; the renderer draws it from then on. */
    public void loadModel(String archive, String file, int kind, float scale) {
        model = archive + "/" + file;
        this.scale.x = scale;
        this.scale.y = scale;
        this.scale.z = scale;
    }

    /** True once a model is loaded. */
    public boolean isLoaded() {
        return model != null;
    }

    /** The last effect that hit the unit, and when: {effect id, delay}. */
    public int[] appliedEffect;

    public void applyEffect(int effectId, int delayMs) {
        appliedEffect = new int[]{effectId, delayMs};
    }

    /** Walks to x, z of the map over time ms. */
    public void moveTo(float x, float z, float time) {
        targetX = x;
        targetZ = z;
        moveTime = (int) time;
    }

    /** Moves from x1, z1 to x2, z2 over time ms. */
    public void moveTo(float x1, float z1, float x2, float z2, int time) {
        position.x = x1;
        position.z = z1;
        moveTo(x2, z2, time);
    }
}
