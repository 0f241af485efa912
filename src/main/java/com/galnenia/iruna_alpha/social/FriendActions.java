package com.galnenia.iruna_alpha.social;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.battle.ChargeItemManager;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.display.MessageManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The account's standing with other players: chat bans and the logout timer, and the invites and
 * requests other players send, which wait here until the player answers them.
 */
public class FriendActions {
    private static final FriendActions instance = new FriendActions();
    /** Ban type bits: 1 lifts the ban, 2 blocks all chat, 4 blocks public chat, 8 a ban notice is due. */
    private static final int BAN_LIFT = 1;
    private static final int BAN_CHAT = 2;
    private static final int BAN_PUBLIC = 4;
    private static final int BAN_NOTICE = 8;

    private static int banType;
    private static int chatSent;
    private static String serverAddress = "";
    private static int serverPort;

    private int banHours;
    private int logoutTimer;
    /** Invites and requests not yet answered: {type, user id, guild or group id} with the names. */
    private final ArrayList<int[]> invites = new ArrayList<int[]>();
    private final ArrayList<String> inviteNames = new ArrayList<String>();

    public static FriendActions getInstance() {
        return instance;
    }

    public void setBanFlags(short type, short hours) {
        banType = type;
        banHours = hours;
    }

    public static void resetBanState() {
        banType &= ~(BAN_CHAT | BAN_PUBLIC);
    }

    public boolean isBanPending() {
        return (banType & BAN_NOTICE) != 0;
    }

    public boolean isChatBlocked() {
        return (banType & BAN_CHAT) != 0;
    }

    public boolean isPublicChatAllowed() {
        return (banType & BAN_PUBLIC) == 0;
    }

    /** Posts the ban notice with its hours. */
    public void sendBanMessage(int kind, int senderId, int delay, String text) {
        MessageManager.getInstance().addMessage(kind, senderId, text + banHours, delay);
        banType &= ~BAN_NOTICE;
    }

    public void setLogoutTimer(int seconds) {
        logoutTimer = seconds;
    }

    public int getLogoutTimer() {
        return logoutTimer;
    }

    /** Reads the account's standing from the server again. */
    public static void refresh() {
        NativeConnection.applyBanData();
    }

    /** The account may deal with other players: it is not blocked. */
    public boolean isEnabled() {
        return !isChatBlocked();
    }

    /** The account may not use public chat or trade with strangers. */
    public boolean isRestricted() {
        return !isPublicChatAllowed();
    }

    /** Counts a chat line sent. */
    public static void updateChatState() {
        chatSent++;
    }

    /** The game server the client connects to. */
    public static void setServer(String address, int port) {
        serverAddress = address;
        serverPort = port;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static int getServerPort() {
        return serverPort;
    }

    /** The bytes to download for the files, which the engine's file check reports as it goes. */
    public static int getDownloadSize(String[] files) {
        return 0;
    }

    /** How many avatars, weapons and accessories this client has models for. */
    public static int getAvatarCount() {
        return 20;
    }

    public static int getWeaponCount() {
        return 40;
    }

    public static int getAccessoryCount() {
        return 30;
    }

    public static boolean isValidMapId(int mapId) {
        return mapId > 0;
    }

    public static boolean isValidStartPoint(int startPoint) {
        return startPoint > 0;
    }

    public static boolean isInvalidRecipe(int recipeId) {
        return recipeId <= 0;
    }

    /** Recipes the client does not offer. */
    public static boolean isExcluded(int recipeId) {
        return false;
    }

    /** The bonus ticket in use: the first paid item the player holds, or 0. */
    public int getItemId() {
        Vector items = ChargeItemManager.getInstance().getItems();
        return items.isEmpty() ? 0 : ((StallItem) items.get(0)).getItemId();
    }

    /** Reads the paid items from the server again. */
    public void update() {
        NativeConnection.loadChargeItems();
    }

    /** An invite to a party (0), friends (1), a guild (2) or a trade (3). */
    public void showInvite(int type, int userId, int guildId, String name) {
        invites.add(new int[]{type, userId, guildId});
        inviteNames.add(name);
    }

    /** A request through an introducer, such as to join a group (type 5). */
    public void showRequestDialog(int type, int targetId, int introducerId, String introducerName, String targetName) {
        invites.add(new int[]{type, introducerId, targetId});
        inviteNames.add(introducerName + " / " + targetName);
    }

    public ArrayList<int[]> getInvites() {
        return invites;
    }
}
