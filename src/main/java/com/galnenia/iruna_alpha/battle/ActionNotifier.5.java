package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.ui.MessageManager;

import java.util.Collections;
import java.util.Vector;

/**
 * Holds entries in separate Vectors by kind. post() removes the first stored entry whose code
 * matches a posted task and shows the notice for it.
 */
public final class ActionNotifier {
  public boolean active = false;
  private Vector damageList = new Vector();
  private Vector activeEffects = new Vector();
  private Vector actions = new Vector();
  private Vector cooldowns = new Vector();
  private Vector extraEffects = new Vector();

  public final void post(Task task) {
    // A code of -1 posts a fixed message and leaves every list untouched.
    if (task.getCode() == -1) {
      MessageManager.getInstance().postMessage(8, 0, ISFramework.getActivity().getString(2131035147));
    } else if (!task.isId7011()) {
      // Pick the list that holds entries of this kind
      Vector list;
      // The list is chosen from the posted task's ranges, but the notice below comes from the
      // stored entry t that matches its code. The order of the tests settles overlaps: a task in
      // range D goes to actions even if it is also in another range.
      if (task.isRangeD()) {
        list = actions;
      } else if (task.isRangeC()) {
        // Ranges C and B share the cooldowns list.
        list = cooldowns;
      } else if (task.isRangeB()) {
        list = cooldowns;
      } else if (task.isRangeA() || task.isRangeE() || task.isStatus1001() || task.isStatus1000() || task.isStatus2000()) {
        list = activeEffects;
      } else {
        list = extraEffects;
      }

      // Only the first entry whose code matches is handled, and later entries with the same code
      // stay in the list. The posted task itself is never added to any list.
      for (int i = 0; i < list.size(); i++) {
        Task t = (Task) list.get(i);
        if (t.getCode() == task.getCode()) {
          if (t.isRangeE()) {
            MessageManager.getInstance().postMessage(8, 0, String.format(ISFramework.getResourceString(2131034973), t.getDisplayName()));
          } else {
            // An entry with base id 7103 that still has seconds left is dropped silently. It gets
            // no notice, and the code 200 and item reset steps below are skipped too. This check
            // sits inside the else, so a range E entry is never dropped this way.
            if (t.getBaseId() == 7103 && t.getSeconds() > 0) {
              // Removing at i and breaking at once keeps the loop from reading an index that has
              // shifted.
              list.remove(i);
              break;
            }

            if (t.isRangeF()) {
              MessageManager.getInstance().postMessage(8, 0, String.format(ISFramework.getResourceString(2131034973), t.getDisplayName()));
            } else if (t.isStatus73()) {
              MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131035824));
            } else {
              short code = t.getCode();
              // All three suffixes are fetched before the switch, even for codes that use none of
              // them.
              String item = ISFramework.getResourceString(2131034745);
              String partner = ISFramework.getResourceString(2131034746);
              String holy = ISFramework.getResourceString(2131034747);

              // An exception here only drops the notice, and the entry is still removed below.
              try {
                // Only codes 1 to 58, 63, 74, 76 and 1001 have a notice, and any other code falls
                // to default and posts nothing. Each text is a prefix followed by the item,
                // partner or holy string.
                switch (code) {
                  case 1:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034748) + item);
                    break;
                  case 2:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034749) + item);
                    break;
                  case 3:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034750) + partner);
                    break;
                  case 4:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034751) + partner);
                    break;
                  case 5:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034752) + partner);
                    break;
                  case 6:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034753) + partner);
                    break;
                  case 7:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034754) + partner);
                    break;
                  case 8:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034755) + partner);
                    break;
                  case 9:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034756) + partner);
                    break;
                  case 10:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034757) + item);
                    break;
                  case 11:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034758) + partner);
                    break;
                  case 12:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034759) + partner);
                    break;
                  case 13:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034760) + partner);
                    break;
                  case 14:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034761) + partner);
                    break;
                  case 15:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034762) + partner);
                    break;
                  case 16:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034763) + partner);
                    break;
                  case 17:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034764) + partner);
                    break;
                  case 18:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034765) + partner);
                    break;
                  case 19:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034766) + partner);
                    break;
                  case 20:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034767) + item);
                    break;
                  case 21:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034768) + item);
                    break;
                  case 22:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034769) + item);
                    break;
                  case 23:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034770) + item);
                    break;
                  case 24:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034771) + item);
                    break;
                  case 25:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034772) + partner);
                    break;
                  case 26:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034773) + partner);
                    break;
                  case 27:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034774) + holy);
                    break;
                  case 28:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034775) + partner);
                    break;
                  case 29:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034776) + partner);
                    break;
                  case 30:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034777) + item);
                    break;
                  case 31:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034778) + item);
                    break;
                  case 32:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034779) + item);
                    break;
                  case 33:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034780) + item);
                    break;
                  case 34:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034781) + item);
                    break;
                  case 35:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034782) + item);
                    break;
                  case 36:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034783) + item);
                    break;
                  case 37:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034784) + item);
                    break;
                  case 38:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034785) + item);
                    break;
                  case 39:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034786) + item);
                    break;
                  case 40:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034787) + item);
                    break;
                  case 41:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034788) + partner);
                    break;
                  case 42:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034789) + partner);
                    break;
                  case 43:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034790) + item);
                    break;
                  case 44:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034791) + item);
                    break;
                  case 45:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034792) + item);
                    break;
                  case 46:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034793) + partner);
                    break;
                  case 47:
                    // concat throws on a null argument where + would append "null". Here that
                    // exception is caught and the notice is skipped.
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034794).concat(item));
                    break;
                  case 48:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034795).concat(item));
                    break;
                  case 49:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034796).concat(item));
                    break;
                  case 50:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034797).concat(item));
                    break;
                  case 51:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034798).concat(item));
                    break;
                  case 52:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034799).concat(item));
                    break;
                  case 53:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034800).concat(item));
                    break;
                  case 54:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034801).concat(item));
                    break;
                  case 55:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034802).concat(item));
                    break;
                  case 56:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034803).concat(item));
                    break;
                  case 57:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034804).concat(item));
                    break;
                  case 58:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034805).concat(item));
                    break;
                  case 63:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131035609).concat(item));
                    break;
                  case 74:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131036132).concat(item));
                    break;
                  case 76:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131036251).concat(item));
                    break;
                  // Code 1001 reuses the same prefix string as code 45.
                  case 1001:
                    MessageManager.getInstance().postMessage(8, 0, ISFramework.getResourceString(2131034792) + item);
                    break;
                  default:
                    break;
                }
              } catch (Exception e) {
                // a failed notice is skipped
              }
            }
          }

          // This runs for every matched entry not dropped by the 7103 rule, whichever notice
          // branch ran above. Fortune state 3 suppresses the extra message.
          if (t.getCode() == 200 && NativeConnection.getFortuneState() != 3) {
            MessageManager.getInstance().postMessageWithOption(10, 0, ISFramework.getResourceString(2131035558), 0);
          }

          // Base ids 7059 and 7247 reset the item sender whenever their entry is removed here.
          if (t.getBaseId() == 7059 || t.getBaseId() == 7247) {
            ItemSender.getInstance().reset(0, 0);
          }

          // Removal happens even when no notice was posted, as with a code that has no case in the
          // switch.
          list.remove(i);
          break;
        }
      }

      // Sorting runs on every post that is neither code -1 nor id 7011, even when nothing matched
      // and the list is unchanged.
      Collections.sort(list, new NoticeComparator(this));
    }
  }
}
