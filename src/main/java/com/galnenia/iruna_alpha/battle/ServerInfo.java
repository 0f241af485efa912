package com.galnenia.iruna_alpha.battle;

/** A game server of the server list. */
public class ServerInfo {
    public int id;
    public String name;
    public String uri;
    public int status;
    public int contentCode;
    public int mapCode;

    /**
     * id and status widen from short; contentCode and mapCode are not set here and stay 0 until
     * assigned.
     */
    public ServerInfo(short id, String name, String uri, short status) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.status = status;
    }
}
