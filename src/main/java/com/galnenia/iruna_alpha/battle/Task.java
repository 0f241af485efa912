/*
 * Holds one timed effect entry, made of a code, an id, a rank and a remaining time in
 * milliseconds, and turns it into display text. The constructor records an owner for ids below
 * 1000. For codes 501 to 999 it also loads an item name through NativeConnection and formats an
 * end clock time once. Callers change timeMs with reduceTime and test crossesBoundary, then read
 * getDisplayName and getTimeText, which choose their text by code range. A task flagged by init is
 * read as a list header instead.
 */
package com.galnenia.iruna_alpha.battle;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.world.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Task {
	private short code;
	private int id;
	private int rank;
	/**
	 * Remaining time in milliseconds; getSeconds and getTimeText derive their values from it.
	 */
	long timeMs;
	private String name;
	private String endTime;
	/**
	 * Stays 0 unless the id is below 1000 at construction.
	 */
	int ownerId = 0;

	boolean finished = false;

	// String resource ids of the display names, indexed by code - 1
	private static final int[] textIds = {
			R.string.buff_hp, R.string.buff_mp, R.string.buff_exp, R.string.skill_power,
			R.string.skill_defense, R.string.skill_attack_space, R.string.buff_max_hp, R.string.buff_max_mp,
			R.string.skill_magic_speed, R.string.buff_protect_poizen, R.string.skill_str, R.string.skill_int,
			R.string.skill_dex, R.string.skill_vit, R.string.skill_agi, R.string.skill_luk,
			R.string.buff_magic_defense, R.string.buff_crytical, R.string.skill_attack_speed, R.string.skill_drain,
			R.string.skill_reflect, R.string.skill_guard, R.string.buff_protect_paralysis, R.string.buff_food,
			R.string.skill_dodge, R.string.skill_hit, R.string.buff_revival, R.string.buff_autoskill,
			R.string.skill_hate, R.string.buff_fire, R.string.buff_water, R.string.buff_wind,
			R.string.buff_earth, R.string.buff_shine, R.string.buff_dark, R.string.buff_cover,
			R.string.buff_sutemi, R.string.buff_protect_dark, R.string.buff_special, R.string.skill,
			R.string.buff_magicpower, R.string.skill_mp_cost, R.string.buff_stoneskin, R.string.skill_attribution_defense,
			R.string.skill_power_up, R.string.buff_tired, R.string.skill_care_up, R.string.skill_attribution_attack,
			R.string.skill_range_protect, R.string.skill_delay_name, R.string.skill_faint_protect, R.string.skill_limit_break,
			R.string.buff_sing, R.string.buff_special_condition, R.string.buff_mirage, R.string.buff_protect_tired,
			R.string.buff_range, R.string.buff_heart_head, R.string.buff_freeze_protect, R.string.buff_firing_protect,
			R.string.buff_chant_ignored, R.string.buff_makibishi, R.string.buff_drop, R.string.buff_sing,
			R.string.buff_sing, R.string.buff_sing, R.string.buff_sing, R.string.buff_sing,
			R.string.buff_sing, R.string.buff_sing, R.string.buff_sing, R.string.buff_sing,
			R.string.buff_category_sp_sapo, R.string.buff_Halloween, R.string.buff_ignite, R.string.buff_enhance};

	public Task() {
	}

	private boolean header;

	private static final int[] specialIds = new int[] {57007, 57047, 57049, 57101, 57106};

	public Task(short code, int id, int rank, long timeMs) {
		this.code = code;
		this.id = id;
		this.rank = rank;
		this.timeMs = timeMs;
		if (id < 1000) {
			// The owner is read from the Cursor singleton at construction time, so later cursor
			// changes do not update it.
			ownerId = Cursor.getInstance().getId();
		}
		if (isRangeE()) {
			ItemInfo itemInfo = NativeConnection.loadItem(getBaseId());
			if (itemInfo != null)
				name = itemInfo.name;
			else
				name = "";
			long now = System.currentTimeMillis();
			// Whole days since the epoch, by integer division by 86400000 ms, so two instants
			// compare as the same day only when they fall within the same 24-hour block counted
			// from the epoch.
			int today = (int)(now / 86400000L);
			long endMs = now + timeMs;
			int endDay = (int)(endMs / 86400000L);
			Date lDate = new Date(endMs);
			SimpleDateFormat lDateFormat;
			// the end time shows a day only when it falls on another day
			if (endDay != today)
				lDateFormat = new SimpleDateFormat(ISFramework.getString(R.string.format_buff_time_full));
			else
				lDateFormat = new SimpleDateFormat(ISFramework.getString(R.string.format_buff_time_hh_mm));
			// endTime is computed only here, so reduceTime and resetTime never change the text
			// shown for codes 501 to 999.
			endTime = lDateFormat.format(lDate);
		}
	}

	public final boolean isStatus19() {
		return code == 19;
	}

	public final boolean isStatus54() {
		return code == 54;
	}

	public final boolean isStatus1() {
		return code == 1;
	}

	public final boolean isStatus58() {
		return code == 58;
	}

	/**
	 * Scans specialIds in order and stops at the first match.
	 */
	public final boolean isSpecialId() {
		int i = 0;
		boolean found = false;
		while (true) {
			if (i >= specialIds.length) {
				break;
			}
			if (id == specialIds[i]) {
				found = true;
				break;
			}
			i++;
		}
		return found;
	}

	/** Makes this task the placeholder for the list's title block. */
	public final void init() {
		this.header = true;
	}

	public final boolean isHeader() {
		return this.header;
	}

	public final void markFinished() {
		this.finished = true;
	}

	public final void resetTime(int time) {
		// The time argument has no effect; the remaining time always becomes zero.
		this.timeMs = 0L;
	}

	public final boolean crossesBoundary(int time, int delta) {
		// True when adding delta wraps the remainder modulo 3000. For example, timeMs 2900 and
		// delta 200 give 2900 > 100, so true. The time argument is not used.
		return this.timeMs % 3000L > (delta + this.timeMs) % 3000L;
	}

	public final void reduceTime(int delta) {
		this.timeMs -= delta;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final boolean isRangeA() {
		return (this.code >= 0) && (this.code < 151);
	}

	public final boolean isStatus1001() {
		return this.code == 1001;
	}

	public final boolean isRangeB() {
		return (this.code >= 151) && (this.code < 201);
	}

	public final boolean isRangeC() {
		return (this.code >= 201) && (this.code < 251);
	}

	public final boolean isRangeD() {
		return (this.code >= 251) && (this.code < 501);
	}

	public final boolean isRangeE() {
		return (this.code >= 501) && (this.code < 1000);
	}

	public final boolean isStatus1000() {
		return this.code == 1000;
	}

	public final boolean isRangeF() {
		// Codes 64 to 71 also lie inside isRangeA.
		return (this.code >= 64) && (this.code < 72);
	}

	public final boolean isStatus73() {
		return this.code == 73;
	}

	public final boolean isFlag73() {
		return this.code == 73;
	}

	public final boolean isStatus2000() {
		return this.code == 2000;
	}

	public final short getCode() {
		return this.code;
	}

	public final int getSeconds() {
		return (int)(this.timeMs / 1000L);
	}

	/**
	 * Maps the id to a base id by band: below 10000 unchanged, 10000 to 29999 minus 10000, 30000
	 * to 99999 minus 30000, and 100000 and up minus 10000. For example, 12345 gives 2345 and 31000
	 * gives 1000.
	 */
	public final int getBaseId() {
		int j = 0;
		if (1000 > this.id) {
			j = this.id;
		}
		if (10000 > this.id) {
			j = this.id;
		}
		else if ((10000 <= this.id) && (30000 > this.id)) {
			j = this.id - 10000;
		}
		else if ((30000 <= this.id) && (100000 > this.id)) {
			j = this.id - 30000;
		}
		else if (100000 <= this.id) {
			j = this.id - 10000;
		}
		return j;
	}

	public final int getRank() {
		return this.rank;
	}

	/**
	 * Returns true for id 1000 or any id of 10000 and up, and false below 10000 otherwise. A base
	 * id of 27902 forces false, for example for id 37902 or 57902.
	 */
	public final boolean isPlayerOwned() {
		boolean result = true;
		boolean owned = false;
		if (getBaseId() != 27902) {
			if (1000 != this.id) {
				if (1000 > this.id) {
					result = false;
				}
				else if (10000 > this.id) {
					result = false;
				}
				else if (((10000 > this.id) || (30000 <= this.id)) && ((30000 > this.id) || (100000 <= this.id)) && (100000 > this.id)) {
					result = false;
				}
			}
			owned = result;
		}
		return owned;
	}

	public final boolean isBelowThousand() {
		return 1000 > this.id;
	}

	public final String getDisplayName() {
		// The checks run in this order, so earlier ranges win. For example, codes 64 to 71 take
		// the item record path before the table, whose entries for them are never read.
		if ((this.code == 1000) || (this.code == 2000)) {
			return ISFramework.getString(R.string.buff_event);
		}
		if (isStatus1001()) {
			return ISFramework.getString(R.string.skill_power_up);
		}
		if (isRangeD()) {
			return "";
		}
		if (isRangeE()) {
			return this.name;
		}
		if (isRangeF()) {
			// This lookup uses the id, not the code, and falls back to the generic string when no
			// record is found.
			ItemStats itemStats = NativeConnection.getRecordById(this.id);
			if (itemStats == null) {
				return ISFramework.getString(R.string.buff_sing);
			}
			return itemStats.getName();
		}
		// textIds has 76 entries, so only codes 1 to 76 index it, at position code - 1; codes 150
		// and 152 fall through to their own strings.
		if (this.code > 0 && textIds.length > this.code - 1) {
			return ISFramework.getString(textIds[(this.code - 1)]);
		}
		if (this.code == 150) {
			return ISFramework.getString(R.string.skill_buff_magic_overheat);
		}
		if (this.code == 152) {
			return ISFramework.getString(R.string.skill_buff_cast_storage);
		}
		return "";
	}

	public final String getTimeText() {
		String str;
		if (isRangeE()) {
			str = this.endTime;
		}
		else if (this.code == 150) {
			// Shows a percentage of one per 12 seconds, plus one. For example, 600 seconds gives
			// "51%".
			str = String.valueOf(getSeconds() / 12 + 1) + "%";
		}
		else {
			int s = getSeconds();
			if (s > 60) {
				// Rounds up to whole minutes. For example, 61 seconds gives 2 and 125 seconds
				// gives 3.
				str = Integer.toString(s / 60 + 1) + ISFramework.getString(R.string.buff_min);
			}
			else if (s + 1 > 60) {
				str = Integer.toString((s + 1) / 60 + 1) + ISFramework.getString(R.string.buff_min);
			}
			else {
				// Adds one so a task under a second still shows 1 second.
				str = Integer.toString(s + 1) + ISFramework.getString(R.string.buff_sec);
			}
		}
		return str;
	}

	public final boolean isId7011() {
		return id == 7011;
	}

	public final boolean isStatus61() {
		return code == 61;
	}

	public final boolean isStatus45() {
		return code == 45;
	}

	public final boolean isStatus39() {
		return code == 39;
	}

	public final boolean isStatus46() {
		return code == 46;
	}
}
