package com.brirolia.flyairport.entity;

import java.io.Serializable;

/**
 * 专为三字码的检索展示服务实体类，只是为了接口的抽象化 
 */
public interface ThreeNodeEntity extends Serializable {
	
	/**获取代码
	 */
	public abstract String getCode();
	
	/**获取三字码或者城市名称
	 */
	public abstract String getName();
	
	/**数据补充
	 */
	public abstract String getExtra();
	
	/**获取 pinyin 拼音
	 */
	public abstract String getPinyin();

	/**获取 简称拼音
	 */
	public abstract String getPinyinShort();

	/**获取 简称
	 */
	public abstract String getNameShort();

	/**获取 分组名称
	 */
	public abstract String getGroupName();
	
	/**设置 分组名称
	 * @param groupName
	 */
	public abstract void setGroupName(String groupName);

   
}
