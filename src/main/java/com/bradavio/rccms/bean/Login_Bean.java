/*
 * Holds one parsed server reply: login success values, an error type and message, and service
 * values. The adapter in this document reads log_errormsg to show a toast and compares
 * log_errortype with "1" to decide whether a delete went through.
 */
package com.bradavio.rccms.bean;

/**
 * ****  登陆
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Login_Bean 
 *
 */
public class Login_Bean {
	
	/**
	 * Success values are all Strings and stay null until set.
	 */
	private String log_sucess_type;
	private String log_sucess_name;
	private String log_sucess_psw;
	
	//错误
	private String log_errortype;
	/**
	 * Shown directly to the user by the adapter, whatever the outcome.
	 */
	private String log_errormsg;
	
	private String service_work;
	private String service_person;
	/**
	 * The only int field, so it reads as 0 rather than null when never set.
	 */
	private int log_service_id;
	
	/**
	 * Accessors are plain reads and writes with no validation.
	 */
	public String getService_person() {
		return service_person;
	}
	public void setService_person(String service_person) {
		this.service_person = service_person;
	}
	public int getLog_service_id() {
		return log_service_id;
	}
	public void setLog_service_id(int log_service_id) {
		this.log_service_id = log_service_id;
	}
	public String getService_work() {
		return service_work;
	}
	public void setService_work(String service_work) {
		this.service_work = service_work;
	}
	public String getLog_errortype() {
		return log_errortype;
	}
	public void setLog_errortype(String log_errortype) {
		this.log_errortype = log_errortype;
	}
	public String getLog_errormsg() {
		return log_errormsg;
	}
	public void setLog_errormsg(String log_errormsg) {
		this.log_errormsg = log_errormsg;
	}
	public String getLog_sucess_name() {
		return log_sucess_name;
	}
	public void setLog_sucess_name(String log_sucess_name) {
		this.log_sucess_name = log_sucess_name;
	}
	public String getLog_sucess_psw() {
		return log_sucess_psw;
	}
	public void setLog_sucess_psw(String log_sucess_psw) {
		this.log_sucess_psw = log_sucess_psw;
	}
	public String getLog_sucess_type() {
		return log_sucess_type;
	}
	public void setLog_sucess_type(String log_sucess_type) {
		this.log_sucess_type = log_sucess_type;
	}
	
}
