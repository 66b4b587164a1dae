/*
 * Serializable holder for an update-check result; every field starts as zero or empty text rather
 * than null.
 */
package com.evnerel.entities;

import java.io.Serializable;

public class UpdateInfo  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int needUpdate = 0; 
	
	public int enforce = 0;
	
	public String proName = "";
	/**版本号*/
	public String proVer = "";
	/**更新内容*/
	public String desc = "";
	/**下载地址*/
	public String downloadUrl = "";
	/**字节*/
	public int fileSize = 0;
	
}
