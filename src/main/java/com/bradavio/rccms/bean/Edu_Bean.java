/*
 * Holds three separate id and name pairs in one object, for politics, economic class and
 * education. The int ids default to 0 and the names to null until set. Fields are public and also
 * have getters and setters.
 */
package com.bradavio.rccms.bean;

/**
 * ****  文化程度
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Edu_Bean 
 *
 */
public class Edu_Bean {
	public int polity_id;
	public String polity_name;
	
	/**
	 * Independent of the polity and edu pairs; setting one pair leaves the others as they are.
	 */
	public int ecoclass_id;
	public String ecoclass_name;
	
	public int edu_id;
	public String edu_name;
	
	/**
	 * Accessors only read or write the fields, with no checks.
	 */
	public int getEcoclass_id() {
		return ecoclass_id;
	}
	public void setEcoclass_id(int ecoclass_id) {
		this.ecoclass_id = ecoclass_id;
	}
	public int getPolity_id() {
		return polity_id;
	}
	public void setPolity_id(int polity_id) {
		this.polity_id = polity_id;
	}
	public String getPolity_name() {
		return polity_name;
	}
	public void setPolity_name(String polity_name) {
		this.polity_name = polity_name;
	}
	public String getEcoclass_name() {
		return ecoclass_name;
	}
	public void setEcoclass_name(String ecoclass_name) {
		this.ecoclass_name = ecoclass_name;
	}
	public String getEdu_name() {
		return edu_name;
	}
	public void setEdu_name(String edu_name) {
		this.edu_name = edu_name;
	}
	public int getEdu_id() {
		return edu_id;
	}
	public void setEdu_id(int edu_id) {
		this.edu_id = edu_id;
	}
	
}
