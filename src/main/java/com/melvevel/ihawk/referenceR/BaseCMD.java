package com.melvevel.ihawk.referenceR;

/**
 * 操作指令基类
 */
public interface BaseCMD {//模型指令参数
}
