/*
 * Holds the draw state shared by renderable objects: position, rotation, origin, scale, tint,
 * packed alpha, visibility and a name, with update as an empty hook for subclasses.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.geometry.EffectType;

public class RenderableBase {
    protected String name = "";
    public EffectType position = new EffectType();
    protected EffectType rotation = new EffectType();
    protected EffectType origin = new EffectType();
    public EffectType scale = new EffectType();
    protected EffectType tint = new EffectType(1.0F, 1.0F, 1.0F);
    /**
     * Alpha sits in the top byte; -1 has all bits set, so getAlpha starts at 255.
     */
    protected int alpha = -1;
    protected boolean visible = true;

    public RenderableBase() {
    }

    public void update() {
    }

    public final EffectType getPosition() {
        return this.position;
    }

    public final EffectType getScale() {
        return this.scale;
    }

    public final EffectType getTint() {
        return this.tint;
    }

    public final int getAlpha() {
        return this.alpha >>> 24;
    }

    public final void setScaleY(float y) {
        this.scale.y = y;
    }

    public void copyPosition(EffectType source) {
        this.position.x = source.x;
        this.position.y = source.y;
        this.position.z = source.z;
    }

    /**
     * Stores the given object itself, so later changes to it move this too; copyPosition copies
     * the components instead.
     */
    public final void setPosition(EffectType position) {
        this.position = position;
    }

    public final void setName(String target) {
        this.name = target;
    }

    public final void setScale(EffectType scale) {
        this.scale = scale;
    }

    public final void setTint(EffectType target) {
        this.tint = target;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The value is clamped to 0..255 before packing, so 300 gives 255 and -5 gives 0.
     */
    public final void setAlpha(int a) {
        // alpha lives in the top byte, the lower 24 bits are kept
        this.alpha = (Math.min(255, Math.max(0, a)) << 24) + (this.alpha & 0x00ffffff);
    }

    /**
     * Works on the unpacked value, so going past either end clamps; for example, 200 + 100 gives
     * 255.
     */
    public final void addAlpha(int a) {
        setAlpha((this.alpha >>> 24) + a);
    }
}
