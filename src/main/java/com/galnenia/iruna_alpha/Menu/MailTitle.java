package com.galnenia.iruna_alpha.Menu;

/** One line of the mail list. */
public class MailTitle {
    public int index;
    public int id;
    public String title;
    public String sender;
    public String date;
    public int type;
    public int status;
}
