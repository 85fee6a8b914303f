/*
 * Pairs an int id with a name for a profession choice; the id starts at 0 and the name at null.
 */
package com.bradavio.rccms.bean;

/**
 * ****  期望工种
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Profession_Bean 
 *
 */
public class Profession_Bean {
	/**
	 * Set to 0 explicitly, the same value an int field would default to.
	 */
	public int Profession_id=0;
	public String Profession_name;
	
	public String getProfession_name() {
		return Profession_name;
	}
	public void setProfession_name(String profession_name) {
		Profession_name = profession_name;
	}
	public int getProfession_id() {
		return Profession_id;
	}
	public void setProfession_id(int profession_id) {
		Profession_id = profession_id;
	}
	
}
