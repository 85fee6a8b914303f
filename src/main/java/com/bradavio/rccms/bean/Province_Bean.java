/*
 * Plain holder for one entry: an integer pid, the province string, and the integers p_order and
 * pfid, with getters and setters only. The int fields read 0 until set.
 */
package com.bradavio.rccms.bean;

/**
 * ****  省市
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Province_Bean 
 *
 */
public class Province_Bean {
	
	private int pid;
	private String province;
	private int p_order;
	private int pfid;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public int getP_order() {
		return p_order;
	}
	public void setP_order(int p_order) {
		this.p_order = p_order;
	}
	public int getPfid() {
		return pfid;
	}
	public void setPfid(int pfid) {
		this.pfid = pfid;
	}
}
