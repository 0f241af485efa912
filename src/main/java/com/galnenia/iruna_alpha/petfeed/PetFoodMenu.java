/*
 * Drives a pet screen in two modes chosen by open: kind 1 asks whether to forget the selected
 * pet's skill for 500 money, and kind 0 lists pet food items from the inventory in a five-row
 * scrolling window and sends the chosen one to teach the pet a new skill. open must run before the
 * other methods, because it builds the DialogMenu and sets the starting state; for the list it
 * also loads the island_pet_food layout and reads its part positions. On each frame, update
 * advances a small state machine that polls NativeConnection.getislandState() for the server reply
 * under a countdown. handleTouch turns layout touches into selection and scrolling, and draw
 * renders the list beneath the dialog. Finished flows return through PetMenu.changeMode(1).
 */
package com.galnenia.iruna_alpha.petfeed;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.DialogMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import java.lang.reflect.Array;
import java.util.Vector;

public final class PetFoodMenu {

	/**
	 * Index in items of the first visible row; the drag handler keeps it between 0 and
	 * items.size() - 5.
	 */
	int scrollOffset;
	/**
	 * Countdown for the server reply in state 2, set to 5000 and lowered by FrameTimer.getDelta().
	 */
	private int timer;
	private String petName;
	/**
	 * Starts as the pet's current skill name from open, and after a successful feed holds the
	 * newly learned one.
	 */
	private String foodName;
	private DialogMenu menu;
	/**
	 * StallItem entries from Inventory.getPetFoodList(), fetched again on every kind 0 update.
	 */
	private Vector items;
	/**
	 * Absolute index into items of the tapped row, or -1 when none is chosen, which also draws the
	 * Use label in its inactive colour.
	 */
	private int selectedIndex;
	/**
	 * draw uses getDescription when this is 0 and getSubDescription otherwise.
	 */
	private int descMode;

	/**
	 * Kind 1: 1 confirm, 2 awaiting reply, 3 result shown, 4 error shown, 5 leave. Kind 0: 0
	 * browsing, 1 confirm, 2 awaiting reply, 3 result or empty-list message.
	 */
	private int state;
	// 1: forget the pet's skill, 0: feed the pet from the food list
	private int kind;

	/**
	 * x and y of twelve text parts: name and quantity of rows one to five at indices 0 to 9,
	 * description at 10, Use label at 11.
	 */
	private int[][] rowPositions;
	private int rowHeight;
	/**
	 * Position of page_center, where draw centres the title.
	 */
	private int[] pageCenter;

	/**
	 * Vertical distance between item1_hit and item2_hit; a drag of this length scrolls one row.
	 */
	private int scrollStep = 0;
	/**
	 * Touch y from which the current drag's not yet consumed movement is measured.
	 */
	private int scrollStartY;

	/**
	 * Count seen on the previous update; a different count triggers the scroll bar recalculation.
	 */
	int lastListSize;

	/**
	 * Base parts file and icon bitmap that open attaches to the island_pet_food layout.
	 */
	private static final String[] partFiles =
	{
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat"
	};

	/**
	 * Scroll bar offset, computed as scrollOffset * 140 / items.size().
	 */
	int scrollBarY = 84;

	/**
	 * Set whenever scrollBarY changes; update then moves the bar once and clears the flag.
	 */
	boolean needsRedraw = false;

	/**
	 * Passes the same layout path that open loads for the list to NativeUImanager.deleteSsaFile.
	 */
	public static void deleteFoodFile()
	{
		NativeUImanager.deleteSsaFile("/ui/island/island_pet_food.dat");
	}

	public final void update()
	{
		int i;

		if (kind == 1) {
			this.menu.update();
			switch (this.state) {
			case 1:
				// waiting for the confirmation dialog
				if (this.menu.isDecided() && this.menu.getSelectedIndex() == 0) {
					// Only the pet id is sent; the outcome is read later through getislandState in
					// state 2.
					NativeConnection.PetSkillForget(PetManager.getInstance().getSelectedPet().getId());
					this.menu.reset();
					this.state = 2;
					this.timer = 5000;
				} else if (this.menu.isDecided() && this.menu.getSelectedIndex() == 1) {
					// Choosing No skips the server call and leaves through state 5.
					this.state = 5;
				}
				break;
			case 2:
				// waiting for the server's answer
				if (NativeConnection.getislandState() == 0) {
					// foodName still holds the skill name captured in open, so the message names
					// the skill being forgotten.
					this.menu.showMessage(new String[] {
						String.format(ISFramework.getString(R.string.pet_skill_pet_is), new Object[] { this.petName }),
						String.format(ISFramework.getString(R.string.forgot_new_skill), new Object[] { this.foodName }) }, ISFramework.getString(R.string.ok));
					PetManager.getInstance().getSelectedPet().clearSkill();
					this.state = 3;

					// The 500 is deducted locally only after a success reply; open refuses to
					// start this flow below 500.
					int m = ItemSender.getInstance().getMoney();
					ItemSender.getInstance().setMoney(m - 500);
				}
				else if (NativeConnection.getislandState() == 1) {
					// The timer is reduced by FrameTimer.getDelta() on every frame while the
					// reply is pending; it starts at 5000.
					this.timer = ((int)(this.timer - FrameTimer.getDelta()));
					if (this.timer <= 0) {
						this.state = 3;
						this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.island_miss_com) }, ISFramework.getString(R.string.isnalnd_ok));
						NativeConnection.resetislandState();
						this.timer = 5000;
					}
				}
				else if (NativeConnection.getislandState() == 2) {
					this.state = 3;
					// An islandState of 2 counts as failure at once, without waiting for the
					// countdown.
					this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.island_miss_com) }, ISFramework.getString(R.string.isnalnd_ok));
					NativeConnection.resetislandState();
					this.timer = 5000;
				}
				break;
			case 3:
				// States 3 and 4 both wait for OK on a message and then leave through state 5.
				if (this.menu.isDecided() && this.menu.getSelectedIndex() == 0) {
					this.menu.reset();
					this.state = 5;
				}
				break;
			case 4:
				if (this.menu.isDecided() && this.menu.getSelectedIndex() == 0) {
					this.menu.reset();
					this.state = 5;
				}
				break;
			case 5:
				// Hands control back to PetMenu mode 1 and clears the dialog.
				PetMenu.changeMode(1);
				this.menu.reset();
			}
		}
		else if (this.kind == 0) {
			this.menu.update();
			// The switch runs only on frames where the dialog reports a decision, so the polling
			// and countdown in state 2 advance only on those frames.
			if (this.menu.isDecided())
				switch (this.state) {
				case 1:
					if (this.menu.getSelectedIndex() == 0) {
						this.state = 2;
						// Sends the chosen food's item id together with the selected pet's id.
						NativeConnection.PetSkillEgg(((StallItem)this.items.get(this.selectedIndex)).getItemId(), PetManager.getInstance().getSelectedPet().getId());
						this.timer = 5000;
					}
					else if (this.menu.getSelectedIndex() == 1) {
						// No returns to browsing the list.
						this.state = 0;
					}
					break;
				case 2:
					if (NativeConnection.getislandState() == 0) {
						this.state = 3;
						// The server's new skill id is stored on the pet, and foodName takes its
						// name so the result message reports the new skill.
						i = NativeConnection.getPetNewSkill();
						PetManager.getInstance().getSelectedPet().setSkill(i);

						String learn = ISFramework.getString(R.string.pet_skill_pet_is);

						String newName = PetManager.getInstance().getSelectedPet().getSkillName();
						this.foodName = PetManager.getInstance().getSelectedPet().getSkillName();
						this.menu.showMessage(new String[] { String.format(learn, this.petName), String.format(ISFramework.getString(R.string.learned_new_skill), newName) }, ISFramework.getString(R.string.ok));
					}
					else if (NativeConnection.getislandState() == 1) {
						this.timer = ((int)(this.timer - FrameTimer.getDelta()));
						if (this.timer <= 0) {
							this.state = 3;
							this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.island_miss_com) }, ISFramework.getString(R.string.isnalnd_ok));
							NativeConnection.resetislandState();
							this.timer = 5000;
						}
					}
					else if (NativeConnection.getislandState() == 2) {
						this.state = 3;
						this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.island_miss_com) }, ISFramework.getString(R.string.isnalnd_ok));
						NativeConnection.resetislandState();
						this.timer = 5000;
					}
					break;
				case 3:
					if (this.menu.getSelectedIndex() == 0) {
						PetMenu.changeMode(1);
						this.menu.reset();
					}
					break;
				}
			// Fetched again each frame so that a change in the inventory's food list is seen here.
			this.items = Inventory.getInstance().getPetFoodList();

			int size = this.items.size();
			if (size != this.lastListSize) {
				if (size > 5) {
					// The bar scale falls as the list grows, e.g. 10 items give 5.0 and 20 give
					// 2.5.
					float scale = 50.0F / size;

					if (this.scrollOffset > 0)
						this.scrollOffset -= 1;
					NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, scale);
					// E.g. scrollOffset 3 with 10 items gives 3 * 140 / 10 = 42.
					this.scrollBarY = (this.scrollOffset * 140 / size);
					this.lastListSize = size;
					this.needsRedraw = true;
				} else {
					// the list fits on one page, so the scroll bar is hidden
					NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
					NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
					NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
					NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
					// lastListSize is left unchanged on this path, so these calls repeat each
					// frame while the count stays at five or fewer and differs from the stored
					// value.
					this.scrollBarY = 0;
					this.scrollOffset = 0;
				}
			}

			if (this.needsRedraw) {
				NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, this.scrollBarY);
				this.needsRedraw = false;
			}
		}
	}

	public final void open(int kind) {
		this.kind = kind;
		this.petName = new String();
		this.foodName = new String();
		this.petName = PetManager.getInstance().getSelectedPet().getName();
		// foodName starts as the pet's current skill name, which the confirm and result messages
		// format in.
		this.foodName = PetManager.getInstance().getSelectedPet().getSkillName();

		if (kind == 1) {
			this.menu = new DialogMenu();
			DialogMenu.loadResources();
			this.menu.reset();
			// Money is checked before skill level, so a pet with no skill and under 500 money gets
			// the money message.
			if (ItemSender.getInstance().getMoney() < 500) {
				this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.not_enough_point500) }, ISFramework.getString(R.string.ok));
				this.state = 4;
			}
			else if (PetManager.getInstance().getSelectedPet().getSkillLevel() <= 0) {
				this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.not_learn_petskill) }, ISFramework.getString(R.string.ok));
				this.state = 4;
			}
			else if (PetManager.getInstance().getSelectedPet().getSkillLevel() != 0) {
				this.state = 1;
				this.menu.showConfirm(new String[] {
					String.format(ISFramework.getString(R.string.this_skill_forgot), new Object[] { this.foodName }), ISFramework.getString(R.string.use_500point), ISFramework.getString(R.string.are_you_ok) }, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
			}
		}
		else {
			this.menu = new DialogMenu();
			DialogMenu.loadResources();
			this.menu.reset();
			this.timer = 5000;

			// An empty list shows a message in state 3, whose OK leaves the screen; the layout is
			// not loaded, and draw then draws only the dialog.
			if ((kind == 0) && (Inventory.getInstance().getPetFoodList().size() <= 0))
			{
				this.menu.showMessage(new String[] { "", ISFramework.getString(R.string.donthave_pet_egg) }, ISFramework.getString(R.string.ok));
				this.state = 3;
			}
			else
			{
				NativeUImanager.loadSsaFileB(AppContext.context, "/ui/island/island_pet_food.dat", partFiles[0], 1.0F);
				NativeUImanager.AddBmpFile(AppContext.context, "/ui/island/island_pet_food.dat", partFiles[1]);

				NativeUImanager.gotoFrame("/ui/island/island_pet_food.dat", 1);

				this.items = Inventory.getInstance().getPetFoodList();

				// Only the first two numbers of each part position, used as x and y, are copied
				// into rowPositions.
				this.rowPositions = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 12, 2 }));
				int[][] positions = (int[][])Array.newInstance(Integer.TYPE, new int[] { 12, 4 });

				positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_name_str");
				positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_qty_str");
				positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_name_str");
				positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_qty_str");
				positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_name_str");
				positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_qty_str");
				positions[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_name_str");
				positions[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_qty_str");
				positions[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_name_str");
				positions[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_qty_str");
				positions[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
				positions[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_use_str");

				int[] startPoint = positions[0];
				int[] endPoint = positions[0];

				// Both points are the first name part, so this is entry 3 minus entry 1 of its
				// position; draw uses it as font size and description line spacing.
				this.rowHeight = (endPoint[3] - startPoint[1]);

				for (int pos = 0; pos < this.rowPositions.length; pos++)
				{
					this.rowPositions[pos][0] = positions[pos][0];
					this.rowPositions[pos][1] = positions[pos][1];
				}

				this.pageCenter = new int[4];
				// Replaces the array allocated on the line above.
				this.pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "page_center");

				this.state = 0;
				// With -1 the Use button does nothing until a row is tapped.
				this.selectedIndex = -1;

				int[] pos1 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_hit");
				int[] pos2 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_hit");

				this.scrollStep = Math.abs(pos2[1] - pos1[1]);

				// With 0 stored, the first update recalculates the scroll bar for any non-empty
				// list.
				this.lastListSize = 0;
				this.scrollBarY = 84;
				this.scrollOffset = 0;

				// The scroll bar stays hidden until update finds more than five items.
				NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
				NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
				NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
			}
		}
	}

	public final void handleTouch()
	{
		// While a dialog is shown it takes all input, and the list ignores touches.
		if (this.menu.isOpen())
			this.menu.handleInput();
		else if (this.kind == 0) {
			int size = NativeUImanager.getTouchCount("/ui/island/island_pet_food.dat");
			// entries come in pairs: part name, then event type
			for (int s = 0; s < size; s += 2)
			{
				String name = NativeUImanager.touchEvents[s];
				int event = s + 1;

				if (NativeUImanager.touchEvents[event].equals("DOWN")) {
					for (int j = 1; j < 6; j++) {
						// Row j maps to item j - 1 + scrollOffset, e.g. item2_hit with
						// scrollOffset 3 selects index 4; taps on rows past the end of the list
						// are ignored.
						if (name.equals(new StringBuilder().append("item").append(j).append("_hit").toString()) && (j - 1 + this.scrollOffset < this.items.size())) {
							ISFramework.consumeTouch(s);
							this.selectedIndex = (j - 1 + this.scrollOffset);
						}
					}
					if (name.equals("scrollarea_hit")) {
						// The value at s + 1 in touchPositions is used as the touch's y.
						this.scrollStartY = NativeUImanager.touchPositions[(s + 1)];
					}

					// Use works only with a row chosen; it opens the confirm in state 1, which
					// update then resolves.
					if ((this.selectedIndex != -1) && (name.equals("iw_use_hit"))) {
						ISFramework.consumeTouch(s);
						this.state = 1;

						// When the pet already has a skill, the confirm warns that the skill named
						// by foodName will be forgotten.
						if (PetManager.getInstance().getSelectedPet().getSkillLevel() > 0) {
							String msg1 = ISFramework.getString(R.string.forgot_skill_and);
							this.menu.showConfirm(new String[] { String.format(msg1, new Object[] { this.foodName }), ISFramework.getString(R.string.get_new_skill) }, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
						}
						else
						{
							this.menu.showConfirm(new String[] { "", ISFramework.getString(R.string.get_new_skill) }, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
						}
					}
				}
				else if (NativeUImanager.touchEvents[event].equals("MOVE"))
					if ((name.equals("scrollarea_hit")) && (this.items.size() != 0)) {
						// scroll by whole rows
						int offset = (this.scrollStartY - NativeUImanager.touchPositions[(s + 1)]) / this.scrollStep;
						// Only the whole rows consumed are taken off the start point, so leftover
						// movement carries over. E.g. with step 40, start 300 and touch at 210: 90
						// / 40 = 2 rows, and start becomes 220.
						this.scrollStartY -= this.scrollStep * offset;

						if (offset != 0) {
							// Clamped to the range 0 to size - 5; with five or fewer items size -
							// 5 is at most 0, so the offset stays 0.
							int newOffset = Math.max(Math.min(offset + this.scrollOffset, this.items.size() - 5), 0);

							if (this.scrollOffset != newOffset) {
								this.scrollOffset = newOffset;
								this.scrollBarY = (this.scrollOffset * 140 / this.items.size());
								this.needsRedraw = true;
							}
						}
					}
			}
		}
	}

	public final void draw() {
		// Kind 1 has no list, so only the dialog is drawn.
		if (this.kind == 1)
			this.menu.draw();
		else if (Inventory.getInstance().getPetFoodList().size() <= 0)
			this.menu.draw();
		else {
			int i;
			NativeUImanager.drawSsaOne("/ui/island/island_pet_food.dat");

			DrawHelper.setColor(-1);

			// Text size follows the height of the first row's name part.
			DrawHelper.setFontSize(this.rowHeight);

			DrawHelper.drawCenterAt(ISFramework.getString(R.string.egg), this.pageCenter[0], this.pageCenter[1]);

			// At most five rows are drawn starting at scrollOffset, fewer near the end of the
			// list.
			for (i = 0; (this.scrollOffset + i < this.items.size()) && (i < 5); i++) {
				StallItem item = (StallItem)this.items.get(this.scrollOffset + i);
				// Rare items get their own colour for name and count.
				if (item.isRare())
					DrawHelper.setColor(-3644316);
				else {
					DrawHelper.setColor(-6515564);
				}

				// Only the selected row draws its description into the iw_desc_str area.
				if (this.selectedIndex == this.scrollOffset + i) {
					int[] descPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
					String[] desc;
					if (this.descMode == 0)
						desc = ((StallItem)this.items.get(this.scrollOffset + i)).getDescription();
					else {
						desc = ((StallItem)this.items.get(this.scrollOffset + i)).getSubDescription();
					}

					// even entries are left-aligned, odd entries right-aligned on the same line
					DrawHelper.setColor(-1);
					for (int j = 0; j < desc.length; j++) {
						// Entries pair up per line: even ones start at the left edge, odd ones end
						// at the right edge, e.g. four entries make two lines.
						int x = j % 2 == 0 ? descPos[0] : (int)(descPos[2] - DrawHelper.measureText(desc[j]));

						DrawHelper.drawText(desc[j], x, descPos[1] + j / 2 * this.rowHeight);
					}

					// After the description, the selected row's name and count are drawn in a
					// highlight colour, with a separate one for rare items.
					if (item.isRare())
						DrawHelper.setColor(-39786);
					else {
						DrawHelper.setColor(-1);
					}

				}

				// Row i uses rowPositions entry 2i for the name and 2i + 1 for the count.
				int index = i * 2;
				DrawHelper.drawText(item.getName(), this.rowPositions[index][0], this.rowPositions[index][1]);

				index++;
				// %1$5d pads to five characters, e.g. 12 becomes three spaces then 12, so counts
				// line up on the right.
				DrawHelper.drawText(String.format("%1$5d", new Object[] { Integer.valueOf(item.getCount()) }), this.rowPositions[index][0], this.rowPositions[index][1]);
			}

			// The Use label is drawn in white only when a row is selected.
			if (this.selectedIndex != -1)
				DrawHelper.setColor(-1);
			else {
				DrawHelper.setColor(-8947849);
			}
			DrawHelper.drawText(ISFramework.getString(R.string.use), this.rowPositions[11][0], this.rowPositions[11][1]);

			// The dialog is drawn last so it covers the list.
			this.menu.draw();
		}
	}
}
