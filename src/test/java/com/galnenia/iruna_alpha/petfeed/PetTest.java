package com.galnenia.iruna_alpha.petfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.Inventory;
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

    /** Feeds the selected pet the egg on the food list's row (item1_hit the Heal egg), as the food list does. */
    private void feedEgg(String row) {
        device.tap("food_hit");
        device.frames(1);
        device.tap(row);
        device.tap("iw_use_hit");
        choose("button_hit0");
    }

    private void feedEgg() {
        feedEgg("item1_hit");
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
        // The last egg of its kind is gone from the food list, and cannot teach again.
        ShadowNativeConnection.addItem(60002, 64, 1);
        device.activityBack();
        openPetMenu();
        feedEgg("item2_hit");
        choose("button_hit0");
        assertEquals("Slash", fluffy().getSkillName());
        device.tap("food_hit");
        device.frames(1);
        assertEquals(1, Inventory.getInstance().getPetFoodList().size());
    }

    @Test
    public void forgettingTheSkillCostsTheFee() {
        openPetMenu();
        feedEgg();
        choose("button_hit0");
        device.tap("forget_hit");
        device.frames(1);
        // Lighting "no" first does not close the question.
        device.tap("button_hit1");
        device.frames(1);
        choose("button_hit0");
        assertEquals(0, fluffy().getSkillLevel());
        assertEquals(500, ItemSender.getInstance().getMoney());
        // The server took the fee too: it is not back when the menu is opened again.
        choose("button_hit0");
        device.activityBack();
        openPetMenu();
        device.tap("forget_hit");
        device.frames(1);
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

    /** Asks to unite Spiky into Fluffy and confirms it, keeping the skill of the slot. */
    private void unite(String skillButton) {
        device.tap("union_hit");
        device.frames(1);
        // The first tap on Spiky selects it, the second asks for the union.
        device.tap("pet_hit1");
        device.tap("pet_hit1");
        device.frames(2);
        choose("dialogbutton_hit0");
        choose(skillButton);
        device.frames(4);
    }

    @Test
    public void unionTakesTheMaterialPetIntoThePrimaryWithTheSkillChosen() {
        ShadowNativeConnection.setExp(150);
        ShadowNativeConnection.addItem(60002, 64, 1);
        openPetMenu();
        // Fluffy learns Slash, Spiky Heal; Fluffy keeps Spiky's Heal.
        feedEgg("item2_hit");
        choose("button_hit0");
        device.tap("next_hit");
        feedEgg();
        choose("button_hit0");
        device.tap("prev_hit");
        unite("skillbutton_hit1");
        assertTrue(ShadowNativeConnection.requests.contains("petSynthesize " + spikyId + " " + fluffyId + " 1"));
        assertNull(PetManager.getInstance().findPetById(spikyId));
        assertEquals(13, fluffy().getLevel());
        assertEquals("Heal", fluffy().getSkillName());
    }

    @Test
    public void failedUnionTellsTheOwnerAndChangesNothing() {
        ShadowNativeConnection.setExp(150);
        ShadowNativeConnection.islandFails = true;
        openPetMenu();
        unite("skillbutton_hit2");
        assertEquals(12, fluffy().getLevel());
        assertNotNull(PetManager.getInstance().findPetById(spikyId));
        // Its OK gives the pet menu back.
        choose("button_hit0");
        assertNotNull(ShadowNativeUImanager.findPart("union_hit"));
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
