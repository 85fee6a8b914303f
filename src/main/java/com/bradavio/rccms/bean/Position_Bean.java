package com.bradavio.rccms.bean;

/**
 * ****  职位
 * @项目: RcCms 
 * @包名:  com.bradavio.rccms.bean 
 * @文件名: Position_Bean 
 *
 */
public class Position_Bean {
	
	/**
	 * Primitive int, so an unset id reads as 0, not null.
	 */
	private int position_id;
	
	public int getPosition_id() {
		return position_id;
	}
}
