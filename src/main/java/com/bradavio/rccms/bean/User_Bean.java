/*
 * Keeps one user name and password in static fields, shared by the whole process. The adapter
 * reads both to build its delete request.
 */
package com.bradavio.rccms.bean;

/**
 * ****  用户
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: User_Bean 
 *
 */
public class User_Bean {
	
	/**
	 * Public and static, so any code can change it without going through the setter.
	 */
	public static String user_name;
	public static String user_psw;
	
	public static String getUser_name() {
		return user_name;
	}
	public static void setUser_name(String user_name) {
		User_Bean.user_name = user_name;
	}
	public static String getUser_psw() {
		return user_psw;
	}
	public static void setUser_psw(String user_psw) {
		User_Bean.user_psw = user_psw;
	}
	
}
