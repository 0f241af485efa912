package com.galnenia.iruna_alpha.avatar;

/** Another player in view, who can be seen using skills. */
public class OtherPlayer extends PartyMemberView {
    /** The skill being used, or -1. */
    public short skillTag = -1;
    public RenderableBase skillTarget;

    public void startSkill(short tag, RenderableBase target, int delay) {
        skillTag = tag;
        skillTarget = target;
    }

    public void startSkillNoTarget(short tag, int delay) {
        startSkill(tag, null, delay);
    }
}
