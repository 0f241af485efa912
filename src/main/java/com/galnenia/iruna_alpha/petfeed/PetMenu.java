package com.galnenia.iruna_alpha.petfeed;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Menu.PetUnionDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.wait.WaitIndicator;

/**
 * The pet menu: the selected pet, and buttons to feed it a skill egg, make it forget its skill or
 * unite another pet into it. Mode 1 shows the menu or a sub-screen; mode 0 confirms the union the
 * union screen asked for, lets the owner pick the skill the pet keeps, and waits for the server.
 */
public final class PetMenu extends MenuScreen {
    private static final String LAYOUT = "/ui/island/pet_menu.dat";
    private static final String[] BUTTONS = {"food_hit", "forget_hit", "union_hit"};

    private static int mode = 1;
    private static PetFoodMenu food;
    private static PetUnionScreen union;
    /** A sub-screen asked to close; it closes once its frame is over. */
    private static boolean closing;

    private final PetUnionDialog unionDialog = new PetUnionDialog();
    private int[] unionPets;
    /** 0 confirming, 1 choosing the skill, 2 waiting for the server, 3 telling that it failed. */
    private int unionStep;
    private int timer;

    /** Mode 1 goes back to the menu, closing the sub-screen; mode 0 confirms the union asked for. */
    public static void changeMode(int newMode) {
        mode = newMode;
        if (newMode == 1) {
            closeSubScreen();
        }
    }

    public static void closeSubScreen() {
        closing = true;
    }

    private static void close() {
        closing = false;
        if (food != null) {
            PetFoodMenu.deleteFoodFile();
            food = null;
        }
        if (union != null) {
            PetUnionScreen.unloadResources();
            union = null;
        }
    }

    @Override
    public void init() {
        PetManager.getInstance().load();
        close();
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
        mode = 1;
    }

    @Override
    public void update() {
        if (mode == 0) {
            updateUnion();
        } else if (food != null) {
            food.update();
        } else if (union != null) {
            union.update();
        }
        if (closing) {
            close();
        }
    }

    /** The union asked for: confirm it, pick the skill to keep, send it and wait for the result. */
    private void updateUnion() {
        if (unionPets == null) {
            unionPets = PetManager.getInstance().takeUnion();
            if (unionPets == null) {
                changeMode(1);
                return;
            }
            close();
            unionDialog.open();
            unionDialog.showDialog(PetManager.getInstance().findPetById(unionPets[0]).getName(),
                    PetManager.getInstance().findPetById(unionPets[1]).getName(), 5000, "");
            unionStep = 0;
        }
        if (unionStep < 2 && unionDialog.isDecided()) {
            int choice = unionDialog.getSelectedIndex();
            unionDialog.reset();
            if (unionStep == 0 && choice == 1) {
                endUnion();
            } else if (unionStep == 0) {
                unionStep = 1;
                unionDialog.showSkillDialog(PetManager.getInstance().findPetById(unionPets[0]).getSkillName(),
                        PetManager.getInstance().findPetById(unionPets[1]).getSkillName());
            } else {
                NativeConnection.sendPetSynthesize(unionPets[1], unionPets[0], (short) choice);
                WaitIndicator.show(0);
                unionStep = 2;
                timer = 5000;
            }
        } else if (unionStep == 2) {
            int state = NativeConnection.getislandState();
            timer -= (int) FrameTimer.getDelta();
            if (state != 1 || timer <= 0) {
                NativeConnection.resetislandState();
                PetManager.getInstance().load();
                if (state == 0) {
                    // The primary pet has the skill the owner chose to keep.
                    PetManager.getInstance().findPetById(unionPets[0]).setSkill(NativeConnection.getPetNewSkill());
                    endUnion();
                } else {
                    // A failed or unanswered union tells the owner, as the pet screens' other requests do.
                    unionDialog.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.isnalnd_ok));
                    unionStep = 3;
                }
            }
        } else if (unionDialog.isDecided()) {
            endUnion();
        }
    }

    private void endUnion() {
        unionPets = null;
        unionDialog.dispose();
        PetManager.getInstance().setMode(0);
        changeMode(1);
    }

    @Override
    public void handleInput() {
        if (mode == 0) {
            if (unionStep != 2) {
                unionDialog.handleTouch();
            }
            return;
        }
        if (food != null) {
            food.handleTouch();
            return;
        }
        if (union != null) {
            union.handleInput();
            return;
        }
        int count = NativeUImanager.getTouchCount(LAYOUT);
        for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEvents[i];
            if (!NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            if (part.equals("back_hit")) {
                MenuManager.changeMenu(MenuManager.MAIN_MENU);
            } else if (part.equals("next_hit") || part.equals("prev_hit")) {
                selectNext(part.equals("next_hit") ? 1 : -1);
            } else if (PetManager.getInstance().getSelectedPet() == null) {
                return;
            } else {
                // The pet food list is read from the bag; the fee and the union's points from the status.
                NativeConnection.loadItemList();
                NativeConnection.loadUserStatus();
                if (part.equals(BUTTONS[0]) || part.equals(BUTTONS[1])) {
                    food = new PetFoodMenu();
                    food.open(part.equals(BUTTONS[0]) ? 0 : 1);
                } else if (part.equals(BUTTONS[2])) {
                    union = new PetUnionScreen();
                    union.load();
                }
            }
        }
    }

    /** Selects the pet after (or before) the selected one. */
    private static void selectNext(int step) {
        Object[] ids = PetManager.getInstance().getPets().keySet().toArray();
        if (ids.length == 0) {
            return;
        }
        int at = 0;
        for (int k = 0; k < ids.length; k++) {
            if ((Integer) ids[k] == PetManager.getInstance().getSelectedPet().getId()) {
                at = k;
            }
        }
        PetManager.getInstance().setSelectedPetId((Integer) ids[(at + step + ids.length) % ids.length]);
    }

    @Override
    public void draw() {
        if (mode == 0) {
            if (unionPets != null) {
                unionDialog.draw();
            }
            return;
        }
        if (food != null) {
            food.draw();
            return;
        }
        if (union != null) {
            union.draw();
            return;
        }
        NativeUImanager.drawSsaOne(LAYOUT);
        DrawHelper.setColor(-1);
        PetActor pet = PetManager.getInstance().getSelectedPet();
        if (pet != null) {
            DrawHelper.applyFontSize(LAYOUT, "name_str");
            DrawHelper.drawCenter(pet.getName() + "  Lv " + pet.getLevel(), LAYOUT, "name_str");
            DrawHelper.drawCenter(pet.getSkillName(), LAYOUT, "skill_str");
        }
        int[] labels = {R.string.isl_pet_menu_food, R.string.isl_pet_menu_forgot, R.string.isl_pet_menu_mix,
                R.string.isl_pet_menu_back};
        String[] parts = {"food_str", "forget_str", "union_str", "back_str"};
        for (int k = 0; k < parts.length; k++) {
            DrawHelper.applyFontSize(LAYOUT, parts[k]);
            DrawHelper.drawCenter(ISFramework.getString(labels[k]), LAYOUT, parts[k]);
        }
    }

    @Override
    public void unload() {
        close();
        NativeUImanager.deleteSsaFile(LAYOUT);
    }
}
