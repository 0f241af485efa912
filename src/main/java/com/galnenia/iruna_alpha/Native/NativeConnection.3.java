package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BattleMenu;
import com.galnenia.iruna_alpha.animation.AnimationManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.BoxManager;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.ListEntry;
import com.galnenia.iruna_alpha.battle.MapList;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.craft.CraftManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.display.NoticeQueue;
import com.galnenia.iruna_alpha.effect.EffectType;
import com.galnenia.iruna_alpha.service.ScheduleManager;
import com.galnenia.iruna_alpha.unit.ConnectionManager;
import com.galnenia.iruna_alpha.unit.Unit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Static entry point that turns one buffer of server records into chat lines, floating numbers and
 * effects on the client.
 */
public class NativeConnection {

   public static int avatarCatalogVersion = 1;

   /**
    * Reads every queued server message and shows the matching chat lines,
    * damage numbers and effects.
    */
   public static void processServerMessages() {

        DataInputStream dataInputStream = null;
        
        try {

            // The whole batch is fetched at once and parsed from memory. All records are handled
            // in a single call.
            byte[] data = getServerMessage();
            
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);

            MessageManager messageManager;
            short length;
            int type;
            // Records are read back to back with no length prefix, and a type of 0 ends the batch.
            // Each case must read its whole payload, in order, before it can leave early, or the
            // next type value would be read from the middle of this record.
            while((type = readInteger(dataInputStream)) != 0) {

                switch(type) {
                    case 1:
                        {
                            int itemId = readInteger(dataInputStream);
                            // skip unused byte
                            readByte(dataInputStream);

                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                String msg = String.format(ISFramework.getText(2131034983), "<" + item.name + ">");
                                MessageManager.getInstance().addMessage(11, 0, msg);

                                // If the item name is null, the exception is logged here and does
                                // not abort the remaining records.
                                try {
                                    item.name.equals("\u672a\u5b9f\u88c5");
                                } catch (Exception e) {
                                     ErrorLogger.logWithMessage(e, "ierr exception");
                                }
                            }
                        }
                        break;

                    case 2:
                        {
                            int itemId = readInteger(dataInputStream);
                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                String msg = String.format(ISFramework.getText(2131034984), "<" + item.name + ">");
                                MessageManager.getInstance().addMessage(11, 0, msg);
                            }
                        }
                        break;

                    case 3:
                        {
                            int itemId = readInteger(dataInputStream);
                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                // The text is chosen by the box manager's mode, but the item is
                                // reported to it in either mode.
                                if(BoxManager.getInstance().isSpecialMode()) {

                                    String msg = String.format(ISFramework.getText(2131034985), "<" + item.name + ">");
                                    MessageManager.getInstance().addMessage(11, 0, msg);

                                } else {

                                    String msg = String.format(ISFramework.getText(2131034986), "<" + item.name + ">");
                                    MessageManager.getInstance().addMessage(11, 0, msg);
                                }

                                // Runs only for an item that loadItem resolved. Unknown ids are
                                // skipped silently.
                                BoxManager.getInstance().notifyItem(item.id);
                            }
                        }
                        break;

                    case 4:
                        receiveItemMessage(dataInputStream);
                        break;

                    case 5:
                        // This record has no payload. It only adds two fixed lines.
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034598));
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034599));
                        break;

                    case 6:
                        {
                            // Each set bit adds its own line, in the order checked below. One
                            // record can therefore produce several lines, and the order of these
                            // checks is the order seen in chat.
                            int status = readInteger(dataInputStream);
                            String name = ItemSender.getInstance().getName();

                            messageManager = MessageManager.getInstance();

                            if((status & 0x01) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034600));
                            }
                            if((status & 0x02) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034601));
                            }
                            if((status & 0x08) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034602));
                                // The extra notice is shown only once. Clearing active stops a
                                // later 0x08 status from repeating it until something sets the
                                // flag again.
                                if(ActionNotifier.getInstance().active) {
                                    messageManager.addMessage(8, 0, ISFramework.getText(2131035538));
                                    ActionNotifier.getInstance().active = false;
                                }
                            }
                            if((status & 0x10) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034603));

                                // The shop notice is added only when the shop still holds entries.
                                if(CharacterManager.getInstance().getShop().getCount() > 0) {
                                    messageManager.addMessage(8, 0, ISFramework.getText(2131035539));
                                }
                            }
                            if((status & 0x80) != 0) {
                                messageManager.addMessage(10, 0, ISFramework.getText(2131034604));
                            }
                            if((status & 0x100) != 0) {
                                messageManager.addMessage(8, 0, ISFramework.getText(2131034605));
                            }

                            if ((status & 0x1000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131036042));
                            }
                            if ((status & 0x2000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131036043));
                            }
                            if ((status & 0x4000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131036044));
                            }
                            if ((status & 0x8000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131036045));
                            }

                            // Bits 0x20 and 0x40 also play an effect on the player, with the same
                            // position given as both start and end.
                            if((status & 0x20) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034619));
                                ActionDispatcher.getInstance().play(7026, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }

                            if((status & 0x40) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getText(2131034621));
                                ActionDispatcher.getInstance().play(7015, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }
                        }
                    
                        break;

                    case 7:
                        {
                            int status0 = readInteger(dataInputStream);
                            // One value serves both the 0x01 and the 0x20 branch. If both bits are
                            // set, the same number is shown twice, with different texts and
                            // colors.
                            int status1 = readInteger(dataInputStream);
                            
                            String name = ItemSender.getInstance().getName();
                            
                            if((status0 & 0x01) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = ISFramework.getText(2131034987);
                                messageManager.addMessage(10, 0, String.format(message, name, Integer.valueOf(status1)));

                                EffectPlayer.showValue(ItemSender.getInstance().getPosition(), -1022846, status1, 0, (byte)1);
                            }
                            if((status0 & 0x02) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = name + ISFramework.getText(2131034607);
                                messageManager.addMessage(10, 0, message);
                            }
                            if((status0 & 0x20) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = String.format(ISFramework.getText(2131034988), name, Integer.valueOf(status1));
                                messageManager.addMessage(10, 0, message);

                                EffectPlayer.showValue(ItemSender.getInstance().getPosition(), -52686, status1, 0, (byte)1);
                                ActionDispatcher.getInstance().play(7026, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }
                        }
                        break;

                    case 8:
                        {
                            int status = readInteger(dataInputStream);
                            // Masking with 0xff turns the signed byte into 0..255. A raw byte of
                            // -1 becomes 255, so any non-zero wire value counts as a set flag
                            // below.
                            int flag = readByte(dataInputStream) & 0xff;

                            String name = ItemSender.getInstance().getName();

                            // For every bit, flag picks one of two texts. Non-zero uses the first
                            // text and zero the second.
                            if((status & 0x1) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131034608);
                                } else {
                                    message = name + ISFramework.getText(2131034609);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x2) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131034610);
                                } else {
                                    message = name + ISFramework.getText(2131034611);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x8) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131034612);
                                } else {
                                    message = name + ISFramework.getText(2131034613);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x10) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131034614);
                                } else {
                                    message = name + ISFramework.getText(2131034615);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }

                            if ((status & 0x1000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131036046);
                                } else {
                                    message = name + ISFramework.getText(2131036050);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x2000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131036047);
                                } else {
                                    message = name + ISFramework.getText(2131036051);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x4000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131036048);
                                } else {
                                    message = name + ISFramework.getText(2131036052);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x8000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131036049);
                                } else {
                                    message = name + ISFramework.getText(2131036053);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }

                            if((status & 0x20) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getText(2131036142);
                                } else {
                                    message = name + ISFramework.getText(2131034627);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                        }
                        break;

                    case 9:
                        {
                            int itemId = readInteger(dataInputStream);
                            // Both bytes are masked to 0..255. A raw byte of -1 becomes 255 rather
                            // than a negative level or mode.
                            int level = readByte(dataInputStream) & 0xff;
                            int mode = readByte(dataInputStream) & 0xff;

                            ItemStats item = getRecordById(itemId);
                            if(item != null) {

                                // The message starts empty. A mode outside 0..5 leaves it empty,
                                // and then nothing is added to chat.
                                String message = "";
                                String itemName;
                                int messageMode = 6;

                                switch(mode) {
                                case 0:
                                    itemName = "<" + item.getName() + ">";
                                    // A level of exactly 1 selects a different text from every
                                    // other level, including 0.
                                    if(level == 1) {
                                        message = String.format(ISFramework.getText(2131035005), "<" + item.getName() + ">");
                                    } else {
                                        message = String.format(ISFramework.getText(2131035006), "<" + item.getName() + ">");
                                    }

                                    messageMode = 6;
                                    break;

                                case 1:
                                    messageMode = 8;
                                    message = ISFramework.getText(2131034616);
                                    break;

                                case 2:
                                    itemName = item.getName();
                                    messageMode = 8;
                                    message = "<" + itemName + ">" + ISFramework.getText(2131034617);
                                    break;

                                case 3:
                                    messageMode = 8;
                                    // Mode 3 puts the level into the shown name. For example,
                                    // level 5 gives "<name Lv5>".
                                    message = String.format(ISFramework.getText(2131035007), "<" + item.getName() + " Lv" + level + ">");
                                    break;

                                case 4:
                                    messageMode = 8;
                                    message = String.format(ISFramework.getText(2131035008), "<" + item.getName() + ">");
                                    break;

                                case 5:
                                    messageMode = 8;
                                    message = ISFramework.getText(2131034618);
                                    break;

                                }

                                if(message.length() > 0) {
                                    MessageManager.getInstance().addMessage(messageMode, 0, message);
                                }
                            }
                        }
                        break;

                    case 10:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            // The live unit list is tried first, then loadItemData. If both return
                            // null, the record is dropped after its fields were read.
                            Unit unit = ConnectionManager.getInstance().findById(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;
                                messageManager = MessageManager.getInstance();
                                // The checks here run in a different order from type 6 (0x20 comes
                                // before 0x08). Chat lines for the same bits may therefore appear
                                // in a different order.
                                if((status & 0x01) != 0) {
                                    message = name + ISFramework.getText(2131034600);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x02) != 0) {
                                    message = name + ISFramework.getText(2131034601);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x20) != 0) {
                                    message = name + ISFramework.getText(2131034619);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getText(2131034602);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getText(2131034603);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x04) != 0) {
                                    message = name + ISFramework.getText(2131034620);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getText(2131034621);
                                    messageManager.addMessage(10, 0, message);
                                }

                                if ((status & 0x1000) != 0) {
                                    message = name + ISFramework.getText(2131036042);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x2000) != 0) {
                                    message = name + ISFramework.getText(2131036043);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x4000) != 0) {
                                    message = name + ISFramework.getText(2131036044);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x8000) != 0) {
                                    message = name + ISFramework.getText(2131036045);
                                    messageManager.addMessage(10, 0, message);
                                }
                            }
                        }
                        break;

                    case 11:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            int restoreHp = readInteger(dataInputStream);
                            int restoreTp = readInteger(dataInputStream);
                            // All five values are read before the unit lookup. If the unit cannot
                            // be found, the stream still ends up at the start of the next record.
                            int restoreGard = readInteger(dataInputStream);

                            Unit unit = ConnectionManager.getInstance().findById(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;

                                // Each value is shown only when its bit is set. The three numbers
                                // are read regardless of the bits.
                                if((status & 0x1) != 0) {
                                    message = String.format(ISFramework.getText(2131034987), name, Integer.valueOf(restoreHp));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showValue(unit.getPosition(), -1022846, restoreHp, 0, (byte)1);
                                }
                                if((status & 0x20) != 0) {
                                    message = String.format(ISFramework.getText(2131034988), name, Integer.valueOf(restoreTp));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showValue(unit.getPosition(), -52686, restoreTp, 0, (byte)1);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getText(2131034623);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x04) != 0) {
                                    message = String.format(ISFramework.getText(2131034989), name, Integer.valueOf(restoreGard));
                                    EffectPlayer.showValue(ItemSender.getInstance().getPosition(), -16711936, restoreGard, 0, (byte)1);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x02) != 0) {
                                    message = name + ISFramework.getText(2131034607);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getText(2131034625);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getText(2131034626);
                                    MessageManager.getInstance().addMessage(10, 0, message);

                                    ActionDispatcher.getInstance().play(7015, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                                }
                            }
                        }
                        break;

                    case 12:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            Unit unit = ConnectionManager.getInstance().findById(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;

                                // These texts match the zero-flag texts of type 8 for the same
                                // bits.
                                if((status & 0x1) != 0) {
                                    message = name + ISFramework.getText(2131034609);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x2) != 0) {
                                    message = name + ISFramework.getText(2131034611);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x20) != 0) {
                                    message = name + ISFramework.getText(2131034627);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getText(2131034613);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getText(2131034615);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }

                                // Unlike the other bits, 0x04 and 0x40 use message kind 8, and
                                // 0x04 does not include the unit's name.
                                if((status & 0x04) != 0) {
                                    message = ISFramework.getText(2131034628);
                                    MessageManager.getInstance().addMessage(8, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getText(2131036144);

                                    MessageManager.getInstance().addMessage(8, 0, message);
                                }

                                if ((status & 0x1000) != 0) {
                                    message = name + ISFramework.getText(2131036050);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x2000) != 0) {
                                    message = name + ISFramework.getText(2131036051);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x4000) != 0) {
                                    message = name + ISFramework.getText(2131036052);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x8000) != 0) {
                                    message = name + ISFramework.getText(2131036053);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                            }
                        }
                        break;

                    case 13:
                        {
                            int hp = readInteger(dataInputStream);
                            int tp = readInteger(dataInputStream);

                            // Only positive amounts are applied. Zero and negative values are
                            // ignored.
                            if(hp > 0) {
                                ItemSender.getInstance().applyHp(hp);
                            }

                            if(tp > 0) {
                                ItemSender.getInstance().applyTp(tp);
                            }
                        }
                        break;

                    case 14:
                        {
                            // Masked to 0..255, so the case values below compare against the
                            // unsigned byte.
                            int type2 = readByte(dataInputStream) & 0xff;

                            switch(type2) {
                            // Code 0 sets state 2, and every other listed code sets state 3 with
                            // its own text. A code not listed here leaves the state and chat
                            // unchanged.
                            case 10:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034634));
                                break;

                            case 11:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034635));
                                break;

                            case 0:
                                ItemSender.getInstance().setState(2);
                                break;

                            case 1:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034629));
                                break;

                            case 2:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034630));
                                break;

                            case 3:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034631));
                                break;

                            case 4:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034632));
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034633));
                                break;


                            case 16:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034639));
                                break;

                            case 17:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034640));
                                break;

                            case 18:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034641));
                                break;

                            case 19:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034642));
                                break;

                            case 20:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034643));
                                break;

                            case 21:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034644));
                                break;

                            case 25:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131035150));
                                break;

                            case 26:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131035151));
                                break;

                            case 27:
                                ItemSender.getInstance().setState(3);
                                // Codes 27 to 30 use message kind 10, while the other failure
                                // codes here use kind 8.
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getText(2131034645));
                                break;

                            case 28:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getText(2131034646));
                                break;

                            case 29:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getText(2131034647));
                                break;

                            case 30:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getText(2131034648));
                                break;

                            case 12:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034636));
                                break;

                            case 13:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034637));
                                break;

                            case 14:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getText(2131034638));
                                break;
                            }
                        }
                        break;

                    case 15:
                        {
                            // The player's id is read before the payload, so the comparisons below
                            // refer to the local character.
                            int myCharId = ItemSender.getInstance().getId();
                            MapList partyList = PartyManager.getInstance().getList();

                            int attackerId = readInteger(dataInputStream);
                            int targetId = readInteger(dataInputStream);

                            int damage = readInteger(dataInputStream);
                            int skillId = readInteger(dataInputStream);
                            // Bit 0x02 of proc marks a critical hit and bit 0x04 triggers the
                            // extra effect further down. Other bits are passed on to recordAttack
                            // only.
                            int proc = readByte(dataInputStream) & 0xFF;

                            // The defender is looked up by uuid here, while most other records use
                            // findById.
                            Unit defender = ConnectionManager.getInstance().findByUuid(targetId);
                            if(defender == null) {
                                defender = loadItemData(targetId);
                            }

                            if(defender != null) {

                                // Skip attackers that are neither the player nor a known unit
                                PartyMemberView partyMemberView = CraftManager.getInstance().findView(attackerId);
                                if(myCharId != attackerId && partyMemberView == null) {
                                    // This break leaves the switch, not the while loop. The
                                    // record's payload has already been read in full above, so
                                    // processing goes on with the next record.
                                    break;
                                }

                                boolean isPartyMember = false;
                                if(partyList.findMember(attackerId) != null) {
                                    isPartyMember = true;
                                }

                                // Every attack that passes the filter above is recorded, including
                                // misses, before anything is displayed.
                                CraftManager.getInstance().recordAttack(attackerId, targetId, damage, proc, skillId);

                                StringBuilder message = new StringBuilder();
                                // A damage of 0 is shown as "MISS". The last argument is 1 for a
                                // miss against the player's own attack (no view), 2 for a party
                                // member, and 15 for anyone else, the last only when display-all
                                // is on.
                                if(damage == 0) {

                                    if(partyMemberView == null) {
                                        EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)1);
                                    } else if(isPartyMember) {
                                        EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)2);
                                    } else {
                                        if(CraftManager.getInstance().isDisplayAll()) {
                                            EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)15);
                                        }
                                    }
                                    break;
                                }

                                // showCharName is true whenever partyMemberView is null. So the
                                // two branches below that use partyMemberView.getName() run only
                                // when the view exists and has a non-empty name.
                                boolean showCharName = (myCharId == attackerId || partyMemberView == null || partyMemberView.getName().length() <= 0);

                                int damageColor = -1;
                                boolean isCritical = false;
                                // A critical hit changes the number's color from -1 and selects
                                // the critical chat texts below.
                                if((proc & 0x02) != 0) {
                                    isCritical = true;
                                    damageColor = -32768;
                                }

                                // The player's own hits go through ItemSender. Other attackers'
                                // numbers are shown only for party members, or for everyone when
                                // display-all is on.
                                if(myCharId != attackerId) {
                                    if(isPartyMember) {
                                        EffectPlayer.showDamage(defender.getPosition(), damageColor, damage, (byte)2);
                                    } else {
                                        if(CraftManager.getInstance().isDisplayAll()) {
                                            EffectPlayer.showDamage(defender.getPosition(), damageColor, damage, (byte)15);
                                        }
                                    }
                                } else {
                                    ItemSender.getInstance().showDamage(skillId, defender, damage, damageColor);
                                }

                                if((proc & 0x04) != 0) {

                                    // The record is fetched again on the next line and initialized
                                    // before it is played.
                                    ItemStats item = getRecordById(7056);
                                    getRecordById(7056).initialize();
                                    // The proc line is added only when showCharName is true.
                                    if(showCharName) {
                                        messageManager = MessageManager.getInstance();

                                        String itemName = item.getName();
                                        String message2 = itemName + ISFramework.getText(2131034726);
                                        messageManager.addMessage(10, 0, message2);
                                    }

                                    // Others' effects are only shown for party members or when everything is displayed
                                    if (myCharId != attackerId && PartyManager.getInstance().getList().findMember(attackerId) == null && !CraftManager.getInstance().isDisplayAll()) {
                                        // This break also skips the chat line built below. For a
                                        // non-party attacker with display-all off, a proc hit of
                                        // this kind produces neither the effect nor the damage
                                        // text.
                                        break;
                                    }
                                    ActionDispatcher.getInstance().playSkill(item, defender.getPosition(), defender.getPosition(), 0.0F);
                                    AnimationManager.getInstance().play(item, 0);
                                }

                                if(showCharName && isCritical) {
                                    message.append(String.format(ISFramework.getText(2131034990), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(showCharName && !isCritical) {
                                    message.append(String.format(ISFramework.getText(2131034991), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(!showCharName && isCritical) {
                                    message.append(String.format(ISFramework.getText(2131034992), partyMemberView.getName(), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(!showCharName && !isCritical) {
                                    message.append(String.format(ISFramework.getText(2131034993), partyMemberView.getName(), defender.getName(), Integer.valueOf(damage)));
                                }

                                // The chat line is added only for the player's own attacks and
                                // those of party members, and it is timed at 200.
                                if(myCharId == attackerId || isPartyMember) {                                    
                                    MessageManager.getInstance().addTimedMessage(10, 0, message.toString(), 200);
                                }
                            }
                        }
                        break;

                    case 16:
                        readAttackResult(dataInputStream);
                        break;

                    case 17:
                        {
                            int ownerCharId = readInteger(dataInputStream);
                            int charId = readInteger(dataInputStream);
                            int monsterId = readInteger(dataInputStream);
                            int expEarned = readInteger(dataInputStream);
                            byte expType = readByte(dataInputStream);

                            StringBuilder monsterDataMessage = new StringBuilder();

                            // The monster line is added only when the kill belongs to the local
                            // character and a monster id is present. If the unit cannot be
                            // resolved, a fallback text is used.
                            if(charId == ItemSender.getInstance().getId() && monsterId != 0) {

                                Unit unit = ConnectionManager.getInstance().findById(monsterId);
                                if(unit == null) {
                                    unit = loadItemData(monsterId);
                                }

                                if(unit != null) {
                                    int speciesOrdinal = unit.getSpeciesCode();
                                    // The species code packs two values. For example, 1203 gives
                                    // loadMonster(3, 12): the remainder by 100 comes first and the
                                    // quotient second.
                                    Formation monster = loadMonster(speciesOrdinal % 100, speciesOrdinal / 100);

                                    monsterDataMessage.append(String.format(ISFramework.getText(2131035001), monster.label));
                                    messageManager = MessageManager.getInstance();
                                    // The character id is passed as the second argument here,
                                    // unlike the 0 used elsewhere.
                                    messageManager.addTimedMessage(6, charId, monsterDataMessage.toString(), 500);
                                } else {
                                    monsterDataMessage.append(ISFramework.getText(2131035002));
                                    messageManager = MessageManager.getInstance();
                                    messageManager.addTimedMessage(6, charId, monsterDataMessage.toString(), 500);
                                }
                            }
                            // A positive exp amount always adds a line. Type 3 adds an empty
                            // suffix and no floating number.
                            if (expEarned > 0) {

                                String expTypeStr = "";
                                switch(expType) {
                                    case 0:
                                    default:
                                        break;
                                    case 1:
                                        expTypeStr = ISFramework.getText(2131034432);
                                        break;
                                    case 2:
                                        expTypeStr = ISFramework.getText(2131034652);
                                        break;
                                    case 99:
                                        expTypeStr = ISFramework.getText(2131034653);
                                        break;
                                    case 3:
                                        expTypeStr = "";
                                        break;
                                }

                                messageManager = MessageManager.getInstance();
                                messageManager.addTimedMessage(10, 0, String.format(ISFramework.getText(2131035003), Integer.valueOf(expEarned), expTypeStr), 500);

                                if (expType != 3) {
                                    EffectPlayer.showExp(ItemSender.getInstance().getPosition(), -3966, expEarned);
                                }
                            } else if (expType == 1 || expType == 2 || expType == 3) {

                                messageManager = MessageManager.getInstance();
                                messageManager.addTimedMessage(8, 0, ISFramework.getText(2131035148), 500);
                            }

                            // The battle menu is reset before the monster is set. This runs even
                            // when monsterId is 0 and no line was shown.
                            BattleMenu.reset();
                            BattleMenu.setMonster(monsterId);

                            // The owner id, not charId, is passed on.
                            ItemSender.getInstance().updateStatus(ownerCharId);

                            // The schedule is refreshed after every record of this type.
                            ScheduleManager.getInstance().update();
                        }
                        break;

                    case 18:
                        // The mode flag decides which loader runs for this record.
                        if(GameFlags.skillExerciseMode != 0) {
                            loadSkillExerciseNew();
                        }
                        else {
                            loadSkillExercise();
                        }
                        break;

                    case 19:
                        // The short read here is passed on as the first argument of addMessage,
                        // not used as a string length.
                        length = readShort(dataInputStream);
                        String str = readString(dataInputStream);

                        MessageManager.getInstance().addMessage(length, 0, str);
                        break;

                    case 20:
                        {
                            int itemId = readInteger(dataInputStream);

                            ItemInfo item = loadItem(itemId);
                            if(item != null) {
                                NoticeQueue.getInstance().push(item.name);

                                // If the item name is null, the exception is logged here and does
                                // not abort the remaining records.
                                try {
                                    item.name.equals("\u672a\u5b9f\u88c5");
                                } catch (Exception ex) {
                                   ErrorLogger.logWithMessage(ex, "ierrrare exception");
                                }
                            }
                        }
                        
                        break;

                    case 21:
                        {
                            length = readShort(dataInputStream);
                            String table = readString(dataInputStream);

                            String[] restArray;
                            int charId;

                            // The short read above selects how the text is parsed. Values other
                            // than 0, 1 and 3 are ignored, but their string has still been
                            // consumed, so the stream stays aligned.
                            switch(length) {
                            case 0:
                                // Expected text looks like "uuid_12/angle_90", which gives charId
                                // 12 and angle 90. Any parse or lookup exception is logged
                                // together with the raw text and does not stop the loop.
                                try {
                                    restArray = table.split("/");
                                    if(restArray.length > 1 && restArray[0].startsWith("uuid_") && restArray[1].startsWith("angle_")) {

                                        String[] uuidStrArray = restArray[0].split("_");
                                        charId = Integer.parseInt(uuidStrArray[1]);

                                        String[] angleStrArray = restArray[1].split("_");
                                        int angle = Integer.parseInt(angleStrArray[1]);

                                        Unit unit = ConnectionManager.getInstance().findByUuid(charId);

                                        unit.getPose().angle = angle;
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logWithMessage(e, "general :" + length + ", " + table);
                                }
                                break;

                            case 1:
                                // Expected text looks like "alpha_128/add_0/color_255". The add
                                // value is parsed but not kept, so a non-numeric value there still
                                // sends the whole record to the catch and none of the three
                                // setters run.
                                try {
                                    restArray = table.split("/");
                                    if(restArray.length > 1 && restArray[0].startsWith("alpha_") && restArray[1].startsWith("add_") && restArray[2].startsWith("color_")) {

                                        String[] alphaStrArray = restArray[0].split("_");
                                        int alpha = Integer.parseInt(alphaStrArray[1]);

                                        String[] addStrArray = restArray[1].split("_");
                                        Integer.parseInt(addStrArray[1]);

                                        String[] colorStrArray = restArray[2].split("_");
                                        int color = Integer.parseInt(colorStrArray[1]);

                                        CharacterManager.getInstance().setColor(color);
                                        CharacterManager.getInstance().setAlpha(alpha);
                                        // Color and alpha are set before the effect is applied.
                                        // The effect may read them.
                                        CharacterManager.getInstance().applyEffect(9266);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logWithMessage(e, "general :" + length + ", " + table);
                                }
                                break;

                            case 3:
                                try {
                                    // Expected text looks like "5_7", which gives setValues(5, 7).
                                    // Any other number of parts leaves the values unchanged.
                                    restArray = table.split("_");
                                    if (restArray.length == 2) {

                                        int first = Integer.valueOf(restArray[0]);
                                        int second = Integer.valueOf(restArray[1]);

                                        CharacterManager.getInstance().setValues(first, second);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logWithMessage(e, "general :" + length + ", " + table);
                                }
                                break;
                            }
                        }
                        break;

                    case 22:
                        {
                            int unitId = readInteger(dataInputStream);
                            short balloonType = readShort(dataInputStream);
                            int balloonValue = readInteger(dataInputStream);

                            String name;

                            Unit unit = ConnectionManager.getInstance().findById(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {

                                name = unit.getName();
                                // Only balloon type 1 is displayed. Other types are read and then
                                // ignored.
                                if(balloonType == 1) {
                                    String message = String.format(ISFramework.getText(2131036054), name, Integer.valueOf(balloonValue));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showValue(unit.getPosition(), -7405568, balloonValue, 0, (byte)1);
                                }
                            }
                        }
                        break;

                    case 23:
                        {
                            int uuid = readInteger(dataInputStream);
                            int charId = ItemSender.getInstance().getId();

                            PartyMemberView partyMemberView = CraftManager.getInstance().findView(uuid);
                            ListEntry partyMember = PartyManager.getInstance().getList().findMember(uuid);

                            // The player and anyone with a view get the effect, and everyone else
                            // is ignored. The player plays it at their own position.
                            if(charId == uuid || partyMemberView != null) {
                                if(charId == uuid) {
                                    ActionDispatcher.getInstance().playAt(7027, 1, ItemSender.getInstance().getPosition(), EffectType.ATTACHED);

                                    String name = ItemSender.getInstance().getName();
                                    String message = name + ISFramework.getText(2131036144);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    
                                } else if(partyMember != null) {
                                    ActionDispatcher.getInstance().playAt(7027, 1, partyMemberView.getPosition(), EffectType.ATTACHED);

                                    String name = partyMember.getName();
                                    String message = name + ISFramework.getText(2131036144);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    
                                } else {
                                    if(CraftManager.getInstance().isDisplayAll()) {
                                        ActionDispatcher.getInstance().playAt(7027, 1, partyMemberView.getPosition(), EffectType.ATTACHED);
                                    }
                                }
                            }
                        }
                    break;
                }
            }

            // The streams are closed only when the loop ends normally. An IOException skips the
            // rest of the batch and goes straight to the log.
            dataInputStream.close();
            byteArrayInputStream.close();

        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        // This runs after every batch while the mode is 0. That includes batches that already
        // called loadSkillExercise through type 18, so with mode 0 it can run twice in one call.
        if(GameFlags.skillExerciseMode == 0) {
            loadSkillExercise();
        }
   }
}
