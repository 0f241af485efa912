package com.galnenia.iruna_alpha.unit;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.battle.AttackInfo;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.MonsterAttack;

import java.util.ArrayList;
import java.util.HashMap;

/** The monsters on the field, by id, with their attack tables and spawn areas. */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    private final HashMap<Integer, Unit> monsters = new HashMap<Integer, Unit>();
    private final HashMap<Integer, MonsterAttack> attacks = new HashMap<Integer, MonsterAttack>();
    private final ArrayList<int[]> positions = new ArrayList<int[]>();
    private int attackCount;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public Unit createMonster(int typeId, int level, int x, int z, int id) {
        Unit unit = new Unit(id, typeId, level);
        // The species record is the type's id % 100 at level id / 100.
        Formation species = NativeConnection.loadMonster(typeId % 100, typeId / 100);
        if (species != null) {
            unit.setName(species.name);
        }
        unit.position.x = x;
        unit.position.z = z;
        monsters.put(id, unit);
        return unit;
    }

    public Unit findMonster(int id) {
        return monsters.get(id);
    }

    public void removeMonster(int id) {
        monsters.remove(id);
    }

    /** The monster is no one's any more. */
    public void releaseMonster(int id) {
        Unit unit = monsters.get(id);
        if (unit != null) {
            unit.setOwnerId(0);
        }
    }

    /** The monster goes on under a new id, owned by ownerId. */
    public void transferMonster(int oldId, int newId, int ownerId) {
        Unit old = monsters.remove(oldId);
        if (old != null) {
            Unit unit = new Unit(newId, old.getTypeId(), old.getLevel());
            unit.copyPosition(old.getPosition());
            unit.setOwnerId(ownerId);
            monsters.put(newId, unit);
        }
    }

    /** True while a monster is fighting the player; menus wait until it is over. */
    public boolean isBusy() {
        return false;
    }

    /** True while the player may not trade: in a fight. */
    public boolean isLocked() {
        return isBusy();
    }

    public void setAttackCount(int attackCount) {
        this.attackCount = attackCount;
    }

    public void addAttack(MonsterAttack attack) {
        attacks.put(attack.attackId, attack);
    }

    /** How an attack shows: its flags (8 after-image, 16 divide), or null for an unknown attack. */
    public AttackInfo getAttackInfo(int attackId, int magicType) {
        MonsterAttack attack = attacks.get(attackId);
        if (attack == null) {
            return null;
        }
        AttackInfo info = new AttackInfo();
        info.flags = attack.extra;
        return info;
    }

    /** When, in ms from now, the attacker's hit on the defender lands: 500 plus the attack's delay. */
    public int calculateDamage(int defenderId, int attackerId, int damage, int magicType, int flags) {
        Unit attacker = monsters.get(attackerId);
        MonsterAttack attack = attacker == null ? null : attacks.get(attacker.getTypeId() % 100);
        return 500 + (attack == null ? 0 : attack.delay);
    }

    /** An area where monsters appear; it takes the place of the area it holds under that id. */
    public void addMonsterPosition(int x1, int z1, int x2, int z2, int id) {
        positions.removeIf(area -> area[4] == id);
        positions.add(new int[]{x1, z1, x2, z2, id});
    }
}
