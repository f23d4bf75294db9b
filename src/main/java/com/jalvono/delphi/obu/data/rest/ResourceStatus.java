/*
 * Holds a status, a result code and a result message, all set once in the constructor. The codes
 * are boxed Integers and may be null.
 */
package com.jalvono.delphi.obu.data.rest;

public class ResourceStatus {

	private Integer status;
	private Integer resultCode;
	private String resultMsg;
	
	public ResourceStatus(Integer status, Integer resultCode,String resultMsg ) {
		super();
		this.status = status;
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	
}
