/*
 * Serializable holder for one record, made entirely of String fields with plain getters and
 * setters, so an instance can travel as an Intent extra and be read back with
 * getSerializableExtra, as the publish screen does with its "object" extra. Fields fall into
 * groups by prefix (h_, m_, r_, u_, o_) plus an unprefixed set. The class does no validation,
 * conversion or defaulting, so any field that was never set stays null.
 */
package com.bradavio.rccms.bean;

import java.io.Serializable;

/**
 * ****  记录
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: JiLu_Bean 
 *
 */
public class JiLu_Bean implements Serializable {
	
	/**
	 * Declaring the ID stops Java from computing one from the class shape. With it fixed, adding
	 * or removing fields does not by itself make a previously serialized instance unreadable, and
	 * fields absent from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values such as h_number, h_pay and h_edittime are kept as text, not numbers or dates, so a
	 * caller that compares or sums them must parse the string and decide how to treat null or an
	 * empty value.
	 */
	private String h_id;
	private String h_worktype;
	private String h_content;
	private String h_edittime;
	private String h_address;
	private String h_url;
	private String h_sex;
	private String h_number;
	private String h_pay;
	private String h_qiang_type;
	private String m_name;
	private String m_sex;
	private String m_age;
	private String m_address;
	private String m_worktype;
	/**
	 * The r_ and u_ groups mirror each other field for field (id, mid, omid, pid, addtime, flag,
	 * isrd), but each is set and read on its own, and nothing here copies one group into the
	 * other.
	 */
	private String r_id;
	private String r_mid;
	private String r_omid;
	private String r_pid;
	private String r_addtime;
	private String r_flag;
	private String r_isrd;
	private String u_id;
	private String u_mid;
	private String u_omid;
	private String u_pid;
	private String u_addtime;
	private String u_flag;
	private String u_isrd;
	private String o_id;
	private String o_mid;
	private String o_omid;
	private String o_owid;
	private String orid;
	/**
	 * The unprefixed worktype, pay, number, content and address are the fields whose getters the
	 * publish screen uses to prefill its form. The h_ and m_ counterparts are separate values and
	 * are not read there.
	 */
	private String id;
	private String monitor;
	private String name;
	private String sex;
	private String worktype;
	private String content;
	private String address;
	private String url;
	private String edittime;
	private String pay;
	private String number;
	private String mobile;
	
	public String getH_id() {
		return h_id;
	}
	public void setH_id(String h_id) {
		this.h_id = h_id;
	}
	public String getH_worktype() {
		return h_worktype;
	}
	public void setH_worktype(String h_worktype) {
		this.h_worktype = h_worktype;
	}
	public String getH_content() {
		return h_content;
	}
	public void setH_content(String h_content) {
		this.h_content = h_content;
	}
	public String getH_edittime() {
		return h_edittime;
	}
	public void setH_edittime(String h_edittime) {
		this.h_edittime = h_edittime;
	}
	public String getH_address() {
		return h_address;
	}
	public void setH_address(String h_address) {
		this.h_address = h_address;
	}
	public String getH_url() {
		return h_url;
	}
	public void setH_url(String h_url) {
		this.h_url = h_url;
	}
	public String getH_sex() {
		return h_sex;
	}
	public void setH_sex(String h_sex) {
		this.h_sex = h_sex;
	}
	public String getH_number() {
		return h_number;
	}
	public void setH_number(String h_number) {
		this.h_number = h_number;
	}
	public String getH_pay() {
		return h_pay;
	}
	public void setH_pay(String h_pay) {
		this.h_pay = h_pay;
	}
	public String getH_qiang_type() {
		return h_qiang_type;
	}
	public void setH_qiang_type(String h_qiang_type) {
		this.h_qiang_type = h_qiang_type;
	}
	public String getM_name() {
		return m_name;
	}
	public void setM_name(String m_name) {
		this.m_name = m_name;
	}
	public String getM_sex() {
		return m_sex;
	}
	public void setM_sex(String m_sex) {
		this.m_sex = m_sex;
	}
	public String getM_age() {
		return m_age;
	}
	public void setM_age(String m_age) {
		this.m_age = m_age;
	}
	public String getM_address() {
		return m_address;
	}
	public void setM_address(String m_address) {
		this.m_address = m_address;
	}
	public String getM_worktype() {
		return m_worktype;
	}
	public void setM_worktype(String m_worktype) {
		this.m_worktype = m_worktype;
	}
	public String getR_id() {
		return r_id;
	}
	public void setR_id(String r_id) {
		this.r_id = r_id;
	}
	public String getR_mid() {
		return r_mid;
	}
	public void setR_mid(String r_mid) {
		this.r_mid = r_mid;
	}
	/**
	 * r_omid has a setter but no getter, as do r_flag, r_isrd, u_omid, u_flag, u_isrd, o_mid and
	 * o_owid. Their values cannot be read back through this class's methods, yet they still travel
	 * with the object when it is serialized.
	 */
	public void setR_omid(String r_omid) {
		this.r_omid = r_omid;
	}
	public String getR_pid() {
		return r_pid;
	}
	public void setR_pid(String r_pid) {
		this.r_pid = r_pid;
	}
	public String getR_addtime() {
		return r_addtime;
	}
	public void setR_addtime(String r_addtime) {
		this.r_addtime = r_addtime;
	}
	public void setR_flag(String r_flag) {
		this.r_flag = r_flag;
	}
	public void setR_isrd(String r_isrd) {
		this.r_isrd = r_isrd;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getU_mid() {
		return u_mid;
	}
	public void setU_mid(String u_mid) {
		this.u_mid = u_mid;
	}
	public void setU_omid(String u_omid) {
		this.u_omid = u_omid;
	}
	public String getU_pid() {
		return u_pid;
	}
	public void setU_pid(String u_pid) {
		this.u_pid = u_pid;
	}
	public String getU_addtime() {
		return u_addtime;
	}
	public void setU_addtime(String u_addtime) {
		this.u_addtime = u_addtime;
	}
	public void setU_flag(String u_flag) {
		this.u_flag = u_flag;
	}
	public void setU_isrd(String u_isrd) {
		this.u_isrd = u_isrd;
	}
	public String getO_id() {
		return o_id;
	}
	public void setO_id(String o_id) {
		this.o_id = o_id;
	}
	public void setO_mid(String o_mid) {
		this.o_mid = o_mid;
	}
	public String getO_omid() {
		return o_omid;
	}
	public void setO_omid(String o_omid) {
		this.o_omid = o_omid;
	}
	public void setO_owid(String o_owid) {
		this.o_owid = o_owid;
	}
	public String getOrid() {
		return orid;
	}
	public void setOrid(String orid) {
		this.orid = orid;
	}
	/**
	 * The unprefixed id is distinct from h_id, r_id, u_id and o_id. Each is stored separately and
	 * none is derived from another.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMonitor() {
		return monitor;
	}
	public void setMonitor(String monitor) {
		this.monitor = monitor;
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
	public String getWorktype() {
		return worktype;
	}
	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getEdittime() {
		return edittime;
	}
	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
