package com.galnenia.iruna_alpha.petfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PetTest {
    private Device device;

    /** Each test has pets of its own: the client keeps what it learned of a pet it knew before. */
    private static int nextPet = 900;
    private int fluffyId;
    private int spikyId;

    @Before
    public void start() {
        device = new Device();
        device.start();
        fluffyId = nextPet++;
        spikyId = nextPet++;
        ShadowNativeConnection.addPet(fluffyId, 1, "Fluffy", 12, 0);
        ShadowNativeConnection.addPet(spikyId, 2, "Spiky", 11, 0);
        ShadowNativeConnection.addItem(60001, 64, 2);
        PetManager.getInstance().setSelectedPetId(fluffyId);
    }

    private void openPetMenu() {
        device.tap("button_hit1");
        device.frames(2);
    }

    /** A dialog button decides on its second tap; the first only selects it. */
    private void choose(String button) {
        device.tap(button);
        device.tap(button);
        device.frames(4);
    }

    private PetActor fluffy() {
        return PetManager.getInstance().findPetById(fluffyId);
    }

    /** Feeds Fluffy the Heal egg, as the food list does. */
    private void feedEgg() {
        device.tap("food_hit");
        device.frames(1);
        device.tap("item1_hit");
        device.tap("iw_use_hit");
        choose("button_hit0");
    }

    @Test
    public void skillEggTeachesThePetItsSkill() {
        openPetMenu();
        feedEgg();
        assertEquals("Heal", fluffy().getSkillName());
        assertEquals("petSkillEgg 60001 " + fluffyId, ShadowNativeConnection.requests.get(0));
        choose("button_hit0");
        assertEquals(MenuManager.PET_MENU, MenuManager.currentMenu);
        assertEquals(1, fluffy().getSkillLevel());
    }

    @Test
    public void forgettingTheSkillCostsTheFee() {
        openPetMenu();
        feedEgg();
        choose("button_hit0");
        device.tap("forget_hit");
        device.frames(1);
        choose("button_hit0");
        assertEquals(0, fluffy().getSkillLevel());
        assertEquals(500, ItemSender.getInstance().getMoney());
    }

    @Test
    public void forgettingNeedsASkillAndTheFee() {
        openPetMenu();
        device.tap("forget_hit");
        device.frames(1);
        choose("button_hit0");
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        ShadowNativeConnection.money = 100;
        device.activityBack();
        openPetMenu();
        feedEgg();
        choose("button_hit0");
        device.tap("forget_hit");
        device.frames(1);
        choose("button_hit0");
        assertEquals(1, fluffy().getSkillLevel());
    }

    @Test
    public void failedRequestTellsThePlayer() {
        ShadowNativeConnection.islandFails = true;
        openPetMenu();
        feedEgg();
        assertEquals(0, fluffy().getSkillLevel());
    }

    @Test
    public void unionTakesTheMaterialPetIntoThePrimary() {
        ShadowNativeConnection.exp = 150;
        openPetMenu();
        device.tap("union_hit");
        device.frames(1);
        // The first tap on Spiky selects it, the second asks for the union.
        device.tap("pet_hit1");
        device.tap("pet_hit1");
        device.frames(2);
        choose("dialogbutton_hit0");
        choose("skillbutton_hit2");
        device.frames(4);
        assertTrue(ShadowNativeConnection.requests.contains("petSynthesize " + spikyId + " " + fluffyId + " 2"));
        assertNull(PetManager.getInstance().findPetById(spikyId));
        assertEquals(13, fluffy().getLevel());
    }

    @Test
    public void unionNeedsPointsAndALevelOfTen() {
        openPetMenu();
        device.tap("union_hit");
        device.frames(1);
        // Without 100 points only the message shows; its OK closes the screen.
        choose("button_hit0");
        assertNull(ShadowNativeUImanager.findPart("pet_hit1"));
        // A primary pet under level 10 cannot take another pet in.
        ShadowNativeConnection.exp = 150;
        ShadowNativeConnection.addPet(nextPet, 1, "Tiny", 5, 0);
        PetManager.getInstance().setSelectedPetId(nextPet++);
        device.activityBack();
        openPetMenu();
        device.tap("union_hit");
        device.frames(1);
        choose("button_hit0");
        assertNull(ShadowNativeUImanager.findPart("pet_hit1"));
        assertTrue(ShadowNativeConnection.requests.isEmpty());
    }
}
