/*
 * Holds one shared set of UI icon archives read from ui.zip, reached through the eagerly created
 * instance. Lookups load an archive on first request and cache it per key, so later calls get the
 * same object. preload caches the key-1 default that failed icon loads fall back to, the abn
 * archives and four fixed ones. clearCache releases all of them and empties the maps, so preload
 * must run again afterwards.
 */
package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.resource.DatArchive;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UiResourceCache {
    static UiResourceCache instance = new UiResourceCache();

    private HashMap iconCache = new HashMap();
    private HashMap islandCache = new HashMap();
    private HashMap kiriCache = new HashMap();
    private HashMap petCache = new HashMap();
    private HashMap systemCache = new HashMap();

	private DatArchive icon07 = new DatArchive();
	private DatArchive icon08 = new DatArchive();
	private DatArchive icon11 = new DatArchive();
	private DatArchive icon41 = new DatArchive();

	private HashMap abnCache = new HashMap();
    
    /**
     * Parallel arrays read by index in preload: key 1 is cached as ui/icon/40.dat, so the default
     * icon is that archive, not ui/icon/1.dat.
     */
    private static final int[] defaultIconKeys = { 1 };
    private static final String[] defaultIconPaths = { "ui/icon/40.dat" };

	private UiResourceCache() {
    }

    public static UiResourceCache getInstance() {
        return instance;
    }

    public final DatArchive getIcon(int key) {
        DatArchive icon = (DatArchive)this.iconCache.get(key);
        if (icon == null) {
            icon = new DatArchive();
            // Example: getIcon(5) on a miss tries ui/icon/5.dat; if load returns false, the key-1
            // archive is cached under 5 instead, so the file is not tried again. While key 1 is
            // not cached that fallback is null, and a null entry counts as a miss on the next
            // call.
            if (!icon.load("ui.zip", "ui/icon/" + key + ".dat"))
                icon = (DatArchive)this.iconCache.get(1);
            this.iconCache.put(key, icon);
        }

        return icon;
    }

    /**
     * Only kiriID 0 loads and caches, falling back to kiri key 1 like getIslandIcon. Any other
     * kiriID returns a new, unloaded archive each call.
     */
    public final DatArchive getKiriIcon(int kiriID, int key) {
        // The lookup uses key alone, so once a key is cached through kiriID 0, every kiriID gets
        // that cached archive.
        DatArchive icon = (DatArchive)this.kiriCache.get(key);
        if (icon == null) {
            icon = new DatArchive();
            if (kiriID == 0) {
                if (!icon.load("ui.zip", "ui/icon/kiri" + key + ".dat") && this.kiriCache.get(1) != null)
                    icon = (DatArchive)this.kiriCache.get(1);
                this.kiriCache.put(key, icon);
            }
        }

        return icon;
    }

    /**
     * Same load-or-fall-back rule as getIcon, but the fallback is island key 1; while that is not
     * cached, the unloaded archive is kept.
     */
    public final DatArchive getIslandIcon(int key) {
        DatArchive icon = (DatArchive)this.islandCache.get(key);
        if (icon == null) {
            icon = new DatArchive();
            // Unlike getIcon, the fallback only happens when island 1 is already cached, so a
            // failed load of island 1 itself keeps the unloaded archive.
            if (!icon.load("ui.zip", "ui/island/island_" + key + ".dat") && this.islandCache.get(1) != null)
                icon = (DatArchive)this.islandCache.get(1);
            this.islandCache.put(key, icon);
        }

        return (DatArchive)this.islandCache.get(key);
    }

    public final void preload() {
        for (int i = 0; i < defaultIconPaths.length; ++i) {
            DatArchive icon = new DatArchive();
            icon.load("ui.zip", defaultIconPaths[i]);
            this.iconCache.put(defaultIconKeys[i], icon);
        }

        // Caches ui/icon/abn_1.dat through abn_11.dat under keys 1 to 11, each stored whether or
        // not its load succeeds.
        for (int i = 1; i < 12; ++i) {
            DatArchive icon = new DatArchive();
            icon.load("ui.zip", "ui/icon/abn_" + i + ".dat");
            this.abnCache.put(i, icon);
        }
        this.icon07.load("ui.zip", "ui/icon/07.dat");
        this.icon08.load("ui.zip", "ui/icon/08.dat");
        this.icon11.load("ui.zip", "ui/icon/11.dat");
        this.icon41.load("ui.zip", "ui/icon/41.dat");
    }

    public final DatArchive getPetIcon(int key) {
        DatArchive icon = (DatArchive)this.petCache.get(key);
        if (icon == null) {
            icon = new DatArchive();
            // Keys 0 to 2 each load a fixed file; any other key caches an unloaded archive, which
            // every later call returns.
            switch(key) {
                case 0:
                    icon.load("ui.zip", "ui/icon/pet_on_off.dat");
                    break;
                case 1:
                    icon.load("ui.zip", "ui/icon/pet_kirikae.dat");
                    break;
                case 2:
                    icon.load("ui.zip", "ui/icon/pet_meirei.dat");
                    break;
            }
            this.petCache.put(key, icon);
        }

        return (DatArchive)this.petCache.get(key);
    }

    public final void clearCache() {
        // Every archive in the six maps is released before the maps are cleared; an archive cached
        // under several keys through a fallback is released once per key.
        Iterator iterator = this.iconCache.entrySet().iterator();

        Map.Entry entry;
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        iterator = this.islandCache.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        iterator = this.kiriCache.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        iterator = this.petCache.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        iterator = this.systemCache.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        iterator = this.abnCache.entrySet().iterator();

        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            ((DatArchive)entry.getValue()).release();
        }

        this.iconCache.clear();
        this.kiriCache.clear();
        this.islandCache.clear();
        this.systemCache.clear();
        this.abnCache.clear();
        this.petCache.clear();
        // The four fixed archives stay in their fields after release, and preload loads into those
        // same objects again.
        this.icon07.release();
        this.icon08.release();
        this.icon11.release();
        this.icon41.release();
    }

	/**
	 * Null until key 1 has been cached, and null again after clearCache.
	 */
	public final DatArchive getDefaultIcon() {
		return (DatArchive)this.iconCache.get(1);
	}

	public final DatArchive getSystemIcon(int id) {
		DatArchive icon;
		if((icon = (DatArchive)this.systemCache.get(id)) == null) {
			icon = new DatArchive();
			// Only id 0 loads, from ui/icon/system_0.dat; other ids cache an unloaded archive.
			switch(id) {
			case 0:
				icon.load("ui.zip", "ui/icon/system_" + id + ".dat");
				break;
			default:
				break;
		}
			this.systemCache.put(id, icon);
		
		}
		return icon;
	}

	public final DatArchive getIcon07() {
		return this.icon07;
	}

	public final DatArchive getIcon08() {
		return this.icon08;
	}

	public final DatArchive getIcon11() {
		return this.icon11;
	}

	public final DatArchive getIcon41() {
		return this.icon41;
	}

	/**
	 * Returns the live map, so callers see and can change the cached abn entries.
	 */
	public final HashMap getAbnIcons() {
		return this.abnCache;
	}
}
