/*
 * Shows the pet union screen: up to six idle pets fill selectable slots, the chosen slot's level
 * and stats are shown, and a second tap on a non-primary pet sends a union request that merges it
 * into the primary pet. load() reads the pets and the layout anchors from the SSA file, picks a
 * starting slot and may open a blocking message at once. Each frame, handleInput() turns slot taps
 * into a selection or a union request, update() reacts to dialog confirmation, and draw() renders
 * the dialog and, only in state 0, the screen itself. The integer state field ties these together.
 */
package com.galnenia.iruna_alpha.petfeed;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.DialogMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.IslandMonsterData;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.graphics.Panel;
import com.galnenia.iruna_alpha.sound.SoundPlayer;
import com.galnenia.iruna_alpha.wait.WaitIndicator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PetUnionScreen {

    /**
     * Screen mode: 0 shows the screen normally, 1 is set once a union request has been sent, 2 is
     * a blocking message whose confirmation closes this sub-screen, and 3 is a message whose
     * confirmation returns to 0.
     */
    private int state;
    private int selected;        // index of selected pet card (-1 before load)
    private int primaryIndex;   // index of primary pet (-1 if none)
    private String[] petNames;
    private int[] petIds;
    private int[] petLevels;    // level per pet card
    /**
     * Each entry is an SSA part rectangle; [0] and [1] are used as the top-left corner and
     * [2]-[0], [3]-[1] as width and height.
     */
    private int[][] hitAreas;
    private int[][] namePos;
    private int[][] levelPos;

    // Pet status data for selected pet
    private int level;
    private int power;
    private int agility;
    private int strength;
    private int vitality;
    private int intelligence;
    private int dexterity;
    private int luck;
    private int charm;

    /**
     * Resolved once when the class is initialized; label i is drawn at statLabelPos[i] and its
     * value at statValuePos[i], so the order here must match the value order in draw().
     */
    private static final String[] statusLabels = {
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD10),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD11),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD12),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD13),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD30),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD31),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD32),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD33),
            ISFramework.getString(com.belrafen.irunaq.R.string.PSD34),
    };

    private int[][] statLabelPos;
    private int[][] statValuePos;

    private int fee;
    private int points;
    private String selectedName;
    private int[] nameCenter;
    private int[][] pointPos;
    private int[][] numPos;
    private int[] titleCenter;
    private int successRate;

    private DialogMenu dialog;
    private Panel cursor;

    /**
     * Index 0 is passed as the part file when loading the screen's SSA file, and index 1 is added
     * as its bitmap file.
     */
    private static final String[] partFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
    };

    // Scales a monster base stat by pet level; negative growth counts as 0
    private static short scaleStat(final int base, final int petLevel, final short growth) {
        // Growth below zero is treated as 0, so the divisor is at most 100 and the stat never
        // drops below the unscaled rate.
        short clampedGrowth = growth;
        if (growth < 0) {
            clampedGrowth = 0;
        }

        final float scaled;
        // growth / 10 is integer division. For example, base 50, growth 200 and level 20 give 50 /
        // (100 - 20) * 20 = 12.5, which truncates to 12; a negative result becomes 0.
        return (scaled = (float) base / (100 - clampedGrowth / 10) * (float) petLevel) < 0.0F ? 0 : (short) ((int) scaled);
    }

    /**
     * Frees the SSA file that load() opens. It is static, so it can be called without an instance
     * once the screen is gone.
     */
    public static void unloadResources() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_union.dat");
    }

    private void loadSelectedPet() {
        // Requires selected to be a valid slot index from 0 to 5. An empty slot holds id -1, which
        // goes through the same lookup.
        final int petId = this.petIds[this.selected];
        final PetActor pet = PetManager.getInstance().findPetById(petId);
        if (pet == null) {
            // With no pet found, the displayed stats keep whatever values the last found pet left.
            this.successRate = 100;
            return;
        }
        this.level = PetManager.getInstance().findPetById(petId).getLevel();
        this.selectedName = this.petNames[this.selected];
        this.power = PetManager.getInstance().findPetById(petId).getPower();
        this.agility = PetManager.getInstance().findPetById(petId).getAgility();

        // The bonus slot indices are 0 strength, 1 vitality, 2 intelligence, 3 dexterity, 4 luck
        // and 5 charm; the reads below follow that mapping, not declaration order.
        final short strengthBonus = pet.getStatBonus(0);
        final short vitalityBonus = pet.getStatBonus(1);
        final short intelligenceBonus = pet.getStatBonus(2);
        final short luckBonus = pet.getStatBonus(4);
        final short dexterityBonus = pet.getStatBonus(3);
        final short charmBonus = pet.getStatBonus(5);

        final short petLevel = pet.getLevel();
        final short monsterId = pet.getMonsterId();
        final short growth = pet.getGrowth();
        // The monster's base rates are scaled by this pet's own level and growth, then the pet's
        // stored bonus is added.
        final IslandMonsterData monster = NativeConnection.getIslandMonster(monsterId);

        final short baseStrength = scaleStat(monster.strength, petLevel, growth);
        final short baseVitality = scaleStat(monster.vitality, petLevel, growth);
        final short baseIntelligence = scaleStat(monster.intelligence, petLevel, growth);
        final short baseDexterity = scaleStat(monster.dexterity, petLevel, growth);
        final short baseLuck = scaleStat(monster.luck, petLevel, growth);
        final short baseCharm = scaleStat(monster.charm, petLevel, growth);
        // The sum is computed as an int, so a negative bonus larger than the base gives 0 rather
        // than a wrapped short.
        this.strength = baseStrength + strengthBonus < 0 ? 0 : (short) (baseStrength + strengthBonus);
        this.vitality = baseVitality + vitalityBonus < 0 ? 0 : (short) (baseVitality + vitalityBonus);
        this.intelligence = baseIntelligence + intelligenceBonus < 0 ? 0 : (short) (baseIntelligence + intelligenceBonus);
        this.luck = baseLuck + luckBonus < 0 ? 0 : (short) (baseLuck + luckBonus);
        this.dexterity = baseDexterity + dexterityBonus < 0 ? 0 : (short) (baseDexterity + dexterityBonus);
        this.charm = baseCharm + charmBonus < 0 ? 0 : (short) (baseCharm + charmBonus);
        // Every path through this method sets the rate to 100.
        this.successRate = 100;
    }

    public final void  load() {
        // The file must be loaded before any getPartsPosition or gotoFrame call on it below.
        NativeUImanager.loadSsaFileB(AppContext.context, "/ui/island/island_pet_union.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppContext.context, "/ui/island/island_pet_union.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);

        // Collect pets whose status is 0
        final HashMap pets = PetManager.getInstance().getPets();
        int petIndex = 0;
        this.selected = -1;
        this.primaryIndex = -1;
        this.petNames = new String[6];
        this.petIds = new int[6];
        this.petLevels = new int[6];
        for (final Map.Entry entry : (Set<Map.Entry>) pets.entrySet()) {
            final PetActor pet = (PetActor) entry.getValue();
            // Only pets with status 0 get a slot, in the map's iteration order; each one found
            // takes the next slot index.
            if (pet.getStatus() == 0) {
                this.petNames[petIndex] = pet.getName();
                this.petIds[petIndex] = pet.getId();
                this.petLevels[petIndex] = pet.getLevel();
                // The slot of the pet PetManager reports as selected becomes the primary pet,
                // drawn in red and used as the union target.
                if (pet.getId() == PetManager.getInstance().getSelectedPet().getId()) {
                    primaryIndex = petIndex;
                }
                petIndex++;
            }
        }
        // Fill remaining slots as empty
        for (int i = petIndex; i < 6; i++) {
            // Empty slots are marked with id -1; their level entries keep the array default of 0.
            this.petNames[i] = "";
            this.petIds[i] = -1;
        }

        this.namePos = new int[6][4];
        this.levelPos = new int[6][4];

        this.hitAreas = new int[6][4];
        this.statLabelPos = new int[9][4];
        this.statValuePos = new int[9][4];
        for (int i = 0; i < 6; i++) {
            // Slot anchors are looked up by name with the slot number appended, such as pet_hit3,
            // so the SSA file must define parts for slots 0 to 5.
            this.namePos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_name_str" + i);
            this.levelPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_lv_str" + i);
            this.hitAreas[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_hit" + i);
        }

        // Status label/value position anchors from SSA
        for (int i = 0; i < 9; i++) {
            this.statLabelPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_str" + i);
            this.statValuePos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_point_str" + i);
        }
        this.nameCenter = new int[4];
        this.nameCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "name_center");
        this.pointPos = new int[2][4];
        this.numPos = new int[2][4];
        for (int i = 0; i < 2; i++) {
            this.pointPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "point_str" + i);
            this.numPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "num_str" + i);
        }
        this.titleCenter = new int[4];
        this.titleCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "title_center0");

        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);

        this.fee = 5000;
        this.cursor = new Panel(0, 0, 0, 0);
        this.cursor.setInnerColor(100, 200, 200, 200);
        this.cursor.setInnerFadeColor(70, 200, 200, 200);
        this.cursor.setFrameColor(100, 200, 200, 200);
        this.cursor.setFrameFadeColor(70, 200, 200, 200);
        // hitAreas must be filled before this line. Without a primary pet the cursor starts on
        // slot 0.
        final int startSlot = Math.max(this.primaryIndex, 0);
        this.cursor.setPosition(this.hitAreas[startSlot][0], this.hitAreas[startSlot][1]);
        // The cursor size comes from slot 0's hit area alone, so all slots are assumed to be the
        // same size.
        final int cursorWidth = this.hitAreas[0][2] - this.hitAreas[0][0];
        final int cursorHeight = this.hitAreas[0][3] - this.hitAreas[0][1];
        this.cursor.setSize(cursorWidth, cursorHeight);
        this.selected = startSlot;
        // Fills the stat fields for the starting slot so the first draw has values.
        this.loadSelectedPet();
        this.state = 0;
        dialog = new DialogMenu();
        DialogMenu.loadResources();
        dialog.reset();
        points = ItemSender.getInstance().getPoints();
        // Fewer than 100 points, or a primary pet below level 10, opens a message in state 2;
        // confirming it in update() leaves the screen. The points check wins when both hold.
        if (points < 100) {
            this.state = 2;
            dialog.reset();
            dialog.showMessage(new String[]{"", ISFramework.getString(com.belrafen.irunaq.R.string.ptn_msg3)}, ISFramework.getString(com.belrafen.irunaq.R.string.str0036));
        } else if (PetManager.getInstance().getSelectedPet().getLevel() < 10) {
            this.state = 2;
            dialog.reset();
            dialog.showMessage(new String[]{"", ISFramework.getString(com.belrafen.irunaq.R.string.ptn_msg2)}, ISFramework.getString(com.belrafen.irunaq.R.string.str0036));
        }
        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);
    }

    public final void  update() {
        this.dialog.update();
        // Points are re-read every frame so the value drawn stays current.
        this.points = ItemSender.getInstance().getPoints();
        // Only a confirmed choice at index 0 is acted on; any other dialog result leaves the state
        // unchanged.
        if (this.dialog.isDecided() && this.dialog.getSelectedIndex() == 0) {
            if (this.state == 2) {
                PetMenu.closeSubScreen();
                // Leaving state 2 closes this sub-screen, switches PetMenu to mode 1 and plays
                // sound 3.
                PetMenu.changeMode(1);
                SoundPlayer.getInstance().play(3, 0);
            } else if (this.state == 3) {
                this.state = 0;
            }
        }
    }

    public final void  handleInput() {
        // While a dialog is open it takes all input and slot taps are ignored.
        if (this.dialog.isOpen()) {
            this.dialog.handleInput();
        } else {
            final int eventCount = NativeUImanager.getTouchCount("/ui/island/island_pet_union.dat");
            // touchEvents holds pairs, a part name followed by its action, so the index steps by
            // two and only DOWN actions are handled.
            for (int eventIndex = 0; eventIndex < eventCount; eventIndex += 2) {
                final String partName = NativeUImanager.touchEvents[eventIndex];
                if (NativeUImanager.touchEvents[eventIndex + 1].equals("DOWN")) {
                    for (int slot = 0; slot < 6; slot++) {
                        if (partName.equals("pet_hit" + slot)) {
                            ISFramework.consumeTouch(eventIndex);
                            // The first tap on a slot selects it. A second tap on the same slot
                            // starts a union, but only when there is a primary pet, the slot is not
                            // it and is not empty.
                            if (this.selected != slot) {
                                this.selected = slot;
                                this.loadSelectedPet();
                                this.cursor.setPosition(this.hitAreas[this.selected][0], this.hitAreas[this.selected][1]);
                            } else if (this.primaryIndex != -1 && this.primaryIndex != this.selected && this.petIds[this.selected] != -1) {
                                // A material pet below level 10 is refused with a message naming
                                // it; state 3 hides the screen until the message is confirmed.
                                if (PetManager.getInstance().findPetById(this.petIds[this.selected]).getLevel() < 10) {
                                    this.state = 3;
                                    final String message = String.format(ISFramework.getString(com.belrafen.irunaq.R.string.ptn_msg1), this.petNames[this.selected]);
                                    this.dialog.reset();
                                    this.dialog.showMessage(new String[]{"", message}, ISFramework.getString(com.belrafen.irunaq.R.string.str0036));
                                } else {
                                    ISFramework.consumeTouch(eventIndex);
                                    SoundPlayer.getInstance().play(9, 0);
                                    // PetManager is set to mode 5 before the request is sent, and
                                    // the primary pet's id goes first, followed by the material
                                    // pet's id.
                                    PetManager.getInstance().setMode(5);
                                    int primaryId = this.petIds[this.primaryIndex];
                                    int materialId = this.petIds[this.selected];
                                    PetManager.getInstance().requestUnion(primaryId, materialId);
                                    // State 1 stops draw() from rendering the screen while the
                                    // wait indicator runs and PetMenu switches to mode 0.
                                    this.state = 1;
                                    WaitIndicator.show(0);
                                    PetMenu.changeMode(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void  draw() {
        // The dialog is drawn every frame in every state, before and so underneath the screen
        // drawn in state 0.
        this.dialog.draw();
        if (this.state == 0) {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_union.dat");
            DrawHelper.setColor(-1);
            DrawHelper.setColor(-6515564);
            // The font size is the height of slot 0's name box, used for all text on the screen.
            DrawHelper.setFontSize(this.namePos[0][3] - this.namePos[0][1]);
            for (int i = 0; i < 6; i++) {
                // Only a positive id shows a name; other ids, including the -1 of empty slots,
                // show dashes.
                if (this.petIds[i] > 0) {
                    DrawHelper.drawText(this.petNames[i], this.namePos[i][0], this.namePos[i][1]);
                } else {
                    DrawHelper.drawText("-------", this.namePos[i][0], this.namePos[i][1]);
                }
            }

            // Override primary pet name with red
            if (this.primaryIndex != -1) {
                DrawHelper.setColor(-65536);
                // Drawn over the name already written at the same spot in the default color.
                DrawHelper.drawText(this.petNames[this.primaryIndex], this.namePos[this.primaryIndex][0], this.namePos[this.primaryIndex][1]);
            }

            // Status labels
            DrawHelper.setColor(-1);
            for (int i = 0; i < 9; i++) {
                DrawHelper.drawText(statusLabels[i], this.statLabelPos[i][0], this.statLabelPos[i][1]);
            }
            // Status values, or "-------" if no pet in selected slot
            if (this.petIds[this.selected] > 0) {
                DrawHelper.drawText(selectedName, nameCenter[0], nameCenter[1]);
                DrawHelper.drawText("" + level, this.statValuePos[0][0], this.statValuePos[0][1]);
                DrawHelper.drawText("" + power, this.statValuePos[1][0], this.statValuePos[1][1]);
                DrawHelper.drawText("" + agility, this.statValuePos[2][0], this.statValuePos[2][1]);
                DrawHelper.drawText("" + strength, this.statValuePos[3][0], this.statValuePos[3][1]);
                DrawHelper.drawText("" + vitality, this.statValuePos[4][0], this.statValuePos[4][1]);
                DrawHelper.drawText("" + intelligence, this.statValuePos[5][0], this.statValuePos[5][1]);
                DrawHelper.drawText("" + dexterity, this.statValuePos[6][0], this.statValuePos[6][1]);
                DrawHelper.drawText("" + luck, this.statValuePos[7][0], this.statValuePos[7][1]);
                DrawHelper.drawText("" + charm, this.statValuePos[8][0], this.statValuePos[8][1]);
            } else {
                DrawHelper.drawText("-------", nameCenter[0], nameCenter[1]);
                DrawHelper.drawText("-------", this.statValuePos[0][0], this.statValuePos[0][1]);
                DrawHelper.drawText("-------", this.statValuePos[1][0], this.statValuePos[1][1]);
                DrawHelper.drawText("-------", this.statValuePos[2][0], this.statValuePos[2][1]);
                DrawHelper.drawText("-------", this.statValuePos[3][0], this.statValuePos[3][1]);
                DrawHelper.drawText("-------", this.statValuePos[4][0], this.statValuePos[4][1]);
                DrawHelper.drawText("-------", this.statValuePos[5][0], this.statValuePos[5][1]);
                DrawHelper.drawText("-------", this.statValuePos[6][0], this.statValuePos[6][1]);
                DrawHelper.drawText("-------", this.statValuePos[7][0], this.statValuePos[7][1]);
                DrawHelper.drawText("-------", this.statValuePos[8][0], this.statValuePos[8][1]);
            }
            DrawHelper.drawText(ISFramework.getString(com.belrafen.irunaq.R.string.ptn_ProbabilityOfSuccess), this.pointPos[0][0], this.pointPos[0][1]);
            // Shows the rate set by loadSelectedPet, followed by the current point balance from
            // update().
            DrawHelper.drawText("" + this.successRate, this.numPos[0][0], this.numPos[0][1]);
            DrawHelper.drawText(ISFramework.getString(com.belrafen.irunaq.R.string.str0015), this.pointPos[1][0], this.pointPos[1][1]);
            DrawHelper.drawText("" + this.points, this.numPos[1][0], this.numPos[1][1]);
            DrawHelper.drawText(ISFramework.getString(com.belrafen.irunaq.R.string.PTN00), this.titleCenter[0], this.titleCenter[1]);
            // Drawn last so the highlight sits on top of the slot it marks.
            cursor.draw();
        }
    }
}
