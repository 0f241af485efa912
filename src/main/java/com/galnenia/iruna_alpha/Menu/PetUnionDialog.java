/*
 * Shows a dialog on the island pet union layout in one of two modes: a yes/no confirmation with
 * two names, a rate amount and optional detail text, or a choice among up to two inheritable
 * skills plus a "no extends" option. open loads the layout and should run before either show
 * method, which jump to a layout frame, cache the part positions draw needs and set dialogMode.
 * handleTouch turns taps on hit parts into a select-then-confirm step using the inherited
 * selectedIndex and touchState. A confirm sets touchState to 4 and dialogMode back to 0, after
 * which draw uses the base dialog drawing.
 */
package com.galnenia.iruna_alpha.Menu;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class PetUnionDialog extends DialogMenu {

	/**
	 * Index 0 is loaded as the parts sheet of the layout's SSA file and index 1 is added to that
	 * layout as an extra bitmap, both in open.
	 */
	private static final String[] assetPaths = { "/ui/parts01.dat",
			"/ui/parts_icon01.dat" };

	/**
	 * Each row is one part's position from getPartsPosition. draw uses elements 0 and 1 as the
	 * text origin, and element 3 minus element 1 as a font size. showDialog fills the first three
	 * arrays and showSkillDialog the last three, so draw reads each set only in the mode its show
	 * method set.
	 */
	int textPositions[][];
	int buttonPositions[][];
	int infoPositions[][];
	int skillButtonPositions[][];
	int titlePosition[];
	int skillTitlePosition[];

	/**
	 * 0 after open and after a confirmed tap, 1 for the confirmation set by showDialog, 3 for
	 * skill selection set by showSkillDialog. Any value other than 1 or 3 makes draw call
	 * drawBase.
	 */
	private int dialogMode;
	/**
	 * Formatted into the rate line of the confirmation.
	 */
	private int amount;

	private String detailText;
	private String nameText;
	private String titleText;

	private int cursor;
	private String firstSkill;
	private String secondSkill;

	public final void open() {
		DialogMenu.loadResources();
		super.initBase();
		NativeUImanager.loadSsaFileB(AppContext.context,
				"/ui/island/island_pet_union_dialog.dat", assetPaths[0], 1f);
		NativeUImanager.AddBmpFile(AppContext.context,
				"/ui/island/island_pet_union_dialog.dat", assetPaths[1]);
		// Starts in mode 0 so only the base dialog draws until a show method runs. The texts start
		// empty rather than null.
		dialogMode = 0;
		nameText = new String();
		titleText = new String();
		detailText = new String();
		cursor = 0;
		NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 0);
	}

	public final void showSkillDialog(String firstSkill, String secondSkill) {
		// Frame 4 holds the skill selection parts.
		NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 4);
		this.firstSkill = firstSkill;
		this.secondSkill = secondSkill;

		skillTitlePosition = new int[4];
		skillTitlePosition = NativeUImanager.getPartsPosition(
				"/ui/island/island_pet_union_dialog.dat", "skilltitle_center0");

		titlePosition = new int[4];
		titlePosition = NativeUImanager.getPartsPosition(
				"/ui/island/island_pet_union_dialog.dat", "title_center0");

		// Slots 0 and 1 hold skill names and slot 2 holds "no extends", matching skillbutton_hit0
		// to skillbutton_hit2 in handleTouch.
		skillButtonPositions = new int[3][4];
		for (int i = 0; i < 3; ++i) {
			skillButtonPositions[i] = NativeUImanager
					.getPartsPosition(
							"/ui/island/island_pet_union_dialog.dat",
							"skillbutton_center" + i);
		}
		dialogMode = 3;
	}

	public final void showDialog(String nameText, String titleText, int amount,
			String detailText) {
		dialogMode = 1;
		// A non-empty detailText selects frame 2 and an empty one frame 1. draw still draws
		// detailText at infoPositions[1] either way.
		if (detailText.length() > 0) {
			NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat",
					2);
		} else {
			NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat",
					1);
		}
		this.detailText = detailText;
		this.nameText = nameText;
		this.titleText = titleText;

		// Rows in draw order: name line, title line, question, then the red warning.
		textPositions = new int[4][4];
		for (int i = 0; i < 4; ++i) {
			textPositions[i] = NativeUImanager
					.getPartsPosition(
							"/ui/island/island_pet_union_dialog.dat",
							"dialogtext_center" + i);
		}

		// Row 0 is yes and row 1 is no.
		buttonPositions = new int[2][4];
		for (int i = 0; i < 2; ++i) {
			buttonPositions[i] = NativeUImanager.getPartsPosition(
					"/ui/island/island_pet_union_dialog.dat",
					"dialogbutton_center" + i);
		}

		// Row 0 holds the rate line with amount and row 1 the detail text.
		infoPositions = new int[2][4];
		for (int i = 0; i < 2; ++i) {
			infoPositions[i] = NativeUImanager
					.getPartsPosition(
							"/ui/island/island_pet_union_dialog.dat",
							"dialoginfo_center" + i);
		}
		this.amount = amount;
	}

	public final void handleTouch() {
		super.updateBase();

		// Touch entries come in pairs: parts name followed by its action.
		final int touchCount = NativeUImanager
				.getTouchCount("/ui/island/island_pet_union_dialog.dat");
		// t steps by 2 because each touch takes two entries, and t is the index handed to
		// consumeTouch.
		for (int t = 0; t < touchCount; t += 2) {
			final String partsName = NativeUImanager.touchEvents[t];
			if (NativeUImanager.touchEvents[t + 1].equals("DOWN")) {
				// Two taps are needed. For example, with selectedIndex 0, a tap on
				// dialogbutton_hit1 sets selectedIndex 1 and touchState 1 and only highlights no.
				// A second tap on it finds touchState 1, sets it to 4 and returns dialogMode to 0.
				for (int i = 0; i < 2; ++i) {
					if (partsName.equals("dialogbutton_hit" + i)) {
						ISFramework.consumeTouch(t);
						if (this.selectedIndex == i && this.touchState != 0) {
							if (this.touchState == 1) {
								this.touchState = 4;
								dialogMode = 0;
							}
						} else {
							this.selectedIndex = i;
							this.touchState = 1;
						}
						// This break leaves only the button loop, so the same entry is still
						// compared with the skill buttons below.
						break;
					}
				}

				// Slot 0 takes taps when at least one skill is non-empty, since draw puts
				// whichever name exists there.
				if (partsName.equals("skillbutton_hit0")) {
					if ((firstSkill.length() > 0) || (secondSkill.length() > 0)) {
						ISFramework.consumeTouch(t);
						if (this.selectedIndex == 0 && this.touchState != 0) {
							if (this.touchState == 1) {
								this.touchState = 4;
								dialogMode = 0;
							}
							// Breaking here leaves the outer loop, so later touch entries are not
							// handled in this call.
							break;
						}
						this.selectedIndex = 0;
						this.touchState = 1;
						break;
					}
				} else if (partsName.equals("skillbutton_hit1")) {
					// Slot 1 needs both skills. With only one, draw shows dashes there and taps
					// are ignored.
					if ((firstSkill.length() > 0) && (secondSkill.length() > 0)) {
						ISFramework.consumeTouch(t);
						if (this.selectedIndex == 1 && this.touchState != 0) {
							if (this.touchState == 1) {
								this.touchState = 4;
								dialogMode = 0;
							}
							// Unlike slots 0 and 2, continue goes on to the next touch entry.
							continue;
						}
						this.selectedIndex = 1;
						this.touchState = 1;
					}
				} else if (partsName.equals("skillbutton_hit2")) {
					// The "no extends" slot is selectable whatever the skill names are.
					ISFramework.consumeTouch(t);
					if (this.selectedIndex == 2 && this.touchState != 0) {
						if (this.touchState == 1) {
							this.touchState = 4;
							dialogMode = 0;
						}
						break;
					}
					this.selectedIndex = 2;
					this.touchState = 1;
					break;
				}
			}
		}
	}

	public final void draw() {
		NativeUImanager.drawSsaOne("/ui/island/island_pet_union_dialog.dat");
		if (dialogMode == 1) {
			DrawHelper.setColor(0xFFFFFFFF);
			// Font height comes from the first text part, as element 3 minus element 1, and then
			// applies to every line drawn in this mode.
			DrawHelper.setFontSize((int) ((textPositions[0][3] - textPositions[0][1])));
			DrawHelper.drawText(String.format(ISFramework.getString(R.string.petname_and),
					new Object[] { nameText }), textPositions[0][0],
					textPositions[0][1]);
			DrawHelper.drawText(String.format(ISFramework.getString(R.string.petname_wo),
					new Object[] { titleText }), textPositions[1][0],
					textPositions[1][1]);
			DrawHelper.drawText(ISFramework.getString(R.string.do_you_shnthesize),
					textPositions[2][0], textPositions[2][1]);
			DrawHelper.drawText(String.format(ISFramework.getString(R.string.pet_shnthesize_rate),
					new Object[] { amount }), infoPositions[0][0],
					infoPositions[0][1]);
			// Both labels are drawn grey first, so a pending selection can be drawn again in white
			// on top.
			DrawHelper.setColor(0xFF9C9494);
			DrawHelper.drawText(ISFramework.getString(R.string.yes),
					buttonPositions[0][0], buttonPositions[0][1]);
			DrawHelper.drawText(ISFramework.getString(R.string.no),
					buttonPositions[1][0], buttonPositions[1][1]);

			DrawHelper.setColor(0xFFFF0000);
			DrawHelper.drawText(ISFramework.getString(R.string.if_success_lvone),
					textPositions[3][0], textPositions[3][1]);
			DrawHelper.drawText(detailText, infoPositions[1][0], infoPositions[1][1]);

			// Any selectedIndex other than 0 highlights no.
			if (touchState == 1) {
				DrawHelper.setColor(0xFFFFFFFF);
				if (selectedIndex == 0) {
					DrawHelper.drawText(ISFramework.getString(R.string.yes),
							buttonPositions[0][0], buttonPositions[0][1]);
				} else {
					DrawHelper.drawText(ISFramework.getString(R.string.no),
							buttonPositions[1][0], buttonPositions[1][1]);
				}
			}

		} else if (dialogMode == 3) {
			DrawHelper.setColor(0xFFFFFFFF);
			DrawHelper.setFontSize((int) ((titlePosition[3] - titlePosition[1])));
			DrawHelper.drawText(
					ISFramework.getString(R.string.inheritance_skill_select),
					titlePosition[0], titlePosition[1]);
			DrawHelper.drawText(ISFramework.getString(R.string.inheritance_skill),
					skillTitlePosition[0], skillTitlePosition[1]);
			DrawHelper.setColor(0xFF9C9494);
			// Names of length 1 or less count as absent when drawing. With one usable name, it
			// goes in slot 0 whichever field holds it, and slot 1 shows dashes. For example, an
			// empty firstSkill and a secondSkill of length 5 puts secondSkill in slot 0.
			if (firstSkill.length() <= 1 || secondSkill.length() <= 1) {
				if (firstSkill.length() > 1) {
					DrawHelper.drawText(firstSkill, skillButtonPositions[0][0],
							skillButtonPositions[0][1]);
				} else if (secondSkill.length() > 1) {
					DrawHelper.drawText(secondSkill, skillButtonPositions[0][0],
							skillButtonPositions[0][1]);
				}
				DrawHelper.drawText("------------", skillButtonPositions[1][0],
						skillButtonPositions[1][1]);
				DrawHelper						.drawText(ISFramework.getString(R.string.no_extends),
								skillButtonPositions[2][0],
								skillButtonPositions[2][1]);
			} else {
				DrawHelper.drawText(firstSkill, skillButtonPositions[0][0],
						skillButtonPositions[0][1]);
				DrawHelper.drawText(secondSkill, skillButtonPositions[1][0],
						skillButtonPositions[1][1]);
				DrawHelper						.drawText(ISFramework.getString(R.string.no_extends),
								skillButtonPositions[2][0],
								skillButtonPositions[2][1]);
			}
			DrawHelper.setColor(0xFFFFFFFF);
			// In the single-skill layout only slots 0 and 2 can be highlighted, and selectedIndex
			// 1 draws nothing extra.
			if (firstSkill.length() <= 1 || secondSkill.length() <= 1) {
				if (touchState == 1) {
					if (firstSkill.length() > 1 && selectedIndex == 0) {
						DrawHelper.drawText(firstSkill, skillButtonPositions[0][0],
								skillButtonPositions[0][1]);
					} else if (secondSkill.length() > 1 && selectedIndex == 0) {
						DrawHelper.drawText(secondSkill, skillButtonPositions[0][0],
								skillButtonPositions[0][1]);
					} else {
						if (selectedIndex == 2) {
							DrawHelper.drawText(ISFramework.getString(R.string.no_extends),
									skillButtonPositions[2][0],
									skillButtonPositions[2][1]);
						}
					}
				}
			} else {
				if (touchState == 1) {
					if (selectedIndex == 0) {
						DrawHelper.drawText(firstSkill, skillButtonPositions[0][0],
								skillButtonPositions[0][1]);
					} else if (selectedIndex == 1) {
						DrawHelper.drawText(secondSkill, skillButtonPositions[1][0],
								skillButtonPositions[1][1]);
					} else {
						DrawHelper								.drawText(ISFramework.getString(R.string.no_extends),
										skillButtonPositions[2][0],
										skillButtonPositions[2][1]);
					}
				}
			}
		} else {
			// Mode 0, including right after a confirm, draws only the base dialog.
			super.drawBase();
		}
	}

	public final void dispose() {
		// Only the base cleanup runs here.
		super.disposeBase();
	}
}
