package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ServerInfo;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.battle.Task;
import com.galnenia.iruna_alpha.battle.TradeItemList;
import com.galnenia.iruna_alpha.character.Party;
import com.galnenia.iruna_alpha.geom.EffectType;
import com.galnenia.iruna_alpha.graphics.ActionDispatcher;
import com.galnenia.iruna_alpha.graphics.CameraControl;
import com.galnenia.iruna_alpha.graphics.EffectLoader;
import com.galnenia.iruna_alpha.manager.CharacterManager;
import com.galnenia.iruna_alpha.unit.ConnectionManager;
import com.galnenia.iruna_alpha.unit.Unit;
import com.galnenia.iruna_alpha.unit.UnitState;
import com.galnenia.iruna_alpha.world.Cursor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Java side of the native bridge. The native methods send requests, and the load and apply methods
 * decode byte arrays from the native getters with DataInputStream, so every multi-byte field is
 * big-endian. Field order and width must match the producer exactly, because one mismatched read
 * shifts every later field.
 */
public class NativeConnection
{

    private static int islandFlag = 0;
    public static void applyMonsterHyperMode()
    {
        try
        {
            // A null result means there is nothing to apply and the method returns without side
            // effects.
            byte[] result = getMonsterHyperMode();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int target = dataIn.readInt();
                short effectId = dataIn.readShort();
                short monsId = dataIn.readShort();
                short gmCommand = dataIn.readShort();
                // This short is read only to advance the stream; dropping it would make standType
                // and both strings read from the wrong offset.
                dataIn.readShort();
                byte standType = dataIn.readByte();
                String effectIdList = readString(dataIn);
                String cameraPos = readString(dataIn);

                // unused data
                readString(dataIn);
                readString(dataIn);
                readString(dataIn);

                // Every field is read before the unit lookup, so an unknown target still consumes
                // the whole record and simply does nothing.
                Unit unit = ConnectionManager.getInstance().findUnit(target);
                if (unit != null)
                {
                    int fieldCode = Cursor.getInstance().getFieldCode();
                    // A monsId of -1 leaves the current model in place.
                    if(monsId != -1)
                    {
                        // The zip is chosen by field code rounded down to the hundred, e.g. field
                        // code 1234 loads /normal/field_1200.zip.
                        unit.loadModel("/normal/field_" + (fieldCode-fieldCode%100) + ".zip", "mob_" + monsId + ".d4d", 0, 2.0f);
                        unit.setState(UnitState.STOP.ordinal());
                    }

                    // Negative effect ids skip the effect entirely.
                    if(effectId >= 0){
                        Formation entry = NativeConnection.loadDbScriptObject(effectId, fieldCode);

                        String fileName;
                        String zip;
                        // A script entry takes priority and loads its model from the field zip;
                        // only without one does the effect table supply a file from effect.zip.
                        if(entry != null){
                            zip = "/normal/field_" + (fieldCode-fieldCode%100) + ".zip";
                            fileName= "mob_" + entry.modelId + ".d4d";
                        } else {
                            zip = "effect.zip";
                            fileName= CharacterManager.getInstance().getEffectTable().getFileName(effectId);
                        }


                        // When neither source yields a file name, nothing is loaded.
                        if(fileName != null){
                            EffectLoader.getInstance().load(zip, fileName, unit, effectId);
                        }
                    }

                    // A standType of 0 leaves the unit's stand type unchanged.
                    if(standType != 0)
                        unit.setStandType(standType);

                    // cameraPos must hold five underscore-separated integers, camera x_y_z then
                    // target x_y, e.g. "10_20_30_5_6". Fewer parts or a non-number throws, and the
                    // outer catch then skips the effect list and the GM state below, since they
                    // run after this block.
                    if(cameraPos.length() > 0){
                        String[] camera = cameraPos.split("_");

                        int cameraX = Integer.valueOf(camera[0]);
                        int cameraY = Integer.valueOf(camera[1]);
                        int cameraZ = Integer.valueOf(camera[2]);

                        int targetX = Integer.valueOf(camera[3]);
                        int targetY = Integer.valueOf(camera[4]);

                        // The cursor is set first and the camera then reads back from it, so
                        // CameraControl gets the cursor's stored position and target rather than
                        // the raw parsed values.
                        Cursor.getInstance().setCameraPosition(cameraX,cameraY,cameraZ,0);
                        CameraControl.setPosition(Cursor.getInstance().getCameraPosition());

                        Cursor.getInstance().setCameraTarget(targetX, targetY);
                        CameraControl.setTarget((float)Cursor.getInstance().getTargetX(), (float)Cursor.getInstance().getTargetY());
                    }

                    // effectIdList holds four underscore-separated integers: effect number, repeat
                    // count, x and y.
                    if(effectIdList.length() > 0){
                        String[] effect = effectIdList.split("_");
                        int effectNo = Integer.valueOf(effect[0]);
                        int effectRepeat = Integer.valueOf(effect[1]);
                        int effectX = Integer.valueOf(effect[2]);
                        int effectY = Integer.valueOf(effect[3]);

                        String fx = CharacterManager.getInstance().getEffectTable().getFileName(effectNo);

                        if(fx != null){
                            // The effect number is derived from the table's file name, e.g.
                            // "effect_37.d4d" becomes 37. A name whose remainder is not numeric
                            // throws and aborts the rest of this method.
                            String fxName = fx.replace("effect_", "").replace(".d4d", "");
                            int toFx = Integer.valueOf(fxName);

                            EffectType tfx = new EffectType(effectX, effectY, effectX);

                            // The effect plays once at once. The duration it returns spaces the
                            // extra copies scheduled below.
                            float duration = ActionDispatcher.getInstance().playEffect(toFx, 9, unit.getPosition(), tfx);

                            // A repeat count of 1 or less schedules nothing. Otherwise repeat-1
                            // copies are queued at offsets of i*duration, e.g. repeat 3 with
                            // duration 1.5 gives offsets 0 and 1.5.
                            for(int i = 0; i < effectRepeat-1; i++){
                                ActionDispatcher.getInstance().scheduleEffect(toFx, tfx, target, i*duration);
                            }
                        }

                    }

                    // Negative values leave the hyper mode state unchanged. The cast keeps only
                    // the low byte, so 200 would arrive as -56.
                    if(gmCommand >= 0){
                        CharacterManager.getInstance().setHyperModeState((byte) gmCommand);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    private static native void partyInvite(int playerId);
    public static native void partyRemove();
    public static native void partyKick(int playerId);
    public static native void partyDissolution();
    public static native void partyLaterJoin(int playerId);
    public static native void partyJoin(int playerId);
    public static native void partyNotJoin(int playerId);

    public static void applyGMCommand()
    {
        try
        {
            byte result[] = getGMCommand();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                // Java evaluates arguments left to right, so the three ints reach executeGmCommand
                // in stream order.
                CharacterManager.getInstance().executeGmCommand(dataIn.readInt(), dataIn.readInt(), dataIn.readInt());
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static native void setHarvestListUpdate(int loginId, int directionId,	byte result);

    public static native void requestCultivationData();
    public static native void setCultivationNetState(int cultivationNo, int status);
    public static native void playerMove(float dx, float dy);
    public static native void returnGroupNotJoin(int groupId, int characterId);

    public static native void requestGroupAssignment(int characterId);
    public static native void requestGroupList(short groupType, short list);
    public static native void requestGroupJoin(int groupId, String inputText);
    public static native void requestGroupRemove();
    public static native void requestGroupCreate(short i, String s, String minStr, short server);
    public static native void requestGroupInvite(int characterId);
    public static native void requestGroupKick(int charId);


    public static native void setStallState(int userId, int stallNo);
    public static native void requestStallMoney();
    public static native void setProductState(int shopIndex);
    public static native void setBuyMoney(int money);
    public static native void setSellMoney(int money);
    public static native void requestStallAllocation(int material, short series);
    public static native void requestStallInfo();
    public static native void requestStallItemList(int itemNo, int indexNo);
    public static native void requestStallUpdate(short type);
    public static native void requestStallItemBuy(int itemId, int buyItemIndex, short index, short prizeIndex);
    public static native void requestStallShelfItemList();
    public static native void removeStall(short shopIndex);
    public static native void requestStallDialog(int imageIndex);
    public static native void removeItemFromCramList(int material);
    public static native void requestStamp();

    public static native void skillUse(int index, int x, int y, int slot);
    public static native void skillPreparation(int index, int x, int y,	int slot);

    public static native void shopInit();
    public static native void shopBuy();
    public static native void shopSell();


    public static native void requestMigrationCharacter();
    public static native void requestMigrationCharacterStatus(int loginId);
    public static native void sendMigrationUseCode(String code, String password);
    public static native void sendMigrationUpdate(String code, String code2);
    public static native void sendMigrationComplete(String code, String code2);
    public static native void respawn();
    public static native void requestMigrationStorageData(int storageIndex);

    public static native void requestOtherShelfList(int loginId);
    public static native void startConnectServer(String domain, int port, int mode);
    public static native void setSealFlag(boolean isSealed);

    public static native void serverList();
    private static native void sendDrawPartySettingsToServer(int state);
    public static native void questGiveUp(int quest);

    public static native void sendGetMailItem(int mailIndexType, String mailId);
    public static native void sendMialBody(int mailIndexType, String mailId);
    public static native void sendInquiryNewMail();
    public static native void sendMailTitleList();
    public static native void sendMail(int type, String toCharacterName, char mailStatus, int paramInt,
                                int paramInt2, String msg);

    

    public static native void sendBotReport(int[] reportval);

    public static native void sendChargeItemList();
    public static native void sendChargeItemUse(int refNo);
    public static native void sendSeedsInfo(int[] itemList);
    public static native void sendPetSynthesize(int material, int tameIndex, short slot);
    
    public static native void skillStateInit();
    
    public static native void readDB(String version);
    public static native void requestDialogUpdate(String dialogIndex, String shopIndex, String index);

    public static native void statusAllocation(int strength, int intelligence,
            int vitality, int dex, int agility, int luck);

    public static native void setPetState(int index, int pet);
    public static native void updatePetInstruct(short index, short skill, short targetX, short targetY);
    public static native void renamePet(int index, String s);
    public static native void setFigureStateReset(int target);
    public static native void resetislandState();
    public static native void tradeAccept(int charID);
    public static native void tradeCancel();
    public static native void tradeDecide();
    public static native void tradeFinalDecide();
    public static native void tradeInit();
    public static native void tradeInvite(int charID);
    public static native void tradeItemList();
    public static native void tradeResetTerm();
    public static native void tradeSetItem(int inventoryIndex, int itemNo);
    public static native void tradeSetMoney(int money);
    public static native void tradeTimeOut();
    
    public static native void sendInviteDenial(int charID, String charName);

    private static native void requestProductData(int[] productIds);

    public static native void setGroupChatState(int i, int index);

    public static native void sendIslandPointRequest();


    public static native int setclientDataBin(byte[] binary);

    public static native void setDomainPort(String domainName, int portNo);

    public static native void setRootPath(String dbPath, String portNo);



    public static native void serverEnviromentValue();
    public static native void sendClientValToServer(int key, int value);

    public static native void sendEquipAppendMaterialData(int targetIndex, int materialIndex, int consumedAmount);
    public static native void sendEquipStrengthMaterialData(int targetIndex, int materialIndex, int consumedAmount);

    public static int getStoredIndex()
    {
        return islandFlag;
    }

    /**
     * Record layout: a count, then per buff a short id, an int state, an int time and an int flag;
     * then a second count with a short id per entry.
     */
    public static void loadBuffList()
    {
        try
        {
            byte result[] = getBuffList();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                ActionNotifier notifier = ActionNotifier.getInstance();
                int size = dataIn.readInt();
                for(int i = 0; i < size; i++)
                {
                    short id = dataIn.readShort();
                    int state = dataIn.readInt();
                    // The time is scaled by 1000, e.g. 30 becomes 30000. The long multiply keeps
                    // large values such as 3,000,000 from overflowing int.
                    long remain = 1000L * dataIn.readInt();
                    int flag = dataIn.readInt() ;
                    // State packs two values as hundreds and remainder, e.g. 512 splits into 5 and
                    // 12. Only a flag of exactly 1 counts as true.
                    notifier.enqueueSorted(new Task(id, state/100, state%100, remain), flag == 1);
                }

                int size2 = dataIn.readInt();
                for(int i = 0; i < size2; i++)
                {
                    short id = dataIn.readShort();
                    // Entries in the second list are posted with zero state and zero time instead
                    // of being sorted in.
                    notifier.post(new Task(id, 0, 0, 0L));
                }

                dataIn.close();
                baByteArrayInputStream.close();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }



    public static int avatarCatalogVersion = 1;
    public static int getAvatarCatalogVersion()
    {
        return avatarCatalogVersion;
    }

    /**
     * Returns an empty Vector when the read fails before any entry is read. A failure partway
     * returns the entries parsed so far.
     */
    public static Vector loadAvatarCatalog()
    {
        Vector vector = new Vector();
        try
        {
            byte[] result = getAvatarCatalog();

            ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
            DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

            // The version is stored before the entries are read, so it is already updated even if
            // a later read fails.
            avatarCatalogVersion = dataIn.readInt();

            int size = dataIn.readInt();
            Party party;
            for (int i = 0; i < size; i++)
            {
                int loginID = dataIn.readInt();
                String charName  = readString(dataIn);
                int skin = dataIn.readInt();
                int wig = dataIn.readInt();
                int animation = dataIn.readInt();
                int style = dataIn.readInt();

                // These fields are shorts on the wire, widened to int here and narrowed back to
                // short for the Party setters.
                int level = dataIn.readShort();
                int slayer = dataIn.readShort();
                int rank = dataIn.readShort();
                int job = dataIn.readShort();
                int server = dataIn.readShort();

                party = new Party();
                party.reset();
                party.setLoginId(loginID);
                party.setServer((short)server);
                party.setStatus(1,0);
                party.setAppearance((short)rank, (short)level, (short)slayer, skin, wig,animation ,style, (short)server);
                party.setName(charName);
                party.setJob((short)job);
                vector.add(party);
            }

            dataIn.close();
            baByteArrayInputStream.close();
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
        }

        return vector;
    }


    public static native void sendStorageItem(int type, int loginId, int point);



    /**
     * Returns null when the native side gives no data or a read fails; a count of 0 gives an empty
     * Vector instead.
     */
    public static Vector loadServerValues(){
        Vector result = null;

        try{
            byte[] returnVal = getServerValue();
            if (returnVal != null)
            {
                Vector values =  new Vector();

                ByteArrayInputStream bais = new ByteArrayInputStream(returnVal);
                DataInputStream dis = new DataInputStream(bais);
                int count = dis.readInt();

                for(int i = 0; i < count; i++){
                    values.add(dis.readInt());
                }
                // The result is assigned only after every value has been read, so a partial read
                // never escapes.
                result = values;
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each record is a short id, two strings and three shorts. On a read failure the servers
     * collected so far are returned.
     */
    public static Vector loadServerList()
    {
        Vector servers = new Vector();
        try
        {
            byte[] result = getServerList();

            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int size = dataIn.readInt();
                int i, v;
                for (i = 0; i < size; i++)
                {
                    short id = dataIn.readShort();
                    String name = readString(dataIn);
                    String uri = readString(dataIn);
                    short status = dataIn.readShort();

                    short contentCode = dataIn.readShort();
                    short mapCode = dataIn.readShort();
                    ServerInfo entry = new ServerInfo(id, name, uri, status);
                    entry.contentCode = contentCode;
                    entry.mapCode = mapCode;

                    // keep the list sorted by id; island servers are left out
                    for(v = 0; v < servers.size(); v++){
                        ServerInfo pastServer = (ServerInfo)servers.get(v);
                        // The scan stops at the first strictly greater id, so equal ids go after
                        // the ones already present and keep their arrival order.
                        if(pastServer.id > id){
                            break;
                        }
                    }

                    // The name test uses endsWith, so a name such as "east_island" is left out
                    // here.
                    if(!name.endsWith("island"))
                        servers.insertElementAt(entry, v);
                }
                dataIn.close();
                baByteArrayInputStream.close();
            }

        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return servers;
    }

    /**
     * Returns null when there is no data or the read fails.
     */
    public static String readServerNotice()
    {
        try
        {
            byte[] result = getServerNotice();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                return readString(dataIn);
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first entry whose name starts with "island", or null when no entry matches or
     * the read fails.
     */
    public static ServerInfo getIslandServer()
    {
        ServerInfo entry = null;

        try{
            byte[] servers = getServerList();
            if(servers != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(servers);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int size = dataIn.readInt();

                for (int i = 0; i < size; i++)
                {
                    // Every field is read even for entries that do not match, so the next record
                    // starts at the right offset.
                    short id = dataIn.readShort();
                    String name = readString(dataIn);
                    String uri = readString(dataIn);
                    short status = dataIn.readShort();

                    short contentCode = dataIn.readShort();
                    short mapCode = dataIn.readShort();
                    ServerInfo server = new ServerInfo(id, name, uri, status);
                    server.contentCode = contentCode;
                    server.mapCode = mapCode;

                    if(name.startsWith("island")){
                        return server;
                    }
                }

                dataIn.close();
                baByteArrayInputStream.close();
            }

        } catch (IOException e)
        {
            Log.v("ISLAND", "getIslandServerFromNative");
            ErrorLogger.log(e);
            e.printStackTrace();
        }


        return entry;
    }

    /**
     * Always returns a list, empty on a null result and partial on a failed read. The partner id
     * and money come first, then the item count.
     */
    public static TradeItemList loadTradeOtherItems()
    {
        TradeItemList pItemList = new TradeItemList();

        try
        {
            byte[] result = getTradeOtherItemList();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                pItemList.setPartnerId(dataIn.readInt());
                pItemList.setMoney(dataIn.readInt());
                int count = dataIn.readInt();
                for (int i=0; i < count; i++)
                {
                    // Each record is read in full whatever the item kind, so stackable items still
                    // consume the element, HP, SP, card and refine fields.
                    int blank = dataIn.readInt();
                    int itemCode = dataIn.readInt();
                    byte slot = dataIn.readByte();
                    short itemVal0 = dataIn.readShort();


                    int[] elemType = new int[2];
                    for (int j = 0; j < elemType.length; j++)
                    {
                        elemType[j] = dataIn.readInt();
                    }
                    short maxHP = dataIn.readShort();
                    short maxSP = dataIn.readShort();
                    byte cardFlag = dataIn.readByte();
                    short refineValue = dataIn.readShort();



                    StallItem pItem = new StallItem(blank, itemCode, slot, itemVal0);

                    // The item details are looked up by the first int of the record, not by
                    // itemCode.
                    ItemInfo items = loadItem(blank);
                    pItem.setName(items.name);
                    pItem.setKind(items.kind);
                    pItem.setIcon(items.icon);

                    // For stackable items itemVal0 is the count. Other items always count as 1 and
                    // keep their element, HP, SP, card and refine data.
                    if (!pItem.isStackable())
                    {
                        pItem.setElements(elemType);
                        pItem.setMaxHp(maxHP);
                        pItem.setMaxSp(maxSP);

                        pItem.setCardFlag(cardFlag);
                        pItem.setCount(1);
                        pItem.setRefineValue(refineValue);
                    }
                    else
                    {
                        pItem.setCount(itemVal0);
                    }
                    pItemList.addItem(pItem);
                }

                dataIn.close();
                baByteArrayInputStream.close();
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return pItemList;
    }

}
