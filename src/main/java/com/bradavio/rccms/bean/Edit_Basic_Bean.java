/*
 * Data holder for an editable record in two groups of String fields: those prefixed h_ for the
 * employment posting and those prefixed m_ for personal information. Every value is kept as text
 * with no parsing or checks. Fields are public and also have getters and setters, so code can
 * write them directly without going through a setter.
 */
package com.bradavio.rccms.bean;

/**
 * ****  用工 编辑
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Edit_Basic_Bean 
 *
 */
public class Edit_Basic_Bean {
	
	/**
	 * 用工
	 */
	//用工ID
	public String h_id;
	/**
	 * Stored as text like the rest; any meaning of its values is set by whatever fills it.
	 */
	public String h_qiang_type;
	public String h_content;
	//用工时间
	public String h_edittime;
	//上传照片
	public String h_url;
	/**
	 * Free text with no format enforced here.
	 */
	public String h_address;
	/**
	 * Held as a String, so callers must parse it before using it as a count.
	 */
	public String h_number;
	//用工类型
	public String h_worktype;
	//性别要求
	public String h_sex;
	/**
	 * Also a String, with no numeric form or currency kept.
	 */
	public String h_pay;
	
	/**
	 * 个人信息
	 */
	public String m_id;
	/**
	 * The personal-information group starts here, separate from the posting fields above.
	 */
	public String m_name;
	public String m_sex;
	/**
	 * Kept as text even though it is an age; nothing here converts or checks it.
	 */
	public String m_age;
	/**
	 * Separate from h_worktype; setting one does not change the other.
	 */
	public String m_workty;
	public String m_address;
	public String m_huji;
	public String m_edu;
	public String m_birthday;
	public String m_workdate;
	public String m_idcardaudit;
	
	
	
	
	
	/**
	 * Every accessor in this class is a plain read or write with no copying, trimming or null
	 * handling.
	 */
	public String getM_age() {
		return m_age;
	}
	public void setM_age(String m_age) {
		this.m_age = m_age;
	}
	public String getH_sex() {
		return h_sex;
	}
	public void setH_sex(String h_sex) {
		this.h_sex = h_sex;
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
	public String getH_number() {
		return h_number;
	}
	public void setH_number(String h_number) {
		this.h_number = h_number;
	}
	
	
	public String getM_id() {
		return m_id;
	}
	public void setM_id(String m_id) {
		this.m_id = m_id;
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
	public String getM_workty() {
		return m_workty;
	}
	public void setM_workty(String m_workty) {
		this.m_workty = m_workty;
	}
	public String getM_address() {
		return m_address;
	}
	public void setM_address(String m_address) {
		this.m_address = m_address;
	}
	public String getM_huji() {
		return m_huji;
	}
	public void setM_huji(String m_huji) {
		this.m_huji = m_huji;
	}
	public String getM_edu() {
		return m_edu;
	}
	public void setM_edu(String m_edu) {
		this.m_edu = m_edu;
	}
	public String getM_birthday() {
		return m_birthday;
	}
	public void setM_birthday(String m_birthday) {
		this.m_birthday = m_birthday;
	}
	public String getM_workdate() {
		return m_workdate;
	}
	public void setM_workdate(String m_workdate) {
		this.m_workdate = m_workdate;
	}
	public String getM_idcardaudit() {
		return m_idcardaudit;
	}
	public void setM_idcardaudit(String m_idcardaudit) {
		this.m_idcardaudit = m_idcardaudit;
	}
	
	
	
}
