package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.manager.CharacterManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.util.MessageManager;
import java.util.Vector;

public final class ActionNotifier
{
	public boolean active = false;
	private Vector activeEffects = new Vector();

	/**
	 * Returns 0 when pianoStats is null. The incoming delay survives only for items that adjust or
	 * skip it, such as 2001, 4001, 6002 and 7501.
	 */
	public final int computeDelay(final ItemStats pianoStats, int delay) {
		int time = 0;
		if (pianoStats != null) {
			boolean berserk = false;
			final int level   = ItemSender.getInstance().level;
			final int general = CharacterManager.getInstance().getStats().getValue(4);
			CharacterManager.getInstance().getStats().getValue(42);
			if (ItemSender.getInstance().getJob() == 83 || ItemSender.getInstance().getJob() == 131) {
				berserk = true;
			}
			int wait = 0;
			int waitMin = -1;
			switch (pianoStats.getItemId()) {
			case 1001:
				delay = 10;
				break;
			case 1002:
				// The floor of 1 keeps the delay nonzero. For example, level 80 and general 40
				// give 60 - 120 / 4 = 30.
				delay = Math.max(60 - (level + general) / 4, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 2001:
				delay += pianoStats.getDefense();
				break;
			case 2002:
				delay = Math.max(50 - (int)((level + general) / 4.5f), 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 3001:
				// The integer steps run in this order and truncate at each one. For example, level
				// 100 and general 27 give 127 * 100 / 255 = 49, then 49 * 20 / 100 = 9, so the
				// delay is 11.
				delay = 20 - (((level > 256) ? 256 : level) + general) * 100 / 255 * 20 / 100;
				// This checks job 83 alone, not both berserk jobs.
				if (ItemSender.getInstance().getJob() != 83) {
					delay += 10;
				}
				delay += pianoStats.getDefense();
				break;
			case 3002:
				if (berserk) {
					delay = 10;
					break;
				}
				delay = 20;
				break;
			case 4001:
				delay = delay * 2 + 5;
				break;
			case 4002:
				delay = Math.max(50 - (level + general) / 5, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5006:
			case 6003:
			case 7019:
			case 7023:
			case 7025:
			case 7026:
			case 7030:
			case 7033:
			case 7035:
			case 7037:
			case 7043:
			case 7046:
			case 7051:
			case 7052:
			case 7054:
			case 7055:
			case 7059:
			case 7075:
			case 7076:
			case 7079:
			case 7085:
			case 7092:
			case 7096:
			case 7191:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7200:
			case 7205:
			case 7206:
			case 7209:
			case 7213:
			case 7217:
			case 7218:
			case 7248:
			case 7249:
			case 9001:
			case 9005:
			case 9007:
			case 9008:
			case 9010:
			case 9012:
			case 9014:
			case 9015:
				delay = 0;
				break;
			case 5005:
				delay = 1;
				break;
			case 5007:
				delay = 96 - (int)((CharacterManager.getInstance().getStats().getValue(4) + level) / 2.6f);
				wait = 8;
				delay = Math.max(delay, 1);
				break;
			case 6001:
				delay = 1;
				break;
			case 6002:
				break;
			case 7011:
			case 7038:
			case 7041:
			case 7044:
			case 7045:
			case 7048:
			case 7057:
			case 7062:
			case 7063:
			case 7064:
			case 7067:
			case 7070:
			case 7072:
			case 7103:
			case 7105:
			case 7133:
			case 7136:
			case 7197:
			case 7199:
			case 7207:
			case 7208:
			case 7211:
			case 7214:
			case 7221:
			case 7247:
			case 7251:
			case 9002:
			case 9011:
			case 9016:
			case 9100:
				delay = 1;
				break;
			case 7012:
				delay = 1;
				break;
			case 7013:
				delay = 1;
				break;
			case 7014:
				delay = 1;
				break;
			case 7021:
				delay = 1;
				break;
			case 7039:
				delay = 1;
				break;
			case 7047:
				delay = 1;
				break;
			case 7049:
				delay = 1;
				break;
			case 7058:
				delay = 1;
				break;
			case 7066:
				delay = 1;
				break;
			case 7068:
				delay = 1;
				break;
			case 7073:
				delay = 1;
				break;
			case 7074:
				delay = 1;
				break;
			case 7077:
				delay = 1;
				break;
			case 7082:
				delay = 1;
				break;
			case 7083:
				delay = 1;
				break;
			case 7087:
				delay = 1;
				break;
			case 7090:
				delay = Math.max(50 - (level + general) / 6, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 7094:
				delay = 8 + 22 - (ItemSender.getInstance().dexterity + 3 + level + general) / 8;
				// a negative result is treated like the default case
				if (delay < 0) {
					delay = 0;
					break;
				}
				break;
			default:
				delay = 0;
				break;
			case 7102:
				delay = 1;
				break;
			case 7106:
				delay = 1;
				break;
			case 7132:
				delay = interpolatePosition(20, 60, 1, 255);
				waitMin = 20;
				break;
			case 7134:
				delay = interpolatePosition(10, 30, 1, 250);
				waitMin = 10;
				break;
			case 7135:
				delay = interpolatePosition(10, 20, 1, 250);
				waitMin = 10;
				break;
			case 7198:
				delay = 1;
				break;
			case 7210:
				delay = 1;
				break;
			case 7244:
				delay = 1;
				break;
			case 7245:
				delay = interpolatePosition(10, 20, 1, 256);
				waitMin = 10;
				break;
			case 7246:
				delay = interpolatePosition(10, 50, 1, 256);
				waitMin = 10;
				break;
			case 7250:
				delay = 1;
				break;
			case 7252:
				delay = 1;
				break;
			case 7253:
				delay = 1;
				break;
			case 7264:
				delay = interpolatePosition(0, 20, 1, 256);
				break;
			case 7265:
				delay = Math.max(50 - (level + general) / 5, 1);
				break;
			case 7501:
				break;
			case 9003:
				delay = 1;
				break;
			case 9004:
				delay = 1;
				break;
			case 9006:
				delay = 1;
				break;
			case 9009:
				delay = 1;
				break;
			case 9013:
				delay = 1;
				break;
			}
			// while any effect reports isStatus61, the base delay of these actions is dropped
			boolean statusActive = false;
			int cur = 0;
			while (cur < activeEffects.size()) {
				final Task task = (Task)activeEffects.get(cur);
				if (task.isStatus61()) {
					statusActive = true;
					break;
				}
				cur++;
			}
			// The zeroing runs after the per-item formulas, so these items keep only their
			// cooldown, wait and floors applied below.
			if (statusActive) {
				switch (pianoStats.getItemId()) {
				case 1001:
				case 1002:
				case 2001:
				case 2002:
				case 3001:
				case 3002:
				case 4001:
				case 4002:
				case 5005:
				case 5007:
				case 6001:
				case 6002:
				case 7090:
				case 7132:
				case 7134:
				case 7135:
				case 7245:
				case 7246:
				case 7264:
				case 7501:
					delay = 0;
					break;
				default:
					break;
				}
			}
			// A zero delay leaves time at 0, so only the later additions and floors can raise it.
			if (delay != 0) {
				final int b = CharacterManager.getInstance().getStats().getValue(42);
				// Once a delay is nonzero the time is at least 100. For example, stat 42 = 20 and
				// delay 10 give (100 - 20) * 10 = 800.
				time = Math.max(100, (100 - b) * delay);
				if (pianoStats.getItemId() == 5007) {
					time *= 2;
				}
			}
			if (isFlag252() && pianoStats.getSpeed() == 3) {
				// The chance never drops below 10 percent, however high dexterity and intelligence
				// are.
				int prob = 50 - ItemSender.getInstance().dexterity / 10 - ItemSender.getInstance().intelligence / 10;
				if (prob < 10) {
					prob = 10;
				}
				MessageManager.begin();
				final String message = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u5224\u5b9a:" + prob + "%\u306e\u767a\u751f\u7387";
				MessageManager.end();
				if (Math.random() * 100.0 < prob) {
					// Math.random() * 11 truncates to 0..10, so this adds 1000 to 2000 in steps of
					// 100.
					final int zitter = (int)(Math.random() * 11.0) * 100 + 1000;
					MessageManager.begin();
					final String zitterMessage = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u767a\u751f:" + zitter + " msec";
					MessageManager.end();
					time += zitter;
				}
			}
			switch (pianoStats.getItemId())
			{
			case 1002:
				time += calcCooldown(30);
				break;
			case 2002:
				time += calcCooldown(20);
				break;
			case 4002:
				time += calcCooldown(10);
				break;
			case 7265:
				time += calcCooldown(40);
				break;
			case 7090:
				time += calcCooldown(40);
				break;
			case 7094:
				// The floor applies even when the delay was zeroed, and it comes before the
				// cooldown is added.
				if (time < 100) {
					time = 100;
				}
				time += calcCooldown(10);
				break;
			case 7104:
				time = 1000;
				break;
			case 3002:
				if (time < 1000) {
					time = 1000;
				}
				break;
			}
			// Wait is added after the status zeroing, so it still applies while the status is
			// active.
			time += wait * 100;
			// The floor is checked after wait is added, and it is in the same hundredfold units.
			if (waitMin != -1 && waitMin * 100 > time) {
				time = waitMin * 100;
			}
			// Only a time from 100 to 1000 snaps to 1000; a time of 0 stays 0.
			if (pianoStats.getItemId() == 7264 && 100 <= time && time <= 1000) {
				time = 1000;
			}
		} else {
			time = 0;
		}
		return time;
	}

}
