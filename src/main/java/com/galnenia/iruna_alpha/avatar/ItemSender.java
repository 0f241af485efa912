package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.unit.Unit;

/**
 * The player's own character: id, status, stats, equipment and targets, as the server reports
 * them, and the attacks it receives.
 */
public class ItemSender extends RenderableBase {
    private static final ItemSender instance = new ItemSender();

    public int job;
    public int level;
    public short strength;
    public short vitality;
    public short agility;
    public short dexterity;
    public short intelligence;
    public short luck;
    public short mentality;
    public short soul;
    public short chaos;

    private int id;
    private int state;
    private int hp;
    private int maxHp;
    private int mp;
    private int maxMp;
    private short sp;
    private int exp;
    private int money;
    private int mapId;
    private int hpRestore;
    private int mpRestore;
    private short[] resistances = new short[8];
    private int guildId;
    private int partnerId;
    private int myroomId;
    private short wantMarriage;
    private int capacity;
    private int targetId;
    private int targetMonsterId;
    private int subTargetMonsterId;
    private int stoneSkin;
    private int stoneSkinMax;
    private int equippedItem;
    private Unit attacker;
    private final int[] equip = new int[8];
    private final Pose pose = new Pose();
    /** How the player looks: the equipment set here dresses it. */
    public final AvatarAnimation avatar = new AvatarAnimation();

    public static ItemSender getInstance() {
        return instance;
    }

    /** The player as a unit on the field. */
    public static ItemSender getPlayer() {
        return instance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJob() {
        return job;
    }

    public int getState() {
        return state;
    }

    /** 2 able to act, 3 unable (stunned, frozen ...). */
    public void setState(int state) {
        this.state = state;
    }

    public int getMp() {
        return mp;
    }

    public int getMaxMp() {
        return maxMp;
    }

    public void setMaxMp(int maxMp) {
        this.maxMp = maxMp;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public short getSp() {
        return sp;
    }

    /** Adds recovered HP, up to the maximum. */
    public void applyHp(int amount) {
        hp = Math.min(maxHp, hp + amount);
    }

    /** Adds recovered technique points (MP), up to the maximum. */
    public void applyTp(int amount) {
        mp = Math.min(maxMp, mp + amount);
    }

    public int getStatA() {
        return agility;
    }

    public int getStatP() {
        return strength;
    }

    public int getStatE() {
        return mentality;
    }

    public int getStatC() {
        return chaos;
    }

    /** The skill of the player's aura, or 0. */
    public int getStatAx() {
        return 0;
    }

    public void setStats(short strength, short vitality, short agility, short dexterity, short intelligence,
            short luck, short mentality, short soul, short chaos) {
        this.strength = strength;
        this.vitality = vitality;
        this.agility = agility;
        this.dexterity = dexterity;
        this.intelligence = intelligence;
        this.luck = luck;
        this.mentality = mentality;
        this.soul = soul;
        this.chaos = chaos;
    }

    public void setResistances(short a, short b, short c, short d, short e, short f, short g, short h) {
        resistances = new short[]{a, b, c, d, e, f, g, h};
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getMoney() {
        return money;
    }

    public void setHpRestore(int hpRestore) {
        this.hpRestore = hpRestore;
    }

    public void setMpRestore(int mpRestore) {
        this.mpRestore = mpRestore;
    }

    public void setSocialInfo(int guildId, int partnerId, int myroomId, short wantMarriage) {
        this.guildId = guildId;
        this.partnerId = partnerId;
        this.myroomId = myroomId;
        this.wantMarriage = wantMarriage;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /** Places the player at a map point. */
    public void setPosition(short x, short y) {
        position.x = x;
        position.z = y;
    }

    public void setDirection(short angle) {
        pose.angle = angle;
    }

    public Pose getTransform() {
        return pose;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTargetMonsterId() {
        return targetMonsterId;
    }

    public void setTargetMonsterId(int targetMonsterId) {
        this.targetMonsterId = targetMonsterId;
    }

    public int getSubTargetMonsterId() {
        return subTargetMonsterId;
    }

    public void setSubTargetMonsterId(int subTargetMonsterId) {
        this.subTargetMonsterId = subTargetMonsterId;
    }

    /** Clears the action and target, as at the start of a field. */
    public void reset(int state, int targetId) {
        this.state = state;
        this.targetId = targetId;
    }

    /** Back to full status after the server's status reply. */
    public void resetStatus() {
        hp = maxHp;
        mp = maxMp;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void updateStoneSkin(int value, int id) {
        stoneSkin = value;
        stoneSkinMax = Math.max(stoneSkinMax, value);
    }

    public int getStoneSkinMax() {
        return stoneSkinMax;
    }

    public boolean isGm() {
        return false;
    }

    public boolean isChatUnrestricted() {
        return false;
    }

    /** The player's own setting: chat goes out without the word filter. */
    public boolean isChatFilterOff() {
        return false;
    }

    /** The event the player is in, which closes the menus; -1 for none. */
    public int getEventId() {
        return -1;
    }

    public int getWeaponType() {
        return equip[3] / 1000;
    }

    public int getPoints() {
        return exp;
    }

    public int getLevelPoints() {
        return level * 150;
    }

    /** 1 once the player is on a field of the server. */
    public int getConnectionState() {
        return id != 0 ? 1 : 0;
    }

    public int getClassCode() {
        return job;
    }

    /** The experience of a defeated monster's owner is counted when the owner is this player. */
    public void updateStatus(int ownerId) {
    }

    public void setAttacker(Unit attacker) {
        this.attacker = attacker;
    }

    /** Takes an attack: the defender state from the server and the damage, shown after its delay. */
    public void receiveAttack(int state, int damage) {
        hp = Math.max(0, hp - damage);
    }

    /** Shows a hit by the player on a monster. */
    public void showDamage(int skillId, Unit target, int damage, int color) {
        EffectPlayer.showNumber(target.getPosition(), color, damage, 0, (byte) 1);
    }

    public void setEquipItem(int itemId) {
        equippedItem = itemId;
    }

    public int getEquipItem1() {
        return equip[3];
    }

    public int getEquipItem2() {
        return equip[4];
    }

    public int getEquipItem3() {
        return equip[1];
    }

    public int getEquipItem4() {
        return equip[5];
    }

    public void setHeadEquip(int itemId) {
        equip[0] = itemId;
        avatar.setHeadItem(itemId);
    }

    public void setBodyEquip(int itemId) {
        equip[1] = itemId;
        avatar.setBodyItem(itemId);
    }

    public void setLegEquip(int itemId) {
        equip[2] = itemId;
    }

    public void setWeaponEquip(int itemId) {
        equip[3] = itemId;
        avatar.setWeaponItem(itemId);
    }

    public void setShieldEquip(int itemId) {
        equip[4] = itemId;
    }

    public void setAccessoryEquip(int itemId) {
        equip[5] = itemId;
        avatar.setAccessory(itemId);
    }

    public void setHandEquip(int itemId) {
        equip[6] = itemId;
    }

    public void setFootEquip(int itemId) {
        equip[7] = itemId;
    }
}
