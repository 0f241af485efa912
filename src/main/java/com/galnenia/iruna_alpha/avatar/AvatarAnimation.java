/*
 * Holds one avatar's appearance and animation state and draws it through a native renderer. The
 * set*Item methods load items through NativeConnection and turn their texture, model and flag
 * fields into codes for three parts and a weapon, with the gender added as a multiple of 100.
 * setAppearance fixes the gender first and then runs those setters in order. updateFrame advances
 * frameTime each tick and steps through the static frame tables. render passes every code, plus
 * the current animation, frame and time, to NativeGraphics inside a pushed GL matrix.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.geometry.EffectType;
import com.galnenia.iruna_alpha.social.FriendActions;

import java.util.TreeMap;

public final class AvatarAnimation {
    /**
     * Row k lists the part codes whose category is k. From row 3 on, rows come in pairs: the odd
     * row holds 1xx codes and the next row holds the same codes plus 100, matching the gender*100
     * offset that setPartItem adds.
     */
    private static final int[][] ANIM_CATEGORY_TABLE = new int[][]{new int[0], new int[0], new int[0], new int[]{106, 108}, new int[]{206, 208}, new int[]{103, 104, 105, 109, 111, 112}, new int[]{203, 204, 205, 209, 211, 212}, new int[0], new int[0], new int[]{110, 115, 117}, new int[]{210, 215, 217}, new int[]{114, 118}, new int[]{214, 218}, new int[]{113, 123, 140}, new int[]{213, 223, 240}, new int[]{116, 119, 126}, new int[]{216, 219, 226}, new int[]{132}, new int[]{232}, new int[]{136}, new int[]{236}, new int[0], new int[0], new int[]{120, 142}, new int[]{220, 242}, new int[]{141}, new int[]{241}};
    /**
     * Filled once in the static block, mapping each code to its row index in ANIM_CATEGORY_TABLE,
     * plus 199 and 299 mapped to themselves; setPartItem reads it.
     */
    private static final TreeMap CATEGORY_BY_FRAME = new TreeMap();
    /**
     * Number of frames in each animation row, indexed by animation; setAnimation and setEmotion
     * reject frames at or past this count.
     */
    private static final int[] FRAME_COUNTS;
    /**
     * Per animation and frame, a length that updateFrame multiplies by 15 to get the frameTime at
     * which the frame ends; each row's size matches FRAME_COUNTS.
     */
    static final int[][] FRAME_LENGTHS;
    /**
     * Indexed by emotion frame. A value of 0 keeps looping that frame; otherwise value/100 is the
     * next animation and value%100 its frame. For example, 100 goes to animation 1 frame 0, and 15
     * goes to animation 0 frame 15.
     */
    private static final int[] NEXT_ANIMS;
    int frame;
    /**
     * Time into the current frame, advanced by updateFrame or tickIdle and reset to 0 on each
     * emotion start or transition.
     */
    float frameTime;

    int accessoryId;
    int avatarCode;

    int weaponModelB;
    int weaponModelA;
    int layer;
    public int gender;
    /**
     * Last item id applied per slot: 0 part, 1 body, 2 weapon, 4 head, 5 extra. The weapon, head
     * and extra setters do nothing when the id matches.
     */
    int[] equipCache;
    /**
     * Decides whether render sends the weapon model codes and class to the native renderer or
     * zeros instead. setAnimation sets it for any animation except NORMAL, and setEmotion clears
     * it.
     */
    boolean inSpecialAnim;
    int weaponId;
    int weaponClass;
    int partKindA;

    int partIdA;
    int partKindB;
    int partIdB;
    int partKindC;
    int partIdC;
    int weaponType;
    int animation;
    int partClassA;
    int partClassB;
    int partClassC;

    public AvatarAnimation() {
        this.animation = 1;
        inSpecialAnim = false;
        equipCache = new int[8];
        layer = 1;
        weaponId = 1;
        weaponType = WeaponType.SWORD.ordinal();
        weaponModelA = -1;
        weaponModelB = -1;
        setAnimation(1, 0);
        partClassA = 0;
        partClassC = 0;
        partClassB = 0;
        weaponClass = 0;
    }

    static {
        int k;
        int j;
        for (k = 0; k < ANIM_CATEGORY_TABLE.length; ++k) {
            for (j = 0; j < ANIM_CATEGORY_TABLE[k].length; ++j) {
                CATEGORY_BY_FRAME.put(ANIM_CATEGORY_TABLE[k][j], Integer.valueOf(k));
            }
        }

        // These two codes map to themselves, so setPartItem stores 199 or 299 as the part id
        // instead of a row index.
        CATEGORY_BY_FRAME.put(Integer.valueOf(199), Integer.valueOf(199));
        CATEGORY_BY_FRAME.put(Integer.valueOf(299), Integer.valueOf(299));
        FRAME_COUNTS = new int[]{22, 6, 12, 12, 12, 12, 12};
        FRAME_LENGTHS = new int[][]{{30, 30, 30, 30, 60, 30, 60, 60, 60, 60, 45, 20, 60, 75, 30, 30, 30, 30, 30, 30, 60, 60}, {60, 24, 60, 30, 40, 30}, {30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, {30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, {30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, {30, 24, 24, 30, 40, 30, 30, 30, 30, 30, 30, 30}, {30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}};
        NEXT_ANIMS = new int[]{1, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 15, 0, 100, 18, 0, 100, 100,
                100};
    }

    /**
     * Returns bits 9 to 11 of the flags as a value from 0 to 7; for example, 0x600 gives 3. If the
     * sign bit is set, the result is 0.
     */
    private static int extractClass(int data) {
        if ((Integer.MIN_VALUE & data) != 0) {
            return 0;
        }

        return (data & 3584) >>> 9;
    }

    public int getFrameLength() {
        return FRAME_LENGTHS[animation][frame];
    }

    /**
     * Draws only when avatarCode is set. With avatarCode 0 it draws nothing and returns color
     * unchanged; otherwise it returns the native call's result.
     */
    public int render(EffectType position, EffectType rotation, EffectType scale, int noAlpha, int color) {
        int ERROR_CODE = color;

        if (this.avatarCode != 0) {
            // The push/pop pair keeps any matrix change made by the native draw from reaching
            // later draws.
            DrawHelper.getGl().glPushMatrix();

            if(this.inSpecialAnim) {
                ERROR_CODE = NativeGraphics.RenderIrunaAvatar(this.partIdA, this.partKindA, this.partClassA, this.layer, this.accessoryId, this.avatarCode, this.weaponId, this.partKindB, this.partIdB, this.partClassB, this.partKindC, this.partIdC, this.partClassC, this.weaponModelB, this.weaponModelA, this.weaponClass, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, noAlpha, this.animation, this.frame, this.frameTime, color);
            } else {
                // Outside a special animation, the weapon model codes and class are sent as 0.
                ERROR_CODE = NativeGraphics.RenderIrunaAvatar(this.partIdA, this.partKindA, this.partClassA, this.layer, this.accessoryId, this.avatarCode, this.weaponId, this.partKindB, this.partIdB, this.partClassB, this.partKindC, this.partIdC, this.partClassC, 0, 0, 0, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, noAlpha, this.animation, this.frame, this.frameTime, color);
            }

            DrawHelper.getGl().glPopMatrix();
        }

        return ERROR_CODE;
    }

    /**
     * Draws even with avatarCode 0, always including the weapon. weaponType goes in the animation
     * slot, frame is 0 and idle is the frame time; noAlpha is fixed at -1 and color at 0.
     */
    public void renderPreview(EffectType position, EffectType rotation, EffectType scale, int noAlpha, float idle) {
        DrawHelper.getGl().glPushMatrix();
        NativeGraphics.RenderIrunaAvatar(this.partIdA, this.partKindA, this.partClassA, this.layer, this.accessoryId, this.avatarCode, this.weaponId, this.partKindB, this.partIdB, this.partClassB, this.partKindC, this.partIdC, this.partClassC, this.weaponModelB, this.weaponModelA, this.weaponClass, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, -1, this.weaponType, 0, idle, 0);
        DrawHelper.getGl().glPopMatrix();
    }

    public int getAnimCategory() {
        return this.animation;
    }

    public void setAccessory(int itemId) {
        // An id at or past the accessory count falls back to 0.
        if (itemId < FriendActions.getAccessoryCount()) {
            this.accessoryId = itemId;
        } else {
            this.accessoryId = 0;
        }
    }

    public int getFrame() {
        return this.frame;
    }

    /**
     * Ids above 100 are full codes, kept as given only within 101..count+100 or 201..count+200.
     * Ids 1..count are short ids offset by gender. Anything else becomes gender*100+101. With 5
     * avatars and gender 1: 3 gives 203, 104 stays 104, and both 150 and 206 give 201.
     */
    public void setAvatarId(int avatarId) {
        int avatarBase = FriendActions.getAvatarCount();
        if (avatarId > 100) {
            if (avatarBase + 100 < avatarId && avatarId < 201) {
                this.avatarCode = this.gender * 100 + 101;
            } else if (avatarBase + 200 < avatarId) {
                this.avatarCode = this.gender * 100 + 101;
            } else {
                this.avatarCode = avatarId;
            }
        } else if (avatarId > 0 && avatarBase>= avatarId) {
            this.avatarCode = this.gender * 100 + 100 + avatarId;
        } else {
            this.avatarCode = this.gender * 100 + 101;
        }
    }

    public void tickIdle() {
        // Advances at 0.3 per delta unit, slower than the 0.45 in updateFrame, and never changes
        // the frame.
        this.frameTime += (float) (0.3 * FrameTimer.getDelta());
    }

    /**
     * Ids outside 1..weapon count are ignored, and the previous weaponId stays.
     */
    public void setWeaponId(int avatarId) {
        int avatarBase = FriendActions.getWeaponCount();
        if (avatarId > 0 && avatarBase >= avatarId) {
            this.weaponId = avatarId;
        }

    }

    /**
     * At 0.45 per delta unit, a frame of length 30 ends once frameTime passes 450, that is, after
     * the deltas sum to 1000. Emotion frames loop or jump according to NEXT_ANIMS, and CASTING
     * wraps. Frames from ATTACK on hold just before their end until another call changes the
     * frame.
     */
    public void updateFrame() {
        try {
            this.frameTime += (float) (0.45 * FrameTimer.getDelta());
            if(this.animation == WeaponType.EMOTION.ordinal()) {
                if(FRAME_LENGTHS[0][this.frame] * 15 < this.frameTime) {
                    if(NEXT_ANIMS[this.frame] == 0) {
                        // Subtracting the length instead of zeroing keeps the overshoot, so the
                        // loop keeps its timing.
                        this.frameTime -= FRAME_LENGTHS[0][this.frame] * 15;
                    } else {
                        // For example, frame 16 holds 100, so the avatar moves to animation 1
                        // frame 0.
                        this.animation = NEXT_ANIMS[this.frame] / 100;
                        this.frame = NEXT_ANIMS[this.frame] % 100;
                        this.frameTime = 0.0F;
                    }
                }
            } else if(this.frame == AnimationState.CASTING.ordinal()) {
                if(FRAME_LENGTHS[this.animation][this.frame] * 15 < this.frameTime) {
                    // Wraps back by a fixed 450 (30*15) and keeps the same frame, carrying any
                    // overshoot.
                    this.frameTime -= 450.0F;
                }
            } else if(this.frame >= AnimationState.ATTACK.ordinal() && FRAME_LENGTHS[this.animation][this.frame] * 15 < this.frameTime) {
                // Pinned one below the end, so the test stays true and the frame keeps showing its
                // last moment.
                this.frameTime = FRAME_LENGTHS[this.animation][this.frame] * 15 - 1;
            }

        } catch (Exception e) {
            // A bad animation/frame pair, such as an index past its table row, is logged, and the
            // avatar drops back to NORMAL at STOP with time 0.
            ErrorLogger.log(e, "ani=" + this.animation + "," + this.frame);
            this.animation = WeaponType.NORMAL.ordinal();
            this.frame = AnimationState.STOP.ordinal();
            this.frameTime = 0.0F;
        }
    }

    public void setWeaponItem(int weaponItemId) {
        // A null item leaves the cache unchanged, so a later call with the same id tries again.
        if (this.equipCache[2] != weaponItemId) {
            ItemInfo item = NativeConnection.loadItem(weaponItemId);

            if (item != null) {
                this.weaponModelA = item.textureId;
                this.weaponModelB = item.modelId;
                this.weaponClass = extractClass(item.flags);
                this.equipCache[2] = weaponItemId;
                // For non-special items, seven listed item ids replace both model codes with fixed
                // pairs; other items keep their own codes.
                if (!item.isSpecial()) {
                    if (item.itemId != 4019 && item.itemId != 4514 && item.itemId != 4584) {
                        if (item.itemId != 4515 && item.itemId != 4528 && item.itemId != 4567) {
                            if (item.itemId == 4541) {
                                this.weaponModelA = 219;
                                this.weaponModelB = 1002;
                            }
                        } else {
                            this.weaponModelA = 219;
                            this.weaponModelB = 1001;
                        }
                    } else {
                        this.weaponModelA = 219;
                        this.weaponModelB = 219;
                    }
                }

                // Item types 83, 99, 115 and 131 select CLUB, ARROW, CLOW and THROW; every other
                // type selects SWORD.
                switch (item.type) {
                    case 83:
                        this.weaponType = WeaponType.CLUB.ordinal();
                        break;
                    case 99:
                        this.weaponType = WeaponType.ARROW.ordinal();
                        break;
                    case 115:
                        this.weaponType = WeaponType.CLOW.ordinal();
                        break;
                    case 131:
                        this.weaponType = WeaponType.THROW.ordinal();
                        break;
                    default:
                        this.weaponType = WeaponType.SWORD.ordinal();
                }
            }

        }
    }

    /**
     * Not cached, so every call with a nonzero id reloads the item. An id of 0, or an item that
     * fails to load, only fills in the gender default when no part id is set yet.
     */
    public void setPartItem(int partItemId) {
        ItemInfo item = null;
        if(partItemId != 0) {
            item = NativeConnection.loadItem(partItemId);
        }

        if(item == null) {
            if(this.partIdA == 0) {
                this.partKindA = this.gender * 100 + 101;
                this.partIdA = this.gender * 100 + 101;
            }
        } else {
            this.equipCache[0] = partItemId;
            // Both codes carry the gender offset. The part id then becomes the category row of the
            // texture code, or the model code divided by 100. For example, texture 106 with gender
            // 0 gives row 3; an unlisted texture with model 5 and gender 1 gives (5+100)/100 = 1.
            this.partKindA = item.textureId + this.gender * 100;
            this.partIdA = item.modelId + this.gender * 100;
            int partIdAFallback = this.partIdA;
            int partKindACast = this.partKindA;
            Integer categoryLookup = (Integer)CATEGORY_BY_FRAME.get(Integer.valueOf(partKindACast));
            if(categoryLookup != null) {
                this.partIdA = categoryLookup.intValue();
            } else {
                this.partIdA = partIdAFallback / 100;
            }

            this.partClassA = extractClass(item.flags);
        }
    }

    /**
     * Not cached, and an id of 0 is still loaded; a null item leaves every body field as it was.
     */
    public void setBodyItem(int bodyItemId) {
        ItemInfo item = NativeConnection.loadItem(bodyItemId);
        if (item != null) {
            this.equipCache[1] = bodyItemId;
            // Codes under 3000 keep only their last three digits, so 1506 becomes 506; a result of
            // 501 is then stored as 506.
            if (item.textureId < 3000) {
                this.partIdB = item.textureId % 1000;
            } else {
                this.partIdB = item.textureId;
            }

            if (this.partIdB == 501) {
                this.partIdB = 506;
            }

            this.partKindB = item.modelId;
            this.partClassB = extractClass(item.flags);
            // For non-special items, five model codes force the part id to equal the model code.
            // Item ids 3076 and 3123 are checked last and set it to 578 and 506.
            if (!item.isSpecial()) {
                if (this.partKindB == 555) {
                    this.partIdB = 555;
                }

                if (this.partKindB == 557) {
                    this.partIdB = 557;
                }

                if (this.partKindB == 562) {
                    this.partIdB = 562;
                }

                if (this.partKindB == 566) {
                    this.partIdB = 566;
                }

                if (this.partKindB == 559) {
                    this.partIdB = 559;
                }

                if (item.itemId == 3076) {
                    this.partIdB = 578;
                }

                if (item.itemId == 3123) {
                    this.partIdB = 506;
                }
            }
        }

    }

    /**
     * Attack, CRITICAL0 and CRITICAL1 frames count only outside the emotion animation.
     */
    boolean isAttackFrame() {
        return this.animation != WeaponType.EMOTION.ordinal() && (this.frame == AnimationState.ATTACK.ordinal() || this.frame == AnimationState.CRITICAL0.ordinal() || this.frame == AnimationState.CRITICAL1.ordinal());
    }

    /**
     * Follows the same pattern as setBodyItem, but is cached in slot 4. An id of 0 clears the head
     * codes and leaves partClassC as it was.
     */
    public void setHeadItem(int headItemId) {
        if (this.equipCache[4] != headItemId) {
            if (headItemId == 0) {
                this.equipCache[4] = 0;
                this.partIdC = 0;
                this.partKindC = 0;
            } else {
                ItemInfo item = NativeConnection.loadItem(headItemId);
                if (item != null) {
                    this.equipCache[4] = headItemId;
                    if (item.textureId < 3000) {
                        this.partIdC = item.textureId % 1000;
                    } else {
                        this.partIdC = item.textureId;
                    }

                    if (this.partIdC == 501) {
                        this.partIdC = 506;
                    }

                    this.partKindC = item.modelId;
                    this.partClassC = extractClass(item.flags);
                    if (!item.isSpecial()) {
                        if (this.partKindC == 555) {
                            this.partIdC = 555;
                        }

                        if (this.partKindC == 557) {
                            this.partIdC = 557;
                        }

                        if (this.partKindC == 562) {
                            this.partIdC = 562;
                        }

                        if (this.partKindC == 566) {
                            this.partIdC = 566;
                        }

                        if (this.partKindC == 559) {
                            this.partIdC = 559;
                        }

                        if (item.itemId == 3076) {
                            this.partIdC = 578;
                        }

                        if (item.itemId == 3123) {
                            this.partIdC = 506;
                        }
                    }
                }
            }

        }
    }

    /**
     * Groups each emotion's gender variants. setEmotion turns emotion 0 into frame 14 or 17, so 0,
     * 14 and 17 count as one emotion; the next two checks use 1/15/18 and 2/16/19 the same way.
     */
    boolean isFirstEmotion() {
        return this.animation == WeaponType.EMOTION.ordinal() && (this.frame == 0 || this.frame == 14 || this.frame == 17);
    }

    /**
     * The loaded item only controls whether the cache is written; no appearance field changes.
     */
    public void setExtraItem(int extraItemId) {
        if (this.equipCache[5] != extraItemId) {
            if (extraItemId == 0) {
                this.equipCache[5] = 0;
            } else {
                ItemInfo item = NativeConnection.loadItem(extraItemId);
                if (item != null) {
                    this.equipCache[5] = extraItemId;
                }
            }

        }
    }

    boolean isSecondEmotion() {
        return this.animation == WeaponType.EMOTION.ordinal() && (this.frame == 1 || this.frame == 15 || this.frame == 18);
    }

    boolean isThirdEmotion() {
        return this.animation == WeaponType.EMOTION.ordinal() && (this.frame == 2 || this.frame == 16 || this.frame == 19);
    }

    /**
     * Accepts 0..21. Ids 0 to 2 become frames 14..16 for gender 0, or 17..19 otherwise. Through
     * NEXT_ANIMS, 14 moves to 15, which loops, and 16 returns to animation 1 frame 0; 17, 18 and
     * 19 behave the same way.
     */
    public void setEmotion(int emotionId) {
        if (emotionId >= 0 && emotionId < FRAME_COUNTS[0]) {
            // the first three emotions have separate frames per gender
            if (emotionId <= 2) {
                if (this.gender == 0) {
                    emotionId += 14;
                } else {
                    emotionId += 17;
                }
            }

            this.animation = WeaponType.EMOTION.ordinal();
            this.frame = emotionId;
            this.frameTime = 0.0F;
            // Emotions render without the weapon.
            this.inSpecialAnim = false;
        }

    }

    boolean isFinalEmotion() {
        return this.animation == WeaponType.EMOTION.ordinal() && (this.frame == 20 || this.frame == 21);
    }

    /**
     * Gender must be set first, because the default avatar and part codes and the layer all derive
     * from it. Values other than 0 and 1 keep the current gender.
     */
    public void setAppearance(int genderId, int avatarId, int weaponTypeId, int weaponItemId, int partItemId, int bodyItemId, int headItemId, int accessoryId) {
        if (genderId == 0 || genderId == 1) {
            this.gender = genderId;
        }

        if (this.avatarCode == 0) {
            this.avatarCode = this.gender * 100 + 101;
        }

        this.setAccessory(accessoryId);
        this.layer = this.gender + 1;
        this.setAvatarId(avatarId);
        this.setWeaponId(weaponTypeId);
        this.setWeaponItem(weaponItemId);
        this.setPartItem(partItemId);
        this.setBodyItem(bodyItemId);
        this.setHeadItem(headItemId);
    }

    /**
     * The animation must lie in 1..COUNT-1. An out-of-range value leaves it unchanged, except that
     * an active emotion drops to NORMAL at frame 0. If the frame is outside the resulting
     * animation's FRAME_COUNTS row, the current frame is kept when it still fits, otherwise it
     * becomes STOP. For example, at emotion frame 20, setAnimation(1, -1) gives STOP because 20 >=
     * 6.
     */
    public void setAnimation(int animation, int frame) {
        if (animation > 0 && animation < WeaponType.COUNT.ordinal()) {
            this.animation = animation;
            if (animation == WeaponType.NORMAL.ordinal()) {
                this.inSpecialAnim = false;
            } else {
                this.inSpecialAnim = true;
            }
        } else if (this.animation == WeaponType.EMOTION.ordinal()) {
            this.animation = WeaponType.NORMAL.ordinal();
            this.inSpecialAnim = false;
            this.frame = 0;
        }

        if (frame >= 0 && frame < FRAME_COUNTS[this.animation]) {
            this.frame = frame;
        } else if (this.frame < 0 || this.frame >= FRAME_COUNTS[this.animation]) {
            this.frame = AnimationState.STOP.ordinal();
        }

    }

    public void resetFrame(float time) {
        this.frameTime = 0.0F;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
