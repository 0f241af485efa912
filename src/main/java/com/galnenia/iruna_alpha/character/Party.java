/*
 * Plain record of one character; setters store values as given. reset clears only identity and
 * status, and setAppearance fills the look.
 */
package com.galnenia.iruna_alpha.character;

/** One character of the account's avatar catalogue: who, where, and how they look. */
public class Party {
    public int loginId;
    public String name = "";
    public short job;
    public short server;
    public int status;
    public int statusDetail;
    public short rank;
    public short level;
    public short slayer;
    public int skin;
    public int wig;
    public int animation;
    public int style;

    /**
     * rank, level, slayer and the appearance fields keep their old values here until setAppearance
     * overwrites them.
     */
    public void reset() {
        loginId = 0;
        name = "";
        job = 0;
        server = 0;
        status = 0;
        statusDetail = 0;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJob(short job) {
        this.job = job;
    }

    public void setServer(short server) {
        this.server = server;
    }

    /**
     * status and its detail are always replaced together.
     */
    public void setStatus(int status, int detail) {
        this.status = status;
        this.statusDetail = detail;
    }

    /**
     * This also overwrites server, so whichever of setServer or setAppearance runs last decides
     * it.
     */
    public void setAppearance(short rank, short level, short slayer, int skin, int wig, int animation, int style,
            short server) {
        this.rank = rank;
        this.level = level;
        this.slayer = slayer;
        this.skin = skin;
        this.wig = wig;
        this.animation = animation;
        this.style = style;
        this.server = server;
    }
}
