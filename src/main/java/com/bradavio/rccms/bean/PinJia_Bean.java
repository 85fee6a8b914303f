/*
 * Plain holder for one entry's identity and profile strings, the three strings good, normal and
 * poor, and a list of string maps, with no logic beyond getters and setters. Unlike the record
 * bean it does not implement Serializable, so it cannot be passed as a Serializable Intent extra.
 */
package com.bradavio.rccms.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * ****  评价
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: PinJia_Bean 
 *
 */
public class PinJia_Bean {
	
	private String id;
	private String mid;
	private String omid;
	private String name;
	private String sex;
	private String age;
	private String pay;
	private String worktype;
	private String address;
	/**
	 * addtime has a setter but no getter, so once set it cannot be read back through this class.
	 */
	private String addtime;
	private String content;
	private String tel;
	/**
	 * good, normal and poor are strings, not numbers. Totals or ratios need parsing and a null
	 * check, since unset fields stay null.
	 */
	private String good;
	private String normal;
	private String poor;
	/**
	 * Each map is one entry with string keys and values, and which keys exist depends on whoever
	 * fills the list. The getter hands out the stored list itself, which is null until setPingluns
	 * is called, so a change made through one reference is seen by every holder of this bean.
	 */
	private ArrayList<Map<String, String>> pingluns;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getOmid() {
		return omid;
	}
	public void setOmid(String omid) {
		this.omid = omid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public String getWorktype() {
		return worktype;
	}
	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getNormal() {
		return normal;
	}
	public void setNormal(String normal) {
		this.normal = normal;
	}
	public String getPoor() {
		return poor;
	}
	public void setPoor(String poor) {
		this.poor = poor;
	}
	public ArrayList<Map<String, String>> getPingluns() {
		return pingluns;
	}
	public void setPingluns(ArrayList<Map<String, String>> pingluns) {
		this.pingluns = pingluns;
	}
}
