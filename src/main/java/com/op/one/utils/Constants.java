package com.op.one.utils;

/**
 * 全局常量
 */
public class Constants {
	/** 操作成功的返回码(PublicJsonHandler.getOperateCode() 与之比较) */
	public static final String OPERATE_SUCESS = "1";
}
