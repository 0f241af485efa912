/*
 * Plain data of one mail: title, sender and receiver, body, category, status and an item id.
 */
package com.galnenia.iruna_alpha.Menu;

/** One mail with its body. */
public class MailData {
    public int id;
    public String title;
    public String sender;
    public String receiver;
    public String body;
    public int category;
    public int status;
    public int itemId;
}
