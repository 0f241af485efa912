/*
 * Drives the group chat menu as a state machine. init picks the first screen from whether the
 * player already has a group id. Each frame, update polls the native request channels, runs
 * one-time setup when state differs from previousState, and then does per-frame work for the
 * screen in previousState. handleInput reads packed touch pairs for the screen in state and sends
 * native requests to list, join, create, change, leave, invite and act on members. draw renders
 * the screen in previousState, so a new screen normally appears only after its setup has run. The
 * draft settings live in newGroupSettings and the confirmed ones in groupSettings; a create result
 * either copies the draft into the confirmed copy and saves its password in shared preferences, or
 * rolls the draft back.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.world.Cursor;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.battle.GroupData;
import com.galnenia.iruna_alpha.battle.GroupMember;
import com.galnenia.iruna_alpha.battle.ListEntry;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.unit.ConnectionManager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.graphics.Panel;
import com.galnenia.iruna_alpha.display.RenderCanvas;
import com.galnenia.iruna_alpha.input.TextInput;
import com.galnenia.iruna_alpha.scene.SceneManager;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.galnenia.iruna_alpha.social.FriendActions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class GroupMenuScene extends MenuScreen {

    /**
     * init loads every path here with the two parts files below, and unload deletes them again. On
     * the search screen, draw also reads the arrow anchor parts from index 0.
     */
    private static final String[] menuResourcePaths = {
            "/ui/group_menu.dat",
            "/ui/group_menu_sub.dat",
            "/ui/group_menu_scroll.dat",
            "/ui/arrow_anime1.dat",
            "/ui/arrow_anime2.dat"
    };
    /**
     * init passes index 0 as the parts file and index 1 as the bitmap file for each entry of
     * menuResourcePaths, so both must exist for every menu file.
     */
    private static final String[] partsResourcePaths = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"
    };

    /**
     * Screen that handleInput acts on. Handlers set it to ask for a screen change, and update
     * later runs that screen's entry setup and copies it into previousState.
     */
    private GroupMenuState state;

    // 前回の状態
    private GroupMenuState previousState;

    /**
     * Index into categoryNames for the search filter. Unlike a new group's category it may be 0,
     * because the search arrows wrap over every entry.
     */
    private short searchCategoryIndex;
    /**
     * Index into privacyNames. Before a list request it is remapped (0 sends 1, 1 sends 0, 2 sends
     * 2), so the value sent differs from this index.
     */
    private short searchTypeIndex;

    /**
     * Indexed by a group's category value. The create and change arrows never produce 0, so index
     * 0 is reached in practice through the search filter or through values read from the server.
     */
    public final String[] categoryNames = {
        ISFramework.getString(R.string.group_category_all),
        ISFramework.getString(R.string.group_category_idle),
        ISFramework.getString(R.string.group_category_party),
        ISFramework.getString(R.string.group_category_trade),
        ISFramework.getString(R.string.group_category_guild),
    };
    
    /**
     * Labels for searchTypeIndex on the search screen. The join confirmation picks the first or
     * third string directly from a group's passwordFlag.
     */
    public final String[] privacyNames = {
        ISFramework.getString(R.string.group_pass_none),
        ISFramework.getString(R.string.group_pass_either),
        ISFramework.getString(R.string.group_pass_only)
    };

    /**
     * Draft settings edited by the create and change screens. It is reset on entering
     * S_CREATE_SETTING, copied from groupSettings on entering S_SETTING_CHANGE, copied into
     * groupSettings when a create or change succeeds, and copied back from it when one fails.
     */
    private GroupSettings newGroupSettings;

    /**
     * One dialog shared by every screen. Several state entries reset it, and update reads
     * isDecided and getSelectedIndex from whichever message or confirm was shown last.
     */
    private DialogMenu dialog;

    // 入力中のパスワード
    private String passwordInput;

    /**
     * Serves two lists: the search results in S_SEARCH_LIST and the chat log in S_MEMBERLIST. Each
     * state entry sets it up again, so drawSearchList and drawMemberLog depend on the matching
     * entry having run.
     */
    private ListScroller searchScroll;

    /**
     * Replaced by loadGroupList whenever the list channel reports a result and empty until then.
     * The enter and password screens read selectedGroupIndex from it and always check the size
     * first.
     */
    private Vector groupList;

    /**
     * Index into groupList of the group chosen from the search results. It is set only when that
     * group still had a free slot at the time it was tapped.
     */
    private int selectedGroupIndex;

    /**
     * Id of the member highlighted in the member list or targeted in S_MEMBER_TARGET. The S_SEARCH
     * and S_CREATE_SETTING entries, and a member who has vanished, set it back to 0.
     */
    private int selectedMemberId;

    /**
     * The player's own id from ItemSender. It is compared with member ids to stop the player
     * targeting themselves, and with the master id to gate leader-only actions.
     */
    private int myGroupId;

    /**
     * Scroller for the member column of S_MEMBERLIST, configured from the sub_ parts of
     * group_menu.dat with 5 visible rows.
     */
    private ListScroller memberScroll;

    /**
     * Last settings the server accepted. A failed create or change restores the draft from it, and
     * the change button compares the draft against it field by field.
     */
    private GroupSettings groupSettings;

    /**
     * Highlight drawn under the selected member row. init sizes it from the sub_singlesize part,
     * so it matches one member row.
     */
    private Panel subPanelRect;

    /**
     * Full-screen panel drawn before each sub-dialog, so it lies between the screen behind and the
     * dialog on top.
     */
    private Panel overlayLayer;

    /**
     * Scroller for the invite list. Its count follows the active tab, which is why a tab change
     * resets its offset to 0.
     */
    private ListScroller inviteScroll;

    /**
     * Index of the chosen invite row, or -1 for none. While it is -1 the invite button ignores
     * taps and is drawn in the disabled color.
     */
    private int selectedInviteIndex;

    /**
     * Invite source tab, kept between 0 and 3 by the arrow handlers. Tabs 0 to 2 read
     * getPartyMembers, getFriends and getMemberList from PartyManager; tab 3 reads the character
     * map from CraftManager.
     */
    private int inviteTabIndex;

    /**
     * Tab titles indexed by inviteTabIndex. The order must match the source that drawInviteList,
     * drawInviteMap and the invite handlers choose for each index.
     */
    public final String[] inviteTabNames = {
        ISFramework.getString(R.string.party),
        ISFramework.getString(R.string.friend),
        ISFramework.getString(R.string.guild),
        ISFramework.getString(R.string.targetmenu_target)
    };

    /**
     * Sum of frame deltas while a create or join request waits. updateTimeout clears it on
     * timeout, and requestCreate and the password join clear it before sending.
     */
    private double elapsedTime;
    /**
     * Canvas whose target is switched between group_menu.dat and group_menu_sub.dat by several
     * state entries and by draw in S_DECISION.
     */
    private RenderCanvas canvasLayer;

    /**
     * Builds the helpers that live as long as the scene. Layout-dependent setup waits for init,
     * which first loads the animation files whose parts that setup reads.
     */
    public GroupMenuScene() {
        this.dialog = new DialogMenu();
        this.groupSettings = new GroupSettings(this);
        this.newGroupSettings = new GroupSettings(this);
        this.searchScroll = new ListScroller();
        this.memberScroll = new ListScroller();
        this.inviteScroll = new ListScroller();
        this.canvasLayer = new RenderCanvas();

        // Sized from DrawHelper's screen size when the scene is built, so it covers the whole
        // screen.
        this.overlayLayer = new Panel(
                0,
                0,
                DrawHelper.getScreenWidth(),
                DrawHelper.getScreenHeight()
        );
        this.overlayLayer.setColors(
                -1610612736,
                -1610612736,
                -1610612736,
                -1610612736
        );
    }

    /**
     * Counts how long a request on the given channel has waited. update calls it only while that
     * channel reads 1. Once the summed deltas pass 10000, it restarts the count, forces the
     * channel to 0 and posts the server-timeout message. Example: with a delta of 16 per call, the
     * total first passes 10000 on the 626th call (10016).
     */
    private void updateTimeout(int mode) {
        elapsedTime += FrameTimer.getDelta();
        if (elapsedTime > 10000.0) {
            elapsedTime = 0.0;
            NativeConnection.setGroupChatState(
                    mode,
                    0
            );
            MessageManager.getInstance().addMessage(
                    8,
                    0,
                    ISFramework.getString(R.string.channel_scene_server_timeout)
            );
        }
    }

    /**
     * Sends the draft as a create request and restarts the timeout count. S_DECISION uses it to
     * make a new group and S_SETTING_CHANGE uses it to change the current one. update tells the
     * two apart by whether previousState is S_DECISION when channel 0 reports.
     */
    private void requestCreate(GroupSettings settings) {
        elapsedTime = 0.0;
        NativeConnection.requestGroupCreate(
                settings.category,
                settings.name,
                settings.password,
                settings.maxMembers
        );
    }

    // 変換で変わる名前や運営を装う名前は不可
    private static boolean isValidGroupName(String name) {
        // Round-trips the name through encode and decode with mode 0. If the result differs from
        // the input in any way, the name is refused.
        String newName = TextInput.decode(
                TextInput.encode(
                        name,
                        0
                ),
                0
        );

        if (!newName.equals(name)) {
            return false;
        }

        // indexOf is case-sensitive and matches anywhere in the name, so "xGMx" is refused while a
        // lower-case "gm" is not. Both the half-width and full-width forms of the two letters are
        // listed.
        if (newName.indexOf("開発") >= 0 ||
            newName.indexOf("運営") >= 0 ||
            newName.indexOf("GM") >= 0 ||
            newName.indexOf("ＧＭ") >= 0) {
            return false;
        }

        return true;
    }

    /**
     * True when the create channel (0) or the join channel (3) reads 1 or 2, the two values update
     * treats as waiting and as an unread result. The list and leave channels are not checked.
     * handleInput uses it to hold back the create, password and setting dialogs, and update uses
     * it to keep the menu open.
     */
    public static boolean isGroupChatBusy() {
        int state;

        state = NativeConnection.getGroupChatState(0);
        if(1 == state ||
           2 == state) {
            return true;
        }

        state = NativeConnection.getGroupChatState(3);
        if(1 == state ||
           2 == state) {
            return true;
        }

        return false;
    }

    /**
     * Draws the search screen in this order: the menu frame, the current filter labels, the result
     * rows clipped to the scroller viewport, and finally any open dialog over the overlay. It
     * relies on group_menu_scroll.dat being at frame 1, which the S_SEARCH_LIST entry selects.
     */
    private void drawSearchList() {
        drawMenu();

        // The no-results text is drawn in addition to the filter labels and the empty row area,
        // not instead of them.
        if(0 == groupList.size()) {
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_none_search),
                    "/ui/group_menu.dat",
                    "error_center"
            );
        }

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_category) + ":",
                "/ui/group_menu.dat",
                "search_center0"

        );
        DrawHelper.drawCenter(
                categoryNames[searchCategoryIndex],
                "/ui/group_menu.dat",
                "search_center1"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_password) + ":",
                "/ui/group_menu.dat",
                "search_center2"
        );
        DrawHelper.drawCenter(
                privacyNames[searchTypeIndex],
                "/ui/group_menu.dat",
                "search_center3"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_uodate_search),
                "/ui/group_menu.dat",
                "button_center1"
        );

        // Row geometry comes from the scroller that the S_SEARCH_LIST entry set up with 4 visible
        // rows.
        int[] viewport = searchScroll.getViewport();
        int animFrame = searchScroll.getScrollOffset();
        int singlesize = searchScroll.getItemHeight();
        int listEntryCount = groupList.size();
        int start = searchScroll.getFirstIndex();
        // For any non-negative start this works out to listEntryCount. Every row from start to the
        // last group is drawn, and the clip hides rows below the viewport.
        int end = Math.min(start + listEntryCount + 1, listEntryCount);

        DrawHelper.setClip(viewport);
        for (int j = start; j < end; ++j) {
            // Rows are stacked by singlesize, moved up by the scroll offset, and then scaled to a
            // 320-tall layout. Example: singlesize 40, row 2 and offset 30 give 50, which becomes
            // 25 on a 640-high screen.
            NativeUImanager.setPosition(
                    "/ui/group_menu_scroll.dat",
                    0 / DrawHelper.getScreenWidth(),
                    (singlesize * j - animFrame) * 320 / DrawHelper.getScreenHeight()
            );

            NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");
            // Since end never exceeds the list size, this holds for every row in the loop; the row
            // background above is drawn first either way.
            if(groupList.size() > j) {
                GroupInfo group = (GroupInfo)groupList.get(j);
                // Groups whose passwordFlag is not 0 get a different text color from open groups.
                if(0 == group.passwordFlag) {
                    DrawHelper.setColor(-1);
                }
                else {
                    DrawHelper.setColor(-6515564);
                }

                DrawHelper.drawLeft(
                        group.name,
                        "/ui/group_menu_scroll.dat",
                        "search_title_str"
                );
                DrawHelper.drawLeft(
                        String.format(
                                ISFramework.getString(R.string.group_leader) + "：%1$s",
                                group.leaderName
                        ),
                        "/ui/group_menu_scroll.dat",
                        "search_leader_str"
                );
                DrawHelper.drawLeft(
                        categoryNames[group.category],
                        "/ui/group_menu_scroll.dat",
                        "search_category_str"
                );
                // A full group has its count drawn in another color, and that color stays set for
                // the max-member text that follows.
                if(group.memberCount >= group.maxMembers) {
                    DrawHelper.setColor(-65536);
                }
                DrawHelper.drawLeft(
                        String.format("%1$2d", group.memberCount),
                        "/ui/group_menu_scroll.dat",
                        "search_num_str"
                );
                // Drawn into the same part as the count, with leading spaces that push the limit
                // past it. %1$2d pads single digits, so 5 shows as " 5".
                DrawHelper.drawLeft(
                        "  /"+String.format("%1$2d", group.maxMembers),
                        "/ui/group_menu_scroll.dat",
                        "search_num_str"
                );
            }
        }

        DrawHelper.clearClip();

        // An open dialog, such as the no-results message that update shows, is drawn last over the
        // overlay and the sub-dialog frame.
        if(dialog.isOpen()) {
            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            dialog.draw();
        }
    }

    /**
     * Draws the join confirmation: the search list underneath, then the overlay and sub-dialog,
     * the fixed labels and buttons, and finally the chosen group's name, category and password
     * requirement. S_ENTER_ROOM, S_ENTER_CHECK and S_ENTER_INPUT_PASS all draw on top of it.
     */
    private void drawEnterCheck() {
        drawSearchList();

        overlayLayer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        canvasLayer.draw();

        DrawHelper.setColor(-1);

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_room_name),
                "/ui/group_menu_sub.dat",
                "setting_str0"
        );
        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_category),
                "/ui/group_menu_sub.dat",
                "setting_str1"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_password),
                "/ui/group_menu_sub.dat",
                "setting_center2"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_enter_room),
                "/ui/group_menu_sub.dat",
                "create_center"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_enter),
                "/ui/group_menu_sub.dat",
                "dialog_button_center0"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.back),
                "/ui/group_menu_sub.dat",
                "dialog_button_center1"
        );

        // A new search may have replaced groupList with a shorter one, so the chosen index is
        // checked before it is used.
        if(groupList.size() > selectedGroupIndex) {
            GroupInfo group =  (GroupInfo)groupList.get(selectedGroupIndex);
            DrawHelper.drawCenter(
                    group.name,
                    "/ui/group_menu_sub.dat",
                    "name_center"
            );
            DrawHelper.drawCenter(
                    categoryNames[group.category],
                    "/ui/group_menu_sub.dat",
                    "category_center"
            );

            // passwordFlag 0 shows the no-password label; any other value shows the password-only
            // label.
            if(0 == group.passwordFlag) {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_pass_none),
                        "/ui/group_menu_sub.dat",
                        "password_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_pass_only),
                        "/ui/group_menu_sub.dat",
                        "password_center"
                );
            }
        }
    }
    
    /**
     * Draws the top menu frame and its four fixed labels. It is static because it touches no scene
     * fields, and it is the base layer of the non-group, search, search-list and create screens.
     */
    private static void drawMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");

        DrawHelper.setColor(-1);
        
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_title),
                "/ui/group_menu.dat",
                "menu_center0"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_search),
                "/ui/group_menu.dat",
                "menu_button_center0"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_create),
                "/ui/group_menu.dat",
                "menu_button_center1"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.back),
                "/ui/group_menu.dat",
                "button_center0"
        );
    }

    /**
     * Draws the create form over the top menu: the arrows, canvas and field labels, then the
     * draft's password, name, category and member limit, with placeholder text when the password
     * or name is empty. It is also the base layer of S_CREATE_PASS, S_CREATE_SUCCESS,
     * S_CREATE_FAIL and S_DECISION.
     */
    private void drawSetting() {
        drawMenu();

        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        canvasLayer.draw();

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_room_name),
                "/ui/group_menu.dat",
                "setting_str0"
        );

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_category),
                "/ui/group_menu.dat",
                "setting_str1"
        );

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_password),
                "/ui/group_menu.dat",
                "setting_str2"
        );

        // The setting label stands in for an empty password; otherwise the password itself is
        // shown on the button.
        if(newGroupSettings.password.length() == 0) {
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_setting),
                    "/ui/group_menu.dat",
                    "setting_button_center0"
            );
        }
        else {
            DrawHelper.drawCenter(
                    newGroupSettings.password,
                    "/ui/group_menu.dat",
                    "setting_button_center0"
            );
        }

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_setting_people),
                "/ui/group_menu.dat",
                "setting_str3"
        );

        if(newGroupSettings.name.length() == 0) {
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_input),
                    "/ui/group_menu.dat",
                    "name_center"
            );
        }
        else {
            DrawHelper.drawCenter(
                    newGroupSettings.name,
                    "/ui/group_menu.dat",
                    "name_center"
            );
        }

        DrawHelper.drawCenter(
                categoryNames[newGroupSettings.category],
                "/ui/group_menu.dat",
                "category_center"
        );
        // The plus, minus and typed-input handlers keep maxMembers between 1 and 24, so this label
        // stays at two digits or fewer.
        DrawHelper.drawCenter(
                newGroupSettings.maxMembers + ISFramework.getString(R.string.system_player),
                "/ui/group_menu.dat",
                "people_center"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_create),
                "/ui/group_menu.dat",
                "button_center1"
        );
    }

    /**
     * Draws the screen for a player in a group: header, action buttons, group name, member count,
     * the member rows with the selected member highlighted, then the chat log and any open dialog.
     * The group is fetched from PartyManager on every frame rather than cached, so membership
     * changes show as soon as PartyManager has them.
     */
    private void drawMemberList() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");

        DrawHelper.setColor(-1);

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_title),
                "/ui/group_menu.dat",
                "menu_center0"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_target_group),
                "/ui/group_menu.dat",
                "menu_button_center0"
        );

        GroupData group = PartyManager.getInstance().getGroup();

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_menu_setting),
                "/ui/group_menu.dat",
                "menu_button_center1"
        );
        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_room) + ":",
                "/ui/group_menu.dat",
                "search_str0"
        );
        DrawHelper.drawLeft(
                group.name,
                "/ui/group_menu.dat",
                "search_str1"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_menu_remove),
                "/ui/group_menu.dat",
                "menu_button_center2"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.back),
                "/ui/group_menu.dat",
                "button_center0"
        );
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.chat),
                "/ui/group_menu.dat",
                "button_center1"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_member),
                "/ui/group_menu.dat",
                "member_center"
        );
        // Uses the same full-group coloring as the search rows; the color carries over to the
        // limit text below.
        if(group.memberCount >= group.maxMembers) {
            DrawHelper.setColor(-65536);
        }
        DrawHelper.drawLeft(
                String.format("%1$2d", group.memberCount),
                "/ui/group_menu.dat",
                "member_num_str"
        );
        DrawHelper.drawLeft(
                "  /"+String.format("%1$2d", group.maxMembers),
                "/ui/group_menu.dat",
                "member_num_str"
        );

        int[] viewport = memberScroll.getViewport();
        int animFrame = memberScroll.getScrollOffset();
        int singlesize = memberScroll.getItemHeight();
        Vector memberList = group.getMembers();
        int listEntryCount = memberList.size();
        int start = memberScroll.getFirstIndex();
        // As in drawSearchList, end equals the member count whenever start is non-negative, and
        // the clip trims the overflow.
        int end = Math.min(start + listEntryCount + 1, listEntryCount);

        DrawHelper.setClip(viewport);

        // Frame 2 of the scroll file holds the member row layout. The log and invite drawers
        // switch the same file to frames 3 and 4, so each drawer selects its frame before drawing.
        NativeUImanager.gotoFrame(
                "/ui/group_menu_scroll.dat",
                2
        );

        for (int j = start; j < end; ++j) {
            int offsetY = singlesize * j - animFrame;

            NativeUImanager.setPosition(
                    "/ui/group_menu_scroll.dat",
                    0 / DrawHelper.getScreenWidth(),
                    offsetY * 320 / DrawHelper.getScreenHeight()
            );
            NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");

            if(listEntryCount > j) {
                // The first visible row gets a distinct color; that is the row at start, not
                // necessarily the first member.
                if(j == start) {
                    DrawHelper.setColor(-10246974);
                }
                else {
                    DrawHelper.setColor(-1);
                }
                GroupMember entry = (GroupMember)memberList.get(j);
                DrawHelper.drawLeft(
                        entry.name,
                        "/ui/group_menu_scroll.dat",
                        "member_name_str"
                );
                DrawHelper.drawRight(
                        String.format("Lv%1$2d", entry.level),
                        "/ui/group_menu_scroll.dat",
                        "member_level_str"
                );
                // The highlight sits under the row whose id matches selectedMemberId. That id is
                // set by tapping a member row or a log line the member sent.
                if (entry.id == selectedMemberId) {
                    // x comes from the viewport's left edge. y combines the screen height with the
                    // viewport's y and height and then adds the row offset, so the panel follows
                    // its row as the list scrolls.
                    subPanelRect.setPosition(viewport[0], DrawHelper.getScreenHeight() - viewport[1] - viewport[3] + offsetY);
                    subPanelRect.draw();
                }
            }
        }
        DrawHelper.clearClip();

        // The log is drawn after the member clip is cleared because it sets its own clip from
        // searchScroll's viewport.
        drawMemberLog();

        if(dialog.isOpen()) {
            dialog.draw();
        }

    }

    /**
     * Draws chat log lines through searchScroll, which the S_MEMBERLIST entry configures for the
     * log with 12 visible rows. Each line takes its color and text from its LogEntry and is placed
     * at the log_str part, moved down by its row index and up by the scroll offset.
     */
    private void drawMemberLog() {
        ArrayList logList = MessageManager.getInstance().getMessageList();
        int[] viewport = searchScroll.getViewport();
        int animFrame = searchScroll.getScrollOffset();
        int singlesize = searchScroll.getItemHeight();
        int listEntryCount = logList.size();
        int start = searchScroll.getFirstIndex();
        // Equals the log size for any non-negative start, so every line from start onward is drawn
        // and the clip trims the rest.
        int end = Math.min(start + listEntryCount + 1, listEntryCount);

        DrawHelper.setClip(viewport);

        NativeUImanager.gotoFrame(
                "/ui/group_menu_scroll.dat",
                3
        );
        // The position is reset to the origin before log_str is read, so pos holds the part's base
        // coordinates and the row offset is added by hand in the loop.
        NativeUImanager.setPosition(
                "/ui/group_menu_scroll.dat",
                0,
                0
        );
        int[] pos = NativeUImanager.getPartsPosition(
                "/ui/group_menu_scroll.dat",
                "log_str"
        );

        for (int j = start; j < end; ++j) {
            int px = pos[0];
            int py = pos[1] + ((singlesize * j) - animFrame);

            int color = ((LogEntry) logList.get(j)).getColor();
            String log = ((LogEntry) logList.get(j)).getText();

            DrawHelper.setColor(color);
            DrawHelper.drawText(log, px, py);
        }

        DrawHelper.clearClip();
    }

    /**
     * Draws the setting-change dialog over the member list. When the player is not the group
     * master, the editable values are drawn in the disabled color, matching handleInput, which
     * then ignores taps on them.
     */
    private void drawSettingChange() {
        drawMemberList();

        overlayLayer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        canvasLayer.draw();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

        DrawHelper.setColor(-1);

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_room_name),
                "/ui/group_menu_sub.dat",
                "setting_str0"
        );

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_category),
                "/ui/group_menu_sub.dat",
                "setting_str1"
        );

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_password),
                "/ui/group_menu_sub.dat",
                "setting_str2"
        );

        DrawHelper.drawLeft(
                ISFramework.getString(R.string.group_setting_people),
                "/ui/group_menu_sub.dat",
                "setting_str3"
        );
        
        DrawHelper.drawCenter(
                ISFramework.getString(R.string.back),
                "/ui/group_menu_sub.dat",
                "dialog_button_center1"
        );

        GroupData grp = PartyManager.getInstance().getGroup();

        // Only the color of what follows changes, and it stays set through the values, the change
        // button and the title text below.
        if(myGroupId != grp.getMasterId()) {
            DrawHelper.setColor(-6515564);
        }

        if(newGroupSettings.password.length() == 0) {
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_setting),
                    "/ui/group_menu_sub.dat",
                    "setting_button_center0"
            );
        }
        else {
            DrawHelper.drawCenter(
                    newGroupSettings.password,
                    "/ui/group_menu_sub.dat",
                    "setting_button_center0"
            );
        }

        DrawHelper.drawCenter(
                newGroupSettings.name,
                "/ui/group_menu_sub.dat",
                "name_center"
        );

        DrawHelper.drawCenter(
                categoryNames[newGroupSettings.category],
                "/ui/group_menu_sub.dat",
                "category_center"
        );
        DrawHelper.drawCenter(
                newGroupSettings.maxMembers + ISFramework.getString(R.string.system_player),
                "/ui/group_menu_sub.dat",
                "people_center"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_change),
                "/ui/group_menu_sub.dat",
                "dialog_button_center0"
        );

        DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_setting_change),
                "/ui/group_menu_sub.dat",
                "create_center"
        );
    }

    /**
     * Draws names for invite tabs 0 to 2 from the PartyManager list for that tab. Tab 3 is drawn
     * by drawInviteMap instead, and any other tab leaves the list empty. The selected row gets one
     * color and every other row the disabled color.
     */
    private void drawInviteList() {
        Vector compList = new Vector();

        switch (inviteTabIndex) {
        case 0:
            compList = PartyManager.getInstance().getPartyMembers().getEntries();
            break;
        case 1:
            compList = PartyManager.getInstance().getFriends().getEntries();
            break;
        case 2:
            compList = PartyManager.getInstance().getMemberList().getEntries();
            break;
        default:
            break;
        }

        int[] viewport = inviteScroll.getViewport();
        int animFrame = inviteScroll.getScrollOffset();
        final int singlesize = inviteScroll.getItemHeight();
        int listEntryCount = compList.size();
        final int start = inviteScroll.getFirstIndex();
        final int end = Math.min(start + listEntryCount + 1, listEntryCount);

        DrawHelper.setClip(viewport);

        NativeUImanager.gotoFrame(
                "/ui/group_menu_scroll.dat",
                4
        );
        NativeUImanager.setPosition(
                "/ui/group_menu_scroll.dat",
                0,
                0
        );
        // Read once at the origin; each name is then placed below it by row index minus the scroll
        // offset.
        int[] pos = NativeUImanager.getPartsPosition(
                "/ui/group_menu_scroll.dat",
                "name_str"
        );

        for (int i = start; i < end; ++i) {

            if (selectedInviteIndex == i) {
                DrawHelper.setColor(-1);
            } else {
                DrawHelper.setColor(-6515564);
            }

            int px = pos[0];
            int py = pos[1] + (((singlesize * i) - animFrame));
            String name = ((ListEntry) compList.get(i)).getName();

            DrawHelper.drawText(name, px, py);
        }

        DrawHelper.clearClip();
    }

    /**
     * Draws tab 3: the characters in CraftManager's map, walked in key order from a clone, with i
     * counting rows so selectedInviteIndex lines up with the same walk in handleInput. Drawing
     * starts at row 0 for every entry, and the clip hides rows outside the viewport.
     */
    private void drawInviteMap() {
        // Iterating a clone means entries added to or removed from CraftManager's map during the
        // loop do not disturb the walk.
        HashMap compList = (HashMap) CraftManager.getInstance().getCharacters().clone();

        int[] viewport = inviteScroll.getViewport();
        int animFrame = inviteScroll.getScrollOffset();
        final int singlesize = inviteScroll.getItemHeight();
        inviteScroll.getFirstIndex();

        DrawHelper.setClip(viewport);

        NativeUImanager.gotoFrame(
                "/ui/group_menu_scroll.dat",
                4
        );
        NativeUImanager.setPosition(
                "/ui/group_menu_scroll.dat",
                0,
                0
        );
        int[] pos = NativeUImanager.getPartsPosition(
                "/ui/group_menu_scroll.dat",
                "name_str"
        );

        int i = 0;
        Iterator keys = compList.keySet().iterator();
        while(keys.hasNext()) {
            int cKey = (((Integer) keys.next())).intValue();

            if (selectedInviteIndex == i) {
                DrawHelper.setColor(-1);
            } else {
                DrawHelper.setColor(-6515564);
            }

            int px = pos[0];
            int py = pos[1] + (((singlesize * i) - animFrame));
            String name = ((PartyMemberView)compList.get(cKey)).getName();

            DrawHelper.drawText(name, px, py);

            ++i;
        }

        DrawHelper.clearClip();
    }

    /**
     * Parses the latest list data from NativeConnection. The layout is a group count, then for
     * each group its id, name, leader id and leader name, followed by four shorts for category,
     * member count, member limit and password flag. The fields must be read in exactly this order,
     * or every later field is misread. If reading fails partway, the error is logged and the
     * groups parsed so far are returned, so one broken entry shortens the list rather than
     * emptying it.
     */
    private Vector loadGroupList() {

        Vector vector = new Vector();
        try{
            byte array[] = NativeConnection.getGroupListData();
            ByteArrayInputStream inputByte = new ByteArrayInputStream(array);
            DataInputStream inputStream = new DataInputStream(inputByte);

            int numGroups = NativeConnection.readInteger(inputStream);
            for(int i = 0; i < numGroups; i++) {

                GroupInfo grpInfo = new GroupInfo(this);

                grpInfo.id = NativeConnection.readInteger(inputStream);
                grpInfo.name = NativeConnection.readString(inputStream);
                grpInfo.leaderId = NativeConnection.readInteger(inputStream);
                grpInfo.leaderName = NativeConnection.readString(inputStream);
                grpInfo.category = NativeConnection.readShort(inputStream);
                grpInfo.memberCount = NativeConnection.readShort(inputStream);
                grpInfo.maxMembers = NativeConnection.readShort(inputStream);
                grpInfo.passwordFlag = NativeConnection.readShort(inputStream);

                vector.add(grpInfo);
            }
        }
        catch(Exception e) {
            ErrorLogger.log(e);
        }
        return vector;
    }

    /**
     * Leaves the group menu by setting SceneManager.nextMenu and asking MenuManager to change
     * menu. Used by the back buttons of the non-group, search, create and member-list screens.
     */
    private static void returnToMenu() {
        SceneManager.nextMenu = 7;
        MenuManager.changeMenu(4);
    }

    /**
     * Loads the animation files, picks the starting screen and clears every per-visit field.
     * previousState starts at S_INIT, so the first update sees a change and runs the chosen
     * screen's entry setup.
     */
    @Override
    public final void init() {
        {
            final int count = menuResourcePaths.length;
            for (int i = 0; i < count; ++i) {
                // Every menu file gets the same parts and bitmap files at a scale of 2.0.
                NativeUImanager.loadSsaFileB(
                        AppContext.context,
                        menuResourcePaths[i] ,
                        partsResourcePaths[0],
                        2.0F
                );
                NativeUImanager.AddBmpFile(
                        AppContext.context,
                        menuResourcePaths[i] ,
                        partsResourcePaths[1]
                );
            }
        }

        // The chosen state is never S_INIT, so update's transition block always runs on the first
        // frame.
        previousState = GroupMenuState.S_INIT;
        // A positive group id means the player is already in a group, so the scene opens on the
        // member list; otherwise it opens on the non-group menu.
        if(0 < PartyManager.getInstance().getGroupId()) {
            state = GroupMenuState.S_MEMBERLIST;
        }
        else {
            state = GroupMenuState.S_NON_GROUP;
        }

        // Frame 4 holds the member-list layout that sub_singlesize is read from. This must happen
        // before the rect is read, whichever screen opens first.
        NativeUImanager.gotoFrame(
                "/ui/group_menu.dat",
                4
        );
        int[] rect = NativeUImanager.getPartsPosition(
                "/ui/group_menu.dat",
                "sub_singlesize"
        );

        // The rect is read as left, top, right, bottom, so rect[2]-rect[0] and rect[3]-rect[1]
        // give one member row's width and height.
        subPanelRect = new Panel(
                0,
                0,
                rect[2] - rect[0],
                rect[3] - rect[1]
        );
        subPanelRect.setColors(
                1090519039,
                1090519039,
                1090519039,
                1090519039
        );

        DialogMenu.loadResources();
        dialog.reset();

        // passwordInput is shared by the create, join and setting password dialogs. Besides here,
        // it is cleared only on entering S_ENTER_INPUT_PASS or by a dialog's clear button.
        passwordInput = "";

        searchCategoryIndex = 0;
        searchTypeIndex = 0;

        groupList = new Vector();
        selectedGroupIndex = 0;
        selectedMemberId = 0;
        myGroupId = ItemSender.getInstance().getId();
        // -1 keeps the invite button inactive until a row is chosen.
        selectedInviteIndex = -1;
        inviteTabIndex = 0;

        elapsedTime = 0.0;
    }

    /**
     * Runs once per frame in four phases. First it polls the create (0), list (1), join (3) and
     * leave (4) channels and marks each result consumed by setting the channel to 3. Then it runs
     * entry setup if state has changed, does per-frame work for the screen in previousState, and
     * applies the forced exits. The order matters: a result read in the first phase can change
     * state, and the setup phase picks that up in the same frame.
     */
    @Override
    public final void update() {
        // Channel 0 carries create requests from both S_DECISION and S_SETTING_CHANGE. 1 means
        // still waiting and counts toward the timeout; 2 means a result is ready.
        switch(NativeConnection.getGroupChatState(0)) {
        case 1 :
            updateTimeout(0);
            break;
        case 2 :
            // A result of 0 is treated as success.
            if(0 == NativeConnection.getGroupCreateResult()) {
                // Only the create confirmation stays in S_DECISION while it waits. A settings
                // change has already returned to the member list, so it gets a log message instead
                // of a result screen.
                if(previousState == GroupMenuState.S_DECISION) {
                    state = GroupMenuState.S_CREATE_SUCCESS;
                }
                else {
                    MessageManager.getInstance().addMessage(
                        7,
                        0,
                        ISFramework.getString(R.string.group_change_setting)
                    );
                }

                // The draft becomes the confirmed settings, and its password is saved so the
                // S_SETTING_CHANGE entry can show it to the master later.
                groupSettings = this.newGroupSettings.copy();

                String passwd = this.groupSettings.password;
                // Saved under GROUP_CHAT_PASS in the IRUNA_ALPHA preferences, the same key the
                // S_SETTING_CHANGE entry reads back.
                SharedPreferences pref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("GROUP_CHAT_PASS", passwd);
                editor.commit();
            }
            else{
                if(previousState == GroupMenuState.S_DECISION) {
                    state = GroupMenuState.S_CREATE_FAIL;
                }
                else {
                    MessageManager.getInstance().addMessage(
                        7,
                        0,
                        ISFramework.getString(R.string.group_change_setting_fail)
                    );
                }

                // On failure the draft is rolled back to the last confirmed settings, dropping the
                // rejected edits.
                this.newGroupSettings = this.groupSettings.copy();
            }
            // Setting 3 marks the result as consumed, so this branch runs once per result.
            NativeConnection.setGroupChatState(
                0,
                3
            );
            break;
        default :
            break;
        }

        // Channel 1 reports list results only; its waiting state gets no timeout here.
        switch(NativeConnection.getGroupChatState(1)) {
        case 2 :

            // groupList is replaced whole, so selectedGroupIndex may point past a shorter list;
            // every reader checks the size.
            groupList = loadGroupList();

            if ( 0 == groupList.size()) {
                DialogMenu dlg = this.dialog;
                // The leading empty string leaves the first dialog line blank, as in the other
                // messages in this method.
                dlg.showMessage(new String[] {
                    "",
                    ISFramework.getString(R.string.group_none_search)
                }, "OK");
            }

            NativeConnection.setGroupChatState(
                1,
                3
            );
            break;
        default :
            break;
        }

        // Channel 3 carries join requests.
        switch(NativeConnection.getGroupChatState(3)) {
        case 1 :
            updateTimeout(3);
            break;
        case 2 :
            // The result is consumed only while previousState is S_ENTER_CHECK. In any other state
            // a ready result stays at 2, which keeps isGroupChatBusy returning true.
            if(previousState == GroupMenuState.S_ENTER_CHECK) {
                int result = NativeConnection.getGroupJoinResult();
                // Falls back to a blank GroupInfo when the list no longer has the chosen index, so
                // the message can still be formatted.
                GroupInfo grpInfo = groupList.size() > selectedGroupIndex
                        ? (GroupInfo)groupList.get(selectedGroupIndex) : new GroupInfo(this);
                // 0 reports a successful join. 5 and 6 show the full-group and wrong-password
                // messages, and any other value shows the generic failure message with the group's
                // name.
                if(0 == result) {
                    DialogMenu dlg = this.dialog;
                    dlg.showMessage(new String[] {
                        "",
                        String.format(ISFramework.getString(R.string.group_join1), grpInfo.name),
                        ISFramework.getString(R.string.group_join2)
                    }, "OK");
                }
                else if(5 == result) {
                    DialogMenu dlg = this.dialog;
                    dlg.showMessage(new String[] {
                        "",
                        String.format(ISFramework.getString(R.string.group_err_full))
                    }, "OK");
                }
                else if(6 == result) {
                    DialogMenu dlg = this.dialog;
                    dlg.showMessage(new String[] {
                        "",
                        String.format(ISFramework.getString(R.string.group_err_pass))
                    }, "OK");
                }
                else {
                    DialogMenu dlg = this.dialog;
                    dlg.showMessage(new String[] {
                        "",
                        String.format(ISFramework.getString(R.string.group_not_join1), grpInfo.name),
                        ISFramework.getString(R.string.group_not_join2)
                    }, "OK");
                }

                NativeConnection.setGroupChatState(
                    3,
                    3
                );
            }
            break;
        default :
            break;
        }

        // Channel 4 carries leave requests; the result is read and dropped. Leaving shows up
        // instead through PartyManager's group id, which the forced exit below checks.
        switch(NativeConnection.getGroupChatState(4)) {
        case 2 :
            NativeConnection.getGroupRemoveResult();
            NativeConnection.setGroupChatState(
                4,
                3
            );
            break;
        default :
            break;
        }

        // Entry setup runs once per change, because each case ends by setting previousState, the
        // same field that draw and the per-state phase switch on. A screen therefore normally
        // appears only after its setup. S_SEARCH_LIST is the one case that can put this off to a
        // later frame.
        if(previousState != state) {
            switch (state) {
            case S_NON_GROUP :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu.dat",
                        1
                );
                previousState = state;
                break;

            case S_SEARCH :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu.dat",
                        2
                );
                canvasLayer.setTarget(
                        "/ui/group_menu.dat",
                        255,
                        255,
                        255,
                        255
                );
                selectedMemberId = 0;
                previousState = state;
                break;

            case S_SEARCH_LIST :
                // Setup waits until the list channel reads 3, meaning the result above has been
                // parsed. Until then previousState keeps its old value, so the search form goes on
                // being drawn and updated.
                if(3 == NativeConnection.getGroupChatState(1)) {

                    // Frame 1 of the scroll file is the search-row layout that drawSearchList
                    // depends on.
                    NativeUImanager.gotoFrame(
                            "/ui/group_menu_scroll.dat",
                            1
                    );
                    NativeUImanager.gotoFrame(
                        "/ui/group_menu.dat",
                        5
                    );
                    NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        1
                    );
                    // searchScroll is set up here for 4 search rows, and again on entering
                    // S_MEMBERLIST for 12 log rows.
                    searchScroll.setup(
                        "/ui/group_menu.dat",
                        "scroll_hit",
                        "viewport",
                        "singlesize",
                        "scroll_ber",
                        "scroll_holder",
                        "bar_hit"
                    );
                    searchScroll.setVisibleRows(
                            4,
                            TouchEvent.TOUCH_UP
                    );
                    previousState = state;
                }
                break;

            case S_ENTER_CHECK :
                dialog.reset();
                previousState = state;
                break;

            // Each pass through this entry resets the draft. The member-count and password dialogs
            // return by setting both state and previousState, which bypasses this entry and keeps
            // the values just typed.
            case S_CREATE_SETTING :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu.dat",
                        3
                );
                canvasLayer.setTarget(
                        "/ui/group_menu.dat",
                        255,
                        255,
                        255,
                        255
                );
                // Arrow anchors are converted to a 480 by 320 layout; for example, an x of 600 on
                // a 960-wide screen becomes 300.
                int[] pos = NativeUImanager.getPartsPosition(
                        "/ui/group_menu.dat",
                        "anime_pos0"
                );
                NativeUImanager.setPosition(
                        "/ui/arrow_anime1.dat",
                        pos[0] * 480 / DrawHelper.getScreenWidth(),
                        pos[1] * 320 / DrawHelper.getScreenHeight()
                );
                pos = NativeUImanager.getPartsPosition(
                        "/ui/group_menu.dat",
                        "anime_pos1"
                );
                NativeUImanager.setPosition(
                        "/ui/arrow_anime2.dat",
                        pos[0] * 480 / DrawHelper.getScreenWidth(),
                        pos[1] * 320 / DrawHelper.getScreenHeight()
                );
                // Reached again from S_CREATE_FAIL and from S_DECISION's back button, both of
                // which set state only, so the draft is cleared on those paths too.
                this.newGroupSettings.reset();
                selectedMemberId = 0;
                previousState = state;
                break;

            case S_CREATE_PASS :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        2
                );
                previousState = state;
                break;

            case S_CREATE_MEMBER :
            case S_SETTING_CHANGE_MEMBER :
                // Opens text input for the member limit with an empty string; the per-state phase
                // parses and clamps whatever is entered.
                TextInput.open(
                        "",
                        0,
                        2,
                        2
                );
                previousState = state;
                break;

            // Resets the dialog before showing the success message; the per-state phase moves to
            // S_MEMBERLIST once the message is dismissed.
            case S_CREATE_SUCCESS :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        1
                );
                dialog.reset();

                dialog.showMessage(new String[]{
                        "",
                        ISFramework.getString(R.string.group_create_success)
                }, "OK");
                previousState = state;
                break;

            // Dismissing the failure message returns to S_CREATE_SETTING through state only, so
            // that entry's reset clears the draft.
            case S_CREATE_FAIL :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        1
                );
                dialog.reset();

                dialog.showMessage(new String[]{
                        "",
                        ISFramework.getString(R.string.group_create_fail)
                }, "OK");
                previousState = state;
                break;

            // Every password attempt starts with an empty entry and a closed dialog.
            case S_ENTER_INPUT_PASS :

                passwordInput = "";
                dialog.reset();
                previousState = state;
                break;

            // Reuses searchScroll for the chat log, counts the current lines and scrolls to the
            // end so the newest lines show. It then configures memberScroll for 5 member rows.
            case S_MEMBERLIST :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu.dat",
                        4
                );
                dialog.reset();
                searchScroll.setup(
                        "/ui/group_menu.dat",
                        "scroll_hit",
                        "viewport",
                        "singlesize",
                        "scroll_ber",
                        "scroll_holder",
                        "bar_hit"
                );
                searchScroll.setVisibleRows(
                        12,
                        TouchEvent.TOUCH_UP
                );
                ArrayList logList = MessageManager.getInstance().getMessageList();
                searchScroll.setCount(
                        logList.size()
                );
                // The offset equals the full log height, which is the end of the list; 30 lines of
                // height 20 give 600.
                searchScroll.setScrollOffset(
                        logList.size() * searchScroll.getItemHeight()
                );
                memberScroll.setup(
                        "/ui/group_menu.dat",
                        "sub_scroll_hit",
                        "sub_viewport",
                        "sub_singlesize",
                        "sub_scroll_ber",
                        "sub_scroll_holder",
                        "sub_bar_hit"
                );
                memberScroll.setVisibleRows(
                        5,
                        TouchEvent.TOUCH_UP
                );
                previousState = state;
                break;

            case S_SETTING_CHANGE :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        5
                );
                canvasLayer.setTarget(
                        "/ui/group_menu_sub.dat",
                        255,
                        255,
                        255,
                        255
                );
                // The change dialog's arrows are anchored to anime_pos2 and anime_pos3 of the sub
                // file, scaled the same way as on the create screen.
                pos = NativeUImanager.getPartsPosition(
                        "/ui/group_menu_sub.dat",
                        "anime_pos2"
                );
                NativeUImanager.setPosition(
                        "/ui/arrow_anime1.dat",
                        pos[0] * 480 / DrawHelper.getScreenWidth(),
                        pos[1] * 320 / DrawHelper.getScreenHeight()
                );
                pos = NativeUImanager.getPartsPosition(
                        "/ui/group_menu_sub.dat",
                        "anime_pos3"
                );
                NativeUImanager.setPosition(
                        "/ui/arrow_anime2.dat",
                        pos[0] * 480 / DrawHelper.getScreenWidth(),
                        pos[1] * 320 / DrawHelper.getScreenHeight()
                );

                // The confirmed settings are refreshed from the live group each time this screen
                // opens.
                GroupData grp = PartyManager.getInstance().getGroup();
                groupSettings.name = grp.name;
                groupSettings.maxMembers = grp.maxMembers;
                groupSettings.category = grp.category;

                // Only the master sees a password. An empty one is filled from the saved
                // GROUP_CHAT_PASS value, and for anyone else it is cleared.
                if(ItemSender.getInstance().getId() == grp.getMasterId()) {
                    if(groupSettings.password.length() == 0) {
                        SharedPreferences pref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                        groupSettings.password = pref.getString("GROUP_CHAT_PASS", "");
                    }
                }
                else {
                    groupSettings.password = "";
                }
                // The draft starts as a copy, so the change button can tell whether any field was
                // edited.
                this.newGroupSettings = groupSettings.copy();
                previousState = state;
                break;

            case S_MEMBER_TARGET :
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        6
                );
                previousState = state;
                break;

            // The invite dialog always opens on tab 0 with nothing selected.
            case S_INVITE_GROUP :
                inviteTabIndex = 0;
                selectedInviteIndex = -1;
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        7
                );
                inviteScroll.setup(
                        "/ui/group_menu_sub.dat",
                        "scroll_hit",
                        "viewport",
                        "singlesize",
                        "scroll_ber",
                        "scroll_holder",
                        "bar_hit"
                );
                inviteScroll.setVisibleRows(
                        6,
                        TouchEvent.TOUCH_UP
                );

                // The invite tab arrows use their own anchor parts in the sub file.
                pos = NativeUImanager.getPartsPosition(
                    "/ui/group_menu_sub.dat",
                    "invite_anime_pos0"
                );
                NativeUImanager.setPosition(
                    "/ui/arrow_anime1.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
                );
                pos = NativeUImanager.getPartsPosition(
                    "/ui/group_menu_sub.dat",
                    "invite_anime_pos1"
                );
                NativeUImanager.setPosition(
                    "/ui/arrow_anime2.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
                );
                previousState = state;
                break;

            // S_ENTER_ROOM shows the join confirmation on frame 4 of the sub file, the frame the
            // password dialog returns to after its frame-2 work.
            case S_ENTER_ROOM :
                NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    4
                );
                canvasLayer.setTarget(
                        "/ui/group_menu_sub.dat",
                        255,
                        255,
                        255,
                        255
                );
                previousState = state;
                break;

            // S_DECISION stays on this frame while the create request waits; update moves on to
            // S_CREATE_SUCCESS or S_CREATE_FAIL when channel 0 reports.
            case S_DECISION :
                NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                        3
                );
                previousState = state;
                break;

            // States without setup of their own, such as S_SETTING_PASS, only record the change.
            default :
                previousState = state;
                break;
            }
        }

        // Per-frame work for the screen whose setup has run, chosen by previousState rather than
        // state.
        switch(previousState) {
        case S_SEARCH:
            // Arrow animations advance by the frame delta on each screen that shows them; the
            // delta is truncated to int.
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime1.dat",
                    (int)FrameTimer.getDelta()
            );
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime2.dat",
                    (int)FrameTimer.getDelta()
            );
            break;
        // Keeps the scroller count in step with the latest list; a dismissed message just closes.
        case S_SEARCH_LIST :

            searchScroll.setCount(groupList.size());

            dialog.update();

            if(dialog.isDecided()) {
                dialog.reset();
            }
            break;
        // When the join-result message is dismissed, the join result is read again: 0 enters the
        // member list and any other value returns to the search results.
        case S_ENTER_CHECK :
            dialog.update();

            if(dialog.isDecided()) {
                if(0 == NativeConnection.getGroupJoinResult()) {
                    state = GroupMenuState.S_MEMBERLIST;
                }
                else {
                    state = GroupMenuState.S_SEARCH_LIST;
                }
            }
            break;

        case S_CREATE_SETTING :

            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime1.dat",
                    (int)FrameTimer.getDelta()
            );
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime2.dat",
                    (int)FrameTimer.getDelta()
            );

            // When the name input closes, its text becomes the draft name. An empty name is kept
            // here and is replaced by the default title only when the create is confirmed.
            if(TextInput.isFinished()) {
                this.newGroupSettings.name = TextInput.getText();
            }
            break;

        case S_CREATE_PASS :

            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime1.dat",
                    (int)FrameTimer.getDelta()
            );
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime2.dat",
                    (int)FrameTimer.getDelta()
            );

            // Only a four-character entry is accepted; any other length leaves passwordInput
            // unchanged.
            if(TextInput.isFinished()) {
                if(TextInput.getText().length() == 4) {
                    passwordInput = TextInput.getText();
                }
            }
            break;

        // Parses the typed limit and clamps it to 1 to 24, so 0 becomes 1 and 30 becomes 24; an
        // empty entry keeps the old value. The return sets state and previousState together, so
        // the create entry, which would reset the draft, does not run.
        case S_CREATE_MEMBER :
            if(TextInput.isFinished()) {
                if(0 < TextInput.getText().length()) {
                    this.newGroupSettings.maxMembers = Short.valueOf(
                            TextInput.getText()
                    );
                    if(newGroupSettings.maxMembers <= 0) {
                        this.newGroupSettings.maxMembers = 1;
                    }
                    if(newGroupSettings.maxMembers > 24) {
                        this.newGroupSettings.maxMembers = 24;
                    }
                }
                state = previousState = GroupMenuState.S_CREATE_SETTING;
            }
            break;

        case S_CREATE_SUCCESS :
            dialog.update();

            if(dialog.isDecided()) {
                state = GroupMenuState.S_MEMBERLIST;
            }
            break;

        case S_CREATE_FAIL :
            dialog.update();

            if(dialog.isDecided()) {
                state = GroupMenuState.S_CREATE_SETTING;
            }
            break;

        case S_ENTER_INPUT_PASS :
            if(TextInput.isFinished()) {
                if(TextInput.getText().length() == 4) {
                    passwordInput = TextInput.getText();
                }
            }
            break;

        // The log scroller follows new lines only if the user was already at the end. isAtEnd and
        // the old count are read before setCount changes them. Example: 20 lines at the end, now
        // 22, gives an offset of 22 row heights; if the user had scrolled up, the offset is left
        // alone.
        case S_MEMBERLIST :
            ArrayList logList = MessageManager.getInstance().getMessageList();
            boolean isScrolledToEnd = searchScroll.isAtEnd();
            int scrollCount = searchScroll.getCount();
            int logCount = logList.size();

            searchScroll.setCount(logCount);
            if(logCount > scrollCount && isScrolledToEnd) {
                searchScroll.setCount(
                        logCount
                );
                searchScroll.setScrollOffset(
                        logList.size() * searchScroll.getItemHeight()
                );
            }

            GroupData grp = PartyManager.getInstance().getGroup();
            Vector memberList = grp.getMembers();

            memberScroll.setCount(memberList.size());

            // Finished chat input is sent on channel 18. Unless the player's chat filter is off,
            // the text first goes through encode with mode 1 and then decode, and nothing is sent
            // if the result is null or empty.
            if(TextInput.isFinished()) {
                String input = TextInput.getText();
                if (!ItemSender.getInstance().isChatFilterOff()) {
                    input = TextInput.decode(
                            TextInput.encode(
                                    input,
                                    1
                            ),
                            0
                    );
                }

                if ((input != null) && 0 < input.length()) {
                    NativeConnection.chat(
                            18,
                            input
                    );
                    // After sending, both the message log and ChatMenu switch to channel 18.
                    MessageManager.getInstance().selectChannel(18);
                    ChatMenu.setChannel(18);
                }
            }

            dialog.update();
            // A decided dialog whose first option was chosen requests leaving the group; the
            // dialog is reset either way.
            if(dialog.isDecided()) {
                if(dialog.getSelectedIndex() == 0) {
                    NativeConnection.requestGroupRemove();
                }
                dialog.reset();
            }
            break;
        case S_SETTING_CHANGE :
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime1.dat",
                    (int)FrameTimer.getDelta()
            );
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime2.dat",
                    (int)FrameTimer.getDelta()
            );

            // Unlike the create screen, an empty name is replaced right away by the default title
            // built from the player's name.
            if(TextInput.isFinished()) {
                this.newGroupSettings.name = TextInput.getText();
                if(newGroupSettings.name.length() == 0) {
                    newGroupSettings.name = String.format(
                            ISFramework.getString(R.string.group_title_default),
                            ItemSender.getInstance().getName()
                    );
                }
            }
            break;
        case S_SETTING_PASS :
            if(TextInput.isFinished()) {
                if(TextInput.getText().length() == 4) {
                    passwordInput = TextInput.getText();
                }
            }
            break;
        // Same parsing and 1 to 24 clamp as S_CREATE_MEMBER. It returns straight to
        // S_SETTING_CHANGE with previousState set, so that entry does not reload the draft from
        // the group.
        case S_SETTING_CHANGE_MEMBER :
            if(TextInput.isFinished()) {
                if(0 < TextInput.getText().length()) {
                    this.newGroupSettings.maxMembers = Short.valueOf(
                            TextInput.getText()
                    );
                    if(newGroupSettings.maxMembers <= 0) {
                        this.newGroupSettings.maxMembers = 1;
                    }
                    if(newGroupSettings.maxMembers > 24) {
                        this.newGroupSettings.maxMembers = 24;

                    }
                }
                state = previousState = GroupMenuState.S_SETTING_CHANGE;
            }
            break;

        // If the targeted member has left the group, the selection clears and the screen returns
        // to the member list.
        case S_MEMBER_TARGET :

            grp = PartyManager.getInstance().getGroup();
            GroupMember member = grp.findMember(selectedMemberId);
            if(null == member) {
                selectedMemberId = 0;
                state = GroupMenuState.S_MEMBERLIST;
            }
            break;

        // The scroller count follows the active tab's source on every frame; tab 3 counts a clone
        // of CraftManager's character map.
        case S_INVITE_GROUP :

            switch (inviteTabIndex) {
            case 0 :
                Vector compList = PartyManager.getInstance().getPartyMembers().getEntries();
                inviteScroll.setCount(compList.size());
                break;
            case 1 :
                compList = PartyManager.getInstance().getFriends().getEntries();
                inviteScroll.setCount(compList.size());
                break;
            case 2 :
                compList = PartyManager.getInstance().getMemberList().getEntries();
                inviteScroll.setCount(compList.size());
                break;
            case 3 :
                HashMap compMap = (HashMap) CraftManager.getInstance().getCharacters().clone();
                inviteScroll.setCount(compMap.size());
                break;
            default :
                break;
            }

            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime1.dat",
                    (int)FrameTimer.getDelta()
            );
            NativeUImanager.addAnimTime(
                    "/ui/arrow_anime2.dat",
                    (int)FrameTimer.getDelta()
            );
            break;
        default :
            break;
        }
        
        // グループ内で消去され退出
        if(previousState.ordinal() >= GroupMenuState.S_MEMBERLIST.ordinal() && 0 == PartyManager.getInstance().getGroupId() && !dialog.isOpen()) {
            // Covers every state declared at or after S_MEMBERLIST in GroupMenuState. It waits
            // until no dialog is open, so a result message can be read before the menu falls back
            // to the non-group screen.
            state = GroupMenuState.S_NON_GROUP;
        }

        // Closes the menu with an error message when ConnectionManager reports busy or the
        // player's event id is not -1, but not while a create or join request waits or has an
        // unread result.
        if((ConnectionManager.getInstance().isBusy() ||
                ItemSender.getInstance().getEventId() != -1) &&
            !isGroupChatBusy()) {
            MenuManager.closeMenu();
            MessageManager.getInstance().addMessage(
                8,
                0,
                ISFramework.getString(R.string.group_battle_error)
            );
        }
    }

    /**
     * Handles touches for the screen in state, which can be a frame ahead of previousState.
     * Touches arrive in NativeUImanager.touchEvents as pairs of part name then type, so the loops
     * step by two. Only DOWN counts, and the first matching part ends the loop, so at most one
     * button acts per frame. Matched touches are passed to ISFramework.consumeTouch.
     */
    @Override
    public final void handleInput() {
        
        switch(state) {
        case S_NON_GROUP :
        {
            // count is the number of array entries, two per touch.
            int count = NativeUImanager.getTouchCount("/ui/group_menu.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];

                if (type.equals( "DOWN" )) {
                    if (part.equals("menu_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        // 検索ボタン
                        state = GroupMenuState.S_SEARCH;
                        break;
                    }
                    else if(part.equals("menu_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        // 作成ボタン
                        state = GroupMenuState.S_CREATE_SETTING;
                        break;
                    }
                    else if(part.equals("button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        returnToMenu();
                        break;
                    }
                }
            }
        }
            break;

        case S_SEARCH :
        {
            int count = NativeUImanager.getTouchCount("/ui/group_menu.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {

                    if(part.equals("menu_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        // 作成ボタン
                        state = GroupMenuState.S_CREATE_SETTING;
                        break;
                    }
                    else if(part.equals("button_hit1")) {
                        ISFramework.consumeTouch(packedCount);

                        // Maps the privacy filter to the request value: index 0 sends 1, index 1
                        // sends 0, and index 2 keeps 2.
                        int category = 2;
                        if(searchTypeIndex == 0) {
                            category = 1;
                        }
                        else if(searchTypeIndex == 1) {
                            category = 0;
                        }

                        // The state changes at once, but the list screen's setup waits in update
                        // for the result.
                        NativeConnection.requestGroupList(searchCategoryIndex, (short)category);
                        state = GroupMenuState.S_SEARCH_LIST;
                        break;
                    }

                    else if(part.equals("button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        returnToMenu();
                        break;
                    }
                    else if(part.equals("anime_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        // The search filter cycles through every category including 0; stepping
                        // back from 0 wraps to the last index.
                        --searchCategoryIndex;
                        if(searchCategoryIndex < 0) {
                            searchCategoryIndex = (short)(categoryNames.length - 1);
                        }
                        break;
                    }
                    else if(part.equals("anime_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        ++searchCategoryIndex;
                        if(searchCategoryIndex >= categoryNames.length) {
                            searchCategoryIndex = 0;
                        }
                        break;
                    }
                    else if(part.equals("anime_hit2")) {
                        ISFramework.consumeTouch(packedCount);
                        --searchTypeIndex;
                        if(searchTypeIndex < 0) {
                            searchTypeIndex = (short)(privacyNames.length - 1);
                        }
                        break;
                    }
                    else if(part.equals("anime_hit3")) {
                        ISFramework.consumeTouch(packedCount);
                        ++searchTypeIndex;
                        if(searchTypeIndex >= privacyNames.length) {
                            searchTypeIndex = 0;
                        }
                        break;
                    }
                }
            }
        }
            break;

        // An open dialog takes all input; otherwise scroll selection and the buttons are both
        // handled in the same frame.
        case S_SEARCH_LIST :
        {
            if(dialog.isOpen()) {
                dialog.handleInput();
                break;
            }

            searchScroll.handleInput(groupList.size());
            if(searchScroll.isSelected()) {
                int index = searchScroll.getSelectedIndex();
                if(groupList.size() > index) {
                    GroupInfo group = (GroupInfo)groupList.get(index);
                    // Only a group with a free slot can be opened; tapping a full one logs the
                    // full-group message instead.
                    if(group.memberCount < group.maxMembers) {
                        state = GroupMenuState.S_ENTER_ROOM;
                        selectedGroupIndex = index;
                    }
                    else {
                        MessageManager.getInstance().addMessage(
                            8,
                            0,
                            ISFramework.getString(R.string.group_err_full)
                        );
                    }
                }
            }

            int count = NativeUImanager.getTouchCount("/ui/group_menu.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("menu_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_SEARCH;
                        break;
                    }
                    else if(part.equals("button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_SEARCH;
                        break;
                    }
                    else if(part.equals("button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        int category = 2;
                        if(searchTypeIndex == 0) {
                            category = 1;
                        }
                        else if(searchTypeIndex == 1) {
                            category = 0;
                        }
                        NativeConnection.requestGroupList(
                                searchCategoryIndex,
                                (short)category
                        );
                        break;
                    }
                    else if(part.equals("menu_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_CREATE_SETTING;
                        break;
                    }
                }
            }
        }
            break;

        case S_ENTER_CHECK :
            
            if(dialog.isOpen()) {
                dialog.handleInput();
                break;
            }
            break;

        case S_CREATE_SETTING :
        {
            int count = NativeUImanager.getTouchCount("/ui/group_menu.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        returnToMenu();
                        break;
                    }
                    else if(part.equals("button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        if(isValidGroupName(this.newGroupSettings.name)) {
                            state = GroupMenuState.S_DECISION;
                        }
                        else {
                            MessageManager.getInstance().addMessage(
                                8,
                                0,
                                ISFramework.getString(R.string.group_err_title)
                            );
                        }
                        break;

                    }
                    else if(part.equals("menu_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_SEARCH;
                        break;
                    }
                    else if(part.equals("setting_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_CREATE_PASS;
                        break;
                    }
                    else if(part.equals("anime_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        // A new group's category is kept between 1 and the last index: stepping
                        // down from 1 reaches 0 and wraps to the last index, and stepping up past
                        // the last wraps to 1, so the arrows never choose 0.
                        --this.newGroupSettings.category;
                        if(this.newGroupSettings.category <= 0) {
                            this.newGroupSettings.category = (short)(categoryNames.length - 1);
                        }
                        break;
                    }
                    else if(part.equals("anime_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        ++this.newGroupSettings.category;
                        if(this.newGroupSettings.category >= categoryNames.length) {
                            this.newGroupSettings.category = 1;
                        }
                        break;
                    }
                    else if(part.equals("minus_hit")) {
                        ISFramework.consumeTouch(packedCount);
                        // The member limit wraps: 1 minus one gives 24, and 24 plus one gives 1.
                        --this.newGroupSettings.maxMembers;
                        if(this.newGroupSettings.maxMembers <= 0) {
                            this.newGroupSettings.maxMembers = 24;
                        }
                        break;
                    }
                    else if(part.equals("plus_hit")) {
                        ISFramework.consumeTouch(packedCount);
                        ++this.newGroupSettings.maxMembers;
                        if(this.newGroupSettings.maxMembers > 24) {
                            this.newGroupSettings.maxMembers = 1;
                        }
                        break;
                    }
                    else if(part.equals("name_hit")) {
                        ISFramework.consumeTouch(packedCount);
                        // Opens input seeded with the current name; the per-state phase copies the
                        // text back when input finishes.
                        TextInput.open(
                                this.newGroupSettings.name,
                                0,
                                1,
                                16
                        );
                        break;
                    }
                    else if(part.equals("people_hit")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_CREATE_MEMBER;
                        break;
                    }
                }
            }
        }
            break;

        case S_CREATE_PASS :
        {
            int count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("dialog_input_hit")) {
                        ISFramework.consumeTouch(packedCount);
                        // Opens input seeded with the current entry; the per-state phase keeps the
                        // text only if it is exactly four characters long.
                        TextInput.open(
                                passwordInput,
                                0,
                                2,
                                4
                        );
                        break;
                    }
                    else if(part.equals("dialog_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        // Committing also sets previousState, so the S_CREATE_SETTING entry does
                        // not reset the draft and lose the password just set.
                        this.newGroupSettings.password = passwordInput;
                        state = GroupMenuState.S_CREATE_SETTING;
                        previousState = state;
                        break;
                    }
                    else if(part.equals("dialog_button_hit1")) {
                        // Clear acts, and consumes the touch, only when there is something to
                        // clear; draw shows the button in the disabled color otherwise.
                        if(passwordInput.length() != 0) {
                            ISFramework.consumeTouch(packedCount);
                            passwordInput = "";
                        }
                        break;
                    }
                }
            }
        }
            break;

        case S_CREATE_SUCCESS :

            if(dialog.isOpen()) {
                dialog.handleInput();
                break;
            }
            break;

        case S_CREATE_FAIL :
            if(dialog.isOpen()) {
                dialog.handleInput();
                break;
            }

            break;

        case S_ENTER_INPUT_PASS :
            // Input waits while a create or join request is pending or unread.
            if(!isGroupChatBusy()) {
                // Switches to the password dialog's frame for hit-testing and back to the
                // S_ENTER_ROOM frame afterwards, the same switch draw makes for this screen.
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        2
                );

                int count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
                for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                    String part = NativeUImanager.touchEvents[ packedCount ];
                    String type = NativeUImanager.touchEvents[ packedCount + 1];
                    if (type.equals( "DOWN" )) {
                        if( part.equals( "dialog_input_hit" )) {
                            ISFramework.consumeTouch( packedCount );
                            TextInput.open(
                                    passwordInput,
                                    0,
                                    2,
                                    4
                            );
                            break;
                        }
                        else if( part.equals( "dialog_button_hit0" )) {
                            // Joining needs a non-empty entry, which the per-state phase only
                            // allows at exactly four characters.
                            if(passwordInput.length() > 0) {
                                ISFramework.consumeTouch( packedCount );
                                if(groupList.size() > selectedGroupIndex) {
                                    int id = ((GroupInfo) groupList.get(selectedGroupIndex)).id;

                                    // The timeout count restarts just before the join request is
                                    // sent.
                                    elapsedTime = 0.0;
                                    NativeConnection.requestGroupJoin(id , passwordInput);
                                    state = GroupMenuState.S_ENTER_CHECK;
                                }
                            }
                            break;
                        }
                        else if( part.equals( "dialog_button_hit1" )) {
                            ISFramework.consumeTouch( packedCount );
                            state = GroupMenuState.S_SEARCH_LIST;
                            break;
                        }
                    }
                }
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        4
                );
            }
            break;

        case S_MEMBERLIST :
        {
            // While the leave confirm or another message is open, it takes all input.
            if(dialog.isOpen()) {
                dialog.handleInput();
                break;
            }

            ArrayList logList = MessageManager.getInstance().getMessageList();
            searchScroll.handleInput(logList.size());

            GroupData grp = PartyManager.getInstance().getGroup();
            Vector memberList = PartyManager.getInstance().getGroup().getMembers();
            this.memberScroll.handleInput(memberList.size());

            if(searchScroll.isSelected()) {
                int index = searchScroll.getSelectedIndex();
                GroupMember member =
                        grp.findMember(
                                ((LogEntry)
                                        (logList.get(
                                                index
                                        ))).getSenderId()
                        );

                if(null != member) {
                    this.selectedMemberId = member.id;

                    searchScroll.setScrollOffset(
                            searchScroll.getItemHeight() * index
                    );
                }
            }

            // Tapping any member except the player opens the action menu for that member.
            if(memberScroll.isSelected()) {
                int index = memberScroll.getSelectedIndex();
                if(memberList.size() > index) {
                    if(((GroupMember) memberList.get(index)).id != myGroupId) {
                        state = GroupMenuState.S_MEMBER_TARGET;
                        this.selectedMemberId = ((GroupMember) memberList.get(index)).id;
                    }
                }
            }

            int count = NativeUImanager.getTouchCount("/ui/group_menu.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("menu_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_INVITE_GROUP;
                        break;
                    }
                    else if(part.equals("menu_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_SETTING_CHANGE;
                        break;
                    }
                    else if(part.equals("menu_button_hit2")) {
                        ISFramework.consumeTouch(packedCount);
                        // The confirm's first option, handled in update, sends the leave request.
                        dialog.showConfirm(new String[] {
                                "",
                                ISFramework.getString(R.string.group_dialog_remove),
                                ""
                        },
                                ISFramework.getString(R.string.yes),
                                ISFramework.getString(R.string.no)
                        );
                        break;
                    }
                    else if(part.equals("button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        returnToMenu();
                        break;
                    }
                    else if(part.equals("button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        // Opens chat input tied to the channel name at LogEntry.channels index 18,
                        // the channel that update sends finished text to.
                        TextInput.openChat(
                                "",
                                1,
                                26,
                                LogEntry.channels[18]
                        );
                        break;
                    }

                }
            }
        }
            break;

        case S_SETTING_CHANGE :

            // Editing waits while a request is pending or unread. Leader-only parts break out of
            // the loop without consuming the touch when the player is not master.
            if(!isGroupChatBusy()) {

                int count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
                for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                    String part = NativeUImanager.touchEvents[ packedCount ];
                    String type = NativeUImanager.touchEvents[ packedCount + 1];
                    if (type.equals("DOWN")) {
                        // Here the master id comes from PartyManager, while draw and the member
                        // actions read it from the group data.
                        int masterId = PartyManager.getInstance().getGroupMasterId();
                        if( part.equals( "dialog_button_hit0" )) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch( packedCount );
                                // A request is sent only if at least one field differs from the
                                // confirmed settings and the name passes the same check as a new
                                // group. Either way the screen returns to the member list, and the
                                // result arrives later through channel 0.
                                if(this.newGroupSettings.category != this.groupSettings.category ||
                                    !this.newGroupSettings.name.equals(this.groupSettings.name) ||
                                    !this.newGroupSettings.password.equals(this.groupSettings.password) ||
                                    this.newGroupSettings.maxMembers != this.groupSettings.maxMembers) {
                                    if(isValidGroupName(this.newGroupSettings.name)) {
                                        requestCreate(this.newGroupSettings.copy());
                                    }
                                    else {
                                        MessageManager.getInstance().addMessage(
                                            8,
                                            0,
                                            ISFramework.getString(R.string.group_err_title)
                                        );
                                    }
                                }
                                state = GroupMenuState.S_MEMBERLIST;
                            }
                            break;
                        }
                        else if( part.equals( "dialog_button_hit1" )) {
                            ISFramework.consumeTouch( packedCount );
                            state = GroupMenuState.S_MEMBERLIST;
                            break;
                        }
                        else if( part.equals( "anime_hit2" )) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch( packedCount );
                                // Same wrap between 1 and the last index as on the create screen.
                                --this.newGroupSettings.category;
                                if(this.newGroupSettings.category <= 0) {
                                    this.newGroupSettings.category = (short)(categoryNames.length - 1);
                                }
                            }
                            break;
                        }
                        else if( part.equals( "anime_hit3" )) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch( packedCount );
                                ++this.newGroupSettings.category;
                                if(this.newGroupSettings.category >= categoryNames.length) {
                                    this.newGroupSettings.category = 1;
                                }
                            }

                            break;
                        }
                        else if(part.equals("minus_hit")) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch(packedCount);
                                --this.newGroupSettings.maxMembers;
                                if (this.newGroupSettings.maxMembers <= 0) {
                                    this.newGroupSettings.maxMembers = 24;
                                }
                            }
                            break;
                        }
                        else if(part.equals("plus_hit")) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch(packedCount);
                                ++this.newGroupSettings.maxMembers;
                                if (this.newGroupSettings.maxMembers > 24) {
                                    this.newGroupSettings.maxMembers = 1;
                                }
                            }
                            break;
                        }
                        else if(part.equals("name_hit")) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch(packedCount);
                                TextInput.open(
                                        this.newGroupSettings.name,
                                        0,
                                        1,
                                        16
                                );
                            }
                            break;
                        }
                        else if(part.equals("people_hit")) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch(packedCount);
                                state = GroupMenuState.S_SETTING_CHANGE_MEMBER;
                            }
                            break;
                        }
                        else if(part.equals("setting_button_hit0")) {
                            if(myGroupId == masterId) {
                                ISFramework.consumeTouch(packedCount);
                                state = GroupMenuState.S_SETTING_PASS;
                            }
                            break;

                        }
                    }
                }
            }
            break;
        // The same four-character password dialog as S_CREATE_PASS, hit-tested on frame 2 and then
        // put back on frame 5, the S_SETTING_CHANGE frame.
        case S_SETTING_PASS :
        {
            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    2
            );
            int count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("dialog_input_hit")) {
                        ISFramework.consumeTouch(packedCount);

                        TextInput.open(
                                passwordInput,
                                0,
                                2,
                                4
                        );
                        break;
                    }
                    else if(part.equals("dialog_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        // Also sets previousState, so the S_SETTING_CHANGE entry does not reload
                        // the draft from the group and undo the new password.
                        this.newGroupSettings.password = passwordInput;
                        state = GroupMenuState.S_SETTING_CHANGE;
                        previousState = state;
                        break;
                    }
                    else if(part.equals("dialog_button_hit1")) {
                        if(passwordInput.length() != 0) {
                            ISFramework.consumeTouch(packedCount);
                            passwordInput = "";
                        }
                        break;
                    }
                }
            }

            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    5
            );

            break;
        }
        case S_MEMBER_TARGET :
            // count is declared in this case without braces, so its scope is the whole switch and
            // the later cases assign to the same variable.
            int count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    GroupData grp = PartyManager.getInstance().getGroup();
                    if(part.equals("target_button_hit0")) {
                        // Trade is possible only when CraftManager finds the member as a player.
                        // Otherwise the tap is ignored, and draw shows the button in the disabled
                        // color.
                        if(null !=
                                CraftManager.getInstance().findPlayer(selectedMemberId)) {
                            ISFramework.consumeTouch(packedCount);

                            int targetId = selectedMemberId;

                            FriendActions.getInstance();
                            FriendActions.refresh();
                            if (FriendActions.getInstance().isEnabled() &&
                                !FriendActions.getInstance().isRestricted()) {
                                // The checks run in order: block list, active cursor, locked
                                // connection. Only when all pass is the trade invite sent and the
                                // current and next menus set to 72.
                                if(BlockList.contains(targetId)) {
                                    MessageManager.getInstance().addMessage(
                                        8,
                                        0,
                                        ISFramework.getString(R.string.blacklist_character)
                                    );
                                }
                                else if(Cursor.getInstance().isActive()) {
                                    MessageManager.getInstance().addMessage(
                                        8,
                                        0,
                                        ISFramework.getString(R.string.targetmenu_partyfield)
                                    );
                                }
                                else if(ConnectionManager.getInstance().isLocked()) {
                                    MessageManager.getInstance().addMessage(
                                        8,
                                        0,
                                        ISFramework.getString(R.string.targetmenu_battle_trade)
                                    );
                                }
                                else {
                                    NativeConnection.tradeInvite(targetId);
                                    MenuManager.currentMenu = 72;
                                    SceneManager.nextMenu = 72;
                                }
                            }
                            else {
                                MessageManager.getInstance().addMessage(
                                    8,
                                    0,
                                    ISFramework.getString(R.string.ban_mes)
                                );
                            }
                            // Any handled trade tap returns to the member list, whether or not an
                            // invite went out.
                            state = GroupMenuState.S_MEMBERLIST;
                        }
                        break;
                    }
                    else if(part.equals("target_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        int targetId = selectedMemberId;
                        if (BlockList.contains(targetId)) {
                            MessageManager.getInstance().addMessage(
                                    8,
                                    0,
                                    ISFramework.getString(R.string.blacklist_character)
                            );
                        } else {
                            NativeConnection.tryPartyInvite(targetId);
                        }
                        state = GroupMenuState.S_MEMBERLIST;
                        break;
                    }
                    else if(part.equals("target_button_hit2")) {
                        ISFramework.consumeTouch(packedCount);
                        int targetId = selectedMemberId;
                        // A friend invite is refused for an existing friend, when the friend list
                        // already has 100 or more entries, or for a blocked player.
                        if(PartyManager.getInstance().getFriends().findMember(targetId)
                                != null) {
                            MessageManager.getInstance().addMessage(
                                8,
                                0,
                                ISFramework.getString(R.string.resmail_friend_no_invite)
                            );
                        }
                        else if(PartyManager.getInstance().getFriends().getEntries().size() >= 100) {
                            // This message opens while the state returns to S_MEMBERLIST, so the
                            // member list's dialog handling takes it over from there.
                            dialog.showMessage(new String[]{
                                    "",
                                    ISFramework.getString(R.string.targetmenu_frined_max),
                                    ""
                            }, ISFramework.getString(R.string.ok));
                        }
                        else if (BlockList.contains(targetId)) {
                            MessageManager.getInstance().addMessage(
                                8,
                                0,
                                ISFramework.getString(R.string.blacklist_character)
                            );
                        } else {
                            NativeConnection.friendInvite(targetId);
                        }
                        state = GroupMenuState.S_MEMBERLIST;
                        break;
                    }
                    else if(part.equals("target_button_hit3")) {
                        // A guild invite needs the player's own entry in PartyManager's member
                        // list with a rank above 1. Otherwise the tap is not consumed and the
                        // action menu stays open.
                        ListEntry entry = PartyManager.getInstance().getMemberList()
                                .findMember(ItemSender.getInstance().getId());
                        if(entry != null && 1 < entry.getRank()) {
                            ISFramework.consumeTouch(packedCount);
                            int targetId = selectedMemberId;
                            if (BlockList.contains(targetId)) {
                                MessageManager.getInstance().addMessage(
                                    8,
                                    0,
                                    ISFramework.getString(R.string.blacklist_character)
                                );
                            } else {
                                NativeConnection.guildInvite(targetId);

                                MessageManager.getInstance().addMessage(
                                    7,
                                    0,
                                    ISFramework.getString(R.string.targetmenu_guild_invite)
                                );
                            }
                            state = GroupMenuState.S_MEMBERLIST;
                        }
                        break;
                    }
                    else if(part.equals("target_button_hit4")) {
                        // Opens the present screen by storing the target in PresentMenu and
                        // setting the current and next menus to 48. The touch is consumed whatever
                        // the outcome.
                        int targetId = selectedMemberId;

                        if (FriendActions.getInstance().isEnabled() &&
                                !FriendActions.getInstance().isRestricted()) {
                            FriendActions.getInstance();
                            FriendActions.refresh();
                            if(BlockList.contains(targetId)) {
                                MessageManager.getInstance().addMessage(
                                    8,
                                    0,
                                    ISFramework.getString(R.string.blacklist_character)
                                );
                            }
                            else {
                                PresentMenu.targetId = targetId;
                                MenuManager.currentMenu = 48;
                                SceneManager.nextMenu = 48;
                            }
                        }
                        else {
                            MessageManager.getInstance().addMessage(
                                8,
                                0,
                                ISFramework.getString(R.string.ban_mes)
                            );
                        }
                        ISFramework.consumeTouch(packedCount);
                        break;
                    }
                    else if(part.equals("target_button_hit5")) {
                        // Leader transfer and kick need the player to be master; taps from anyone
                        // else are ignored without being consumed.
                        if(myGroupId == grp.getMasterId()) {
                            ISFramework.consumeTouch(packedCount);
                            NativeConnection.requestGroupAssignment(selectedMemberId);
                            state = GroupMenuState.S_MEMBERLIST;
                        }
                        break;
                    }
                    else if(part.equals("target_button_hit6")) {
                        if(myGroupId == grp.getMasterId()) {
                            ISFramework.consumeTouch(packedCount);
                            NativeConnection.requestGroupKick(selectedMemberId);
                            state = GroupMenuState.S_MEMBERLIST;
                        }
                        break;
                    }
                    else if(part.equals("target_button_hit9")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_MEMBERLIST;
                        break;
                    }
                }
            }
            break;

        // Gets this frame's source for the active tab, so the invite button below reads the same
        // list or map the scroller was sized from.
        case S_INVITE_GROUP :
            Vector list = new Vector();
            HashMap map = new HashMap();

            switch (inviteTabIndex) {
            case 0 :
                list = PartyManager.getInstance().getPartyMembers().getEntries();
                inviteScroll.handleInput(list.size());
                break;
            case 1 :
                list = PartyManager.getInstance().getFriends().getEntries();
                inviteScroll.handleInput(list.size());
                break;
            case 2 :
                list = PartyManager.getInstance().getMemberList().getEntries();
                inviteScroll.handleInput(list.size());
                break;
            case 3 :
                map = (HashMap) CraftManager.getInstance().getCharacters().clone();
                inviteScroll.handleInput(map.size());
                break;
            default :
                break;
            }

            if (inviteScroll.isSelected()) {
                selectedInviteIndex = inviteScroll.getSelectedIndex();
            }

            count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
            for (int packedCount = 0; packedCount < count; packedCount += 2) {
                    String part = NativeUImanager.touchEvents[packedCount];
                    String type = NativeUImanager.touchEvents[packedCount + 1];
                    if (type.equals("DOWN")) {
                        if (part.equals("invite_anime_hit0")) {
                            // Tabs wrap between 0 and 3. A tab change scrolls to the top and
                            // clears the selection, because indices refer to the old list.
                            --inviteTabIndex;
                            if (inviteTabIndex < 0) {
                                inviteTabIndex = 3;
                            }
                            inviteScroll.setScrollOffset(0);
                            selectedInviteIndex = -1;
                            ISFramework.consumeTouch(packedCount);
                            break;
                        } else if (part.equals("invite_anime_hit1")) {
                            ++inviteTabIndex;
                            if (inviteTabIndex > 3) {
                                inviteTabIndex = 0;
                            }
                            inviteScroll.setScrollOffset(0);
                            selectedInviteIndex = -1;
                            ISFramework.consumeTouch(packedCount);
                            break;
                        } else if (part.equals("button_hit0")) {
                            // Without a selection the tap ends the loop without being consumed.
                            if (selectedInviteIndex != -1) {
                                ISFramework.consumeTouch(packedCount);
                                int targetId = 0;
                                // Tabs 0 to 2 read the id directly from the selected list entry.
                                if (inviteTabIndex != 3) {
                                    targetId =
                                            ((ListEntry) list.get(
                                                    selectedInviteIndex)).getId();
                                } else {
                                    // Tab 3 walks the cloned map's keys to the selected position,
                                    // matching drawInviteMap's count. If the walk runs out first,
                                    // targetId stays 0.
                                    int i = 0;
                                    Iterator keys = map.keySet().iterator();
                                    while (i < selectedInviteIndex) {
                                        if (keys.hasNext()) {
                                            keys.next();
                                            ++i;
                                        } else {
                                            break;
                                        }
                                    }

                                    if (keys.hasNext()) {
                                        targetId = ((PartyMemberView)
                                                map.get(((Integer) keys.next()).intValue())).getId();
                                    }
                                }

                                // Players already in the group are not invited and get the
                                // already-joined message instead; the screen returns to the member
                                // list either way.
                                if(!PartyManager.getInstance().getGroup().hasMember(targetId)) {
                                    NativeConnection.requestGroupInvite(targetId);
                                }
                                else {
                                    MessageManager.getInstance().addMessage(
                                        8,
                                        0,
                                        ISFramework.getString(R.string.group_already_join)
                                    );
                                }
                                state = GroupMenuState.S_MEMBERLIST;
                            }
                            break;
                        } else if (part.equals("button_hit1")) {
                            ISFramework.consumeTouch(packedCount);
                            state = GroupMenuState.S_MEMBERLIST;
                            break;
                        }
                    }
            }
            break;

        case S_ENTER_ROOM :
            count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
            for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                String part = NativeUImanager.touchEvents[ packedCount ];
                String type = NativeUImanager.touchEvents[ packedCount + 1];
                if (type.equals( "DOWN" )) {
                    if(part.equals("dialog_button_hit0")) {
                        ISFramework.consumeTouch(packedCount);
                        if(groupList.size() > selectedGroupIndex) {
                            GroupInfo group = (GroupInfo)groupList.get(selectedGroupIndex);
                            // Groups without a password are joined at once with an empty password;
                            // others go through the password dialog first.
                            if(group.passwordFlag == 0) {
                                NativeConnection.requestGroupJoin(group.id , "");
                                state = GroupMenuState.S_ENTER_CHECK;
                            }
                            else {
                                state = GroupMenuState.S_ENTER_INPUT_PASS;
                            }
                        }
                        break;
                    }
                    else if(part.equals("dialog_button_hit1")) {
                        ISFramework.consumeTouch(packedCount);
                        state = GroupMenuState.S_SEARCH_LIST;
                        break;
                    }
                }
            }
            break;
        case S_DECISION :
            // Create input waits while any create or join request is pending or unread.
            if(!isGroupChatBusy()) {
                count = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
                for(int packedCount = 0; packedCount < count ; packedCount +=2) {
                    String part = NativeUImanager.touchEvents[ packedCount ];
                    String type = NativeUImanager.touchEvents[ packedCount + 1];
                    if (type.equals( "DOWN" )) {

                        if(part.equals("dialog_button_hit0")) {
                            ISFramework.consumeTouch(packedCount);
                            // An empty name is replaced by the default title from the player's
                            // name before sending. The state stays at S_DECISION, and update moves
                            // on when channel 0 reports.
                            if(this.newGroupSettings.name.length() == 0) {
                                this.newGroupSettings.name = String.format(
                                        ISFramework.getString(R.string.group_title_default),
                                        ItemSender.getInstance().getName()
                                );
                            }
                            requestCreate(this.newGroupSettings.copy());
                            break;
                        }
                        else if(part.equals("dialog_button_hit1")) {
                            ISFramework.consumeTouch(packedCount);
                            state = GroupMenuState.S_CREATE_SETTING;
                            break;
                        }
                    }
                }
            }
            break;
        default :
            break;
        }
    }

    /**
     * Renders the screen in previousState, so a newly requested screen appears only after update
     * has run its setup. Dialog screens first draw the screen beneath, then the overlay, the
     * sub-dialog frame and their own text.
     */
    @Override
    public final void draw() {

        switch(previousState) {
        case S_NON_GROUP :
            drawMenu();
            break;

        case S_SEARCH :

            // Each arrow animation is drawn twice per frame, first at anime_pos0 and anime_pos1
            // and then at anime_pos2 and anime_pos3, which gives a pair of arrows for both the
            // category and the password filter. The positions are scaled to a 480 by 320 layout
            // each time.
            drawMenu();
            canvasLayer.draw();
            int[] pos = NativeUImanager.getPartsPosition(
                    menuResourcePaths[0],
                    "anime_pos0"
            );
            NativeUImanager.setPosition(
                    "/ui/arrow_anime1.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
            );
            pos = NativeUImanager.getPartsPosition(
                    menuResourcePaths[0],
                    "anime_pos1"
            );
            NativeUImanager.setPosition(
                    "/ui/arrow_anime2.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
            );
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
            pos = NativeUImanager.getPartsPosition(
                    menuResourcePaths[0],
                    "anime_pos2"
            );
            NativeUImanager.setPosition(
                    "/ui/arrow_anime1.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
            );
            pos = NativeUImanager.getPartsPosition(
                    menuResourcePaths[0],
                    "anime_pos3"
            );
            NativeUImanager.setPosition(
                    "/ui/arrow_anime2.dat",
                    pos[0] * 480 / DrawHelper.getScreenWidth(),
                    pos[1] * 320 / DrawHelper.getScreenHeight()
            );
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_search_start),
                    "/ui/group_menu.dat",
                    "button_center1"
            );

            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_category),
                    "/ui/group_menu.dat",
                    "setting_str0"
            );

            DrawHelper.drawCenter(
                    categoryNames[searchCategoryIndex],
                    "/ui/group_menu.dat",
                    "category_center"
            );

            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_password),
                    "/ui/group_menu.dat",
                    "setting_str1"
            );

            DrawHelper.drawCenter(
                    privacyNames[searchTypeIndex],
                    "/ui/group_menu.dat",
                    "password_center"
            );

            break;

        case S_SEARCH_LIST :
            drawSearchList();
            break;

        case S_ENTER_CHECK :
            drawEnterCheck();
            // The result message uses frame 1 of the sub file. Frame 4 is restored afterwards
            // because S_ENTER_ROOM's drawing and input use it.
            if(dialog.isOpen()) {
                overlayLayer.draw();
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        1
                );
                NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
                dialog.draw();
                NativeUImanager.gotoFrame(
                        "/ui/group_menu_sub.dat",
                        4
                );
            }
                break;
        case S_CREATE_SETTING :
        case S_CREATE_MEMBER :
            drawSetting();
            break;

        case S_CREATE_PASS :
            drawSetting();

            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

            // Placeholder text stands in for an empty entry.
            if(passwordInput.length() == 0) {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_input),
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        passwordInput,
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_input_pass),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center0"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_dialog_pass),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center1"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_decision),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center0"
            );

            // The delete button is drawn in the disabled color when there is nothing to delete,
            // matching the input handler.
            if(passwordInput.length() == 0) {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_delete),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center1"
            );
            DrawHelper.setColor(-1);

            break;

        case S_CREATE_SUCCESS :
            drawSetting();
            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            if(dialog.isOpen()) {
                dialog.draw();
            }
            break;

        case S_CREATE_FAIL :
            drawSetting();
            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            if(dialog.isOpen()) {
                dialog.draw();
            }
            break;

        case S_ENTER_INPUT_PASS :
            drawEnterCheck();
            overlayLayer.draw();

            // Frame 2 holds the password dialog. Frame 4 is restored after drawing, the same
            // switch the input handler makes.
            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    2
            );
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

            DrawHelper.setColor(-1);

            if(passwordInput.length() == 0) {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_input),
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        passwordInput,
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_input_pass),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center0"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_dialog_pass_enter),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center1"
            );

            // The decision button is drawn disabled until something is entered, since the input
            // handler only joins with a non-empty password.
            if(passwordInput.length() == 0) {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_decision),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center0"
            );
            DrawHelper.setColor(-1);

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.back),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center1"
            );
            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    4
            );
            break;
        case S_MEMBERLIST :
            drawMemberList();
            break;

        case S_SETTING_CHANGE :
        case S_SETTING_CHANGE_MEMBER :
            drawSettingChange();
            break;

        case S_SETTING_PASS :
        {
            drawSettingChange();

            overlayLayer.draw();
            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    2
            );
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

            if(passwordInput.length() == 0) {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_input),
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        passwordInput,
                        "/ui/group_menu_sub.dat",
                        "dialog_input_center"
                );
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_input_pass),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center0"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_dialog_pass),
                    "/ui/group_menu_sub.dat",
                    "dialog_title_center1"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_decision),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center0"
            );

            if(passwordInput.length() == 0) {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_delete),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center1"
            );

            DrawHelper.setColor(-1);

            NativeUImanager.gotoFrame(
                    "/ui/group_menu_sub.dat",
                    5
            );
            break;
        }
        // Each action button is drawn in the disabled color when its input handler would ignore
        // it: trade when the member is not found as a player, guild when the player's rank is not
        // above 1, and leader transfer and kick when the player is not master.
        case S_MEMBER_TARGET :
            drawMemberList();
            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            DrawHelper.setColor(-1);

            GroupData grp = PartyManager.getInstance().getGroup();

            GroupMember member = grp.findMember(selectedMemberId);
            // A member who left in this frame's update has no name to show; the list returns on
            // the next pass.
            if(null != member) {
                DrawHelper.drawCenter(
                        member.name,
                        "/ui/group_menu_sub.dat",
                        "target_title_center"
                );
            }

            if(null ==
            CraftManager.getInstance().findPlayer(selectedMemberId)) {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_trade),
                    "/ui/group_menu_sub.dat",
                    "target_button_center0"
            );
            DrawHelper.setColor(-1);

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_party),
                    "/ui/group_menu_sub.dat",
                    "target_button_center1"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_friend),
                    "/ui/group_menu_sub.dat",
                    "target_button_center2"
            );

            ListEntry entry =
                    PartyManager.getInstance().getMemberList()
                    .findMember(ItemSender.getInstance().getId());
            if(null != entry && 1 < entry.getRank()) {
                DrawHelper.setColor(-1);
            }
            else {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_guild),
                    "/ui/group_menu_sub.dat",
                    "target_button_center3"
            );

            DrawHelper.setColor(-1);
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_mail),
                    "/ui/group_menu_sub.dat",
                    "target_button_center4"
            );

            if(myGroupId != grp.getMasterId()) {
                DrawHelper.setColor(-6515564);
            }

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_master),
                    "/ui/group_menu_sub.dat",
                    "target_button_center5"
            );
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_target_kick),
                    "/ui/group_menu_sub.dat",
                    "target_button_center6"
            );
            DrawHelper.setColor(-1);
            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.back),
                    "/ui/group_menu_sub.dat",
                    "target_button_center9"
            );

            break;
        // The invite dialog sits over the member list; tab 3 is drawn from CraftManager's map and
        // the other tabs from PartyManager lists.
        case S_INVITE_GROUP :

            drawMemberList();

            overlayLayer.draw();
            DrawHelper.setColor(-1);

            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

            // The invite button is drawn enabled only once a row is selected.
            if (selectedInviteIndex != -1) {
                DrawHelper.setColor(-1);
            } else {
                DrawHelper.setColor(-6515564);
            }
            DrawHelper.drawCenter(
                ISFramework.getString(R.string.group_invite_group),
                "/ui/group_menu_sub.dat",
                "button_center0"
            );

            DrawHelper.setColor(-1);
            DrawHelper.drawCenter(
                ISFramework.getString(R.string.back),
                "/ui/group_menu_sub.dat",
                "button_center1"
            );

            DrawHelper.drawCenter(
                inviteTabNames[inviteTabIndex],
                "/ui/group_menu_sub.dat",
                "info_center0"
            );

            if (inviteTabIndex != 3) {
                drawInviteList();
            } else {
                drawInviteMap();
            }

            break;
        case S_ENTER_ROOM :
            drawEnterCheck();
            break;
        // The canvas target is switched to the sub file for this draw and then set back to
        // group_menu.dat. On the next frame, drawSetting at the top of this case draws the canvas
        // with that restored target.
        case S_DECISION :
            drawSetting();
            overlayLayer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

            canvasLayer.setTarget(
                    "/ui/group_menu_sub.dat",
                    255,
                    255,
                    255,
                    255
            );

            canvasLayer.draw();

            canvasLayer.setTarget(
                    "/ui/group_menu.dat",
                    255,
                    255,
                    255,
                    255
            );

            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_room_name),
                    "/ui/group_menu_sub.dat",
                    "setting_str0"
            );
            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_category),
                    "/ui/group_menu_sub.dat",
                    "setting_str1"
            );
            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_password),
                    "/ui/group_menu_sub.dat",
                    "setting_str2"
            );

            if(newGroupSettings.password.length() == 0) {
                DrawHelper.drawCenter(
                        ISFramework.getString(R.string.group_pass_none),
                        "/ui/group_menu_sub.dat",
                        "password_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        newGroupSettings.password,
                        "/ui/group_menu_sub.dat",
                        "password_center"
                );
            }

            DrawHelper.drawLeft(
                    ISFramework.getString(R.string.group_setting_people),
                    "/ui/group_menu_sub.dat",
                    "setting_str3"
            );

            // An empty name previews the default title that the create button fills in before
            // sending.
            if(newGroupSettings.name.length() == 0) {
                DrawHelper.drawCenter(
                        String.format(
                                ISFramework.getString(R.string.group_title_default),
                                ItemSender.getInstance().getName()
                        ),
                        "/ui/group_menu_sub.dat",
                        "name_center"
                );
            }
            else {
                DrawHelper.drawCenter(
                        newGroupSettings.name,
                        "/ui/group_menu_sub.dat",
                        "name_center"
                );
            }

            DrawHelper.drawCenter(
                    categoryNames[newGroupSettings.category],
                    "/ui/group_menu_sub.dat",
                    "category_center"
            );
            DrawHelper.drawCenter(
                    newGroupSettings.maxMembers + ISFramework.getString(R.string.system_player),
                    "/ui/group_menu_sub.dat",
                    "people_center"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_create),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center0"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.group_create_info),
                    "/ui/group_menu_sub.dat",
                    "create_center"
            );

            DrawHelper.drawCenter(
                    ISFramework.getString(R.string.back),
                    "/ui/group_menu_sub.dat",
                    "dialog_button_center1"
            );
            break;
        default :
            break;
        }
    }

    /**
     * Frees the menu animation files loaded in init and the dialog's resources.
     */
    @Override
    public final void unload() {
        final int count = menuResourcePaths.length;
        for(int i = 0; i < count; ++i) {
            NativeUImanager.deleteSsaFile(menuResourcePaths[i]);
        }

        dialog.unload();
    }
}
