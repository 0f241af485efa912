/*
 * Covers how skill and status records from the server are shown as popups, effects and delayed log
 * lines. The @Before method clears the singletons these tests read, makes the player id 1000 named
 * Player, and puts Slime 31 on the field, so each test starts from the same empty state. exercise
 * pushes a skill-exercise packet, then record 18, and runs one frame. Log lines for a blow come
 * only after a delay, so tests run 60 more frames before reading lines().
 */
package com.galnenia.iruna_alpha.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.AnimationState;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.OtherPlayer;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.world.CraftManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {
    private Device device;

    @Before
    public void start() {
        device = new Device();
        device.start();
        ItemSender.getInstance().setId(1000);
        ItemSender.getInstance().setName("Player");
        // These singletons outlive a test; without clearing, popups or lines from an earlier test
        // would sit at index 0.
        ActionNotifier.getInstance().clearAll();
        ActionDispatcher.reset();
        EffectPlayer.getPopups().clear();
        MessageManager.getInstance().getMessageList().clear();
        // A Slime (code 101) comes onto the field as monster 31: the frame loop learns of it.
        ShadowNativeConnection.addFieldMonster(31, 101, 1, 1, 0, 0);
        device.frames(1);
    }

    /**
     * Copies every log entry's text in log order.
     */
    private static ArrayList<String> lines() {
        ArrayList<String> texts = new ArrayList<>();
        for (LogEntry entry : MessageManager.getInstance().getMessageList()) {
            texts.add(entry.getText());
        }
        return texts;
    }

    /** Sends a skill-exercise packet as the server does, and runs the frames that show it. */
    private void exercise(int tag, int level, int casterId, int[]... commands) {
        // The packet is followed by record 18 and one frame, after which its popups and effects
        // can be read.
        ShadowNativeConnection.pushSkillExercise(tag, level, casterId, commands);
        ShadowNativeConnection.pushServerRecord(18, new byte[0]);
        device.frames(1);
    }

    @Test
    public void playersAttackShowsItsLineNumberAndEffect() {
        // Caster 1000 is the player: 25 lands on monster 31 as a popup of style 1, and skill 1001
        // plays effect 7000.
        exercise(1001, 0, 1000, new int[]{1, 31, 25});
        assertEquals("25", EffectPlayer.getPopups().get(0).text);
        assertEquals(1, EffectPlayer.getPopups().get(0).style);
        assertEquals(7000, ActionDispatcher.getInstance().getEffects().get(0).effectId);
        // The line follows the blow after its 700 ms delay.
        assertTrue(lines().isEmpty());
        // Sixty frames cover the 700 ms delay, after which the damage line is first in the log.
        device.frames(60);
        assertEquals("format skill give damage: 25 Slime", lines().get(0));
    }

    @Test
    public void slashAndHealShowTheirNumbersAndLines() {
        exercise(7012, 0, 1000, new int[]{1, 31, 18});
        // The command {0, 1000, 30} targets the player itself, giving the heal-hp line "Player
        // 30".
        exercise(9016, 0, 1000, new int[]{0, 1000, 30});
        assertEquals("18", EffectPlayer.getPopups().get(0).text);
        assertEquals("30", EffectPlayer.getPopups().get(1).text);
        device.frames(60);
        assertTrue(lines().toString(), lines().contains("format skill give damage: 18 Slime"));
        assertTrue(lines().toString(), lines().contains("format skill heal hp: Player 30"));
    }

    @Test
    public void partyMembersAttackShowsTheirLineAndNumber() {
        OtherPlayer mio = new OtherPlayer();
        mio.setName("Mio");
        // Mio needs both an entry in the characters map and a place in the loaded party list for
        // its blow to show with style 2 and its name in the line.
        CraftManager.getInstance().getCharacters().put(21, mio);
        ShadowNativeConnection.addPartyMember(21, "Mio", 10, true, 1);
        NativeConnection.loadPartyList();
        exercise(1001, 0, 21, new int[]{1, 31, 12});
        assertEquals(2, EffectPlayer.getPopups().get(0).style);
        device.frames(60);
        assertTrue(lines().get(0).contains("Mio"));
    }

    @Test
    public void strangersActionsShowOnlyWhenEverythingIsShown() {
        CraftManager.getInstance().getCharacters().put(77, new OtherPlayer());
        // Caster 77 is neither the player nor in the party: no popup appears until displayAll is
        // on, and then the popup has style 15. displayAll is reset at once because CraftManager
        // outlives the test.
        exercise(1001, 0, 77, new int[]{1, 31, 9});
        assertTrue(EffectPlayer.getPopups().isEmpty());
        CraftManager.getInstance().setDisplayAll(true);
        exercise(1001, 0, 77, new int[]{1, 31, 9});
        CraftManager.getInstance().setDisplayAll(false);
        assertEquals(15, EffectPlayer.getPopups().get(0).style);
    }

    @Test
    public void itemUsePlaysTheItemsEffectAndItsNumber() {
        // Item 27010 plays effect 7100 and shows its 40 as a popup.
        exercise(27010, 0, 1000, new int[]{1, 31, 40});
        assertEquals(7100, ActionDispatcher.getInstance().getEffects().get(0).effectId);
        assertEquals("40", EffectPlayer.getPopups().get(0).text);
    }

    @Test
    public void statusEffectsCountDownAndTheirEndIsTold() {
        // Code 600 shows its end time; status code 5 from effect 7012, for 60 s; code 45 for 1 s.
        ShadowNativeConnection.addBuff(600, 701200, 600, 0);
        ShadowNativeConnection.addBuff(5, 701200, 60, 0);
        ShadowNativeConnection.addBuff(45, 701200, 1, 0);
        device.frames(1);
        assertEquals(3, ActionNotifier.getInstance().getActiveEffects().size());
        // The 1 s effect's time is up: the server ends it.
        device.frames(70);
        assertEquals(2, ActionNotifier.getInstance().getActiveEffects().size());
        ShadowNativeConnection.endBuff(600);
        device.frames(1);
        Task effect = ActionNotifier.getInstance().getActiveEffects().get(0);
        assertEquals(5, effect.getCode());
        int seconds = effect.getSeconds();
        // update(2000) counts down 2000 ms, so the seconds left drop by exactly 2.
        ActionNotifier.getInstance().update(2000);
        assertEquals(seconds - 2, effect.getSeconds());
        ShadowNativeConnection.endBuff(5);
        device.frames(1);
        // Once all three are ended, no active effect remains, and the ends have put lines in the
        // log.
        assertTrue(ActionNotifier.getInstance().getActiveEffects().isEmpty());
        assertFalse(lines().isEmpty());
    }

    @Test
    public void skillRuleTables() {
        // Fixed lookup tables: colours by index, target and action types by skill id, and whether
        // skill 1001 can be cancelled.
        assertEquals(0xFFFF1000, ActionNotifier.getColor(1, true));
        assertEquals(0xFFF0F0F0, ActionNotifier.getColor(9, true));
        assertEquals(1, ActionNotifier.getTargetType(7249));
        assertEquals(0, ActionNotifier.getTargetType(1001));
        assertEquals(AnimationState.ATTACK.ordinal(), ActionNotifier.getActionType(7210));
        assertEquals(AnimationState.USE_SKILL.ordinal(), ActionNotifier.getActionType(1001));
        assertTrue(ActionNotifier.isCancelable(1001));
    }

    @Test
    public void effectsAreFiledByTheirCodesRange() {
        // Code 220 is in range C, which shares the cooldowns with range B.
        ShadowNativeConnection.addBuff(220, 701200, 60, 0);
        // Code 0 is in range A but before the names table.
        ShadowNativeConnection.addBuff(0, 701200, 60, 0);
        device.frames(1);
        // 220 is filed among the hidden effects, nothing goes to the extra list, and code 0 stays
        // active with an empty display name.
        assertEquals(220, ActionNotifier.getInstance().getHiddenEffects().get(0).getCode());
        assertTrue(ActionNotifier.getInstance().getExtraEffects().isEmpty());
        assertEquals("", ActionNotifier.getInstance().getActiveEffects().get(0).getDisplayName());
    }

    @Test
    public void monsterNumberShowsOnlyOnAKnownMonster() {
        // Target 99 is not on the field, so no popup appears; target 31 is, and its 10 pops up.
        exercise(6002, 2, 1000, new int[]{1, 99, 10});
        assertTrue(EffectPlayer.getPopups().isEmpty());
        exercise(6002, 2, 1000, new int[]{1, 31, 10});
        assertEquals("10", EffectPlayer.getPopups().get(0).text);
    }

    @Test
    public void iconsThatFailToLoadAreNeverNull() {
        UiResourceCache cache = UiResourceCache.getInstance();
        // Icon lookups that fail still return an object, and clearing the cache and then
        // preloading it must not throw.
        assertNotNull(cache.getIslandIcon(9));
        assertNotNull(cache.getKiriIcon(0, 9));
        cache.clearCache();
        cache.preload();
    }

    @Test
    public void learnedSkillIsKeptOnce() {
        // Loading skill 7012 twice still leaves one active item; 9016 was never added, so
        // findActive gives null.
        ActionNotifier.getInstance().addPendingAction(NativeConnection.loadSkill(7012, false));
        ActionNotifier.getInstance().addPendingAction(NativeConnection.loadSkill(7012, false));
        assertEquals(1, ActionNotifier.getInstance().getActiveItems().size());
        assertNull(ActionNotifier.getInstance().findActive(9016));
    }
}
