package com.galnenia.iruna_alpha.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        ActionNotifier.getInstance().clearAll();
        ActionDispatcher.reset();
        EffectPlayer.getPopups().clear();
        MessageManager.getInstance().getMessageList().clear();
        // A Slime (code 101) is on the field as monster 31.
        ShadowNativeConnection.addFieldMonster(31, 101, 1, 1, 0, 0);
        NativeConnection.loadItemData(31);
    }

    private static ArrayList<String> lines() {
        ArrayList<String> texts = new ArrayList<>();
        for (LogEntry entry : MessageManager.getInstance().getMessageList()) {
            texts.add(entry.getText());
        }
        return texts;
    }

    /** Sends a skill-exercise packet as the server does, and runs the frames that show it. */
    private void exercise(int tag, int level, int casterId, int[]... commands) {
        ShadowNativeConnection.pushSkillExercise(tag, level, casterId, commands);
        ShadowNativeConnection.pushServerRecord(18, new byte[0]);
        device.frames(1);
    }

    @Test
    public void playersAttackShowsItsLineNumberAndEffect() {
        exercise(1001, 0, 1000, new int[]{1, 31, 25});
        assertEquals("25", EffectPlayer.getPopups().get(0).text);
        assertEquals(1, EffectPlayer.getPopups().get(0).style);
        assertEquals(7000, ActionDispatcher.getInstance().getEffects().get(0).effectId);
        // The line follows the blow after its 700 ms delay.
        assertTrue(lines().isEmpty());
        device.frames(60);
        assertEquals("format skill give damage: 25 Slime", lines().get(0));
    }

    @Test
    public void partyMembersAttackShowsTheirLineAndNumber() {
        OtherPlayer mio = new OtherPlayer();
        mio.setName("Mio");
        CraftManager.getInstance().getCharacters().put(21, mio);
        ShadowNativeConnection.addPartyMember(21, "Mio", 10, true);
        NativeConnection.loadPartyList();
        exercise(1001, 0, 21, new int[]{1, 31, 12});
        assertEquals(2, EffectPlayer.getPopups().get(0).style);
        device.frames(60);
        assertTrue(lines().get(0).contains("Mio"));
    }

    @Test
    public void strangersActionsShowOnlyWhenEverythingIsShown() {
        CraftManager.getInstance().getCharacters().put(77, new OtherPlayer());
        exercise(1001, 0, 77, new int[]{1, 31, 9});
        assertTrue(EffectPlayer.getPopups().isEmpty());
        CraftManager.getInstance().setDisplayAll(true);
        exercise(1001, 0, 77, new int[]{1, 31, 9});
        CraftManager.getInstance().setDisplayAll(false);
        assertEquals(15, EffectPlayer.getPopups().get(0).style);
    }

    @Test
    public void itemUsePlaysTheItemsEffectAndItsNumber() {
        exercise(27010, 0, 1000, new int[]{1, 31, 40});
        assertEquals(7100, ActionDispatcher.getInstance().getEffects().get(0).effectId);
        assertEquals("40", EffectPlayer.getPopups().get(0).text);
    }

    @Test
    public void statusEffectsCountDownAndTheirEndIsTold() {
        // Status code 5 from effect 7001, for 60 s.
        ShadowNativeConnection.addBuff(5, 700100, 60, 0);
        device.frames(1);
        Task effect = ActionNotifier.getInstance().getActiveEffects().get(0);
        assertEquals(5, effect.getCode());
        int seconds = effect.getSeconds();
        ActionNotifier.getInstance().update(2000);
        assertEquals(seconds - 2, effect.getSeconds());
        ShadowNativeConnection.endBuff(5);
        device.frames(1);
        assertTrue(ActionNotifier.getInstance().getActiveEffects().isEmpty());
        assertFalse(lines().isEmpty());
    }

    @Test
    public void skillRuleTables() {
        assertEquals(0xFFFF1000, ActionNotifier.getColor(1, true));
        assertEquals(0xFFF0F0F0, ActionNotifier.getColor(9, true));
        assertEquals(1, ActionNotifier.getTargetType(7249));
        assertEquals(0, ActionNotifier.getTargetType(1001));
        assertEquals(AnimationState.ATTACK.ordinal(), ActionNotifier.getActionType(7210));
        assertEquals(AnimationState.USE_SKILL.ordinal(), ActionNotifier.getActionType(1001));
        assertTrue(ActionNotifier.isCancelable(1001));
    }

    @Test
    public void learnedSkillIsKeptOnce() {
        ActionNotifier.getInstance().addPendingAction(NativeConnection.loadSkill(7001, false));
        ActionNotifier.getInstance().addPendingAction(NativeConnection.loadSkill(7001, false));
        assertEquals(1, ActionNotifier.getInstance().getActiveItems().size());
        assertNull(ActionNotifier.getInstance().findActive(7002));
    }
}
