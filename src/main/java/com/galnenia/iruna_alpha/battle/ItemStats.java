/*
 * Mutable record of one item's stats (name, description, price, weight, combat values, rank,
 * grade, sort order and so on), filled through setters and read through getters. copy makes a
 * field-by-field duplicate of a record, and initialize resets two of its fields for reuse.
 */
package com.galnenia.iruna_alpha.battle;

/**
 * Implementing Cloneable is what lets copy call Object.clone without it throwing.
 */
public final class ItemStats implements Cloneable  {

	private int itemId;
	private String name;
	private int type;
	private String description;
	private int price;
	private int weight;
	private int power;
	private int defense;
	private int speed;
	private int hp;
	private int mp;
	private int rank;
	private int unlockLevel;
	private int grade;
	private int sortOrder;
	private int category;
	private int parameter;

	/**
	 * Object.clone copies every field as is, so the copy shares the same name and description
	 * strings. Because the class implements Cloneable the exception does not arise here, and null
	 * would be returned only if it did.
	 */
	public final ItemStats copy() {
		ItemStats clone = null;

		try {
			clone = (ItemStats)this.clone();
		} catch (CloneNotSupportedException e) {
		}

		return clone;
	}

	public final void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getItemId() {
		return this.itemId;
	}

	public final void setType(int type__) {
		this.type = type__;
	}

	public final void setDescription(String desc) {
		this.description = desc;
	}

	public final String getName() {
		return this.name;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final int getType() {
		return this.type;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setWeight(int weight) {
		this.weight = weight;
	}

	public final int getPrice() {
		return this.price;
	}

	public final void setPower(int power) {
		this.power = power;		
	}

	public final int getWeight() {
		return this.weight;
	}

	public final void setDefense(int defense) {
		this.defense = defense;
	}

	public final int getPower() {
		return this.power;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getDefense() {
		return this.defense;
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	public final void setMp(int mp) {
		this.mp = mp;
	}
	
	public final int getHp() {
		return this.hp;
	}
	
	public final void setRank(int rank_) {
		this.rank = rank_;
	}
	
	public final int getMp() {
		return this.mp;
	}

	public final void setUnlockLevel(int unlockLevel) {
		this.unlockLevel = unlockLevel;
	}
	
	
	public final int getRank() {
		return this.rank;
	}
    
	public final void setGrade(int grade_) {
		this.grade = grade_;
	}
    
	public final int getUnlockLevel() {
		return this.unlockLevel;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public final int getGrade() {
		return this.grade;
	}

	public final int getSortOrder() {
		return this.sortOrder;
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final void setCategory(int category) {
		this.category = category;
	}

	/** A value the packet that plays the record hands it, such as skill 7075's amount. */
	public final void setParameter(int parameter) {
		this.parameter = parameter;
	}

	/** Clears what playing the record set: its level and parameter. */
	public final void initialize() {
		// Only type and parameter go back to 0; name, price, the stat values, rank, grade and
		// every other field keep their values, so a reused record still carries them.
		this.type = 0;
		this.parameter = 0;
	}
}
